/*
 * Robolectric tests that drive the agenda, dashboard and map sections of the home screen against
 * StandinServer and a local "Shop" database, and check what each section shows and which detail
 * screen it starts. Before each test the server is started, the database built and the home
 * activity opened, and after each test the server is stopped. The helpers search the view tree:
 * views collects views of a class depth-first, monthCells keeps the calendar page in view, and
 * monthEvents, markers, values and texts read titles, labels and chart values from those views.
 * Because sections load asynchronously, each check polls with TestUtils.waitFor before it asserts.
 */
package info.done.nios4.moduli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alamkanak.weekview.WeekView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.master.Database;
import info.done.nios4.moduli.agenda.CalendarioFragment;
import info.done.standin.StandinServer;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The agenda, dashboard and map sections, on a local database made from the shipped template. */
@RunWith(RobolectricTestRunner.class)
public class AgendaDashboardMappaTest {

	/**
	 * Kept so the dashboard test can change records through its Syncone and reopen the section.
	 */
	private Database db;
	private HomeActivity activity;

	/**
	 * Runs in this order before each test: start the server, build the local "Shop" database, then
	 * open the home screen on it.
	 */
	@Before
	public void setUp() throws Exception {
		TestUtils.startServer();
		db = TestUtils.createLocalDatabase("Shop");
		activity = TestUtils.openHome();
	}

	/**
	 * Stops the server after each test, so the next setUp starts a fresh one.
	 */
	@After
	public void tearDown() {
		StandinServer.stop();
	}

	@Test
	public void agendaMonthsAndANewRecordFromAnEmptySlot() throws Exception {
		ModuloAgendaMultiFragment agenda = TestUtils.openSection(activity, "Appointments", ModuloAgendaMultiFragment.class);
		// The calendar is a child fragment whose month title appears only after loading, so both
		// must exist before the title can be tapped.
		TestUtils.waitFor(() -> calendar(agenda) != null && calendar(agenda).getMonthTitleTextView() != null);

		// the month title picks the month: March 2025
		calendar(agenda).getMonthTitleTextView().performClick();
		// Tapping the title opens a month-and-year picker as the latest dialog.
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		List<NumberPicker> wheels = views(picker.getWindow().getDecorView(), NumberPicker.class);
		// The first wheel is the month counted from 0, so 2 picks March; the second wheel is the
		// year.
		wheels.get(0).setValue(2);
		wheels.get(1).setValue(2025);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After confirming, March must show events on exactly two days, the 10th and the 20th, one
		// title on each.
		TestUtils.waitFor(() -> monthEvents(agenda).equals(Map.of("10", List.of("Meeting with Acme"), "20", List.of("Call Blue Ocean"))));

		// the next month shows its own events
		for (TextView arrow : views(calendar(agenda).requireView(), TextView.class)) if ("\u203A".contentEquals(arrow.getText())) arrow.performClick();
		TestUtils.waitFor(() -> {
			calendar(agenda).getDateViewPager().computeScroll(); // the frames the screen draws move the page
			// Each poll lets the pager's scroll advance, until April shows a single event on the
			// 5th.
			return monthEvents(agenda).equals(Map.of("5", List.of("Visit Cedar Shop")));
		});

		// a day opens in the one-day view, where an empty slot starts a new appointment on that day
		for (View cell : monthCells(agenda)) if ("5".equals(text(cell, R.id.giorno))) cell.performClick();
		// Tapping the 5th replaces the month grid with the one-day view, which may appear later,
		// so the test waits for it.
		TestUtils.waitFor(() -> agenda.getView().findViewById(R.id.week_view) != null);
		WeekView week = agenda.requireView().findViewById(R.id.week_view);
		// The view is drawn once onto an offscreen bitmap of its own size before it is touched.
		week.draw(new Canvas(Bitmap.createBitmap(week.getWidth(), week.getHeight(), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point, 10 pixels in from the bottom-right corner, 50 ms apart,
		// form a short tap on a late slot of the day.
		week.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, week.getWidth() - 10, week.getHeight() - 10, 0));
		week.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, week.getWidth() - 10, week.getHeight() - 10, 0));
		// The tap on the empty slot must start the record detail screen.
		Intent newRecord = TestUtils.started(activity, DettaglioActivity.class);
		assertNotNull(newRecord);
		Map<?, ?> values = (Map<?, ?>) newRecord.getSerializableExtra("initialValues");
		long start = (Long) values.get("start"), end = (Long) values.get("end");
		// The start is a timestamp in yyyyMMddHHmmss form; dividing by 1,000,000 drops the six
		// time digits, so 20250405093000 gives 20250405, the 5th of April 2025.
		assertEquals(20250405L, start / 1000000);
		// The end minus the start, each turned back into a Date, is 3,600,000 ms, so a new
		// appointment lasts one hour.
		assertEquals(3600000L, SynconeUtils.getDateFromTid(end).getTime() - SynconeUtils.getDateFromTid(start).getTime());
	}

	@Test
	public void agendaListShowsEventsOnTheirDays() throws Exception {
		ModuloAgendaMultiFragment agenda = TestUtils.openSection(activity, "Appointments", ModuloAgendaMultiFragment.class);
		// The options menu switches the agenda from the calendar to the list view.
		agenda.requireView().findViewById(R.id.options).performClick();
		TestUtils.tapMenuItem(activity.getString(R.string.AGENDA_MULTI_VIEW_LIST));
		// The list's adapter must hold all three events before the rows are read.
		TestUtils.waitFor(() -> agenda.requireView().findViewById(R.id.list) != null && ((RecyclerView) agenda.requireView().findViewById(R.id.list)).getAdapter().getItemCount() == 3);
		RecyclerView list = agenda.requireView().findViewById(R.id.list);
		// The list is measured and laid out at exactly 1000 by 4000 pixels so that it has room to
		// bind every row as a child view.
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 4000);
		Map<String, String> dayOf = new LinkedHashMap<>();
		// A fresh header holder is bound to each child's adapter position, which yields the day
		// label that child's sticky header would show.
		for (int i = 0; i < list.getChildCount(); i++) {
			StickyRecyclerHeadersAdapter headers = (StickyRecyclerHeadersAdapter) list.getAdapter();
			RecyclerView.ViewHolder header = headers.onCreateHeaderViewHolder(list);
			headers.onBindHeaderViewHolder(header, list.getChildAdapterPosition(list.getChildAt(i)));
			dayOf.put(text(list.getChildAt(i), R.id.title), ((TextView) header.itemView.findViewById(R.id.label)).getText().toString());
		}
		// Each event falls under its own day, written month/day/year.
		assertEquals(Map.of("Meeting with Acme", "3/10/2025", "Call Blue Ocean", "3/20/2025", "Visit Cedar Shop", "4/5/2025"), dayOf);
		// The first row shows its start and end times.
		assertEquals("09:00 - 10:00", text(list.getChildAt(0), R.id.time));
	}

	@Test
	public void dashboardShowsEachWidgetKind() throws Exception {
		// The dashboard is read right after it opens, without waiting.
		ModuloDashboardFragment dashboard = TestUtils.openSection(activity, "Dashboard", ModuloDashboardFragment.class);
		View root = dashboard.requireView();
		// bars and line: revenue by day (2024-01-15 and 2024-06-10)
		assertEquals(List.of(23000f, 20000f), values(views(root, BarChart.class).get(0).getData().getDataSets().get(0)));
		// The line chart uses the same two daily revenue values as the bar chart.
		assertEquals(List.of(23000f, 20000f), values(views(root, LineChart.class).get(0).getData().getDataSets().get(0)));
		// each value label shows whole
		assertEquals(List.of(), TestUtils.textsCutAtTheSides(views(root, BarChart.class).get(0)));
		// The line chart's value labels must also fit inside the chart's sides.
		assertEquals(List.of(), TestUtils.textsCutAtTheSides(views(root, LineChart.class).get(0)));
		// pie: active and inactive revenue
		assertEquals(List.of(40000f, 3000f), values(views(root, PieChart.class).get(1).getData().getDataSet()));
		// round goal: 43,000 of 50,000
		assertEquals("$43,000.00\n$50,000.00\n86%", views(root, PieChart.class).get(0).getCenterText().toString());
		// The first EditText on the dashboard holds the text of the notes widget.
		assertEquals("Call the new customers.", views(root, EditText.class).get(0).getText().toString());
		List<String> texts = TestUtils.screenTexts(root);
		// numeric indicator, the two tables and the buttons
		assertEquals("$43,000.00", texts.get(texts.indexOf("Total revenue") + 2));
		// Both tables show their rows and the buttons show their labels.
		assertTrue(texts.containsAll(List.of("Acme Corp", "Delta Trading", "Meeting with Acme", "Visit Cedar Shop", "Customers", "New appointment")));
		// each button's label has room under its icon
		List<String> labels = new ArrayList<>();
		// Only labels with the text id that were laid out with a width above 0 are counted, so a
		// label with no room is missing from the list.
		for (TextView label : views(root, TextView.class)) if (label.getId() == R.id.text && label.getWidth() > 0) labels.add(label.getText().toString());
		assertTrue(labels.containsAll(List.of("Customers", "New appointment", "Mark Delta as called")));

		// a day of little revenue takes the line's left axis below zero, where zero reads "0"
		Syncone syncone = db.syncone(activity);
		// The third customer record, which the map test shows as Cedar Shop, is moved to a new day
		// with low revenue.
		ContentValues cedar = syncone.modelForTable("customers", "c0000000-0000-0000-0000-000000000003");
		// 20240301000000 is 1 March 2024 at midnight, which adds a third day to the revenue
		// series.
		cedar.put("since", 20240301000000L);
		cedar.put("revenue", 1000.0);
		syncone.updateRecords("customers", List.of(cedar));
		// Reopening the section rebuilds the dashboard from the changed data.
		root = TestUtils.openSection(activity, "Dashboard", ModuloDashboardFragment.class).requireView();
		List<String> axis = TestUtils.drawnTexts(views(root, LineChart.class).get(0));
		// The drawn axis labels are given as the failure message; zero must be written as "0",
		// never as "-0".
		assertTrue(axis.toString(), axis.contains("0") && !axis.contains("-0"));

		// a widget past the grid's nine places is left out
		ContentValues stored = syncone.modelForTable("so_dashboard", null, null, "gguidp = ?", new String[]{"f0000000-0000-0000-0000-000000000004"}).get(0);
		// The dashboard's layout is JSON stored in the record's param column, with its widgets
		// under WIDGET.
		JSONObject param = new JSONObject(stored.getAsString("param"));
		// A widget of TYPE 2 titled "More notes" is appended after the existing ones.
		param.getJSONArray("WIDGET").put(new JSONObject().put("TYPE", 2).put("PARAM", new JSONObject().put("TITLE", "More notes")));
		stored.put("param", param.toString());
		syncone.updateRecords("so_dashboard", List.of(stored));
		root = TestUtils.openSection(activity, "Dashboard", ModuloDashboardFragment.class).requireView();
		// "Revenue trend" stays while the appended widget is missing, so only the widget past the
		// limit is dropped.
		assertTrue(TestUtils.screenTexts(root).contains("Revenue trend") && !TestUtils.screenTexts(root).contains("More notes"));

		// the bars of two series on one day stand side by side
		JSONObject bars = param.getJSONArray("WIDGET").getJSONObject(0).getJSONObject("PARAM");
		// The first series is copied through its JSON text, so the second series is a separate
		// object with the same settings.
		bars.getJSONArray("SERIES").put(new JSONObject(bars.getJSONArray("SERIES").getJSONObject(0).toString()));
		// The param also still holds the appended "More notes" widget.
		stored.put("param", param.toString());
		syncone.updateRecords("so_dashboard", List.of(stored));
		root = TestUtils.openSection(activity, "Dashboard", ModuloDashboardFragment.class).requireView();
		BarData data = views(root, BarChart.class).get(0).getData();
		// The first entry of each series is on the same day; the gap is the x distance between
		// them.
		float gap = data.getDataSets().get(1).getEntryForIndex(0).getX() - data.getDataSets().get(0).getEntryForIndex(0).getX();
		// A gap at least as wide as one bar keeps the two bars from overlapping; the message shows
		// both numbers.
		assertTrue(gap + " < " + data.getBarWidth(), gap >= data.getBarWidth());
	}

	@Test
	public void mapPlacesTheRecordsAndOpensOne() throws Exception {
		ModuloMappaFragment map = TestUtils.openSection(activity, "Map", ModuloMappaFragment.class);
		// The map loads its markers asynchronously, one for each of the three customers that has a
		// place.
		TestUtils.waitFor(() -> markers(map).size() == 3);
		// Each marker's text is a bullet followed by the customer's name, in this order.
		assertEquals(List.of("\u25CF Acme Corp", "\u25CF Blue Ocean Ltd", "\u25CF Cedar Shop"), texts(markers(map)));
		// Tapping the second marker opens Blue Ocean Ltd's record, identified by its gguid.
		markers(map).get(1).performClick();
		Intent record = TestUtils.started(activity, DettaglioActivity.class);
		assertEquals("c0000000-0000-0000-0000-000000000002", record.getStringExtra("gguid"));
	}

	/**
	 * Returns null until the agenda has attached its calendar, which is why the first test waits
	 * on it.
	 */
	private static CalendarioFragment calendar(Fragment agenda) {
		return (CalendarioFragment) agenda.getChildFragmentManager().findFragmentById(R.id.calendar_container);
	}

	/** The cells of the days of the month shown (the page in view; other months' days are faded). */
	private static List<View> monthCells(Fragment agenda) {
		// The pager keeps neighbouring months as children too, and only the child whose left edge
		// equals the scroll offset is the page in view.
		ViewPager pager = calendar(agenda).getDateViewPager();
		List<View> cells = new ArrayList<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() != pager.getScrollX()) continue;
			// A cell counts only if its alpha is exactly 1, so the faded days of other months are
			// skipped.
			for (View cell : views(pager.getChildAt(i), View.class)) if (cell.getId() == R.id.cella && cell.getAlpha() == 1f) cells.add(cell);
		}
		return cells;
	}

	/** The event titles of each day of the month shown, by day number. */
	private static Map<String, List<String>> monthEvents(Fragment agenda) {
		// Insertion order follows the cells, though equality with Map.of ignores order.
		Map<String, List<String>> events = new LinkedHashMap<>();
		for (View cell : monthCells(agenda)) {
			List<String> titles = texts(views(cell.findViewById(R.id.eventi_wrapper), TextView.class));
			// Days without events are left out, so the map equals the expected one only when
			// exactly those days hold those titles.
			if (!titles.isEmpty()) events.put(text(cell, R.id.giorno), titles);
		}
		return events;
	}

	/** The markers' info windows the map shows. */
	private static List<TextView> markers(ModuloMappaFragment map) {
		// Every TextView inside the map's child fragment counts as a marker's info window.
		return views(map.getChildFragmentManager().findFragmentById(R.id.map).requireView(), TextView.class);
	}

	/**
	 * The Y value of each entry, in index order; for the pie chart these are the slice values.
	 */
	private static List<Float> values(IDataSet<? extends Entry> set) {
		List<Float> values = new ArrayList<>();
		for (int i = 0; i < set.getEntryCount(); i++) values.add(set.getEntryForIndex(i).getY());
		return values;
	}

	/**
	 * The row must hold a TextView with that id, otherwise the cast or the call fails.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Each view must be a TextView; the texts keep the list's order.
	 */
	private static List<String> texts(List<? extends View> views) {
		List<String> texts = new ArrayList<>();
		for (View v : views) texts.add(((TextView) v).getText().toString());
		return texts;
	}

	/** The views of the class in the tree, in order. */
	private static <V> List<V> views(View view, Class<V> cls) {
		// The root itself comes first, then each child's subtree in child order, which is why
		// get(0) and get(1) pick charts by position.
		List<V> found = new ArrayList<>();
		if (cls.isInstance(view)) found.add(cls.cast(view));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(views(((ViewGroup) view).getChildAt(i), cls));
		}
		return found;
	}
}
