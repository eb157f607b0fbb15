/*
 * Fills each day cell of a month grid with its day number and as many event rows as fit in the
 * cell height. loadTable first runs the parent setup, then reads the module's JSON parameters for
 * the label field and the object expression, adds the columns they use to the inherited
 * requiredFields set, and loads a colour for each label value. getView builds each event title
 * from espressioneOggetto and tints it from that colour map, so cells drawn before loadTable get
 * no label colours.
 */
package info.done.nios4.moduli.agenda;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import hirondelle.date4j.DateTime;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.moduli.common.DataListAdapter;
import info.done.nios4.moduli.common.DataListItem;
import info.done.nios4.utils.ui.ColorUtils;
import info.done.syncone.Syncone;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthViewAdapter extends CalendarioAdapter {

    /**
     * Pixel sizes read once from dimension resources in the constructor;
     * getNumberOfEventsInDayCellHeight combines them to work out how many event rows fit in a
     * cell.
     */
    private int dayCellPadding;
    private int dayCellNumberHeight;
    private int dayCellBorder;
    private int dayCellEventHeight;
    private int dayCellEventMargin;

    // Caratteristiche del modulo agenda
    private String campoEtichetta;
    private String espressioneOggetto;

    /**
     * Maps a label value to its colour; each loadTable call clears it, so an empty map leaves
     * events with the default look.
     */
    private Map<String, Integer> colorEtichettaByValue = new HashMap<>();

    public MonthViewAdapter(@NonNull Context context, @NonNull Syncone syncone, int month, int year, Map<String, Object> caldroidData, Map<String, Object> extraData) {
        super(context, syncone, month, year, caldroidData, extraData);

        Resources resources = context.getResources();
        this.dayCellPadding = resources.getDimensionPixelSize(R.dimen.agenda_day_padding);
        this.dayCellNumberHeight = resources.getDimensionPixelSize(R.dimen.agenda_day_number_height);
        this.dayCellBorder = resources.getDimensionPixelSize(R.dimen.agenda_day_border);
        this.dayCellEventHeight = resources.getDimensionPixelSize(R.dimen.agenda_day_evento_height);
        this.dayCellEventMargin = resources.getDimensionPixelSize(R.dimen.agenda_day_evento_margin);
    }

    @Override
    public void loadTable(String tableName, ContentValues moduloInfo, boolean eli, int arc) {
        super.loadTable(tableName, moduloInfo, eli, arc);

        // Cleared first so a previous table's colours don't remain when the new module has no
        // label field or its parameters fail to parse.
        this.colorEtichettaByValue.clear();

        if (moduloInfo != null) {
            try {
                // A missing DOB key throws JSONException, which is swallowed, so the steps after
                // it, including loading colours, are skipped; a missing LDATE only gives
                // optString's empty string.
                JSONObject moduloParam = new JSONObject(moduloInfo.getAsString("param"));

                campoEtichetta = Operazionale.nomeCampoInChiaveEspressione(moduloParam.optString("LDATE"));
                espressioneOggetto = moduloParam.getString("DOB");

                Map<String, ContentValues> model = syncone.tableInfo(tableName);

                Map expressionFieldsNames = Operazionale.expressionFieldsNames(espressioneOggetto);
                Set<String> modelFields = (Set<String>) expressionFieldsNames.get("local");
                // Only names that are real columns of the table are requested.
                for (String fieldName : modelFields) {
                    if (model.containsKey(fieldName))
                        requiredFields.add(fieldName);
                }

                if (model.containsKey(campoEtichetta)) {
                    requiredFields.add(campoEtichetta);
                    this.colorEtichettaByValue = DataListAdapter.getColorEtichettaByValue(context, syncone, tableName, campoEtichetta);
                }
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * n rows need n*h plus (n-1) margins, so n fits when n ≤ (available + m) / (h + m). Example:
     * cell 100, padding 4, number 20, border 1 leaves 71; with h 16 and m 2, 73/18 = 4.05, so 4
     * rows. Math.max keeps one row even in a cell too small for any.
     */
    public int getNumberOfEventsInDayCellHeight(int dayCellHeight) {
        int maxEventsHeight = dayCellHeight - dayCellPadding * 2 - dayCellNumberHeight - dayCellBorder;
        return Math.max(1, (int) Math.floor((float) (maxEventsHeight + dayCellEventMargin) / (float) (dayCellEventHeight + dayCellEventMargin)));
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (view == null)
            view = inflater.inflate(R.layout.item_modulo_agenda_multi_month_day, parent, false);

        int numberOfEventsInDayCell = 0;
        int dayCellHeight = adjustDayCellHeight(view);

        final DateTime dateTime = getDateTimeForPosition(position);
        final DateTime now = DateTime.now(TimeZone.getDefault());
        // Today uses the default time zone; its number is white on the highlight drawable, other
        // days are black with the background cleared by resource 0.
        final boolean isToday = dateTime.isSameDayAs(now);

        TextView gg = (TextView) view.findViewById(R.id.giorno);

        gg.setText(String.valueOf(dateTime.getDay()));
        gg.setTextColor(isToday ? Color.WHITE : Color.BLACK);
        gg.setBackgroundResource(isToday ? R.drawable.agenda_giorno_oggi_primary : 0);

        // Days from neighbouring months that fill the grid are dimmed to 30% opacity.
        view.findViewById(R.id.cella).setAlpha(dateTime.getMonth() != this.month ? 0.3f : 1.0f);

        List<ContentValues> events = getEventsForDay(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.eventi_wrapper);

        // A recycled view still holds the previous day's event rows, so they are removed before
        // adding new ones.
        if (layout.getChildCount() > 0)
            layout.removeAllViews();

        if (events.size() > 0) {
            numberOfEventsInDayCell = getNumberOfEventsInDayCellHeight(dayCellHeight);

            // With more events than slots the last slot holds the overflow item. Example: 4 slots
            // and 6 events draw events 0 to 2 plus the overflow row; 4 slots and 4 events draw all
            // four.
            for(int i = 0; i < numberOfEventsInDayCell && i < events.size(); i++) {
                if (i == numberOfEventsInDayCell - 1 && events.size() > numberOfEventsInDayCell) {
                    View overflowItem = inflater.inflate(R.layout.item_modulo_agenda_multi_month_overflow, layout, false);
                    layout.addView(overflowItem);
                    break;
                }

                ContentValues rowValues = events.get(i);
                String titolo = Operazionale.stringByReplacingVariableDescription(context, espressioneOggetto, rowValues, null, null, false, true);
                String colore = rowValues.getAsString(campoEtichetta);

                TextView eventTextView = (TextView) inflater.inflate(R.layout.item_modulo_agenda_multi_month_event, layout, false);
                eventTextView.setText(new DataListItem.TitleInfo(context, titolo, espressioneOggetto).getText());

                // The tint is applied only to label values in the colour map; on a dark colour the
                // text turns white, otherwise it keeps the layout's colour.
                if (colore != null && colorEtichettaByValue.containsKey(colore)) {
                    Integer bg = colorEtichettaByValue.get(colore);

                    if (bg != null) {
                        ViewCompat.setBackgroundTintList(eventTextView, ColorStateList.valueOf(bg));

                        if (ColorUtils.isDark(bg))
                            eventTextView.setTextColor(Color.WHITE);
                    }
                }

                layout.addView(eventTextView);
            }
        }

        return view;
    }
}
