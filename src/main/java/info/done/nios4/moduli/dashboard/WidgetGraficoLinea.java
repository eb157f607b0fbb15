package info.done.nios4.moduli.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import info.done.nios4.R;
import info.done.syncone.Syncone;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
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

        Context context = layout.getContext();
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dashboard_widgets_padding);

        LineChart chart = new LineChart(context);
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
        chart.getAxisRight().setEnabled(false);

        // Una linea per ogni serie del widget, con i totali giornalieri
        List<ILineDataSet> dataSets = new ArrayList<>();
        JSONArray series = item.optJSONArray("SERIES");
        if (series != null) {
            for (int i = 0; i < series.length(); ++i) {
                JSONObject serieJson = series.optJSONObject(i);
                if (serieJson != null) {
                    Map<Long, Float> totali = WidgetUtils.getTotaliSeriePerGiorno(syncone, serieJson, dateRange);
                    if (!totali.isEmpty()) {
                        LineDataSet dataSet = new LineDataSet(null, WidgetUtils.getEtichettaTabella(syncone, serieJson.optString("TABLE", "")));
                        for (Map.Entry<Long, Float> totale : totali.entrySet()) {
                            dataSet.addEntry(new Entry(totale.getKey(), totale.getValue()));
                        }
                        int color = serieJson.optInt("COLOR", Color.GRAY);
                        dataSet.setColor(color);
                        dataSet.setCircleColor(color);
                        dataSet.setDrawCircleHole(false);
                        dataSet.setDrawValues(!isSmall);
                        dataSets.add(dataSet);
                    }
                }
            }
        }

        // Senza dati il grafico mostra il testo "nessun dato"
        if (!dataSets.isEmpty()) {
            chart.setData(new LineData(dataSets));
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
