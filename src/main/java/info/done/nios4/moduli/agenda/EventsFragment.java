/*
 * Shows the events of one day as a dialog or as an embedded view, for a parent fragment that must
 * be a ModuloFragment. The date is passed in the arguments bundle. Once the activity exists, the
 * adapter is built from the parent's table, module info, deleted flag and archive, plus any user
 * filter and user-label setting stored before. Records load on start, again when the filter or the
 * label setting changes, and when an update event names the parent's table; these events are
 * received only between onStart and onStop. Tapping a record opens it for editing, and the insert
 * button asks the parent for a new record with start and end preset to this day.
 */
package info.done.nios4.moduli.agenda;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.moduli.ModuloAgendaFragment;
import info.done.nios4.moduli.ModuloAgendaMultiFragment;
import info.done.nios4.moduli.common.ModuloFragment;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeEvents;
import info.done.syncone.SynconeTable;
import info.done.syncone.SynconeTranslations;
import info.done.syncone.SynconeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EventsFragment extends DialogFragment implements EventsAdapter.OnRecordClickListener {

    @BindView(R.id.list)
    ListView list;
    @BindView(R.id.list_empty)
    View listEmpty;

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.toolbar_bottom)
    View toolbarBottom;
    @BindView(R.id.new_insertion)
    View newInsertionButton;
    /**
     * The close view may be absent from the layout in use, so this field can be null.
     */
    @Nullable
    @BindView(R.id.close)
    View closeButton;

    private EventsAdapter adapter;
    private ModuloFragment owner;

    private Date date;
    private Unbinder unbinder;
    private boolean showUserLabelsForUTA;
    /**
     * Kept so that a filter set before the adapter exists is applied when the adapter is created.
     */
    protected List<Integer> usersFilter = new ArrayList<>();


    public static EventsFragment newInstance(Date day) {
        EventsFragment fragment = new EventsFragment();

        Bundle arguments = new Bundle();
        // The day is stored as milliseconds and rebuilt in onCreate, so the date survives the
        // fragment being recreated.
        arguments.putLong("date", day.getTime());
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();

        date = new Date(arguments.getLong("date"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog and the embedded view use different layouts; both have the views bound here.
        View v = inflater.inflate(getShowsDialog() ? R.layout.dialog_modulo_agenda_eventi : R.layout.fragment_modulo_agenda_eventi, container, false);

        unbinder = ButterKnife.bind(this, v);

        // In a dialog the title uses SynconeCampoView's medium format; embedded it uses the long
        // date format.
        DateFormat df = getShowsDialog() ? SynconeCampoView.dateAndTimeFormatForMode(SynconeCampoView.CampoMode.MEDIUM, true, false) : SimpleDateFormat.getDateInstance(DateFormat.LONG);
        title.setText(df.format(date));

        list.setEmptyView(listEmpty);

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);

        // The layout has its own title view, so the dialog window's title bar is removed.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return d;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a ModuloFragment parent, owner and adapter stay null, so onStart loads nothing.
        if (!(getParentFragment() instanceof ModuloFragment)) {
            return;
        }

        owner = (ModuloFragment) getParentFragment();
        Context ctx = requireContext();
        Syncone syncone = DatabaseManager.getCurrentSynconeNN(ctx);

        adapter = new EventsAdapter(ctx, syncone, date, owner.getTableName(), owner.getModuloInfo(), owner.getEli(), owner.getArc());
        adapter.setUsersFilter(usersFilter);
        adapter.setShowUserLabelsForUTA(syncone, showUserLabelsForUTA);
        adapter.setOnItemClickListener(this);

        list.setAdapter(adapter);

        if (closeButton != null) {
            // The close button is hidden when the parent is a ModuloAgendaMultiFragment.
            closeButton.setVisibility(owner instanceof ModuloAgendaMultiFragment ? View.GONE : View.VISIBLE);
        }

        refreshToolbarVisibility();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (adapter != null) {
            adapter.load();
        }

        // Registration here is paired with unregistering in onStop, so update events arrive only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    /**
     * The value is stored for an adapter not yet created; if the adapter exists, it is updated and
     * the list reloaded at once.
     */
    public void setShowUserLabelsForUTA(Syncone syncone, boolean showUserLabelsForUTA) {
        this.showUserLabelsForUTA = showUserLabelsForUTA;
        if (adapter != null) {
            adapter.setShowUserLabelsForUTA(syncone, showUserLabelsForUTA);
            adapter.load();
        }
    }


    public void setUsersFilter(List<Integer> usersFilter) {
        // The reference is stored as is; the adapter makes its own copy when given it.
        this.usersFilter = usersFilter;
        if(adapter != null){
            adapter.setUsersFilter(usersFilter);
            adapter.load();
        }
    }
    /**
     * Needs owner to be set. Inserting is offered only when the table info exists and the user has
     * its edit permission; the button also needs the parent to allow new insertions.
     */
    private void refreshToolbarVisibility() {
        Syncone syncone = DatabaseManager.getCurrentSynconeNN(requireActivity());
        SynconeTable table = null;
        if (owner.getTableInfo() != null) {
            table = new SynconeTable(owner.getTableInfo());
        }

        boolean canInsert = table != null && syncone.isUserAllowed(table.getPermessiEditazione());
        if (toolbarBottom != null) {
            ViewUtils.setVisibility(toolbarBottom, canInsert);
        }
        if (newInsertionButton != null) {
            ViewUtils.setVisibility(newInsertionButton, canInsert && owner.newInsertionAllowed());
        }
        // The button text is the table's translated new-record label, or the generic string when
        // there is no table info.
        if (newInsertionButton instanceof TextView) {
            ((TextView) newInsertionButton).setText(table != null ? SynconeTranslations.get().map(syncone.getContext(), table.getEtichettaNuovo()) : getString(R.string.NEW_INSERTION));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSynconeDidUpdate(SynconeEvents.DidUpdate update) {
        // Checking owner also ensures the adapter was created, since both are set together in
        // onActivityCreated.
        if (owner != null && update.didUpdateTable(owner.getTableName())) {
            refreshToolbarVisibility();

            adapter.load();
        }
    }

    @OnClick(R.id.new_insertion)
    public void newInsertion() {
        Map<String, Object> default_values = new HashMap<>();

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        // Only the date is set, so the current time of day is kept: at 10:15 on 5 March the start
        // is 10:15 and the end 11:15.
        start.set(date.getYear() + 1900, date.getMonth(), date.getDate());
        end.set(date.getYear() + 1900, date.getMonth(), date.getDate());
        end.add(Calendar.HOUR, 1);

        // Keys are the adapter's start and end columns.
        default_values.put(adapter.getCampoDataInizio(), SynconeUtils.getTidFromDate(start.getTime()));
        default_values.put(adapter.getCampoDataFine(), SynconeUtils.getTidFromDate(end.getTime()));

        owner.newInsertion(default_values);
    }

    @Override
    public void onRecordClick(ContentValues objectData) {
        Context ctx = getContext();
        // The fragment may already be detached when a click arrives.
        if (ctx == null) {
            return;
        }
        // gguid is always in the projection, so every row carries it.
        String uuid = objectData.getAsString("gguid");

        DettaglioActivity.startActivityForEditing(ctx, owner.getTableName(), uuid);
    }

    @SuppressWarnings("unused")
    @Optional
    @OnClick(R.id.close)
    void close() {
        // Only a ModuloAgendaFragment parent is asked to close the panel; with other parents the
        // click does nothing.
        if (owner instanceof ModuloAgendaFragment) {
            ((ModuloAgendaFragment) owner).closeEvents();
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Runs once per created view; calling unbind a second time throws.
        unbinder.unbind();
    }
}
