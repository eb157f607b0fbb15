/*
 * Edits the database's user list in a grid. Rows are loaded from the so_users table or from saved
 * instance state; the user can add, remove and edit them, and the changes go to the server on a
 * worker thread followed by a sync. Each row maps field names to SynconeCampo objects made by
 * buildRow. The adapter, the field editor and the change checks all read the shared rows list,
 * while rowsOriginal holds the database snapshot they compare against. Save queues the accepted
 * usernames and the caller's callback; the sync-complete event later reloads the rows, runs the
 * user scripts and calls that callback.
 */
package info.done.nios4.settaggi;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lorenzostanco.utils.ProgressOverlay;
import com.lorenzostanco.utils.Request;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.R;
import info.done.nios4.editing.FragmentSaveableWithChanges;
import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.editing.grid.GridAdapter;
import info.done.nios4.editing.grid.GridBaseAdapter;
import info.done.nios4.editing.grid.GridFragment;
import info.done.nios4.editing.grid.GridViewManager;
import info.done.nios4.editing.grid.preferences.GridPreferences;
import info.done.nios4.editing.grid.preferences.GridPreferencesUtils;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.MasterWS;
import info.done.nios4.master.User;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.purchase.PurchaseUtils;
import info.done.nios4.script.Script;
import info.done.nios4.script.ScriptLibrary;
import info.done.nios4.script.ScriptUtils;
import info.done.nios4.utils.ui.CompatHorizontalScrollView;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeEvents;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeUsersProvider;
import info.done.syncone.SynconeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableBoolean;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtentiEditorFragment extends FragmentSaveableWithChanges implements SynconeCampo.Owner, GridBaseAdapter.Owner,
        CompatHorizontalScrollView.CompatOnScrollChangeListener, CampoEditorManager.Owner, ScriptLibrary.Program.Implementation {

    /**
     * Gguid values of removed rows that came from the database. save sends one remove request per
     * entry and then empties the list, and hasChanges counts any entry as a change.
     */
    @State
    ArrayList<String> rowsRemovedGGUID = new ArrayList<>();

    /**
     * Copy of the rows as ContentValues, taken in onSaveInstanceState. When it is non-null,
     * loadUtentiFromDB rebuilds rows from it instead of the database; null means load from the
     * database.
     */
    @State
    ArrayList<ContentValues> rowsInstanceState = null;

    /**
     * Index into rows of the single selected row, or -1 for none. rowGetSelected treats an index
     * past the end as no selection.
     */
    @State
    int selectedRowIndex = -1;

    /**
     * Row index and field name of the field whose editor was open at save time. onActivityCreated
     * reopens it only when both are set and the index lies within rows.
     */
    @State
    Integer editorOpenedRowIndex = null;

    @State
    String editorOpenedFieldName = null;

    /**
     * Usernames the server accepted during the last save. After the sync completes, scripts are
     * built for each of them, and the list is cleared once those scripts finish.
     */
    @State
    ArrayList<String> syncSaveCallbackUsernames = new ArrayList<>();

    @BindView(R.id.datas) ViewGroup rowsContent;

    @BindView(R.id.headers) LinearLayout rowsHeader;

    @BindView(R.id.list) RecyclerView rowsList;

    @BindView(R.id.options_and_headers) ViewGroup rowsHeaderAndToolbar;

    @BindView(R.id.scroll) CompatHorizontalScrollView rowsHorizontalScroll;

    @BindView(R.id.toolbar) View toolbar;

    @BindView(R.id.toolbar_remove) View toolbarRowsRemove;

    /**
     * Resend-invitation button, enabled only when the selected row has a non-empty id.
     */
    @BindView(R.id.sendinvitation) View toolbarResendInvitiation;

    private Syncone syncone;

    private JSONArray categorieChoices;

    private Unbinder unbinder;

    /**
     * Non-deleted rows as last read from so_users. This is the baseline that hasChanges and
     * hasChangesRow compare against.
     */
    private List<ContentValues> rowsOriginal = new ArrayList<>();

    /**
     * Editable rows, each keyed by field name. The adapter holds this same list instance, so
     * loadUtentiFromDB clears and refills it in place instead of replacing it.
     */
    private List<Map<String, SynconeCampo>> rows = new ArrayList<>();

    private GridAdapter rowsAdapter;

    private CampoEditorManager editor;

    /**
     * Overlay shown by save and dismissed by the sync-complete handler.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Callback passed to the last save that found changes. It is kept until the post-sync scripts
     * complete, then called once and cleared.
     */
    private FragmentSaveableWithChanges.SaveCallback syncSaveCallback = null;


    public static UtentiEditorFragment newInstance() {
        UtentiEditorFragment f = new UtentiEditorFragment();
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the @State fields here, before onActivityCreated reads rowsInstanceState and
        // the editor position.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_utenti_editor, container, false);
        // The unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must implement GridFragment.Owner; any other host fails here
        // immediately.
        if (!(getActivity() instanceof GridFragment.Owner)) {
            throw new RuntimeException("Il fragment della griglia è stato creato da una activity che non implementa l'interfaccia richiesta!");
        }

        //Prepara l'editor
        syncone = DatabaseManager.getCurrentSynconeNN(requireContext());
        editor = new CampoEditorManager(getActivity(), savedInstanceState);

        //Dati
        Context context = requireContext();
        // The result decides whether the database is closed again at the end of this method;
        // loadUtentiFromDB uses the same open/close pairing.
        boolean opendb = syncone.openDatabase();

        // The category choices must be loaded before any buildRow call, because every row's
        // categories field embeds them in its JSON parameters.
        categorieChoices = getCategorieChoices(syncone.modelForTable("so_categories", new String[]{"bitwiseindex", "categoryname"}, null, null, null));
        loadUtentiFromDB(false);

        //Intestazione
        String fieldsnames[] = {"username", "categories", "is_user", "is_admin", "easy", "display_name", "initials", "id"};
        // A blank template row supplies the field definitions for the header. Only the names in
        // fieldsnames are passed, so gguid gets no column.
        List<GridPreferences.Column> columns = GridPreferencesUtils.columnsFromFields(buildRow("").values(), Arrays.asList(fieldsnames));
        GridViewManager.HeaderCellsInfo hci = GridViewManager.createHeaderCells(context, getLayoutInflater(), rowsHeader, columns);

        //Contenuto
        this.rowsHeaderAndToolbar.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((ViewGroup.MarginLayoutParams) rowsList.getLayoutParams()).setMargins(0, this.rowsHeaderAndToolbar.getMeasuredHeight(), 0, 0);
        // Before this, the list's top margin is set to the measured height of the header and
        // toolbar, so the first row starts below them. The adapter receives the rows list itself,
        // so later notify calls refer to positions in that list.
        this.rowsAdapter = new GridAdapter(context, hci.colsWidthFactor, this, this.rows, columns);
        rowsList.setAdapter(this.rowsAdapter);
        rowsList.setLayoutManager(new LinearLayoutManager(context));
        rowsList.setItemAnimator(null); //per far si che il recyclerview non animi le scomparse/aggiunte delle righe

        //Finishing
        rowsHorizontalScroll.setCompatOnScrollChangeListener(this);
        updateToolbarButtonsEnabling();
        // Reopens the editor saved in instance state, but only if its row still exists after
        // reloading.
        if (this.editorOpenedRowIndex != null && this.editorOpenedFieldName != null && editorOpenedRowIndex >= 0 && editorOpenedRowIndex < this.rows.size()) {
            SynconeCampo c = this.rows.get(this.editorOpenedRowIndex).get(this.editorOpenedFieldName);
            editorOpen(c);
        }

        //Assicura che lo scrolling avvenga dopo che il layout è stato creato
        this.rowsHorizontalScroll.post(() -> {
            // The view may already be unbound by onDestroyView when the posted runnable runs,
            // which leaves the field null.
            if (rowsHorizontalScroll != null) {
                rowsHorizontalScroll.scrollTo(0, 0);
                // Calls the listener directly so the toolbar's translation matches the reset
                // scroll position of 0.
                onScrollChange(rowsHorizontalScroll, rowsHorizontalScroll.getScrollX(), rowsHorizontalScroll.getScrollY(), 0, 0);
            }
        });

        if (opendb) {
            syncone.closeDatabase();
        }

    }
    @Override
    public void onStart()
    {
        super.onStart();
        // The fragment is registered only between onStart and onStop, so onSynconeEvent runs only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop()
    {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    /**
     * Passing true drops the saved snapshot so the database wins; the sync handler does this.
     * rowsOriginal is re-read in either case, so edits restored from instance state still differ
     * from it and count as changes.
     */
    public void loadUtentiFromDB(boolean discardInstanceState) {
        if (discardInstanceState) {
            rowsInstanceState = null;
        }
        boolean opendb = syncone.openDatabase();
        rows.clear();
        rowsOriginal = syncone.modelForTable("so_users", null, "username", true, "eli = 0", null);
        if (rowsInstanceState == null) {
            for (ContentValues row : rowsOriginal) {
                JSONObject param = new JSONObject();
                try {
                    // param holds the user flags and names as JSON. If it fails to parse, the
                    // empty object makes optString return empty strings for the names.
                    param = new JSONObject(row.getAsString("param"));
                }
                catch (JSONException e) {
                    //param rimane vuoto
                }
                rows.add(buildRow(row.getAsString("gguid"), row.getAsString("username"), row.getAsLong("categories"), SynconeJSONUtils.optTruthy(param, "is_user"),
                        SynconeJSONUtils.optTruthy(param, "is_admin"), SynconeJSONUtils.optTruthy(param, "easy"), param.optString("display_name"), param.optString("initials"),
                        row.getAsString("id")));
            }
        }
        else {
            for (ContentValues row : rowsInstanceState) {
                // In the snapshot the flags are stored as numbers, and a value above 0 means true.
                rows.add(buildRow(row.getAsString("gguid"), row.getAsString("username"), row.getAsLong("categories"),
                        row.getAsLong("is_user") > 0, row.getAsLong("is_admin") > 0, row.getAsLong("easy") > 0,
                        row.getAsString("display_name"), row.getAsString("initials"), row.getAsString("id")));
            }
        }
        if (opendb) {
            syncone.closeDatabase();
        }
    }

    /**
     * Turns category records into a choices array of {value: bitwiseindex, label: categoryname}
     * objects. For example, records (1,"Sales"), (2,""), (4,"Admin") give
     * [{"value":1,"label":"Sales"},{"value":4,"label":"Admin"}].
     */
    public static JSONArray getCategorieChoices(List<ContentValues> dbresult) {
        JSONArray categorieChoices = new JSONArray();
        for (ContentValues choice : dbresult) {
            String categoriaNome = choice.getAsString("categoryname");
            // Null or blank category names are skipped.
            if (!StringUtils.isNotBlank(categoriaNome)) {
                continue;
            }
            try {
                JSONObject c = new JSONObject();
                c.put("value", choice.getAsLong("bitwiseindex"));
                c.put("label", categoriaNome);
                categorieChoices.put(c);
            }
            catch (JSONException e) {
                //Dovrebbe essere impossibile
            }
        }
        return categorieChoices;
    }

    /**
     * Resolves the current Syncone from the owner's activity. A null owner passes a null Syncone,
     * which gives an empty list.
     */
    public static List<Script> getScriptPerUtentiModificati(ScriptLibrary.Program.Implementation owner, List<String> usernames) {
        return getScriptPerUtentiModificati(owner, owner == null ? null : DatabaseManager.getCurrentSyncone(owner.getActivity()), usernames);
    }

    /**
     * For each username found among the current users (keyed by email), adds one Script per record
     * returned by getScripts, with the global "datauser" set to that user. For example, two known
     * usernames and three records give six scripts. Unknown usernames add nothing.
     */
    public static List<Script> getScriptPerUtentiModificati(ScriptLibrary.Program.Implementation owner, Syncone syncone, List<String> usernames) {
        List<Script> scripts = new ArrayList<>();
        if (syncone != null && owner != null) {
            Map<String, SynconeUsersProvider.User> currentUsers = SynconeUsersProvider.getUsersAllByEmail(syncone);
            for (String username : usernames) {
                if (currentUsers.containsKey(username)) {
                    for (ContentValues scriptRec : ScriptUtils.getScripts(syncone, "**NIOS4", 46)) {
                        Script script = ScriptUtils.buildScript(owner, syncone, scriptRec);
                        script.setGlobal("datauser", new ScriptLibrary.DataUser(currentUsers.get(username)));
                        scripts.add(script);
                    }
                }
            }
        }
        return scripts;
    }

    public void updateToolbarButtonsEnabling() {
        Map<String, SynconeCampo> selectedRow = rowGetSelected();
        GridViewManager.toolbarButtonSetEnabled(toolbarRowsRemove, selectedRow != null);
        // Rows added through this screen carry an empty id, so the invitation button works only
        // for rows loaded from the database.
        GridViewManager.toolbarButtonSetEnabled(toolbarResendInvitiation, selectedRow != null && !selectedRow.get("id").isEmpty());
    }

    /**
     * Uses a full refresh because removing or reloading rows shifts their positions.
     */
    public void clearSelectionAndRefreshList() {
        selectedRowIndex = -1;
        rowsAdapter.notifyDataSetChanged();
        updateToolbarButtonsEnabling();
    }

    /**
     * Template row with empty gguid and id, categories 1 and all flags false; used for header
     * columns.
     */
    private Map<String, SynconeCampo> buildRow(String username) {
        return buildRow("", username, 1, false, false, false, "", "", "");
    }

    /**
     * Builds rows added from the dialog. They have an empty gguid and id, so countNewUsers counts
     * them, and is_user and is_admin start false.
     */
    private Map<String, SynconeCampo> buildRow(String username, long categories, boolean easy, String displayName, String initials) {
        return buildRow("", username, categories, false, false, easy, displayName, initials, "");
    }

    /**
     * Each call creates new SynconeCampo objects, and rowForCampo finds a field's row by comparing
     * these instances. Every field gets the row's gguid as its last constructor argument.
     */
    private Map<String, SynconeCampo> buildRow(String gguid, String username, long categories, boolean is_base, boolean is_admin,
            boolean easy, String displayName, String initials, String id) {

        Map<String, SynconeCampo> mappa = new HashMap<>();

        SynconeCampo campoGGUID = new SynconeCampo("gguid", 0, gguid, this, gguid);
        SynconeCampo campoUsername = new SynconeCampo("username", 0, username, this, gguid);
        SynconeCampo campoCategorie = new SynconeCampo("categories", 1090, categories, this, gguid);
        SynconeCampo campoBase = new SynconeCampo("is_user", 4, is_base, this, gguid);
        SynconeCampo campoAdmin = new SynconeCampo("is_admin", 4, is_admin, this, gguid);
        SynconeCampo campoEasy = new SynconeCampo("easy", 4, easy, this, gguid);
        SynconeCampo campoDisplayName = new SynconeCampo("display_name", 0, displayName, this, gguid);
        SynconeCampo campoInitials = new SynconeCampo("initials", 0, initials, this, gguid);
        SynconeCampo campoId = new SynconeCampo("id", 0, id, this, gguid);

        campoUsername.setEtichetta(getString(R.string.SETTAGGI_UTENTI_USERNAME));
        campoCategorie.setEtichetta(getString(R.string.SETTAGGI_UTENTI_CATEGORIA));
        campoBase.setEtichetta(getString(R.string.SETTAGGI_UTENTI_OPZIONI_BASE));
        campoAdmin.setEtichetta(getString(R.string.SETTAGGI_UTENTI_OPZIONI_ADMIN));
        campoEasy.setEtichetta(getString(R.string.SETTAGGI_UTENTI_OPZIONI_EASY));
        campoDisplayName.setEtichetta(getString(R.string.SETTAGGI_UTENTI_DISPLAY_NAME));
        campoInitials.setEtichetta(getString(R.string.SETTAGGI_UTENTI_INITIALS));
        campoId.setEtichetta("ID");

        // Only these six fields are given editing level 1 here. editorOpen opens the editor for a
        // level above zero and otherwise toggles the row's selection; the fields not set here keep
        // whatever level the constructor gives.
        campoCategorie.setPermessiEditazione(1);
        campoBase.setPermessiEditazione(1);
        campoAdmin.setPermessiEditazione(1);
        campoEasy.setPermessiEditazione(1);
        campoDisplayName.setPermessiEditazione(1);
        campoInitials.setPermessiEditazione(1);

        campoUsername.setLarghezzaColonna(250);
        campoCategorie.setLarghezzaColonna(200);
        campoBase.setLarghezzaColonna(120);
        campoAdmin.setLarghezzaColonna(120);
        campoEasy.setLarghezzaColonna(120);
        campoDisplayName.setLarghezzaColonna(200);
        campoInitials.setLarghezzaColonna(120);
        campoId.setLarghezzaColonna(100);

        // Embeds the category choices in the field's parameters, so categorieChoices must already
        // be loaded.
        campoCategorie.setJsonParametri("{\"choices\":" + this.categorieChoices.toString() + "}");

        // Keys are the field names, which the other methods look up as plain strings such as
        // "username" and "id".
        mappa.put(campoGGUID.getNomeCampo(), campoGGUID);
        mappa.put(campoUsername.getNomeCampo(), campoUsername);
        mappa.put(campoCategorie.getNomeCampo(), campoCategorie);
        mappa.put(campoBase.getNomeCampo(), campoBase);
        mappa.put(campoAdmin.getNomeCampo(), campoAdmin);
        mappa.put(campoEasy.getNomeCampo(), campoEasy);
        mappa.put(campoDisplayName.getNomeCampo(), campoDisplayName);
        mappa.put(campoInitials.getNomeCampo(), campoInitials);
        mappa.put(campoId.getNomeCampo(), campoId);

        return mappa;
    }

    /**
     * Maps server error codes to messages: "401" shows the unauthorized message, "415" shows the
     * users-limit dialog, and anything else, such as the "500" used for missing codes, shows the
     * generic error.
     */
    private void showError(String error) {
        if (StringUtils.equals(error, "401")) {
            showErrorMessage(getString(R.string.unauthorized), true);
        }
        else if (StringUtils.equals(error, "415")) {
            showErrorForUsersLimit(requireContext());
        }
        else {
            showErrorMessage(getString(R.string.GENERIC_ERROR_MSG), true);
        }
    }

    /**
     * Used from the worker thread. It does nothing once the fragment is detached, because
     * requireContext inside showError would otherwise throw.
     */
    private void showErrorOnUiThread(String error) {
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(() -> showError(error));
        }
    }

    /**
     * Validation and removal refusals pass false and get no title.
     */
    private void showErrorMessage(String message, boolean hasErrorTitle) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireContext());
        if (hasErrorTitle) {
            dialog.setTitle(R.string.GENERIC_ERROR);
        }
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.OK, null);
        dialog.show();
    }

    private void showErrorMessageOnUiThread(int msgresid) {
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(() -> showErrorMessage(getString(msgresid), true));
        }
    }

    /**
     * Shows a plain message when iswl is set, the database prices per user, or no sales email is
     * configured; iswl chooses the NO_BUY text. Otherwise it shows a custom layout whose message
     * view opens an email chooser addressed to the sales email.
     */
    public static void showErrorForUsersLimit(Context ctx) {
        boolean iswl = PurchaseUtils.isWhiteLabelNoBuy(ctx);
        boolean priceperuser = DatabaseManager.getCurrentDatabaseNN(ctx).pricePerUser;
        String email = ctx.getString(R.string.config_sales_email);
        AlertDialog.Builder alb = new AlertDialog.Builder(ctx);
        if (iswl || priceperuser || StringUtils.isBlank(email)) {
            alb.setMessage(iswl ? R.string.LIMITE_UTENTI_SYNC_ERROR_NO_BUY : R.string.LIMITE_UTENTI_SYNC_ERROR);
        }
        else {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            View rootView = inflater.inflate(R.layout.dialog_limite_size, null);
            rootView.findViewById(R.id.message).setOnClickListener(v -> {
                Intent i = new Intent(Intent.ACTION_SENDTO);
                // The mailto: data with ACTION_SENDTO limits the choice to email apps; the address
                // goes in EXTRA_EMAIL.
                i.setData(Uri.parse("mailto:"));
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                i.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.LIMITE_UTENTI_SYNC_ERROR_EMAIL_SUBJECT));
                ctx.startActivity(Intent.createChooser(i, null));
            });
            alb.setView(rootView);
        }
        alb.setPositiveButton(R.string.OK, null);
        alb.show();
    }
    /**
     * Scans the rows for the one holding this exact instance under the field's own name. It
     * returns null when the field is null or belongs to no current row, for example after that row
     * was removed.
     */
    public Map<String, SynconeCampo> rowForCampo(SynconeCampo campo) {
        if (campo == null) {
            return null;
        }
        String campoNomeCampo = campo.getNomeCampo();
        for (Map<String, SynconeCampo> row : rows) {
            if (row.get(campoNomeCampo) == campo) {
                return row;
            }
        }
        return null;
    }

    /**
     * Converts the -1 from indexOf into null, so callers check for null instead of a negative
     * index.
     */
    public Integer rowIndexForCampo(SynconeCampo campo) {
        int index = rows.indexOf(rowForCampo(campo));
        return index >= 0 ? index : null;
    }

    @OnClick(R.id.toolbar_add)
    void rowAdd() {
        // The new row is appended and only its position is notified; it stays unsaved until save
        // is called.
        UtentiEditorAddUserDialog.build(requireContext(), 1L, (username, categories, displayName, initials, easy) -> {
            rows.add(buildRow(username, categories, easy, displayName, initials));
            rowsAdapter.notifyItemInserted(rows.size() - 1);
            updateToolbarButtonsEnabling();
        }).show();
    }

    @OnClick(R.id.toolbar_remove)
    void rowsRemove() {
        Map<String, SynconeCampo> selectedRow = rowGetSelected();
        if (selectedRow == null) {
            return;
        }
        User user = UserLoginManager.getUser(requireContext());
        // Refuses to remove the row whose username matches the logged-in user's email, ignoring
        // case.
        if (user != null && StringUtils.equalsIgnoreCase(user.email, selectedRow.get("username").getObj().toString())) {
            showErrorMessage(getString(R.string.SETTAGGI_UTENTI_ELIMINA_ADMIN_ERROR), false);
            return;
        }
        String gguid = selectedRow.get("gguid").getObj().toString();
        rows.remove(selectedRow);
        // Rows without a gguid were never saved, so they are simply dropped and no remove request
        // is queued.
        if (StringUtils.isNotBlank(gguid)) {
            rowsRemovedGGUID.add(gguid);
        }
        clearSelectionAndRefreshList();
    }

    @OnClick(R.id.sendinvitation)
    void resendInvitation() {
        Map<String, SynconeCampo> selectedRow = rowGetSelected();
        if (selectedRow == null) {
            return;
        }
        Context context = requireContext();
        String username = selectedRow.get("username").getObj().toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.SENDINVITATION, username));
        builder.setNegativeButton(R.string.NO, null);
        // After confirmation, asks the server to resend the invitation for this database name and
        // email. On success, a message is shown and a sync starts when it is dismissed with OK.
        builder.setPositiveButton(R.string.YES, (dialog, which) -> {
            MasterWS api = new MasterWS(context);
            api.addEventListener(new Request.EventListener<JSONObject>() {
                @Override
                public void onSuccess(String code, JSONObject result) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.MESSINVUSER);
                    builder.setPositiveButton(R.string.OK, (dialog, which) -> syncone.sync());
                    builder.show();
                }
            });
            api.request("user_resend_invitation", new HashMap<String, String>() {
                {
                    put("db", syncone.getDatabase().name);
                    put("email", username);
                }
            });
        });
        builder.show();
    }


    @Override
    public void save(FragmentSaveableWithChanges.SaveCallback saveCallback) {
        if (hasChanges()) {
            if (!validate()) {
                return;
            }
            this.progressDialog = ProgressOverlay.show(requireContext());
            // Counted from rows before the worker starts. For example, two rows with blank ids
            // select the plural MESSINVUSERS message.
            final int countNewUsers = this.countNewUsers();
            // The worker reads a copy, so rows added or removed meanwhile do not disturb it.
            final List<Map<String, SynconeCampo>> rowsToSave = new ArrayList<>(rows);
            new Thread(() -> {
                MutableBoolean hasErrors = new MutableBoolean(false);
                //Crea nuovi utenti e aggiorna quelli esistenti
                String url;
                JSONObject request;

                for (Map<String, SynconeCampo> row : rowsToSave) {
                    if (hasChangesRow(row)) {
                        try {
                            String username = row.get("username").getObj().toString();
                            // The logged-in user's own row, compared ignoring case, is always sent
                            // with is_user 1, is_admin 1 and easy 0, whatever was edited.
                            if (StringUtils.equalsIgnoreCase(username, syncone.getUserInfo().getAsString("username"))) {
                                row.get("is_user").setObj(1);
                                row.get("is_admin").setObj(1);
                                row.get("easy").setObj(0);
                            }
                            // New and changed users both go through user_add. For example, the
                            // body is
                            // {"username":"ann","categories":3,"param":{"is_user":1,"is_admin":0,"easy":0,"display_name":"Ann","initials":"AB"}}.
                            url = syncone.prepareURL("user_add").toString();
                            request = new JSONObject();
                            JSONObject param = new JSONObject();
                            request.put("username", username);
                            param.put("is_user", SynconeCampo.objToLong(row.get("is_user").getObj()));
                            param.put("is_admin", SynconeCampo.objToLong(row.get("is_admin").getObj()));
                            param.put("easy", SynconeCampo.objToLong(row.get("easy").getObj()));
                            param.put("display_name", row.get("display_name").getObj().toString());
                            param.put("initials", row.get("initials").getObj().toString());
                            request.put("param", param);
                            request.put("categories", SynconeCampo.objToLong(row.get("categories").getObj()));
                            JSONObject resp = Request.JSON.requestJSONObjectSync(url, null, "POST", request.toString());
                            // Only users the server accepts are queued for the post-sync scripts, on
                            // the main thread that reads the queue. A missing error code is reported
                            // as 500.
                            if (!resp.optString("result").equals("OK")) {
                                showErrorOnUiThread(String.valueOf(resp.optInt("error", 500)));
                                hasErrors.setTrue();
                            } else {
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    if (!syncSaveCallbackUsernames.contains(username)) {
                                        syncSaveCallbackUsernames.add(username);
                                    }
                                });
                            }
                        }
                        catch (IOException e) {
                            // Connection failures get the connection message. Any other exception,
                            // including a JSON one, is reported as code 500.
                            showErrorMessageOnUiThread(R.string.ERR_UNABLE_TO_CONNECT);
                            hasErrors.setTrue();
                        }
                        catch (Exception e) {
                            showErrorOnUiThread("500");
                            hasErrors.setTrue();
                        }
                    }
                }

                //Elimina gli utenti nella lista
                for (String gguid : rowsRemovedGGUID) {
                    if (StringUtils.isNotBlank(gguid)) {
                        try {
                            url = syncone.prepareURL("user_remove").toString();
                            request = new JSONObject();
                            request.put("gguid", gguid);
                            JSONObject resp = Request.JSON.requestJSONObjectSync(url, null, "POST", request.toString());
                            if (!resp.optString("result").equals("OK")) {
                                showErrorOnUiThread(String.valueOf(resp.optInt("error", 500)));
                            }
                        }
                        catch (IOException e) {
                            showErrorMessageOnUiThread(R.string.ERR_UNABLE_TO_CONNECT);
                        }
                        catch (Exception e) {
                            showErrorOnUiThread("500");
                        }
                    }
                }
                // The list is emptied whatever the results were.
                rowsRemovedGGUID.clear();

                //Il save callback viene chiamato al termine della sincronizzazione
                this.syncSaveCallback = saveCallback;

                // The invitation dialog appears only when no add failed, at least one new user was
                // counted and the fragment is still attached. Because it cannot be cancelled, the
                // sync starts only from its OK button; in every other case the worker starts the
                // sync itself.
                if (hasErrors.isFalse() && countNewUsers > 0 && isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        AlertDialog.Builder alb = new AlertDialog.Builder(requireContext());
                        alb.setMessage(countNewUsers > 1 ? R.string.MESSINVUSERS : R.string.MESSINVUSER);
                        alb.setPositiveButton(R.string.OK, (dialog, which) -> syncone.sync());
                        alb.setCancelable(false);
                        alb.show();
                    });
                }
                else {
                    syncone.sync();
                }
            }).start();
        }
        else
        if (saveCallback != null) {
            saveCallback.onSaved();
        }
    }

    @Override
    public boolean hasChanges() {
        // For example, removing one user and adding another leaves the sizes equal, but the
        // pending removal still reports a change.
        if (rowsRemovedGGUID.size() > 0) {
            return true;
        }
        if (rows.size() != rowsOriginal.size()) {
            return true;
        }
        for (int i = 0; i < rows.size(); i++) {
            if (hasChangesRow(rows.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for a row with id 0 or with an id not found in rowsOriginal. Otherwise it
     * compares categories, the three flags (as 0 or 1 against the truthiness of the original
     * param) and the two name strings; the username is not compared. For example, an original
     * param {"is_admin":1} with is_admin 1 in the row counts as unchanged.
     */
    public boolean hasChangesRow(Map<String, SynconeCampo> row) {
        int id = (int) SynconeCampo.objToLong(row.get("id").getObj());
        if (id == 0) {
            return true;
        }

        //Cerca id in rowsOriginal
        ContentValues rowOriginal = null;
        for (ContentValues r : this.rowsOriginal) {
            if (id == r.getAsInteger("id")) {
                rowOriginal = r;
                break;
            }
        }
        if (rowOriginal == null) {
            return true;
        }

        if (SynconeCampo.objToLong(row.get("categories").getObj()) != rowOriginal.getAsLong("categories")) {
            return true;
        }

        JSONObject param;
        try {
            // An original param that fails to parse is treated as empty, so every flag compares as
            // 0 and every name as "".
            param = new JSONObject(rowOriginal.getAsString("param"));
        }
        catch (JSONException e) {
            param = new JSONObject();
        }
        if (SynconeCampo.objToLong(row.get("is_user").getObj()) != (SynconeJSONUtils.optTruthy(param, "is_user") ? 1 : 0)) {
            return true;
        }
        if (SynconeCampo.objToLong(row.get("is_admin").getObj()) != (SynconeJSONUtils.optTruthy(param, "is_admin") ? 1 : 0)) {
            return true;
        }
        if (!row.get("display_name").getObj().toString().equals(param.optString("display_name"))) {
            return true;
        }
        if (!row.get("initials").getObj().toString().equals(param.optString("initials"))) {
            return true;
        }
        if (SynconeCampo.objToLong(row.get("easy").getObj()) != (SynconeJSONUtils.optTruthy(param, "easy") ? 1 : 0)) {
            return true;
        }

        return false;
    }

    /**
     * The display_name, initials and username values of all rows go into one set, lowercased and
     * trimmed, and blanks are skipped. Any repeat fails, even across columns or within one row.
     * For example, a username "ann" and a display name " Ann " trigger DUPUSER with "(Ann)".
     */
    public boolean validate() {
        Set<String> usernames = new HashSet<>();
        for (Map<String, SynconeCampo> row : rows) {
            String checkCols[] = {"display_name", "initials", "username"};
            for (String colname : checkCols) {
                String v = row.get(colname).getObj().toString();
                if (StringUtils.isNotBlank(v)) {
                    if (!usernames.add(v.toLowerCase().trim())) {
                        showErrorMessage(getString(R.string.DUPUSER) + " (" + v.trim() + ")", false);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public int countNewUsers() {
        int count = 0;
        for (Map<String, SynconeCampo> row : rows) {
            // A blank id marks a row not yet stored in the database.
            if (StringUtils.isBlank(row.get("id").getObj().toString())) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean rowIsSelected(int rowIndex) {
        return selectedRowIndex == rowIndex;
    }

    @Override
    public void rowToggleSelection(int rowIndex) {
        // Tapping the selected row clears the selection; tapping any other row moves the single
        // selection to it.
        this.selectedRowIndex = rowIsSelected(rowIndex) ? -1 : rowIndex;
        rowsAdapter.notifyDataSetChanged();
        updateToolbarButtonsEnabling();
    }

    public Map<String, SynconeCampo> rowGetSelected() {
        if (selectedRowIndex >= 0 && selectedRowIndex < rows.size()) {
            return rows.get(this.selectedRowIndex);
        }
        else {
            return null;
        }
    }

    @Override
    public void rowCampoHasBeenSelected(SynconeCampo campo) {
        editorOpen(campo);
    }

    @Override
    public void editorOpen(SynconeCampo campo) {
        if (campo != null) {
            if (campo.getPermessiEditazione() > 0) {
                editor.open(campo, this);
            }
            else {
                Integer rowIndex = rowIndexForCampo(campo);
                if (rowIndex != null) {
                    rowToggleSelection(rowIndex);
                }
            }
        }
        else {
            editor.close();
        }
    }

    @Override
    public Map<String, SynconeCampo> editorGetCampiPerNome(SynconeCampo campo) {
        return rowForCampo(campo);
    }

    @Override
    public void didChangeObject(SynconeCampo campo, Object value) {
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
     * Moves through the fixed order categories, is_user, is_admin, easy, display_name, initials.
     * The ends return null, and so do username, id and gguid. For example, next from easy gives
     * display_name, and previous from categories gives null.
     */
    private SynconeCampo editorFindPreviousOrNext(SynconeCampo campo, boolean next) {
        Map<String, SynconeCampo> row = rowForCampo(campo);
        if (row == null) {
            return null;
        }

        if (next) {
            if (campo.getNomeCampo().equals("categories")) {
                return row.get("is_user");
            }
            else
            if (campo.getNomeCampo().equals("is_user")) {
                return row.get("is_admin");
            }
            else
            if (campo.getNomeCampo().equals("is_admin")) {
                return row.get("easy");
            }
            else
            if (campo.getNomeCampo().equals("easy")) {
                return row.get("display_name");
            }
            else
            if (campo.getNomeCampo().equals("display_name")) {
                return row.get("initials");
            }
        }
        else {
            if (campo.getNomeCampo().equals("initials")) {
                return row.get("display_name");
            }
            else
            if (campo.getNomeCampo().equals("display_name")) {
                return row.get("easy");
            }
            else
            if (campo.getNomeCampo().equals("easy")) {
                return row.get("is_admin");
            }
            else
            if (campo.getNomeCampo().equals("is_admin")) {
                return row.get("is_user");
            }
            else
            if (campo.getNomeCampo().equals("is_user")) {
                return row.get("categories");
            }
        }

        return null;
    }


    /**
     * Runs on the main thread for every completed sync, including ones not started by save. It
     * reloads from the database without the snapshot, dismisses the overlay, and runs the scripts
     * for the queued usernames, continuing past script errors. When they finish, it clears the
     * queue and calls the stored callback once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSynconeEvent(SynconeEvents.Complete event) {
        loadUtentiFromDB(true);
        clearSelectionAndRefreshList();
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        ScriptUtils.runScripts(this, getScriptPerUtentiModificati(this, syncone, syncSaveCallbackUsernames), new ScriptUtils.ScriptsRunnerCallback() {
            @Override
            public boolean onScriptErrorDismissWillContinue(Script script, String title, String description) {
                return true;
            }

            @Override
            public void onScriptsCompleted() {
                syncSaveCallbackUsernames.clear();
                if (syncSaveCallback != null) {
                    syncSaveCallback.onSaved();
                    syncSaveCallback = null;
                }
            }
        });
    }


    @Override
    public Operazionale.DataSource editorGetDataSource() {
        return null;
    }


    @Override
    public ProgressOverlayUtil getProgressOverlay() {
        FragmentActivity activity = getActivity();
        // An overlay is returned only when the host is a SettaggiActivity; any other host gets
        // null.
        if (activity instanceof SettaggiActivity) {
            return ((SettaggiActivity) activity).getProgressOverlay();
        }
        return null;
    }


    @Override
    public FragmentManager getOwnFragmentManager() {
        // Editor dialogs use the child fragment manager, so they belong to this fragment.
        return getChildFragmentManager();
    }


    @Override
    public void onScrollChange(CompatHorizontalScrollView scroll, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Shifts the toolbar by the horizontal scroll so it stays in view; for example, scrollX
        // 300 sets a translationX of 300.
        toolbar.setTranslationX(scrollX);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores every row, including unsaved edits, as ContentValues. These fields must be filled
        // before the Icepick call at the end, which writes them to the bundle.
        rowsInstanceState = new ArrayList<>();
        for (Map<String, SynconeCampo> row : rows) {
            rowsInstanceState.add(SynconeUtils.recordToContentValues(row.values()));
        }

        // Cleared first so that a closed editor, or one whose row is gone, records nothing.
        editorOpenedRowIndex = null;
        editorOpenedFieldName = null;
        SynconeCampo openedCampo = editor.getOpenedCampo();
        if (openedCampo != null) {
            Integer rowIndex = rowIndexForCampo(openedCampo);
            if (rowIndex != null) {
                editorOpenedRowIndex = rowIndex;
                editorOpenedFieldName = openedCampo.getNomeCampo();
            }
        }

        Icepick.saveInstanceState(this, outState);
    }


    @Override
    public void onDestroyView() {
        // The editor and adapter are dropped together with the views, and unbind clears the bound
        // view fields.
        editor = null;
        rowsAdapter = null;
        unbinder.unbind();
        super.onDestroyView();
    }
}
