package info.done.nios4.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.addons.AddonsActivity;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.moduli.ModuloDashboardFragment;
import info.done.standin.StandinServer;
import info.done.syncone.SynconeCampo;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The reports of the shipped template, on a local database. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	private ReportActivity activity;

	@Before
	public void setUp() throws Exception {
		TestUtils.startServer();
		TestUtils.createLocalDatabase("Shop");
		activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		StandinServer.stop();
	}

	@Test
	public void tableReportWithADateFilterSumsItsColumns() throws Exception {
		openReport(1);
		Map<String, SynconeCampo> fields = ((ReportParametersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).getFieldsByName();
		fields.get("_date_filter_check").setObj(1L);
		fields.get("_date_filter_from").setObj(20240101000000L);
		fields.get("_date_filter_to").setObj(20240331000000L);
		activity.findViewById(R.id.next).performClick();
		TestUtils.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ReportTableFragment);
		TestUtils.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rows)).getChildCount() > 0);
		// Delta Trading (June) is filtered out; the two January rows are grouped by level, then summed.
		List<String> texts = TestUtils.screenTexts(activity);
		assertEquals(List.of("1/15/2024", "Bronze", "$11,000.00", "$10,850.00", "1/15/2024", "Silver", "$12,000.00", "$10,800.00", "$23,000.00", "$21,650.00"),
				texts.subList(texts.indexOf("Total Net revenue") + 1, texts.size()));
	}

	@Test
	public void scriptReportFillsItsTable() throws Exception {
		openReport(2);
		activity.findViewById(R.id.next).performClick();
		TestUtils.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ReportScriptTableFragment);
		TestUtils.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rows)).getChildCount() > 0);
		List<String> texts = TestUtils.screenTexts(activity);
		// The script's currency column has no currency of its own, so it shows the default one.
		assertEquals(List.of("Acme Corp", "€12,000.00", "Blue Ocean Ltd", "€8,000.00", "Cedar Shop", "€3,000.00", "Delta Trading", "€20,000.00", "€43,000.00"),
				texts.subList(texts.indexOf("Revenue") + 1, texts.size()));
	}

	/** On a tablet each report opens in its own screen and the close leaves the reports; the add-ons, home, a section and the dashboard still open. */
	@Test
	@Config(qualifiers = "sw600dp")
	public void onATabletEachReportOpensInItsOwnScreen() throws Exception {
		openReport(1);
		activity.findViewById(R.id.next).performClick();
		ReportTableActivity table = Robolectric.buildActivity(ReportTableActivity.class, TestUtils.started(activity, ReportTableActivity.class)).setup().get();
		TestUtils.waitFor(() -> ((RecyclerView) table.findViewById(R.id.rows)).getChildCount() > 0);
		List<String> texts = TestUtils.screenTexts(table);
		assertEquals(List.of("6/10/2024", "Gold", "$20,000.00", "$20,000.00", "$43,000.00", "$41,650.00"), texts.subList(texts.size() - 6, texts.size()));
		// the chart's value labels, in its own paint, show whole
		assertEquals(List.of(), TestUtils.textsCutAtTheSides(((ViewGroup) table.findViewById(R.id.chart)).getChildAt(0)));
		openReport(2);
		activity.findViewById(R.id.next).performClick();
		ReportScriptTableActivity script = Robolectric.buildActivity(ReportScriptTableActivity.class, TestUtils.started(activity, ReportScriptTableActivity.class)).setup().get();
		TestUtils.waitFor(() -> ((RecyclerView) script.findViewById(R.id.rows)).getChildCount() > 0);
		texts = TestUtils.screenTexts(script);
		assertEquals(List.of("Delta Trading", "€20,000.00", "€43,000.00"), texts.subList(texts.size() - 3, texts.size()));
		assertTrue(script.findViewById(R.id.close).isShown() && !script.findViewById(R.id.back).isShown());

		// the two-pane screen's own close is shown and leaves it
		assertTrue(activity.findViewById(R.id.close).isShown());
		TestUtils.click(activity, R.id.close);
		assertTrue(activity.isFinishing());

		TestUtils.click(activity, R.id.addons_link);
		AddonsActivity addons = Robolectric.buildActivity(AddonsActivity.class, TestUtils.started(activity, AddonsActivity.class)).setup().get();
		// The screen's own close, the categories and, beside them, the catalogue's splash
		assertEquals(List.of("Close", "Print layouts", "Reports", "Dashboards", "Extensions", "Sections", "Services", "Add-ons for Nios4"),
				TestUtils.screenTexts(addons).subList(0, 8));
		HomeActivity home = TestUtils.openHome();
		assertTrue(TestUtils.screenTexts(home).contains("Acme Corp"));
		ModuloDashboardFragment dashboard = TestUtils.openSection(home, "Dashboard", ModuloDashboardFragment.class);
		assertTrue(TestUtils.screenTexts(dashboard.requireView()).containsAll(List.of("Call the new customers.", "Meeting with Acme")));
	}

	/** Taps the report in the list (row 0 is the group "Sales") and waits for its parameters, beside the list on a tablet. */
	private void openReport(int row) throws Exception {
		int pane = activity.hasDoubleContainer() ? R.id.container_parameters : R.id.container;
		Fragment before = activity.getSupportFragmentManager().findFragmentById(pane);
		ListView list = activity.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		TestUtils.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(pane) instanceof ReportParametersFragment
				&& activity.getSupportFragmentManager().findFragmentById(pane) != before && activity.findViewById(R.id.next) != null);
	}
}
