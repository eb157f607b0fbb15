/*
 * Lists one day's records from an agenda table in a ListView. The constructor reads the module's
 * JSON parameters to find the columns for start, end, the all-day flag and the label. It also
 * builds the base SQL predicate from the deleted flag, the archive and the module filter, and
 * collects the projection, the ordering and the label colours. load() queries the records whose
 * interval overlaps the day, adds the optional user filter and refreshes the list. getView binds
 * each record through DataListAgendaMultiAdapter's shared row holder and passes clicks to the
 * registered listener; the user-label and user-filter setters take effect only on the next load().
 */
package info.done.nios4.moduli.agenda;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.moduli.common.DataListAdapter;
import info.done.nios4.moduli.common.DataListAgendaMultiAdapter;
import info.done.nios4.moduli.common.ModuloUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeUsersProvider;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class EventsAdapter extends BaseAdapter {

    private final Context context;
    private Syncone syncone;
    /**
     * Only the year, month and day of month of this date are used, both for the query range.
     */
    private Date day;
    private String tableName;
    private List<ContentValues> data = new ArrayList<>();
    /**
     * Columns the query projects: gguid and uta always, plus the date, all-day and label columns
     * and any expression fields that exist in the table.
     */
    private Set<String> requiredFields;
    /**
     * Ordering passed to modelForTable in insertion order: the all-day column with false when
     * configured, then the start column with true.
     */
    private ListOrderedMap<String, Boolean> tableOrderingInfos;
    private Map<String, Integer> colorEtichettaByValue = new HashMap<>();
    private int defaultEventColor;
    /**
     * Base SQL filter built once in the constructor; load() appends the day range and the user
     * filter to it.
     */
    private String predicate;
    /**
     * Stays null until setUsersFilter is called; it is then a copy of the caller's list, or null.
     */
    private List<Integer> predicateUsersFilter = null;
    private String campoDataInizio;
    private String campoDataFine;
    private String campoAllDay;
    private String campoEtichetta;
    private String espressioneOggetto;
    private String espressioneDescrizione;
    private boolean showUserLabelsForUTA;
    private List<SynconeUsersProvider.User> usersForUTA = null;

    public EventsAdapter(Context context, Syncone syncone, Date day, String tableName, ContentValues moduloInfo, boolean eli, int arc) {
        this.context = context;
        this.syncone = syncone;
        this.day = day;
        this.tableName = tableName;
        defaultEventColor = DataListAgendaMultiAdapter.getDefaultEventColor(context);

        // archivio attivo
        String arcString = !eli && syncone.hasArchivi() ? "arc = " + arc : null;
        // With eli false, archives present and arc 3 this gives "eli = 0 AND arc = 3"; with eli
        // true the archive clause is dropped and it gives "eli = 1".
        predicate = "eli = " + (eli ? "1" : "0") + (arcString != null ? " AND " + arcString : "");
        // Records with arc 9000 or higher are excluded whatever eli and arc are.
        predicate += " AND arc < 9000";

        // applica il filtro del modulo
        predicate += " AND (" + ModuloUtils.getModuloFiltroSQL(moduloInfo) + ")";

        // Column info keyed by column name; used below to keep only the expression fields that the
        // table really has.
        Map<String, ContentValues> fields = syncone.tableInfo(tableName);
        requiredFields = new HashSet<>();
        tableOrderingInfos = new ListOrderedMap<>();
        colorEtichettaByValue.clear();

        // il minimo comune denominatore dei campi necessari è gguid che serve per ricavare tutte le altre informazioni sull'oggetto
        requiredFields.add("gguid");
        // e anche utente
        requiredFields.add("uta");

        // Without module info the date columns stay null, so load() returns at once and the list
        // stays empty.
        if (moduloInfo != null) {
            try {
                // A missing DSTART or DEND, or invalid JSON, stops setup at that point. Fields
                // assigned before it keep their values; the later ones, the ordering and the label
                // colours stay unset.
                JSONObject param = new JSONObject(moduloInfo.getAsString("param"));

                // getString throws JSONException when DSTART or DEND is missing, so both are
                // mandatory.
                campoDataInizio = Operazionale.nomeCampoInChiaveEspressione(param.getString("DSTART"));
                campoDataFine = Operazionale.nomeCampoInChiaveEspressione(param.getString("DEND"));
                // ADAY and LDATE are optional; a blank name becomes null, and later checks skip a
                // null column.
                campoAllDay = StringUtils.defaultIfBlank(Operazionale.nomeCampoInChiaveEspressione(param.optString("ADAY")), null);
                campoEtichetta = StringUtils.defaultIfBlank(Operazionale.nomeCampoInChiaveEspressione(param.optString("LDATE")), null);

                // campi necessari
                requiredFields.add(campoDataInizio);
                requiredFields.add(campoDataFine);
                if (campoAllDay != null) {
                    requiredFields.add(campoAllDay);
                }

                espressioneOggetto = param.getString("DOB");
                espressioneDescrizione = param.getString("DDES");
                // The "local" entry of the result is cast to the set of field names the expression
                // refers to.
                Set<String> oggettoCampi = (Set<String>) Operazionale.expressionFieldsNames(espressioneOggetto).get("local");

                Set<String> descrizioneCampi = (Set<String>) Operazionale.expressionFieldsNames(espressioneDescrizione).get("local");

                // Names that are not columns of the table are skipped, so the query never asks for
                // a column that does not exist.
                for (String nomeCampo : oggettoCampi) {
                    if (fields.containsKey(nomeCampo))
                        requiredFields.add(nomeCampo);
                }

                for (String nomeCampo : descrizioneCampi) {
                    if (fields.containsKey(nomeCampo))
                        requiredFields.add(nomeCampo);
                }

                // The all-day column is put first so it sorts before the start date.
                if (campoAllDay != null)
                    tableOrderingInfos.put(campoAllDay, false);
                tableOrderingInfos.put(campoDataInizio, true);

                // The label column is projected and its colours are loaded only when it exists in
                // the table; otherwise the colour map stays empty.
                if (campoEtichetta != null && fields.containsKey(campoEtichetta)) {
                    requiredFields.add(campoEtichetta);

                    colorEtichettaByValue = DataListAdapter.getColorEtichettaByValue(context, syncone, tableName, campoEtichetta);
                }
            } catch (JSONException e) {
                // After logging, the adapter keeps the partial setup, and load() skips querying if
                // a date column is still null.
                Timber.e(e, "Invalid agenda module parameters for table %s", tableName);
            }
        }
    }

    /**
     * When enabled, fetches all users once so rows can show user labels without further lookups;
     * turning it off leaves any list already loaded in place.
     */
    public void setShowUserLabelsForUTA(Syncone syncone, boolean showUserLabelsForUTA) {
        this.showUserLabelsForUTA = showUserLabelsForUTA;

        // Precarichiamo gli utenti
        if (showUserLabelsForUTA)
            usersForUTA = SynconeUsersProvider.getUsersAll(syncone);
    }

    public void setUsersFilter(List<Integer> selectedCodUtes) {
        // The caller's list is copied, so later changes to it take effect only after another call
        // to this method.
        predicateUsersFilter = selectedCodUtes != null ? new ArrayList<>(selectedCodUtes) : null;
    }


    public void load() {
        // The table and both date columns are needed to build the query; without them the current
        // rows are kept and nothing is reloaded.
        if (tableName == null || campoDataInizio == null || campoDataFine == null) {
            return;
        }
        // Only when this returns true is closeDatabase called at the end.
        boolean mustCloseDB = syncone.openDatabase();
        Timber.d("Loading agenda avents for day %s in list", day.toString());

        // creo un calendario con data di inizio 00:00:00 e fine giornata 23:59:59 per prendere l'intervallo corretto
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        // Start is midnight of the day and end is the next midnight minus one second, so 5 March
        // gives 00:00:00 to 23:59:59 on 5 March.
        startCal.set(day.getYear() + 1900, day.getMonth(), day.getDate(), 0, 0, 0);
        endCal.set(day.getYear() + 1900, day.getMonth(), day.getDate(), 0, 0, 0);
        endCal.add(Calendar.DATE, 1);
        endCal.add(Calendar.SECOND, -1);

        // Both bounds become tid values, the same form the date columns are compared in.
        long startOfDay = SynconeUtils.getTidFromDate(startCal.getTime());
        long endOfDay = SynconeUtils.getTidFromDate(endCal.getTime());


        // calcolo i parametri da passare alla query
        String[] projection = requiredFields.toArray(new String[0]);
        // Overlap test: a record qualifies if it ends at or after the day's start, or has an end
        // of 0, and starts no later than the day's end; an event from 4 to 6 March appears on 5
        // March.
        String selection = "(`" + campoDataFine + "` >= ? OR `" + campoDataFine + "` = 0) AND (`" + campoDataInizio + "` <= ?)";
        selection = this.predicate + " AND (" + selection + ") AND (" + SynconeUsersProvider.getFilterExpressionSQL(predicateUsersFilter) + ")";
        // The order matches the placeholders: start of day for the end-column test, end of day for
        // the start-column test.
        String[] selectionArgs = new String[]{String.valueOf(startOfDay), String.valueOf(endOfDay)};

        // Old rows are replaced rather than added to, so reloading never shows duplicates.
        data.clear();
        data.addAll(syncone.modelForTable(tableName, projection, tableOrderingInfos, selection, selectionArgs));

        if (mustCloseDB) {
            syncone.closeDatabase();
        }

        notifyDataSetChanged();
    }

    public String getCampoDataInizio() {
        return campoDataInizio;
    }

    public String getCampoDataFine() {
        return campoDataFine;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context ctx = context;

        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_data_list_agenda_multi, parent, false);

            // The holder is kept in the tag so recycled rows skip the view lookups.
            convertView.setTag(new DataListAgendaMultiAdapter.VH(convertView));
        }

        DataListAgendaMultiAdapter.VH holder = (DataListAgendaMultiAdapter.VH) convertView.getTag();
        ContentValues oggetto = getItem(position);
        // The record's label value, or null when no label column is configured.
        final String etichetta = (campoEtichetta != null ? oggetto.getAsString(campoEtichetta) : null);
        DataListAgendaMultiAdapter.onBindViewHolder(ctx, holder, oggetto, espressioneOggetto, espressioneDescrizione, campoDataInizio, campoDataFine, campoAllDay, etichetta, colorEtichettaByValue, defaultEventColor, showUserLabelsForUTA, usersForUTA);

        // click sull'oggetto
        convertView.setOnClickListener(v -> {
            // The listener is read at click time, so one set after the rows are bound is still
            // used.
            if (itemClickListener != null)
                itemClickListener.onRecordClick(oggetto);
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ContentValues getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable across loads.
        return position;
    }

    public void setOnItemClickListener(OnRecordClickListener listener) {
        itemClickListener = listener;
    }

    private OnRecordClickListener itemClickListener = null;

    public interface OnRecordClickListener {
        void onRecordClick(ContentValues objectData);
    }
}
