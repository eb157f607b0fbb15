package info.done.nios4.settaggi;

import androidx.fragment.app.Fragment;

/**
 * Tab of SettaggiActivity that may offer the "add" button of the activity's bar.
 */
public abstract class SettaggiFragment extends Fragment {

	public abstract boolean settaggiHasAdd();

	public abstract void settaggiAdd();

}
