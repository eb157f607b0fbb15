/*
 * Shows a read-only grid of rows that a script delivers as a sticky FormTable event on the
 * EventBus, matched by the UID passed in the launching intent. After onStart registers the
 * activity, onFormTable picks the visible columns, builds the header cells and attaches a
 * GridAdapter over the rows. Tapping a cell opens the CampoEditorManager when the field is
 * editable, and previous/next moves along the visible columns of the same row. Confirm and close
 * both go through onBackPressed, which first closes an open editor and otherwise finishes and
 * posts a DismissEvent with the UID and how the table was closed.
 */
package info.done.nios4.script;

import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import info.done.nios4.R;
import info.done.nios4.R2;
import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.editing.grid.GridAdapter;
import info.done.nios4.editing.grid.GridBaseAdapter;
import info.done.nios4.editing.grid.GridViewManager;
import info.done.nios4.editing.grid.preferences.GridPreferences;
import info.done.nios4.editing.grid.preferences.GridPreferencesUtils;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;
import info.done.nios4.utils.ui.ActivityUtils;
import info.done.syncone.SynconeCampo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScriptFormTableActivity extends ReminderNotificationReceiverActivity implements SynconeCampo.Owner, GridBaseAdapter.Owner, CampoEditorManager.Owner {

    @BindView(R2.id.title) TextView title;
    @BindView(R2.id.rows) RecyclerView rowsList;
    @BindView(R2.id.rows_header) LinearLayout rowsHeader;
    @BindView(R2.id.rows_header_and_toolbar) ViewGroup rowsHeaderAndToolbar;

    private CampoEditorManager editor;
    private String formTableUID;
    /**
     * Starts true, so any back press that does not come from confirm is reported as closed with
     * the X.
     */
    private boolean closeWithX = true;

    /**
     * Both stay null until a matching FormTable arrives; the row lookup and navigation methods
     * expect onFormTable to have run first.
     */
    private List<String> fieldsVisible = null;
    private List<Map<String, SynconeCampo>> rows = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_script_form_table);
        ButterKnife.bind(this);

        // Only on first creation, so recreating the activity after a configuration change does not
        // replay the opening fade.
        if (savedInstanceState == null) {
            ActivityUtils.overrideTransitionOpenWithFade(this);
        }

        this.formTableUID = getIntent().getStringExtra("formTableUID");

        // Lock the current orientation on API levels below 26
        if (Build.VERSION.SDK_INT < 26) ActivityUtils.lockCurrentOrientation(this);

        this.editor = new CampoEditorManager(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here delivers a sticky FormTable that was posted before the activity
        // started, so the grid is built even when the script posted first.
        EventBus.getDefault().register(this);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onFormTable(ScriptLibrary.FormTable formTable) {
        // Events for other tables are left sticky for their own screen; the matching one is
        // removed so a later onStart does not rebuild the grid over the current rows.
        if (formTable.getUid().equals(this.formTableUID)) {
            EventBus.getDefault().removeStickyEvent(formTable);

            title.setText(StringUtils.defaultIfBlank(formTable.getTitle(), ""));

            this.fieldsVisible = new ArrayList<>();
            this.rows = formTable.getRows();

            List<SynconeCampo> fields = formTable.getFields();
            for (SynconeCampo field : fields) {
                // A field becomes a column only when flagged as a column and its view permission
                // is positive; the list keeps getFields() order, which is the order previous/next
                // navigation follows.
                if (!field.getVisualizzaColonna()) continue;
                if (field.getPermessiVisualizzazione() <= 0) continue;
                this.fieldsVisible.add(field.getNomeCampo());
            }

            List<GridPreferences.Column> columns = GridPreferencesUtils.columnsFromFields(fields, this.fieldsVisible);

            GridViewManager.HeaderCellsInfo headerCellsInfo = GridViewManager.createHeaderCells(this, getLayoutInflater(), rowsHeader, columns, false);

            // The list's top margin is set to the measured height of the header and toolbar block
            // so the first row starts below it.
            rowsHeaderAndToolbar.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ((ViewGroup.MarginLayoutParams) rowsList.getLayoutParams()).setMargins(0, rowsHeaderAndToolbar.getMeasuredHeight(), 0, 0);

            GridAdapter adapter = new GridAdapter(this, headerCellsInfo.colsWidthFactor, this, rows, columns);
            adapter.setShowSelectCheckboxes(false);
            adapter.setShowCheckFieldsAsEditableCheckboxes(true);
            rowsList.setAdapter(adapter);
            rowsList.setLayoutManager(new LinearLayoutManager(this));
            // Disable item animations
            rowsList.setItemAnimator(null);

        }
    }

    /**
     * Row selection is not offered here: no row is ever selected and toggling does nothing,
     * matching the hidden select checkboxes.
     */
    @Override
    public boolean rowIsSelected(int position) {
        return false;
    }

    @Override
    public void rowToggleSelection(int position) { }

    /**
     * Matches by identity, not equals: the row is the one whose entry under the field's name is
     * this exact object, so two rows holding equal values still resolve correctly; a null or
     * unknown field gives null.
     */
    @Nullable
    public Map<String, SynconeCampo> rowForCampo(SynconeCampo campo) {
        if (campo != null) {
            String fieldName = campo.getNomeCampo();
            for (Map<String, SynconeCampo> row : this.rows) {
                if (row.get(fieldName) == campo) return row;
            }
        }

        return null;
    }

    @Nullable
    public Integer rowIndexForCampo(SynconeCampo campo) {
        // When no row is found, indexOf searches for null and gives -1, which is returned as null.
        int indexOfRow = rows.indexOf(rowForCampo(campo));
        return (indexOfRow >= 0 ? indexOfRow : null);
    }

    @Override
    public Operazionale.DataSource editorGetDataSource() {
        return null;
    }

    @Override
    public void didChangeObject(SynconeCampo campo, Object object) { }

    @Override
    public void rowCampoHasBeenSelected(SynconeCampo campo) {
        this.editorOpen(campo);
    }

    @Override
    public void editorOpen(SynconeCampo campo) {
        // Only a positive edit permission opens the editor; a null field or one without edit
        // permission closes any editor that is open.
        if (campo != null && campo.getPermessiEditazione() > 0) {
            this.editor.open(campo, this);
        }
        else {
            this.editor.close();
        }
    }

    @Override
    public Map<String, SynconeCampo> editorGetCampiPerNome(SynconeCampo campo) {
        return rowForCampo(campo);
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
     * Finds the field's position in fieldsVisible, steps one left or right and returns that
     * column's field from the same row. With visible [a, b, c], going next from a where b has zero
     * edit permission recurses from b and returns c. Null comes back past either end, when the row
     * is not found or when the row lacks the target column.
     */
    private SynconeCampo editorFindPreviousOrNext(SynconeCampo campo, boolean findNext) {
        if (campo == null) return null;
        String campoName = campo.getNomeCampo();

        for (String nomeField : this.fieldsVisible) {
            if (StringUtils.equals(nomeField, campoName)) {
                int indexOfField = this.fieldsVisible.indexOf(nomeField);
                if (indexOfField >= 0) {
                    int targetIndex = indexOfField + (findNext ? +1 : -1);
                    if (targetIndex >= 0 && targetIndex < this.fieldsVisible.size()) {
                        Map<String, SynconeCampo> currentRow = rowForCampo(campo);
                        if (currentRow != null) {
                            nomeField = this.fieldsVisible.get(targetIndex);
                            SynconeCampo nextCampo = currentRow.get(nomeField);
                            if (nextCampo != null) {
                                // Skip fields that are not editable or have field type 4
                                if (nextCampo.getPermessiEditazione() == 0 || nextCampo.getTipoCampo() == 4) {
                                    return this.editorFindPreviousOrNext(nextCampo, findNext);
                                }
                                else
                                    return nextCampo;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Clearing the flag before onBackPressed makes the DismissEvent report a confirm rather than a
     * close.
     */
    @OnClick(R2.id.confirm) void confirm() {
        closeWithX = false;
        onBackPressed();
    }

    @OnClick(R2.id.close) void close() {
        closeWithX = true;
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the editor and keeps the table; a further press
        // dismisses it.
        if (this.editor.isOpen()) {
            this.editor.close();
            return;
        }

        super.onBackPressed();
        EventBus.getDefault().post(new ScriptLibrary.FormTable.DismissEvent(this.formTableUID, closeWithX));
        ActivityUtils.overrideTransitionCloseWithFade(this);
    }

    @Override
    protected void onStop() {
        // Pairs with the registration in onStart so the activity receives events only while
        // started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void notificationGoRequest(ReminderNotificationReceiverActivity.Callback callback) {
        // The editor is closed first so onBackPressed really finishes the activity instead of
        // stopping at the editor, before the callback continues with this activity.
        if (this.editor.isOpen()) this.editor.close();
        onBackPressed();
        callback.go(this);
    }

}
