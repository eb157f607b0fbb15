package info.done.nios4.moduli.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import info.done.nios4.R;
import info.done.syncone.Syncone;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Classe per la gestione del contenuto del widget di tipo obiettivo rotondo: quanto della somma GOAL è stato raggiunto
 * nel periodo, come anello con al centro valore, obiettivo e percentuale.
 */
public final class WidgetGraficoObiettivoRotondo {

    public static void fill(@NonNull Syncone syncone, @NonNull JSONObject item, @NonNull TextView periodLabel, @NonNull FrameLayout layout) {

        boolean databaseOpen = syncone.openDatabase();

        // Ottengo il periodo per calcolare il range di date
        long[] dateRange = WidgetUtils.getPeriodoTIDs(item.optInt("PERIOD", 0));
        periodLabel.setText(WidgetUtils.formatPeriodoTIDs(dateRange));

        Context context = layout.getContext();

        PieChart chart = new PieChart(context);
        chart.setRotationEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setNoDataText(context.getString(R.string.DASHBOARD_NO_DATA));
        chart.setDrawEntryLabels(false);

        // Valore raggiunto e parte mancante all'obiettivo (nulla se superato)
        Float valore = WidgetUtils.getTotaleSerie(syncone, item, dateRange);
        double obiettivo = item.optDouble("GOAL", 0);
        if (valore != null && obiettivo > 0) {
            PieDataSet dataSet = new PieDataSet(null, null);
            dataSet.addEntry(new PieEntry(valore, (String) null));
            dataSet.addEntry(new PieEntry((float) Math.max(0, obiettivo - valore), (String) null));
            dataSet.setColors(Arrays.asList(item.optInt("COLOR", Color.GRAY), Color.LTGRAY));
            dataSet.setDrawValues(false);
            chart.setData(new PieData(dataSet));
            chart.setCenterText(WidgetUtils.formatValoreSerie(syncone, item, valore) + "\n"
                    + WidgetUtils.formatValoreSerie(syncone, item, obiettivo) + "\n"
                    + Math.round(valore * 100 / obiettivo) + "%");
        }

        WidgetUtils.aggiungiGrafico(layout, chart);

        // Chiudo il database
        if (databaseOpen) {
            syncone.closeDatabase();
        }
    }

}
