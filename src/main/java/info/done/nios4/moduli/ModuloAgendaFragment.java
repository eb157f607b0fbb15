/*
 * Shows a month calendar and, below it, the events for a chosen day, each as a child fragment, and
 * sizes the calendar rows to the height the scroller actually gets. The calendar is built on the
 * first layout pass that has a non-zero size; later passes only resize the day rows. load fills
 * every calendar adapter from the current database and decides whether the new-insertion and
 * archive buttons show. The selected date is the shared state: it drives the highlighted day and
 * whether the events container is visible, and it survives recreation through Icepick along with
 * the calendar's own saved state.
 */
package info.done.nios4.moduli;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.math.MathUtils;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CaldroidListener;
import com.whiteelephant.monthpicker.MonthPickerDialog;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.R;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.menu.NiosMenu;
import info.done.nios4.moduli.agenda.CalendarioAdapter;
import info.done.nios4.moduli.agenda.CalendarioFragment;
import info.done.nios4.moduli.agenda.EventsFragment;
import info.done.nios4.moduli.common.ModuloCSVExport;
import info.done.nios4.moduli.common.ModuloFragment;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ModuloAgendaFragment extends ModuloFragment {

    /**
     * The same key must be used when saving in onSaveInstanceState and when restoring in
     * createCalendario, or the calendar's state is lost.
     */
    public static final String CALENDAR_SAVED_STATE_KEY = "CALDROID_SAVED_STATE";

    @BindView(R.id.eventi_container)
    View eventiContainer;

    @BindView(R.id.calendario_scroller)
    View calendarioScroller;

    @BindView(R.id.new_insertion)
    View newInsertionButton;

    @BindView(R.id.archives)
    View archivesButton;

    /**
     * Stays null until the first usable layout pass, and is set back to null if attaching fails,
     * so the next layout pass tries again.
     */
    private CalendarioFragment calendario = null;

    /**
     * The height last used for sizing rows; updateCalendarioDayHeight does nothing while the
     * height is unchanged.
     */
    private int calendarioLastAvailableHeight = 0;

    @State
    Date selected = null;

    /**
     * Stays false until load works it out, so the insert action is blocked before data is loaded.
     */
    private boolean newInsertionAllowed = false;

    private Unbinder unbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring here, before onCreateView, means selected is already known when the events
        // panel's visibility is first set.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modulo_agenda, container, false);

        unbinder = ButterKnife.bind(this, view);

        // Sets visibility from the restored date right away, before the calendar exists.
        eventiContainer.setVisibility(selected == null ? View.GONE : View.VISIBLE);

        // Layout can run many times. Zero-sized passes are skipped because a day height computed
        // from them would be meaningless. savedInstanceState is captured from onCreateView, so
        // saved calendar state is applied only when the calendar is first built.
        calendarioScroller.addOnLayoutChangeListener((view1, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int width = calendarioScroller.getWidth();
            int height = calendarioScroller.getHeight();

            if (width <= 0 || height <= 0) {
                return;
            }

            if (calendario == null) {
                calendarioLastAvailableHeight = height;
                createCalendario(calendarioLastAvailableHeight, savedInstanceState);
            } else {
                updateCalendarioDayHeight(height);
            }
        });

        return view;
    }

    private void createCalendario(int availableHeight, Bundle savedInstanceState) {
        calendario = new CalendarioFragment();
        calendario.initalize(tableName, moduloInfo, eli, arc);

        calendario.setCaldroidListener(new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                showEvents(date);
            }

            @Override
            public void onCaldroidViewCreated() {
                calendario.getMonthTitleTextView().setOnClickListener(view -> pickMonthAndYear());
            }
        });


        // On a fresh start the calendar gets a six-week grid starting on Monday and shows the
        // current month. The +1 turns Calendar's zero-based month into the one-based month passed
        // in the arguments. Today's events are opened at once, which also sets selected.
        if (savedInstanceState == null) {
            final Bundle args = new Bundle();
            args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, false);
            args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
            args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.Agenda);
            args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
            args.putInt(CaldroidFragment.MONTH, Calendar.getInstance().get(Calendar.MONTH) + 1);
            args.putInt(CaldroidFragment.YEAR, Calendar.getInstance().get(Calendar.YEAR));
            calendario.setArguments(args);

            showEvents(new Date());
        } else {
            calendario.restoreStatesFromKey(savedInstanceState, CALENDAR_SAVED_STATE_KEY);
        }

        // The day height goes into the calendar's extra data before the fragment is committed.
        calendario.getExtraData().put("DAY_HEIGHT", computeCalendarioDayHeight(availableHeight));

        // Puts back the highlight for a date restored by Icepick.
        if (selected != null) {
            calendario.setSelectedDate(selected);
        }

        // The calendar may be attached after state is saved; should the commit still fail,
        // `calendario` is cleared so the calendar is built again.
        try {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.calendario_container, calendario)
                    .commitAllowingStateLoss();
        } catch (IllegalStateException ignored) {
            calendario = null;
        }
    }

    /**
     * Returns early when the height is unchanged or not positive, or when there is no calendar.
     * Otherwise it pushes the new day height into every CalendarioAdapter and asks the pager to
     * re-measure its rows.
     */
    private void updateCalendarioDayHeight(int availableHeight) {

        if (calendarioLastAvailableHeight == availableHeight || availableHeight <= 0 || calendario == null) {
            return;
        }

        int dayHeight = computeCalendarioDayHeight(availableHeight);

        List<CalendarioAdapter> adapters = getCalendarioAdapters();

        for (CalendarioAdapter adapter : adapters) {
            adapter.setDayHeight(dayHeight);
        }

        calendario.getDateViewPager().invalidateRowHeight();

        // The height is recorded only after a resize, so an early return keeps the old value for
        // the next comparison.
        calendarioLastAvailableHeight = availableHeight;
    }

    /**
     * Takes the month title and weekday header heights out of the available height, splits the
     * rest over six week rows, and clamps the result to the min and max dimensions. For example,
     * 900px available with a 60px title and a 40px header gives (900-60-40)/6=133; integer
     * division drops any remainder.
     */
    private int computeCalendarioDayHeight(int availableHeight) {
        int monthHeight = getResources().getDimensionPixelSize(R.dimen.agenda_month_name_height);
        int weekDaysHeight = getResources().getDimensionPixelSize(R.dimen.agenda_weekday_height);

        int minDayHeight = getResources().getDimensionPixelSize(R.dimen.agenda_day_min_height);
        int maxDayHeight = getResources().getDimensionPixelSize(R.dimen.agenda_day_max_height);

        return MathUtils.clamp((availableHeight - monthHeight - weekDaysHeight) / 6, minDayHeight, maxDayHeight);
    }

    /**
     * Returns an empty list when no calendar exists, so callers can loop over the result without a
     * null check.
     */
    private List<CalendarioAdapter> getCalendarioAdapters() {
        List<CalendarioAdapter> adapters = new ArrayList<>();

        if (calendario != null) {
            for (CaldroidGridAdapter adapter: calendario.getDatePagerAdapters()) {
                if (adapter instanceof CalendarioAdapter) {
                    adapters.add((CalendarioAdapter) adapter);
                }
            }
        }

        return adapters;
    }

    /**
     * Clears the earlier highlight before setting the new one, so only one date stays highlighted,
     * then asks each adapter to redraw. A null date hides the events panel.
     */
    private void setSelected(Date selected) {
        this.selected = selected;

        if (calendario != null) {
            calendario.clearSelectedDates();
            calendario.setSelectedDate(this.selected);
            for (CalendarioAdapter adapter: getCalendarioAdapters()) {
                adapter.notifyDataSetChanged();
            }
        }

        eventiContainer.setVisibility(this.selected == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Each call replaces the events panel with a new EventsFragment for the date.
     * commitAllowingStateLoss lets this run from calendar callbacks even after state has been
     * saved, but the change may then be lost.
     */
    private void showEvents(Date date) {
        EventsFragment eventii;
        eventii = EventsFragment.newInstance(date);

        setSelected(date);

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.eventi_container, eventii)
                .commitAllowingStateLoss();
    }

    /**
     * Always clears the selection, but returns true only when an events fragment was actually
     * removed; onBackPressed uses this to decide whether the back press was handled.
     */
    public boolean closeEvents() {
        setSelected(null);

        Fragment eventii = getChildFragmentManager().findFragmentById(R.id.eventi_container);

        if (eventii != null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .remove(eventii)
                    .commit();
            return true;
        }
        return false;
    }

    @Override
    public void load() {
        // Adapter data is cleared first, so a missing database leaves an empty calendar rather
        // than stale data.
        clear();

        Syncone syncone = DatabaseManager.getCurrentSyncone(getContext());
        if (syncone == null) {
            return;
        }

        // The result of openDatabase decides whether closeDatabase is called at the end.
        boolean wasOpen = syncone.openDatabase();

        // Reset before the check, so missing table info leaves insertion turned off.
        newInsertionAllowed = false;

        if (getTableInfo() != null) {
            SynconeTable table = new SynconeTable(getTableInfo());
            // Insertion needs the user to hold the table's edit permission and the table
            // parameters not to have a truthy rdev flag.
            newInsertionAllowed = syncone.isUserAllowed(table.getPermessiEditazione())
                    && !SynconeJSONUtils.optTruthy(table.getParametriOrEmpty(), "rdev");
        }

        ViewUtils.setVisibility(newInsertionButton, newInsertionAllowed());
        ViewUtils.setVisibility(archivesButton, syncone.hasArchivi() || syncone.hasCestino());

        // Adapters are refreshed only once the calendar exists; before that, createCalendario
        // passes the same table details to the calendar.
        if (calendario != null) {
            calendario.setModuloInfo(moduloInfo);
            List<CalendarioAdapter> adapters = getCalendarioAdapters();

            for (CalendarioAdapter adapter: adapters) {
                adapter.loadTable(tableName,
                        moduloInfo,
                        eli,
                        arc);
                adapter.loadData();
            }
        }

        if (wasOpen) {
            syncone.closeDatabase();
        }
    }

    @Override
    public boolean newInsertionAllowed() {
        return newInsertionAllowed;
    }

    @Override
    @OnClick(R.id.new_insertion)
    public void newInsertion() {
        // While an events panel is open, the insertion is handed to it; otherwise the parent's
        // default insertion runs.
        if (newInsertionAllowed()) {
            Fragment existingFragment = getChildFragmentManager().findFragmentById(R.id.eventi_container);

            if (existingFragment instanceof EventsFragment) {
                ((EventsFragment)existingFragment).newInsertion();
            } else {
                super.newInsertion();
            }
        }
    }

    @OnClick(R.id.go_to_date)
    void goToDate() {
        pickMonthAndYear();
    }

    @OnClick(R.id.as_list)
    void asList() {
        reloadAsList(true);
    }

    @OnClick(R.id.actions)
    void showActions(View view) {
        NiosMenu menu = NiosMenu.create();
        Activity activity = requireActivity();

        // CSV export menu item
        buildExportCsvMenuItem(menu, (showColumnNames, emptyUnderlyingColumnNames) -> {
            Syncone syncone = DatabaseManager.getCurrentSyncone(activity);

            // The export does nothing unless there is a database, a calendar and at least one
            // adapter.
            if (syncone != null) {
                if (calendario != null) {
                    List<CalendarioAdapter> adapters = getCalendarioAdapters();

                    if (adapters.size() > 0) {
                        // The chosen fields are so_fields rows for this table whose displayable
                        // bitmask shares at least one bit with the user's permission. The rows
                        // come from the first adapter only, and the file title falls back to
                        // tableName when the title is blank.
                        List<ContentValues> fields = syncone.modelForTable("so_fields",
                                null,
                                null,
                                "tablename = ? COLLATE NOCASE AND displayable & ? != 0",
                                new String[] { tableName, String.valueOf(syncone.getUserPermission()) });

                        List<ContentValues> model = adapters.get(0).getDataWithAllColumnsAnytime(syncone);
                        ModuloCSVExport.export(requireActivity(), model, fields, StringUtils.defaultIfBlank(getTitle(), tableName), true, null, true);
                    }
                }
            }
        });

        // Actions script menu item(s)
        buildScriptsAzioneProgrammaMenuItem(menu);

        // Empty trash menu item
        buildSvuotaCestinoMenuItem(menu);

        menu.showAsPopup(requireContext(), view, 250, true);
    }

    @OnClick(R.id.archives)
    void showArchives(View view) {
        showArchivesMenu(view);
    }

    private void pickMonthAndYear() {
        // Does nothing when the fragment is detached or the calendar is not built yet, since the
        // picker starts from the calendar's month and year.
        if (!isAdded() || calendario == null) {
            return;
        }

        Context context = requireContext();

        MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(context, (selectedMonth, selectedYear) -> {
            // The picker's month is zero-based, hence the -1 on the calendar's month when it is
            // passed in. The deprecated Date constructor takes the year minus 1900 and a
            // zero-based month, and the new date is set to the first day of that month.
            Date date = new Date(selectedYear - 1900, selectedMonth, 1);
            calendario.moveToDate(date);
        }, calendario.getYear(), calendario.getMonth() - 1);

        builder.setMinYear(1900);
        // Years from 1900 up to ten years after the current year can be chosen.
        builder.setMaxYear(Calendar.getInstance().get(Calendar.YEAR) + 10);

        MonthPickerDialog monthPickerDialog = builder.build();
        monthPickerDialog.show();
    }

    @Override
    public void refreshScriptsAzioneProgrammaUI() {}

    @Override
    public void clear() {
        // Only the adapters' data is cleared; without a calendar there is nothing to clear.
        if (calendario != null) {
            List<CalendarioAdapter> adapters = getCalendarioAdapters();

            for (CalendarioAdapter adapter: adapters) {
                adapter.clearData();
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);

        // The calendar's state is stored under its own key, next to Icepick's, only once the
        // calendar has been built.
        if (calendario != null) {
            calendario.saveStatesToKey(outState, CALENDAR_SAVED_STATE_KEY);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (closeEvents()) {
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Called after super, and it sets the bound view fields back to null; nothing should use
        // them after this.
        unbinder.unbind();
    }
}
