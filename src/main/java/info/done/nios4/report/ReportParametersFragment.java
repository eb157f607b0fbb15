/*
 * Shows the input parameters for one report, found in so_reports by the gguid stored in the
 * fragment arguments. `onAttach` loads the report and builds the panel rows. A table report gets a
 * date range plus optional subtable, search and check filter fields copied from real field
 * definitions. A script report runs its script, which fills the panel through the filtertable
 * global. The panel is drawn only after `ok` is set, from `onCreateView` or when the script
 * completes. Edits are kept in `editedValues` across recreation and replayed in
 * `onActivityCreated`. The next button hands every field value, keyed by field name, to
 * `ReportActivity.startReportTable`.
 */
package info.done.nios4.report;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.editing.FinalizeUpdateCampo;
import info.done.nios4.editing.dettaglio.Pannello;
import info.done.nios4.editing.dettaglio.PannelloAdapter;
import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.script.Script;
import info.done.nios4.script.ScriptLibrary;
import info.done.nios4.script.ScriptUtils;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeTranslations;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ReportParametersFragment extends Fragment implements
		SynconeCampoView.Listener,
		CampoEditorManager.Owner,
		SynconeCampo.Owner,
		ScriptLibrary.ReportFilter.Implementation,
		ScriptLibrary.Program.Implementation {

	/**
	 * Names of the synthetic date-filter fields. They also become keys in the filters map built by
	 * `next`.
	 */
	protected static final String FIELD_DATE_FILTER_CHECK = "_date_filter_check";
	protected static final String FIELD_DATE_FILTER_FROM = "_date_filter_from";
	protected static final String FIELD_DATE_FILTER_TO = "_date_filter_to";

	@BindView(R.id.toolbar)
	View toolbar;

	@BindView(R.id.title)
	TextView title;

	@BindView(R.id.panel_content_list)
	RecyclerView panelContentList;

	private ContentValues report;

	private PannelloAdapter panelAdapter;

	private Unbinder unbinder;

	/**
	 * Becomes true once the rows are ready, either synchronously for table reports or on script
	 * completion. Until then `refreshPanel` draws nothing.
	 */
	private boolean ok = false;

	/**
	 * Editable fields in panel order, used for previous/next navigation. Separators (type 11) are
	 * left out.
	 */
	private final List<SynconeCampo> fieldsEditable = new ArrayList<>();
	/**
	 * Lookup of every row by name, separators included, plus the extra composite subfields. All of
	 * these entries end up in the filters map built by `next`.
	 */
	private final Map<String, SynconeCampo> fieldsByName = new HashMap<>();

	private final Pannello panel = new Pannello();

	private CampoEditorManager editor;

	@State
	String editorOpenedFieldName = null;

	@State
	HashMap<String, Object> editedValues = new HashMap<>();
	/**
	 * True only while saved values are replayed, so `didChangeObject` records them without running
	 * the subtable finalization a second time.
	 */
	private boolean editedValuesRestoring = false;

	/**
	 * Static, so they stay reachable through the static getters. Each script report that loads
	 * replaces the previous objects.
	 */
	private static ScriptLibrary.ReportFilter scriptFilter;
	private static ScriptLibrary.ReportTable scriptTable;

	@BindView(R.id.toolbar_bottom)
	View toolbarBottom;

	@State
	boolean toolbarBottomVisibility = true;

	/**
	 * The gguid travels in the arguments so it survives recreation; `onAttach` reads it back.
	 */
	public static ReportParametersFragment newInstance(String reportGguid) {

		ReportParametersFragment fragment = new ReportParametersFragment();

		Bundle args = new Bundle();
		args.putString("gguid", reportGguid);
		fragment.setArguments(args);

		return fragment;

	}

	@Override
	public void onAttach(@NonNull Context context) {

		super.onAttach(context);

		try {

			// The report is loaded here, before `onCreate` and `onCreateView`, both of which read
			// `report`.
			Syncone db = DatabaseManager.getCurrentSynconeNN(context);
			report = db.modelForTable(
					"so_reports",
					getArguments().getString("gguid"));

			// A reportbody that is not valid JSON ends in the catch below, which shows the error
			// and closes.
			JSONObject reportoptions = new JSONObject(
					report.getAsString("reportbody"));

			if (ReportUtils.isScript(report)) {
				/*
				 *	Script
				 */
				loadReportScript(context, reportoptions);

			} else {
				/*
				 * Tabella
				 */
				int tipo = report.getAsInteger(
						"reporttype");
				// Report types 2 and 4 take the subtable filter field from the STAB table instead
				// of TAB.
				boolean usestab = tipo == 2
						|| tipo == 4;

				loadReportStandard(context, reportoptions, usestab);

			}

		} catch (JSONException e) {

			Timber.e(e);

			// This throws a RuntimeException if the host activity is not a ReportBaseActivity.
			showErrorAndClose(e);

		}

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Restoring here, before `onCreateView`, lets the view use the restored toolbar flag and
		// gives `onActivityCreated` the saved values.
		Icepick.restoreInstanceState(this, savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.fragment_report_parameters,
				container,
				false);
		unbinder = ButterKnife.bind(this, view);

		title.setText(StringUtils.defaultIfBlank(
				report.getAsString("reportname"),
				getString(R.string.REPORTS)));

		// For a script report whose script has not finished, nothing is drawn yet;
		// `onScriptCompleted` refreshes the panel later.
		refreshPanel();

		// The top toolbar is hidden when the activity shows two containers.
		if (getActivity() != null
				&& getActivity() instanceof ReportActivity) {
			ViewUtils.setVisibility(
					toolbar,
					!(((ReportActivity) getActivity())
							.hasDoubleContainer()));
		}

		// Applies the stored or restored flag now that `toolbarBottom` is bound.
		setToolbarBottomVisibility(toolbarBottomVisibility);

		return view;

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// The host must be a ReportActivity, and the editor is taken from it. `editorOpen` relies
		// on this being set.
		editor = ((ReportActivity) requireActivity())
				.getEditor();

		editedValuesRestoring = true;

		// Only names that still exist among the fields get a value back; any other saved key is
		// ignored.
		for (String fname : editedValues.keySet()) {
			if (fieldsByName.containsKey(fname)) {
				//noinspection ConstantConditions
				fieldsByName.get(fname).setObj(
						editedValues.get(fname));
			}
		}

		editedValuesRestoring = false;

		// If the saved name is not found, `get` returns null and `editorOpen` closes the editor
		// instead.
		if (editorOpenedFieldName != null) {
			editorOpen(fieldsByName.get(editorOpenedFieldName));
		}

	}

	@Override
	public void onStart() {

		super.onStart();

		String title = report.getAsString("reportname");
		((App) requireActivity().getApplication()).analyticsSendScreen(
				"Report: " + StringUtils.defaultIfBlank(title, "?"));

	}

	public void loadReportStandard(
			Context context,
			JSONObject reportOptions,
			boolean useSameTableStab
	) throws JSONException {

		Syncone db = DatabaseManager
				.getCurrentSynconeNN(context);

		// TAB and CDATE are required, because `getString` throws when they are missing. STAB is
		// optional, and `optString` yields an empty string for it.
		String TAB = Operazionale.nomeCampoInChiaveEspressione(reportOptions.getString("TAB"));
		String STAB = Operazionale.nomeCampoInChiaveEspressione(reportOptions.optString("STAB"));

		String CDATE = Operazionale.nomeCampoInChiaveEspressione(reportOptions.getString("CDATE"));

		// Opened after the mandatory keys are read, so a missing one leaves nothing open. The
		// database is closed at the end only if this call opened it, so a connection opened by
		// someone else stays open.
		boolean wasOpened = db.openDatabase();

		// Each optional filter column that is blank or absent produces no row below.
		String CSUBT = Operazionale.nomeCampoInChiaveEspressione(reportOptions.optString("CSUBT"));
		String CSEARCH = Operazionale.nomeCampoInChiaveEspressione(reportOptions.optString("CSEARCH"));
		String CCHECK = Operazionale.nomeCampoInChiaveEspressione(reportOptions.optString("CCHECK"));

		/*
		 * Date filter fields
		 */
		panel.rows.add(creaCampoSeparatore(
				getString(R.string.REPORTS_PARAMETRI_DATA)));
		// A type-4 check field that switches the date filter. It has size 1 and starting value 0L.
		panel.rows.add(creaCampo(
				FIELD_DATE_FILTER_CHECK,
				getString(R.string.REPORTS_PARAMETRI_DATA_FILTRO),
				4,
				1, 0L));
		// The from and to fields copy the CDATE column definition of TAB, get new labels, and
		// default to today's date converted by `getTidFromDate`.
		panel.rows.add(copiaCampo(
				db,
				TAB,
				CDATE,
				FIELD_DATE_FILTER_FROM,
				getString(R.string.REPORTS_PARAMETRI_DATA_DAL),
				2,
				SynconeUtils.getTidFromDate(new Date())));
		panel.rows.add(copiaCampo(
				db,
				TAB,
				CDATE,
				FIELD_DATE_FILTER_TO,
				getString(R.string.REPORTS_PARAMETRI_DATA_AL),
				2,
				SynconeUtils.getTidFromDate(new Date())));

		// The filters separator is added only when at least one filter column is present.
		if (StringUtils.isNotBlank(CSUBT)
				|| StringUtils.isNotBlank(CSEARCH)
				|| StringUtils.isNotBlank(CCHECK)) {

			/*
			 * Table filters fields
			 */
			panel.rows.add(creaCampoSeparatore(
					getString(R.string.REPORTS_PARAMETRI_FILTRI)));

			if (StringUtils.isNotBlank(CSUBT)) {
				// The new field keeps the source column name (`cd` equals `cs`), so its value
				// reaches the filters map under that column name.
				panel.rows.add(copiaCampo(
						db,
						useSameTableStab ? STAB : TAB,
						CSUBT,
						CSUBT,
						null,
						1,
						null));
			}

			if (StringUtils.isNotBlank(CSEARCH)) {
				// Only the search field forces its type to 0, through the overload that takes a
				// type. The other copies keep the source column's type because they pass -1.
				panel.rows.add(copiaCampo(
						db,
						useSameTableStab ? STAB : TAB,
						CSEARCH,
						CSEARCH,
						0,
						null,
						1,
						null));
			}

			if (StringUtils.isNotBlank(CCHECK)) {
				panel.rows.add(copiaCampo(
						db,
						TAB,
						CCHECK,
						CCHECK,
						null,
						1,
						0L));
			}

		}

		// Builds both lookups from the final rows. For a type found in `CAMPI_COMPOSTI`, each
		// entry adds a subfield named by the entry key followed by the field name; a key "k" on
		// field "d" gives "kd".
		for (SynconeCampo campo : panel.rows) {

			fieldsByName.put(campo.getNomeCampo(), campo);
			/*
			 * I separatori non sono modificabili.
			 */
			if (campo.getTipoCampo() != 11) {
				fieldsEditable.add(campo);
			}

			Map<String, Integer> composite =
					SynconeCampo.CAMPI_COMPOSTI.get(campo.getTipoCampo());
			if (composite != null) {
				for (Map.Entry<String, Integer> compositeEntry : composite.entrySet()) {
					SynconeCampo compositeCampo = new SynconeCampo(
							compositeEntry.getKey() + campo.getNomeCampo(),
							compositeEntry.getValue(),
							null,
							this,
							null);
					fieldsByName.put(compositeCampo.getNomeCampo(), compositeCampo);
				}
			}

		}

		// `onAttach` runs before `onCreateView`, so the `refreshPanel` call there already sees
		// `ok` set for table reports.
		ok = true;

		// The database is closed only if this call opened it.
		if (wasOpened) {
			db.closeDatabase();
		}

	}

	public void loadReportScript(
			Context context,
			JSONObject reportOptions
	) throws JSONException {

		// BODY is decrypted and parsed as JSON. REP1 holds the script source, and `optString`
		// gives an empty string when it is missing.
		JSONObject content =
				new JSONObject(
						Syncone.decrypt(
								reportOptions.getString("BODY")
						)
				);

		Syncone db = DatabaseManager
				.getCurrentSynconeNN(context);

		final String REP1 = content.optString("REP1");
		final Script script = ScriptUtils.buildScript(
				this,
				db,
				SynconeUtils.randomGguid(),
				report.getAsString("reportname"),
				REP1,
				null
		);

		// The filter and table objects are stored statically and exposed to the script as the
		// globals filtertable and reporttable.
		scriptFilter = new ScriptLibrary.ReportFilter(
				this,
				db,
				script
		);
		scriptTable = new ScriptLibrary.ReportTable(
				db,
				script
		);
		script.setGlobal(
				"filtertable",
				scriptFilter);
		script.setGlobal(
				"reporttable",
				scriptTable);

		// A script error shows the message and closes. On completion the panel is drawn at once if
		// the view exists; otherwise `onCreateView` draws it later.
		script.addListener(new Script.SimpleListener() {
			@Override
			public void onScriptError(Script script, String functionName, String message) {
				showErrorAndClose(new Exception(
						"Script " + functionName + ": " + message
				));
			}

			@Override
			public void onScriptCompleted(Script script) {
				ok = true;
				if (getView() != null) {
					refreshPanel();
				}
			}
		});
		// Started last, so the globals and the listener are already in place when the script runs.
		script.start();

	}

	/**
	 * Builds a new adapter on each call. `panelContentList` is null before binding and after
	 * unbinding, so nothing is drawn then.
	 */
	public void refreshPanel() {

		if (ok && panelContentList != null) {
			panelAdapter = new PannelloAdapter(
					panel,
					8,
					SynconeCampoView.CampoViewHost.DYNAMIC,
					this
			);
			panelContentList.setLayoutManager(new LinearLayoutManager(getContext()));
			panelContentList.setAdapter(panelAdapter);
		}

	}

	/**
	 * The value is stored even when the view is not bound, so `onCreateView` can apply it later.
	 */
	public void setToolbarBottomVisibility(boolean visibility) {

		this.toolbarBottomVisibility = visibility;

		if (this.toolbarBottom != null) {
			ViewUtils.setVisibility(toolbarBottom, visibility);
		}

	}

	private SynconeCampo creaCampo(
			String nome,
			String etichetta,
			int tipoCampo,
			int dimCampo,
			Object filtro
	) {

		return ReportUtils.buildParameterField(
				nome,
				etichetta,
				tipoCampo,
				dimCampo,
				filtro,
				this);

	}

	private SynconeCampo creaCampoSeparatore(String etichetta) {

		return ReportUtils.buildParameterFieldHeader(etichetta, this);

	}

	/**
	 * Passing -1 as the type means the new field keeps the source column's type.
	 */
	private SynconeCampo copiaCampo(
			Syncone db,
			String ts,
			String cs,
			String cd,
			String def,
			int newDimCampo,
			Object newFiltro
	) {
		return copiaCampo(db, ts, cs, cd, -1, def, newDimCampo, newFiltro);
	}

	private SynconeCampo copiaCampo(
			Syncone db,
			String ts,
			String cs,
			String cd,
			int newTipoCampo,
			String def,
			int newDimCampo,
			Object newFiltro
	) {

		// Looks up the column definition by table and field name, ignoring case, and uses the
		// first match.
		ContentValues fieldModel = Syncone.getFirst(
				db.modelForTable(
						"so_fields",
						null,
						null,
						"tablename = ? COLLATE NOCASE AND fieldname = ? COLLATE NOCASE",
						new String[]{ts, cs}));

		if (fieldModel != null) {

			// `categories` is used as a bit mask. A scheme applies only when it shares a bit with
			// displayable: categories 6 (binary 110) matches displayable 2 or 4 but not 1.
			long userLevel = db.getUserInfo().getAsLong("categories");
			ContentValues schemeModel = Syncone.getFirst(
					db.modelForTable(
							"so_schemesmo",
							null,
							null,
							String.format(Locale.US,
									"tablename = ? COLLATE NOCASE AND eli == 0 AND schemetype = ? AND (displayable & %d != 0)",
									userLevel),
							new String[]{ts, String.valueOf(3)}));

			if (schemeModel != null) {
				try {
					JSONArray schemeVal = new JSONArray(
							schemeModel.getAsString("schemetable"));
					// Scans the scheme entries for the one whose NC equals the column name
					// exactly, with case counted, unlike the SQL match above. Its translated label
					// and its STYLE replace those of the definition.
					for (int j = 0; j < schemeVal.length(); j++) {
						try {
							JSONObject currCampo = schemeVal.getJSONObject(j);
							if (currCampo.getString("NC").equals(cs)) {
								fieldModel.put("fieldlabel",
									SynconeTranslations.get().map(db.getContext(),
										currCampo.optString("LAB")));
								JSONObject style = currCampo.optJSONObject("STYLE");
								if (style != null) {
									fieldModel.put("style", style.toString());
								}
								break;
							}
						} catch (JSONException e) {
							/*
							 * No luck.
							 */
						}
					}
				} catch (JSONException e) {
					/*
					 * No luck.
					 */
				}
			}

			SynconeCampo campo = new SynconeCampo(
					fieldModel,
					null,
					null,
					null);

			// The copy is named `cd` and takes the source label unless `def` is not blank. Its
			// type comes from the source unless a type of 0 or more is passed.
			SynconeCampo newCampo = creaCampo(
					cd,
					campo.getEtichetta(),
					newTipoCampo < 0 ? campo.getTipoCampo() : newTipoCampo,
					newDimCampo,
					newFiltro);

			if (StringUtils.isNotBlank(def)) {
				newCampo.setEtichetta(def);
			}

			newCampo.setJsonParametri(campo.getJsonParametri());
			newCampo.setJsonStile(campo.getJsonStileOrEmpty());
			try {
				// The style width L is set to the new size and pho is removed. JSON errors here
				// leave the style as it was.
				newCampo.getJsonStileOrEmpty().put("L", newDimCampo);
				newCampo.getJsonStileOrEmpty().remove("pho");
			} catch (JSONException e) {
				// NOP.
			}

			return newCampo;

		} else {

			// When no definition exists, the fallback is a plain type-0 field whose label is its
			// own name.
			return creaCampo(
					cd,
					cd,
					0,
					newDimCampo,
					null);

		}

	}

	/**
	 * Acts only when the host is a ReportActivity. A script report passes just the gguid, because
	 * its filters live in the script objects.
	 */
	@OnClick(R.id.next)
	void next() {

		/*
		 * Azioni a seconda del tipo dell'activity.
		 */
		FragmentActivity act = requireActivity();
		if (act instanceof ReportActivity) {

			String gguid = report.getAsString("gguid");

			/*
			 * Report script vs. report normale.
			 */
			if (ReportUtils.isScript(report)) {
				/*
				 * Report script.
				 */
				((ReportActivity) act)
						.startReportScript(gguid);

			} else {
				/*
				 * Report normale.
				 */
				HashMap<String, Object> filters = new HashMap<>();
				// Every entry of `fieldsByName` is sent, including separators and composite
				// subfields, with whatever value each holds, null included.
				for (String fieldName : fieldsByName.keySet()) {
					filters.put(
							fieldName,
							fieldsByName.get(fieldName).getObj());
				}
				((ReportActivity) act)
						.startReportTable(gguid, filters);

			}

		}

	}

	private void showErrorAndClose(Exception e) {

		if (getActivity() != null
				&& getActivity() instanceof ReportBaseActivity) {
			((ReportBaseActivity) getActivity()).showErrorAndClose(e);
		} else {
			// This path is reached only when there is no ReportBaseActivity host.
			throw new RuntimeException(e);
		}

	}

	@Override
	public boolean isSelectable(SynconeCampoView vista) {

		// Every field view can be selected; separators are then filtered out in `editorOpen`.
		return true;

	}

	@Override
	public void hasBeenSelected(SynconeCampoView view) {

		editorOpen(view.getCampo());

	}

	public static ScriptLibrary.ReportFilter getScriptFilterObject() {
		return scriptFilter;
	}

	public static ScriptLibrary.ReportTable getScriptTableObject() {
		return scriptTable;
	}

	@Override
	public List<SynconeCampo> getFields() {
		return panel.rows;
	}

	@Override
	public List<SynconeCampo> getFieldsEditable() {
		return fieldsEditable;
	}

	@Override
	public Map<String, SynconeCampo> getFieldsByName() {
		return fieldsByName;
	}

	@Override
	public void editorOpen(SynconeCampo campo) {

		// A null field or a separator closes the editor instead of opening it.
		if (campo == null
				|| campo.getTipoCampo() == 11) {
			editor.close();
		} else {
			editor.open(campo, this);
		}

	}

	@Override
	public Operazionale.DataSource editorGetDataSource() {
		return null;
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
	 * Returns the neighbour in `fieldsEditable`, or null at either end or for a field not in the
	 * list. With 3 editable fields, asking for the next after index 2 gives 3, which is out of
	 * range, so null is returned.
	 */
	private SynconeCampo editorFindPreviousOrNext(SynconeCampo campo, boolean next) {

		if (fieldsEditable.contains(campo)) {
			int index = fieldsEditable.indexOf(campo);
			int offset = next ? 1 : -1;
			if (index + offset >= 0
					&& index + offset < fieldsEditable.size()) {
				return fieldsEditable.get(index + offset);
			}
		}

		return null;

	}

	@Override
	public Map<String, SynconeCampo> editorGetCampiPerNome(SynconeCampo campo) {
		return fieldsByName;
	}

	@Override
	public ProgressOverlayUtil getProgressOverlay() {
		return null;
	}

	@Override
	public void didChangeObject(SynconeCampo campo, Object newValue) {

		/*
		 * Salviamo i valori.
		 */
		editedValues.put(campo.getNomeCampo(), campo.getObj());

		// Type-20 fields, outside a replay, are marked to skip matching and then finalized against
		// all fields by name.
		if (!(editedValuesRestoring)
				&& campo.getTipoCampo() == 20) {

			campo.getUserInfo().put(
					"editor_sottotabella_skip_abbinamenti",
					true);

			FinalizeUpdateCampo.finalizeUpdateCampoSottotabella(
					campo,
					fieldsByName,
					getContext(),
					null);

		}

	}

	@Override
	public FragmentManager getOwnFragmentManager() {

		// Editors are hosted in this fragment's child fragment manager.
		return getChildFragmentManager();

	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {

		super.onSaveInstanceState(outState);

		// Only a field that belongs to this panel is remembered; otherwise the name is saved as
		// null.
		editorOpenedFieldName = null;
		SynconeCampo campoAperto = editor.getOpenedCampo();
		if (campoAperto != null
				&& panel.rows.contains(campoAperto)) {
			editorOpenedFieldName = campoAperto.getNomeCampo();
		}

		Icepick.saveInstanceState(this, outState);

	}

	@OnClick(R.id.back)
	void back() {

		requireActivity().onBackPressed();

	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		unbinder.unbind();
		// The adapter is unloaded and dropped here; `refreshPanel` builds a new one when the view
		// returns.
		if (panelAdapter != null) {
			panelAdapter.unload();
			panelAdapter = null;
		}

	}

}
