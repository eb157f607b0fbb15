/*
 * Fragment that lists the current database's reminders with All, Future and Past filter tabs.
 * onStart registers on the default EventBus and refreshes panel visibility, tabs and the list;
 * each change of current database repeats that refresh until onStop unregisters. Reminders are
 * shown only for a non-local database. A local one shows an upgrade panel whose link starts a
 * cloud purchase, and with no database both panels are hidden. The chosen filter survives
 * recreation through Icepick, and tapping an editable reminder opens its editor.
 */
package info.done.nios4.reminders;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.purchase.PurchaseCloudActivity;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class RemindersListFragment extends Fragment
{
	@BindView(R.id.new_insertion) View newInsertionButton;
	@BindView(R.id.notification_settings) View notificationSettingsButton;
	@BindView(R.id.reminders_wrapper) View remindersWrapper;
	@BindView(R.id.unavailable_wrapper) View unavailableWrapper;
	@BindView(R.id.list) ListView list;
	@BindView(R.id.filter_all) View filterAll;
	@BindView(R.id.filter_future) View filterFuture;
	@BindView(R.id.filter_past) View filterPast;

	/**
	 * Saved and restored by Icepick; ALL on first creation.
	 */
	@State RemindersAdapter.Filter filter= RemindersAdapter.Filter.ALL;
	private Drawable filterViewSelectedBackground=null;
	private Drawable filterViewSelectableBackground=null;

	private Unbinder unbinder;
	private RemindersAdapter adapter;

	public static RemindersListFragment newInstance()
	{
		RemindersListFragment fragment=new RemindersListFragment();

		Bundle args=new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Timber.i("onCreate()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view=inflater.inflate(R.layout.fragment_reminders_list,container,false);
		unbinder=ButterKnife.bind(this,view);

		// Restored before any view uses filter; onStart reads it to style the tabs and load the
		// list.
		Icepick.restoreInstanceState(this,savedInstanceState);

		filterViewSelectedBackground=new ColorDrawable(ResourcesCompat.getColor(getResources(),R.color.primary_dark,null));
		// Captured from the layout before updateFiltersTabs first replaces tab backgrounds, so it
		// is the unselected look; taken later, it could be the selected drawable.
		filterViewSelectableBackground=filterPast.getBackground();

		adapter=new RemindersAdapter(inflater);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view1, position, id) ->
		{
			Object item=adapter.getItem(position);
			// Only reminder rows react; header rows give a Long and are ignored. Nothing opens
			// when there is no current Syncone or the user may not edit the reminder.
			if (item instanceof ContentValues)
			{
				Syncone syncone=DatabaseManager.getCurrentSyncone(requireContext());
				if (syncone!=null)
				{
					ContentValues cvPromemoria=(ContentValues)item;
					if (ReminderUtils.isEditable(syncone,cvPromemoria))
						ReminderEditorActivity.startActivityForEdit(requireContext(),cvPromemoria.getAsString("gguid"));
				}
			}
		});

		// The app notification settings screen this button opens is only available from API 26.
		ViewUtils.setVisibility(notificationSettingsButton,Build.VERSION.SDK_INT>=Build.VERSION_CODES.O);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		Database database=DatabaseManager.getCurrentDatabase(requireContext());
		// Permission is asked only for a non-local database, the only kind whose reminders this
		// fragment lists.
		if (database!=null && !database.local)
			App.pnAskNotificationPermission(getActivity());
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Registered here and unregistered in onStop, so database changes are handled only while
		// started; the reload below covers changes made in between.
		EventBus.getDefault().register(this);

		updateUnavailableVisibility();
		updateNewInsertionVisibility();
		updateFiltersTabs();
		loadReminders();
	}

	@Subscribe(threadMode=ThreadMode.MAIN)
	public void OnCurrentDatabaseChanged(DatabaseManager.CurrentDatabaseChanged event)
	{
		updateUnavailableVisibility();
		updateNewInsertionVisibility();
		loadReminders();
	}

	private void updateUnavailableVisibility()
	{
		Database database=DatabaseManager.getCurrentDatabase(requireContext());
		// With no current database both panels are hidden.
		ViewUtils.setVisibility(remindersWrapper,database!=null && !database.local);
		ViewUtils.setVisibility(unavailableWrapper,database!=null && database.local);
	}

	private void updateNewInsertionVisibility()
	{
		Database database=DatabaseManager.getCurrentDatabase(requireContext());
		boolean easy=getResources().getBoolean(R.bool.config_easy_version);

		// Creating a reminder needs a non-local database and a non-easy build.
		ViewUtils.setVisibility(newInsertionButton,database!=null && !database.local && !easy);
	}

	private void updateFiltersTabs()
	{
		filterAll.setBackgroundDrawable(filter== RemindersAdapter.Filter.ALL ? filterViewSelectedBackground : filterViewSelectableBackground);
		filterFuture.setBackgroundDrawable(filter== RemindersAdapter.Filter.FUTURE ? filterViewSelectedBackground : filterViewSelectableBackground);
		filterPast.setBackgroundDrawable(filter== RemindersAdapter.Filter.PAST ? filterViewSelectedBackground : filterViewSelectableBackground);
	}

	private void loadReminders()
	{
		Database database=DatabaseManager.getCurrentDatabase(requireContext());
		if (database!=null)
			adapter.loadReminders(requireContext(),database,filter);
		else
			adapter.clearReminders();
	}

	@OnClick(R.id.new_insertion)
	void newInsertion()
	{
		// Checked again so a click cannot open the editor in the easy build.
		if (!getResources().getBoolean(R.bool.config_easy_version))
			ReminderEditorActivity.startActivityForNew(requireContext());
	}

	@OnClick(R.id.notification_settings)
	void notificationSettings()
	{
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
		{
			Intent intent=new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE,requireContext().getPackageName());
			startActivity(intent);
		}
	}

	@OnClick({R.id.filter_all,R.id.filter_future,R.id.filter_past})
	void filterClick(View view)
	{
		// Tabs are restyled and the list reloaded on every click, even when the selected tab is
		// tapped again.
		switch (view.getId())
		{
			case R.id.filter_all:
				filter= RemindersAdapter.Filter.ALL;
				break;

			case R.id.filter_future:
				filter= RemindersAdapter.Filter.FUTURE;
				break;

			case R.id.filter_past:
				filter= RemindersAdapter.Filter.PAST;
				break;
		}

		updateFiltersTabs();
		loadReminders();
	}

	@OnClick(R.id.unavailable_link)
	void unavailableLink()
	{
		Database database=DatabaseManager.getCurrentDatabase(requireContext());
		if (database!=null && database.local)
		{
			// Only HomeActivity can start the purchase; in any other host the link does nothing.
			if (requireActivity() instanceof HomeActivity)
				((HomeActivity)requireActivity()).startPurchase(PurchaseCloudActivity.getIntentForUpgrade(requireContext(),database.name));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Icepick.saveInstanceState(this,outState);
	}

	@Override
	public void onStop()
	{
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Releases the bound views once the view is destroyed; onCreateView binds them again along
		// with a new adapter.
		unbinder.unbind();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Timber.i("onDestroy()");
	}
}
