package info.done.nios4.moduli.dashboard;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.utils.ui.RecyclerViewItemClickSupport;
import info.done.syncone.Syncone;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Classe per la gestione dei widget di tipo tabella.
 */
public final class WidgetTabella {

    public static void fill(@NonNull Syncone syncone, @NonNull JSONObject item, @NonNull TextView periodLabel, @NonNull FrameLayout layout, boolean isBig, OnItemClickListener onItemClickListener) {

        boolean databaseOpen = syncone.openDatabase();

        // Estraggo il range di date per la tabella
        long[] dateRange = null;
        int selectedPeriodRange = item.optInt("PERIOD", 0);
        if (isBig) {
            dateRange = WidgetUtils.getPeriodoTIDs(selectedPeriodRange);
            periodLabel.setText(WidgetUtils.formatPeriodoTIDs(dateRange));
        }

        // Recupero il contesto
        Context context = layout.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Carico la vista per il tipo di widget
        @SuppressLint("InflateParams") View root = inflater.inflate(R.layout.item_dashboard_widget_table, layout, false);

        // Ottengo la lista dell'interfaccia
        final RecyclerView dataList = root.findViewById(R.id.list);

        // Recupero il nome della tabella
        String tableName = item.optString("TABLE", "");

        // Se la tabella è visualizzabile preparo la lista
        if (WidgetUtils.isTabellaVisualizzabile(syncone, tableName)) {

            // Query sulla tabella
            String contentTextField = item.optString("CTEXT", "");
            final String sql = StringUtils.defaultIfBlank(item.optString("SQL"), "1");
            final String orderSql = StringUtils.defaultIfBlank(item.optString("ORDERSQL"), null);

            // Estraggo il formato per la data
            String campoData = null;
            String where;
            if (isBig) {
                campoData = Operazionale.nomeCampoInChiaveEspressione(item.optString("CDATE", ""));
                where = "eli = 0 AND arc < 9000 AND " +
                        String.format(Locale.US, "`%s` BETWEEN %d AND %d", campoData, dateRange[0], dateRange[1]) + " AND (" + sql + ")";
            } else {
                where = "eli = 0 AND arc < 9000 AND (" + sql + ")";
            }

            // Preparo l'adapter
            final WidgetTabellaAdapter adapter = new WidgetTabellaAdapter(syncone, inflater, tableName, contentTextField, campoData, orderSql, where);
            dataList.setAdapter(adapter);

            // Aggiungo il layout manager e le separazioni
            dataList.setLayoutManager(new LinearLayoutManager(context));
            DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.list_divider));
            dataList.addItemDecoration(itemDecoration);

            // Gestione del clic
            RecyclerViewItemClickSupport.addTo(dataList).setOnItemClickListener(new RecyclerViewItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // Recupero l'item
                    ContentValues data = adapter.getDataItem(position);
                    if (data != null) {
                        onItemClickListener.onItemClick(tableName, data);
                    }
                }
            });

        }

        // Aggiungo la vista al widget
        layout.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Chiudo il database
        if (databaseOpen) {
            syncone.closeDatabase();
        }

    }

    /**
     * Interfaccia per la gestione del clic sulle voci
     */
    public interface OnItemClickListener {
        /**
         * Invocato al clic sull'item
         *
         * @param tableName tabella di riferimento
         * @param data      dati
         */
        void onItemClick(String tableName, ContentValues data);
    }

}
