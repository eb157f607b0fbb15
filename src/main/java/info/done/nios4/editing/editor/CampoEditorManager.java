/*
 * Hosts one field editor fragment at a time inside a popup of the activity and closes it again.
 * open asks the Owner for the field's name map, neighbours and data source, builds the editor
 * fragment and commits it into the editor_content container. close removes the fragment and hides
 * the popup and the keyboard. As the fragment's Listener, it sends switch requests to the Owner's
 * editorOpen, and a null target or a close request closes the popup. A fragment state saved across
 * recreation is held and applied once, to the next fragment that open creates.
 */
package info.done.nios4.editing.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.syncone.SynconeCampo;

import java.util.Map;

public class CampoEditorManager implements CampoEditorFragment.Listener {

    /**
     * Supplies the field context that open needs, and handles the switch to another field.
     */
    public interface Owner {
        void editorOpen(SynconeCampo campo);
        Map<String, SynconeCampo> editorGetCampiPerNome(SynconeCampo campo);
        SynconeCampo editorGetPreviousCampo(SynconeCampo campo);
        SynconeCampo editorGetNextCampo(SynconeCampo campo);
        Operazionale.DataSource editorGetDataSource();
    }

    // pointers
    private FragmentActivity activity;
    private Owner owner = null;

    // anatomy
    private View popup;

    // data
    private CampoEditorFragment fragment = null;
    /**
     * Captured in the constructor after recreation and consumed by the next open, so it is applied
     * at most once.
     */
    private Fragment.SavedState fragmentInitialState = null;
    /**
     * Set only after a commit succeeds, so a failed open leaves the manager reporting closed.
     */
    private boolean opened;

    public CampoEditorManager(FragmentActivity activity, Bundle savedInstanceState) {
        this.activity = activity;

        // anatomy
        popup = activity.findViewById(R.id.editor_popup);

        // data
        opened = false;
        popup.setVisibility(View.GONE);

        // click popup blocker: close if user clicks outside
        activity.findViewById(R.id.editor_overlay).setOnClickListener(view -> {
            // A click on the overlay outside the popup closes the editor without any confirmation.
            close();
        });

        // restore fragment state of any currently open instance. We cannot restore anything here
        // since the Owner does not exist yet, but we can save for restore when the fragment is actually open
        if (savedInstanceState != null) {
            // After recreation the old editor fragment is still in the container, and its state is
            // captured here for the next open.
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.editor_content);
            if (f instanceof CampoEditorFragment) fragmentInitialState = activity.getSupportFragmentManager().saveFragmentInstanceState(f);
        }
    }


    public void open(SynconeCampo campo, Owner owner) {
        open(campo, owner, true);
    }

    public void open(SynconeCampo campo, Owner owner, boolean editable) {
        this.owner = owner;
        // Every open builds a new fragment, and replace below removes any previous one from the
        // container.
        fragment = CampoEditorFragment.create(campo, owner.editorGetCampiPerNome(campo), owner.editorGetPreviousCampo(campo), owner.editorGetNextCampo(campo));
        fragment.setListener(this);
        fragment.setDataSource(owner.editorGetDataSource());
        fragment.setEditable(editable);

        // if there was an instance open, set its initial state
        if (fragmentInitialState != null) {
            // The state must be set before the fragment is committed, because setInitialSavedState
            // is rejected once the fragment is attached.
            fragment.setInitialSavedState(fragmentInitialState);
            fragmentInitialState = null;
        }

        // open fragment and popup
        try {
            // If commit throws IllegalStateException, the popup stays hidden and opened stays
            // false, while owner and fragment are already assigned.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.editor_content, fragment)
                    .commit();
            popup.setVisibility(View.VISIBLE);
            opened = true;
        } catch (IllegalStateException e) {
            // transaction not allowed in the current state: ignore
        }
    }

    public void close() {
        // The popup is hidden first, so it closes even when removing the fragment fails.
        opened = false;
        popup.setVisibility(View.GONE);
        if (fragment != null) {
            try {
                // close fragment
                activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            } catch (IllegalStateException e) {
                // transaction not allowed in the current state: ignore
            }
            // Cleared even when the removal threw, so getOpenedCampo and getEditorFragment then
            // return null.
            fragment = null;
        }
        hideKeyboard();
    }

    public void hideKeyboard() {
        // The keyboard is hidden only when a view has focus, because its window token is needed.
        View view = activity.getCurrentFocus();
        if (view != null){
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean isOpen() {
        return opened;
    }

    public SynconeCampo getOpenedCampo() {
        // Returns null whenever the popup is closed, even if a fragment reference is still set.
        return isOpen() && fragment != null ? fragment.campo : null;
    }



    @Override
    public void onCampoEditorSwitch(SynconeCampo campo) {
        // A null target, for example no next field, or a missing owner closes the editor instead.
        if (campo != null && owner != null) {
            owner.editorOpen(campo);
        } else {
            close();
        }
    }

    @Override
    public void onCampoEditorClose() {
        close();
    }

    public CampoEditorFragment getEditorFragment() {
        return fragment;
    }
}
