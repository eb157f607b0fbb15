/*
 * A dialog that shows a month calendar for picking one day, opening on an optional initial date
 * passed in the arguments as epoch milliseconds. Tapping a day selects it, then after 150 ms posts
 * a DatePicked event on the default EventBus and dismisses the dialog. Tapping the title opens a
 * month/year picker that moves the calendar to the chosen month. A decorator shows today in bold
 * and gives it a background unless today is the selected day.
 */
package info.done.nios4.moduli.agenda;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.whiteelephant.monthpicker.MonthPickerDialog;

import info.done.nios4.R;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.greenrobot.eventbus.EventBus;

public class DatePickerDialogFragment extends DialogFragment implements OnDateSelectedListener {
    /**
     * Set by the ButterKnife binding in onCreateView and cleared again by unbind in onDestroyView.
     */
    @BindView(R.id.date) MaterialCalendarView dateView;

    private Unbinder unbinder;

    /**
     * initialDate must be non-null, since getTime is called on it directly.
     */
    public static DatePickerDialogFragment newInstance(Date initialDate) {
        DatePickerDialogFragment dialog = new DatePickerDialogFragment();
        Bundle args = new Bundle();

        args.putLong("initialDate", initialDate.getTime());

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.dialog_date_picker, container, false);
        unbinder = ButterKnife.bind(this, parentView);
        Date initialDate = null;

        setCancelable(true);

        // Recupera la data iniziale
        if (savedInstanceState == null) { // First initialization
            Bundle arguments = getArguments();

            if (arguments != null && arguments.containsKey("initialDate")) {
                initialDate = new Date(arguments.getLong("initialDate"));

                dateView.setSelectedDate(initialDate);
                dateView.setCurrentDate(initialDate);
            }
        }

        // Decoratore per "Oggi"
        dateView.addDecorator(new TodayDecorator(ContextCompat.getDrawable(
                parentView.getContext(), R.drawable.editor_date_today_bg)));

        // Clicking the month title opens the month/year picker instead of moving through the
        // months one by one.
        dateView.setOnTitleClickListener(widget -> pickMonthAndYear());
        dateView.setOnDateChangedListener(this);

        return parentView;
    }

    private void pickMonthAndYear() {
        if (isAdded()) {
            Context context = requireContext();
            Date date = dateView.getCurrentDate().getDate();
            MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(context, (selectedMonth, selectedYear) -> {
                // The deprecated Date constructor takes the year minus 1900 and a 0-based month.
                // The picker is opened with date.getMonth(), which is also 0-based, so
                // selectedMonth is passed through unchanged; year Y becomes Y - 1900.
                dateView.setCurrentDate(new Date(selectedYear - 1900, selectedMonth, 1));
                // Redraws the decorators so today's marking is applied on the new page.
                dateView.invalidateDecorators();
            }, date.getYear() + 1900, date.getMonth());

            builder.setMinYear(1900);
            // The selectable years run from 1900 to the current year plus 100.
            builder.setMaxYear(Calendar.getInstance().get(Calendar.YEAR) + 100);
            builder.build().show();
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        dateView.setSelectedDate(date);
        dateView.setCurrentDate(date);
        dateView.invalidateDecorators();

        // The delay lets the new selection be drawn before the event is posted and the dialog
        // closes.
        dateView.postDelayed(() -> {
            EventBus.getDefault().post(new DatePicked(date.getDate()));

            dismiss();
        }, 150);
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();

        super.onDestroyView();
    }

    private class TodayDecorator implements DayViewDecorator {
        /**
         * "Today" is fixed when the decorator is created and is not updated if the dialog stays
         * open past midnight.
         */
        protected final CalendarDay today = CalendarDay.today();
        protected final Drawable todayBackground;

        public TodayDecorator(Drawable backgroundDrawable) {
            todayBackground = backgroundDrawable;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return today.equals(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            CalendarDay selectedDay = dateView.getSelectedDate();

            view.addSpan(new StyleSpan(Typeface.BOLD));

            // When today is also the selected day, no background is set, so the selection drawing
            // is not covered.
            if (selectedDay == null || !DateUtils.isSameDay(today.getDate(), selectedDay.getDate())) {
                view.setBackgroundDrawable(todayBackground);
            }
        }
    }

    /**
     * The EventBus payload that carries the picked day to subscribers.
     */
    public static class DatePicked {
        private final Date date;

        public DatePicked(Date date) {
            this.date = date;
        }

        public Date getDate() {
            return date;
        }
    }
}
