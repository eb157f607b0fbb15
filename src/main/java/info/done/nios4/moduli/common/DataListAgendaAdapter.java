/*
 * Agenda variant of DataListAdapter that reads the start, end and all-day field names from the
 * module's param JSON. It groups rows under headers derived from the start value. The field names
 * are set up in loadTableOrderingAndSearchFields before the base loading runs. The header and
 * position methods then read the start field from each row of data, and getDatePosition finds the
 * row to scroll to for a given date.
 */
package info.done.nios4.moduli.common;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.core.math.MathUtils;
import androidx.recyclerview.widget.RecyclerView;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DataListAgendaAdapter extends DataListAdapter {
    protected String campoDataInizio = null;
    protected String campoDataFine = null;
    protected String campoAllDay = null;

    public DataListAgendaAdapter(LayoutInflater inflater, ContentValues modulo) {
        super(inflater, modulo);
    }

    @Override
    protected void loadTableOrderingAndSearchFields(Syncone syncone, Map<String, ContentValues> tablesInfo, JSONObject tabellaPadre) {
        if (modulo != null) {
            try {
                // The fields come from the DSTART, DEND and ADAY keys of param. A missing DSTART or
                // DEND key aborts the rest of this block silently. Fields already set before it stay
                // set.
                JSONObject param = new JSONObject(modulo.getAsString("param"));
                this.campoDataInizio = Operazionale.nomeCampoInChiaveEspressione(param.getString("DSTART"));
                this.campoDataFine = Operazionale.nomeCampoInChiaveEspressione(param.getString("DEND"));
                // A missing or blank ADAY becomes null, which means the module has no all-day field.
                this.campoAllDay = StringUtils.defaultIfBlank(Operazionale.nomeCampoInChiaveEspressione(param.optString("ADAY")), null);

                this.requiredFields.add(this.campoDataInizio);
                this.requiredFields.add(this.campoDataFine);
                if (this.campoAllDay != null) {
                    this.requiredFields.add(campoAllDay);
                }

                // The start field is registered with true and the all-day field with false; the
                // end field gets no ordering entry.
                this.tableOrderingInfos.put(this.campoDataInizio, true);
                if (this.campoAllDay != null) {
                    this.tableOrderingInfos.put(this.campoAllDay, false);
                }
            } catch (JSONException e) {
                //Ignorare l'errore
            }
        }

        super.loadTableOrderingAndSearchFields(syncone, tablesInfo, tabellaPadre);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(this.inflater.inflate(R.layout.item_data_list, parent, false));
    }

    @Override
    public long getHeaderId(int position) {
        // Integer division puts rows under one header when their start values differ only in the
        // last six digits; 1234567890 and 1234000000 both give 1234. Rows with no start value
        // return -1 and share one group.
        Long tid = this.data.get(position).getAsLong(this.campoDataInizio);
        return tid != null ? tid / 1000000 : -1;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        HeaderVH headerHolder = (HeaderVH)viewholder;
        DateFormat df = SynconeCampoView.dateAndTimeFormatForMode(SynconeCampoView.CampoMode.SHORT, true, false);

        // The header shows the start value of the row at this position, formatted in the short
        // mode of dateAndTimeFormatForMode.
        Long tid = this.data.get(position).getAsLong(this.campoDataInizio);
        headerHolder.label.setText(df.format(SynconeUtils.getDateFromTid(tid)));
    }

    public int getDatePosition(Date date) {
        return getDatePosition(date, 0);
    }

    /**
     * Walks from the last row to the first, skipping rows with no start, and keeps the lowest
     * index whose start is on or after the date. If the last dated row is already before the date,
     * that row is taken at once. With starts 10, 20 and 30, a target of 25 yields 2, a target of 5
     * yields 0 and a target of 40 yields 2. The offset is then added and the result clamped to the
     * list bounds.
     */
    public int getDatePosition(Date date, int offset) {
        long tid = SynconeUtils.getTidFromDate(date);
        int lastPosition = -1;
        for (int i = this.data.size() - 1; i >= 0; --i) {
            ContentValues row = this.data.get(i);
            Long rowTid = row.getAsLong(this.campoDataInizio);
            if (rowTid != null) {
                if (rowTid >= tid) {
                    lastPosition = i;
                } else if (lastPosition == -1) {
                    // Tutte le date seguenti sono precedenti: si resta su questa riga
                    lastPosition = i;
                    break;
                }
            }
        }

        // With no dated rows lastPosition stays -1, so an offset of 0 on a non-empty list lands on
        // row 0.
        lastPosition = MathUtils.clamp(lastPosition + offset, 0, this.data.size()-1);

        return lastPosition;
    }

    @Override
    public boolean hasSections() {
        return false;
    }
}
