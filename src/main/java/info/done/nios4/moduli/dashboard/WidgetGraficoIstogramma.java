package info.done.nios4.moduli.dashboard;

import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import info.done.syncone.Syncone;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Classe per la gestione del contenuto del widget di tipo istogramma: una barra per giorno per ogni serie.
 */
public final class WidgetGraficoIstogramma {

    public static void fill(@NonNull Syncone syncone, @NonNull JSONObject item, @NonNull TextView periodLabel, @NonNull FrameLayout layout, boolean isBig, boolean isSmall) {

        boolean databaseOpen = syncone.openDatabase();

        // Ottengo il periodo per calcolare il range di date
        long[] dateRange = WidgetUtils.getPeriodoTIDs(item.optInt("PERIOD", 0));
        periodLabel.setText(WidgetUtils.formatPeriodoTIDs(dateRange));

        BarChart chart = new BarChart(layout.getContext());
        WidgetUtils.impostaGraficoPerGiorno(chart, isSmall);
        chart.getAxisLeft().setAxisMinimum(0);

        // Una serie di barre per ogni serie del widget, con i totali giornalieri
        List<IBarDataSet> dataSets = WidgetUtils.getDataSetsPerGiorno(syncone, item, dateRange, (serieJson, etichetta, totali) -> {
            BarDataSet dataSet = new BarDataSet(null, etichetta);
            for (Map.Entry<Long, Float> totale : totali.entrySet()) {
                dataSet.addEntry(new BarEntry(totale.getKey(), totale.getValue()));
            }
            dataSet.setColor(serieJson.optInt("COLOR", Color.GRAY));
            dataSet.setDrawValues(!isSmall);
            return dataSet;
        });

        // Senza dati il grafico mostra il testo "nessun dato"
        if (!dataSets.isEmpty()) {
            BarData data = new BarData(dataSets);
            // Le barre delle serie di uno stesso giorno stanno affiancate nella larghezza del giorno
            float larghezza = data.getBarWidth() / dataSets.size();
            for (int s = 0; s < dataSets.size(); s++) {
                for (int i = 0; i < dataSets.get(s).getEntryCount(); i++) {
                    BarEntry entry = dataSets.get(s).getEntryForIndex(i);
                    entry.setX(entry.getX() + (s - (dataSets.size() - 1) / 2f) * larghezza);
                }
            }
            data.setBarWidth(larghezza);
            chart.setData(data);
        }

        WidgetUtils.aggiungiGrafico(layout, chart);

        // Chiudo il database
        if (databaseOpen) {
            syncone.closeDatabase();
        }
    }

}
