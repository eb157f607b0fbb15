/*
 * Agenda adapter for event cards showing a title and description built from module expressions, a
 * time range or all-day label, optional user labels and a color taken from the row's label. Its
 * setup runs after the base agenda setup and adds the fields used by both expressions to
 * requiredFields. Binding goes through a public static onBindViewHolder that takes every input as
 * a parameter, so it can fill a VH without an adapter instance.
 */
package info.done.nios4.moduli.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.utils.ui.ColorUtils;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeUsersProvider;
import info.done.syncone.SynconeUtils;

import java.text.DateFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DataListAgendaMultiAdapter extends DataListAgendaAdapter {
    private String espressioneOggetto;
    private String espressioneDescrizione;
    private boolean showUserLabelsForUTA;
    private List<SynconeUsersProvider.User> usersForUTA = null;
    private int defaultEventColor;

    public DataListAgendaMultiAdapter(LayoutInflater inflater, ContentValues modulo) {
        super(inflater, modulo);
        // The fallback card color is read from resources once here and passed into every bind.
        this.defaultEventColor = getDefaultEventColor(inflater.getContext());
    }

    /**
     * The user list is loaded only when labels are turned on; turning them off keeps any list
     * already loaded, but binding no longer uses it.
     */
    public void setShowUserLabelsForUTA(Syncone syncone, boolean showUserLabelsForUTA) {
        this.showUserLabelsForUTA = showUserLabelsForUTA;
        if (showUserLabelsForUTA) {
            this.usersForUTA = SynconeUsersProvider.getUsersAll(syncone);
        }
    }

    @Override
    protected void loadTableOrderingAndSearchFields(Syncone syncone, Map<String, ContentValues> tablesInfo, JSONObject tabellaPadre) {
        // The base runs first, so the date fields and tableDictionary are ready before the
        // expression fields are added.
        super.loadTableOrderingAndSearchFields(syncone, tablesInfo, tabellaPadre);

        if (modulo != null) {
            try {
                Map<String,ContentValues> tableinfo = syncone.tableInfo(tableDictionary.getAsString("tablename"));
                JSONObject param = new JSONObject(modulo.getAsString("param"));

                // A missing DOB or DDES key ends setup silently; DOB is read first, so a missing
                // DDES still leaves espressioneOggetto set.
                this.espressioneOggetto = param.getString("DOB");
                this.espressioneDescrizione = param.getString("DDES");

                // Only the local field names found by expressionFieldsNames count, and of those
                // only ones present in the table info become required, so names the table lacks
                // are never requested.
                Set<String> fieldsOgg = Operazionale.expressionFieldsNames(espressioneOggetto).get("local");
                Set<String> fieldsDes = Operazionale.expressionFieldsNames(espressioneDescrizione).get("local");

                for (String field : fieldsOgg) {
                    if (tableinfo.containsKey(field)) {
                        this.requiredFields.add(field);
                    }
                }

                for (String field : fieldsDes) {
                    if (tableinfo.containsKey(field)) {
                        this.requiredFields.add(field);
                    }
                }
            } catch (JSONException e) {
                //Ignorare l'errore
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderVH(this.inflater.inflate(R.layout.item_data_list_separator_agenda_multi, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(this.inflater.inflate(R.layout.item_data_list_agenda_multi, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, DataListItem item) {
        VH vh = (VH)viewholder;
        // The row is looked up by the holder's adapter position rather than taken from item; item
        // supplies only its label, passed as null when it has none.
        onBindViewHolder(this.inflater.getContext(), vh, this.data.get(vh.getAdapterPosition()), this.espressioneOggetto, this.espressioneDescrizione, this.campoDataInizio, this.campoDataFine, this.campoAllDay, item.hasEtichetta() ? item.etichetta : null, this.etichettaColorByValue, this.defaultEventColor, this.showUserLabelsForUTA, this.usersForUTA);
    }

    public static void onBindViewHolder(Context context, VH vh, ContentValues row, String espressioneOggetto, String espressioneDescrizione, String campoDataInizio, String campoDataFine, String campoAllDay, String etichetta, Map<String, Integer> etichettaColorByValue, int defaultEventColor, boolean showUserLabelsForUTA, List<SynconeUsersProvider.User> usersForUTA) {
        String oggetto = Operazionale.stringByReplacingVariableDescription(context, espressioneOggetto, row, null, null, false, true);
        String descrizione = Operazionale.stringByReplacingVariableDescription(context, espressioneDescrizione, row, null, null, false, true);

        vh.title.setText(new DataListItem.TitleInfo(context, oggetto, espressioneOggetto).getText());
        vh.subtitle.setText(descrizione);
        ViewUtils.setVisibility(vh.subtitle, !StringUtils.isBlank(descrizione));

        // A positive all-day value takes priority, and the start and end are then not formatted at
        // all.
        if (campoAllDay != null && SynconeCampo.objToLong(row.get(campoAllDay)) > 0) {
            vh.time.setText(R.string.ALL_DAY);
            vh.time.setVisibility(View.VISIBLE);
        }
        else {
            DateFormat dfHHmm = SynconeCampoView.dateAndTimeFormatForMode(SynconeCampoView.CampoMode.SHORT, false, true);
            long dataInizioTid = SynconeCampo.objToLong(row.get(campoDataInizio));
            long dataFineTid = SynconeCampo.objToLong(row.get(campoDataFine));

            // A zero value means no time, so that side becomes an empty string.
            String dataInizio = dataInizioTid == 0 ? "" : dfHHmm.format(SynconeUtils.getDateFromTid(dataInizioTid));
            String dataFine = dataFineTid == 0 ? "" : dfHHmm.format(SynconeUtils.getDateFromTid(dataFineTid));

            if (StringUtils.isNotBlank(dataInizio) || StringUtils.isNotBlank(dataFine)) {
                // Stripping spaces and dashes from both ends leaves a single time when the other
                // is missing: a start of 09:00 with no end gives "09:00 - ", shown as 09:00, and
                // an end of 10:30 alone gives 10:30.
                vh.time.setText(StringUtils.strip(dataInizio + " - " + dataFine, " -"));
                vh.time.setVisibility(View.VISIBLE);
            } else {
                vh.time.setVisibility(View.GONE);
            }
        }

        // Etichetta per utenti
        vh.users.setVisibility(View.GONE);
        vh.usersIcon.setVisibility(View.GONE);
        // Both user views were hidden just above because holders are recycled; they are shown
        // again only when the row's uta value yields a non-blank label.
        if (showUserLabelsForUTA) {
            String label = SynconeUsersProvider.getLabelsForUTA(usersForUTA, row.getAsString("uta"), true);
            if (StringUtils.isNotBlank(label)) {
                vh.users.setText(label);
                vh.users.setVisibility(View.VISIBLE);
                vh.usersIcon.setVisibility(View.VISIBLE);
            }
        }

        // Colore
        int textColor = Color.BLACK;
        // Only a label with a mapped color changes the card; every other row keeps the default
        // color with black text. A dark mapped color switches all texts and the user icon to
        // white.
        if (etichetta != null && etichettaColorByValue.containsKey(etichetta)) {
            // Reassigns the parameter, so the label color affects only this bind.
            defaultEventColor = etichettaColorByValue.get(etichetta);
            if (ColorUtils.isDark(defaultEventColor)) {
                textColor = Color.WHITE;
            }
        }

        vh.title.setTextColor(textColor);
        vh.subtitle.setTextColor(textColor);
        vh.time.setTextColor(textColor);
        vh.users.setTextColor(textColor);
        vh.color.setCardBackgroundColor(defaultEventColor);
        ImageViewCompat.setImageTintList(vh.usersIcon, ColorStateList.valueOf(textColor));
    }

    public static int getDefaultEventColor(Context context) {
        return ContextCompat.getColor(context, R.color.agenda_day_evento_default_color);
    }

    /**
     * Holder for one event card; ButterKnife.bind fills the annotated views from itemView when the
     * holder is created.
     */
    public static class VH extends RecyclerView.ViewHolder {
        @BindView(R.id.title) TextView title;
        @BindView(R.id.subtitle) TextView subtitle;
        @BindView(R.id.time) TextView time;
        @BindView(R.id.users) TextView users;
        @BindView(R.id.users_icon) ImageView usersIcon;
        @BindView(R.id.color) CardView color;

        public VH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
