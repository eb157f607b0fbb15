package info.done.nios4.script;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.FragmentManager;
import info.done.nios4.editing.FragmentSaveableWithChanges;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.stampa.PrintManager;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeUtils;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.luaj.vm2.LuaInteger;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;

import pl.aprilapps.easyphotopicker.EasyImage;

public class ScriptLibrary {

	public static class DataView extends LuaTable {
		private final Script          script;
		private       EasyImage       imagePicker = null;

		public DataView(final WeakReference<Activity> activityRef, final Implementation impl, final Script script) {
			this.script = script;
			final WeakReference<Context> contextRef = new WeakReference<>(activityRef.get());

			final LuaTable metatable = new ScriptLibraryUtils.PropertiesMetatable() {{
				set("saveenable", new Property() {
					@Override
					public LuaValue get() {
						return valueOf(impl.isSaveEnabled());
					}

					@Override
					public void set(final LuaValue value) {
						script.runOnUiThread(() -> {
							impl.setSaveEnabled(ScriptLibraryUtils.isTruthy(value));
							script.resume();
						});
						// Blocks the script until the UI thread has applied the flag and called
						// resume(), so a later read of saveenable sees the new value. The post
						// must come before yield(), because yield() suspends this thread.
						script.yield();
					}
				});
				set("actionenable", new Property() {
					@Override
					public LuaValue get() {
						return valueOf(impl.isActionsEnabled());
					}

					@Override
					public void set(final LuaValue value) {
						script.runOnUiThread(() -> {
							impl.setActionsEnabled(ScriptLibraryUtils.isTruthy(value));
							script.resume();
						});
						// Same handshake as saveenable: the script waits here until the UI thread
						// has applied the change and resumed it.
						script.yield();
					}
				});
			}};
			setmetatable(metatable);

			set("gguid", valueOf(impl.getGguid()));

			set("getvalue", new OneArgFunction() {
				@Override
				public LuaValue call(LuaValue fieldname) {
					return ScriptLibraryUtils.getFieldValue(impl.getFieldByName(fieldname.tojstring()));
				}
			});

			set("setvalue", new TwoArgFunction() {
				@Override
				public LuaValue call(LuaValue fieldname, LuaValue value) {
					return ScriptLibraryUtils.setFieldValue(impl.getFieldByName(fieldname.tojstring()), value, script);
				}
			});

			set("enablevalue", new TwoArgFunction() {
				@Override
				public LuaValue call(LuaValue fieldname, LuaValue enable) {
					if (ScriptLibraryUtils.isTruthy(enable)) {
						// Only a visible field can become editable, and only the first
						// case-insensitive name match is used. An unknown name does nothing and
						// still returns NIL.
						for (final SynconeCampo candidate : impl.getFieldsVisible()) {
							if (StringUtils.equalsIgnoreCase(candidate.getNomeCampo(), fieldname.tojstring())) {
								impl.getFieldsVisibleAndEditable().add(candidate);
								// Only fields of type 33 are redrawn; other types keep their
								// current appearance without a refresh.
								if (candidate.getTipoCampo() == 33) {
									// switching from readonly to editable, some fields might change appearance
									script.runOnUiThread(() -> impl.refreshField(candidate.getNomeCampo()));
								}
								break;
							}
						}
					} else {
						for (final SynconeCampo candidate : impl.getFieldsVisibleAndEditable()) {
							if (StringUtils.equalsIgnoreCase(candidate.getNomeCampo(), fieldname.tojstring())) {
								// Removing while iterating is only tolerable because the loop
								// breaks right after, so the iterator is never advanced over the
								// changed list.
								impl.getFieldsVisibleAndEditable().remove(candidate);
								if (candidate.getTipoCampo() == 33) {
									// switching from editable to readonly, some fields might change appearance
									script.runOnUiThread(() -> impl.refreshField(candidate.getNomeCampo()));
								}
								break;
							}
						}
					}
					return NIL;
				}
			});

			set("disableediting", new ZeroArgFunction() {
				@Override
				public LuaValue call() {
					// The whole lock-down runs on the UI thread, and the script stays suspended
					// until every field and additional table has been switched to read-only.
					script.runOnUiThread(() -> {
						impl.getFieldsVisibleAndEditable().clear();
						for (final SynconeCampo field : impl.getFieldsVisible()) {
							// switching fields from editable to readonly, some fields might change appearance
							if (field.getTipoCampo() == 33) {
								impl.refreshField(field.getNomeCampo());
							}
						}
						for (final String tableName : impl.getAdditionalTablesNames()) {
							final TableView.Implementation dataTableImplementation = impl.getAdditionalTable(tableName);
							if (dataTableImplementation != null) {
								dataTableImplementation.setTableIsEditable(false);
								for (final String fieldName : dataTableImplementation.getFieldsByName().keySet()) {
									dataTableImplementation.setFieldEnabled(fieldName, false);
								}
							}
						}
						script.resume();
					});
					script.yield();
					return NIL;
				}
			});

			set("listatable", new ZeroArgFunction() {
				@Override
				public LuaValue call() {
					final List<String> names = impl.getAdditionalTablesNames();
					final int size = names.size();
					final LuaValue[] array = new LuaValue[size];
					for (int i = 0; i < size; i++) {
						array[i] = LuaString.valueOf(names.get(i));
					}
					return listOf(array);
				}
			});

			set("getatable", new OneArgFunction() {
				@Override
				public LuaValue call(final LuaValue arg) {
					// Unknown table names give NIL rather than an error.
					final TableView.Implementation dataTableImplementation = impl.getAdditionalTable(arg.tojstring());
					if (dataTableImplementation != null) {
						return new TableView(dataTableImplementation, script);
					}
					return NIL;
				}
			});

			set("save", new ZeroArgFunction() {
				@Override
				public LuaValue call() {
					// resume() is handed to save() as its completion callback, so the script
					// continues only once saving has finished, not when it was started.
					script.runOnUiThread(() -> impl.save(() -> script.resume()));
					script.yield();
					return NIL;
				}
			});

			set("showwarning", new OneArgFunction() {
				@Override
				public LuaValue call(final LuaValue arg) {
					// showwarning, showconfirm and showerror all share the same implementation.
					return ScriptLibraryUtils.showMessage(contextRef, script, arg);
				}
			});

			set("showconfirm", new OneArgFunction() {
				@Override
				public LuaValue call(final LuaValue arg) {
					return ScriptLibraryUtils.showMessage(contextRef, script, arg);
				}
			});

			set("showerror", new OneArgFunction() {
				@Override
				public LuaValue call(final LuaValue arg) {
					return ScriptLibraryUtils.showMessage(contextRef, script, arg);
				}
			});

			set("update", new ZeroArgFunction() {
				@Override
				public LuaValue call() {
					// optional call to DataView.update(), do nothing
					return NIL;
				}
			});

			set("tablename", new ZeroArgFunction() {
				@Override
				public LuaValue call() {
					return valueOf(impl.getTableName());
				}
			});

			set("modatt", new ZeroArgFunction() {
				@Override
				public LuaValue call() {
					return valueOf(impl.hasChanges());
				}
			});

			set("isnew", new ZeroArgFunction() {
				@Override
				public LuaValue call() {
					return valueOf(impl.isNew());
				}
			});

			set("createdocument", new OneArgFunction() {
				@Override
				public LuaValue call(final LuaValue arg) {

					final PrintDocument printDocumentImplementation = new PrintDocument(
							activityRef,
							impl.getSyncone(),
							arg.tojstring(),
							impl,
							impl.getProgressOverlay(),
							impl.getOwnFragmentManager(),
							script);

					final PrintManager printer = printDocumentImplementation.getPrintManager();
					printer.setDocumentTitle(impl.getRecordTitle());

					// fill the printer, with data currently in the activity
					if (impl.isNew() || impl.hasChanges()) {
						// this record was just created in the UI, or the user has made changes to the fields in the activity
						// save the current data in a temporary database, so it can be printed from here
						printer.initTemporaryDatabase();
						try {
							// If the record cannot be written, the exception is dropped and the
							// document is still compiled, with no rows.
							impl.saveChangesInPrintManager(printer);
						} catch (Exception ignored) {
							// printing an invalid record, no rows in the printer
						}
					}

					// Recipients are added before compileHtml() so they are in place when the
					// document is built.
					printDocumentImplementation.addEmailsTo(impl.getPrintEmailsTo());

					printDocumentImplementation.compileHtml();
					return printDocumentImplementation;
				}
			});

			set("newnotification", new ZeroArgFunction() {
				@Override
				public LuaValue call() {
					return new Notification(impl.getSyncone(), impl.getTableName(), impl.getGguid(), script);
				}
			});

			set("readbarcode", new ZeroArgFunction() {
				@Override
				public LuaValue call() {
					final Context context = contextRef.get();
					if (context != null) {
						script.runOnUiThread(() -> {
							// Registering before the scanner starts makes sure the BarcodeEvent
							// posted on dismissal is delivered to onDismiss.
							EventBus.getDefault().register(DataView.this);
							context.startActivity(new Intent(context, ScriptBarcodeScannerActivity.class));
						});
						// va completato dal callback onDismiss()
						return script.yield().arg(1);
					}
					// With the activity gone there is nothing to scan; the script gets an empty
					// string and is never suspended.
					return valueOf("");
				}
			});

			set("readphoto", new OneArgFunction() {
				@Override
				public LuaValue call(final LuaValue arg) {
					// va completata la foto, oppure si puo annullare
					script.runOnUiThread(() -> impl.pickImageForScript(arg.tojstring(), script));
					// pickImageForScript receives the script and is responsible for resuming it,
					// whether a photo is taken or the pick is cancelled.
					script.yield();
					return NIL;
				}
			});

			set("backcolorvalue", new TwoArgFunction() {
			@Override
				public LuaValue call(final LuaValue fieldName, final LuaValue color) {
					// Unlike the enable setters, these UI calls do not yield, so the script
					// carries on before the change is visible.
					script.runOnUiThread(() -> impl.setFieldBackgroundColor(fieldName.tojstring(), color.toint()));
					return NIL;
				}
			});

			set("forecolorvalue", new TwoArgFunction() {
			@Override
				public LuaValue call(final LuaValue fieldName, final LuaValue color) {
					script.runOnUiThread(() -> impl.setFieldForegroundColor(fieldName.tojstring(), color.toint()));
					return NIL;
				}
			});

			set("captionvalue", new TwoArgFunction() {
			@Override
				public LuaValue call(final LuaValue fieldName, final LuaValue caption) {
					script.runOnUiThread(() -> impl.setFieldLabel(fieldName.tojstring(), caption.tojstring()));
					return NIL;
				}
			});

			set("captionsave", new OneArgFunction() {
			@Override
				public LuaValue call(final LuaValue caption) {
					script.runOnUiThread(() -> impl.setSaveLabel(caption.tojstring()));
					return NIL;
				}
			});

			set("hideuserselector", new ZeroArgFunction() {
			@Override
				public LuaValue call() {
					script.runOnUiThread(impl::hideUtaButton);
					return NIL;
				}
			});

			set("hideallocator", new ZeroArgFunction() {
				@Override
				public LuaValue call() {
					script.runOnUiThread(impl::hideRipartitori);
					return NIL;
				}
			});

			set("hideatable", new TwoArgFunction() {
			@Override
				public LuaValue call(final LuaValue fieldName, final LuaValue hidden) {
					script.runOnUiThread(() -> impl.hideAdditionalTable(fieldName.tojstring(), hidden.toboolean()));
					return NIL;
				}
			});

			set("hidebuttonsatable", new OneArgFunction() {
				@Override
				public LuaValue call(final LuaValue fieldName) {
					script.runOnUiThread(() -> impl.hideAdditionalTableToolbar(fieldName.tojstring(), false));
					return NIL;
				}
			});

			set("switchdataview", new TwoArgFunction() {
			@Override
				public LuaValue call(final LuaValue viewName, final LuaValue detailName) {
					script.runOnUiThread(() -> impl.switchDettaglio(viewName.tojstring(), detailName.tojstring()));
					return NIL;
				}
			});
		}

		/** called when barcode scanning terminates; resumes the script with the scanned barcode */
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onDismiss(final BarcodeEvent event) {
			// Unregistering first means one scan resumes the script exactly once, even if more
			// events are posted later.
			EventBus.getDefault().unregister(this);
			script.resume(varargsOf(new LuaValue[]{valueOf(event.barcode)}));
		}

		public static class BarcodeEvent {
			public final String barcode;

			public BarcodeEvent(final String barcode) {
				this.barcode = barcode;
			}
		}

		public interface Implementation extends Operazionale.DataSource {
			Syncone getSyncone();
			String getTableName();
			ProgressOverlayUtil getProgressOverlay();
			FragmentManager getOwnFragmentManager();

			List<SynconeCampo> getFieldsVisible();
			SynconeCampo getFieldByName(String fieldName);
			List<SynconeCampo> getFieldsVisibleAndEditable();

			void refreshField(String fieldName);

			String getGguid();
			boolean isNew();
			boolean hasChanges();
			void saveChangesInPrintManager(PrintManager printManager) throws Exception;

			List<String> getPrintEmailsTo();
			String getRecordTitle();
			void save(FragmentSaveableWithChanges.SaveCallback callback);

			boolean isSaveEnabled();
			void setSaveEnabled(boolean enabled);
			boolean isActionsEnabled();
			void setActionsEnabled(boolean enabled);

			void pickImageForScript(String destinationField, Script script);

			void setFieldBackgroundColor(String fieldName, int color);
			void setFieldForegroundColor(String fieldName, int color);
			void setFieldLabel(String fieldName, String caption);
			void setSaveLabel(String caption);
			void hideUtaButton();
			void hideRipartitori();
			void hideAdditionalTable(String fieldName, boolean hide);
			void hideAdditionalTableToolbar(String fieldName, boolean hide);
			void switchDettaglio(String viewName, String detailName);

			List<String> getAdditionalTablesNames();
			TableView.Implementation getAdditionalTable(String tableName);
		}
	}

	/**
	 * Lua view over a list of rows. The list is used directly, so adding and deleting rows changes
	 * the caller's list.
	 */
	public static class DataTable extends LuaTable {
		public DataTable(final Syncone syncone, final String tableName, final List<Map<String, SynconeCampo>> rows, final Script script) {
			set("countrows", new ZeroArgFunction() {
				@Override
				public LuaValue call() {
					return LuaInteger.valueOf(rows.size());
				}
			});

			set("getrows", new ZeroArgFunction() {
				@Override
				public LuaValue call() {
					final int size = rows.size();
					final LuaValue[] array = new LuaValue[size];
					for (int i = 0; i < size; i++) {
						// Each call builds new DataRow wrappers, but they share the same row maps,
						// so setvalue on any of them writes into the rows list.
						array[i] = new DataRow(syncone, tableName, rows.get(i), script);
					}
					return listOf(array);
				}
			});

			set("adddatarow", new ZeroArgFunction() {
				@Override
				public LuaValue call() {
					// build an empty record from the table's field definitions
					final List<ContentValues> fieldsModel = syncone.modelForTable("so_fields", null, null,
							"tablename = ? COLLATE NOCASE ", new String[]{tableName});
					// The new record gets a random gguid and the fields defined in so_fields for
					// this table, matched case-insensitively. It is appended so that countrows and
					// getrows include it at once.
					final Map<String, SynconeCampo> record = SynconeUtils.buildRecord(SynconeUtils.randomGguid(), fieldsModel,
							new HashMap<>(), null, false, null);
					rows.add(record);
					return new DataRow(syncone, tableName, record, script);
				}
			});

			set("deletedatarow", new OneArgFunction() {
				@Override
				public LuaValue call(final LuaValue arg) {
					if (arg instanceof DataRow) {
						// List.remove(Object) matches by equals(), so the first row map equal to
						// this row's map is removed. Anything that is not a DataRow returns false.
						return valueOf(rows.remove(((DataRow) arg).row));
					}
					return valueOf(false);
				}
			});
		}
	}

	public static class DataRow extends LuaTable {
		private Map<String, SynconeCampo> row;

		public DataRow(final Syncone syncone, final String tableName, final Map<String, SynconeCampo> row, final Script script) {
			this.row = row;
			// A row without a gguid field exposes an empty string instead of failing.
			final SynconeCampo gguidField = row.get("gguid");
			set("gguid", valueOf(gguidField != null ? gguidField.getObj().toString() : ""));
			set("tablename", valueOf(tableName));

			set("getvalue", new OneArgFunction() {
				@Override
				public LuaValue call(final LuaValue fieldName) {
					return ScriptLibraryUtils.getFieldValue(row.get(fieldName.tojstring()));
				}
			});

			set("setvalue", new TwoArgFunction() {
				@Override
				public LuaValue call(final LuaValue fieldName, final LuaValue value) {
					return ScriptLibraryUtils.setFieldValue(row.get(fieldName.tojstring()), value, script);
				}
			});

			set("save", new ZeroArgFunction() {
				@Override
				public LuaValue call() {
					if (syncone != null) {
						final ContentValues values = SynconeUtils.recordToContentValues(row.values());
						// The table name is read back from the Lua table when save is called, so a
						// script that reassigns tablename changes where the row is written.
						final String rowTableName = DataRow.this.get("tablename").tojstring();
						// "_" marks a row that is not bound to a real table
						if (!StringUtils.equals(rowTableName, "_")) {
							// Auto-sync is flagged only when the update succeeded. With no
							// syncone, or with the "_" table name, save returns false and writes
							// nothing.
							final boolean updated = syncone.updateRecords(rowTableName, Collections.singletonList(values));
							if (updated) {
								syncone.flagAutoSync();
							}
							return valueOf(updated);
						}
					}
					return valueOf(false);
				}
			});
		}
	}

	/**
	 * Lua wrapper around a single field, reading and writing through the same helpers as DataView
	 * and DataRow.
	 */
	public static class DataField extends LuaTable {
		public DataField(final SynconeCampo field, final Script script) {
			set("getvalue", new ZeroArgFunction() {
				@Override
				public LuaValue call() {
					return ScriptLibraryUtils.getFieldValue(field);
				}
			});

			set("setvalue", new OneArgFunction() {
				@Override
				public LuaValue call(final LuaValue value) {
					return ScriptLibraryUtils.setFieldValue(field, value, script);
				}
			});

			set("type", new ZeroArgFunction() {
				@Override
				public LuaValue call() {
					return valueOf(field.getTipoCampo());
				}
			});

			set("name", new ZeroArgFunction() {
				@Override
				public LuaValue call() {
					return valueOf(field.getNomeCampo());
				}
			});
		}
	}
}
