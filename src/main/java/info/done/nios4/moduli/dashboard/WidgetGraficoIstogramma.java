package info.done.nios4.moduli.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import info.done.nios4.R;
import info.done.syncone.Syncone;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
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

        Context context = layout.getContext();
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dashboard_widgets_padding);

        BarChart chart = new BarChart(context);
        chart.getDescription().setEnabled(false);
        chart.setNoDataText(context.getString(R.string.DASHBOARD_NO_DATA));
        chart.setHighlightPerTapEnabled(false);
        chart.setDragEnabled(!isSmall);
        chart.setScaleEnabled(!isSmall);
        chart.getLegend().setEnabled(!isSmall);

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setLabelCount(isSmall ? 3 : 6);
        chart.getXAxis().setGranularity(1);
        chart.getXAxis().setValueFormatter(new WidgetUtils.ChartDaystampFormatter());
        chart.getXAxis().setDrawGridLines(false);
        chart.getAxisLeft().setAxisMinimum(0);
        chart.getAxisRight().setEnabled(false);

        // Una serie di barre per ogni serie del widget, con i totali giornalieri
        List<IBarDataSet> dataSets = new ArrayList<>();
        JSONArray series = item.optJSONArray("SERIES");
        if (series != null) {
            for (int i = 0; i < series.length(); ++i) {
                JSONObject serieJson = series.optJSONObject(i);
                if (serieJson != null) {
                    Map<Long, Float> totali = WidgetUtils.getTotaliSeriePerGiorno(syncone, serieJson, dateRange);
                    if (!totali.isEmpty()) {
                        BarDataSet dataSet = new BarDataSet(null, WidgetUtils.getEtichettaTabella(syncone, serieJson.optString("TABLE", "")));
                        for (Map.Entry<Long, Float> totale : totali.entrySet()) {
                            dataSet.addEntry(new BarEntry(totale.getKey(), totale.getValue()));
                        }
                        dataSet.setColor(serieJson.optInt("COLOR", Color.GRAY));
                        dataSet.setDrawValues(!isSmall);
                        dataSets.add(dataSet);
                    }
                }
            }
        }

        // Senza dati il grafico mostra il testo "nessun dato"
        if (!dataSets.isEmpty()) {
            chart.setData(new BarData(dataSets));
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(padding, padding, padding, padding);
        layout.addView(chart, params);

        // Chiudo il database
        if (databaseOpen) {
            syncone.closeDatabase();
        }
    }

}
