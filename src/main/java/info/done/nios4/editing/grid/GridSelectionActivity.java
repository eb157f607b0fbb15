/*
 * Popup screen that shows a grid of one table's rows for selection only. Callers start it with
 * buildIntent or startActivity, passing the table name as the tablename extra. onCreate looks that
 * name up in so_tables to set the translated title, and on a first creation adds a selection-only
 * GridFragment to the grid container. As the fragment's owner it supplies no editor and no
 * progress overlay, and it ignores reminder navigation requests.
 */
package info.done.nios4.editing.grid;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import info.done.nios4.R;
import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;
import info.done.nios4.utils.ui.PopupActivity;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeTable;
import info.done.syncone.SynconeTranslations;

import java.util.List;

public class GridSelectionActivity extends PopupActivity implements GridFragment.Owner {

    @BindView(R.id.title) TextView titleView;

    public static void startActivity(Context context, String tableName) {
        context.startActivity(buildIntent(context, tableName));
    }

    public static Intent buildIntent(Context context, String tableName) {
        Intent intent = new Intent(context, GridSelectionActivity.class);
        intent.putExtra("tablename", tableName);
        return intent;
    }

    @Override
    protected void notificationGoRequest(ReminderNotificationReceiverActivity.Callback callback) {
        //Ignorato
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_grid);
        ButterKnife.bind(this);

        String tableName = getIntent().getStringExtra("tablename");

        Syncone s = DatabaseManager.getCurrentSynconeNN(this);
        // The lookup is case-insensitive, so the extra need not match the stored name's case; the
        // first matching row builds the table.
        List<ContentValues> tablesJson = s.modelForTable("so_tables", null, null, "tablename = ? COLLATE NOCASE", new String[] {tableName});
        SynconeTable table = new SynconeTable(Syncone.getFirst(tablesJson));
        titleView.setText(SynconeTranslations.get().map(this, table.getEtichetta()));

        //Fragment
        if (savedInstanceState == null) {
            GridFragment gridFragment = GridFragment.newInstanceForSelectionOnly(tableName);
            getSupportFragmentManager().beginTransaction().replace(R.id.grid_container, gridFragment).commit();
        }

    }

    @OnClick(R.id.close)
    void close() {
        onBackPressed();
    }

    /**
     * Both owner hooks return null, so the fragment gets no editor or overlay from this screen.
     */
    @Override
    public CampoEditorManager getEditor() {
        return null;
    }

    @Override
    public ProgressOverlayUtil getProgressOverlay() {
        return null;
    }
}
