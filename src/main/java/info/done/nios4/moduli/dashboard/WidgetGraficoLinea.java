package info.done.nios4.moduli.dashboard;

import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import info.done.syncone.Syncone;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Classe per la gestione del contenuto del widget di tipo grafico a linee: una linea per ogni serie, un punto per giorno.
 */
public final class WidgetGraficoLinea {

    public static void fill(@NonNull Syncone syncone, @NonNull JSONObject item, @NonNull TextView periodLabel, @NonNull FrameLayout layout, boolean isBig, boolean isSmall) {

        boolean databaseOpen = syncone.openDatabase();

        // Ottengo il periodo per calcolare il range di date
        long[] dateRange = WidgetUtils.getPeriodoTIDs(item.optInt("PERIOD", 0));
        periodLabel.setText(WidgetUtils.formatPeriodoTIDs(dateRange));

        LineChart chart = new LineChart(layout.getContext());
        WidgetUtils.impostaGraficoPerGiorno(chart, isSmall);

        // Una linea per ogni serie del widget, con i totali giornalieri
        List<ILineDataSet> dataSets = WidgetUtils.getDataSetsPerGiorno(syncone, item, dateRange, (serieJson, etichetta, totali) -> {
            LineDataSet dataSet = new LineDataSet(null, etichetta);
            for (Map.Entry<Long, Float> totale : totali.entrySet()) {
                dataSet.addEntry(new Entry(totale.getKey(), totale.getValue()));
            }
            int color = serieJson.optInt("COLOR", Color.GRAY);
            dataSet.setColor(color);
            dataSet.setCircleColor(color);
            dataSet.setDrawCircleHole(false);
            dataSet.setDrawValues(!isSmall);
            return dataSet;
        });

        // Senza dati il grafico mostra il testo "nessun dato"
        if (!dataSets.isEmpty()) {
            chart.setData(new LineData(dataSets));
        }

        WidgetUtils.aggiungiGrafico(layout, chart);

        // Chiudo il database
        if (databaseOpen) {
            syncone.closeDatabase();
        }
    }

}
