/*
 * Describes the agenda's view modes (a list, a span of N days, a month, or a hybrid) as a type
 * plus a day count, and maps each mode to a localized label and a drawable icon. AVAILABLE_MODES
 * is a fixed menu of seven modes. is() compares two modes and counts the day number only for DAYS,
 * so a caller can find the menu entry that matches the current mode.
 */
package info.done.nios4.moduli.agenda;

import android.content.Context;
import android.content.res.Resources;

import info.done.nios4.R;

public class AgendaMultiMode {
    /**
     * The array order is the order in which the modes are offered. Only the DAYS entries carry a
     * count: 1, 3, 5 and 7.
     */
    public static final AgendaMultiMode[] AVAILABLE_MODES = new AgendaMultiMode[]{
            new AgendaMultiMode(Type.LIST),
            new AgendaMultiMode(Type.DAYS, 1),
            new AgendaMultiMode(Type.DAYS, 3),
            new AgendaMultiMode(Type.DAYS, 5),
            new AgendaMultiMode(Type.DAYS, 7),
            new AgendaMultiMode(Type.MONTH),
            new AgendaMultiMode(Type.HYBRID),
    };

    public static final int DEFAULT_MODE_DAYS = 3;
    public static final Type DEFAULT_MODE_TYPE = Type.MONTH;

    public Type type;
    /**
     * Stays 0 for modes built with the one-argument constructor. The label and icon code read it
     * only for DAYS.
     */
    public int days = 0;

    public enum Type {
        LIST,
        DAYS,
        MONTH,
        HYBRID,
    }

    public AgendaMultiMode(Type type) {
        this.type = type;
    }

    public AgendaMultiMode(Type type, int days) {
        this(type);
        this.days = days;
    }

    public String getLabel(Context ctx) {
        switch (type) {
            case LIST:
                return ctx.getString(R.string.AGENDA_MULTI_VIEW_LIST);
            case DAYS:
                {
                    Resources resources = ctx.getResources();
                    // The count is used twice: once to pick the plural form and once as the format
                    // argument. For example, days = 5 picks the plural entry for 5 and puts 5 into
                    // the text.
                    return resources.getQuantityString(R.plurals.AGENDA_MULTI_VIEW_DAYS_d, days, days);
                }
            case MONTH:
                return ctx.getString(R.string.AGENDA_MULTI_VIEW_MONTH);
            case HYBRID:
                return ctx.getString(R.string.AGENDA_MULTI_VIEW_HYBRID);
            default:
                return "?";
        }
    }

    public int getIconResource() {
        switch (type) {
            case LIST:
                return R.drawable.ic_twotone_view_agenda_24;
            case DAYS:
                // Thresholds: 1 or fewer gives the single-day icon, 2 to 3 gives the week icon,
                // and 4 or more (the 5- and 7-day modes) gives the calendar-week icon.
                if (days <= 1) {
                    return R.drawable.ic_twotone_view_day_24;
                } else if (days <= 3) {
                    return R.drawable.ic_twotone_view_week_24;
                } else {
                    return R.drawable.ic_twotone_calendar_view_week_24;
                }
            case MONTH:
                return R.drawable.ic_twotone_calendar_view_month_24;
            case HYBRID:
                return R.drawable.ic_twotone_horizontal_split_24;
        }

        // Fallback returned when the type matches none of the cases above.
        return 0;
    }

    public boolean is(AgendaMultiMode mode) {
        if (mode == null) {
            return false;
        }
        // DAYS 3 against DAYS 5 gives false, while MONTH against MONTH gives true whatever either
        // days field holds.
        return type == mode.type && (type != Type.DAYS || days == mode.days);
    }
}
