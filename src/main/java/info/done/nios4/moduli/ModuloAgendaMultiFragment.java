/*
 * Shows a table's records as an agenda in one of the LIST, DAYS, MONTH or HYBRID modes, each
 * backed by its own adapter or child fragment. Mode type, day count, target date and user filter
 * are kept as JSON options in the module preferences, and targetDate and usersFilter also survive
 * recreation through Icepick. onCreateView reads the stored options and calls initMode, which
 * builds the views of the current mode and tears down and nulls the others. Later calls test those
 * fields for null to know what is live. load clears the views, opens the database, reconciles the
 * user filter with current users, sets permissions and loads table data into each live view, then
 * loadData applies the user filter. The month calendar is created lazily, from a layout listener,
 * once its container has a measured size.
 */
package info.done.nios4.moduli;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alamkanak.weekview.WeekView;
import com.antonyt.infiniteviewpager.InfiniteViewPager;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CaldroidListener;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.whiteelephant.monthpicker.MonthPickerDialog;

import icepick.Icepick;

import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.editing.dettaglio.UtaEditorPopup;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.menu.NiosMenu;
import info.done.nios4.menu.NiosMenuItem;
import info.done.nios4.moduli.agenda.AgendaMultiMode;
import info.done.nios4.moduli.agenda.CalendarioAdapter;
import info.done.nios4.moduli.agenda.CalendarioFragment;
import info.done.nios4.moduli.agenda.DatePickerDialogFragment;
import info.done.nios4.moduli.agenda.EventsFragment;
import info.done.nios4.moduli.agenda.MonthViewFragment;
import info.done.nios4.moduli.agenda.WeekViewAdapter;
import info.done.nios4.moduli.common.DataListAgendaMultiAdapter;
import info.done.nios4.moduli.common.ModuloCSVExport;
import info.done.nios4.moduli.common.ModuloFragment;
import info.done.nios4.utils.ui.RecyclerViewItemClickSupport;
import info.done.nios4.utils.ui.SearchView;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeTable;
import info.done.syncone.SynconeTranslations;
import info.done.syncone.SynconeUsersProvider;
import info.done.syncone.SynconeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the search listener of the list-mode search box, the item click listener of the list,
 * and the listener of the days-mode week adapter.
 */
public class ModuloAgendaMultiFragment extends ModuloFragment implements SearchView.OnSearchListener, RecyclerViewItemClickSupport.OnItemClickListener, WeekViewAdapter.Listener {
    /**
     * Bundle key for the calendar's own state: written in onSaveInstanceState and read back in
     * initModeMonthOrHybrid when a saved state is passed in.
     */
    public static final String CALENDAR_SAVED_STATE_KEY = "CALDROID_SAVED_STATE";

    /**
     * Prefix prepended to every mode option key in the module preferences, so "date" is stored as
     * "agendaMulti_date".
     */
    private static final String MODE_OPTION_PREFIX = "agendaMulti_";

    /**
     * Rebuilt from the stored "type" and "days" options on every initMode call. setModeDays
     * changes its days in place.
     */
    private AgendaMultiMode mode;
    /**
     * Recomputed in load from the table's edit permission and its "rdev" parameter. It shows the
     * new-insertion button and makes the empty-list placeholder clickable.
     */
    private boolean newInsertionAllowed = false;

    /**
     * Package-visible so the generated Icepick helper can save and restore it. setTargetDate also
     * stores it as the "date" option.
     */
    Date targetDate = new Date();

    private List<SynconeUsersProvider.User> users = null;
    /**
     * Null means the filter is off. Otherwise it holds user ids, pruned in load to ids that still
     * exist. Package-visible for the Icepick helper.
     */
    ArrayList<Integer> usersFilter = null;

    private Unbinder unbinder;
    @BindView(R.id.list_wrapper) ViewGroup listWrapper;
    /**
     * These list-mode views stay null unless the mode is LIST. initMode nulls them on leaving
     * LIST, so the next switch back re-inflates the layout.
     */
    private RecyclerView list = null;
    private View listEmptyWrapper = null;
    private View listEmpty = null;
    private ImageView listEmptyIcon = null;
    private TextView listEmptyLabel = null;
    private SearchView listSearch = null;
    private DataListAgendaMultiAdapter listAdapter = null;
    @BindView(R.id.week_view_wrapper) ViewGroup weekViewWrapper;
    private WeekView weekView = null;
    private WeekViewAdapter weekAdapter = null;
    @BindView(R.id.hybrid_wrapper) ViewGroup hybridWrapper;
    @BindView(R.id.hybrid_list_wrapper) ViewGroup hybridListWrapper;
    @BindView(R.id.calendar_scroller) ViewGroup calendarScroller;
    /**
     * Null until the layout listener sees the calendar scroller with non-zero size. Also null when
     * the mode is neither MONTH nor HYBRID, or when committing the fragment failed.
     */
    private CalendarioFragment calendario = null;
    private EventsFragment eventi = null;
    private View.OnLayoutChangeListener calendarioLayoutChangeListener = null;
    /**
     * Scroller height that the calendar day cells were last sized for. updateCalendarioDayHeight
     * compares against it to skip redundant resizing.
     */
    private int calendarioLastAvailableHeight = 0;
    /**
     * Set just before a programmatic moveToDate. The onChangeMonth callback that the move fires
     * then resets the flag instead of overwriting targetDate with the first of that month.
     */
    private boolean calendarioSuspendOnChangeMonth = false;

    @BindView(R.id.new_insertion_button) View newInsertionButton;
    @BindView(R.id.archives_button) View archivesButton;

    public ModuloAgendaMultiFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores targetDate and usersFilter before onCreateView reads them.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modulo_agenda_multi, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Stored options are applied only on a fresh start. The date defaults to now and the
        // filter to null. After recreation the Icepick-restored values win.
        if (savedInstanceState == null) {
            targetDate = new Date(retrieveModeOptionLong("date", new Date().getTime()));
            usersFilter = retrieveModeOptionIntegerList("users", null);
        }

        initMode(savedInstanceState);
        return view;
    }

    /*
        - savedInstanceState viene usata per ripristinare lo stato del Calendario se la modalità è MONTH o HYBRID
     */
    public void initMode(Bundle savedInstanceState) {
        // Stored type and days default to DEFAULT_MODE_TYPE and 3. Enum valueOf throws
        // IllegalArgumentException if the stored string is not a Type constant name.
        String storedModeType = retrieveModeOptionString("type", AgendaMultiMode.DEFAULT_MODE_TYPE.toString());
        int storedModeDays = (int)retrieveModeOptionLong("days", 3);
        mode = new AgendaMultiMode(AgendaMultiMode.Type.valueOf(storedModeType), storedModeDays);

        // Each mode block below either shows its wrapper, building its content only when the field
        // is still null, or empties the wrapper and nulls its fields.
        if (mode.type == AgendaMultiMode.Type.LIST) {
            if (list == null) {
                initModeList();
            }
            listWrapper.setVisibility(View.VISIBLE);
        } else {
            // Nulling the list fields makes load, loadData, search and clear skip list work while
            // another mode is active.
            listWrapper.removeAllViews();
            listWrapper.setVisibility(View.GONE);
            list = null;
            listEmptyWrapper = null;
            listEmpty = null;
            listEmptyIcon = null;
            listEmptyLabel = null;
            listSearch = null;
            listAdapter = null;
        }

        if (mode.type == AgendaMultiMode.Type.DAYS) {
            if (weekView == null) {
                initModeDays();
            }
            weekViewWrapper.setVisibility(View.VISIBLE);
        } else {
            weekViewWrapper.removeAllViews();
            weekViewWrapper.setVisibility(View.GONE);
            weekView = null;
            weekAdapter = null;
        }

        if (mode.type == AgendaMultiMode.Type.MONTH || mode.type == AgendaMultiMode.Type.HYBRID) {
            hybridWrapper.setVisibility(View.VISIBLE);

            // Resetting calendario makes the listener build a fresh calendar. The old listener is
            // removed first so repeated initMode calls leave a single listener attached.
            calendario = null;
            calendarScroller.removeOnLayoutChangeListener(calendarioLayoutChangeListener);
            calendarScroller.setVisibility(View.VISIBLE);
            calendarioLayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                // Both dimensions are zero before the first layout, and the day height is derived
                // from this height, so nothing is built until the scroller is measured.
                if (calendarScroller.getWidth() > 0 && calendarScroller.getHeight() > 0) {
                    if (calendario == null) {
                        calendarioLastAvailableHeight = calendarScroller.getHeight();
                        // After the first build, later layout changes only resize the day cells.
                        initModeMonthOrHybrid(savedInstanceState, calendarioLastAvailableHeight);
                    } else {
                        updateCalendarioDayHeight(calendarScroller.getHeight());
                    }
                }
            };
            calendarScroller.addOnLayoutChangeListener(calendarioLayoutChangeListener);
            // Assicuro eventi verso calendarioLayoutChangeListener se la view è già stata disegnata
            calendarScroller.post(() -> {
                calendarioLayoutChangeListener.onLayoutChange(calendarScroller, 0, 0, 0, 0, 0, 0, 0, 0);
            });
        } else {
            hybridWrapper.setVisibility(View.GONE);

            if (calendarioLayoutChangeListener != null) {
                calendarScroller.removeOnLayoutChangeListener(calendarioLayoutChangeListener);
            }

            if (calendario != null) {
                // Child fragments of a mode being left are removed from the child fragment
                // manager, not just hidden.
                getChildFragmentManager().beginTransaction().remove(calendario).commit();
            }
            calendarScroller.setVisibility(View.GONE);
            calendario = null;
        }

        if (mode.type == AgendaMultiMode.Type.HYBRID) {
            hybridListWrapper.setVisibility(View.VISIBLE);
        } else {
            hybridListWrapper.setVisibility(View.GONE);

            if (eventi != null) {
                getChildFragmentManager().beginTransaction().remove(eventi).commit();
            }

            eventi = null;
        }
    }

    private void initModeList() {
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        listWrapper.removeAllViews();
        // With attachToRoot true, inflate returns the wrapper itself, so the local variable
        // shadows the field, and the lookups below search inside the wrapper.
        View listWrapper = inflater.inflate(R.layout.include_modulo_agenda_multi_list, this.listWrapper, true);

        list = listWrapper.findViewById(R.id.list);
        listEmptyWrapper = listWrapper.findViewById(R.id.list_empty_wrapper);
        listEmpty = listWrapper.findViewById(R.id.list_empty);
        listEmptyIcon = listWrapper.findViewById(R.id.list_empty_icon);
        listEmptyLabel = listWrapper.findViewById(R.id.list_empty_label);
        listSearch = listWrapper.findViewById(R.id.list_search);

        // If the inflated layout has no list view, no adapter is created and the other list-mode
        // features stay off.
        if (list != null) {
            listAdapter = new DataListAgendaMultiAdapter(inflater, moduloInfo);
            list.setAdapter(listAdapter);
            list.setLayoutManager(new LinearLayoutManager(requireActivity()));

            StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(listAdapter);
            list.addItemDecoration(headersDecoration);
            list.setVerticalScrollBarEnabled(true);
            // On every full data change the sticky headers are recomputed and the empty
            // placeholder re-evaluated.
            listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    headersDecoration.invalidateHeaders();
                    updateListEmptyVisibility();
                }
            });

            RecyclerViewItemClickSupport.addTo(list).setOnItemClickListener(this);

            if (listSearch != null) {
                listSearch.setSearchWhileTyping(true);
                listSearch.setOnSearchListener(this);
            }

            updateListEmptyVisibility();

            // The scroll to the target date is posted so it runs after layout. The null check
            // covers a mode switch that happens before the runnable runs.
            list.post(() -> {
                if (list != null) {
                    list.scrollToPosition(listAdapter.getDatePosition(targetDate));
                }
            });
        }
    }

    private void initModeDays() {
        Context context = requireContext();
        Syncone syncone = DatabaseManager.getCurrentSynconeNN(context);

        weekViewWrapper.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        View weekViewContainer = inflater.inflate(R.layout.include_modulo_agenda_multi_days, weekViewWrapper, true);
        weekView = weekViewContainer.findViewById(R.id.week_view);

        if (weekView != null) {
            // Hour labels are two-digit, so 9 becomes "09:00" and 14 becomes "14:00".
            weekView.setTimeFormatter(newHour -> (newHour < 10 ? "0" : "") + newHour + ":00");
            // The number of days and the start date are applied before the adapter is created, so
            // the adapter gets the first and last visible dates of the target range.
            setModeDays(mode.days);
            goToDate(targetDate);

            weekAdapter = new WeekViewAdapter(syncone, weekView.getFirstVisibleDate(), weekView.getLastVisibleDate(), this);
            weekView.setAdapter(weekAdapter);
        }
    }

    private void initModeMonthOrHybrid(Bundle savedInstanceState, int dayHeight) {
        // HYBRID pairs a CalendarioFragment with an events list below it. MONTH uses a
        // MonthViewFragment, where tapping a day switches to DAYS mode with one day.
        boolean hasEventi = mode.type == AgendaMultiMode.Type.HYBRID;

        calendario = hasEventi ? new CalendarioFragment() : new MonthViewFragment();
        calendario.initalize(tableName, moduloInfo, eli, arc);
        calendario.setUsersFilter(isUsersFilterActive() ? usersFilter : null);
        calendario.setCaldroidListener(new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                setTargetDate(date);
                if (hasEventi) {
                    showEventi(date);
                } else {
                    setMode(new AgendaMultiMode(AgendaMultiMode.Type.DAYS, 1));
                }

            }

            @Override
            public void onCaldroidViewCreated() {
                // The month title is wired only once the calendar view exists. Tapping it opens
                // the month and year picker.
                calendario.getMonthTitleTextView().setOnClickListener(v -> goToMonthAndYear());
            }

            @Override
            public void onChangeMonth(int month, int year) {
                // The flag is consumed by exactly one callback, so a later month change by the
                // user updates targetDate again.
                if (!calendarioSuspendOnChangeMonth) {
                    setTargetMonth(month, year);
                } else {
                    calendarioSuspendOnChangeMonth = false;
                }
            }

        });

        if (calendario != null) {
            // On a fresh start the arguments request six-week grids starting on Monday, and the
            // month from targetDate. Calendar months are 0-based, so the code adds 1 for the
            // argument: March (2) is passed as 3. Otherwise the state saved in onSaveInstanceState
            // is restored.
            if (savedInstanceState == null) {
                Bundle args = new Bundle();
                args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, false);
                args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
                args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.Agenda);
                args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
                args.putInt(CaldroidFragment.MONTH, DateUtils.toCalendar(targetDate).get(Calendar.MONTH) + 1);
                args.putInt(CaldroidFragment.YEAR, DateUtils.toCalendar(targetDate).get(Calendar.YEAR));
                calendario.setArguments(args);
            } else {
                calendario.restoreStatesFromKey(savedInstanceState, CALENDAR_SAVED_STATE_KEY);
            }
        }

        if (calendario != null) {
            try {
                // The day height is handed over through the calendar's extra data before commit.
                // If the transaction throws IllegalStateException, calendario is nulled, so the
                // next layout callback tries to build it again.
                calendario.getExtraData().put("DAY_HEIGHT", computeCalendarioDayHeight(dayHeight));
                getChildFragmentManager().beginTransaction().replace(R.id.calendar_container, calendario).commitAllowingStateLoss();
            }
            catch(IllegalStateException e) {
                calendario = null;
            }
        }

        if (hasEventi) {
            // HYBRID mode also shows the events of the current target date at first display.
            showEventi(targetDate);
        }
    }

    /**
     * Passing null prevents stale saved calendar state from being applied to the newly built mode.
     * load then fills the fresh views.
     */
    private void reloadMode() {
        initMode(null);
        load();
    }

    @Override
    public void load() {
        // Views are cleared before the early return, so they end up empty even when no database is
        // available.
        clear();

        Syncone syncone = DatabaseManager.getCurrentSyncone(requireContext());
        if (syncone == null) return;

        // openDatabase reports whether this call opened the database. It is closed at the end only
        // in that case.
        boolean closeDbIfOpen = syncone.openDatabase();

        // Tutti gli utenti memorizzati
        users = SynconeUsersProvider.getUsersForTableFilter(syncone, tableInfo);
        // Pruning keeps the ids that still belong to a current user, in users order: filter
        // [3,7,9] with users 3, 9 and 12 becomes [3,9]. With no user list the filter is dropped.
        if (users == null) {
            usersFilter = null;
        } else if (usersFilter != null) {
            // Fix di usersFilter per riflettere eventuali eliminazioni/disabilitazioni utenti
            ArrayList<Integer> oldUsersFilter = new ArrayList<>(usersFilter);
            usersFilter = new ArrayList<>();
            for (SynconeUsersProvider.User user : users) {
                if (oldUsersFilter.contains(user.id)) {
                    usersFilter.add(user.id);
                }
            }
        }
        // A null filter joins to null. Putting a null value into an org.json object removes the
        // key, so the next read falls back to the default null.
        storeModeOptionIntegerList("users", usersFilter);

        // Permessi
        newInsertionAllowed = false;
        if (getTableInfo() != null) {
            SynconeTable curTable = new SynconeTable(getTableInfo());
            // Insertion needs the user's edit permission on the table and no truthy "rdev" table
            // parameter.
            newInsertionAllowed = syncone.isUserAllowed(curTable.getPermessiEditazione()) && !SynconeJSONUtils.optTruthy(curTable.getParametriOrEmpty(), "rdev");
        }

        // UI
        ViewUtils.setVisibility(newInsertionButton, newInsertionAllowed());
        ViewUtils.setVisibility(archivesButton, syncone.hasArchivi() || syncone.hasCestino());

        // Only adapters built by the current mode are non-null, so each block runs for at most the
        // active views.
        if (listAdapter != null) {
            listAdapter.setModulo(moduloInfo);
            listAdapter.loadTable(syncone, tableInfo, eli, arc);
            listAdapter.setShowUserLabelsForUTA(syncone, showUserLabelsForUTA());

            if (listSearch != null) {
                ViewUtils.setVisibility(listSearch, listAdapter.isDataSearchable());
                // When the data cannot be searched the box is hidden, and any leftover query is
                // cleared so it cannot keep filtering results.
                if (!listAdapter.isDataSearchable() && !StringUtils.isEmpty(listSearch.getQuery())) {
                    listSearch.setQuery("");
                }
            }
        }

        if (weekAdapter != null) {
            weekAdapter.clearData();
            weekAdapter.loadTable(tableName, moduloInfo, eli, arc);
            weekAdapter.setShowUserLabelsForUTA(syncone, showUserLabelsForUTA());
        }

        if (calendario != null) {
            calendario.setModuloInfo(moduloInfo);
            for (CalendarioAdapter adapter : getCalendarioAdapters()) {
                adapter.loadTable(tableName, moduloInfo, eli, arc);
            }
        }

        if (eventi != null) {
            eventi.setShowUserLabelsForUTA(syncone, showUserLabelsForUTA());
        }

        // Applying the user filter and loading rows is kept in loadData, so a filter change can
        // rerun just that step without reloading table definitions.
        loadData(syncone);

        if (closeDbIfOpen) {
            syncone.closeDatabase();
        }
    }

    private void loadData(Syncone syncone) {
        if (listAdapter != null) {
            // Every view gets null when the filter is inactive, for instance when there are no
            // users, even if usersFilter still holds ids.
            listAdapter.setUsersFilter(isUsersFilterActive() ? usersFilter : null);
            listAdapter.loadData(syncone, listSearch != null ? listSearch.getQuery() : null);
        }

        if (weekAdapter != null) {
            weekAdapter.setUsersFilter(isUsersFilterActive() ? usersFilter : null);
            weekAdapter.loadData();
        }

        if (calendario != null) {
            calendario.setUsersFilter(isUsersFilterActive() ? usersFilter : null);
            for (CalendarioAdapter adapter : getCalendarioAdapters()) {
                adapter.setUsersFilter(isUsersFilterActive() ? usersFilter : null);
                adapter.loadData();
            }
        }

        if (eventi != null) {
            eventi.setUsersFilter(isUsersFilterActive() ? usersFilter : null);
        }
    }

    @Override
    public boolean newInsertionAllowed() {
        return newInsertionAllowed;
    }

    @Override
    @OnClick(R.id.new_insertion_button)
    public void newInsertion() {
        super.newInsertion();
    }

    private void goTo() {
        // MONTH mode picks a month. The other modes open a day picker, whose choice arrives as a
        // DatePicked event handled on the main thread.
        if (mode.type == AgendaMultiMode.Type.MONTH) {
            goToMonthAndYear();
        } else {
            DatePickerDialogFragment.newInstance(targetDate).show(getChildFragmentManager(), null);
        }
    }

    private void goToDate(Date date) {
        setTargetDate(date);
        switch (mode.type) {
            case LIST:
                // goToDate persists the new target first, then moves whichever view the current
                // mode shows.
                if (list != null && listAdapter != null) {
                    list.smoothScrollToPosition(listAdapter.getDatePosition(targetDate));
                }
                break;
            case DAYS:
                if (weekView != null) {
                    weekView.scrollToDate(DateUtils.toCalendar(targetDate));
                }
                break;
            case MONTH:
            case HYBRID:
                if (calendario != null) {
                    // Suppresses the onChangeMonth callback fired by moveToDate, which would
                    // otherwise reset targetDate to the first of the month.
                    calendarioSuspendOnChangeMonth = true;
                    calendario.moveToDate(targetDate);
                }
                if (mode.type == AgendaMultiMode.Type.HYBRID) {
                    showEventi(targetDate);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void goToDate(DatePickerDialogFragment.DatePicked event) {
        this.goToDate(event.getDate());
    }

    private void goToMonthAndYear() {
        if (isAdded()) {
            Context context = requireContext();
            MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(context, (selectedMonth, selectedYear) -> {
                // Uses the Date(year, month, day) constructor, which takes the year minus 1900 and
                // a 0-based month. The picker's month is passed through unchanged and its initial
                // year is targetDate's year plus 1900.
                goToDate(new Date(selectedYear - 1900, selectedMonth, 1));
            }, targetDate.getYear() + 1900, targetDate.getMonth());
            builder.setMinYear(1900);
            // Selectable years run from 1900 up to 100 years after the current year.
            builder.setMaxYear(Calendar.getInstance().get(Calendar.YEAR) + 100);
            MonthPickerDialog dialog = builder.build();
            dialog.show();
        }
    }

    private void setMode(AgendaMultiMode mode) {
        // An identical mode does nothing. A new type stores the type (and days for DAYS) and
        // rebuilds everything through reloadMode. A new day count within DAYS only changes the
        // visible columns.
        if (!this.mode.is(mode)) {
            if (this.mode.type != mode.type) {
                storeModeOption("type", mode.type.toString());
                if (mode.type == AgendaMultiMode.Type.DAYS) {
                    storeModeOption("days", mode.days);
                }
                reloadMode();
            } else if (mode.type == AgendaMultiMode.Type.DAYS) {
                setModeDays(mode.days);
            }
        }
    }

    private void setModeDays(int days) {
        mode.days = days;
        storeModeOption("days", days);

        if (weekView != null) {
            // Up to 3 days, headers show a capitalized full day name and the date. Above 3, they
            // show an uppercase short name, and the regex strips the year with one preceding
            // separator, so "dd/MM/yyyy" becomes "dd/MM".
            DateFormat dayNameDateFormat = new SimpleDateFormat(days > 3 ? "EEE" : "EEEE", Locale.getDefault());
            DateFormat dateFormat = SynconeCampoView.dateAndTimeFormatForMode(SynconeCampoView.CampoMode.SHORT, true, false);
            if (days > 3 && dateFormat instanceof SimpleDateFormat) {
                SimpleDateFormat dateFormatCopy = (SimpleDateFormat)dateFormat;
                dateFormatCopy.applyPattern(dateFormatCopy.toPattern().replaceAll("[/. -]?y+", ""));
            }

            weekView.setDateFormatter(date -> {
                Date jDate = date.getTime();
                String dayName = dayNameDateFormat.format(jDate);
                return (days > 3 ? dayName.toUpperCase() : StringUtils.capitalize(dayName)) + "\n" + dateFormat.format(jDate);
            });
            // Seven or more days use the smaller header text size.
            weekView.setHeaderTextSize(getResources().getDimensionPixelSize(days < 7 ? R.dimen.agenda_multi_header_text_size : R.dimen.agenda_multi_header_text_size_small));
            // Changing the visible day count here lets the week view re-render without rebuilding
            // the adapter.
            weekView.setNumberOfVisibleDays(days);
        }
    }


    private void setTargetMonth(int month, int year) {
        // Caldroid months are 1-based. Date months are 0-based, hence month - 1. The date is reset
        // to the first of the month only when the shown month and year differ from the target's,
        // so a day already in the shown month is kept.
        if (!(targetDate.getYear() == year - 1900 && targetDate.getMonth() == month - 1)) {
            setTargetDate(new Date(year - 1900, month - 1, 1));
        }
    }

    private void setTargetDate(Date date) {
        targetDate = date;
        // Every target change is persisted as epoch milliseconds, which onCreateView reads back on
        // a fresh start.
        storeModeOption("date", targetDate.getTime());
    }

    private void showCalendarioSelectedDate(Date date) {
        if (calendario != null) {
            calendario.clearSelectedDates();
            calendario.setSelectedDate(date);
            for (CalendarioAdapter adapter : getCalendarioAdapters()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void showEventi(Date date) {
        // Each call builds a new EventsFragment for the date and replaces the previous one in the
        // container, then highlights that date in the calendar.
        if (mode.type == AgendaMultiMode.Type.HYBRID) {
            Syncone syncone = DatabaseManager.getCurrentSyncone(requireContext());
            hybridListWrapper.setVisibility(View.VISIBLE);
            eventi = EventsFragment.newInstance(date);
            eventi.setUsersFilter(isUsersFilterActive() ? usersFilter : null);
            if (syncone != null) {
                eventi.setShowUserLabelsForUTA(syncone, showUserLabelsForUTA());
            }

            getChildFragmentManager().beginTransaction().replace(R.id.hybrid_list_wrapper, eventi).commitAllowingStateLoss();
            showCalendarioSelectedDate(date);
        }
    }

    public boolean isUsersFilterAvailable() {
        // The filter is offered only when the table has at least one user to choose from.
        return users != null && !users.isEmpty();
    }

    public boolean isUsersFilterActive() {
        // Active means available and holding an id list. A non-null but empty list still counts as
        // active.
        return isUsersFilterAvailable() && usersFilter != null;
    }

    public boolean showUserLabelsForUTA() {
        // Labels default to shown when users exist. If the module's "param" JSON has
        // "viewuserapp", its truthiness decides. Unparsable parameters fall back to true.
        if (!isUsersFilterAvailable()) return false;
        if (moduloInfo != null) {
            try {
                JSONObject moduloParams = new JSONObject(moduloInfo.getAsString("param"));
                if (moduloParams.has("viewuserapp")) {
                    return SynconeJSONUtils.optTruthy(moduloParams, "viewuserapp");
                }
            } catch (JSONException e) {}
        }
        return true;
    }

    @Override
    public void search(String query) {
        // Searching applies only to list mode and to a fragment that is still attached. The empty
        // placeholder is refreshed even when no database is available.
        if (isAdded() && listAdapter != null) {
            Syncone syncone = DatabaseManager.getCurrentSyncone(requireActivity());

            if (syncone != null) {
                boolean closeDatabase = syncone.openDatabase();

                listAdapter.loadData(syncone, query);

                if (closeDatabase) syncone.closeDatabase();
            }
            updateListEmptyVisibility();
        }
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // Clicks are ignored when list mode is gone or the position has no data item. Otherwise
        // the record is opened for editing by its gguid.
        ContentValues item = listAdapter != null ? listAdapter.getDataItem(position) : null;
        if (item != null) {
            DettaglioActivity.startActivityForEditing(requireActivity(), tableName, item.getAsString("gguid"));
        }
    }

    @Override
    public void onWeekViewEventClick(ContentValues item) {
        DettaglioActivity.startActivityForEditing(requireContext(), tableName, item.getAsString("gguid"));
    }

    @Override
    public void onWeekViewEmptySpaceClick(Calendar time) {
        // Tapping an empty slot prefills a one-hour record: a tap at 10:00 sets the start field to
        // 10:00 and the end field to 11:00, both converted by getTidFromDate. Without an adapter
        // the insertion starts with no prefilled fields.
        Map<String, Object> layoutFieldValues = new HashMap<>();
        if (weekAdapter != null) {
            Calendar beginTime = (Calendar)time.clone();
            Calendar endTime = (Calendar)time.clone();
            endTime.add(Calendar.HOUR, 1);
            layoutFieldValues.put(weekAdapter.getCampoDataInizio(), SynconeUtils.getTidFromDate(beginTime.getTime()));
            layoutFieldValues.put(weekAdapter.getCampoDataFine(), SynconeUtils.getTidFromDate(endTime.getTime()));
        }
        this.newInsertion(layoutFieldValues);
    }

    @Override
    public void onWeekViewRangeChanged(Calendar newFirstVisibleDate, Calendar newLastVisibleDate) {
        // Scrolling the week view moves the stored target to the first visible day, so a mode
        // switch or reopening starts there.
        setTargetDate(newFirstVisibleDate.getTime());
    }

    private int computeCalendarioDayHeight(int availableHeight) {
        int monthBarHeight = getResources().getDimensionPixelSize(R.dimen.agenda_month_name_height);
        int weekdayBarHeight = getResources().getDimensionPixelSize(R.dimen.agenda_weekday_height);

        // The grid always shows six rows, so the height is max(minimum day height,
        // floor((available - month bar - weekday bar) / 6)). For example, 900 px available with
        // bars of 60 and 40 gives floor(800 / 6) = 133.
        return Math.max(
            getResources().getDimensionPixelSize(R.dimen.agenda_day_min_height),
            (int)Math.floor((availableHeight - monthBarHeight - weekdayBarHeight) / 6F)
        );
    }

    private void updateCalendarioDayHeight(int availableHeight) {
        // Nothing is done when the height is unchanged, zero, or there is no calendar. Otherwise
        // each pager adapter gets the new height and the pager re-measures its rows.
        if (calendarioLastAvailableHeight != availableHeight && availableHeight > 0 && calendario != null) {
            int dayHeight = computeCalendarioDayHeight(availableHeight);
            for (CalendarioAdapter adapter : getCalendarioAdapters()) {
                adapter.setDayHeight(dayHeight);
            }

            InfiniteViewPager dateViewPager = calendario.getDateViewPager();
            if (dateViewPager != null) {
                dateViewPager.invalidateRowHeight();
            }

            calendarioLastAvailableHeight = availableHeight;
        }
    }

    private List<CalendarioAdapter> getCalendarioAdapters() {
        List<CalendarioAdapter> adapters = new ArrayList<>();
        if (calendario != null) {
            // Only pager adapters of type CalendarioAdapter are returned. Without a calendar the
            // list is empty.
            ArrayList<CaldroidGridAdapter> rawAdapters = calendario.getDatePagerAdapters();
            for (CaldroidGridAdapter rawAdapter : rawAdapters) {
                if (rawAdapter instanceof CalendarioAdapter) {
                    adapters.add((CalendarioAdapter)rawAdapter);
                }
            }
        }
        return adapters;
    }

    protected void updateListEmptyVisibility() {
        // The placeholder appears only when there are no items and no search text, so an empty
        // search result does not show the new-insertion prompt.
        boolean isDataEmpty = listAdapter == null || listAdapter.getItemCount() == 0;
        boolean isSearchEmpty = listSearch == null || StringUtils.isBlank(listSearch.getQuery());
        boolean showEmptyData = isDataEmpty && isSearchEmpty;

        if (listEmptyWrapper != null) {
            ViewUtils.setVisibility(listEmptyWrapper, showEmptyData);
        }

        // The placeholder becomes a clickable new-insertion prompt only when insertion is allowed,
        // eli is false and arc is 0. Otherwise it is a disabled "empty" label with no icon.
        if (newInsertionAllowed && !eli && arc == 0) {
            SynconeTable curTable = getTableInfo() != null ? new SynconeTable(getTableInfo()) : null;
            if (listEmptyLabel != null) {
                listEmptyLabel.setText(curTable != null ? SynconeTranslations.get().map(getContext(), curTable.getEtichettaNuovo()) : getString(R.string.NEW_INSERTION));
            }
            if (listEmptyIcon != null) {
                listEmptyIcon.setVisibility(View.VISIBLE);
            }
            if (listEmptyIcon != null) {
                listEmptyIcon.setImageResource(R.drawable.add_300);
            }
            if (listEmpty != null) {
                listEmpty.setEnabled(true);
            }
            if (listEmpty != null) {
                listEmpty.setOnClickListener(v -> newInsertion());
            }
        } else {
            if (listEmptyLabel != null) {
                listEmptyLabel.setText(R.string.EDITING_FIELD_EMPTY);
            }
            if (listEmptyIcon != null) {
                listEmptyIcon.setVisibility(View.GONE);
            }
            if (listEmpty != null) {
                listEmpty.setEnabled(false);
            }
            if (listEmpty != null) {
                listEmpty.setOnClickListener(null);
            }
        }
    }

    @OnClick(R.id.options_button)
    void showOptions(View v) {
        Context ctx = requireContext();
        NiosMenu menu = new NiosMenu();

        menu.addItem(new NiosMenuItem()
            .label(R.string.AGENDA_MULTI_GO_TO)
            .icon(R.drawable.ic_baseline_calendar_today_24)
            .click((menuItem, pressCount) -> goTo())
        );

        menu.addItem(new NiosMenuItem()
            .label(R.string.AGENDA_MULTI_TODAY)
            .icon(R.drawable.ic_baseline_today_24)
            .click((menuItem, pressCount) -> goToDate(new Date()))
        );

        if (isUsersFilterAvailable()) {
            // The label carries the selected count when the filter is active, such as "(2)" for
            // two users.
            String label = getString(R.string.AGENDA_MULTI_FILTER_USERS) + (isUsersFilterActive() && usersFilter != null ? " (" + usersFilter.size() + ")" : "");
            menu.addItem(new NiosMenuItem()
                .label(label)
                .bold(isUsersFilterActive())
                .icon(R.drawable.ic_twotone_people_alt_24)
                .arrow()
                .click((menuItem, pressCount) -> showUsersFilter(v))
            );
        }

        // One item per available mode. The current mode is bold, and tapping an item goes through
        // setMode.
        for (AgendaMultiMode curMode : AgendaMultiMode.AVAILABLE_MODES) {
            menu.addItem(new NiosMenuItem()
                .label(curMode.getLabel(ctx))
                .icon(curMode.getIconResource())
                .bold(curMode.is(mode))
                .click((menuItem, pressCount) -> setMode(curMode))
            );
        }

        menu.showAsPopup(v.getContext(), v, 260, true);
    }

    private void showUsersFilter(View v) {
        // The popup receives every user id when the filter is off, so all users start checked.
        if (isUsersFilterAvailable() && users != null && !users.isEmpty()) {
            new UtaEditorPopup(getContext(), users, new UtaEditorPopup.Listener() {
                @Override
                public List<Integer> getCurrentUtaArray() {
                    // usersFilter == null significa TUTTI gli utenti
                    if (usersFilter == null) {
                        List<Integer> allUtas = new ArrayList<>();
                        for (SynconeUsersProvider.User user : users) {
                            allUtas.add(user.id);
                        }
                        return allUtas;
                    }
                    return usersFilter;
                }
                @Override
                public void onUtaValueChange(List<Integer> newUtaArray, String newUtaLabel) {
                    // Se sono selezionati tutti gli utenti il filtro viene disattivato (null)
                    usersFilter = newUtaArray.size() == users.size() ? null : new ArrayList<>(newUtaArray);
                    // Selecting every user turns the filter off (null). The change is persisted
                    // and only data is reloaded, not the views.
                    storeModeOptionIntegerList("users", usersFilter);
                    loadData(DatabaseManager.getCurrentSynconeNN(requireContext()));
                }
            }).show(v, true, 280);
        }
    }

    @OnClick(R.id.module_show_actions_button)
    void showActions(View v) {
        NiosMenu actionsMenu = NiosMenu.create();
        Activity activity = requireActivity();

        buildExportCsvMenuItem(actionsMenu, (menuItem, pressCount) -> {
            Syncone syncone = DatabaseManager.getCurrentSyncone(activity);
            if (syncone != null) {
                // Export columns are the rows of so_fields for this table (name compared
                // case-insensitively) whose displayable bits overlap the user's permission bits.
                List<ContentValues> fields = syncone.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE AND displayable & ? != 0", new String[] {
                    this.tableName, String.valueOf(syncone.getUserPermission())
                });
                List<ContentValues> allData = new ArrayList<>();

                // Rows come from whichever view the mode built. The list honors the current search
                // query. For the calendar the first pager adapter is asked for its rows, through
                // its Anytime method.
                if (listAdapter != null) {
                    allData.addAll(listAdapter.getDataWithAllColumns(syncone, listSearch != null ? listSearch.getQuery() : null));
                }

                if (weekAdapter != null) {
                    allData.addAll(weekAdapter.getDataWithAllColumnsAnytime(syncone));
                }

                if (calendario != null) {
                    List<CalendarioAdapter> adapters = getCalendarioAdapters();
                    if (!adapters.isEmpty()) {
                        allData.addAll(adapters.get(0).getDataWithAllColumnsAnytime(syncone));
                    }
                }

                // The export title falls back to the table name when the title is blank.
                ModuloCSVExport.export(requireActivity(), allData, fields, StringUtils.defaultIfBlank(getTitle(), tableName), true, null, true);
            }
        });

        buildScriptsAzioneProgrammaMenuItem(actionsMenu);
        buildSvuotaCestinoMenuItem(actionsMenu);

        actionsMenu.showAsPopup(requireContext(), v, 250, true);
    }

    @OnClick(R.id.archives_button)
    void showArchives(View v) {
        showArchivesMenu(v);
    }

    @Override
    public void clear() {
        if (listAdapter != null) {
            listAdapter.clearData();
        }
        updateListEmptyVisibility();

        if (weekAdapter != null) {
            weekAdapter.submitList(new ArrayList<>());
        }

        if (calendario != null) {
            for (CalendarioAdapter adapter : getCalendarioAdapters()) {
                adapter.clearData();
            }
        }
    }

    private String retrieveModeOptionString(String key, String def) {
        try {
            // getString throws JSONException for a missing key, which makes the method return the
            // default.
            return getModuloPreferences(getContext()).getString(MODE_OPTION_PREFIX + key);
        } catch (JSONException e) {}
        return def;
    }

    private long retrieveModeOptionLong(String key, long def) {
        return getModuloPreferences(getContext()).optLong(MODE_OPTION_PREFIX + key, def);
    }

    private ArrayList<Integer> retrieveModeOptionIntegerList(String key, ArrayList<Integer> def) {
        String stringValue = retrieveModeOptionString(key, null);
        // The stored value is comma-separated. StringUtils.split drops empty tokens and
        // NumberUtils.toInt maps non-numbers to 0, so "3,,x" becomes [3, 0].
        if (stringValue != null) {
            ArrayList<Integer> listValue = new ArrayList<>();
            for (String itemString : StringUtils.split(stringValue, ',')) {
                listValue.add(NumberUtils.toInt(itemString));
            }
            return listValue;
        } else {
            return def;
        }
    }

    private void storeModeOption(String key, Object value) {
        // Read-modify-write of the whole preferences object. A JSONException is swallowed, so that
        // option is simply not saved.
        try {
            Context context = getContext();
            JSONObject moduloPreferences = getModuloPreferences(context);
            moduloPreferences.put(MODE_OPTION_PREFIX + key, value);
            setModuloPreferences(context, moduloPreferences);
        } catch (JSONException e) {}
    }

    private void storeModeOptionIntegerList(String key, List<Integer> value) {
        storeModeOption(key, StringUtils.join(value, ','));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Icepick writes targetDate and usersFilter. The calendar writes its own state under
        // CALENDAR_SAVED_STATE_KEY, which initMode passes back on recreation.
        Icepick.saveInstanceState(this, outState);
        if (calendario != null) {
            calendario.saveStatesToKey(outState, CALENDAR_SAVED_STATE_KEY);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView.
        unbinder.unbind();
    }

    @Override
    public void refreshScriptsAzioneProgrammaUI() {}
}
