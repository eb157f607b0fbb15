package info.done.nios4.editing;

import androidx.fragment.app.Fragment;

/**
 * Editor screen whose pending changes can be detected and saved, so a host can ask before leaving
 * it. save calls the callback only after a successful save.
 */
public abstract class FragmentSaveableWithChanges extends Fragment {

    public interface SaveCallback {
        void onSaved();
    }

    public abstract boolean hasChanges();

    public abstract void save(SaveCallback saveCallback);
}
