/*
 * A Caldroid month-grid adapter that reads a table's records through Syncone and shows, on each
 * day cell, an indicator of how many records fall on that day. The public loadTable builds the SQL
 * predicate and reads the start and end field names from the module's JSON "param". loadData then
 * queries the records that overlap the displayed month into data, and getView filters that list
 * for each cell through getEventsForDay. setAdapterDateTime reloads data whenever the month
 * changes, and the day-cell height lives in the shared extraData map under "DAY_HEIGHT". loadTable
 * must run before loadData; otherwise loadData finds no table or fields and only clears the grid.
 */
package info.done.nios4.moduli.agenda;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.moduli.common.ModuloUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeUsersProvider;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CalendarioAdapter extends CaldroidGridAdapter {
    protected Syncone syncone;
    protected String tableName = null;
    /**
     * Columns requested from the database. They are rebuilt from scratch on each loadTable.
     */
    protected Set<String> requiredFields = new HashSet<>();
    /**
     * Sort order passed to modelForTable. Insertion order sets the priority, so the all-day field,
     * when present, sorts before the start field.
     */
    private ListOrderedMap<String, Boolean> tableOrderingInfos = new ListOrderedMap<>();
    private String predicate = null;
    private List<Integer> predicateUsersFilter = null;
    private List<ContentValues> data = new ArrayList<>();
    private int colorToday;
    private int colorNormal;
    private String campoDataInizio;
    private String campoDataFine;

    public CalendarioAdapter(Context context, Syncone syncone, int month, int year,
                             Map<String, Object> caldroidData,
                             Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);

        this.syncone = syncone;
        colorNormal = ContextCompat.getColor(context, R.color.text);
        colorToday = Color.WHITE;
    }

    public void setDayHeight(int newDayHeight) {
        // Stores the height and redraws only when the value actually changes, so repeated calls
        // with the same height cost nothing.
        if (!extraData.containsKey("DAY_HEIGHT") || newDayHeight != (Integer) extraData.get("DAY_HEIGHT")) {
            extraData.put("DAY_HEIGHT", newDayHeight);
            notifyDataSetChanged();
        }
    }

    public int getDayHeight() {
        // 0 means no height has been set, and adjustDayCellHeight then leaves the cell's layout
        // height untouched.
        return extraData.containsKey("DAY_HEIGHT") ? (Integer) extraData.get("DAY_HEIGHT") : 0;
    }

    public void loadTable(String tabella, ContentValues modulo, boolean eli, int arc) {
        String predicato = null;

        // The archive filter applies only to non-deleted records, and only when the database has
        // archives.
        if (!eli && syncone.hasArchivi()) {
            predicato = "arc = " + arc;
        }

        // For example, eli false with archives and arc 2 gives "eli = 0 AND arc = 2 AND arc < 9000
        // AND (module filter)". With eli true it gives "eli = 1 AND arc < 9000 AND (module
        // filter)".
        predicate = "eli = " + (eli ? "1" : "0") + ((predicato != null) ? " AND " + predicato : "");

        // escludi record archiviati cancellati
        predicate += " AND arc < 9000";

        // aggiungi filtro dato dal modulo
        predicate += " AND (" + ModuloUtils.getModuloFiltroSQL(modulo) + ")";

        loadTable(tabella, modulo);
    }

    private void loadTable(String tabella, ContentValues modulo) {
        tableName = tabella; // memorizza nome tabella

        // Dichiara le colonne che dobbiamo sonda dal database
        requiredFields.clear();
        tableOrderingInfos.clear();

        requiredFields.add("gguid"); // l'identificativo univoco è sempre richiesto

        if (modulo != null) {
            try {
                // "param" must be JSON holding DSTART and DEND. If parsing fails or either key is
                // missing, the exception is swallowed, and campoDataInizio/campoDataFine keep
                // whatever they held before this call.
                JSONObject params = new JSONObject(modulo.getAsString("param"));

                // Ottieni i nomi dei campi di inizio e fine dalle espressioni del modulo
                campoDataInizio = Operazionale.nomeCampoInChiaveEspressione(params.getString("DSTART"));
                campoDataFine = Operazionale.nomeCampoInChiaveEspressione(params.getString("DEND"));

                // Identifica e aggiungi le colonne necessarie per il display e l'order by
                requiredFields.add(campoDataInizio);
                requiredFields.add(campoDataFine);

                // Aggiungi il campo di "tutto il giorno", se presente
                String campoAday = StringUtils.defaultIfBlank(Operazionale.nomeCampoInChiaveEspressione(params.optString("ADAY")), null);

                if (campoAday != null) {
                    tableOrderingInfos.put(campoAday, false);
                }

                // The start field is put after the all-day field, so all-day ordering takes
                // priority and start time breaks ties.
                tableOrderingInfos.put(campoDataInizio, true);
            } catch (JSONException ignored) {
            }
        }
    }

    protected DateTime getDateTimeForPosition(int position) {
        // Positions index Caldroid's datetimeList, which also contains the leading and trailing
        // days of the neighbouring months.
        return datetimeList.get(position);
    }

    @Override
    public void setAdapterDateTime(DateTime datetime) {
        super.setAdapterDateTime(datetime);

        // Reloads on every date change so that data covers the newly shown month.
        loadData();
    }

    public void setUsersFilter(List<Integer> usersFilter) {
        // Copies the list, so later changes to the caller's list do not alter the filter.
        predicateUsersFilter = usersFilter == null ? null : new ArrayList<>(usersFilter);
    }

    public void loadData() {
        data.clear();

        // Without a table and both date fields, nothing is queried; data stays empty and the grid
        // is still refreshed below.
        if (tableName != null && campoDataInizio != null && campoDataFine != null) {
            Timber.d("Loading agenda for month %d/%d in adapter %s", month, year, toString());

            // Ottieni il timestamp del primo e ultimo istante del mese
            Calendar calendarStart = Calendar.getInstance();
            Calendar calendarEnd = Calendar.getInstance();

            // Calendar months are 0-based while month here is 1-based. So month - 1 is the first
            // day of this month and month - 0 is the first day of the next one, and subtracting
            // one second gives this month's last second. For month = 2, the range runs from the
            // first second to the last second of February.
            calendarStart.set(year, month - 1, 1, 0, 0, 0);
            calendarEnd.set(year, month - 0, 1, 0, 0, 0);
            calendarEnd.add(Calendar.SECOND, -1);

            // The padding also covers the days of the neighbouring months that the grid displays,
            // which getView queries from the same data.
            calendarStart.add(Calendar.DATE, -14); // fuffa giorni indietro per non avere problemi di timezone
            calendarEnd.add(Calendar.DATE, +14); // fuffa giorni in avanti

            long tidDataInizioAnno = SynconeUtils.getTidFromDate(calendarStart.getTime());
            long tidDataFineAnno = SynconeUtils.getTidFromDate(calendarEnd.getTime());

            // ...................................................................................................................................................
            // Ottieni le colonne necessarie

            String[] requiredFieldsArray = requiredFields.toArray(new String[0]);

            // ...................................................................................................................................................
            // Aggiungi filtri e costruisci la parte predicativa dell'espressione

            String dateCondition = "(`" + campoDataFine + "` >= ? OR `" + campoDataFine + "` = 0)" + // il record deve terminare dopo l'inizio dell'intervallo (o non avere fine)...
                    " AND (`" + campoDataInizio + "` <= ?)"; // ...e iniziare prima della fine

            // The date condition keeps records that end on or after the range start (or whose end
            // is 0) and start on or before the range end. extraParams binds the two placeholders
            // in that order, start tid then end tid.
            String extraPredicate = predicate + " AND (" + SynconeUsersProvider.getFilterExpressionSQL(predicateUsersFilter, true) + ") AND (" + dateCondition + ")";
            String[] extraParams = new String[]{
                    String.valueOf(tidDataInizioAnno),
                    String.valueOf(tidDataFineAnno),
            };

            // data was cleared at the top, so it now holds only this query's rows.
            data.addAll(syncone.modelForTable(tableName, requiredFieldsArray, tableOrderingInfos, extraPredicate, extraParams));
        }

        // Notifica il nuovo data set
        notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    public List<ContentValues> getDataWithAllColumnsAnytime(Syncone syncone) {
        // Requests all columns (null column list) with no date range and no all-day ordering,
        // sorted only by start.
        ListOrderedMap<String, Boolean> orderby = new ListOrderedMap<>();

        orderby.put(campoDataInizio, true);

        return syncone.modelForTable(tableName, null, orderby,
                predicate + " AND (" + SynconeUsersProvider.getFilterExpressionSQL(predicateUsersFilter) + ")", null /* eparams */);
    }

    public void clearData() {
        data.clear();

        notifyDataSetChanged();
    }

    public List<ContentValues> getEventsForDay(int year, int month, int day) {
        Calendar cal_dayStart = Calendar.getInstance();
        Calendar cal_dayEnd = Calendar.getInstance();

        cal_dayStart.set(year, month - 1, day, 0, 0, 0);
        cal_dayEnd.set(year, month - 1, day + 1, 0, 0, 0);
        cal_dayEnd.add(Calendar.SECOND, -1);

        long tidDataInizioGiorno = SynconeUtils.getTidFromDate(cal_dayStart.getTime());
        long tidDataFineGiorno = SynconeUtils.getTidFromDate(cal_dayEnd.getTime());

        // The day range is computed like the month range, from 00:00:00 to the last second of the
        // day. day + 1 rolls over through Calendar's lenient handling, so day 31 of a 31-day month
        // ends at the first second of the next month minus one. The result is a new list built
        // from the loaded data.
        return new ArrayList<>(CollectionUtils.select(data, values -> {
            Long tidEventoInizio = values.getAsLong(campoDataInizio);
            Long tidEventoFine = values.getAsLong(campoDataFine);

            // A null start excludes the record. A start inside the day always matches. Otherwise
            // the record needs a real end that reaches into the day, e.g. one starting the day
            // before and ending this morning. An end of 0 never passes the second test, so
            // open-ended records show only on their start day.
            if (tidEventoInizio != null && tidDataInizioGiorno <= tidEventoInizio && tidEventoInizio <= tidDataFineGiorno) {
                // 1) l'evento inizia entro i limiti della giornata
                return true;
            } else {
                // 2) l'evento si sovrappone alla giornata attualmente in considerazione
                return tidEventoInizio != null && tidEventoFine != null &&
                        tidDataInizioGiorno <= tidEventoFine && tidEventoInizio <= tidDataFineGiorno;
            }
        }));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_modulo_agenda_giorno, parent, false);
        }

        // Aggiusta l'altezza della cella del giorno
        adjustDayCellHeight(convertView);

        // Localizza i riferimenti
        DateTime dateTime = getDateTimeForPosition(position);
        List<ContentValues> events = getEventsForDay(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
        boolean isOggi = dateTime.isSameDayAs(DateTime.now(TimeZone.getDefault()));
        boolean isSelected = selectedDates != null && selectedDates.contains(datetimeList.get(position));
        View giorno = convertView.findViewById(R.id.cella);

        // Imposta lo sfondo
        giorno.setBackgroundResource(isSelected ?
                R.drawable.agenda_giorno_selezionato : 0);

        // Imposta il TextView del numero del giorno
        TextView tx_label = (TextView) convertView.findViewById(R.id.giorno);

        tx_label.setText(String.valueOf(dateTime.getDay()));
        tx_label.setTextColor(isOggi ? colorToday : colorNormal); // texto color
        tx_label.setTypeface(null, Typeface.NORMAL);
        tx_label.setBackgroundResource(isOggi ?
                R.drawable.agenda_giorno_oggi_primary : 0);

        { // Applica "hide" alla cella non appartenente al mese attuale
            // Days that belong to the neighbouring months are dimmed to 30% opacity.
            float alpha = dateTime.getMonth() != month ? 0.3f : 1.F;

            giorno.setAlpha(alpha);
        }

        { // Aggiungi l'indicatore di evento basandoti sul numeri di elemento la data
            // Each event adds 0.1 opacity, up to full opacity at 10 or more events. For example, 3
            // events give 0.3 and 0 events hide the indicator.
            float alpha = Math.min(1f, 0.1f * (float) events.size());

            ((ImageView) convertView.findViewById(R.id.indicatore_eventi)).setAlpha(alpha);
        }

        // Torna la struttura completa della view
        return convertView;
    }

    // Imposta l'altezza della cella del giorno
    protected int adjustDayCellHeight(View dayCell) {
        // Returns the height in effect afterwards. When no height is set, the layout's own height
        // is returned unchanged.
        int newDayHeight = getDayHeight();

        ViewGroup.LayoutParams lp = dayCell.getLayoutParams();

        if (newDayHeight > 0 && lp.height != newDayHeight) {
            lp.height = newDayHeight;

            dayCell.setLayoutParams(lp);
        }

        return lp.height;
    }
}
