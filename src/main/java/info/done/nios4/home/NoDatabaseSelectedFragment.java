package info.done.nios4.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import info.done.nios4.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Content of the home screen while no database is current: a note and a button that opens the
 * sidebar on its database menu.
 */
public class NoDatabaseSelectedFragment extends Fragment {

	public static NoDatabaseSelectedFragment newInstance() {
		return new NoDatabaseSelectedFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_no_database_selected, container, false);
		view.findViewById(R.id.button).setOnClickListener(v -> EventBus.getDefault().post(new HomeActivity.ToggleSidebarRequest(true, true)));
		return view;
	}
}
