package info.done.nios4.moduli.dashboard;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.moduli.common.DataListItem;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe dedicata per la gestione della singola riga della tabella.
 */
@SuppressWarnings("unused")
public class WidgetTabellaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Definizione dell'interfaccia
    private LayoutInflater inflater;

    // Definizione dei parametri della tabella di riferimento
    private String tableName;
    private String espressioneVisualizzata;
    private String campoData;
    private boolean campoDataFormatterOra = false;
    private DateFormat campoDataFormatter = null;
    private String orderCustom;
    private String predicate;

    // Campi richiesti
    private Set<String> requiredFields = new HashSet<>();

    // Informazioni sulla formattazione
    private Map<String, Map<String, Object>> formatInfo = new HashMap<>();

    // Informazioni per il filtraggio del testo del titolo
    private HashSet<String> hiddenFields = new HashSet<>();

    // Dati caricati
    private List<ContentValues> data = new ArrayList<>();

    // Costruttore della classe
    public WidgetTabellaAdapter(@NonNull Syncone syncone, LayoutInflater inflater, @NonNull String tableName, @NonNull String espressioneVisualizzata, String campoData, String orderCustom, String predicate) {

        // Salvataggio dati ricevuti
        this.inflater = inflater;
        this.tableName = tableName;
        this.espressioneVisualizzata = espressioneVisualizzata;
        this.campoData = campoData;
        this.orderCustom = orderCustom;
        this.predicate = predicate;

        // Caricamento dati iniziali
        loadTable(syncone);
        loadData(syncone);

    }

    /**
     * Carica le informazioni necessarie dalla tabella
     */
    private void loadTable(@NonNull Syncone syncone) {

        // Resetto le variabili
        requiredFields.clear();
        formatInfo.clear();

        // Definisco le informazioni sui campi richiesti e sulla formattazione dei campi
        Map<String, ContentValues> tableInfo = syncone.tableInfo(tableName);
        requiredFields.add("gguid");
        requiredFields.add("ind");
        if (campoData != null) {
            requiredFields.add(campoData);
        }

        // Raccolgo i dati di formattazione dei campi
        Map<String, ContentValues> formatInfoFields = new HashMap<>();
        Set<String> fieldsNames = (Set<String>) Operazionale.expressionFieldsNames(espressioneVisualizzata).get("local");
        String[] requiredFieldsString = new String[]{"fieldname", "fieldtype", "style", "param", "displayable"};
        for (String fieldName : fieldsNames) {
            if (tableInfo.containsKey(fieldName)) {

                // Recupero le informazioni sul campo
                ContentValues fieldInfo = Syncone.getFirst(syncone.modelForTable("so_fields", requiredFieldsString,
                        null, "tablename = ? COLLATE NOCASE AND fieldname = ? COLLATE NOCASE", new String[]{tableName, fieldName}));

                // Se il campo esiste ed è visibile all'utente lo aggiungo ai campi necessari per visualizzare la lista
                if (fieldInfo != null) {
                    if (syncone.isUserAllowed(fieldInfo.getAsLong("displayable"))) {
                        requiredFields.add(fieldName);
                        if (!formatInfoFields.containsKey(fieldName)) {
                            formatInfoFields.put(fieldName, fieldInfo);
                        }
                    } else { // Viceversa lo aggiungo alla lista di campi da nascondere durante la generazione del titolo
                        hiddenFields.add(fieldName);
                    }
                }

            }
        }

        // Gestisco il campo data
        if (campoData != null) {

            // Recupero le informazioni
            campoDataFormatterOra = true;
            ContentValues fieldInfo = Syncone.getFirst(syncone.modelForTable("so_fields", requiredFieldsString,
                    null, "tablename = ? COLLATE NOCASE AND fieldname = ? COLLATE NOCASE", new String[]{tableName, campoData}));

            // Eventualmente elimino l'orario dalla formattazione a secondo del formato specificato nel campo
            if (fieldInfo != null) {
                try {
                    campoDataFormatterOra = SynconeCampoView.dateAndTimeMostra(new JSONObject(fieldInfo.getAsString("style")))[1];
                } catch (JSONException ignored) {
                    // Ignoro eventuali problemi
                }
            }

            // Inizializzo il formatter
            campoDataFormatter = SynconeCampoView.dateAndTimeFormatForMode(SynconeCampoView.CampoMode.SHORT, true, campoDataFormatterOra);

        }

        // Completo le informazioni di formattazione
        formatInfo.putAll(SynconeUtils.buildFormatInfo(formatInfoFields.values()));

    }

    /**
     * Carica la lista dei dati
     */
    public void loadData(@NonNull Syncone syncone) {

        // Cancello tutti gli elementi precedetemente inseriti
        data.clear();

        // Estraggo i dati
        String[] requiredFields = this.requiredFields.toArray(new String[0]); // Per velocizzare l'elaborazione estraggo i dati come array
        if (StringUtils.isNotBlank(orderCustom)) {
            data.addAll(syncone.modelForTableOrderBy(tableName, requiredFields, orderCustom, predicate, null));
        } else {
            data.addAll(syncone.modelForTable(tableName, requiredFields, getTableOrderingInfos(), predicate, null));
        }

        // Segnalo all'adapter le novità
        notifyDataSetChanged();
    }

    /**
     * Genera la mappa di ordinamento dei dati
     */
    private ListOrderedMap<String, Boolean> getTableOrderingInfos() {
        ListOrderedMap<String, Boolean> orderingInfos = new ListOrderedMap<>();
        if (campoData != null && requiredFields.contains(campoData)) {
            orderingInfos.put(campoData, true);
        }
        orderingInfos.put("ind", true);
        return orderingInfos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.item_dashboard_widget_table_item, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Casting del ViewHolder
        ViewHolder castHolder = (ViewHolder) holder;

        // Elemento da processare
        ContentValues item = data.get(position);

        // Carico il contesto solo per questioni di leggibilità
        final Context context = inflater.getContext();

        // Genero i dati principali dell'item
        String title = Operazionale.stringByReplacingVariableDescription(context, espressioneVisualizzata, item, null, formatInfo, false, true);

        // Nascondo l'eventuale data
        ViewUtils.setVisibility(castHolder.date, false);
        ViewUtils.setVisibility(castHolder.datetime, false);

        // Gestisco la visualizzazione della data
        if (campoData != null && campoDataFormatter != null && requiredFields.contains(campoData) && item.containsKey(campoData)) {
            Long tid = item.getAsLong(campoData);
            if (tid != null) {
                TextView labelToUse = campoDataFormatterOra ? castHolder.datetime : castHolder.date;
                labelToUse.setText(campoDataFormatter.format(SynconeUtils.getDateFromTid(tid)));
                ViewUtils.setVisibility(labelToUse, true);
            }
        }

        // Imposto il titolo
        castHolder.label.setText(new DataListItem.TitleInfo(context, title, espressioneVisualizzata, hiddenFields).getText());

    }

    /**
     * Ritorna l'item richiesto
     *
     * @param index indice dell'elemento
     * @return dati salvati
     */
    public ContentValues getDataItem(int index) {
        return index >= data.size() ? null : data.get(index);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * ViewHolder dell'oggetto
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        // Data
        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.datetime)
        TextView datetime;

        // Titolo
        @BindView(R.id.label)
        TextView label;

        // Definisco il costruttore
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

}
