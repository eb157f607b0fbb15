/*
 * Screen where the user edits grid preferences for one table. It can toggle each field's
 * visibility, set a column width in a dialog, or drag fields into a new order. onCreate loads the
 * table's so_fields rows and GridPreferences, then wires the adapter and the drag helper. Each
 * edit changes the shared GridPreferences object and sets preferencesChanged. Closing or going
 * back saves once, only if something changed, and posts a sticky GridPreferencesChanged event
 * naming the table.
 */
package info.done.nios4.editing.grid.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import info.done.nios4.R;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;
import info.done.nios4.utils.ui.ActivityUtils;
import info.done.nios4.utils.ui.SeekBarUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeTranslations;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GridPreferencesActivity extends ReminderNotificationReceiverActivity implements GridPreferencesAdapter.Listener {

    @BindView(R.id.list)
    RecyclerView list;

    private GridPreferences preferences;
    /**
     * Set by every edit and cleared only after a successful save, so an unchanged screen writes
     * nothing.
     */
    private boolean preferencesChanged= false;
    private GridPreferencesAdapter adapter;


    /**
     * The table name travels as the tablename extra, which getTablename reads back.
     */
    public static void startActivity(Context context, String tablename) {
        context.startActivity(new Intent(context, GridPreferencesActivity.class).putExtra("tablename", tablename));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_grid_preferences);
        ButterKnife.bind(this);

        // The fade runs only on first creation, not when the activity is recreated with saved
        // state.
        if (savedInstanceState == null) {
            ActivityUtils.overrideTransitionOpenWithFade(this);
        }

        // Load preferences
        Syncone mdb = DatabaseManager.getCurrentSynconeNN(this);
        boolean shouldCloseDatabase = mdb.openDatabase();
        // COLLATE NOCASE makes the table name match case-insensitive; only rows passing the eli
        // filter become fields.
        List<ContentValues> allFields = mdb.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE AND eli == 0", new String[]{getTablename()});
        preferences= GridPreferences.load(mdb, getTablename(), allFields);
        if (shouldCloseDatabase) {
            mdb.closeDatabase();
        }

        // Setup layout
        adapter= new GridPreferencesAdapter(this, preferences, this);
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.list_divider));
        list.addItemDecoration(divider);

        // Drags are reported to preferencesMoveField, which rewrites the order indexes.
        ItemTouchHelper dragDrop = new ItemTouchHelper(new GridPreferencesDragDrop(this, this::preferencesMoveField));
        // The adapter needs the helper so a touch on a row's handle can start a drag.
        adapter.setDragDropHelper(dragDrop);
        dragDrop.attachToRecyclerView(list);
    }

    private String getTablename() {
        return getIntent().getStringExtra("tablename");
    }

    @Override
    public void onFieldVisibility(ContentValues field, String fieldname, boolean visible, int position) {
        preferences.setFieldVisibility(fieldname, visible);
        preferencesChanged= true;
        // Rebinds only that row so its checkbox reflects the new state.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onFieldResize(ContentValues field, String fieldname, int initialWidth, int position) {
        // Opens a dialog with a seek bar that starts at the current width; nothing changes until
        // OK is pressed.
        View contentView= getLayoutInflater().inflate(R.layout.dialog_grid_preferences_width, null);
        TextView title= contentView.findViewById(R.id.title);
        TextView etichetta= contentView.findViewById(R.id.text);
        SeekBar width= contentView.findViewById(R.id.width);

        title.setText(SynconeTranslations.get().map(this, GridPreferencesUtils.getFieldColumnLabel(field)));
        etichetta.setText(getString(R.string.WIDTHCOLUMN) + ": " + initialWidth);
        width.setProgress(initialWidth);
        width.setOnSeekBarChangeListener(new SeekBarUtils.ChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean p) {
                // Rounds down to a multiple of 5 for the label only; progress 137 shows as 135.
                progress = progress / 5 * 5;
                etichetta.setText(getString(R.string.WIDTHCOLUMN) + ": " + progress);

            }
        });

        AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
        dialogo.setView(contentView);
        dialogo.setNegativeButton(R.string.CANCEL, null);
        dialogo.setPositiveButton(R.string.OK, (dialog, which) -> {
            // Applies the same rounding, and setColumnWidth then raises values below 30: progress
            // 22 becomes 20, then 30.
            preferences.setColumnWidth(fieldname, width.getProgress() / 5 * 5);
            preferencesChanged= true;
            adapter.notifyItemChanged(position);
        });
        dialogo.show();
    }

    /**
     * Takes the current sorted field order, moves one name, and assigns IN 0 to n-1 to every
     * field, so the next sort follows the new order exactly. For example, [a, b, c] with a moved
     * from 0 to 2 gives b=0, c=1, a=2. Returns false when the positions are equal.
     */
    private boolean preferencesMoveField(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            // Get fieldnames
            List<String> fieldnames= new ArrayList<>();
            List<ContentValues> fields= preferences.getDisplayableFields();
            for (ContentValues field: fields) {
                String fieldname= field.getAsString("fieldname");
                fieldnames.add(fieldname);
            }
            // Move
            String item = fieldnames.remove(fromPosition);
            fieldnames.add(toPosition, item);
            for (int i=0; i<fieldnames.size(); i++) {
                preferences.setFieldIndex(fieldnames.get(i), i);
            }
            preferencesChanged= true;
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }
        return false;
    }

    /**
     * When no current Syncone is available, the flag stays set, so a later call can still save.
     */
    private void preferencesSaveIfNeeded() {
        if (preferencesChanged) {
            Syncone syncone= DatabaseManager.getCurrentSyncone(this);
            if (syncone != null) {
                preferences.save(syncone);
                preferencesChanged= false;
                // Posted sticky so a subscriber that registers after this screen closes still gets
                // the table name.
                EventBus.getDefault().postSticky(new GridPreferencesChanged(getTablename()));
            }
        }
    }


    /**
     * The close button and the overlay both go through the same back path, so saving happens
     * either way.
     */
    @OnClick({R.id.close, R.id.overlay})
    void close() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Saves before super.onBackPressed finishes the activity.
        preferencesSaveIfNeeded();
        super.onBackPressed();
        ActivityUtils.overrideTransitionCloseWithFade(this);
    }



    @Override
    protected void notificationGoRequest(Callback callback) {
        finish();
        callback.go(this);
    }


    /**
     * Event carrying the name of the table whose grid preferences were saved.
     */
    public static class GridPreferencesChanged {
        private String tablename;

        public GridPreferencesChanged(String tablename) {
            this.tablename= tablename;
        }

        public String getTablename() {
            return tablename;
        }
    }

}
