/*
 * Builds its content in onActivityCreated. The view is an empty FrameLayout that GridViewManager
 * fills, while GridManager holds the rows and their pending changes. The database is closed again
 * only when openDatabase returned true. Saving runs the manager's checks, then the cloud counter
 * step, then the write. Between onStart and onStop the fragment listens on EventBus for column
 * preferences.
 */
package info.done.nios4.editing.grid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lorenzostanco.utils.ToastQueue;

import info.done.nios4.R;
import info.done.nios4.editing.FragmentSaveableWithChanges;
import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.editing.grid.preferences.GridPreferencesActivity;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.syncone.Syncone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Grid of every row of one table that has no parent record, named by the "tablename" argument.
 * The hosting activity must be an Owner, which lends the field editor and the progress overlay.
 */
public class GridFragment extends FragmentSaveableWithChanges {

    /**
     * Checked in onActivityCreated, which throws if the activity does not implement it.
     */
    public interface Owner {
        CampoEditorManager getEditor();

        ProgressOverlayUtil getProgressOverlay();
    }

    /**
     * Null until onActivityCreated, hence the null checks in hasChanges and onSaveInstanceState.
     */
    private GridManager manager;
    /**
     * Set to null in onDestroyView, so later callbacks skip it.
     */
    protected GridViewManager viewManager;

    public static GridFragment newInstance(String tableName) {
        return newInstance(tableName, false);
    }

    /**
     * Rows can only be picked: nothing is edited, added or removed.
     */
    public static GridFragment newInstanceForSelectionOnly(String tableName) {
        return newInstance(tableName, true);
    }

    private static GridFragment newInstance(String tableName, boolean selectionOnly) {
        GridFragment fragment = new GridFragment();
        Bundle args = new Bundle();
        args.putString("tablename", tableName);
        // Read back when GridViewManager is built.
        args.putBoolean("selection_only", selectionOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Empty container; GridViewManager receives it through requireView() and fills it.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Thrown before anything is loaded, so nothing has to be undone.
        if (!(getActivity() instanceof Owner))
            throw new RuntimeException("Il fragment della griglia è stato creato da una activity che non implementa l'interfaccia richiesta!");

        Syncone syncone = DatabaseManager.getCurrentSynconeNN(requireContext());
        // Remembered so that only an open done here is closed again at the end.
        boolean opened = syncone.openDatabase();

        manager = new GridManager(getActivity(), syncone, DatabaseManager.getCurrentFileManagerNN(requireContext()), null, requireArguments().getString("tablename"));
        // After recreation the edited rows come back from the saved state, not from the database.
        if (savedInstanceState != null && savedInstanceState.containsKey("manager"))
            manager.restoreInstanceState(savedInstanceState.getBundle("manager"));
        else
            manager.loadRowsFromDB("eli = 0", null, null);

        viewManager = new GridViewManager(getActivity(), syncone, (ViewGroup) requireView(), manager, ((Owner) getActivity()).getEditor(), requireArguments().getBoolean("selection_only"));
        // Gets a null bundle on first creation.
        viewManager.restoreInstanceState(savedInstanceState != null ? savedInstanceState.getBundle("view_manager") : null);

        if (opened)
            syncone.closeDatabase();
    }

    @Override
    public boolean hasChanges() {
        // False before the manager exists.
        return manager != null && manager.hasChanges();
    }

    /**
     * Nothing is written, and the callback is not called, when a check fails: each failing check
     * shows its own dialog.
     */
    @Override
    public void save(SaveCallback saveCallback) {
        // || stops at the first failing check, so later checks run only after the earlier ones
        // pass, and only one dialog appears.
        if (!manager.checkObbligatori() || !manager.checkCampiNonDuplicabili() || !manager.checkContatori() || !manager.checkLimitiDatabase(null))
            return;

        // The write waits for the counter step's callback.
        manager.incrementaContatoriCloud(() -> {
            if (manager.saveChanges()) {
                ToastQueue.enqueue(getContext(), R.string.SAVE_SUCCESS, Toast.LENGTH_LONG);
                // The view may have been destroyed while the counter step ran, which leaves
                // viewManager null.
                if (viewManager != null) viewManager.refreshList();
                // The caller's callback runs only after a successful write; on failure an error
                // dialog is shown instead.
                if (saveCallback != null) saveCallback.onSaved();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle(R.string.GENERIC_ERROR);
                builder.setMessage(R.string.GENERIC_ERROR_MSG);
                builder.setPositiveButton(R.string.OK, null);
                builder.show();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "manager" and "view_manager", the keys onActivityCreated reads back.
        if (manager != null) outState.putBundle("manager", manager.saveInstanceState());
        if (viewManager != null) outState.putBundle("view_manager", viewManager.saveInstanceState());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The event is sticky, so on registration the last GridPreferencesChanged already posted
        // is delivered at once.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered in onStop to match the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** The columns chosen for this table show at once. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onGridPreferencesChanged(GridPreferencesActivity.GridPreferencesChanged event) {
        // An event that arrives before onActivityCreated, or after the view is gone, is skipped.
        if (viewManager != null) viewManager.reloadPreferences(event);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewManager != null) {
            // Views are unloaded before the reference is dropped, so cells stop following the
            // rows' fields.
            viewManager.unload();
            viewManager = null;
        }
    }
}
