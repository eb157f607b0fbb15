/*
 * Drives the on-screen grid for the rows a GridManager holds: it inflates a table or gallery
 * layout, builds the column header, picks the adapter and wires the toolbar, the barcode reader
 * and the field editor. Selection is kept here as a set of row indexes, and each action that
 * changes rows or selection ends by calling updateToolbarButtonsVisibilityAndEnabling, so buttons
 * follow the new state. Editing goes through CampoEditorManager, which calls back here for the
 * neighbouring editable fields, while row data, permissions and table parameters come from
 * GridManager. The constructor loads the views at once; restoreInstanceState must come after it,
 * saveInstanceState produces the Bundle it reads, and unload ends the instance's use.
 */
package info.done.nios4.editing.grid;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lorenzostanco.utils.ToastQueue;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.R;
import info.done.nios4.editing.Commenti;
import info.done.nios4.editing.Modificatore;
import info.done.nios4.editing.dettaglio.DettaglioFragment;
import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.editing.grid.preferences.GridPreferences;
import info.done.nios4.editing.grid.preferences.GridPreferencesActivity;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.menu.NiosMenu;
import info.done.nios4.menu.NiosMenuItem;
import info.done.nios4.moduli.common.ModuloCSVExport;
import info.done.nios4.purchase.PurchaseUtils;
import info.done.nios4.reminders.ReminderEditorActivity;
import info.done.nios4.reminders.ReminderUtils;
import info.done.nios4.script.Script;
import info.done.nios4.script.ScriptLibrary;
import info.done.nios4.script.ScriptUtils;
import info.done.nios4.utils.ui.BarcodeReadingView;
import info.done.nios4.utils.ui.CompatHorizontalScrollView;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeTranslations;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * One instance answers as adapter owner, horizontal scroll listener, editor owner and script host.
 */
public class GridViewManager implements
		GridBaseAdapter.Owner,
		CompatHorizontalScrollView.CompatOnScrollChangeListener,
		CampoEditorManager.Owner,
		ScriptLibrary.Program.Implementation
{

	/* +++ GRiD items +++ */

	@BindView(R.id.grid_rows_header_and_toolbar) ViewGroup rowsHeaderAndToolbar;
	@BindView(R.id.grid_toolbar) View toolbar;
	@BindView(R.id.grid_toolbar_rows_add) View toolbarRowsAdd;
	@BindView(R.id.grid_toolbar_rows_add_tip) TextView toolbarRowsAddTip;
	@BindView(R.id.grid_toolbar_rows_functions) View toolbarRowsFunctions;
	@BindView(R.id.grid_toolbar_rows_scripts) View toolbarRowsScripts;
	@BindView(R.id.grid_rows_header) LinearLayout rowsHeader;
	@BindView(R.id.grid_rows) RecyclerView rowsList;
	@BindView(R.id.grid_rows_content) ViewGroup rowsContent;
	@BindView(R.id.grid_horizontal_scroll) CompatHorizontalScrollView rowsHorizontalScroll;
	@BindView(R.id.grid_toolbar_rows_remove) View toolbarRowsRemove;
	@BindView(R.id.grid_toolbar_rows_move_down) View toolbarRowsMoveDown;
	@BindView(R.id.grid_toolbar_rows_move_up) View toolbarRowsMoveUp;
	@BindView(R.id.grid_toolbar_rows_open_detail) View toolbarRowsOpenDetail;
	@BindView(R.id.grid_toolbar_rows_select_all) View toolbarRowsSelectAll;
	@BindView(R.id.grid_toolbar_rows_refresh) View toolbarRowsRefresh;
	/**
	 * Checked for null in load and setHeaderOffset uses it directly, so layouts are expected to
	 * provide it.
	 */
	@BindView(R.id.more) View more;
	@BindView(R.id.barcode_reading) BarcodeReadingView barcodeReading;

	/* --- GRiD items --- */

	private float displayDensity;
	private View headerViewForCheckbox;
	private Unbinder viewUnbinder;
	/**
	 * Activity used for inflating, dialogs, menus, starting activities and as host for scripts and
	 * the editor.
	 */
	private final FragmentActivity context;
	private ViewGroup viewContainer;
	private GridManager gridManager;
	/**
	 * Set to null by unload; editorOpen then does nothing.
	 */
	public CampoEditorManager editor;
	private GridBaseAdapter rowsAdapter;
	/**
	 * When true the grid only picks rows: isTableEditable returns false, tapping a field selects
	 * its row, and a new selection is reported to selectionOnlyListener.
	 */
	private boolean selectionOnly;
	private final boolean enableMore;
	private final boolean remindersEnabledIfAvailable;
	private final boolean barcodeReadingEnabledIfAvailable;
	/**
	 * Positions in gridManager.getRows(), not row objects; moves update them and removal clears
	 * them.
	 */
	@State HashSet<Integer> selectedRowsIndexes = new HashSet<>();
	/**
	 * The open editor is saved as row position plus field name because the field objects
	 * themselves are not put in the Bundle; only saveInstanceState fills these.
	 */
	@State Integer editorOpenedRowIndex = null;
	@State String editorOpenedFieldName = null;
	private GridPreferences gridPreferences;
	/**
	 * Field names editable by default before per-field overrides, and visible columns in
	 * preference order.
	 */
	private List<String> colonneEditabiliDefault, colonneVisibili;
	private SelectionListener selectionListener = null;
	private SelectionOnlyListener selectionOnlyListener = null;
	@State boolean showSelectCheckboxes = true;
	@State boolean toolbarOpenRowDetailVisibility = false;
	@State boolean toolbarSelectAllVisibility = true;
	@State boolean toolbarRemindersVisibility = false;
	/**
	 * Set by load once the BARCODE parameters resolve; the barcode view shows only if
	 * barcodeReadingEnabledIfAvailable is also true.
	 */
	@State boolean barcodeReadingVisibility = false;
	/**
	 * Row field that receives a scanned code, quantity field raised per scan, and the column
	 * searched in the linked table.
	 */
	private SynconeCampo barcodeField = null;
	private SynconeCampo barcodeQty = null;
	private String barcodeSearchName = null;
	/**
	 * Passed to the adapter and to CSV export.
	 */
	private boolean listsTranslate;


	public GridViewManager(FragmentActivity context, Syncone syncone, ViewGroup viewContainer, GridManager gridManager, CampoEditorManager editor) {
		this(context, syncone, viewContainer, gridManager, editor, false);
	}

	/**
	 * Reminders, barcode reading, the more menu and list translation all default to off.
	 */
	public GridViewManager(FragmentActivity context, Syncone syncone, ViewGroup viewContainer, GridManager gridManager, CampoEditorManager editor, boolean selectionOnly) {
		this(context, syncone, viewContainer, gridManager, editor, selectionOnly, false, false, false, false);
	}

	/**
	 * Stores the options and calls load immediately, so the views exist when the constructor
	 * returns.
	 */
	public GridViewManager(FragmentActivity context, Syncone syncone, ViewGroup viewContainer, GridManager gridManager, CampoEditorManager editor, boolean selectionOnly, boolean remindersEnabledIfAvailable, boolean barcodeReadingEnabledIfAvailable, boolean enableMore, boolean listsTranslate) {
		this.context = context;
		this.selectionOnly = selectionOnly;
		this.viewContainer = viewContainer;
		this.gridManager = gridManager;
		this.editor = editor;
		this.enableMore = enableMore;
		this.remindersEnabledIfAvailable = remindersEnabledIfAvailable;
		this.barcodeReadingEnabledIfAvailable = barcodeReadingEnabledIfAvailable;
		this.listsTranslate = listsTranslate;

		// forceGrid false lets the table's own style choose gallery or grid.
		load(syncone, false);
	}

	/**
	 * Builds or rebuilds the whole view: drops the previous binding, adapter and child views,
	 * inflates the layout, reads columns and preferences from the database, sets up reminders and
	 * barcode, then attaches a fresh adapter. forceGrid overrides a "cell" table style that would
	 * otherwise pick the gallery.
	 */
	private void load(Syncone syncone, boolean forceGrid) {
		// Undoing the earlier bind and adapter first lets load run again on the same container
		// without the old views staying attached.
		if (viewUnbinder != null) viewUnbinder.unbind();
		if (rowsAdapter != null) rowsAdapter.unload();
		if (viewContainer.getChildCount() > 0) viewContainer.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(context);
		// Gallery only when the table's tastyle parameter is "cell" in any case and the caller has
		// not forced the grid.
		boolean galleryLayout = StringUtils.equalsIgnoreCase(gridManager.getTable().getParametriOrEmpty().optString("tastyle"), "cell") && !forceGrid;
		viewUnbinder = ButterKnife.bind(this, inflater.inflate(galleryLayout ? R.layout.fragment_grid_gallery : R.layout.fragment_grid, viewContainer, true));

		// The refresh button starts hidden with no listener; callers turn it on through
		// setToolbarRefresh.
		setToolbarRefresh(false, null);

		if (more != null) more.setVisibility(enableMore ? View.VISIBLE : View.GONE);

		if (toolbarRowsAddTip != null) toolbarRowsAddTip.setText(SynconeTranslations.get().map(context, gridManager.getTable().getEtichettaNuovo()));

		// Caricamento campi (caricamento preferenze) BEGIN
		// Apertura database
		boolean dbClosed = syncone.openDatabase();

		// Creo le colonne
		colonneEditabiliDefault = new ArrayList<>();
		// Each field model becomes a throwaway SynconeCampo just to read its type and permissions;
		// types 11, 33 and 34 and fields the user may not view are skipped.
		for (ContentValues campoModelFields : gridManager.getFields()) {
			SynconeCampo campo = new SynconeCampo(campoModelFields, null, null, null);
			boolean salta = false;
			if (campo.getTipoCampo() == 11
					|| campo.getTipoCampo() == 33
					|| campo.getTipoCampo() == 34)
				 salta = true;
			// Esclude alcuni tipi di campo e le colonne con permessi non sufficienti
			if (!salta && !syncone.isUserAllowed(campo.getPermessiVisualizzazione())) salta = true;

			if (!salta) {
				// Only fields passing every edit check enter the default editable list; per-field
				// overrides are applied later in getColonneEditabili.
				String cfn = campoModelFields.getAsString("fieldname");
				// Editabili solo se tabella e campo lo consentono, esclusi i campi con espressione
				if (isTableEditable() && campo.supportsEditor() && syncone.isUserAllowed(campo.getPermessiEditazione()) && !gridManager.getTable().hasEspressioneField(campo.getNomeCampo())) {
					colonneEditabiliDefault.add(cfn);
				}
			}
		}

		// Visible columns come from the saved grid preferences, not from the field loop above, so
		// their order and membership follow the user's column choice.
		colonneVisibili = new ArrayList<>();
		gridPreferences = GridPreferences.load(syncone, gridManager.getTableName(), gridManager.getFields());
		for (GridPreferences.Column col : gridPreferences.getColumns()) {
			colonneVisibili.add(col.fieldname);
		}

		// Chiusura database
		if (dbClosed) syncone.closeDatabase();

		HeaderCellsInfo headerCellsInfo;
		// Without a header row, density comes straight from the display metrics and
		// headerCellsInfo stays null, which later forces the gallery adapter.
		if (rowsHeader != null) {
			headerCellsInfo = createHeaderCells(context, inflater, rowsHeader, gridPreferences.getColumns());
			displayDensity = headerCellsInfo.displayDensity;
			headerViewForCheckbox = headerCellsInfo.headerViewForCheckbox;
		} else {
			displayDensity = context.getResources().getDisplayMetrics().density;
			headerCellsInfo = null;
		}

		// Reminders need a non-local database, the easy-version flag off, the caller's opt-in, and
		// the table's reminder parameter with a truthy "A".
		if (!syncone.getDatabase().local
				&& !context.getResources().getBoolean(R.bool.config_easy_version)
				&& remindersEnabledIfAvailable)
		{
			if (SynconeJSONUtils.optTruthy(gridManager.getTable().getParametriOrEmpty().optJSONObject("reminder"), "A")) {
				toolbarRemindersVisibility = true;
			}
		}

		// Barcode reading needs an editable table, the caller's opt-in and a BARCODE parameter
		// with both FIELDSUB and FIELDSEARCH set; FIELDQTA is optional.
		if (isTableEditable() && barcodeReadingEnabledIfAvailable) {
			JSONObject barcodeParams = gridManager.getTable().getParametriOrEmpty().optJSONObject("BARCODE");
			if (barcodeParams != null && StringUtils.isNotBlank(barcodeParams.optString("FIELDSUB")) && StringUtils.isNotBlank(barcodeParams.optString("FIELDSEARCH"))) {
				try {
					// Parameter values are turned into plain field names before lookup; a name
					// with no matching field leaves barcodeField or barcodeQty null, and
					// barcodeRead does nothing without barcodeField.
					ContentValues fieldsub = gridManager.getFieldsByName().get(Operazionale.nomeCampoInChiaveEspressione(barcodeParams.optString("FIELDSUB")));
					ContentValues fieldqta = gridManager.getFieldsByName().get(Operazionale.nomeCampoInChiaveEspressione(barcodeParams.optString("FIELDQTA")));
					if (fieldsub != null) barcodeField = new SynconeCampo(fieldsub, null, null, null);
					if (fieldqta != null) barcodeQty = new SynconeCampo(fieldqta, null, null, null);
					barcodeSearchName = Operazionale.nomeCampoInChiaveEspressione(barcodeParams.optString("FIELDSEARCH"));
					// Visibility turns on even if FIELDSUB found no field, in which case scans
					// have no effect.
					barcodeReadingVisibility = true;
					if (barcodeReading != null) {
						//noinspection CodeBlock2Expr
						barcodeReading.setListener((barcodeRead) -> {
							barcodeRead(barcodeRead);
						});
						barcodeReading.setIconClickListener((v) -> {
							barcodeScannerOpen();
						});
					}
				} catch (Exception ex) {
					// A failure while reading the parameters is logged and keeps whatever was
					// assigned before it.
					Timber.w(ex);
				}
			}
		}

		// Besides visibility this sets the list's top margin from the header height, so it has to
		// follow header creation.
		setToolbarVisibility(isTableEditable());
		// Caricamento campi (caricamento preferenze) END

		GridBaseAdapter newRowsAdapter;
		// The full table needs the column widths worked out in the header; without a header the
		// gallery adapter is used even when galleryLayout is false.
		if (!galleryLayout && headerCellsInfo != null) {
			// Full table
			newRowsAdapter = new GridAdapter(context, headerCellsInfo.colsWidthFactor, this, gridManager.getRows(), gridPreferences.getColumns());
		} else {
			// Gallery
			newRowsAdapter = new GridGalleryAdapter(context, gridManager.getTable(), gridManager.getFields(), this, gridManager.getRows());
		}
		rowsAdapter = newRowsAdapter;
		rowsAdapter.setListsTranslate(listsTranslate);
		// Reapplies the current checkbox flag, since each load replaces the adapter.
		rowsAdapter.setShowSelectCheckboxes(showSelectCheckboxes);
		if (rowsList != null) {
			rowsList.setAdapter(rowsAdapter);
			rowsList.setLayoutManager(new LinearLayoutManager(context));
			rowsList.setItemAnimator(null);
		}
		if (rowsHorizontalScroll != null) {
			// Horizontal scrolling reports to onScrollChange, which keeps the toolbar in place.
			rowsHorizontalScroll.setCompatOnScrollChangeListener(this);
			// Posted so the reset runs after layout; the null check covers an unbind, which clears
			// bound fields, before the post runs.
			rowsHorizontalScroll.post(() -> {
				if (rowsHorizontalScroll != null) rowsHorizontalScroll.scrollTo(0, 0);
			});
		}
		updateToolbarButtonsVisibilityAndEnabling();
	}

	public void reload() {
		// Switches layout: with the gallery showing forceGrid is true and the grid returns; with
		// the grid showing forceGrid is false and a "cell" table goes back to the gallery.
		load(gridManager.getSyncone(), (rowsAdapter instanceof GridGalleryAdapter));
	}

	/** For a change of this table's column preferences: rebuilds the view in the form it has and removes the event. */
	public void reloadPreferences(GridPreferencesActivity.GridPreferencesChanged event) {
		// Events for other tables are ignored and left posted.
		if (!event.getTablename().equals(gridManager.getTableName())) return;
		load(gridManager.getSyncone(), !(rowsAdapter instanceof GridGalleryAdapter));
		EventBus.getDefault().removeStickyEvent(event);
	}

	/**
	 * Result of header building: density, the checkbox header cell (null when none is drawn) and
	 * the final pixels-per-width factor the grid adapter uses for cell widths.
	 */
	public static class HeaderCellsInfo {
		public float displayDensity;
		public View headerViewForCheckbox;
		public float colsWidthFactor;
	}

	public static HeaderCellsInfo createHeaderCells(Context context, LayoutInflater inflater, LinearLayout rowsHeader, List<GridPreferences.Column> columns) {
		return createHeaderCells(context, inflater, rowsHeader, columns, true);
	}

	/**
	 * Rebuilds the header cells and fixes the width factor: column width times the phone or tablet
	 * factor times density, stretched so the columns fill the screen when they would fall short,
	 * never shrunk.
	 */
	public static HeaderCellsInfo createHeaderCells(Context context, LayoutInflater inflater, LinearLayout rowsHeader, List<GridPreferences.Column> columns, boolean withCheckbox) {
		HeaderCellsInfo info = new HeaderCellsInfo();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		info.displayDensity = metrics.density;
		info.colsWidthFactor = context.getResources().getBoolean(R.bool.is_tablet) ? GridPreferences.COLS_WIDTH_FACTOR_TABLET : GridPreferences.COLS_WIDTH_FACTOR_PHONE;
		info.colsWidthFactor *= info.displayDensity; // Scale the factor by display density

		// Screen width minus the detail's horizontal padding on both sides.
		int availableWidth = metrics.widthPixels - context.getResources().getDimensionPixelSize(R.dimen.dettaglio_padding_horizontal) * 2;

		rowsHeader.removeAllViews();

		boolean prevDrewItem = false;
		if (withCheckbox) {
			// Inflated unattached so it can be added with its own fixed-width layout params.
			info.headerViewForCheckbox = inflater.inflate(R.layout.item_syncone_campo_grid_header, rowsHeader, false);
			// Header per checkbox
			TextView tvText = info.headerViewForCheckbox.findViewById(R.id.text);
			tvText.setText("");
			View divLeftCheck = info.headerViewForCheckbox.findViewById(R.id.divider_left);
			divLeftCheck.setVisibility(View.VISIBLE);
			View divRightCheck = info.headerViewForCheckbox.findViewById(R.id.divider_right);
			divRightCheck.setVisibility(View.VISIBLE);
			int width = context.getResources().getDimensionPixelSize(R.dimen.grid_cell_check_width);
			rowsHeader.addView(info.headerViewForCheckbox, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
			prevDrewItem = true;
			// The checkbox column's fixed width is taken out of the space the data columns may
			// fill.
			availableWidth -= width;
		}

		int spaceNeeded = 0;
		for (GridPreferences.Column column : columns) {
			// Each column is truncated to whole pixels before summing, the same way the cells are
			// sized below.
			spaceNeeded += (int) (column.width * info.colsWidthFactor);
		}
		// Example: 1000 px available and columns needing 800 px multiply the factor by 1.25, so
		// each column grows by a quarter; needing 1200 px leaves the factor as it was.
		if (spaceNeeded < availableWidth) {
			info.colsWidthFactor = (float) (info.colsWidthFactor * ((double) availableWidth / spaceNeeded));
		}

		for (GridPreferences.Column column : columns) {
			View view = inflater.inflate(R.layout.item_syncone_campo_grid_header, rowsHeader, false);

			TextView tvText = view.findViewById(R.id.text);
			String tvTextText = SynconeTranslations.get().map(context, column.label);
			tvText.setText(tvTextText);
			// Labels containing a space may wrap to two lines; single words stay on one.
			tvText.setMaxLines(tvTextText.contains(" ") ? 2 : 1);

			// Only the first drawn cell gets a left divider, so neighbouring cells share one line;
			// after a checkbox cell the first column has none.
			view.findViewById(R.id.divider_left).setVisibility(prevDrewItem ? View.GONE : View.VISIBLE);
			View dr = view.findViewById(R.id.divider_right);
			dr.setVisibility(View.VISIBLE);
			rowsHeader.addView(view, new LinearLayout.LayoutParams((int) (column.width * info.colsWidthFactor), ViewGroup.LayoutParams.WRAP_CONTENT));
			prevDrewItem = true;
		}
		return info;
	}

	/**
	 * Must run after load, since it uses rowsAdapter and the bound views. Restores the saved
	 * fields, reapplies the checkbox flag, drops selected indexes the current rows no longer
	 * reach, refreshes, and reopens the editor on the saved field if its row still exists.
	 */
	public void restoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Icepick.restoreInstanceState(this, savedInstanceState);
			setShowSelectCheckboxes(showSelectCheckboxes);

			// Dal momento in cui la lista è stata salvata ad ora potrebbe essere cambiato il
			// numero di righe.
			// Rimuove dalla selezione gli indici che ora sono fuori dalla lista
			int rowsSize = gridManager.getRows().size();
			// Example: a saved selection {1, 4} with 3 rows now leaves {1}.
			Set<Integer> outOfBoundsSelectedIndexes = new HashSet<>();
			for (int ri : selectedRowsIndexes) {
				if (ri >= rowsSize) outOfBoundsSelectedIndexes.add(ri);
			}
			selectedRowsIndexes.removeAll(outOfBoundsSelectedIndexes);
			if (selectionListener != null) selectionListener.onSelectionChanged();
			rowsAdapter.notifyDataSetChanged();
			updateToolbarButtonsVisibilityAndEnabling();

			if (
				editorOpenedRowIndex != null &&
				editorOpenedFieldName != null &&
				editorOpenedRowIndex >= 0 && editorOpenedRowIndex < gridManager.getRows().size()
			) {
				Map<String, SynconeCampo> row = gridManager.getRows().get(editorOpenedRowIndex);
				// The field may be missing from the row; editorOpen then gets null and closes the
				// editor.
				SynconeCampo campo = row.get(editorOpenedFieldName);
				editorOpen(campo);
			}

			// Keep rows header aligned with row content
			if (rowsHorizontalScroll != null) {
				// Posted so it runs after layout has restored the scroll position; replaying
				// onScrollChange moves the toolbar and barcode view to the current horizontal
				// offset.
				rowsHorizontalScroll.post(() -> {
					if (rowsHorizontalScroll != null) {
						onScrollChange(rowsHorizontalScroll,
								rowsHorizontalScroll.getScrollX(),
								rowsHorizontalScroll.getScrollY(),
								0, 0);
					}
				});
			}
		}
	}

	public boolean isTableEditable() {
		// False in selection-only mode whatever the table allows.
		return !selectionOnly && gridManager.isTableEditable();
	}

	/**
	 * Result keeps the visible-column order. Example: default [a, b], visible [b, c, a], overrides
	 * c = true and a = false give [b, c].
	 */
	public List<String> getColonneEditabili() {
		List<String> colonneEditabili = new ArrayList<>();
		for (String cv : colonneVisibili) {
			Boolean colForzata = gridManager.getFieldOverrideStatus(cv);
			// Editabili di default se non forzate, oppure forzate a vero
			if (colonneEditabiliDefault.contains(cv) && colForzata == null
				||
				colForzata != null && colForzata) {
				colonneEditabili.add(cv);
			}
		}
		return colonneEditabili;
	}

	public GridBaseAdapter getRowsAdapter() {
		return rowsAdapter;
	}

	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	/**
	 * Hides toolbar, more and barcode unless the table is editable, then remeasures the
	 * header-plus-toolbar block and uses its height as the list's top margin so rows start below
	 * it.
	 */
	public void setToolbarVisibility(boolean visibility) {
		boolean isEditable = isTableEditable();
		ViewUtils.setVisibility(toolbar, isEditable && visibility);
		ViewUtils.setVisibility(more, isEditable && visibility && enableMore);
		ViewUtils.setVisibility(barcodeReading, isEditable && visibility && barcodeReadingEnabledIfAvailable && barcodeReadingVisibility);
		rowsHeaderAndToolbar.measure(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)rowsList.getLayoutParams();
		mlp.setMargins(0, rowsHeaderAndToolbar.getMeasuredHeight(), 0, 0);
		updateToolbarButtonsVisibilityAndEnabling();
	}

	/**
	 * Recomputes every toolbar button from the rows and the selection; call it after any change to
	 * either.
	 */
	public void updateToolbarButtonsVisibilityAndEnabling() {
		boolean isThereRows = !gridManager.getRows().isEmpty();
		ViewUtils.setVisibility(toolbarRowsAdd, gridManager.isRowsAddEnabled());
		ViewUtils.setVisibility(toolbarRowsAddTip, !isThereRows && gridManager.isRowsAddEnabled());
		ViewUtils.setVisibility(toolbarRowsRemove, isThereRows && gridManager.isRowsRemoveEnabled());
		ViewUtils.setVisibility(toolbarRowsMoveDown, isThereRows && gridManager.isRowsMoveEnabled());
		ViewUtils.setVisibility(toolbarRowsMoveUp, isThereRows && gridManager.isRowsMoveEnabled());
		ViewUtils.setVisibility(toolbarRowsOpenDetail, isThereRows && toolbarOpenRowDetailVisibility && gridManager.isTableEditable() && gridManager.getOwner() instanceof DettaglioFragment);
		ViewUtils.setVisibility(toolbarRowsSelectAll, isThereRows && toolbarSelectAllVisibility);
		ViewUtils.setVisibility(toolbarRowsFunctions, isThereRows && !gridManager.getModificatori().isEmpty());
		ViewUtils.setVisibility(toolbarRowsScripts, isThereRows && !gridManager.getScripts().isEmpty());
		// These two depend on the toolbar's current visibility, so setToolbarVisibility decides
		// them indirectly.
		ViewUtils.setVisibility(more, isThereRows && enableMore && toolbar.getVisibility() == View.VISIBLE);
		ViewUtils.setVisibility(barcodeReading, barcodeReadingEnabledIfAvailable && barcodeReadingVisibility && toolbar.getVisibility() == View.VISIBLE);
		boolean hasRowsSelected = !selectedRowsIndexes.isEmpty();
		toolbarButtonSetEnabled(toolbarRowsRemove, hasRowsSelected);
		// Up is blocked with row 0 selected and down with the last row selected, matching the
		// early returns in rowsMoveUp and rowsMoveDown.
		toolbarButtonSetEnabled(toolbarRowsMoveUp, hasRowsSelected && !selectedRowsIndexes.contains(0));
		toolbarButtonSetEnabled(toolbarRowsMoveDown, hasRowsSelected && !selectedRowsIndexes.contains(gridManager.getRows().size() - 1));
		// Open detail and scripts work on a single row, so they need exactly one selected.
		toolbarButtonSetEnabled(toolbarRowsOpenDetail, selectedRowsIndexes.size() == 1);
		toolbarButtonSetEnabled(toolbarRowsFunctions, hasRowsSelected);
		toolbarButtonSetEnabled(toolbarRowsScripts, selectedRowsIndexes.size() == 1);
	}

	/**
	 * Disabled background shared by every toolbar button, loaded on first use.
	 */
	private static Drawable TOOLBAR_DISABLED_BG = null;

	/**
	 * The view's tag holds its original background, saved on the first call, so enabling restores
	 * it after a disabled look; the tag is reserved for this.
	 */
	public static void toolbarButtonSetEnabled(View btn, boolean enabled) {
		if (btn.getTag() == null) btn.setTag(btn.getBackground());
		btn.setEnabled(enabled);
		if (enabled) {
			btn.setBackgroundDrawable((Drawable) btn.getTag());
		} else {
			if (TOOLBAR_DISABLED_BG == null) {
				TOOLBAR_DISABLED_BG = ContextCompat.getDrawable(btn.getContext(), R.drawable.document_toolbar_button_bg_disabled);
			}
			btn.setBackgroundDrawable(TOOLBAR_DISABLED_BG);
		}
	}

	public void setSelectionOnlyListener(SelectionOnlyListener selectionOnlyListener) {
		this.selectionOnlyListener = selectionOnlyListener;
	}

	public void setToolbarOpenRowDetailVisibility(boolean toolbarOpenRowDetailVisibility) {
		this.toolbarOpenRowDetailVisibility = toolbarOpenRowDetailVisibility;
		updateToolbarButtonsVisibilityAndEnabling();
	}

	public void setToolbarSelectAllVisibility(boolean toolbarSelectAllVisibility) {
		this.toolbarSelectAllVisibility = toolbarSelectAllVisibility;
		updateToolbarButtonsVisibilityAndEnabling();
	}

	/**
	 * The listener is set even when the button is hidden; null clears it.
	 */
	public void setToolbarRefresh(boolean show, View.OnClickListener listener) {
		ViewUtils.setVisibility(toolbarRowsRefresh, show);
		toolbarRowsRefresh.setOnClickListener(listener);
	}

	/* +++ GridManager +++ */

	@OnClick({R.id.grid_toolbar_rows_add, R.id.grid_toolbar_rows_add_tip})
	void rowAdd() {
		// Aggiunta record
		int rowAddedIndex = gridManager.rowAdd();

		// rowAdd returns the new row's position, used both for the adapter notice and to open the
		// editor on the row's first editable column.
		rowsAdapter.notifyItemInserted(rowAddedIndex);
		updateToolbarButtonsVisibilityAndEnabling();

		List<String> colonneEditabili = getColonneEditabili();
		Map<String, SynconeCampo> rowAdded = gridManager.getRows().get(rowAddedIndex);
		// With no editable columns no editor opens.
		if (!colonneEditabili.isEmpty()) editorOpen(rowAdded.get(colonneEditabili.get(0)));
	}

	@OnClick(R.id.grid_toolbar_rows_remove)
	void rowsRemove() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.DELETE_GENERIC_TTL);
		builder.setMessage(R.string.DELETE_GENERIC_MSG);
		// Rows go only on confirm; the selection is then cleared because its indexes no longer
		// point at the same rows.
		builder.setPositiveButton(R.string.DELETE, (dialog, which) -> {
			gridManager.rowsRemove(selectedRowsIndexes);
			clearSelectionAndRefreshList();
		});
		builder.setNegativeButton(R.string.CANCEL, null);
		builder.show();
	}

	public void setShowSelectCheckboxes(boolean showSelectCheckboxes) {
		this.showSelectCheckboxes = showSelectCheckboxes;
		rowsAdapter.setShowSelectCheckboxes(showSelectCheckboxes);
		if (headerViewForCheckbox != null) {
			ViewUtils.setVisibility(headerViewForCheckbox, showSelectCheckboxes);
		}
		if (rowsHeader != null) {
			// Hide first item's divider in first column, if checkbox is visible (checkbox column)
			View firstCol = rowsHeader.getChildAt(1);
			if (firstCol != null) {
				View divider = firstCol.findViewById(R.id.divider_left);
				if (divider != null) {
					ViewUtils.setVisibility(divider, !showSelectCheckboxes);
				}
			}
		}
	}

	/**
	 * Notifies adapter, listener and toolbar only when the state really changes, and never adds an
	 * index at or past the row count. In selection-only mode a new selection is reported after 200
	 * ms, reading the row at that moment.
	 */
	private void rowSetSelection(int index, boolean selected) {
		if (selectedRowsIndexes.contains(index)) {
			if (!selected) {
				// The int is boxed to an Integer, so this removes that element from the set.
				selectedRowsIndexes.remove(index);
				rowsAdapter.notifyItemChanged(index);
				if (selectionListener != null) selectionListener.onSelectionChanged();
				updateToolbarButtonsVisibilityAndEnabling();
			}
		} else {
			if (selected && index < gridManager.getRows().size()) {
				selectedRowsIndexes.add(index);
				rowsAdapter.notifyItemChanged(index);
				if (selectionListener != null) selectionListener.onSelectionChanged();
				updateToolbarButtonsVisibilityAndEnabling();
				if (selectionOnly) {
					// Notifica la selezione con un leggero ritardo
					new Handler().postDelayed(() -> {
						if (selectionOnlyListener != null) selectionOnlyListener.onSelect(gridManager.getRows().get(index));
					}, 200);
				}
			}
		}
	}

	@Override
	public boolean rowIsSelected(int index) {
		return selectedRowsIndexes.contains(index);
	}

	@Override
	public void rowToggleSelection(int index) {
		rowSetSelection(index, !rowIsSelected(index));
	}

	/**
	 * Each rowSetSelection already notifies; the full refresh afterwards redraws all rows. In
	 * selection-only mode each newly selected row also posts its own delayed onSelect.
	 */
	private void rowSelectAll() {
		int rowsSize = gridManager.getRows().size();
		for (int i = 0; i < rowsSize; i++) rowSetSelection(i, true);
		rowsAdapter.notifyDataSetChanged();
		updateToolbarButtonsVisibilityAndEnabling();
	}

	private void rowDeselectAll() {
		int rowsSize = gridManager.getRows().size();
		for (int i = 0; i < rowsSize; i++) rowSetSelection(i, false);
		rowsAdapter.notifyDataSetChanged();
		updateToolbarButtonsVisibilityAndEnabling();
	}

	@OnClick(R.id.grid_toolbar_rows_select_all)
	void rowToggleSelection() {
		int rowsSize = gridManager.getRows().size();
		boolean rowsAllSelected = true;
		for (int i = 0; i < rowsSize; i++) {
			if (!rowIsSelected(i)) {
				rowsAllSelected = false;
				break;
			}
		}

		if (!rowsAllSelected)
			rowSelectAll();
		else
			rowDeselectAll();
	}

	public List<Integer> getSortedSelectedRowsIndexes() {
		return getSortedSelectedRowsIndexes(false);
	}

	/**
	 * A sorted copy, ascending or descending when reverse is true; the set itself is untouched.
	 */
	private List<Integer> getSortedSelectedRowsIndexes(boolean reverse) {
		ArrayList<Integer> selected = new ArrayList<>(selectedRowsIndexes);
		Collections.sort(selected);
		if (reverse) Collections.reverse(selected);
		return selected;
	}

	/**
	 * Rows come in the set's iteration order, not sorted, and indexes outside the current rows are
	 * skipped, so the list can be shorter than the selection.
	 */
	public List<Map<String, SynconeCampo>> getSelectedRows() {
		List<Map<String, SynconeCampo>> sr = new ArrayList<>();
		List<Map<String, SynconeCampo>> rows = gridManager.getRows();
		for (int si : selectedRowsIndexes) {
			if (si >= 0 && si < rows.size()) {
				sr.add(rows.get(si));
			}
		}
		return sr;
	}

	public void refreshList() {
		rowsAdapter.notifyDataSetChanged();
		updateToolbarButtonsVisibilityAndEnabling();
	}

	public void clearSelectionAndRefreshList() {
		selectedRowsIndexes.clear();
		refreshList();
		if (selectionListener != null)
			selectionListener.onSelectionChanged();
		updateToolbarButtonsVisibilityAndEnabling();
	}

	@OnClick(R.id.grid_toolbar_rows_move_up)
	public void rowsMoveUp() {
		if (selectedRowsIndexes.contains(0)) return;
		List<Map<String, SynconeCampo>> rows = gridManager.getRows();
		List<Integer> selectedRowsSorted = getSortedSelectedRowsIndexes(false);
		for (int si : selectedRowsSorted) {
			int swapTarget = si - 1;
			Collections.swap(rows, si, swapTarget);
			selectedRowsIndexes.remove(si);
			selectedRowsIndexes.add(swapTarget);
		}
		// Rows were swapped inside GridManager's own list, so it is told the order changed.
		gridManager.markRowsMoved();
		rowsAdapter.notifyDataSetChanged();
		if (selectionListener != null)
			selectionListener.onSelectionChanged();
		updateToolbarButtonsVisibilityAndEnabling();
	}

	@OnClick(R.id.grid_toolbar_rows_move_down)
	public void rowsMoveDown() {
		List<Map<String, SynconeCampo>> rows = gridManager.getRows();
		if (selectedRowsIndexes.contains(rows.size() - 1)) return;
		List<Integer> selectedRowsSorted = getSortedSelectedRowsIndexes(true);
		for (int si : selectedRowsSorted) {
			int swapTarget = si + 1;
			Collections.swap(rows, si, swapTarget);
			selectedRowsIndexes.remove(si);
			selectedRowsIndexes.add(swapTarget);
		}
		gridManager.markRowsMoved();
		rowsAdapter.notifyDataSetChanged();
		if (selectionListener != null)
			selectionListener.onSelectionChanged();
		updateToolbarButtonsVisibilityAndEnabling();
	}

	@OnClick(R.id.grid_toolbar_rows_open_detail)
	void rowsOpenDetail() {
		// Uses the first selected row; the button is enabled only with exactly one selected, and
		// only a DettaglioFragment owner can open the detail, by the row's gguid.
		Map<String, SynconeCampo> row = getSelectedRows().get(0);
		if (gridManager.getOwner() instanceof DettaglioFragment) {
			SynconeCampo ggc = row.get("gguid");
			if (ggc != null) {
				((DettaglioFragment) gridManager.getOwner())
						.openRowDetail(gridManager.getTableName(), ggc.getObj().toString());
			}
		}
	}

	@OnClick(R.id.grid_toolbar_rows_functions)
	void rowsAddModificatore(View v) {
		NiosMenuItem.OnClickListener onClickListener = (menuPopup, obj) -> {
			Object[] modificatoreType = (Object[]) obj;
			rowsAddModificatore((Modificatore) modificatoreType[0], (int) modificatoreType[1]);
		};

		NiosMenu menu = NiosMenu.create();
		List<Modificatore> modificatori = gridManager.getModificatori();
		for (int i = 0; i < modificatori.size(); i++) {
			final Modificatore modificatore = modificatori.get(i);
			// Submenu items are created only when the submenu opens.
			menu.addItem(new NiosMenuItem().label(modificatore.getDescrizione()).icon(R.drawable.the_sum_of).subMenu(() -> {
				List<NiosMenuItem> subMenuItems = new ArrayList<>();
				subMenuItems.add(new NiosMenuItem().tag(new Object[]{modificatore, 1}).label(context.getString(R.string.MODIFICATORE_MODIFICA_PERC_INC)).icon(R.drawable.discountb).click(onClickListener));
				subMenuItems.add(new NiosMenuItem().tag(new Object[]{modificatore, 2}).label(context.getString(R.string.MODIFICATORE_MODIFICA_PERC_DEC)).icon(R.drawable.discount).click(onClickListener));
				subMenuItems.add(new NiosMenuItem().tag(new Object[]{modificatore, 3}).label(context.getString(R.string.MODIFICATORE_MODIFICA_AZZERA)).icon(R.drawable.zero).click(onClickListener));
				subMenuItems.add(new NiosMenuItem().tag(new Object[]{modificatore, 4}).label(context.getString(R.string.MODIFICATORE_MODIFICA_RESET)).icon(R.drawable.power_button).click(onClickListener));
				return subMenuItems;
			}));
		}

		menu.showAsPopup(context, v, 300, false);
	}

	/**
	 * Actions 1 and 2 ask for a percentage before applying it to each selected row; 3 and 4, the
	 * zero and reset items, only ask for confirmation and pass 0 as the value.
	 */
	private void rowsAddModificatore(Modificatore modificatore, int tipoModifica) {
		// 1 = incremento percentuale, 2 = decremento percentuale: richiedono un valore
		boolean hasPrompt = tipoModifica == 1 || tipoModifica == 2;
		if (hasPrompt) {

			View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_modificatore_prompt, null);
			TextView message = dialogLayout.findViewById(R.id.message);
			message.setText(tipoModifica == 1 ? R.string.MODIFICATORE_MODIFICA_PERC_INC_PROMPT : R.string.MODIFICATORE_MODIFICA_PERC_DEC_PROMPT);
			DialogInterface.OnClickListener clickListener = (dialog, which) -> {
				try {
					EditText valore = dialogLayout.findViewById(R.id.value);
					// A non-numeric entry throws before any row is touched, so nothing is applied
					// and the error is logged.
					double valoreDbl = Double.parseDouble(valore.getText().toString());
					for (Map<String, SynconeCampo> riga : getSelectedRows()) {
						modificatore.applica(riga, tipoModifica, valoreDbl);
					}
				} catch (NumberFormatException nfe) {
					Timber.e(nfe);
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(dialogLayout);
			builder.setNegativeButton(R.string.CANCEL, null);
			builder.setPositiveButton(R.string.OK, clickListener);
			final AlertDialog dialog = builder.create();

			EditText valore = dialogLayout.findViewById(R.id.value);
			// Done on the keyboard runs the same apply step as OK and closes the dialog.
			valore.setOnEditorActionListener((dialogInterface, actionId, keyEvent) -> {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					clickListener.onClick(dialog, 0);
					dialog.dismiss();
					return true;
				}
				return false;
			});

			dialog.show();
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(tipoModifica == 3 ? R.string.MODIFICATORE_MODIFICA_AZZERA_CONFERMA : R.string.MODIFICATORE_MODIFICA_RESET_CONFERMA);
			builder.setNegativeButton(R.string.NO, null);
			builder.setPositiveButton(R.string.YES, (dialog, which) -> {
				for (Map<String, SynconeCampo> riga : getSelectedRows()) {
					modificatore.applica(riga, tipoModifica, 0);
				}
			});
			builder.show();
		}
	}

	@OnClick(R.id.grid_toolbar_rows_scripts)
	void rowsScripts(final View v) {
		List<ContentValues> scripts = gridManager.getScripts();
		Map<String, SynconeCampo> row = getSelectedRows().get(0);

		NiosMenu menu = new NiosMenu();
		for (int i = 0; i < scripts.size(); i++) {
			final ContentValues script = scripts.get(i);
			menu.addItem(new NiosMenuItem().label(ScriptUtils.getScriptName(script)).icon(R.drawable.script).click((niosMenuItem, obj) -> {
				if (ScriptUtils.areScriptsPurchasable(gridManager.getSyncone())) {
					PurchaseUtils.startPurchaseUnlockActivity(context);
				} else {
					Script s = ScriptUtils.buildScript(this, gridManager.getSyncone(), script);
					s.addListener(new ScriptUtils.ErrorDialogListener(context, script) {
						@Override
						public void onScriptCompleted(Script completedScript) {
							ToastQueue.enqueue(GridViewManager.this.context, GridViewManager.this.context.getString(R.string.SCRIPT_COMPLETED_s, ScriptUtils.getScriptName(script)), Toast.LENGTH_SHORT);
						}
					});
					s.setGlobal("datarow", new ScriptLibrary.DataRow(gridManager.getSyncone(), gridManager.getTableName(), row, s));
					s.setGlobal("tableview", new ScriptLibrary.TableView(gridManager, s));
					s.start();
				}
			}));
		}

		menu.showAsPopup(context, v, 300, false);
	}

	@OnClick(R.id.more)
	void more(View v) {

		NiosMenu menu = NiosMenu.create();

		boolean isThereRows = !gridManager.getRows().isEmpty();
		boolean hasRowsSelected = !selectedRowsIndexes.isEmpty();

		// Commenti
		List<Commenti> commenti = gridManager.getCommenti();
		if (isThereRows && !commenti.isEmpty() && hasRowsSelected) {
			NiosMenuItem commenti_item = new NiosMenuItem().label(context.getString(R.string.COMMENTI)).icon(R.drawable.chat32);
			// One comment table is opened directly; several get a submenu.
			if (commenti.size() == 1) {
				commenti_item.click((menuPopup, obj) -> {
					rowsAddComment(commenti.get(0));
				});
			} else if (commenti.size() > 1) {
				commenti_item.subMenu(() -> {
					List<NiosMenuItem> mi = new ArrayList<>();
					for (int index = 0; index < commenti.size(); index++) {
						final Commenti commento = commenti.get(index);
						mi.add(new NiosMenuItem().label(commento.getDescrizione()).icon(R.drawable.chat32).click((menuPopup, obj) -> {
							rowsAddComment(commento);
						}));
					}
					return mi;
				});
			}
			menu.addItem(commenti_item);
		}

		// Reminders
		JSONObject reminderProps = gridManager.getTable().getParametriOrEmpty().optJSONObject("reminder");
		boolean isReminderAllowedInTableProps = SynconeJSONUtils.optTruthy(reminderProps, "A");
		// The flag set in load must be on and the reminder parameter is checked again here.
		if (isThereRows && toolbarRemindersVisibility && isReminderAllowedInTableProps && selectedRowsIndexes.size() == 1) {
			menu.addItem(new NiosMenuItem().label(context.getString(R.string.REMINDERS_LIST_TITLE)).icon(R.drawable.bell).subMenu(() -> {
				// Reminders
				List<NiosMenuItem> reminders = new ArrayList<>();

				// Aggiungo sempre il comando per un nuovo reminder della riga
				final Map<String, SynconeCampo> row = getSelectedRows().get(0);
				// The plain new-reminder item goes either straight into the list or, when
				// templates exist, first in the templates submenu.
				NiosMenuItem addNewReminder = new NiosMenuItem()
						.label(context.getString(R.string.ADD_NEW_REMINDER)).icon(R.drawable.push_pin)
						.click((_mi, _obj) -> rowsRemindersCreateNew(row, null));

				// Visualizzo sottomenu se il template è stato definito
				JSONArray reminderTemplates = reminderProps.optJSONArray("template");
				if (reminderTemplates != null && reminderTemplates.length() > 0) {
					reminders.add(new NiosMenuItem().label(context.getString(R.string.ADD_NEW_REMINDER)).icon(R.drawable.push_pin2).subMenu(() -> {
						List<NiosMenuItem> reminderSubMenusItems = new ArrayList<>();
						reminderSubMenusItems.add(addNewReminder);
						for (int i = 0; i < reminderTemplates.length(); i++) {
							JSONObject ones = reminderTemplates.optJSONObject(i);
							if (ones != null) {
								// DES con etichetta del template
								String caption = ones.optString("DES", context.getString(R.string.ADD_NEW_REMINDER));
								reminderSubMenusItems.add(new NiosMenuItem()
										.label(caption).icon(R.drawable.push_pin)
										.click((mi, obj) -> rowsRemindersCreateNew(row, ones))
								);
							}
						}
						return reminderSubMenusItems;
					}));
				} else {
					reminders.add(addNewReminder);
				}

				// Reminder esistenti, solo per righe già salvate
				if (!gridManager.isRowNew(row)) {
					Syncone syncone = DatabaseManager.getCurrentSynconeNN(context);
					List<ContentValues> existingReminders = ReminderUtils.getRemindersFor(syncone, gridManager.getTable().getNomeTabella(), Objects.requireNonNull(row.get("gguid")).getObj().toString(), "dsp = '' AND arc < 9000");

					for (final ContentValues reminder : existingReminders) {
						String message = reminder.getAsString("notificationtitle");
						NiosMenuItem reminderMenuItem = new NiosMenuItem().label(message).icon(R.drawable.bell);
						if (ReminderUtils.isEditable(syncone, reminder)) {
							reminderMenuItem.click((_mi, _obj) -> ReminderEditorActivity.startActivityForEdit(context, reminder.getAsString("gguid")));
						}
						reminders.add(reminderMenuItem);
					}
				}
				return reminders;
			}));
		}

		// Esporta come CSV
		menu.addItem(new NiosMenuItem().label(context.getString(R.string.EXPORT_CSV_EXCEL)).icon(R.drawable.export).click(((niosMenuItem, obj) -> {
			// Exports every row, not only the selected ones.
			if (ModuloCSVExport.isExportPurchasable(context)) {
				PurchaseUtils.startPurchaseUnlockActivity(context);
			} else {
				GridManager.Owner owner = gridManager.getOwner();
				String detailTitle = ((owner instanceof DettaglioFragment) ? ((DettaglioFragment)owner).getRecordTitle() : "").trim();
				String fileName = detailTitle;
				// Example: title "Order A" and label "Items" give "Order A - Items"; a table
				// ending in _rows keeps only the title, and a blank name falls back to the table
				// name.
				if (!StringUtils.endsWith(gridManager.getTableName(), "_rows")) {
					fileName = fileName + (StringUtils.isNotBlank(fileName) ? " - " : "") + gridManager.getEtichettaTabellaOrRighe().trim();
				}
				// Fields info
				Syncone syncone = gridManager.getSyncone();
				// Columns are this table's fields whose displayable bitmask shares a bit with the
				// user's permission.
				List<ContentValues> fields = syncone.modelForTable("so_fields", null, null,
						"tablename = ? COLLATE NOCASE AND displayable & ? != 0",
						new String[]{gridManager.getTableName(), String.valueOf(syncone.getUserPermission())});

				List<ContentValues> records = new ArrayList<>();
				for (Map<String, SynconeCampo> row : gridManager.getRows()) {
					records.add(SynconeUtils.recordToContentValues(row.values()));
				}

				ModuloCSVExport.export(context, records, fields, StringUtils.defaultIfBlank(fileName, gridManager.getTableName()).trim(), false, null, listsTranslate);
			}
		})));

		// Show as Gallery / List
		boolean isGallery = rowsAdapter instanceof GridGalleryAdapter;
		if (StringUtils.equalsIgnoreCase(gridManager.getTable().getParametriOrEmpty().optString("tastyle"), "cell")) {
			// Clicking calls reload, which flips between gallery and grid.
			menu.addItem(new NiosMenuItem().label(context.getString(isGallery ? R.string.ROW_SHOW_GRID : R.string.ROW_SHOW_LIST)).icon(R.drawable.row72).click(((niosMenuItem, obj) -> reload())));
		}

		// Show column list
		if (!isGallery && !gridManager.getFields().isEmpty() && !gridPreferences.isEmpty()) {
			menu.addItem(new NiosMenuItem().label(R.string.SELECTCOLUMNS).icon(R.drawable.table_header).click(((niosMenuItem, obj) -> GridPreferencesActivity.startActivity(context, gridManager.getTableName()))));
		}

		// Show menu
		menu.showAsPopup(context, v, 280, false);
	}

	/**
	 * Opens the selection screen on the comment table; the selected rows are not passed.
	 */
	private void rowsAddComment(Commenti commento) {
		GridSelectionActivity.startActivity(context, commento.getTabellaCommenti());
	}

	/**
	 * An unsaved row has no record to attach to, so the user is asked to save first. Otherwise the
	 * reminder is tied to this table and row gguid, plus the owner's table and gguid when there is
	 * an owner; template is null for a plain reminder.
	 */
	private void rowsRemindersCreateNew(Map<String, SynconeCampo> row, JSONObject template) {
		if (gridManager.isRowNew(row)) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.REMINDERS_SAVE_ROW_BEFORE_NEW_REMINDER);
			builder.setPositiveButton(R.string.OK, null);
			builder.show();
		} else {
			GridManager.Owner owner = gridManager.getOwner();
			String rCode = gridManager.getTable().getNomeTabella();
			String rGguid = Objects.requireNonNull(row.get("gguid")).getObj().toString();
			String progettoCode = (owner != null ? owner.getTable().getNomeTabella() : null);
			String progettoGguid = (owner != null ? owner.getGguid() : null);
			ReminderEditorActivity.startActivityForNewForRecord(context, rCode, rGguid, progettoCode, progettoGguid, template);
		}
	}

	/**
	 * Looks the scanned code up in the table linked by barcodeField, then raises the quantity of
	 * the row already linked to that record, or adds a new row linked to it, and leaves that row
	 * as the only selection. A new row starts its quantity at 0, so the increment leaves it at 1.
	 * Any exception is logged and the scan is dropped.
	 */
	private void barcodeRead(String barcodeRead) {
		try {

			// Solo se c'è eventualmente un campo da valorizzare ed effettuare le ricerche sul barcode
			// Se mancano i parametri su properties_json interrompo l'operazione
			if (barcodeField != null) {

				// Operazione eseguibile solo su campi collegati a una tabella
				if (barcodeField.getTipoCampo() == 20) {
					String tabellaBarcode = barcodeField.getJsonParametriOrEmpty().optString("ntab");
					if (!StringUtils.isNotBlank(tabellaBarcode)) return;
					if (!StringUtils.isNotBlank(barcodeSearchName)) return;

					// The search column goes inside backticks and the code is bound as a
					// parameter; only records with eli = 0 match, ignoring case.
					String sqlFilter = "eli = 0 AND `" + barcodeSearchName + "` = ? COLLATE NOCASE";
					String[] bindings = new String[]{barcodeRead};
					ContentValues record = Syncone.getFirst(gridManager.getSyncone().modelForTable(tabellaBarcode, null, null, sqlFilter, bindings));
					if (record != null) {

						Map<String, SynconeCampo> row = null;
						for (Map<String, SynconeCampo> rowFind : gridManager.getRows()) {
							// Existing rows match through their gguid_ column for the field,
							// compared to the found record's gguid ignoring case.
							SynconeCampo campo = rowFind.get("gguid_" + barcodeField.getNomeCampo());
							if (campo != null && StringUtils.equalsIgnoreCase(String.valueOf(campo.getObj()), record.getAsString("gguid"))) {
								row = rowFind;
								break;
							}
						}

						// Se la riga con quel codice non esiste la aggiungo
						if (row == null) {
							HashMap<String, Object> hm = new HashMap<>();
							// Aggiunto default su quantità principale = 0 se disponibile
							if (barcodeQty != null) {
								hm.put(barcodeQty.getNomeCampo(), 0);
							}
							// Inserisco nuovo record riga
							int rowIndex = gridManager.rowAdd(hm);
							row = gridManager.getRows().get(rowIndex);

							SynconeCampo campo = row.get(barcodeField.getNomeCampo());

							// Pulisco per sicurezza anche se questo campo dovrebbe essere vuoto
							if (campo != null) {
								// User info is reset to the record link and the ignore-free-text
								// flag before the code becomes the field's value.
								campo.getUserInfo().clear();
								campo.getUserInfo().put("editor_sottotabella_gguid", record.getAsString("gguid"));
								campo.getUserInfo().put("editor_sottotabella_ignore_free_text", true);
								campo.setObj(barcodeRead);
							}
						}

						// Incrementa la quantità
						if (barcodeQty != null) {
							SynconeCampo barcodeQtyCampo = row.get(barcodeQty.getNomeCampo());
							if (barcodeQtyCampo != null) {
								// Whatever its current type, the quantity is read as a double and
								// raised by 1.
								barcodeQtyCampo.setObj(SynconeCampo.objToDouble(barcodeQtyCampo.getObj()) + 1);
							}
						}

						rowDeselectAll();
						int indexOfRow = gridManager.getRows().indexOf(row);
						if (indexOfRow >= 0) {
							rowSetSelection(indexOfRow, true);
						}
					}
				}
			}
		} catch (Exception ex) {
			Timber.w(ex);
		}
	}

	/**
	 * Registers for the scanner's result before starting it; barcodeScannerDismiss unregisters
	 * when the event arrives, so each opening expects one event.
	 */
	private void barcodeScannerOpen() {
		EventBus.getDefault().register(this);
		Intent barcodeScannerIntent = new Intent(context, GridBarcodeScannerActivity.class);
		context.startActivity(barcodeScannerIntent);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void barcodeScannerDismiss(GridBarcodeScannerActivity.BarcodeEvent event) {
		EventBus.getDefault().unregister(this);
		barcodeRead(event.barcode);
	}

	@Override
	public void rowCampoHasBeenSelected(SynconeCampo campo) {
		// In selection-only mode a tapped field selects its row alone; otherwise the editor opens
		// on it.
		if (selectionOnly) {
			Integer rowIndex = gridManager.rowIndexForCampo(campo);
			if (rowIndex != null) {
				rowDeselectAll();
				rowSetSelection(rowIndex, true);
			}
		} else {
			editorOpen(campo);
		}
	}

	@Override
	public void editorOpen(SynconeCampo campo) {
		if (editor != null) {
			boolean editabile = (campo != null && getColonneEditabili().contains(campo.getNomeCampo()));
			boolean filePreview = (campo != null && SynconeCampo.isFileOrImage(campo.getTipoCampo()) && colonneVisibili.contains(campo.getNomeCampo()));
			boolean subtablePreview = (campo != null && campo.getTipoCampo() == 34 && colonneVisibili.contains(campo.getNomeCampo()));
			// Editabili sempre; anteprime solo se il campo non è vuoto
			if (editabile || ((filePreview || subtablePreview) && !campo.isEmpty())) {
				editor.open(campo, this, editabile);
			} else {
				editor.close();
			}
		}
	}

	@Override
	public Map<String, SynconeCampo> editorGetCampiPerNome(SynconeCampo campo) {
		return gridManager.rowForCampo(campo);
	}

	@Override
	public SynconeCampo editorGetPreviousCampo(SynconeCampo campo) {
		return editorFindPreviousOrNext(campo, false);
	}

	@Override
	public SynconeCampo editorGetNextCampo(SynconeCampo campo) {
		return editorFindPreviousOrNext(campo, true);
	}

	/**
	 * Steps one place in editable-column order within the same row; gives null when the field is
	 * not editable, its row is not found, or the step runs past either end. Example: editable [a,
	 * b, c] going next from c asks for index 3, which throws and yields null.
	 */
	private SynconeCampo editorFindPreviousOrNext(SynconeCampo campo, boolean next) {
		try {
			List<String> colonneEditabili = getColonneEditabili();
			if (colonneEditabili.contains(campo.getNomeCampo())) {
				int targetIndex = colonneEditabili.indexOf(campo.getNomeCampo()) + (next ? 1 : -1);
				Map<String, SynconeCampo> row = gridManager.rowForCampo(campo);
				if (row != null) {
					return row.get(colonneEditabili.get(targetIndex));
				}
			}
		} catch (IndexOutOfBoundsException ioobe) {
			// ignore
		}
		return null;
	}

	@Override
	public Operazionale.DataSource editorGetDataSource() {
		// GridManager itself supplies values for expression evaluation.
		return gridManager;
	}

	/* --- GridManager --- */

	public void setHeaderOffset(int offset) {
		if (rowsContent != null && rowsHeaderAndToolbar != null) {
			offset = Math.max(0, offset);
			offset = (int) Math.min(rowsContent.getHeight() - rowsHeaderAndToolbar.getHeight() - (displayDensity * 10), offset);
			// The extra max matters when the content is shorter than the header, which makes the
			// cap negative.
			rowsHeaderAndToolbar.setTranslationY(Math.max(0, offset));
			more.setTranslationY(Math.max(0, offset));
		}
	}

	@Override
	public void onScrollChange(CompatHorizontalScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		// Toolbar and barcode view shift by the horizontal scroll amount, so they stay in place
		// while cells scroll under them.
		toolbar.setTranslationX(scrollX);
		barcodeReading.setTranslationX(scrollX);
	}

	@Override
	public FragmentActivity getActivity() {
		return context;
	}

	@Override
	public ProgressOverlayUtil getProgressOverlay() {
		// Null when the owner is not a DettaglioFragment.
		return ((gridManager.getOwner() instanceof DettaglioFragment)
				? ((DettaglioFragment) gridManager.getOwner()).getProgressOverlay()
				: null);
	}

	@Override
	public FragmentManager getOwnFragmentManager() {
		// Falls back to the activity's fragment manager for any other owner.
		return (gridManager.getOwner() instanceof DettaglioFragment)
			? ((DettaglioFragment) gridManager.getOwner()).getOwnFragmentManager()
			: context.getSupportFragmentManager();

	}

	/**
	 * Clears the editor position first, so a closed editor or a field whose row is not found saves
	 * nulls, then writes all saved fields into a new Bundle for restoreInstanceState.
	 */
	public Bundle saveInstanceState() {
		editorOpenedRowIndex = null;
		editorOpenedFieldName = null;
		if (editor != null) {
			SynconeCampo openedCampo = editor.getOpenedCampo();
			if (openedCampo != null) {
				Integer editorOpenedRowIndexTmp = gridManager.rowIndexForCampo(openedCampo);
				if (editorOpenedRowIndexTmp != null) {
					editorOpenedRowIndex = editorOpenedRowIndexTmp;
					editorOpenedFieldName = openedCampo.getNomeCampo();
				}
			}
		}
		Bundle outState = new Bundle();
		Icepick.saveInstanceState(this, outState);
		return outState;
	}

	/**
	 * Releases editor, adapter, bindings and views; viewContainer becomes null, so load and
	 * anything touching the views cannot run afterwards.
	 */
	public void unload() {
		editor = null;
		rowsAdapter.unload();
		viewUnbinder.unbind();
		viewContainer.removeAllViews();
		viewContainer = null;
	}

	/* *********** Interfaces *********** */

	public interface SelectionListener {
		/**
		 * Called after each change to the selected set.
		 */
		void onSelectionChanged();
	}

	public interface SelectionOnlyListener {
		/**
		 * Receives the chosen row in selection-only mode, about 200 ms after it is selected.
		 */
		void onSelect(Map<String, SynconeCampo> row);
	}

}
