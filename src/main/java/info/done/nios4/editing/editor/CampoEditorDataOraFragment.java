/*
 * Edits a date/time field with two tabs sharing one Date: a calendar on tab 0 and a 24-hour time
 * picker on tab 1. The style's "dtype" decides which pickers appear: text containing "data" or
 * "date" enables the calendar, and text containing "ora" or "time" enables the time. The value
 * starts from the field's stored tid, or from the current moment when the field is empty, and is
 * saved with the selected tab through Icepick across recreation. Each picker change edits the Date
 * in place and refreshes the tab labels, and the result is converted back to a tid.
 */
package info.done.nios4.editing.editor;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.whiteelephant.monthpicker.MonthPickerDialog;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.R;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

import timber.log.Timber;

public class CampoEditorDataOraFragment extends CampoEditorFragment
        implements TabLayout.OnTabSelectedListener, OnDateSelectedListener, TimePicker.OnTimeChangedListener {
    private TabLayout tabs;
    private MaterialCalendarView valueDate;
    private TimePicker valueTime;

    @State int selectedTab = 0;
    @State Date value = null;

    /**
     * Recomputed from dtype on each creation rather than saved.
     */
    private boolean hasTime = false;

    @Override
    protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_campo_editor_data_ora, container, false);
        // Restored before selectedTab is read just below.
        Icepick.restoreInstanceState(this, savedInstanceState);
        valueDate = (MaterialCalendarView) v.findViewById(R.id.value_date);
        valueTime = (TimePicker) v.findViewById(R.id.value_time);
        valueTime.setIs24HourView(true);
        tabs = (TabLayout) v.findViewById(R.id.tabs);
        tabs.addOnTabSelectedListener(this);
        tabs.getTabAt(selectedTab).select();
        ((ImageView)tabs.getTabAt(0).getCustomView().findViewById(R.id.icon)).setImageResource(R.drawable.ic_today_black_24dp);
        ((ImageView)tabs.getTabAt(1).getCustomView().findViewById(R.id.icon)).setImageResource(R.drawable.ic_access_time_black_24dp);

        // Prendi i parametri del campo
        String dtype = campo.getJsonStile() != null ? campo.getJsonStile().optString("dtype") : "";

        // Prendi il dettaglio del tipo di dato
        int defaultTab = 0;
        if (StringUtils.containsIgnoreCase(dtype, "data") || StringUtils.containsIgnoreCase(dtype, "date")) {
            defaultTab = 1;
        }
        // hasTime is set before the value is read because initDefaultDate depends on it.
        hasTime = StringUtils.containsIgnoreCase(dtype, "ora") || StringUtils.containsIgnoreCase(dtype, "time");

        // Estrai la data dal valore corrente
        if (savedInstanceState == null) {
            if (campo.isEmpty()) {
                initDefaultDate();
            } else {
                value = SynconeUtils.getDateFromTid(SynconeCampo.objToLong(campo.getObj()));
            }
        }

        valueDate.addDecorator(new TodayDecorator(ContextCompat.getDrawable(container.getContext(), R.drawable.editor_date_today_bg)));

        // Imposta i selettori di data/ora e prendi il riferimento agli elementi di visualizzazione del valore
        valueDate.setSelectedDate(value);
        // On a fresh creation value is set by both branches above, so the pickers start from it.
        valueDate.setCurrentDate(value);
        valueTime.setCurrentHour(value.getHours());
        valueTime.setCurrentMinute(value.getMinutes());
        updateTabsText();

        // Aggiungi listener per la selezione della data
        valueDate.setOnDateChangedListener(this);

        // Aggiunggi listener per la selezione dell'orario
        valueTime.setOnTimeChangedListener(this);

        // The tab bar is hidden unless the type has both parts: "data" shows only the calendar (1
        // ^ 1 = 0), while "ora" or an empty dtype shows only the time picker (1 ^ 0 = 1);
        // "datetime" keeps both tabs.
        if (defaultTab == 0 || !hasTime) {
            tabs.getTabAt(1 ^ defaultTab).select();
            v.findViewById(R.id.tabs).setVisibility(View.GONE);
        }

        // Types with a date part can jump to another month and year by tapping the calendar title.
        if (defaultTab != 0) {
            valueDate.setOnTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickMonthAndYear();
                }
            });
        }

        return v;
    }

    /**
     * For date-only types the time is set to midnight, and seconds are always zeroed, e.g.
     * 14:37:52 becomes 00:00:00 without time and 14:37:00 with it.
     */
    public void initDefaultDate() {
        value = new Date();
        if (!hasTime) value.setHours(0);
        if (!hasTime) value.setMinutes(0);
        value.setSeconds(0);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectedTab = tab.getPosition();
        // Exactly one picker is visible, matching the selected tab.
        ViewUtils.setVisibility(valueDate, selectedTab == 0);
        ViewUtils.setVisibility(valueTime, selectedTab == 1);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Deselection events are ignored, so value keeps the last picked day.
        if (!selected) return;
        if (value == null) initDefaultDate();
        // Date counts years from 1900, so 2024 is stored as 124; the time of day is left as it
        // was.
        value.setYear(date.getYear() - 1900);
        value.setMonth(date.getMonth());
        value.setDate(date.getDay());
        Timber.v("Selected date/time: %s", value.toString());
        updateTabsText();
        // Redraws decorators so the today highlight reflects the new selection.
        valueDate.invalidateDecorators();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minuteOfHour) {
        // Only hours and minutes change; the date part is kept.
        if (value == null) initDefaultDate();
        value.setHours(hourOfDay);
        value.setMinutes(minuteOfHour);
        Timber.v("Selected date/time: %s", value.toString());
        updateTabsText();
    }

    private void pickMonthAndYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value);
        MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(valueDate.getContext(), new MonthPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int selectedMonth, int selectedYear) {
                if (value == null) initDefaultDate();
                // Same 1900 offset. The time is kept, and so is the day of month, capped at the
                // last day of the picked month.
                int day = value.getDate();
                // Moving to day 1 first keeps the month change from rolling over, e.g. 31 January
                // moved to February would otherwise land in March; the day is then capped, so 31
                // becomes 28 in a 28-day February.
                value.setDate(1);
                value.setYear(selectedYear - 1900);
                value.setMonth(selectedMonth);
                Calendar c = Calendar.getInstance();
                c.setTime(value);
                value.setDate(Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
                Timber.v("Selected year/month: %s", value.toString());
                updateTabsText();
                valueDate.setSelectedDate(value);
                valueDate.setCurrentDate(value);
                valueDate.invalidateDecorators();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        builder.setMinYear(1900);
        // Selectable years run from 1900 to ten years after the current one.
        builder.setMaxYear(Calendar.getInstance().get(Calendar.YEAR) + 10);
        builder.build().show();
    }

    private void updateTabsText() {
        TextView textViewDate = (TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.label);
        TextView textViewTime = (TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.label);
        if (value != null) {
            // Both labels use the short mode, one showing only the date and the other only the
            // time.
            DateFormat dateFormat = SynconeCampoView.dateAndTimeFormatForMode(SynconeCampoView.CampoMode.SHORT, true, false);
            DateFormat timeFormat = SynconeCampoView.dateAndTimeFormatForMode(SynconeCampoView.CampoMode.SHORT, false, true);
            textViewDate.setText(dateFormat.format(value));
            textViewTime.setText(timeFormat.format(value));
        } else {
            textViewDate.setText(R.string.EDITING_FIELD_EMPTY);
            textViewTime.setText(R.string.EDITING_FIELD_EMPTY);
        }
    }

    @Override
    protected Object getCampoEditorValue() {
        // An empty value falls back to the default for the field's type.
        return value != null ? SynconeUtils.getTidFromDate(value) : SynconeCampo.defaultValueForTipoCampo(campo.getTipoCampo());
    }

    @Override
    protected boolean requiresKeyboardOnStart() {
        return false;
    }

    @Override
    protected void confirmCampoEditorValue() {
        // Taking focus off the time picker lets a value still being typed reach onTimeChanged
        // before the base class reads it.
        valueTime.clearFocus();
        super.confirmCampoEditorValue();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Today is always bold, and it gets the today background only when it is not also the selected
     * day, so that background never covers the selection.
     */
    private class TodayDecorator implements DayViewDecorator {
        protected final CalendarDay today;
        protected final Drawable todayBackground;

        public TodayDecorator(Drawable todayBackground) {
            // Today is captured once when the decorator is built, and is not updated later.
            today = CalendarDay.today();
            this.todayBackground = todayBackground;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return today.equals(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new StyleSpan(Typeface.BOLD));
            if (value == null || !DateUtils.isSameDay(today.getDate(), value)) {
                view.setBackgroundDrawable(todayBackground);
            }
        }
    }
}
