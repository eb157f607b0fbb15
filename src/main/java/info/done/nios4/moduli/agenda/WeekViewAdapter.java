/*
 * Supplies database rows to a week calendar view as styled event entities. loadTable builds an SQL
 * predicate from the deleted and archive flags and the module filter, then reads the module's JSON
 * parameters to choose the start, end, all-day and label fields, the columns to fetch and the sort
 * order. loadData queries events overlapping the visible range plus a margin and submits them; the
 * view then calls onCreateEntity for each row. onRangeChanged stores the new range, tells the
 * listener and reloads, and loadData yields an empty list until loadTable has set the table and
 * both date fields.
 */
package info.done.nios4.moduli.agenda;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEntity;

import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.moduli.common.DataListAdapter;
import info.done.nios4.moduli.common.DataListItem;
import info.done.nios4.moduli.common.ModuloUtils;
import info.done.nios4.utils.ui.ColorUtils;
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
import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class WeekViewAdapter extends WeekView.SimpleAdapter<ContentValues> {

    // Filtri correnti dei dati
    private String tableName = null;
    /**
     * Columns fetched by loadData; rebuilt on each loadTable call and always holding gguid and
     * uta.
     */
    private Set<String> requiredFields = new HashSet<>();
    private ListOrderedMap<String, Boolean> tableOrderingInfos = new ListOrderedMap<>(); // Mappa ordinata in cui le chiavi sono i nomi dei campi e i
    // valori sono true per ordinare ascendenti, false per ordinare discendenti
    private String predicate = null;
    /**
     * Copy of the ids from setUsersFilter, read when the next loadData builds its query.
     */
    private List<Integer> predicateUsersFilter = null;

    // Caratteristiche del modulo agenda
    private String campoDataInizio;
    private String campoDataFine;
    private String campoAllDay = null;
    private String campoEtichetta = null;
    private String espressioneOggetto;
    private String espressioneDescrizione;

    // Dati
    private List<ContentValues> data = new ArrayList<>();

    // Liste
    private Map<String, Integer> colorEtichettaByValue = new HashMap<>();
    /**
     * Filled by setShowUserLabelsForUTA and used to build the user labels appended to event
     * titles.
     */
    private List<SynconeUsersProvider.User> usersForUTA = null;

    // Filtri correnti
    private Syncone syncone;
    /**
     * Visible range, replaced by onRangeChanged and widened in loadData before querying.
     */
    private Calendar dateFirstVisible;
    private Calendar dateLastVisible;

    private Listener listener;
    private boolean showUserLabelsForUTA;

    /**
     * Callbacks forwarded from the week view; each forwarding method skips them when listener is
     * null.
     */
    public interface Listener {
        void onWeekViewRangeChanged(Calendar dateFirstVisible, Calendar dateLastVisible);

        void onWeekViewEventClick(ContentValues rowValues);

        void onWeekViewEmptySpaceClick(Calendar clickedTime);
    }

    public WeekViewAdapter(@NonNull Syncone syncone, @NonNull Calendar dateFirstVisible, @NonNull Calendar dateLastVisible, @NonNull Listener listener) {
        this.syncone = syncone;
        this.dateFirstVisible = dateFirstVisible;
        this.dateLastVisible = dateLastVisible;
        this.listener = listener;
    }

    public void loadTable(String tableName, ContentValues moduloInfo, boolean eli, int arc) {
        // The archive filter applies only to non-deleted rows when the database has archives.
        // Example: eli false and arc 2 give eli = 0 AND arc = 2 AND arc < 9000 AND (module
        // filter); eli true gives eli = 1 AND arc < 9000 AND (module filter).
        String predArchivio = !eli && syncone.hasArchivi() ? "arc = " + arc : null;

        predicate = "eli = " + (eli ? "1" : "0") + (predArchivio != null ? " AND " + predArchivio : "");

        // Escludi gli archivi 9000+
        predicate = predicate + " AND arc < 9000";

        // Aggiungi il filtro del modulo
        predicate = predicate + " AND (" + ModuloUtils.getModuloFiltroSQL(moduloInfo) + ")";
        loadTable(tableName, moduloInfo);
    }

    private void loadTable(String tableName, ContentValues moduloInfo) {
        this.tableName = tableName;
        this.requiredFields.clear();
        this.tableOrderingInfos.clear();

        Map<String, ContentValues> model = syncone.tableInfo(tableName);
        // gguid supplies the entity id in onCreateEntity.
        this.requiredFields.add("gguid");
        this.requiredFields.add("uta"); // Serve per disegnare l'utente a cui è assegnato il record

        if (moduloInfo != null) {
            try {
                // DSTART, DEND, DOB and DDES use getString, so a missing one throws JSONException;
                // it is swallowed and the steps after it are skipped. ADAY and LDATE are optional
                // and become null when blank.
                JSONObject moduloParam = new JSONObject(moduloInfo.getAsString("param"));
                campoDataInizio = Operazionale.nomeCampoInChiaveEspressione(moduloParam.getString("DSTART"));
                campoDataFine = Operazionale.nomeCampoInChiaveEspressione(moduloParam.getString("DEND"));
                campoAllDay = StringUtils.defaultIfBlank(Operazionale.nomeCampoInChiaveEspressione(moduloParam.optString("ADAY")), null);
                campoEtichetta = StringUtils.defaultIfBlank(Operazionale.nomeCampoInChiaveEspressione(moduloParam.optString("LDATE")), null);

                this.requiredFields.add(campoDataInizio);
                this.requiredFields.add(campoDataFine);

                if (campoAllDay != null)
                    this.requiredFields.add(campoAllDay);

                espressioneOggetto = moduloParam.getString("DOB");
                espressioneDescrizione = moduloParam.getString("DDES");

                Set<String> objectFields = (Set<String>) Operazionale.expressionFieldsNames(espressioneOggetto).get("local");
                Set<String> descriptionFields = (Set<String>) Operazionale.expressionFieldsNames(espressioneDescrizione).get("local");

                // Only expression fields that are columns of the table are added to the query.
                for (String fieldName : objectFields) {
                    if (model.containsKey(fieldName))
                        this.requiredFields.add(fieldName);
                }

                for (String fieldName : descriptionFields) {
                    if (model.containsKey(fieldName))
                        this.requiredFields.add(fieldName);
                }

                // Gli eventi allDay hanno la priorità rispetto alla data di inizio quindi li ordino per primi
                if (this.campoAllDay != null) {
                    this.tableOrderingInfos.put(this.campoAllDay, false);
                }

                // ListOrderedMap keeps insertion order, so ascending start date is the key after
                // the descending all-day flag when one is set.
                this.tableOrderingInfos.put(this.campoDataInizio, true);

                // Label colours are loaded only when the label field is a column of the table.
                if (this.campoEtichetta != null && model.containsKey(this.campoEtichetta)) {
                    this.requiredFields.add(this.campoEtichetta);

                    // Recupera l'elenco di tutte le etichette con il relativo colore.
                    this.colorEtichettaByValue = DataListAdapter.getColorEtichettaByValue(syncone.getContext(), syncone, tableName, campoEtichetta);
                }
            } catch (JSONException ignored) {
            }
        }
    }

    @Override
    public void onRangeChanged(Calendar dateFirstVisible, Calendar dateLastVisible) {
        // Stored before loadData runs, since loadData reads these fields.
        this.dateFirstVisible = dateFirstVisible;
        this.dateLastVisible = dateLastVisible;

        if (this.listener != null)
            this.listener.onWeekViewRangeChanged(dateFirstVisible, dateLastVisible);

        this.loadData();
    }

    /**
     * Users are fetched only when labels are turned on; when off, onCreateEntity skips the labels.
     */
    public void setShowUserLabelsForUTA(Syncone syncone, boolean show) {
        showUserLabelsForUTA = show;

        if (show)
            usersForUTA = SynconeUsersProvider.getUsersAll(syncone);
    }

    public void setUsersFilter(List<Integer> users) {
        // Copied so later changes to the caller's list don't alter the filter; it takes effect on
        // the next loadData.
        this.predicateUsersFilter = users == null ? null : new ArrayList<>(users);
    }

    public void loadData() {
        this.data.clear();

        if (this.tableName != null && this.campoDataInizio != null && this.campoDataFine != null) {
            // Modifico i calendar per ricercare i modelli da mostrare, con un margine prima e dopo l'intervallo visibile.
            Calendar fromLoadDate = (Calendar) this.dateFirstVisible.clone();
            Calendar toLoadDate = (Calendar) this.dateLastVisible.clone();
            // A week before and eight days after the visible range are loaded too. Example:
            // visible 10th to 16th loads from the 3rd to the 24th.
            fromLoadDate.add(Calendar.DATE, -7);
            toLoadDate.add(Calendar.DATE, 8);

            Timber.d("Loading events from %s to %s in adapter %s", fromLoadDate.getTime(), toLoadDate.getTime(), this.toString());

            long fromTid = SynconeUtils.getTidFromDate(fromLoadDate.getTime());
            long toTid = SynconeUtils.getTidFromDate(toLoadDate.getTime());

            // Seleziona gli eventi che si sovrappongono all'intervallo caricato.
            String[] requiredFieldsArray = this.requiredFields.toArray(new String[0]);
            // An event overlaps when it ends at or after the range start and begins at or before
            // its end; an end of 0 counts as open. Example: for the 3rd to the 24th, an event from
            // the 1st to the 5th and one starting the 20th with end 0 are both kept.
            String requiredTime = "(`" + this.campoDataFine + "` >= ? OR `" + this.campoDataFine + "` = 0) AND (`" + this.campoDataInizio + "` <= ?)";
            String filter = this.predicate + " AND (" + SynconeUsersProvider.getFilterExpressionSQL(this.predicateUsersFilter, true) + ") AND (" + requiredTime + ")";
            // Placeholders take fromTid then toTid, in the order they appear in requiredTime.
            String[] filterParams = new String[]{String.valueOf(fromTid), String.valueOf(toTid)};

            this.data.addAll(this.syncone.modelForTable(this.tableName, requiredFieldsArray, this.tableOrderingInfos, filter, filterParams));
        }

        // Submitted even when nothing was queried, so the view is emptied when the table or date
        // fields are not set.
        this.submitList(data);
    }

    public String getCampoDataInizio() {
        return campoDataInizio;
    }

    public String getCampoDataFine() {
        return campoDataFine;
    }

    public int size() {
        return this.data.size();
    }

    /**
     * Fetches all columns (null column list) of every matching row with no date range, sorted by
     * start date, through the Syncone passed in instead of the adapter's own.
     */
    public List<ContentValues> getDataWithAllColumnsAnytime(Syncone synconeCLI) {
        ListOrderedMap<String, Boolean> orderInfosAll = new ListOrderedMap<>();
        orderInfosAll.put(this.campoDataInizio, true);
        return synconeCLI.modelForTable(this.tableName, null, orderInfosAll, this.predicate + " AND (" + SynconeUsersProvider.getFilterExpressionSQL(this.predicateUsersFilter) +
                ")", null);
    }

    /**
     * Submits the emptied list so the view drops its events without a query.
     */
    public void clearData() {
        this.data.clear();
        this.submitList(data);
    }

    @Override
    public com.alamkanak.weekview.WeekViewEntity onCreateEntity(ContentValues rowValues) {
        // Formato l'etichetta mostrando l'oggetto in modo compatto, nella forma TITOLO \n SOTTOTITOLO. Eventuali parti mancanti vengono omesse.
        Long dataInizioTid = rowValues.getAsLong(campoDataInizio);
        Long dataFineTid = rowValues.getAsLong(campoDataFine);

        Date dataInizio = SynconeUtils.getDateFromTid(dataInizioTid);
        // A positive end is converted; otherwise there is no end and the entity ends one hour
        // after its start.
        Date dataFine = dataFineTid > 0 ? SynconeUtils.getDateFromTid(dataFineTid) : null;

        Context context = this.syncone.getContext();
        String oggetto = Operazionale.stringByReplacingVariableDescription(context, espressioneOggetto, rowValues, null, null, false, true);
        String descrizione = Operazionale.stringByReplacingVariableDescription(context, espressioneDescrizione, rowValues, null, null, false, true);
        String etichetta = this.campoEtichetta != null ? rowValues.getAsString(this.campoEtichetta) : null;

        WeekViewEntity.Style.Builder styleBuilder = new WeekViewEntity.Style.Builder();

        if (etichetta != null && this.colorEtichettaByValue.containsKey(etichetta)) {
            Integer colorbg = this.colorEtichettaByValue.get(etichetta);
            // Text is black on light label colours and white on others.
            styleBuilder.setBackgroundColor(colorbg).setTextColor(ColorUtils.isLight(colorbg) ? Color.BLACK : Color.WHITE);
        }

        // Recupera eventuali etichette relative agli utenti assegnati al record
        String usersLabels = this.showUserLabelsForUTA ? SynconeUsersProvider.getLabelsForUTA(this.usersForUTA, rowValues.getAsString("uta"), true) : "";

        // Formatta l'oggetto e la descrizione in un unico titolo
        boolean hasDescription = StringUtils.isNotBlank(descrizione);
        // Example: object Meeting, labels AB and description Room 2 give Meeting (AB) on the first
        // line and Room 2 on the second.
        String evtTitle = new DataListItem.TitleInfo(context, oggetto, this.espressioneOggetto).getText()
                + (StringUtils.isNotBlank(usersLabels) ? " (" + usersLabels + ")" : "");

        SpannableStringBuilder ssb = new SpannableStringBuilder(evtTitle + (hasDescription ? "\n" + descrizione : ""));
        // Only the title, user labels included, is bold; the description after the line break
        // keeps the normal style.
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, evtTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The id is the hash of gguid; the event is all-day when an all-day field is configured
        // and its value is positive.
        return new WeekViewEntity.Event.Builder<>(rowValues)
                .setId(rowValues.getAsString("gguid").hashCode())
                .setAllDay(this.campoAllDay != null && rowValues.getAsLong(this.campoAllDay) > 0)
                .setStartTime(DateUtils.toCalendar(dataInizio))
                .setEndTime(DateUtils.toCalendar(dataFine != null ? dataFine : DateUtils.addHours(dataInizio, 1)))
                .setTitle(ssb)
                .setStyle(styleBuilder.build())
                .build();
    }

    @Override
    public void onEventClick(ContentValues rowValues) {
        if (this.listener != null)
            this.listener.onWeekViewEventClick(rowValues);
    }

    @Override
    public void onEmptyViewClick(Calendar time) {
        if (this.listener != null)
            this.listener.onWeekViewEmptySpaceClick(time);
    }

}
