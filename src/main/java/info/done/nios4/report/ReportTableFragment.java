/*
 * Loads a saved report definition, turns its JSON body into one grouped aggregate query, and shows
 * the resulting rows in a grid with a totals row, plus a daily line chart for some report types.
 * onAttach opens the database, reads the report row and its body, and calls loadData, which fills
 * the shared fields data, fieldsByName, fieldsVisible and fieldsWithSums. onCreateView then builds
 * the table and chart from those fields, but only if loading set ok. Android runs onAttach before
 * onCreateView, and this code relies on that order. The toolbar menu exports the same rows and
 * columns to CSV.
 */
package info.done.nios4.report;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.lorenzostanco.utils.ToastQueue;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.editing.grid.GridAdapter;
import info.done.nios4.editing.grid.GridAdapterWithSums;
import info.done.nios4.editing.grid.GridBaseAdapter;
import info.done.nios4.editing.grid.GridViewManager;
import info.done.nios4.editing.grid.preferences.GridPreferences;
import info.done.nios4.editing.grid.preferences.GridPreferencesUtils;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.menu.NiosMenu;
import info.done.nios4.menu.NiosMenuItem;
import info.done.nios4.moduli.common.ModuloCSVExport;
import info.done.nios4.moduli.dashboard.WidgetUtils;
import info.done.nios4.purchase.PurchaseUtils;
import info.done.nios4.utils.ui.CompatHorizontalScrollView;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeTranslations;
import info.done.syncone.SynconeUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements the grid and field owner callbacks only to host a read-only grid, so every callback
 * below is a no-op.
 */
@SuppressWarnings({"CanBeFinal", "DefaultAnnotationParam"})
public class ReportTableFragment extends Fragment implements SynconeCampo.Owner, GridBaseAdapter.Owner {

	// Palette for the chart data sets. CVALi takes colour (i - 1) % 5, so each of the five value
	// slots gets its own colour.
	private static final int[] CHART_COLORS = {
			Color.parseColor("#4F81BD"),
			Color.parseColor("#C0504D"),
			Color.parseColor("#9BBB59"),
			Color.parseColor("#8064A2"),
			Color.parseColor("#4BACC6")
	};

	@BindView(R.id.title) TextView title;

	@BindView(R.id.toolbar_back_button) View toolbarBackButton;
	@BindView(R.id.toolbar_close_button) View toolbarCloseButton;

	// The list scrolls vertically inside rowsHorizontalScroll, and the header cells are built into
	// rowsHeader so they line up with the row columns.
	@BindView(R.id.fragment_report_table_rows_list) RecyclerView rowsList;
	@BindView(R.id.fragment_report_table_rows_header) LinearLayout rowsHeader;
	@BindView(R.id.fragment_report_table_rows_horizontal_scroll) CompatHorizontalScrollView rowsHorizontalScroll;

	// chartWrapper is shown or hidden as a whole; the LineChart itself is added into
	// chartContainer.
	@BindView(R.id.fragment_report_table_chart_wrapper) FrameLayout chartWrapper;
	@BindView(R.id.fragment_report_table_chart_container) FrameLayout chartContainer;

	// The report guid and the user parameters travel in the arguments bundle under "gguid" and
	// "parameters", the keys that onAttach reads back.
	public static ReportTableFragment newInstance(String externalGuid, HashMap<String, Object> userParameters) {
		ReportTableFragment myFragment = new ReportTableFragment();

		Bundle args = new Bundle();
		args.putString("gguid", externalGuid);
		args.putSerializable("parameters", userParameters);
		myFragment.setArguments(args);

		return myFragment;
	}

	private Unbinder unbinder;

	// Becomes true only after the body parsed and loadData returned without a JSONException;
	// otherwise onCreateView sets just the title.
	private boolean ok = false;

	// The so_reports row; its reporttype decides whether rows come from a joined sub-table and
	// whether a chart is drawn.
	private ContentValues report;
	private HashMap<String, Object> userParameters = null;
	private int reportType;
	private JSONObject reportBody;
	// Column name of the report's date field; the query groups and orders by it, and the chart's x
	// values come from it.
	private String campoData;

	// data holds one ContentValues per grouped result row. fieldsByName maps each selected column
	// alias to its so_fields model.
	private List<ContentValues> data = new ArrayList<>();
	private Map<String, ContentValues> fieldsByName = new HashMap<>();
	// Column order for grid and export: the date first, then the CTEXT, CVAL and CNUM columns in
	// slot order.
	final List<String> fieldsVisible = new ArrayList<>();
	// Aliases whose column totals are shown in the grid's sum row and passed to the CSV export.
	private Set<String> fieldsWithSums = new HashSet<>();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		Syncone syncone = DatabaseManager.getCurrentSynconeNN(requireContext());

		// openDatabase reports whether this call opened the database; the finally block closes it
		// only in that case.
		boolean openDb = syncone.openDatabase();

		String externalGuid = getArguments().getString("gguid");
		report = syncone.modelForTable("so_reports", externalGuid);
		userParameters = (HashMap<String, Object>) getArguments().getSerializable("parameters");

		try {
			reportType = report.getAsInteger("reporttype");

			String reportBodyStr = report.getAsString("reportbody");
			reportBody = new JSONObject(reportBodyStr);

			// CDATE is read with getString, so a body without it throws JSONException and takes
			// the error path below.
			campoData = Operazionale.nomeCampoInChiaveEspressione(reportBody.getString("CDATE").trim());

			loadData(syncone);

			ok = true;
		} catch (JSONException e) {
			Timber.e(e);

			// With no ReportBaseActivity host the error is rethrown unchecked; otherwise the host
			// shows it and closes.
			if (getActivity() == null || !(getActivity() instanceof ReportBaseActivity)) throw new RuntimeException(e);

			((ReportBaseActivity) getActivity()).showErrorAndClose(e);
		} finally {
			if (openDb) syncone.closeDatabase();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_report_table, container, false);
		unbinder = ButterKnife.bind(this, rootView);

		title.setText(getTitle());

		if (ok) {
			fillTable();
			fillChart();
		}

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		String reportName = report.getAsString("reportname");
		((App) requireActivity().getApplication()).analyticsSendScreen("Report: " + StringUtils.defaultIfBlank(reportName, "?"));

		// Inside ReportTableActivity the close button replaces the back button; INVISIBLE keeps
		// the toolbar layout unchanged.
		boolean fullscreen = requireActivity() instanceof ReportTableActivity;

		toolbarBackButton.setVisibility(fullscreen ? View.INVISIBLE : View.VISIBLE);
		toolbarCloseButton.setVisibility(fullscreen ? View.VISIBLE : View.INVISIBLE);
	}

	private String getTitle() {
		// Falls back to the generic reports label when the report has no name.
		return StringUtils.defaultIfBlank(report.getAsString("reportname"), getString(R.string.REPORTS));
	}

	private void loadData(Syncone syncone) throws JSONException {
		// Report types 2 and 4 read their rows from a sub-table joined to the main table
		boolean joined = false;
		if (reportType == 2 || reportType == 4) {
			joined = true;
		}

		// TAB is required (getString); every other key uses optString, which gives an empty string
		// when absent, so blank checks decide which clauses are added.
		String campoTab = Operazionale.nomeCampoInChiaveEspressione(reportBody.getString("TAB").trim());
		String campoStab = Operazionale.nomeCampoInChiaveEspressione(reportBody.optString("STAB").trim());

		String campoCsubt = Operazionale.nomeCampoInChiaveEspressione(reportBody.optString("CSUBT").trim());
		String campoCsearch = Operazionale.nomeCampoInChiaveEspressione(reportBody.optString("CSEARCH").trim());
		String campoCCheck = Operazionale.nomeCampoInChiaveEspressione(reportBody.optString("CCHECK").trim());

		String reportFsql = reportBody.optString("FSQL");

		List<String> queryFields = new ArrayList<>();
		Set<String> queryFieldsGroupBy = new HashSet<>();
		// Base condition on the main table: only rows with eli 0 and arc below 9000.
		String queryWhere = campoTab + ".eli = 0 AND " + campoTab + ".arc < 9000";
		List<String> queryWhereArgs = new ArrayList<>();

		if (joined) {
			// When joined, the parent guid is kept as gguidp and the sub-row guid becomes gguid,
			// the key fillTable builds records with.
			queryFields.add(campoTab + ".gguid AS gguidp");
			queryFields.add(campoStab + ".gguid AS gguid");
		} else {
			queryFields.add(campoTab + ".gguid AS gguid");
		}

		// The date column is both selected and grouped, so every result row is one combination of
		// date and grouped values.
		queryFields.add(campoTab + ".`" + campoData + "`");
		queryFieldsGroupBy.add(campoTab + ".`" + campoData + "`");
		fieldsByName.put(campoData, syncone.getFirst(syncone.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE AND fieldname = ? COLLATE NOCASE", new String[]{campoTab, campoData})));
		fieldsVisible.add(campoData);

		// A nonzero _date_filter_check enables the filter; _date_filter_from and _date_filter_to
		// go through getPeriodoTIDs and are bound as the two BETWEEN arguments.
		if (userParameters.containsKey("_date_filter_check") && SynconeCampo.objToLong(userParameters.get("_date_filter_check")) != 0) {
			long[] dateFilterPeriodo = WidgetUtils.getPeriodoTIDs(new long[]{SynconeCampo.objToLong(userParameters.get("_date_filter_from")), SynconeCampo.objToLong(userParameters.get("_date_filter_to"))});

			queryWhere += " AND (" + campoTab + ".`" + campoData + "` BETWEEN ? AND ?) ";
			queryWhereArgs.add(String.valueOf(dateFilterPeriodo[0]));
			queryWhereArgs.add(String.valueOf(dateFilterPeriodo[1]));
		}

		// Up to five CTEXT columns are selected and grouped, read from the sub-table when joined.
		// For table "t" and field "f" the alias is "t_f", and that field's model is looked up on
		// the same table.
		for (int i = 1; i <= 5; i++) {
			String fieldName = Operazionale.nomeCampoInChiaveEspressione(reportBody.optString("CTEXT" + i).trim());

			if (StringUtils.isNotBlank(fieldName)) {
				String campoTable = joined ? campoStab : campoTab;

				String fieldAlias = campoTable + "_" + fieldName;
				queryFields.add(campoTable + ".`" + fieldName + "` AS `" + fieldAlias + "`");

				queryFieldsGroupBy.add(campoTable + ".`" + fieldName + "`");

				fieldsByName.put(fieldAlias, syncone.getFirst(syncone.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE AND fieldname = ? COLLATE NOCASE", new String[]{campoTable, fieldName})));
				fieldsVisible.add(fieldAlias);
			}
		}

		fieldsWithSums.clear();

		// CVAL columns are summed unqualified under the alias "SUM__" + field, e.g. "SUM__f".
		// Their field model always comes from the main table, and all of them count toward totals.
		// fillChart reads the same aliases.
		for (int i = 1; i <= 5; i++) {
			String fieldName = Operazionale.nomeCampoInChiaveEspressione(reportBody.optString("CVAL" + i).trim());

			if (StringUtils.isNotBlank(fieldName)) {
				String fieldAlias = "SUM__" + fieldName;

				queryFields.add("SUM(`" + fieldName + "`) AS `" + fieldAlias + "`");

				fieldsByName.put(fieldAlias, syncone.getFirst(syncone.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE AND fieldname = ? COLLATE NOCASE", new String[]{campoTab, fieldName})));
				fieldsVisible.add(fieldAlias);

				fieldsWithSums.add(fieldAlias);
			}
		}

		// CNUMi is added only when CGROUPi also names a function. For CGROUP "AVG", table "t" and
		// field "f" the alias is "AVG__t_f", and only SUM aggregates join the totals.
		for (int i = 1; i <= 5; i++) {
			String fieldName = Operazionale.nomeCampoInChiaveEspressione(reportBody.optString("CNUM" + i).trim());
			String campoCgroup = Operazionale.nomeCampoInChiaveEspressione(reportBody.optString("CGROUP" + i).trim());

			if (StringUtils.isNotBlank(fieldName) && StringUtils.isNotBlank(campoCgroup)) {
				String campoTable = joined ? campoStab : campoTab;

				String fieldAlias = campoCgroup + "__" + campoTable + "_" + fieldName;
				queryFields.add(campoCgroup + "(" + campoTable + ".`" + fieldName + "`) AS `" + fieldAlias + "`");

				fieldsByName.put(fieldAlias, syncone.getFirst(syncone.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE AND fieldname = ? COLLATE NOCASE", new String[]{campoTable, fieldName})));
				fieldsVisible.add(fieldAlias);

				if (campoCgroup.equalsIgnoreCase("SUM")) fieldsWithSums.add(fieldAlias);
			}
		}

		// If any alias has no so_fields row, a toast is queued and the activity finishes before
		// the query runs, so data stays empty.
		for (String fieldName : fieldsByName.keySet()) {
			ContentValues fieldModel = fieldsByName.get(fieldName);
			if (fieldModel == null) {
				ToastQueue.enqueue(requireContext(), R.string.unknown_error, Toast.LENGTH_LONG);
				requireActivity().finish();
				return;
			}
		}

		// CSUBT filters on the column "gguid_" + field, using the parameter with that same key,
		// and only when that value is non-empty.
		if (StringUtils.isNotBlank(campoCsubt)) {
			String valueCsubt = ObjectUtils.toString(userParameters.get("gguid_" + campoCsubt));
			if (StringUtils.isNotEmpty(valueCsubt)) {
				queryFieldsGroupBy.add("`gguid_" + campoCsubt + "`");

				queryWhere += " AND (`gguid_" + campoCsubt + "` = ?) ";
				queryWhereArgs.add(valueCsubt);
			}
		}

		// A configured CCHECK is always applied: a nonzero parameter keeps rows whose column is
		// not 0, and a zero value keeps rows where it is 0.
		if (StringUtils.isNotBlank(campoCCheck)) {
			long valueCCheck = SynconeCampo.objToLong(userParameters.get(campoCCheck));

			queryFieldsGroupBy.add("`" + campoCCheck + "`");

			queryWhere += " AND (`" + campoCCheck + "` " + (valueCCheck != 0 ? "!=" : "=") + " 0) ";
		}

		// CSEARCH is a substring match: the value is wrapped in % signs for LIKE, on the sub-table
		// when joined.
		if (StringUtils.isNotBlank(campoCsearch)) {
			String valueCsearch = ObjectUtils.toString(userParameters.get(campoCsearch));
			if (StringUtils.isNotEmpty(valueCsearch)) {
				String campoTable = joined ? campoStab : campoTab;

				queryFieldsGroupBy.add(campoTable + ".`" + campoCsearch + "`");

				queryWhere += " AND (" + campoTable + ".`" + campoCsearch + "` LIKE ?) ";
				queryWhereArgs.add("%" + valueCsearch + "%");
			}
		}

		// FSQL is appended inside parentheses so it is ANDed with all previous conditions.
		if (StringUtils.isNotBlank(reportFsql)) {
			queryWhere += " AND (" + reportFsql + ") ";
		}

		String[] queryFieldsAry = queryFields.toArray(new String[0]);
		String[] queryWhereArgsAry = queryWhereArgs.toArray(new String[0]);
		// The GROUP BY list comes from a HashSet, so its order is unspecified, which does not
		// change the grouping.
		String[] queryFieldsGroupByAry = queryFieldsGroupBy.toArray(new String[0]);

		// The sub-table is inner-joined to its parent through gguidp and filtered by its own eli
		// and arc, and the main-table conditions are nested in parentheses. Rows sort by date,
		// then by the parent's ind.
		if (joined) {
			String query = "SELECT " + StringUtils.join(queryFieldsAry, ", ") + " ";
			query += "FROM " + campoStab + " ";
			query += "INNER JOIN " + campoTab + " ON " + campoStab + ".gguidp = " + campoTab + ".gguid ";
			query += "WHERE " + campoStab + ".eli = 0 AND " + campoStab + ".arc < 9000 AND (" + queryWhere + ") ";
			query += "GROUP BY " + StringUtils.join(queryFieldsGroupByAry, ", ") + " ";
			query += "ORDER BY " + campoTab + ".`" + campoData + "` ASC, " + campoTab + ".`ind` ASC ";
			data = syncone.modelForQuery(query, queryWhereArgsAry);
		} else {
			// Without a join the main table is queried directly, with an order map holding only
			// the date column.
			ListOrderedMap<String, Boolean> orderMap = new ListOrderedMap<>();
			orderMap.put(campoTab + ".`" + campoData + "`", true);
			data = syncone.modelForTable(campoTab, queryFieldsAry, orderMap, queryWhere, queryWhereArgsAry, queryFieldsGroupByAry);
		}
	}

	private void fillTable() {
		Context context = requireContext();

		// summs gets one SynconeCampo for each summed column; GridAdapterWithSums uses them for
		// the totals row.
		Map<String, SynconeCampo> summs = new HashMap<>();
		List<ContentValues> fieldsCV = new ArrayList<>();
		for (String fieldName : fieldsByName.keySet()) {
			ContentValues fieldModel = fieldsByName.get(fieldName);
			if (fieldModel == null) continue;

			// Works on a copy so the models in fieldsByName keep their original labels for the CSV
			// export.
			fieldModel = new ContentValues(fieldModel);
			fieldModel.put("fieldname", fieldName);
			fieldModel.put("columnwidth", 200);
			// Labels get an aggregate word in front; e.g. "SUM__f" gets the sum label plus a space
			// before the translated label.
			fieldModel.put("fieldlabel", getAggrLabelPrefix(fieldName) + StringUtils.defaultIfBlank(SynconeTranslations.get().map(context, fieldModel.getAsString("fieldlabel")), ""));
			fieldModel.put("fieldlabel2", getAggrLabelPrefix(fieldName) + StringUtils.defaultIfBlank(SynconeTranslations.get().map(context, fieldModel.getAsString("fieldlabel2")), ""));
			fieldsCV.add(fieldModel);

			if (fieldsWithSums.contains(fieldName)) {
				summs.put(fieldName, new SynconeCampo(fieldModel, null, null, null));
			}
		}

		List<Map<String, SynconeCampo>> records = new ArrayList<>();
		for (ContentValues row : data) {
			// Each record is keyed by the row's gguid, which is the sub-row guid when joined.
			records.add(SynconeUtils.buildRecord(row.getAsString("gguid"), fieldsCV, row, this));
		}

		// Columns follow fieldsVisible order.
		List<GridPreferences.Column> columnsDesc = GridPreferencesUtils.columnsFromFieldsCV(fieldsCV, fieldsVisible);
		GridViewManager.HeaderCellsInfo headerInfos = GridViewManager.createHeaderCells(context, LayoutInflater.from(context), rowsHeader, columnsDesc);
		// Rows are not selectable here, so the checkbox header column is hidden along with the row
		// checkboxes.
		headerInfos.headerViewForCheckbox.setVisibility(View.GONE);

		GridAdapter adapter = new GridAdapterWithSums(context, headerInfos.colsWidthFactor, this, records, columnsDesc, summs);
		adapter.setShowSelectCheckboxes(false);
		rowsList.setAdapter(adapter);
		rowsList.setLayoutManager(new LinearLayoutManager(context));
		rowsList.setItemAnimator(null);

		// Posted so the reset to the left edge happens after layout.
		rowsHorizontalScroll.post(() -> rowsHorizontalScroll.scrollTo(0, 0));
	}

	private void fillChart() {
		// Only report types 1 and 3 get a chart; any other type hides the chart area.
		if (reportType != 3 && reportType != 1) {
			ViewUtils.setVisibility(chartWrapper, false);
			return;
		}

		Context context = requireContext();

		int padding = context.getResources().getDimensionPixelSize(R.dimen.dashboard_widgets_padding);

		LineChart chart = new LineChart(context);
		chart.setRenderer(new ChartRenderer(chart));
		chart.setDragEnabled(true);
		chart.setScaleEnabled(true);
		chart.getDescription().setEnabled(false);
		chart.setNoDataText(context.getString(R.string.DASHBOARD_NO_DATA));

		chart.setHighlightPerTapEnabled(false);
		chart.setHighlightPerDragEnabled(false);

		chart.getLegend().setEnabled(true);

		chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		// Eight x labels on phones and sixteen on tablets; granularity 1 keeps labels on whole
		// daystamp steps.
		chart.getXAxis().setLabelCount(!getResources().getBoolean(R.bool.is_tablet) ? 8 : 16);
		chart.getXAxis().setGranularity(1);
		chart.getXAxis().setValueFormatter(new WidgetUtils.ChartDaystampFormatter());
		chart.getXAxis().setDrawAxisLine(false);

		chart.getAxisLeft().setDrawZeroLine(true);
		chart.getAxisLeft().setDrawAxisLine(false);
		chart.getAxisLeft().setDrawGridLines(false);
		// The left axis draws only its zero line; values appear as labels on the points through
		// ChartRenderer.
		chart.getAxisLeft().setDrawLabels(false);

		chart.getAxisRight().setEnabled(false);

		List<ILineDataSet> dataSets = new ArrayList<>();
		for (int i = 1; i <= 5; i++) {
			String fieldName = Operazionale.nomeCampoInChiaveEspressione(reportBody.optString("CVAL" + i).trim());
			if (StringUtils.isBlank(fieldName)) continue;

			int dataSetColor = CHART_COLORS[(i - 1) % CHART_COLORS.length];

			// Uses the SUM__ model's translated label as the series name, falling back to its
			// fieldname.
			ContentValues fieldModel = fieldsByName.get("SUM__" + fieldName);
			String dataSetName = fieldModel != null
					? StringUtils.defaultIfBlank(SynconeTranslations.get().map(context, fieldModel.getAsString("fieldlabel")), fieldModel.getAsString("fieldname"))
					: null;

			LineDataSet dataSet = new LineDataSet(null, dataSetName);
			dataSet.setValueFormatter(new ValueFormatter());

			// Values falling on the same day are summed into a single point
			Map<Long, Float> entryValuesByX = new HashMap<>();
			for (ContentValues row : data) {
				Float y = row.getAsFloat("SUM__" + fieldName);

				// Rows missing either the sum or the date are skipped. Two rows on the same day
				// with 3 and 4.5 become one point of 7.5.
				Long tid = row.getAsLong(campoData);
				if (y == null || tid == null) continue;

				long x = WidgetUtils.getDaystamp(tid);
				if (!entryValuesByX.containsKey(x)) {
					entryValuesByX.put(x, y);
				} else {
					entryValuesByX.put(x, entryValuesByX.get(x) + y);
				}
			}

			// Series with no points are left out; with no series, setData is never called and the
			// no-data text shows.
			if (!entryValuesByX.isEmpty()) {
				List<Entry> entryValues = new ArrayList<>();
				for (long t : entryValuesByX.keySet()) {
					entryValues.add(new Entry(t, entryValuesByX.get(t)));
				}
				// HashMap keys come out unordered, so entries are sorted by x before they are
				// added to the line.
				Collections.sort(entryValues, new EntryXComparator());

				for (Entry entryValue : entryValues) {
					dataSet.addEntry(entryValue);
				}

				dataSet.setColor(dataSetColor);
				dataSet.setCircleColor(dataSetColor);
				dataSet.setDrawCircleHole(false);
				dataSets.add(dataSet);
			}
		}
		if (!dataSets.isEmpty()) {
			chart.setData(new LineData(dataSets));
		}

		FrameLayout.LayoutParams cardLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The padding margin applies on all four sides of the chart.
		cardLayoutParams.setMargins(padding, padding, padding, padding);
		chartContainer.addView(chart, cardLayoutParams);

		ViewUtils.setVisibility(chartWrapper, true);
	}

	private String getAggrLabelPrefix(String fieldName) {
		// For aliases containing "__", the leading letters before the first "__" pick the prefix,
		// e.g. "avg__t_f" gives "AVG". If those characters are not all letters the regex fails,
		// the whole uppercased name is compared, and the prefix is "".
		String aggrName = fieldName.contains("__") ? fieldName.toUpperCase().replaceFirst("^([A-Z]+)__.*$", "$1") : fieldName.toUpperCase();

		switch (aggrName) {
			case "COUNT":
				return getString(R.string.REPORTS_AGGR_COUNT) + " ";

			case "SUM":
				return getString(R.string.REPORTS_AGGR_LABELSUM) + " ";

			case "MIN":
				return getString(R.string.REPORTS_AGGR_LABELMIN) + " ";

			case "MAX":
				return getString(R.string.REPORTS_AGGR_LABELMAX) + " ";

			case "AVG":
				return getString(R.string.REPORTS_AGGR_LABELAVG) + " ";

			default:
				return "";
		}
	}

	// Draws point values in a black, bold, resized copy of the base value paint with a white
	// shadow. The per-set colour argument is ignored, so all value labels look the same.
	private static class ChartRenderer extends LineChartRenderer {
		private final Paint paintValues;

		public ChartRenderer(LineChart chart) {
			super(chart, chart.getAnimator(), chart.getViewPortHandler());

			float chartLineValuesTextSize = chart.getContext().getResources().getDimension(R.dimen.dashboard_chart_line_text_size);
			float chartLineValuesTextShadowRadius = chart.getContext().getResources().getDimension(R.dimen.dashboard_chart_line_text_shadow_radius);

			this.paintValues = new Paint(getPaintValues());
			this.paintValues.setColor(Color.BLACK);
			this.paintValues.setTextSize(chartLineValuesTextSize);
			this.paintValues.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			this.paintValues.setShadowLayer(chartLineValuesTextShadowRadius, 0, 0, Color.WHITE);
		}

		@Override
		public void drawValue(Canvas c, IValueFormatter formatter, float value, Entry entry, int dataSetIndex, float x, float y, int color) {
			c.drawText(formatter.getFormattedValue(value, entry, dataSetIndex, mViewPortHandler), x, y, paintValues);
		}
	}

	// Formats point values with exactly two decimals in the default locale, so 7.5 becomes 7.50
	// with that locale's separators.
	private static class ValueFormatter implements IValueFormatter {
		private final NumberFormat formatter = NumberFormat.getNumberInstance();

		public ValueFormatter() {
			super();

			formatter.setMaximumFractionDigits(2);
			formatter.setMinimumFractionDigits(2);
		}

		@Override
		public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
			return formatter.format(value);
		}
	}

	// No-op owner callbacks; rowIsSelected returns false for every position, matching the hidden
	// checkboxes.
	@Override
	public void didChangeObject(SynconeCampo campo, Object oldValue) {}

	@Override
	public void rowCampoHasBeenSelected(SynconeCampo campo) {}

	@Override
	public boolean rowIsSelected(int position) {
		return false;
	}

	@Override
	public void rowToggleSelection(int position) {}

	// The single menu item opens the purchase screen when export is purchasable. Otherwise, if a
	// current database exists, it exports the rows in fieldsVisible order, setting fieldname to
	// the alias but without the aggregate prefixes used in the grid.
	@OnClick(R.id.toolbar_menu_button)
	void showActions(View anchorView) {
		NiosMenu menu = NiosMenu.create();

		Activity activity = requireActivity();

		menu.addItem(new NiosMenuItem()
				.label(getString(R.string.EXPORT_CSV_EXCEL)).icon(R.drawable.export)
				.click((pos, item) -> {
					if (ModuloCSVExport.isExportPurchasable(activity)) {
						PurchaseUtils.startPurchaseUnlockActivity(activity);
					} else if (DatabaseManager.getCurrentSyncone(activity) != null) {
						List<ContentValues> fieldsCV = new ArrayList<>();
						for (String fieldName : fieldsVisible) {
							ContentValues fieldModel = new ContentValues(fieldsByName.get(fieldName));
							fieldModel.put("fieldname", fieldName);
							fieldsCV.add(fieldModel);
						}

						ModuloCSVExport.export(requireActivity(), data, fieldsCV, getTitle(), true, fieldsWithSums);
					}
				}));

		menu.showAsPopup(requireContext(), anchorView, 250, true);
	}

	// The back and close buttons act the same; onStart decides which of the two is visible.
	@OnClick(R.id.toolbar_back_button)
	void back() {
		requireActivity().onBackPressed();
	}

	@OnClick(R.id.toolbar_close_button)
	void close() {
		requireActivity().onBackPressed();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the ButterKnife bindings made in onCreateView.
		unbinder.unbind();
	}

}
