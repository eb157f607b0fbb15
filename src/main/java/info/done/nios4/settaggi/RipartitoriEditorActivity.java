/*
 * Edits one allocator record from the so_allocators table: its name, and a JSON array of rows in
 * which each row holds fields G, P and F (an integer, a double and a boolean), shown as a grid of
 * editable cells. onCreate loads or builds the record, parses the JSON into the rowsOriginal
 * baseline and the live rows list, and wires up the grid adapter, the header and the cell editor.
 * Selection, moves and cell edits change rows and selectedRowsIndexes in place. hasChanges
 * compares rows against the baseline, and saveChanges writes the rows back as JSON and resets the
 * baseline. Leaving through back or a notification asks whether to save when anything differs, and
 * row contents, selection and the opened cell survive recreation through the saved-state fields.
 */
package info.done.nios4.settaggi;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorenzostanco.utils.ToastQueue;

import icepick.Icepick;

import info.done.nios4.Ads;
import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.editing.grid.GridAdapter;
import info.done.nios4.editing.grid.GridBaseAdapter;
import info.done.nios4.editing.grid.GridViewManager;
import info.done.nios4.editing.grid.preferences.GridPreferences;
import info.done.nios4.editing.grid.preferences.GridPreferencesUtils;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.menu.NiosMenu;
import info.done.nios4.menu.NiosMenuItem;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;
import info.done.nios4.utils.ui.CompatHorizontalScrollView;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Acts as owner for the cells, the grid adapter, the header scroll view and the cell editor, so
 * each of them calls back into this activity for selection, navigation and scroll events.
 */
public class RipartitoriEditorActivity extends ReminderNotificationReceiverActivity
implements SynconeCampo.Owner, GridBaseAdapter.Owner, CompatHorizontalScrollView.CompatOnScrollChangeListener,CampoEditorManager.Owner {
	/**
	 * Created in onCreate before the record is loaded, so onBackPressed and onSaveInstanceState
	 * can use it even when loading failed.
	 */
	private CampoEditorManager editor;

	// MARK: rows
	@BindView(R.id.recyclerView)     RecyclerView rowsList;
	@BindView(R.id.rows_content) ViewGroup rowsContent;
	@BindView(R.id.header) LinearLayout rowsHeader;
	@BindView(R.id.headerAndToolbar) ViewGroup rowsHeaderAndToolbar;
	@BindView(R.id.headerScrollView) CompatHorizontalScrollView rowsHorizontalScroll;
	@BindView(R.id.remove)   View toolbarRowsRemove;
	@BindView(R.id.up)       View toolbarRowsMoveUp;
	@BindView(R.id.down)     View toolbarRowsMoveDown;
	/**
	 * Assigned only after loading succeeds in onCreate; every change to rows or to the selection
	 * is followed by a notify call on it so the grid redraws.
	 */
	private GridAdapter rowsAdapter;

	@BindView(R.id.toolbar)     View toolbar;
	@BindView(R.id.toolbarBottom)     View toolbarBottom;

	@BindView(R.id.title) TextView titleView;

	private Syncone syncone;
	/**
	 * Set from hasAdminSettings(). onCreate throws when that is false, so the value is true
	 * whenever loading completes, and it gates the cell editor, cell navigation and the actions
	 * menu.
	 */
	private boolean isEditable = false;

	/**
	 * Its allocatorname is changed directly by the rename prompt, and saveChanges rewrites its
	 * allocatorvalue from rows just before the database update.
	 */
	private ContentValues ripartitore; // record per editing
	private String titleOriginal = null;
	/**
	 * Parsed from allocatorvalue at load and replaced after each successful save; hasChanges
	 * compares rows with it index by index.
	 */
	private List<ContentValues> rowsOriginal = new ArrayList<>();

	/**
	 * One map per row, keyed by the field names G, P and F, with each value a SynconeCampo created
	 * by buildRow.
	 */
	private List<Map<String,SynconeCampo>> rows = new ArrayList<>();
	
	// Saved state: rows and opened campo, restored in onCreate
	ArrayList<ContentValues> rowsInstanceState = null;
	/**
	 * Holds positions in rows, not row identities, so moves must rewrite it and removals must
	 * clear it to keep it in step with the list.
	 */
	HashSet<Integer> selectedRowsIndexes = new HashSet<>();
	/**
	 * Null when no cell editor was open at save time; otherwise the row position and field name
	 * that onCreate uses to reopen the editor.
	 */
	Integer          editorOpenedRowIndex   = null;
	String         editorOpenedFieldName = null;


    // 	MARK: Static activity start
	static public void startActivity(Context context, String gguid) {
		// The gguid extra makes onCreate load that existing record instead of building a new one.
		Intent intent = new Intent(context, RipartitoriEditorActivity.class);
		intent.putExtra("gguid",gguid);
		context.startActivity(intent);
	}

	static public void startActivityForNew(Context context) {
		// Without a gguid extra, onCreate builds a fresh record, and only if the user has admin
		// settings.
		Intent intent = new Intent(context, RipartitoriEditorActivity.class);
		context.startActivity(intent);
	}

	// MARK: Lifecycle
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ripartitori_editor);
		ButterKnife.bind(this);

	    /* Sync state */
		Icepick.restoreInstanceState(this, savedInstanceState);

		// The saved-state fields have been restored by this point, which the row building and the
		// editor reopening below depend on.
		syncone = DatabaseManager.getCurrentSynconeNN(this);

		editor = new CampoEditorManager(this, savedInstanceState);

	    /* Load record to edit */

		boolean selfOpenedDatabase = syncone.openDatabase();
		// Any failure inside this block, from missing permission or an unknown gguid to malformed
		// JSON, lands in the catch below, which shows an error dialog whose OK finishes the
		// activity.
		try {
			// Determina autorizzazioni
			if (syncone.hasAdminSettings() == false) throw new Exception("Allocators are not displayable: no permission");
			// Always true here, because the check above throws otherwise.
			isEditable = syncone.hasAdminSettings();

			// Carica record
			if (getIntent().hasExtra("gguid") == true) {
				// A null result means no record has this gguid; that is treated as an error rather
				// than falling back to a new record.
				ripartitore = syncone.modelForTable("so_allocators", getIntent().getStringExtra("gguid"));
				if (ripartitore == null) throw new Exception("Allocator not found: " + getIntent().getStringExtra("gguid"));
			} else if (isEditable == true) {
				// A new record gets a random gguid, the next ind for the table, an empty name and
				// an empty JSON array, so the parsing below yields zero rows.
				ripartitore = SynconeUtils.recordToContentValues(SynconeUtils.buildRecord(SynconeUtils.randomGguid(), new ArrayList<>(), new ContentValues(), null).values());
				ripartitore.put("ind", SynconeUtils.getNextInd(syncone, "so_allocators"));
				ripartitore.put("allocatorname", "");
				ripartitore.put("allocatorvalue", "[]");
			} else {
				throw new Exception("Allocators are not editable: no permission");
			  }

			// Both toolbars are shown only when editing is allowed.
			ViewUtils.setVisibility(toolbar, isEditable);
			ViewUtils.setVisibility(toolbarBottom, isEditable);
			
			// titleOriginal is the baseline that hasChanges compares the current name against.
			titleOriginal = ripartitore.getAsString("allocatorname");
			titleView.setText(ripartitore.getAsString("allocatorname"));

			// Parsa righe
			JSONArray a = new JSONArray(ripartitore.getAsString("allocatorvalue"));
			// Each element must be a JSON object or getJSONObject throws. A missing G or P
			// defaults to 0, and F goes through optTruthy.
			for (int i=0; i<a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				ContentValues v = new ContentValues();
				v.put("G", o.optInt("G",0));
				v.put("P", o.optDouble("P",0));
				v.put("F", SynconeJSONUtils.optTruthy(o,"F"));
				rowsOriginal.add(v);
			}
			// After recreation the saved rows, which can hold unsaved edits, are shown instead of
			// the parsed ones. rowsOriginal still holds the stored values, so hasChanges keeps
			// seeing those edits.
			for (ContentValues v : rowsInstanceState != null ? rowsInstanceState : rowsOriginal) {
				rows.add(buildRow(v.getAsInteger("G"), v.getAsDouble("P"), v.getAsBoolean("F")));
			}


			// Crea dati rows
			List<GridPreferences.Column> rowsColumns = GridPreferencesUtils.columnsFromFields(Arrays.asList(buildRow().get("G"), buildRow().get("P"), buildRow().get("F")), Arrays.asList("G","P","F"));

			// headers della griglia
			GridViewManager.HeaderCellsInfo columnsHeadersInfo = GridViewManager.createHeaderCells(this, getLayoutInflater(), rowsHeader, rowsColumns);

			// The header block is measured and its height becomes the list's top margin, so the
			// first row starts below the header rather than under it.
			rowsHeaderAndToolbar.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			((ViewGroup.MarginLayoutParams) rowsList.getLayoutParams()).setMargins(0,rowsHeaderAndToolbar.getMeasuredHeight(),0,0);

			// lista rows
			rowsAdapter = new GridAdapter(this, columnsHeadersInfo.colsWidthFactor, this, rows, rowsColumns);
			rowsList.setAdapter(rowsAdapter);
			rowsList.setLayoutManager(new LinearLayoutManager(this));
			rowsList.setItemAnimator(null);

			rowsHorizontalScroll.setCompatOnScrollChangeListener(this);

			updateToolbarButtonsEnabling();

			// Open last edited row
			if (editorOpenedRowIndex!=null && editorOpenedFieldName!=null && editorOpenedRowIndex>=0 && editorOpenedRowIndex<rows.size()) {
				// The bounds check in the condition guards against a saved index that no longer
				// fits rows. If the field name is not a key of the row, get returns null and
				// editorOpen closes the editor instead.
				editorOpen(rows.get(editorOpenedRowIndex).get(editorOpenedFieldName));
			}

			// Scroll iniziale e posizionamento toolbar
			rowsHorizontalScroll.post(new Runnable() {
				@Override
				public void run() {
					// Runs after the view has been laid out. Resetting the scroll and calling
					// onScrollChange sets the toolbar's translation to match position zero.
					if (rowsHorizontalScroll != null) {
						rowsHorizontalScroll.scrollTo(0,0);
						onScrollChange(rowsHorizontalScroll,rowsHorizontalScroll.getScrollX(),rowsHorizontalScroll.getScrollY(),0,0);
					}
				}
			});
		} catch (Exception e) {
			// The catch does not return, so the database is still closed and the banner still set
			// up below while the error dialog is showing.
			Timber.e(e);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.GENERIC_ERROR);
			builder.setMessage(R.string.GENERIC_ERROR_MSG);
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					finish();
				}
			});
			builder.show();
		}
    	// Closed only when openDatabase returned true here, so this open and close stay paired.
    	if (selfOpenedDatabase == true) syncone.closeDatabase();
	    
	    // Setup banner
	    Ads.setupBanner(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		((App)getApplication()).analyticsSendScreen("Settaggi - Ripartitori");
	}

	// MARK: - Rows Management
	public void updateToolbarButtonsEnabling() {
		// Remove needs any selection. Up is off when row 0 is selected and down when the last row
		// is, since those moves would leave the list. Example: with three rows and {2} selected,
		// remove and up are enabled but down is not.
		boolean enabled = selectedRowsIndexes.isEmpty() == false;
		GridViewManager.toolbarButtonSetEnabled(toolbarRowsRemove, enabled);
		GridViewManager.toolbarButtonSetEnabled(toolbarRowsMoveUp, enabled && selectedRowsIndexes.contains(0) == false);
		GridViewManager.toolbarButtonSetEnabled(toolbarRowsMoveDown, enabled && selectedRowsIndexes.contains(rows.size()-1) == false);
	}

	public void clearSelectionAndRefreshList() {
		// Cleared because a removal shifts positions, so the old indexes would point at other
		// rows.
		selectedRowsIndexes.clear();
		rowsAdapter.notifyDataSetChanged();
		updateToolbarButtonsEnabling();
	}

	private Map<String,SynconeCampo> buildRow() {
		return buildRow(0, 0.0, false);
	}

	/**
	 * The map is keyed by each campo's own getNomeCampo, which returns G, P or F as passed here,
	 * so lookups by those strings find them.
	 */
	private Map<String,SynconeCampo> buildRow(int G, double P, boolean F) {
		Map<String,SynconeCampo> map = new HashMap<>();
		SynconeCampo campo;

		campo = new SynconeCampo("G", 9, G, RipartitoriEditorActivity.this, null);
		campo.setEtichetta(getString(R.string.SETTING_RIPARTITORI_COLONNA_GIORNI));
		map.put(campo.getNomeCampo(),campo);

		campo = new SynconeCampo("P", 3, P, RipartitoriEditorActivity.this, null);
		campo.setEtichetta(getString(R.string.SETTING_RIPARTITORI_COLONNA_PERCENTUALE));
		map.put(campo.getNomeCampo(),campo);

		campo = new SynconeCampo("F", 4, F, RipartitoriEditorActivity.this, null);
		campo.setEtichetta(getString(R.string.SETTING_RIPARTITORI_COLONNA_FINEMESE));
		map.put(campo.getNomeCampo(),campo);

		return map;
	}

	/**
	 * Matches the campo by identity (==), not by value, so only a campo object taken from rows is
	 * found; a null or foreign campo gives null. Cost grows with the number of rows.
	 */
	public Map<String,SynconeCampo> rowForCampo(SynconeCampo campo) {
		if (campo != null) {
			String nomeCampo = campo.getNomeCampo();
			for (Map<String,SynconeCampo> map : rows) {
				if (map.get(nomeCampo)==campo) return map;
			}
		}
		return null;
	}

	public Integer rowIndexForCampo(SynconeCampo campo) {
		// Rows never contain null, so indexOf returns -1 for a campo that is not found, and that
		// is mapped to null rather than a negative index.
		int index = rows.indexOf(rowForCampo(campo));
		return index>=0 ? index : null;
	}

	@SuppressWarnings("UnusedDeclaration")
	@OnClick(R.id.row_add_button) void rowAdd() {
		// New rows start with G=0, P=0.0 and F=false and are appended at the end. Only that
		// position is notified, but the toolbar is refreshed because the last index moved.
		rows.add(buildRow());
		rowsAdapter.notifyItemInserted(rows.size()-1);
		updateToolbarButtonsEnabling();
	}

	@SuppressWarnings("UnusedDeclaration")
	@OnClick(R.id.remove) void rowsRemove() {
		// Indexes are sorted and removed from highest to lowest so that earlier removals don't
		// shift positions still waiting to be removed; with {1,3}, row 3 goes first and then row
		// 1. intValue() makes this remove(int) by position, not remove(Object).
		List<Integer> indexes = new ArrayList<>(selectedRowsIndexes);
		Collections.sort(indexes);
		for (int i=indexes.size()-1; i>=0; i--) {
			rows.remove(indexes.get(i).intValue());
		}
		clearSelectionAndRefreshList();
	}

	@SuppressWarnings("UnusedDeclaration")
	@OnClick(R.id.up) void rowsMoveUp() {
		// Returns early when the top row is selected, so no swap can reach index -1.
		if (selectedRowsIndexes.contains(0)) return;
		// Ascending order is needed for adjacent selections. With {1,2}, row 1 moves to 0 first,
		// giving {0,2}, and then row 2 moves to 1, giving {0,1}; in descending order the set would
		// collapse to {0}.
		for (Integer i : getSortedSelectedRowsIndexes(false)) {
			int j = i - 1;
			Collections.swap(rows, i, j);
			selectedRowsIndexes.remove(i);
			selectedRowsIndexes.add(j);
		}
		rowsAdapter.notifyDataSetChanged();
		updateToolbarButtonsEnabling();
	}

	@SuppressWarnings("UnusedDeclaration")
	@OnClick(R.id.down) void rowsMoveDown() {
		if (selectedRowsIndexes.contains(rows.size() - 1)) return;
		// Highest index first, for the same reason as moving up: with {1,2} in four rows, row 2
		// moves to 3 and then row 1 moves to 2, giving {2,3}.
		for (Integer i : getSortedSelectedRowsIndexes(true)) {
			int j = i + 1;
			Collections.swap(rows, i, j);
			selectedRowsIndexes.remove(i);
			selectedRowsIndexes.add(j);
		}
		rowsAdapter.notifyDataSetChanged();
		updateToolbarButtonsEnabling();
	}

	
	// MARK: - Save
	private void save(boolean closeActivity) {
		// After a successful save hasChanges reports nothing pending, so onBackPressed leaves
		// without asking, or only closes the cell editor if it is open. On failure the activity
		// stays open with an error dialog.
		if (saveChanges() == true) {
			ToastQueue.enqueue(this, R.string.SAVE_SUCCESS, Toast.LENGTH_LONG);
			if (closeActivity == true) onBackPressed();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.GENERIC_ERROR);
			builder.setMessage(R.string.GENERIC_ERROR_MSG);
			builder.setPositiveButton(R.string.OK, null);
			builder.show();
		}
	}

	// MARK: - Changes management
	private boolean hasChanges() {
		// Original title and current
		if (StringUtils.equals(titleOriginal,ripartitore.getAsString("allocatorname")) == false) return true;

		// Rows count and original
		if (rows.size() != rowsOriginal.size()) return true;

		// Each field for each row
		for (int i=0; i<rows.size(); i++) {
			// Rows are compared position by position, so moving a row counts as a change. G is
			// compared as a long, P as a double using !=, and F as a long against 1 for true or 0
			// for false.
			Map<String,SynconeCampo> r = rows.get(i);
			ContentValues R = rowsOriginal.get(i);
			if (SynconeCampo.objToLong(r.get("G").getObj()) != R.getAsInteger("G")) return true;
			if (SynconeCampo.objToDouble(r.get("P").getObj()) != R.getAsDouble("P")) return true;
			if (SynconeCampo.objToLong(r.get("F").getObj()) != (R.getAsBoolean("F")?1:0)) return true;
		}

		// Everything seems to have remained the same
		return false;
	}

	/**
	 * Builds one JSON object per row, keyed by field name, and stores the array in allocatorvalue
	 * before the update. Only a successful update flags auto sync and moves both baselines to the
	 * current state. A JSONException leaves done false, so save shows the error dialog.
	 */
	private boolean saveChanges() {
		boolean done = false;

		try {
			// Aggiorna json rows nel record
			JSONArray a = new JSONArray();
			for (Map<String, SynconeCampo> r : rows) {
				JSONObject o = new JSONObject();
				for (SynconeCampo campo : r.values()) {
					o.put(campo.getNomeCampo(), campo.getObj());
				}
				a.put(o);
			}
			ripartitore.put("allocatorvalue", a.toString());

			// Salva record nel database
			boolean selfOpenedDatabase = syncone.openDatabase();
			done = syncone.updateRecords("so_allocators", Collections.singletonList(ripartitore));
			if (done == true) {
				syncone.flagAutoSync();
				titleOriginal = ripartitore.getAsString("allocatorname");
				// The new baseline is built from the rows' current values, so later hasChanges
				// calls compare against what was just written.
				rowsOriginal.clear(); for (Map<String,SynconeCampo> r : rows) rowsOriginal.add(SynconeUtils.recordToContentValues(r.values()));
			}
			if (selfOpenedDatabase == true) syncone.closeDatabase();
		} catch (JSONException e) {
			Timber.e(e);
		}

		return done;
	}

	
	// MARK: - Selection implement
	private void rowSetSelection(int index, boolean selection) {
		// Each branch acts only on a real change of state, so repeated calls don't notify the
		// adapter again. Selecting an index at or past rows.size() is ignored, while any index
		// already in the set can be deselected.
		if (selectedRowsIndexes.contains(index) == true) {
			if (selection == false) {
				selectedRowsIndexes.remove(index);
				rowsAdapter.notifyItemChanged(index);
				updateToolbarButtonsEnabling();
			}
		} else if (selection == true) {
			if (index < rows.size()) {
				selectedRowsIndexes.add(index);
				rowsAdapter.notifyItemChanged(index);
				updateToolbarButtonsEnabling();
			}
		}
	}

	@Override
	public boolean rowIsSelected(int index) {
		return (selectedRowsIndexes.contains(index));
	}

	@Override
	public void rowToggleSelection(int index) {
		// Flips one row's selection when the grid adapter reports a toggle.
		rowSetSelection(index, rowIsSelected(index) == false);
	}

	private void rowSelectAll() {
		// Each call to rowSetSelection already notifies the rows that changed; the whole list is
		// then refreshed once more.
		for (int r=0, n=rows.size(); r<n; r++) {
			rowSetSelection(r, true);
		}
		rowsAdapter.notifyDataSetChanged();
		updateToolbarButtonsEnabling();
	}

	private void rowDeselectAll() {
		for (int r=0, n=rows.size(); r<n; r++) {
			rowSetSelection(r, false);
		}
		rowsAdapter.notifyDataSetChanged();
		updateToolbarButtonsEnabling();
	}

	@SuppressWarnings("UnusedDeclaration")
	@OnClick(R.id.headerSelector) void rowToggleSelection() {
		// Selects every row if any row is unselected, otherwise deselects every row. With zero
		// rows the loop is skipped and deselect-all changes nothing.
		for (int r=0, n=rows.size(); r<n; r++) {
			if (rowIsSelected(r) == false) {
				rowSelectAll();
				return;
			}
		}
		rowDeselectAll();
	}

	private List<Integer> getSortedSelectedRowsIndexes(boolean reverse) {
		// Works on a copy, so callers can change selectedRowsIndexes while iterating the returned
		// list, as both move methods do.
		List<Integer> sortedIndexes = new ArrayList<>(selectedRowsIndexes);
		Collections.sort(sortedIndexes);
		if (reverse == true) {
			Collections.reverse(sortedIndexes);
		}
		return sortedIndexes;
	}
	
	
	// MARK: - Cell Editing Delegate (implements cell horizontal selecting)
	@Override
	public void rowCampoHasBeenSelected(SynconeCampo campo) {
		// Tapping a cell in the grid opens the editor on that cell.
		editorOpen(campo);
	}
	
	// MARK: - Editor Delegate implementation

	@Override
	public void editorOpen(SynconeCampo campo) {
		// Open/close editor
		if (campo != null && isEditable == true) {
			// The editor gets this activity as owner, which supplies the row lookup and
			// previous/next navigation.
			editor.open(campo, this);
		} else {
			editor.close();
		}
	}

	@Override
	public Map<String,SynconeCampo> editorGetCampiPerNome(SynconeCampo campo) {
		// Gives the editor the whole row map that holds the edited campo, or null when the campo
		// is not in rows.
		return rowForCampo(campo);
	}

	@Override
	public SynconeCampo editorGetPreviousCampo(SynconeCampo campo) {
		return editorFindPreviousOrNext(campo, false);
	}

	@Override
	public SynconeCampo editorGetNextCampo(SynconeCampo campo) {
		return editorFindPreviousOrNext(campo, true);
	}

	private SynconeCampo editorFindPreviousOrNext(SynconeCampo campo, boolean next) {
		// Only the names c and v are linked: going back from c gives v, and going forward from v
		// gives c. Any other name, any campo outside rows, or a read-only editor gives null.
		if (isEditable == true) {
            Map<String,SynconeCampo> row = rowForCampo(campo);
            if (row != null) {
				if (next == false && campo.getNomeCampo().equals("c") == true) {
					// Fields between first and second columns
					return row.get("v");
				} else if (next == true && campo.getNomeCampo().equals("v") == true) {
					// Fields between second and first columns
					return row.get("c");
				}
			}
		}
		return null;
	}
	
	// MARK: - Change Delegate implementation (useless in this module)

	@Override
	public void didChangeObject(SynconeCampo campo, Object prevObj) { }

	@Override
	public Operazionale.DataSource editorGetDataSource() {
		// Non abbiene una sorgente dati
		return null;
	}


	// MARK: Actions
	@SuppressWarnings("UnusedDeclaration")
	@OnClick(R.id.actions) void actions(View view) {
		// The actions popup and its rename item are offered only when editing is allowed.
		if (isEditable == true) {
			NiosMenu menu = NiosMenu.create();
			menu.addItem(new NiosMenuItem().label(getString(R.string.RENAME)).icon(R.drawable.edit).click(new NiosMenuItem.OnClickListener() {
				@Override
				public void onClick(int index, Object context) {
					renamePrompt();
				}
			}));
			menu.showAsPopup(RipartitoriEditorActivity.this, view, 220, true);
		}
	}

	private void renamePrompt() {
		// Inflated with a null parent because the view becomes the dialog's content.
		@SuppressLint("InflateParams") final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_rename_prompt, null);

		((TextView)dialogView.findViewById(R.id.message)).setText(String.format("%s:", getString(R.string.RENAME)));

		final DialogInterface.OnClickListener dialogPositiveButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int button) {
				// The trimmed name goes straight into the record, so hasChanges sees it at once,
				// but nothing reaches the database until save runs.
				String nuovoTitolo = ((EditText)dialogView.findViewById(R.id.value)).getText().toString().trim();
				ripartitore.put("allocatorname", nuovoTitolo);
				titleView.setText(ripartitore.getAsString("allocatorname"));
			}
		};

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setView(dialogView);
		builder.setNegativeButton(R.string.CANCEL, null);
		builder.setPositiveButton(R.string.OK, dialogPositiveButtonListener);

		final AlertDialog dialog = builder.create();

		// Manual response to "done" in the prompt
		((EditText)dialogView.findViewById(R.id.value)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// The keyboard's done action runs the same listener as OK and dismisses the dialog
				// itself, since the listener alone does not close it.
				if (i == EditorInfo.IME_ACTION_DONE) {
					dialogPositiveButtonListener.onClick(dialog, 0);
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});

		dialog.show();
	}

	// MARK: - Close/close
	@SuppressWarnings("UnusedDeclaration")
	@OnClick(R.id.home) void close() {
    	// Takes the same path as the system back key, including the unsaved-changes prompt.
    	onBackPressed();	
	}
	
	@Override
	public void onBackPressed() {
		// A first back only closes an open cell editor. Otherwise YES saves and then comes back
		// here to leave, NO calls the superclass directly to skip this check, and CANCEL stays.
		if (editor.isOpen() == true) {
			editor.close();
		} else if (hasChanges() == true) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.PENDING_CHANGES_TTL_SAVE);
			builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int button) {
					save(true);
				}
			});
			builder.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int button) {
					RipartitoriEditorActivity.super.onBackPressed();
				}
			});
			builder.setNeutralButton(R.string.CANCEL, null);
			builder.show();
		} else {
			super.onBackPressed();
		}
	}
	// MARK: - Scrolling
    @Override
    public void onScrollChange(CompatHorizontalScrollView horizontalScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		// Mantieni in posizione la toolbar
		toolbar.setTranslationX(scrollX);
    }
	
	// MARK: - Save state
	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		
		// Every row's current values, unsaved edits included, are copied for onCreate to rebuild
		// rows from. The editor fields are reset first, so a closed editor, or a campo no longer
		// in rows, is saved as null. All of this must happen before the state copy at the end
		// writes the fields into the Bundle.
		rowsInstanceState = new ArrayList<>(); for (Map<String,SynconeCampo> r : rows) rowsInstanceState.add(SynconeUtils.recordToContentValues(r.values()));
		editorOpenedRowIndex = null;
		editorOpenedFieldName = null;
		SynconeCampo openedCampo = editor.getOpenedCampo();
		if (openedCampo != null) {
			Integer index = rowIndexForCampo(openedCampo);
			if (index != null) {
				editorOpenedRowIndex = index;
				editorOpenedFieldName = openedCampo.getNomeCampo();
			}
		}
		
		/* Sync state */
		Icepick.saveInstanceState(this, state);
	}
	
	// MARK: - NotificationActivityHandler
	@Override
	protected void notificationGoRequest(final Callback callback) {
		// YES runs callback.go after save(true) whatever the save's result; NO finishes without
		// saving and then runs go. CANCEL keeps the activity as it is and never calls go.
		if (hasChanges() == true) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.PENDING_CHANGES_TTL_SAVE);
			builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int button) {
					save(true);
					callback.go(RipartitoriEditorActivity.this);
				}
			});
			builder.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int button) {
					finish();
					callback.go(RipartitoriEditorActivity.this);
				}
			});
			builder.setNeutralButton(R.string.CANCEL, null);
			builder.show();
		} else {
			finish();
			callback.go(RipartitoriEditorActivity.this);
		}
	}
}
