/*
 * Popup that hosts a GridFragment for one table. onCreate looks up the table's row in so_tables to
 * show its translated label as the title. It adds the fragment only on first creation. It owns the
 * CampoEditorManager and the progress overlay that the fragment reaches through
 * GridFragment.Owner. Back, and the close button, go through onBackPressed.
 */
package info.done.nios4.editing.grid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import info.done.nios4.R;
import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.utils.ui.PopupActivity;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeTable;
import info.done.syncone.SynconeTranslations;

/**
 * Popup that edits the rows of one table in a GridFragment. It is opened with the table name in
 * the "tablename" extra; leaving it with pending changes asks whether to save them.
 */
public class GridActivity extends PopupActivity implements GridFragment.Owner {

    /**
     * Lent to the fragment through getEditor; it receives savedInstanceState when built.
     */
    private CampoEditorManager editor;
    private ProgressOverlayUtil progressOverlay;

    public static void startActivity(Context context, String tableName) {
        context.startActivity(new Intent(context, GridActivity.class).putExtra("tablename", tableName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_grid);
        // The close button takes the same path as Back, so it also closes an open editor and asks
        // about unsaved changes.
        findViewById(R.id.close).setOnClickListener(v -> onBackPressed());

        editor = new CampoEditorManager(this, savedInstanceState);
        progressOverlay = new ProgressOverlayUtil(this, findViewById(R.id.progress_overlay));

        String tableName = getIntent().getStringExtra("tablename");
        Syncone s = DatabaseManager.getCurrentSynconeNN(this);
        // The so_tables row whose tablename matches the extra, ignoring case; the table label for
        // the title comes from it.
        SynconeTable table = new SynconeTable(Syncone.getFirst(s.modelForTable("so_tables", null, null, "tablename = ? COLLATE NOCASE", new String[]{tableName})));
        ((TextView) findViewById(R.id.title)).setText(SynconeTranslations.get().map(this, table.getEtichetta()));

        // After recreation the fragment manager restores the existing GridFragment, whose rows
        // come back from its saved state; replacing it would reload them from the database.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.grid_container, GridFragment.newInstance(tableName)).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Un editor aperto si chiude per primo; poi si chiede se salvare le modifiche pendenti
        GridFragment fragment = (GridFragment) getSupportFragmentManager().findFragmentById(R.id.grid_container);
        if (editor.isOpen()) {
            editor.close();
        } else if (fragment != null && fragment.hasChanges()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.PENDING_CHANGES_TTL_SAVE);
            // Yes leaves only from the save callback, so when a save check fails the popup stays
            // open with its changes.
            builder.setPositiveButton(R.string.YES, (dialog, which) -> fragment.save(GridActivity.super::onBackPressed));
            builder.setNegativeButton(R.string.NO, (dialog, which) -> GridActivity.super.onBackPressed());
            // Cancel has no listener: the dialog closes and the popup stays as it is.
            builder.setNeutralButton(R.string.CANCEL, null);
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The overlay is released before the activity is destroyed.
        progressOverlay.unbind();
        super.onDestroy();
    }

    @Override
    protected void notificationGoRequest(Callback callback) {
        finish();
        callback.go(this);
    }

    @Override
    public CampoEditorManager getEditor() {
        return editor;
    }

    @Override
    public ProgressOverlayUtil getProgressOverlay() {
        return progressOverlay;
    }
}
