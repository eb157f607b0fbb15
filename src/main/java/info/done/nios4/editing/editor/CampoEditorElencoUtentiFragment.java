/*
 * Edits a field whose value is a user label, by picking from the current database's user list. The
 * editor starts from the field's current value and fills the list with every user when the
 * database has admin settings, otherwise with only the current user, and keeps only users flagged
 * easy when the field asks for it. Admins can add a user: a dialog, a duplicate check, then a
 * background POST to user_add and a sync. The SynconeEvents.Complete handler closes the progress
 * dialog, reloads the list and runs user-change scripts. syncSaveCallbackUsername carries the new
 * username from the worker thread to that handler, and it is @State so it survives recreation.
 */
package info.done.nios4.editing.editor;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.lorenzostanco.utils.ProgressOverlay;
import com.lorenzostanco.utils.Request;

import icepick.State;

import info.done.nios4.R;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.User;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.script.Script;
import info.done.nios4.script.ScriptLibrary;
import info.done.nios4.script.ScriptUtils;
import info.done.nios4.settaggi.UtentiEditorAddUserDialog;
import info.done.nios4.settaggi.UtentiEditorFragment;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.nios4.welcome.database.CreateDatabaseSettaggiUtentiFragment;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeEvents;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeUsersProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableBoolean;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CampoEditorElencoUtentiFragment extends CampoEditorFragment implements AdapterView.OnItemClickListener, ScriptLibrary.Program.Implementation {

    private Adapter adapter;
    /**
     * Label returned by getCampoEditorValue, replaced by a list click or after a user is added.
     */
    private String value = "";
    /**
     * Backing list read directly by Adapter; it is cleared and refilled in place so the adapter's
     * notifyDataSetChanged picks up the change.
     */
    private List<SynconeUsersProvider.User> values = new ArrayList<>();
    /**
     * Non-null only while an add request or the sync it starts is pending; onSynconeEvent treats
     * non-null as the signal to reload users.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Set by the worker thread after a successful add and cleared only when the post-sync scripts
     * complete.
     */
    @State String syncSaveCallbackUsername = null;

    @Override
    protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_campo_editor_elenco_utenti, container, false);

        value = campo.getObj().toString();

        adapter = new Adapter();
        ListView listView = layoutView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        Syncone syncone = DatabaseManager.getCurrentSynconeNN(requireContext());
        // Only databases with admin settings show the add-user button.
        if (syncone.hasAdminSettings()) {
            layoutView.findViewById(R.id.user_add_wrapper).setVisibility(View.VISIBLE);
            layoutView.findViewById(R.id.user_add).setOnClickListener(v -> addUser());
        } else {
            layoutView.findViewById(R.id.user_add_wrapper).setVisibility(View.GONE);
        }

        // Must run after the adapter is created, because loadUsers ends with notifyDataSetChanged
        // on it.
        loadUsers();

        return layoutView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from the first onStart until onDestroy, so a sync that completes while the
        // app is in the background still dismisses the dialog.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private boolean isOnlyEasy() {
        // True when the field's JSON parameters hold a truthy "onlyeasy" entry; an absent entry
        // means all users qualify.
        return SynconeJSONUtils.optTruthy(campo.getJsonParametriOrEmpty(), "onlyeasy");
    }

    private void loadUsers() {
        values.clear();

        Syncone syncone = DatabaseManager.getCurrentSynconeNN(requireContext());

        // Admins get every user, anyone else only their own entry.
        List<SynconeUsersProvider.User> newValues = syncone.hasAdminSettings() ? SynconeUsersProvider.getUsersAll(syncone) : SynconeUsersProvider.getUsersOnlyMe(syncone);

        if (isOnlyEasy()) {
            // Filters newValues in place, dropping users whose easy flag is false.
            CollectionUtils.filter(newValues, user -> user.easy);
        }

        values.addAll(newValues);

        adapter.notifyDataSetChanged();
    }

    private void addUser() {
        final Context context = requireContext();

        // The dialog reports the entered data through this lambda, and only then is any request
        // made.
        UtentiEditorAddUserDialog.build(context, (long) 2, isOnlyEasy(), (username, categories, displayName, initials, easy) -> {
            User user = UserLoginManager.getUser(context);
            // With no logged-in user, or when the entered username equals the user's own email
            // ignoring case, no request is sent.
            if (user == null || StringUtils.equalsIgnoreCase(username, user.email)) {
                if (user != null) {
                    // se ho tentato di mettermi in elenco, uso il mio username che e' gia' in database
                    value = SynconeUsersProvider.getLabelForUserEmail(DatabaseManager.getCurrentSyncone(context), user.email);
                }
                return;
            }

            addUserConfirm(username, categories, displayName, initials, easy);
        }).show();

    }

    private void addUserConfirm(String username, long categories, String displayName, String initials, boolean easy) {
        final Context context = requireContext();
        Syncone syncone = DatabaseManager.getCurrentSynconeNN(context);

        // verifico che nome/iniziali non siano gia' usati da un utente esistente
        List<SynconeUsersProvider.User> allUsers = SynconeUsersProvider.getUsersAll(syncone);
        // Each non-blank display name or initials, trimmed, is compared case-insensitively with
        // every existing user's display name, initials and email; for example initials "mr" clash
        // with an existing display name "MR". The first clash shows DUPUSER with the clashing
        // value and aborts.
        for (SynconeUsersProvider.User existing : allUsers) {
            for (String check : new String[] { displayName, initials }) {
                if (StringUtils.isNotBlank(check)) {
                    for (String duplicate : new String[] { existing.displayName, existing.initials, existing.email }) {
                        if (StringUtils.equalsIgnoreCase(check.trim(), duplicate.trim())) {
                            showErrorMessage(getString(R.string.DUPUSER) + " (" + duplicate.trim() + ")", false);
                            return;
                        }
                    }
                }
            }
        }

        // Stays open through the request and the following sync, and is dismissed either on
        // failure or by onSynconeEvent.
        progressDialog = ProgressOverlay.show(context);

        new Thread(() -> {
            // A MutableBoolean lets the lambda record failure while the variable itself stays
            // effectively final.
            MutableBoolean fail = new MutableBoolean(false);
            try {
                String url = syncone.prepareURL("user_add").toString();

                // The body holds username and categories at the top level, and in "param" flags
                // is_user and is_admin as 0, display_name, initials and easy as 1 or 0.
                JSONObject post = new JSONObject();

                JSONObject param = new JSONObject();
                post.put("username", username);
                param.put("is_user", 0);
                param.put("is_admin", 0);
                param.put("display_name", displayName);
                param.put("initials", initials);
                param.put("easy", easy ? 1 : 0);
                post.put("param", param);
                post.put("categories", categories);
                JSONObject add_json = Request.JSON.requestJSONObjectSync(url, null, "POST", post.toString());

                // Any result other than "OK" is a failure; the response's error code, or 500 when
                // none is given, is shown.
                if(!add_json.optString("result").equals("OK")) {
                    showErrorOnUiThread(String.valueOf(add_json.optInt("error", 500)));
                    fail.setTrue();
                }else{
                    // Remembered so the sync-complete handler can run user-change scripts for this
                    // account.
                    syncSaveCallbackUsername = username;
                }
            } catch (IOException e) {
                showErrorMessageOnUiThread(R.string.ERR_UNABLE_TO_CONNECT);
                fail.setTrue();
            } catch (Exception e) {
                showErrorOnUiThread("500");
                fail.setTrue();
            }

            // The attachment check is repeated inside because the fragment may detach between
            // posting and running.
            if (isAdded() && getActivity() != null) getActivity().runOnUiThread(() -> {
                if (isAdded() && getActivity() != null) {
                    if (fail.isTrue()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        return;
                    }

                    // The new user's label becomes the value, but the dialog stays open:
                    // onSynconeEvent closes it when the sync started below completes.
                    value = SynconeUsersProvider.User.getLabel(displayName, initials, username);

                    syncone.sync();
                }
            });
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A tap selects the user's label and confirms the editor at once.
        value = values.get(i).getLabel();
        confirmAndGoOn();
    }

    @Override
    protected Object getCampoEditorValue() {
        return value;
    }

    private void showError(String message) {
        CreateDatabaseSettaggiUtentiFragment.showError(requireContext(), message);
    }

    private void showErrorMessage(String message, boolean exitAfter) {
        CreateDatabaseSettaggiUtentiFragment.showErrorMessage(requireContext(), message, exitAfter);
    }

    private void showErrorOnUiThread(final String error) {
        // Errors raised off the main thread are shown only while the fragment is attached;
        // otherwise they are dropped.
        if (isAdded() && getActivity() != null) getActivity().runOnUiThread(() -> showError(error));
    }

    private void showErrorMessageOnUiThread(final int errorResId) {
        if (isAdded() && getActivity() != null) getActivity().runOnUiThread(() -> CreateDatabaseSettaggiUtentiFragment.showErrorMessage(requireContext(), getString(errorResId)));
    }

    @Override
    protected boolean requiresKeyboardOnStart() {
        return false;
    }

    /**
     * Runs on the main thread for every sync completion, including syncs not started here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSynconeEvent(SynconeEvents.Complete event) {
        // The list is reloaded only when an add was pending, so unrelated syncs leave it
        // untouched.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            loadUsers();
        }

        if (syncSaveCallbackUsername != null) {
            // Runs the user-change scripts for the single saved username. Script errors are
            // dismissed and the run goes on, and the username is cleared only once all scripts
            // finish.
            ScriptUtils.runScripts(this, UtentiEditorFragment.getScriptPerUtentiModificati(this, Collections.singletonList(syncSaveCallbackUsername)), new ScriptUtils.ScriptsRunnerCallback() {
                @Override public void onScriptsCompleted() {
                    syncSaveCallbackUsername = null;
                }
                @Override public boolean onScriptErrorDismissWillContinue(Script script, String scriptName, String errors) { return true; }
            });
        }
    }

    @Override
    public ProgressOverlayUtil getProgressOverlay() {
        // The script runner gets no progress overlay from this fragment.
        return null;
    }

    @Override
    public FragmentManager getOwnFragmentManager() {
        // Script UI that the runner shows is placed in this fragment's child fragment manager.
        return getChildFragmentManager();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration done in onStart.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private class Adapter extends BaseAdapter {
        @Override public View getView(int position, View view, ViewGroup container) {
            if (view == null) {
                // Rows are inflated only when no recycled view is offered, and the color area of
                // the shared list-item layout is hidden.
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_elenchi_voce, container, false);
                ViewUtils.setVisibility(view.findViewById(R.id.color_wrapper), false);
            }
            ((TextView) view.findViewById(R.id.text)).setText(getItem(position).getLabel());
            return view;
        }
        @Override public int getCount() {
            return values.size();
        }
        @Override public SynconeUsersProvider.User getItem(int i) {
            return values.get(i);
        }
        @Override public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }
    }
}
