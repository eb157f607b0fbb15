/*
 * Shows the output of a report script as an editable grid. On attach it loads the report row by
 * gguid, decrypts its body, builds the main script from REP2, collects the ACTIONS entries and
 * exposes the filter and table objects from ReportParametersFragment to the script as globals.
 * onStart launches that script after the view exists; completion sets ok and calls refreshTable,
 * which builds header cells and a GridAdapterWithSums from the table's rows. The actions menu runs
 * extra scripts against the same table objects or exports the table to CSV, editable cells edit
 * through the host activity's CampoEditorManager, and onDestroyView detaches the fragment from the
 * cells it claimed.
 */
package info.done.nios4.report;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.editing.editor.CampoEditorManager;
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
import info.done.nios4.purchase.PurchaseUtils;
import info.done.nios4.script.Script;
import info.done.nios4.script.ScriptLibrary;
import info.done.nios4.script.ScriptUtils;
import info.done.nios4.utils.ui.CompatHorizontalScrollView;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * One instance acts as cell owner, grid owner, script implementation and editor owner, so this
 * same object is handed to the script builder, the adapter and each editable field.
 */
public class ReportScriptTableFragment extends Fragment implements SynconeCampo.Owner, GridBaseAdapter.Owner, ScriptLibrary.Program.Implementation, CampoEditorManager.Owner {


    /**
     * The so_reports row for the gguid argument; reportname and reportbody are read from it.
     */
    private ContentValues report;
    /**
     * Set only when the main script completes; while false, refreshTable and onDestroyView leave
     * the grid and cells untouched, so a failed or unfinished script leaves the table empty.
     */
    private boolean ok = false;
    /**
     * Each non-null JSON object from the ACTIONS array, in array order; each becomes a menu entry
     * in showActions.
     */
    private List<JSONObject> reportActions = new ArrayList<>();
    /**
     * Obtained from ReportParametersFragment's static getters and exposed to scripts under the
     * globals filtertable and reporttable.
     */
    private ScriptLibrary.ReportFilter scriptFilter;
    private ScriptLibrary.ReportTable scriptTable;
    private Script script = null;
    /**
     * Set back to false in onAttach and to true when onStart posts the start, so the main script
     * runs at most once per attach even if the fragment is stopped and started again.
     */
    private boolean scriptRun = false;
    /**
     * Null until refreshTable runs with ok true; didChangeObject checks for that.
     */
    private GridAdapterWithSums rowsAdapter = null;
    private Unbinder unbinder;

    @BindView(R.id.back) View toolbarBackButton;
    @BindView(R.id.close) View toolbarCloseButton;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.rows_horizontal_scroll) CompatHorizontalScrollView rowsHorizontalScroll;
    @BindView(R.id.rows_header) LinearLayout rowsHeader;
    @BindView(R.id.progress) View progress;
    @BindView(R.id.rows) RecyclerView rowsList;

    private ProgressOverlayUtil progressOverlay;

    /**
     * onAttach reads the gguid argument to look up the report row, so the fragment must be created
     * here or with the same argument.
     */
    public static ReportScriptTableFragment newInstance(String gguid) {
        ReportScriptTableFragment fragment = new ReportScriptTableFragment();
        Bundle args = new Bundle();
        args.putString("gguid", gguid);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * No view exists yet, so the script listener guards refreshTable with getView. A JSONException
     * from reportbody or from the decrypted BODY is logged and passed to showErrorAndClose, which
     * throws when the host is not a ReportBaseActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final Syncone syncone = DatabaseManager.getCurrentSynconeNN(requireContext());
        report = syncone.modelForTable("so_reports", getArguments().getString("gguid"));
        try {
            JSONObject reportBody = new JSONObject(report.getAsString("reportbody"));
            JSONObject body = new JSONObject(Syncone.decrypt(reportBody.getString("BODY")));
            String rep = body.optString("REP2");
            script = ScriptUtils.buildScript(this, syncone, SynconeUtils.randomGguid(), report.getAsString("reportname"), rep, null);
            // setScript ties each shared object to this script; runReportAction later points them
            // at its own action script.
            scriptFilter = ReportParametersFragment.getScriptFilterObject();
            scriptTable = ReportParametersFragment.getScriptTableObject();
            scriptFilter.setScript(script);
            scriptTable.setScript(script);
            // Cleared first so a second attach of the same instance does not duplicate menu
            // entries.
            reportActions.clear();
            JSONArray reportActionsArray = body.optJSONArray("ACTIONS");
            if (reportActionsArray != null) {
                for (int i=0; i<reportActionsArray.length(); i++) {
                    JSONObject reportAction = reportActionsArray.optJSONObject(i);
                    if (reportAction != null) {
                        reportActions.add(reportAction);
                    }
                }
            }
            // Reset so the next onStart starts the script built here.
            scriptRun = false;
            script.setGlobal("filtertable", scriptFilter);
            script.setGlobal("reporttable", scriptTable);
            script.addListener(new Script.SimpleListener() {
                @Override
                public void onScriptStarted(final Script script) {
                    showProgress();
                }
                @Override
                public void onScriptError(final Script script, final String scriptName, final String message) {
                    hideProgress();
                    // An error in the main script closes the report, while action-script errors
                    // only show a message.
                    showErrorAndClose(new Exception("Script " + scriptName + ": " + message));
                }
                @Override
                public void onScriptCompleted(final Script script) {
                    hideProgress();
                    ReportScriptTableFragment.this.ok = true;
                    // If the script finishes before onCreateView, ok is already true and
                    // onCreateView's own refreshTable shows the result; if it finishes after the
                    // view is gone, nothing is drawn.
                    if (getView()!=null) {
                        refreshTable();
                    }
                }
            });
        } catch (JSONException e) {
            Timber.e(e);
            showErrorAndClose(e);
        }
    }


    /**
     * hideProgress runs only after binding, so the progress view starts hidden, and refreshTable
     * here covers a script that completed before the view existed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_script_table, container, false);
        unbinder = ButterKnife.bind(this, view);
        title.setText(getTitle());
        progressOverlay = new ProgressOverlayUtil(view.getContext(), view.findViewById(R.id.progress_overlay));
        hideProgress();
        refreshTable();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        String reportName = report.getAsString("reportname");
        App app = (App) requireActivity().getApplication();
        app.analyticsSendScreen("Report: " + StringUtils.defaultIfBlank(reportName, "?"));

        // Inside ReportScriptTableActivity only the close button shows, and elsewhere only back.
        // INVISIBLE keeps the hidden button's space in the toolbar.
        boolean isDialog = requireActivity() instanceof ReportScriptTableActivity;
        toolbarBackButton.setVisibility(isDialog ? View.INVISIBLE : View.VISIBLE);
        toolbarCloseButton.setVisibility(isDialog ? View.VISIBLE : View.INVISIBLE);

        // The start is posted on the view with a 500 ms delay, so script.start runs on the main
        // thread after onStart has returned.
        if (script != null && !scriptRun) {
            View v = getView();
            if (v != null) {
                scriptRun = true;
                v.postDelayed(() -> {
                    script.start();
                }, 500);
            }
        }
    }


    /**
     * Falls back to the REPORTS string when reportname is null, empty or only whitespace.
     */
    private String getTitle() {
        String title = report.getAsString("reportname");
        title = StringUtils.defaultIfBlank(title, getString(R.string.REPORTS));
        return title;
    }


    /**
     * Rebuilds the header and adapter from scratch on each call, after the main script and after
     * every action script.
     */
    private void refreshTable() {
        ScriptLibrary.ReportTable reportTable = ReportParametersFragment.getScriptTableObject();
        if (ok && reportTable != null) {
            Context context = requireContext();
            List<GridPreferences.Column> columns = GridPreferencesUtils.columnsFromFields(reportTable.fields, reportTable.fieldsVisible);
            GridViewManager.HeaderCellsInfo headerCellsInfo = GridViewManager.createHeaderCells(context, LayoutInflater.from(context), rowsHeader, columns);
            // The report grid has no selection, so the header checkbox cell is hidden, in step
            // with setShowSelectCheckboxes(false).
            headerCellsInfo.headerViewForCheckbox.setVisibility(View.GONE);

            // Only cells with positive edit permission get this fragment as owner, so edits there
            // call back into didChangeObject; onDestroyView clears exactly the same set.
            for (Map<String, SynconeCampo> row: reportTable.rows) {
                for (SynconeCampo campo: row.values()) {
                    if (campo.getPermessiEditazione() > 0) {
                        campo.setOwner(this);
                    }
                }
            }

            // Example: fieldsWithSums [b] yields the map {b: fieldsByName.get(b)}; a name missing
            // from fieldsByName maps to null.
            Map<String, SynconeCampo> fieldsWithSums = new HashMap<>();
            for (String fieldName: reportTable.fieldsWithSums) {
                fieldsWithSums.put(fieldName, reportTable.fieldsByName.get(fieldName));
            }
            rowsAdapter = new GridAdapterWithSums(context, headerCellsInfo.colsWidthFactor, this, reportTable.rows,
                    columns, fieldsWithSums);
            rowsAdapter.setShowSelectCheckboxes(false);
            rowsAdapter.setShowCheckFieldsAsEditableCheckboxes(true);
            rowsList.setAdapter(rowsAdapter);
            rowsList.setLayoutManager(new LinearLayoutManager(context));
            rowsList.setItemAnimator(null);

            // Riporta lo scroll orizzontale all'inizio
            rowsHorizontalScroll.post(() -> rowsHorizontalScroll.scrollTo(0, 0));
        }
    }


    /**
     * Lists each report action first, then the CSV export entry; the clicked view anchors the
     * popup.
     */
    @OnClick(R.id.actions)
    void showActions(View v) {
        NiosMenu menu = NiosMenu.create();
        Activity activity = requireActivity();
        for (JSONObject reportAction : reportActions) {
            menu.addItem(new NiosMenuItem()
                    .label(reportAction.optString("NAME"))
                    .icon(R.drawable.script)
                    .click((m, i) -> runReportAction(reportAction)));
        }

        menu.addItem(new NiosMenuItem()
                .label(getString(R.string.EXPORT_CSV_EXCEL))
                .icon(R.drawable.export)
                .click((m, i) -> {
                    // While export still has to be purchased, the purchase screen opens instead of
                    // exporting.
                    if (ModuloCSVExport.isExportPurchasable(activity)) {
                        PurchaseUtils.startPurchaseUnlockActivity(activity);
                    } else {
                        Syncone syncone = DatabaseManager.getCurrentSyncone(activity);
                        ScriptLibrary.ReportTable reportTable = ReportParametersFragment.getScriptTableObject();
                        if (syncone!=null && reportTable!=null) {
                            List<ContentValues> fieldsValues = new ArrayList<>();
                            // Column descriptions come only from visible fields, each tagged with
                            // its name under fieldname, while every row is converted from all of
                            // its cells.
                            for(String fieldName: reportTable.fieldsVisible) {
                                SynconeCampo fieldModel = reportTable.fieldsByName.get(fieldName);
                                ContentValues fieldValues = fieldModel.toContentValues();
                                fieldValues.put("fieldname", fieldName);
                                fieldsValues.add(fieldValues);
                            }
                            List<ContentValues> recordsValues = new ArrayList<>();
                            for (Map<String, SynconeCampo> record: reportTable.rows) {
                                recordsValues.add(SynconeUtils.recordToContentValues(record.values()));
                            }
                            ModuloCSVExport.export(requireActivity(), recordsValues, fieldsValues, getTitle(), true, reportTable.fieldsWithSums);
                        }
                    }
                }));
        menu.showAsPopup(requireContext(), v, 250, true);
    }


    /**
     * An action whose REP is blank does nothing. The script name falls back to reportname when
     * NAME is absent. The action script gets the same filter and table objects, so its changes to
     * the table show after refreshTable.
     */
    private void runReportAction(JSONObject reportAction) {
        String name = reportAction.optString("NAME", report.getAsString("reportname"));
        String rep = reportAction.optString("REP");
        if (StringUtils.isNotBlank(rep)) {
            final Syncone syncone = DatabaseManager.getCurrentSynconeNN(requireContext());
            Script actionScript = ScriptUtils.buildScript(this, syncone, SynconeUtils.randomGguid(), name, rep, null);
            // After this the shared objects stay tied to the action script, not the main one.
            scriptFilter.setScript(actionScript);
            scriptTable.setScript(actionScript);
            actionScript.setGlobal("filtertable", scriptFilter);
            actionScript.setGlobal("reporttable", scriptTable);
            actionScript.addListener(new Script.SimpleListener() {
                @Override
                public void onScriptStarted(final Script script) {
                    showProgress();
                }
                @Override
                public void onScriptError(final Script script, final String scriptName, final String message) {
                    hideProgress();
                    showError(new Exception("Script " + scriptName + ": " + message));
                }
                @Override
                public void onScriptCompleted(final Script script) {
                    hideProgress();
                    if (getView()!=null) {
                        refreshTable();
                    }
                }
            });
            // Started at once, unlike the main script's delayed start.
            actionScript.start();
        }
    }


    /**
     * Only ReportActivity and ReportScriptTableActivity hosts provide an editor; with any other
     * host this returns null and editorOpen does nothing.
     */
    public CampoEditorManager getEditor() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ReportActivity) {
            return ((ReportActivity) activity).getEditor();
        } else if (activity instanceof ReportScriptTableActivity) {
            return ((ReportScriptTableActivity) activity).getEditor();
        } else {
            return null;
        }
    }


    /**
     * A null or read-only cell closes any open editor instead of opening one.
     */
    @Override
    public void editorOpen(SynconeCampo campo) {
        CampoEditorManager editor = getEditor();
        if (editor != null) {
            boolean canOpen = campo != null && campo.getPermessiEditazione()>0;
            if (canOpen) {
                editor.open(campo, this, true);
            } else {
                editor.close();
            }
        }
    }


    /**
     * Only recomputes the sums row, and only when the adapter exists and has one.
     */
    @Override
    public void didChangeObject(SynconeCampo campo, Object object) {
        if (campo!=null && campo.getPermessiEditazione()>0 && rowsAdapter!=null && rowsAdapter.hasSumsRow()) {
            rowsAdapter.refreshSumsRow();
        }
    }


    /**
     * No data source, field map or previous/next navigation is offered to the editor; these
     * methods all return null.
     */
    @Override
    public Operazionale.DataSource editorGetDataSource() {
        return null;
    }

    /**
     * Editor fragments go into this fragment's child manager.
     */
    @Override
    public FragmentManager getOwnFragmentManager() {
        return getChildFragmentManager();
    }

    @Override
    public Map<String, SynconeCampo> editorGetCampiPerNome(SynconeCampo campo) {
        return null;
    }

    @Override
    public SynconeCampo editorGetPreviousCampo(SynconeCampo campo) {
        return null;
    }

    @Override
    public SynconeCampo editorGetNextCampo(SynconeCampo campo) {
        return null;
    }


    /**
     * progress is null before binding and after unbind, and script callbacks can arrive at either
     * time, hence the check here and in hideProgress.
     */
    private void showProgress() {
        if (progress!=null) {
            progress.setVisibility(View.VISIBLE);
        }
    }


    private void hideProgress() {
        if (progress!=null) {
            progress.setVisibility(View.GONE);
        }
    }


    /**
     * Back and close both defer to the activity's back handling; only their visibility differs by
     * host.
     */
    @OnClick(R.id.back)
    void back() {
        requireActivity().onBackPressed();
    }


    @OnClick(R.id.close)
    void close() {
        requireActivity().onBackPressed();
    }


    /**
     * Does nothing when the host is not a ReportBaseActivity.
     */
    private void showError(Exception e) {
        if (getActivity() != null && getActivity() instanceof ReportBaseActivity) {
            ((ReportBaseActivity) getActivity()).showError(e);
        }
    }


    /**
     * Without a ReportBaseActivity host the error is rethrown as a RuntimeException, whether it
     * came from onAttach or a script callback.
     */
    private void showErrorAndClose(Exception e) {
        if (getActivity() != null && getActivity() instanceof ReportBaseActivity) {
            ((ReportBaseActivity) getActivity()).showErrorAndClose(e);
        } else {
            throw new RuntimeException(e);
        }
    }


    /**
     * The script and table objects outlive the view, so the cell owners set in refreshTable are
     * cleared here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressOverlay != null) progressOverlay.unbind();
        // The binding clears its target on unbind, so calling it a second time would throw.
        unbinder.unbind();

        // Rimuove ciascun owner dai campi aggiunti alle righe
        ScriptLibrary.ReportTable reportTable = ReportParametersFragment.getScriptTableObject();
        if (ok && reportTable != null) {
            for (Map<String, SynconeCampo> row: reportTable.rows) {
                for (SynconeCampo campo: row.values()) {
                    if (campo.getPermessiEditazione() > 0) {
                        campo.setOwner(null);
                    }
                }
            }
        }
    }


    @Override
    public void rowToggleSelection(int position) {
        // Non implementato
    }

    @Override
    public boolean rowIsSelected(int position) {
        // Non implementato
        return false;
    }

    /**
     * Selecting a cell in the grid goes straight to editorOpen, which checks edit permission.
     */
    @Override
    public void rowCampoHasBeenSelected(SynconeCampo campo) {
        editorOpen(campo);
    }

    /**
     * Null until onCreateView creates it.
     */
    @Override
    public ProgressOverlayUtil getProgressOverlay() {
        return progressOverlay;
    }
}
