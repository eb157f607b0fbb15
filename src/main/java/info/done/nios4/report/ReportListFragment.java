/*
 * Shows the reports of the current database as a list grouped by report group, and hands the
 * chosen report's gguid to the hosting ReportActivity. The adapter is filled once in onAttach,
 * before any view exists, so the list reflects the database at attach time. onCreateView then
 * binds the views, sets toolbar visibility from the host's layout, and shows the addons link only
 * to admins when the config flag allows it. Group headers and reports share one flat position
 * space, worked out by walking the groups in order.
 */
package info.done.nios4.report;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.addons.AddonsActivity;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeTranslations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ReportListFragment extends Fragment implements AdapterView.OnItemClickListener {
  @BindView(R.id.toolbar)
  View toolbar;

  @BindView(R.id.list)
  ListView list;

  @BindView(R.id.list_empty_view)
  View listEmptyView;

  @BindView(R.id.toolbar_bottom)
  View toolbarBottom;

  @BindView(R.id.addons_link)
  View addonsLink;

  private ReportListAdapter adapter;

  private Unbinder unbinder;

  public ReportListFragment() {
  }

  public static ReportListFragment newInstance() {
    ReportListFragment fragment = new ReportListFragment();
    Bundle bundle = new Bundle();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Loading here rather than in onCreateView means a view recreated from the back stack reuses
    // this adapter without a new query.
    adapter = new ReportListAdapter();
    adapter.loadReports(context, DatabaseManager.getCurrentDatabase(context));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_report_list, container, false);

    unbinder = ButterKnife.bind(this, rootView);

    list.setAdapter(adapter);
    list.setOnItemClickListener(this);
    // ListView shows the empty view when the adapter has no rows, as with no current database or
    // no matching report.
    list.setEmptyView(listEmptyView);

    // In the two-pane layout the list hides its own top toolbar and shows the bottom one; in one
    // pane it does the reverse. Under any other host both keep their layout visibility.
    if (getActivity() != null && getActivity() instanceof ReportActivity) {
      ReportActivity activity = (ReportActivity) getActivity();
      boolean hasDoubleContainer = activity.hasDoubleContainer();

      ViewUtils.setVisibility(toolbar, !hasDoubleContainer);
      ViewUtils.setVisibility(toolbarBottom, hasDoubleContainer);
    }

    Syncone syncone = DatabaseManager.getCurrentSyncone(inflater.getContext());
    // A null syncone counts as not admin.
    boolean isAdmin = syncone != null && syncone.hasAdminSettings();
    ViewUtils.setVisibility(addonsLink, isAdmin && getResources().getBoolean(R.bool.config_enable_addons));

    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();

    ((App) requireActivity().getApplication()).analyticsSendScreen("Reports");
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    Object item = adapter.getItem(position);
    // isEnabled already disables header rows, but this type check also guards against them and
    // against a host that is not a ReportActivity.
    if (item instanceof ContentValues && requireActivity() instanceof ReportActivity) {
      ContentValues report = (ContentValues) item;
      ((ReportActivity) requireActivity()).startReport(report.getAsString("gguid"));
    }
  }

  @OnClick(R.id.addons_link)
  void addonsLink() {
    // The activity finishes after launching addons, so back from there does not return to the
    // report list.
    startActivity(new Intent(getActivity(), AddonsActivity.class));
    requireActivity().finish();
  }

  @OnClick(R.id.close)
  void close() {
    requireActivity().onBackPressed();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The fragment can outlive its view, for example on the back stack, so the bound view
    // references are released here.
    unbinder.unbind();
  }

  /**
   * Keeps groups in first-seen order; each group gives one header row followed by its reports.
   */
  private static class ReportListAdapter extends BaseAdapter {
    private final int VIEW_TYPE_REPORT = 0;
    private final int VIEW_TYPE_GRUPPO = 1;

    protected final List<ReportGroup> reportsGroups;

    private ReportListAdapter() {
      this.reportsGroups = new ArrayList<>();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
      Context context = parent.getContext();

      // Each branch reuses a recycled view only of its own kind, because getViewTypeCount reports
      // 2 and getItemViewType splits rows by item class.
      switch (getItemViewType(position)) {
        case VIEW_TYPE_REPORT:
          ContentValues report = (ContentValues) getItem(position);

          if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_report, parent, false);
          }

          TextView name = view.findViewById(R.id.name);
          // The report name goes through the translation map before display.
          name.setText(SynconeTranslations.get().map(context, report.getAsString("reportname")));

          return view;
        case VIEW_TYPE_GRUPPO:
          String gruppo = (String) getItem(position);

          if (view == null) {
            //noinspection ConstantConditions (parent parameter)
            view = LayoutInflater.from(context).inflate(R.layout.item_report_group, parent, false);
          }

          view.findViewById(R.id.name).setVisibility(View.VISIBLE);
          ((TextView) view.findViewById(R.id.name)).setText(StringUtils.defaultIfBlank(SynconeTranslations.get().map(context, gruppo), "N/A"));

          return view;
      }

      return null;
    }

    /**
     * Rebuilds the groups from scratch; a null database leaves the list empty.
     */
    public void loadReports(Context context, Database database) {
      reportsGroups.clear();
      Map<String, ReportGroup> groupsByCode = new HashMap<>();

      if (database != null) {
        Syncone syncone = database.syncone(context);
        // The database is closed afterwards only if this call opened it, so a connection that was
        // already open stays open.
        boolean openedHere = syncone.openDatabase();

        List<ContentValues> reports;

        Long categories = syncone.getUserInfo().getAsLong("categories");
        // Rows must have eli 0, share at least one bit of displayable with the user's categories,
        // have bit 4 set in clienttype, and have a nonzero reporttype. Locale.US keeps the number
        // formatted with ASCII digits.
        String conditions = String.format(Locale.US, "eli = 0 AND (displayable & %d != 0) AND (clienttype & 4 != 0) AND (reporttype != 0)", categories);
        reports = new ArrayList<>(syncone.modelForTable("so_reports", null, "ind", true, conditions, null));

        if (openedHere) {
          syncone.closeDatabase();
        }

        // Organizzazione record per gruppo
        for (ContentValues report : reports) {
          // Reports with a null or blank group all go to the group with the empty code, and groups
          // are created in the order their first report is returned.
          String code = StringUtils.defaultIfBlank(report.getAsString("reportgroup"), "");
          if (!groupsByCode.containsKey(code)) {
            ReportGroup reportGroup = new ReportGroup();
            reportGroup.gruppo = code;

            reportsGroups.add(reportGroup);
            groupsByCode.put(code, reportGroup);
          }
          groupsByCode.get(code).reports.add(report);
        }
      }

      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      int count = 0;
      for (ReportGroup subGroup : reportsGroups) {
        // Each group adds one header row: groups of 2 and 3 reports give 7 rows.
        count += subGroup.reports.size() + 1;
      }
      return count;
    }

    @Override
    public Object getItem(int position) {
      // Counts header and report rows in display order until it reaches the position. With groups
      // A(2) and B(3), position 3 is B's header and position 4 is B's first report. Past the end
      // it returns null.
      int index = 0;
      for (ReportGroup subGroup : reportsGroups) {
        if (index == position) {
          return subGroup.gruppo;
        } else {
          index++;
        }

        for (ContentValues report : subGroup.reports) {
          if (index == position) {
            return report;
          } else {
            index++;
          }
        }
      }
      return null;
    }

    @Override
    public int getItemViewType(int position) {
      Object item = getItem(position);
      // Anything that is not a report counts as a header, including the null returned past the
      // end.
      return item instanceof ContentValues ? VIEW_TYPE_REPORT : VIEW_TYPE_GRUPPO;
    }

    @Override
    public boolean isEnabled(int position) {
      return getItem(position) instanceof ContentValues;
    }

    @Override
    public long getItemId(int position) {
      // Ids are just positions, so they change when the groups are reloaded.
      return position;
    }

    @Override
    public int getViewTypeCount() {
      return 2;
    }

    protected static class ReportGroup {
      public String gruppo = "";
      public List<ContentValues> reports = new ArrayList<>();
    }
  }
}
