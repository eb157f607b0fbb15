/*
 * Builds a pie chart for a dashboard widget: for each configured series it sums one numeric column
 * of a table over the widget's selected period and adds that sum as a slice, labelled with the
 * table's label. The chart shows each slice as its share of the total. The nested formatter turns
 * that share into text, and the nested renderer draws the values and labels in white text with a
 * black shadow. The database is opened for the queries and may be closed again before the method
 * returns.
 */
package info.done.nios4.moduli.dashboard;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.syncone.Syncone;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Classe per la gestione del contenuto del widget di tipo grafico a torta.
 */
public final class WidgetGraficoTorta {

    /**
     * item supplies PERIOD and SERIES. A series is left out when its table is not displayable or
     * when its sum is null.
     */
    public static void fill(@NonNull Syncone syncone, @NonNull JSONObject item, @NonNull TextView periodLabel, @NonNull FrameLayout layout, boolean isBig) {

        // The returned flag decides whether the close step at the end runs.
        boolean databaseOpen = syncone.openDatabase();

        // Ottengo il periodo per calcolare il range di date
        int selectedPeriodRange = item.optInt("PERIOD", 0);
        // PERIOD defaults to 0. The two returned bounds are used both for the label text and in
        // every series query.
        long[] dateRange = WidgetUtils.getPeriodoTIDs(selectedPeriodRange);
        periodLabel.setText(WidgetUtils.formatPeriodoTIDs(dateRange));

        // Gestione del grafico
        Context context = layout.getContext();

        // Ottengo il padding dei widget
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dashboard_widgets_padding);

        PieChart chart = new PieChart(context);
        chart.setRenderer(new ChartRenderer(chart));
        // Touch rotation is enabled only for the small widget.
        chart.setRotationEnabled(!isBig);
        chart.getDescription().setEnabled(false);
        chart.setNoDataText(context.getString(R.string.DASHBOARD_NO_DATA));
        // Slice values are shown as percentages of the summed total; for example, sums of 30 and
        // 10 become 75 and 25 before the formatter adds its suffix.
        chart.setUsePercentValues(true);

        chart.setUsePercentValues(true);

        chart.setDrawHoleEnabled(false);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        // Creazione del DataSet

        PieDataSet dataSet = new PieDataSet(null, null);
        // Entries are added one by one in the loop, while their colors are collected separately
        // and applied after it.
        dataSet.setValueFormatter(new ValueFormatter());

        // Aggiunta dei valori
        List<Integer> colors = new ArrayList<>();
        // Series order sets both slice order and color order. Array items that are not JSON
        // objects are skipped.
        JSONArray series = item.optJSONArray("SERIES");
        if (series != null) {
            for (int i = 0; i < series.length(); ++i) {
                JSONObject serieJson = series.optJSONObject(i);
                if (serieJson != null) {
                    // Estraggo i dati della serie
                    String table = serieJson.optString("TABLE", "");
                    if (WidgetUtils.isTabellaVisualizzabile(syncone, table)) {
                        // CDATE and CNUMBER are reduced to column names, which are then quoted
                        // with backticks in the SQL below.
                        String dateField = Operazionale.nomeCampoInChiaveEspressione(serieJson.optString("CDATE", ""));
                        String valueField = Operazionale.nomeCampoInChiaveEspressione(serieJson.optString("CNUMBER", ""));
                        // A blank SQL filter becomes 1, so the parenthesised condition is always
                        // true.
                        String sql = StringUtils.defaultIfBlank(serieJson.optString("SQL"), "1");
                        // Gray is the fallback slice color when COLOR is absent.
                        int color = serieJson.optInt("COLOR", Color.GRAY);
                        // Locale.US keeps the %d bounds as plain ASCII digits whatever the device
                        // locale is. BETWEEN includes both bounds.
                        String query = String.format(Locale.US, "`%s` BETWEEN %d AND %d", dateField, dateRange[0], dateRange[1]);

                        // Query sulla tabella
                        ContentValues data = Syncone.getFirst(syncone.modelForTable(table, new String[]{"SUM(`" + valueField + "`) AS v"}, null,
                                "eli = 0 AND arc < 9000 AND "
                                        + query + " AND (" + sql + ")", null));

                        // When no rows match, SUM returns NULL, so v is null and the series gets
                        // no slice.
                        if (data != null) {
                            Float v = data.getAsFloat("v");
                            if (v != null) {
                                dataSet.addEntry(new PieEntry(v, WidgetUtils.getEtichettaTabella(syncone, table)));
                                // A color is added only together with its entry, which keeps
                                // colors and entries at matching indices.
                                colors.add(color);
                            }
                        }
                    }
                }
            }
        }

        dataSet.setColors(colors);
        // Aggiunta dei dati al grafico
        if (dataSet.getEntryCount() > 0) {
            // With no entries no data is set, so the chart shows the no-data text set above.
            chart.setData(new PieData(dataSet));
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The widget padding becomes a margin on all four sides of the chart.
        params.setMargins(padding, padding, padding, padding);
        layout.addView(chart, params);

        // Chiudo il database
        if (databaseOpen) {
            syncone.closeDatabase();
        }


    }

    // Classe privata per la gestione del formato del valore nel grafico
    private static class ValueFormatter implements IValueFormatter {

        /**
         * One instance formats every value of the chart, using the device's default locale.
         */
        private final NumberFormat formatter;

        public ValueFormatter() {
            formatter = NumberFormat.getNumberInstance();
            // Equal minimum and maximum fix the output at two decimals: 25 prints as 25.00 and
            // 33.333 as 33.33, with the default locale's separators.
            formatter.setMaximumFractionDigits(2);
            formatter.setMinimumFractionDigits(2);
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // The value is already a percentage because setUsePercentValues is on, so only the
            // sign is appended.
            return formatter.format(value) + '%';
        }

    }

    // Classe privata per la gestione del renderer del grafico
    private static class ChartRenderer extends PieChartRenderer {

        private final Paint paintValues;
        private final Paint paintEntryLabels;
        /**
         * Extra downward offset, in pixels, applied to each entry label.
         */
        private final float chartTextLabelsSpacing;

        public ChartRenderer(PieChart chart) {
            // The base renderer takes the chart's own animator and viewport handler.
            super(chart, chart.getAnimator(), chart.getViewPortHandler());

            // Valori riferimenti grandezza testi
            float textSize = chart.getContext().getResources().getDimension(R.dimen.dashboard_chart_pie_text_size);
            float shadowRadius = chart.getContext().getResources().getDimension(R.dimen.dashboard_chart_pie_text_shadow_radius);
            chartTextLabelsSpacing = chart.getContext().getResources().getDimension(R.dimen.dashboard_chart_pie_labels_spacing);

            // Ridefinizione del paint per la scritta dei valori
            paintValues = new Paint(getPaintValues());
            paintValues.setColor(Color.WHITE);
            paintValues.setTextSize(textSize);
            paintValues.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // The shadow uses the radius from resources and has no offset, so it surrounds the
            // text evenly.
            paintValues.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);

            // Ridefinizione del paint per le etichette
            paintEntryLabels = new Paint(getPaintEntryLabels());
            paintEntryLabels.setColor(Color.WHITE);
            paintEntryLabels.setTextSize(textSize);
            paintEntryLabels.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            paintEntryLabels.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);

        }

        @Override
        public void drawValue(Canvas c, IValueFormatter valueFormatter, float value, Entry entry, int dataSetIndex, float x, float y, int color) {
            // The color argument is ignored; every value is drawn with paintValues as white bold
            // text.
            c.drawText(valueFormatter.getFormattedValue(value, entry, dataSetIndex, mViewPortHandler), x, y, paintValues);
        }

        /**
         * Each label is drawn chartTextLabelsSpacing pixels below the point the base renderer
         * passes in.
         */
        @Override
        protected void drawEntryLabel(Canvas c, String label, float x, float y) {
            // Modifico la posizione della scritta per spostare più in basso la scritta
            c.drawText(label, x, y + chartTextLabelsSpacing, paintEntryLabels);
        }

    }


}
