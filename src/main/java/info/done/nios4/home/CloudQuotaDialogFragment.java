/*
 * Dialog showing a cloud database's plan and usage. newInstance stores the database name and the
 * quota JSON as arguments. onAttach reloads the database by name and parses the JSON with Gson
 * into Quota, sorting the table entries by group name. onCreateView fills the plan line and, when
 * present, the subscription renewal block. It hands the list to Adapter and shows the upgrade
 * button only to admins on a per-user or small plan hosted by HomeActivity. The button starts the
 * purchase upgrade and dismisses.
 */
package info.done.nios4.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.purchase.PurchaseUtils;
import info.done.nios4.utils.ui.ViewUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CloudQuotaDialogFragment extends DialogFragment {

  /**
   * Both fields are set in onAttach and read by onCreateView and the adapter, so neither may be
   * used before attachment.
   */
  private Database database;
  private Quota quota;

  @BindView(R.id.cloud_quota_subscription) View subscription;
  @BindView(R.id.cloud_quota_upgrade_button) View upgradeButton;
  @BindView(R.id.cloud_quota_subscription_renew_date) TextView subscriptionRenewDate;
  @BindView(R.id.cloud_quota_subscription_tip) TextView subscriptionTip;
  @BindView(R.id.cloud_quota_current_size) TextView currentSize;
  @BindView(R.id.cloud_quota_list) ListView list;

  private Unbinder unbinder;

  public static class Quota {
    public static class QuotaMBytes extends QuotaGeneric { }
    public static class QuotaUsers extends QuotaGeneric { }

    public static class QuotaTables extends QuotaGeneric {
      public String lgroup;
    }

    public abstract static class QuotaGeneric {
      public int limit = 0;
      public int usage = 0;
    }

    @SerializedName("quota_tables")
    public ArrayList<QuotaTables> ctables = new ArrayList<>();

    @SerializedName("quota_mbytes")
    public QuotaMBytes mbytes;

    @SerializedName("quota_users")
    public QuotaUsers users;
  }

  private class Adapter extends BaseAdapter {
    @Override
    public int getCount() {
      // Rows are the sorted tables, then an optional users row, then the storage row, which is
      // always last. With 3 tables and users shown: 5 rows, users at position 3 and storage at 4.
      // Without users: 4 rows, storage at 3.
      return quota.ctables.size() + (hasQuotaUsers() ? 1 : 0) + 1;
    }

    @Override
    public Quota.QuotaGeneric getItem(final int position) {
      if (position < quota.ctables.size()) {
        return quota.ctables.get(position);
      } else if (position == quota.ctables.size() && hasQuotaUsers()) {
        return quota.users;
      } else {
        return quota.mbytes;
      }
    }

    @Override
    public long getItemId(final int position) {
      return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
      if (view == null) {
        view = LayoutInflater.from(requireContext()).inflate(
          R.layout.item_cloud_quota,
          parent,
          false
        );
      }

      final Quota.QuotaGeneric quota = getItem(position);

      // A limit of 0 prints the infinity sign, for example "12 / ∞". Users rows add the
      // lower-cased users word, and storage rows add "MB".
      if (quota instanceof Quota.QuotaTables) {
        ((TextView)view.findViewById(R.id.label)).setText(((Quota.QuotaTables)quota).lgroup);

        ((TextView)view.findViewById(R.id.quota)).setText(
          quota.usage + " / " + (quota.limit != 0 ? quota.limit : "\u221E")
        );
      } else if (quota instanceof Quota.QuotaUsers) {
        ((TextView)view.findViewById(R.id.label)).setText(R.string.CHECK_CLOUD_QUOTA_USERS);

        ((TextView)view.findViewById(R.id.quota)).setText(
          quota.usage + " / " + (quota.limit != 0 ? quota.limit : "\u221E") + " " + getString(R.string.USERS).toLowerCase()
        );
      } else {
        ((TextView)view.findViewById(R.id.label)).setText(R.string.CHECK_CLOUD_QUOTA_FILES);

        ((TextView)view.findViewById(R.id.quota)).setText(
          quota.usage + " / " + (quota.limit != 0 ? quota.limit : "\u221E") + " MB"
        );
      }

      final ProgressBar progress = (ProgressBar)view.findViewById(R.id.progress);
      // Resetting to 0 before setting the max matters for recycled rows: the animated update then
      // starts from zero rather than from the previous row's value.
      progress.setProgress(0);
      progress.setMax(quota.limit);
      progress.setProgress(quota.usage, true);
      return view;
    }

    public boolean hasQuotaUsers() {
      // The users row appears for per-user plans even without a users entry. In that case getItem
      // returns the null users field, which the non-null limit and usage reads below depend on.
      return (database.pricePerUser || (quota.users != null && quota.users.limit > 0));
    }
  }

  public static CloudQuotaDialogFragment newInstance(final Database database, final JSONObject quota) {
    final CloudQuotaDialogFragment fragment = new CloudQuotaDialogFragment();

    final Bundle args = new Bundle();
    // Only the name and the JSON text are stored, so the fragment can be recreated from its
    // arguments. The database object itself is looked up again in onAttach.
    args.putString("dbName", database.name);
    args.putString("quota", quota.toString());
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);

    database = DatabaseManager.getDatabase(context, getArguments().getString("dbName"));
    quota = new Gson().fromJson(getArguments().getString("quota"), Quota.class);

    // Case-insensitive order by group name; StringUtils.compareIgnoreCase places null names first.
    Collections.sort(quota.ctables, (occurrence1, occurrence2) -> StringUtils.compareIgnoreCase(
      occurrence1.lgroup,
      occurrence2.lgroup
    ));
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.fragment_cloud_quota, container, false);
    unbinder = ButterKnife.bind(this, v);

    if (database.pricePerUser) {
      currentSize.setText(getString(R.string.CHECK_CLOUD_QUOTA_USERS_NOW, String.valueOf(database.cloudQuotaUsers)));
    } else {
      // A size of "0" shows "GRATIS", a custom size shows "CUSTOM", and otherwise the size is
      // upper-cased, so "m" becomes "M".
      currentSize.setText(
        getString(
          R.string.CHECK_CLOUD_QUOTA_SIZE_NOW,
          database.cloudSize.equals("0") ? "GRATIS" : database.cloudSizeCustom ? "CUSTOM" : database.cloudSize.toUpperCase()
        )
      );
    }

    final Date scadenza = database.getCloudScadenza();

    // The renewal block appears only with a subscription and a known expiry date. Otherwise it is
    // removed from the layout with GONE.
    if (database.hasCloudSubscription() && scadenza != null) {
      subscription.setVisibility(View.VISIBLE);

      subscription.setOnClickListener(v1 -> startActivity(new Intent(
        Intent.ACTION_VIEW,
        Uri.parse(getString(R.string.config_my_cloud_dbs_url))
      )));

      subscriptionRenewDate.setText(getString(
        R.string.SUBSCRIPTION_RENEW_DATE,
        DateFormat.getDateInstance(DateFormat.LONG).format(scadenza)
      ));

      // The tip string is rendered as HTML, with the cloud databases URL substituted into it.
      subscriptionTip.setText(Html.fromHtml(getString(
        R.string.SUBSCRIPTION_TIP,
        getString(R.string.config_my_cloud_dbs_url)
      )));
    } else {
      subscription.setVisibility(View.GONE);
    }

    list.setAdapter(new Adapter());

    final FragmentActivity activity = requireActivity();

    // Sizes "0", "s" and "m" in any case count as small unless the size is custom; "L" or a custom
    // "m" does not.
    final boolean cloudFree = StringUtils.equalsAnyIgnoreCase(database.cloudSize, "0", "s", "m")
      && !database.cloudSizeCustom;

    final boolean displayUpgrade = database.admin
      && (
        database.pricePerUser
        || cloudFree
      ) && !PurchaseUtils.isWhiteLabelNoBuy(activity);

    // Both the upgrade rule and a HomeActivity host are required, and upgrade() checks the host
    // again before starting the purchase.
    ViewUtils.setVisibility(upgradeButton, displayUpgrade && activity instanceof HomeActivity);

    return v;
  }

  @OnClick(R.id.cloud_quota_upgrade_button)
  void upgrade() {
    if (requireActivity() instanceof HomeActivity) {
      ((HomeActivity)requireActivity()).startPurchaseUpgrade();
      dismiss();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the ButterKnife view bindings created in onCreateView, since the view is gone while
    // the fragment may live on.
    unbinder.unbind();
  }

}
