/*
 * A wizard step where an admin types in new users to invite and sees the users the database
 * already has. Each entry row in the list layout holds an email, a category, a display name and
 * initials, and those rows are the only copy of the input until save collects them. save checks
 * the entries against existing users and each other, posts each one to "user_add" on a background
 * thread, then starts a sync. The sync-complete handler dismisses the overlay, runs scripts for
 * the added usernames and may finish the activity. save writes the two @State fields and the
 * handler reads them, so sync completion is the only point where they are cleared.
 */
package info.done.nios4.welcome.database;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lorenzostanco.utils.ProgressOverlay;
import com.lorenzostanco.utils.Request;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.CategoriesEditorPopup;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.User;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.purchase.PurchaseUtils;
import info.done.nios4.script.Script;
import info.done.nios4.script.ScriptLibrary;
import info.done.nios4.script.ScriptUtils;
import info.done.nios4.settaggi.UtentiEditorFragment;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.nios4.welcome.TransparentFragment;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeEvents;
import info.done.syncone.SynconeUsersProvider;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableBoolean;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as the host when scripts run, giving them this fragment's child fragment manager and no
 * shared progress overlay.
 */
public class CreateDatabaseSettaggiUtentiFragment extends TransparentFragment implements ScriptLibrary.Program.Implementation {

    @BindView(R.id.scroll) ScrollView scroll;
    @BindView(R.id.list) LinearLayout list;
    @BindView(R.id.list_esistenti) LinearLayout listEsistenti;
    @BindView(R.id.list_esistenti_wrapper) View listEsistentiWrapper;
    @BindView(R.id.add_user) View addUserButton;

    private Unbinder unbinder;
    /**
     * Rows of so_categories with bitwiseindex and categoryname, loaded in onCreateView and used to
     * turn a category number into the label shown in entry rows and existing-user rows.
     */
    private List<ContentValues> categories;

    /**
     * Both fields survive recreation, so the sync-complete handler still knows whether to close
     * and which usernames need scripts.
     */
    @State boolean syncSaveCallbackClose = false;
    @State ArrayList<String> syncSaveCallbackUsernames = new ArrayList<>();
    /**
     * Set by save and dismissed when a sync completes or when the view is destroyed.
     */
    private ProgressDialog progressDialog = null;

    /**
     * The "pulsante" flag only changes the screen name that onStart sends to analytics.
     */
    public static CreateDatabaseSettaggiUtentiFragment newInstance(boolean pulsante) {
        CreateDatabaseSettaggiUtentiFragment fragment = new CreateDatabaseSettaggiUtentiFragment();
        Bundle b = new Bundle();
        b.putBoolean("pulsante", pulsante);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across a rotation, so the invite requests still running hand their results to it.
        setRetainInstance(true);
        // Brings back the two @State fields; a null bundle leaves them at their defaults.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_database_settaggi_utenti, container, false);
        unbinder = ButterKnife.bind(this, view);

        Syncone syncone = DatabaseManager.getCurrentSynconeNN(inflater.getContext());
        // Loaded every time the view is built, before onViewStateRestored and onStart need it for
        // labels.
        categories = syncone.modelForTable("so_categories", new String[] {"bitwiseindex", "categoryname"}, null, null, null);

        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Rebuilds the entry rows from the list that onSaveInstanceState stored under "users".
        // getUsers keeps only rows with a non-blank email, so blank rows are not rebuilt. Each
        // addUser call appends a row, and the loop then fills that last child.
        if (savedInstanceState != null && savedInstanceState.containsKey("users")) {
            for (UserEntry u : (List<UserEntry>)savedInstanceState.get("users")) {
                addUser();
                View child = list.getChildAt(list.getChildCount() - 1);

                ((EditText)child.findViewById(R.id.email)).setText(u.email);
                ((TextView)child.findViewById(R.id.category)).setText(u.category == 0 ? "" : CategoriesEditorPopup.getCategoriesLabel(categories, u.category));
                // The tag holds the category value that getUsers and the category popup read back;
                // category 0 shows an empty label.
                child.findViewById(R.id.category).setTag(u.category);
                ((EditText)child.findViewById(R.id.display_name)).setText(u.displayName);
                ((EditText)child.findViewById(R.id.initials)).setText(u.initials);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from the first onStart until onDestroy, so a sync that completes while the
        // app is in the background still dismisses the overlay.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        HomeActivity.requestLaunchAddUsers(false);
        if (getActivity() != null) {
            String screen = getArguments() != null && getArguments().getBoolean("pulsante")
                    ? "Crea database: wizard utenti (da pulsante)" : "Crea database: wizard utenti";
            ((App)getActivity().getApplication()).analyticsSendScreen(screen);
        }

        refreshAddUserButtonVisibility();

        Context context = getContext();

        Database database = DatabaseManager.getCurrentDatabase(context);

        // onStart runs every time the fragment comes back into view, so the list is cleared first
        // or the existing users would be added again. Users are listed only when the current user
        // is admin of the database, using so_users rows filtered by eli = 0.
        int count = 0;
        listEsistenti.removeAllViews();
        if (database != null && database.admin) {
            LayoutInflater inflater = LayoutInflater.from(context);
            for (ContentValues row : database.syncone(context).modelForTable("so_users", null, "username", true, "eli = 0", null)) {
                View child = inflater.inflate(R.layout.item_wizard_utenti_esistenti, listEsistenti, false);
                // The divider is hidden on the first row only.
                ViewUtils.setVisibility(child.findViewById(R.id.divider), count > 0);
                ((TextView)child.findViewById(R.id.email)).setText(row.getAsString("username"));
                ((TextView)child.findViewById(R.id.category)).setText(CategoriesEditorPopup.getCategoriesLabel(categories, row.getAsLong("categories")));
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                listEsistenti.addView(child, -1, -2);
                count++;
            }
        }
        if (count > 0) {
            listEsistentiWrapper.setVisibility(View.VISIBLE);
            // Posted so the scroll happens after the new rows are laid out.
            scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
        } else {
            listEsistentiWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * True only for a non-local database the user administers, whose remaining user count is
     * unknown (null) or above zero, and when PurchaseUtils.isWhiteLabelNoBuy is false. For
     * example, usersLeft 0 gives false.
     */
    public static boolean canAddUser(Context context) {
        Database database = DatabaseManager.getCurrentDatabase(context);
        Integer usersLeft = database != null ? database.getUsersLeft(context) : null;
        return database != null && !database.local && database.admin && (usersLeft == null || usersLeft > 0) && !PurchaseUtils.isWhiteLabelNoBuy(context);
    }

    /**
     * Reads the rows in screen order, trims every text field and converts the category tag with
     * objToLong. Rows with a blank email are left out, so a list of only empty rows gives an empty
     * result.
     */
    private ArrayList<UserEntry> getUsers() {
        ArrayList<UserEntry> ret = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            String email = ((EditText)child.findViewById(R.id.email)).getText().toString().trim();
            long category = SynconeCampo.objToLong(child.findViewById(R.id.category).getTag());
            String displayName = ((EditText)child.findViewById(R.id.display_name)).getText().toString().trim();
            String initials = ((EditText)child.findViewById(R.id.initials)).getText().toString().trim();
            if (StringUtils.isNotBlank(email)) {
                ret.add(new UserEntry(email, category, displayName, initials));
            }
        }
        return ret;
    }

    /**
     * The button is shown by default and hidden once the row count reaches usersLeft. For example,
     * with usersLeft 2 the button hides after the second row and shows again when one row is
     * removed. A null usersLeft means no limit.
     */
    private void refreshAddUserButtonVisibility() {
        addUserButton.setVisibility(View.VISIBLE);
        Context context = getContext();
        Database database = DatabaseManager.getCurrentDatabase(context);
        if (database != null) {
            Integer usersLeft = database.getUsersLeft(context);
            if (usersLeft != null && list.getChildCount() >= usersLeft) {
                addUserButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Labels are numbered from 1 and redone after every add or remove, so removing box 2 of 3
     * turns the old box 3 into box 2.
     */
    private void refreshBoxLabels() {
        for (int i = 0; i < list.getChildCount(); i++) {
            ((TextView)list.getChildAt(i).findViewById(R.id.label)).setText(getString(R.string.WIZARD_UTENTI_BOX, i + 1));
        }
    }

    /**
     * Runs only while the fragment is attached and some view has focus, since the token comes from
     * the focused view.
     */
    private void hideKeyboard() {
        if (isAdded() && getActivity() != null) {
            View v = getActivity().getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Also called by onViewStateRestored to rebuild saved rows. The category popup opens with the
     * row's current tag and writes the chosen value back into the tag and label. The remove button
     * drops this row and refreshes the add button and the box numbers.
     */
    @OnClick(R.id.add_user)
    void addUser() {
        Context context = getContext();
        View child = LayoutInflater.from(context).inflate(R.layout.item_wizard_utenti, list, false);
        child.findViewById(R.id.category).setOnClickListener(view -> new CategoriesEditorPopup(context, SynconeCampo.objToLong(view.getTag()), categories, view, 280.0F, false, (category, parsed) -> {
            view.setTag(category);
            ((TextView)view).setText(category == 0 ? "" : parsed);
        }));
        child.findViewById(R.id.remove).setOnClickListener(view -> {
            list.removeView(child);
            hideKeyboard();
            refreshAddUserButtonVisibility();
            refreshBoxLabels();
        });
        list.addView(child, -1, -2);
        // Posted so the new row is laid out before the scroll and before its email field takes
        // focus.
        scroll.post(() -> {
            scroll.fullScroll(View.FOCUS_DOWN);
            child.findViewById(R.id.email).requestFocus();
        });
        refreshAddUserButtonVisibility();
        refreshBoxLabels();
    }

    @OnClick(R.id.save)
    void save() {
        ArrayList<UserEntry> users = getUsers();

        // With no non-blank email the wizard closes without sending anything.
        if (users.isEmpty()) {
            requireActivity().finish();
            return;
        }

        Syncone syncone = DatabaseManager.getCurrentSynconeNN(requireContext());
        User loggedUser = UserLoginManager.getUser(requireContext());

        // Holds the lower-cased, trimmed display names, initials and emails of all existing users,
        // and is used to catch clashes.
        Set<String> names = new HashSet<>();
        for (SynconeUsersProvider.User u : SynconeUsersProvider.getUsersAll(syncone)) {
            for (String str : new String[]{u.displayName, u.initials, u.email}) {
                if (StringUtils.isNotBlank(str)) {
                    names.add(str.toLowerCase().trim());
                }
            }
        }

        ArrayList<UserEntry> usersValidated = new ArrayList<>();
        for (UserEntry user : users) {
            // Entries are skipped when no user is logged in or when the email matches the
            // logged-in user's, ignoring case.
            if (StringUtils.isBlank(user.email) || loggedUser == null || StringUtils.equalsIgnoreCase(user.email, loggedUser.email)) {
                continue;
            }
            for (String str : new String[]{user.displayName, user.initials, user.email}) {
                // A failed add means the value already belongs to an existing user or to an
                // earlier entry in this same save. For example, two rows with initials "AB" stop
                // on the second and show "(AB)". Because validation ends before any request,
                // nothing is sent.
                if (StringUtils.isNotBlank(str) && !names.add(str.toLowerCase().trim())) {
                    showErrorMessage(getString(R.string.DUPUSER) + " (" + str.trim() + ")", false);
                    return;
                }
            }
            usersValidated.add(user);
        }

        progressDialog = ProgressOverlay.show(requireContext());

        // The requests are blocking, so they run off the main thread, one POST per user. A failed
        // user sets isError, but the loop still goes on to the others.
        new Thread(() -> {
            MutableBoolean isError = new MutableBoolean(false);
            List<String> addedUsernames = new ArrayList<>();
            for (UserEntry user : usersValidated) {
                try {
                    String url = syncone.prepareURL("user_add").toString();

                    JSONObject postData = new JSONObject();
                    JSONObject param = new JSONObject();

                    postData.put("username", user.email);
                    // New users are sent with is_user, is_admin and easy all set to 0.
                    param.put("is_user", 0);
                    param.put("is_admin", 0);
                    param.put("easy", 0);
                    param.put("display_name", user.displayName);
                    param.put("initials", user.initials);
                    postData.put("param", param);

                    postData.put("categories", SynconeCampo.objToLong(user.category));

                    JSONObject json = Request.JSON.requestJSONObjectSync(url, null, "POST", postData.toString());
                    // Any result other than "OK" counts as a failure. The "error" code, or 500 if
                    // there is none, is passed to showError, which maps 401 and 415 to their own
                    // messages.
                    if(!json.optString("result").equals("OK")) {
                        showErrorOnUiThread(String.valueOf(json.optInt("error", 500)));
                        isError.setTrue();
                        continue;
                    }

                    // Only successfully added usernames are kept for the post-sync scripts. They
                    // are merged on the main thread, where a contains check avoids duplicates
                    // when save runs again.
                    if (!addedUsernames.contains(user.email)) {
                        addedUsernames.add(user.email);
                    }
                } catch (IOException e) {
                    showErrorMessageOnUiThread(R.string.ERR_UNABLE_TO_CONNECT);
                    isError.setTrue();
                } catch (Exception e) {
                    showErrorOnUiThread("500");
                    isError.setTrue();
                }
            }

            // The activity closes after the sync only if every request succeeded. If all entries
            // were skipped, for example when the only entry was the user's own email, nothing
            // failed, so the flag is true.
            syncSaveCallbackClose = isError.isFalse();

            // If the fragment has been detached by now, the usernames are not merged and no sync
            // is started.
            if (isAdded() && getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    for (String username : addedUsernames) {
                        if (!syncSaveCallbackUsernames.contains(username)) {
                            syncSaveCallbackUsernames.add(username);
                        }
                    }
                    if (getActivity() != null) {
                        // When every request succeeded and at least one user was sent, the sync
                        // waits for the confirmation dialog's OK. Otherwise it starts at once.
                        if (isError.isFalse() && usersValidated.size() > 0) {
                            AlertDialog.Builder adb = new AlertDialog.Builder(requireContext());
                            // The plural message is used when more than one user was sent.
                            adb.setMessage(usersValidated.size() > 1 ? R.string.MESSINVUSERS : R.string.MESSINVUSER);
                            adb.setPositiveButton(R.string.OK, (dialog, which) -> syncone.sync());
                            adb.setCancelable(false);
                            adb.show();
                        } else {
                            syncone.sync();
                        }
                    }
                });
            }
        }).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSynconeEvent(SynconeEvents.Complete e) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        ScriptUtils.runScripts(this, UtentiEditorFragment.getScriptPerUtentiModificati(this, syncSaveCallbackUsernames), new ScriptUtils.ScriptsRunnerCallback() {
            @Override
            public boolean onScriptErrorDismissWillContinue(Script script, String error, String message) {
                // Returning true keeps the remaining scripts running after one fails.
                return true;
            }

            @Override
            public void onScriptsCompleted() {
                syncSaveCallbackUsernames.clear();
                if (syncSaveCallbackClose) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    syncSaveCallbackClose = false;
                }
            }
        });
    }

    @Override
    public FragmentManager getOwnFragmentManager() {
        return getChildFragmentManager();
    }

    private void showError(String error) {
        showError(requireContext(), error);
    }

    /**
     * "401" maps to the unauthorized message, "415" to the users-limit message, and any other code
     * to the generic error.
     */
    public static void showError(Context context, String error) {
        if (StringUtils.equals(error, "401")) {
            showErrorMessage(context, context.getString(R.string.unauthorized));
        } else if (StringUtils.equals(error, "415")) {
            UtentiEditorFragment.showErrorForUsersLimit(context);
        } else {
            showErrorMessage(context, context.getString(R.string.GENERIC_ERROR_MSG));
        }
    }

    /**
     * Called from the request thread; the error is dropped if the fragment is no longer attached.
     */
    private void showErrorOnUiThread(String error) {
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(() -> showError(error));
        }
    }

    private void showErrorMessage(String message) {
        showErrorMessage(message, true);
    }

    private void showErrorMessage(String message, boolean showTitle) {
        showErrorMessage(requireContext(), message, showTitle);
    }

    public static void showErrorMessage(Context context, String message) {
        showErrorMessage(context, message, true);
    }

    /**
     * showTitle is false for the duplicate-user message and true for the other errors.
     */
    public static void showErrorMessage(Context context, String message, boolean showTitle) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        if (showTitle) {
            adb.setTitle(R.string.GENERIC_ERROR);
        }
        adb.setMessage(message);
        adb.setPositiveButton(R.string.OK, null);
        adb.show();
    }

    private void showErrorMessageOnUiThread(int message) {
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(() -> showErrorMessage(getString(message)));
        }
    }

    /**
     * Pairs with the register call in onStart.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only rows with a non-blank email are stored; onViewStateRestored rebuilds rows from this
        // list.
        outState.putSerializable("users", getUsers());
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The overlay goes with the old screen's window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public ProgressOverlayUtil getProgressOverlay() {
        return null; // mostro un mio ProgressOverlay
    }

    /**
     * Serializable so the list of entries can be put in a Bundle. A category of 0 means no
     * category was chosen.
     */
    private static class UserEntry implements Serializable {
        public String email;
        public long category;
        public String displayName;
        public String initials;

        public UserEntry(String email, long category, String displayName, String initials) {
            this.email = email;
            this.category = category;
            this.displayName = displayName;
            this.initials = initials;
        }
    }
}
