/*
 * Lists either the local or the cloud databases in the sidebar, chosen by the "local" argument set
 * by its two factory methods. onCreateView binds views, decides whether a new database may be
 * added and sets up the list. onStart registers for database events on EventBus and fills the
 * list, and onStop unregisters, so refreshes happen only while started. Tapping a row selects and
 * syncs that database and may close the sidebar menu; the edit button opens
 * DatabaseDialogFragment; the add and back buttons start creation flows or go to the parent
 * SidebarFragment.
 */
package info.done.nios4.home.sidebar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import info.done.nios4.R;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.home.HomeUtils;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.purchase.PurchaseCloudActivity;
import info.done.nios4.utils.ui.RecyclerViewItemClickSupport;
import info.done.nios4.welcome.database.CreateDatabaseTransparentActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SidebarDatabasesFragment extends Fragment {

    public static Fragment newInstanceForCloud() {
        SidebarDatabasesFragment fragment = new SidebarDatabasesFragment();
        Bundle args = new Bundle();
        args.putBoolean("local", false);
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment newInstanceForLocal() {
        SidebarDatabasesFragment fragment = new SidebarDatabasesFragment();
        Bundle args = new Bundle();
        args.putBoolean("local", true);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.title) TextView title;
    @BindView(R.id.add_database) View addDatabase;
    @BindView(R.id.add_database_label) TextView addDatabaseLabel;
    @BindView(R.id.databases_list) RecyclerView databasesList;

    private DatabaseAdapter databasesAdapter;
    /**
     * Computed once in onCreateView; they decide both the add button's visibility and whether
     * addDatabase does anything.
     */
    private boolean canAddDatabaseLocal = false, canAddDatabaseCloud = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sidebar_databases, container, false);
        unbinder = ButterKnife.bind(this, view);

        // determina se si possono creare nuovi sistemi
        Context context = inflater.getContext();
        canAddDatabaseLocal = getResources().getBoolean(R.bool.config_enable_local_dbs);
        // Cloud adding needs the feature enabled, a non-easy build, and, when single-database mode
        // is set, no cloud database yet. Example: single mode on with one cloud database already
        // present gives false and hides the button.
        canAddDatabaseCloud = getResources().getBoolean(R.bool.config_enable_new_cloud_db) && !getResources().getBoolean(R.bool.config_easy_version)
                && (!getResources().getBoolean(R.bool.config_enable_single_db) || DatabaseManager.getDatabasesCloudWithFilter(context).isEmpty());

        // configura titolo e pulsante di aggiunta
        if (isLocalDatabases()) {
            title.setText(R.string.LOCAL_SISTEMI_SECTION);
            addDatabase.setVisibility(canAddDatabaseLocal ? View.VISIBLE : View.GONE);
            addDatabaseLabel.setText(R.string.SIDEBAR_MENU_NEW_DB_LOCALE);
        } else {
            title.setText(R.string.SYNCED_SISTEMI_SECTION);
            addDatabase.setVisibility(canAddDatabaseCloud ? View.VISIBLE : View.GONE);
            addDatabaseLabel.setText(R.string.SIDEBAR_MENU_NEW_DB_CLOUD);

            // se non loggato, torna indietro
            if (!UserLoginManager.isLogged(context)) back();
        }

        // lista databases
        setupDatabasesList(inflater);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here pairs with the unregister in onStop; refreshing on every start picks
        // up changes made while stopped.
        EventBus.getDefault().register(this);
        refreshDatabases();
    }

    private boolean isLocalDatabases() {
        // getArguments() is assumed non-null, which holds for instances made by the two factories.
        return getArguments().getBoolean("local");
    }

    private void setupDatabasesList(LayoutInflater inflater) {
        Context context = inflater.getContext();
        databasesAdapter = new DatabaseAdapter(inflater);
        databasesList.setAdapter(databasesAdapter);
        databasesList.setLayoutManager(new LinearLayoutManager(context));
        databasesList.setNestedScrollingEnabled(false);
        databasesList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // divisore
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.list_divider));
        databasesList.addItemDecoration(dividerItemDecoration);

        // listener
        RecyclerViewItemClickSupport.addTo(databasesList).setOnItemClickListener((recyclerView, position, v) -> {
            // Taken from the RecyclerView passed in, which is databasesList holding
            // databasesAdapter.
            DatabaseAdapter adapter = (DatabaseAdapter) recyclerView.getAdapter();
            selectDatabase(adapter.getItem(position));
        });

        // listener pulsante di modifica
        databasesAdapter.setOnDatabaseEditClickListener(item -> {
            // The edit dialog is shown with no tag through the fragment's manager.
            DatabaseDialogFragment.newInstance(item).show(getFragmentManager(), null);
        });
    }

    private void refreshDatabases() {
        Context context = getContext();

        // getContext() is null once the fragment is detached, and then the list is left as it is.
        if (context != null) {
            databasesAdapter.clear();
            // The list is rebuilt from scratch each time: local databases, or cloud ones through
            // the cloud filter, after which the current database is marked selected.
            databasesAdapter.addAll((isLocalDatabases() ? DatabaseManager.getDatabasesLocal(context) : DatabaseManager.getDatabasesCloudWithFilter(context)).values());
            databasesAdapter.setSelected(DatabaseManager.getCurrentDatabase(context));
            databasesAdapter.notifyDataSetChanged();
        }
    }

    private void selectDatabase(Database database) {
        // seleziona il sistema
        if (HomeUtils.selectAndSyncDatabase(requireActivity(), database)) return;

        // altrimenti chiude il menu della sidebar
        closeMenuInSidebar();
    }

    /**
     * Both events are delivered on the main thread because refreshDatabases changes the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnDatabasesUpdated(DatabaseManager.DatabasesUpdated event) {
        refreshDatabases();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnCurrentDatabaseChanged(DatabaseManager.CurrentDatabaseChanged event) {
        refreshDatabases();
    }

    private void addLocalDatabase() {
        // Checked again here even though the button is hidden when adding is off.
        if (!canAddDatabaseLocal) return;

        Intent intent = new Intent(getContext(), CreateDatabaseTransparentActivity.class);
        intent.putExtra("promptLabel", true);
        startActivity(intent);
    }

    private void addCloudDatabase() {
        if (!canAddDatabaseCloud) return;

        FragmentActivity activity = getActivity();

        // Nothing happens unless the host is HomeActivity, since both purchase flows are started
        // through it.
        if (activity instanceof HomeActivity) {
            // senza cloud di default si passa da PurchaseCloudActivity
            if (!getResources().getBoolean(R.bool.config_default_cloud)) {
                ((HomeActivity) activity).startPurchase(PurchaseCloudActivity.getIntentForNew(activity));
            }

            // altrimenti si utilizzano i database "default"
            else {
                ((HomeActivity) activity).startPurchaseNewCloudDatabase(false);
            }
        }
    }

    private void closeMenuInSidebar() {
        Fragment parent = getParentFragment();

        // closeMenu(true) reaches the menu only when the parent is a SidebarFragment.
        if (parent instanceof SidebarFragment) {
            ((SidebarFragment) parent).closeMenu(true);
        }
    }

    //
    // Click listeners
    //

    @OnClick(R.id.add_database)
    void addDatabase() {
        if (isLocalDatabases()) {
            addLocalDatabase();
        } else {
            addCloudDatabase();
        }
    }

    @OnClick(R.id.back)
    void back() {
        Fragment parent = getParentFragment();

        if (parent instanceof SidebarFragment) {
            ((SidebarFragment) parent).onBackPressed();
        }
    }

    //
    // Fragment lifetime
    //

    private Unbinder unbinder;

    @Override
    public void onStop() {
        // Unregistering here stops events from reaching the fragment while it is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }
}
