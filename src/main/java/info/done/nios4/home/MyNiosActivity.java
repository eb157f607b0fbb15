/*
 * Lists downloadable packages fetched from a web service and lets the user pick one to install.
 * onCreate starts the "mynios_package_list" request. On success, loadPackagesList keeps only
 * released packages whose seed matches and whose type or filename qualifies, and the inner adapter
 * shows them. Tapping a row asks for confirmation, then install returns the package URL to the
 * caller as the activity result and closes the screen.
 */
package info.done.nios4.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorenzostanco.utils.Request;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.MasterWS;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;
import info.done.nios4.utils.ui.PopupActivity;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNiosActivity extends PopupActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.list)
    ListView list;
    @BindView(R.id.list_empty)
    View listEmpty;

    /**
     * Filtered packages shown by the adapter, indexed by list position; cleared and refilled on
     * each load.
     */
    private List<JSONObject> packages = new ArrayList<>();
    private Adapter adapter;

    /**
     * Builds "My " plus the alternate app name, used both as the heading and as the analytics
     * screen name.
     */
    public static String getTitle(Context context) {
        return String.format("My %s", context.getString(R.string.app_name_alt));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mynios);
        ButterKnife.bind(this);

        title.setText(getTitle(this));

        adapter = new Adapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        listEmpty.setVisibility(View.GONE);

        MasterWS ws = new MasterWS(this);
        // Dismissing an error message closes the activity, so a failed request does not leave the
        // popup open.
        ws.addErrorMessageDismissListener(new MasterWS.ErrorMessageDismissListener() {
            @Override
            public void onErrorMessageDismiss(String title, String body) {
                finish();
            }
        }).addEventListener(new Request.EventListener<JSONObject>() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                try {
                    loadPackagesList(response.getJSONArray("packages"));
                } catch (JSONException e) {
                    // A response without a packages array goes through the same error path, which
                    // also ends in finish.
                    ws.onError(tag, "unknown_error", getString(R.string.unknown_error));
                }
            }
        }).request("mynios_package_list");
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((App) getApplication()).analyticsSendScreen(getTitle(this));
    }

    private void loadPackagesList(JSONArray json) {
        packages.clear();

        Database database = DatabaseManager.getCurrentDatabase(this);
        // Without a current database the seed is empty, so only packages with no seed or with "*"
        // pass the check below.
        String seed = database != null ? database.syncone(this).getSynconeSettings().optString("SEED") : "";

        for (int i = 0; i < json.length(); i++) {
            JSONObject obj = json.optJSONObject(i);
            if (obj == null) continue;

            boolean released = obj.optBoolean("released");
            if (!released) continue;

            // A blank seed or "*" matches every database; otherwise the seeds must be equal
            // ignoring case, for example "abc" matches "ABC".
            String packageSeed = obj.optString("seed", "");
            boolean packageSeedMatch = !StringUtils.isNotBlank(packageSeed) || packageSeed.equals("*") || StringUtils.equalsIgnoreCase(packageSeed, seed);
            if (!packageSeedMatch) continue;

            String filename = obj.optString("filename", "");
            // Only the letters and digits of the app name are kept, with case unchanged; for
            // example "My-App 2" becomes "MyApp2". The result is used as an accepted file
            // extension.
            String appId = getString(R.string.app_name).replaceAll("(?i)[^a-z0-9]", "");
            String configfileExt = getString(R.string.config_file_extension);
            // A package is kept when its type is 1 or 7, or when its filename ends, ignoring case,
            // in .nios4, the app id or the config extension after at least one character. For
            // example "x.NIOS4" passes, but ".nios4" alone does not.
            if (obj.optInt("type") == 1 || obj.optInt("type") == 7 ||
                filename.matches("(?i).+\\.nios4$") ||
                filename.matches("(?i).+\\." + appId + "$") ||
                filename.matches("(?i).+\\." + configfileExt + "$")) {
                packages.add(obj);
            }
        }

        adapter.notifyDataSetChanged();
        // Exactly one of the empty view and the list is visible.
        ViewUtils.setVisibility(listEmpty, packages.isEmpty());
        ViewUtils.setVisibility(list, !packages.isEmpty());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Shows the package name in a confirmation dialog; installation happens only on the
        // positive button.
        builder.setMessage(packages.get(position).optString("name"));
        builder.setPositiveButton(R.string.ADD_PACKAGE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                install(packages.get(position));
            }
        });
        builder.show();
    }

    private void install(JSONObject obj) {
        Uri uri = Uri.parse(obj.optString("url", ""));
        // The caller receives the package URL as the result data; a missing url yields an empty
        // Uri.
        setResult(RESULT_OK, new Intent().setData(uri));
        finish();
    }

    @OnClick(R.id.close)
    void close() {
        onBackPressed();
    }

    @Override
    protected void notificationGoRequest(ReminderNotificationReceiverActivity.Callback callback) {
        // The popup is closed before the callback navigates elsewhere.
        finish();
        callback.go(this);
    }

    private class Adapter extends BaseAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; a new view is inflated only when convertView is null.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.item_mynios_package, parent, false);
            }

            JSONObject obj = getItem(position);
            Date date = SynconeUtils.getDateFromTidUTC(obj.optLong("tid"));
            ((TextView) convertView.findViewById(R.id.name)).setText(obj.optString("name"));
            ((TextView) convertView.findViewById(R.id.date)).setText(
                    SynconeCampoView.dateAndTimeFormatForMode(SynconeCampoView.CampoMode.SHORT, true, true).format(date)
            );

            return convertView;
        }

        @Override
        public int getCount() {
            return packages.size();
        }

        @Override
        public JSONObject getItem(int i) {
            return packages.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }
    }
}
