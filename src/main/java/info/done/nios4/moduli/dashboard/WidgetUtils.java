/*
 * Computes the data behind dashboard chart widgets. Period codes become pairs of tid bounds. Each
 * series' JSON (TABLE, CDATE, CNUMBER, SQL) becomes a filtered SQL query whose values are summed,
 * either in total or per local day. Daystamps link those per-day totals to chart X values and back
 * to dates for axis labels. getDataSetsPerGiorno runs a widget's SERIES through
 * getTotaliSeriePerGiorno and a factory given by the caller, and impostaGraficoPerGiorno installs
 * ChartDaystampFormatter so the daystamp keys read as short dates. Table visibility is checked
 * through so_tables before any series query, and nothing is cached between calls.
 */
package info.done.nios4.moduli.dashboard;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeTranslations;
import info.done.syncone.SynconeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class WidgetUtils {
    /**
     * Period codes understood by getPeriodoTIDs(int, Calendar), where each switch case turns one
     * code into a start and an end; any other value falls back to PERIODO_GIORNOCORRENTE.
     */
    public static final int PERIODO_GIORNOCORRENTE = 0;
    public static final int PERIODO_SETTIMANACORRENTE = 1;
    public static final int PERIODO_MESECORRENTE = 2;
    public static final int PERIODO_ANNOCORRENTE = 3;
    public static final int PERIODO_GIORNOPRIMA = 4;
    public static final int PERIODO_SETTIMANAPRIMA = 5;
    public static final int PERIODO_MESEPRIMA = 6;
    public static final int PERIODO_ANNOPRIMA = 7;
    public static final int PERIODO_GIORNO2PRIMA = 8;
    public static final int PERIODO_SETTIMANA2PRIMA = 9;
    public static final int PERIODO_MESE2PRIMA = 10;
    public static final int PERIODO_ANNO2PRIMA = 11;
    public static final int PERIODO_GIORNODOPO = 12;
    public static final int PERIODO_SETTIMANADOPO = 13;
    public static final int PERIODO_MESEDOPO = 14;
    public static final int PERIODO_ANNODOPO = 15;
    public static final int PERIODO_GIORNO2DOPO = 16;
    public static final int PERIODO_SETTIMANA2DOPO = 17;
    public static final int PERIODO_MESE2DOPO = 18;
    public static final int PERIODO_ANNO2DOPO = 19;
    public static final int PERIODO_TUTTOPASSATO = 20;
    public static final int PERIODO_TUTTOFUTURO = 21;

    /**
     * Reads tablelabel from the so_tables row whose name matches case-insensitively and maps it
     * through SynconeTranslations. With no row, or a blank translated label, the table name itself
     * is returned, so the result is blank only if tabella is.
     */
    public static String getEtichettaTabella(Syncone s, String tabella) {
        ContentValues tabValues = Syncone.getFirst(s.modelForTable("so_tables",  new String[]{"tablelabel"}, null, "tablename = ? COLLATE NOCASE", new String[]{tabella}));
        if (tabValues == null) return tabella;
        return StringUtils.defaultIfBlank(SynconeTranslations.get().map(s.getContext(), tabValues.getAsString("tablelabel")),  tabella);
    }

    /**
     * A table with no so_tables row is never displayable. Otherwise its displayable value, read as
     * 0 when null, is handed to isUserAllowed, which decides.
     */
    public static boolean isTabellaVisualizzabile(Syncone s, String tabella) {
        ContentValues tabValues = Syncone.getFirst(s.modelForTable("so_tables",  new String[]{"displayable"}, null, "tablename = ? COLLATE NOCASE", new String[]{tabella}));
        if (tabValues == null) return false;
        return s.isUserAllowed(ObjectUtils.firstNonNull(tabValues.getAsLong("displayable"), 0L));
    }

    /**
     * Uses the current date and time in the default time zone and locale.
     */
    public static long[] getPeriodoTIDs(int periodo) {
        return getPeriodoTIDs(periodo, Calendar.getInstance());
    }

    /**
     * Widens an existing tid pair by replacing the low six decimal digits: the start gets 000000
     * and the end 235959. Example: {123456789, 987654321} becomes {123000000, 987235959}. The
     * array must hold at least two elements.
     */
    public static long[] getPeriodoTIDs(long[] period) {
        return new long[] {
                (period[0] / 1000000) * 1000000,
                ((period[1] / 1000000) * 1000000) + 235959
        };
    }

    public static long[] getPeriodoTIDs(int periodo, Calendar cal) {
        // Two clones leave the caller's calendar unchanged and let start and end move
        // independently.
        Calendar ret1 = (Calendar)cal.clone();
        Calendar ret2 = (Calendar)cal.clone();
        // Start becomes the beginning of the day and end its last second; every case below moves
        // only the date part.
        ret1.set(Calendar.HOUR_OF_DAY, 0);
        ret1.set(Calendar.MINUTE, 0);
        ret1.set(Calendar.SECOND, 0);
        ret2.set(Calendar.HOUR_OF_DAY, 23);
        ret2.set(Calendar.MINUTE, 59);
        ret2.set(Calendar.SECOND, 59);
        // Days to add to reach the first day of the current week, always between -6 and 0.
        // Example: with Monday first (2) and today Wednesday (4), 2 - 4 = -2. On Sunday (1), 2 - 1
        // = 1 is positive, so 7 is subtracted to give -6, the Monday before.
        int xAggiungereFirstDow = ret1.getFirstDayOfWeek() - ret1.get(Calendar.DAY_OF_WEEK);
        if (xAggiungereFirstDow > 0) xAggiungereFirstDow -= 7;
        switch (periodo) {
            case PERIODO_GIORNOCORRENTE:
                // NOP - già ok così
                break;
            case PERIODO_GIORNOPRIMA:
                ret1.add(Calendar.DAY_OF_MONTH, -1);
                ret2.add(Calendar.DAY_OF_MONTH, -1);
                break;
            case PERIODO_GIORNO2PRIMA:
                ret1.add(Calendar.DAY_OF_MONTH, -2);
                ret2.add(Calendar.DAY_OF_MONTH, -2);
                break;
            case PERIODO_GIORNODOPO:
                ret1.add(Calendar.DAY_OF_MONTH, 1);
                ret2.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case PERIODO_GIORNO2DOPO:
                ret1.add(Calendar.DAY_OF_MONTH, 2);
                ret2.add(Calendar.DAY_OF_MONTH, 2);
                break;
            // A week spans the first day plus 6 days. The previous and next weeks shift both ends
            // by 7, and the two-away cases shift them by 14.
            case PERIODO_SETTIMANACORRENTE:
                ret1.add(Calendar.DAY_OF_MONTH, xAggiungereFirstDow);
                ret2.add(Calendar.DAY_OF_MONTH, xAggiungereFirstDow + 6);
                break;
            case PERIODO_SETTIMANAPRIMA:
                ret1.add(Calendar.DAY_OF_MONTH, xAggiungereFirstDow - 7);
                ret2.add(Calendar.DAY_OF_MONTH, xAggiungereFirstDow + 6 - 7);
                break;
            case PERIODO_SETTIMANA2PRIMA:
                ret1.add(Calendar.DAY_OF_MONTH, xAggiungereFirstDow - 14);
                ret2.add(Calendar.DAY_OF_MONTH, xAggiungereFirstDow + 6 - 14);
                break;
            case PERIODO_SETTIMANADOPO:
                ret1.add(Calendar.DAY_OF_MONTH, xAggiungereFirstDow + 7);
                ret2.add(Calendar.DAY_OF_MONTH, xAggiungereFirstDow + 6 + 7);
                break;
            case PERIODO_SETTIMANA2DOPO:
                ret1.add(Calendar.DAY_OF_MONTH, xAggiungereFirstDow + 14);
                ret2.add(Calendar.DAY_OF_MONTH, xAggiungereFirstDow + 6 + 14);
                break;
            // ret2 takes ret1's month length, which is correct because both clones sit in the same
            // month; in a 30-day month the end is the 30th.
            case PERIODO_MESECORRENTE:
                ret1.set(Calendar.DAY_OF_MONTH, 1);
                ret2.set(Calendar.DAY_OF_MONTH, ret1.getActualMaximum(Calendar.DAY_OF_MONTH));
                break;
            case PERIODO_MESEPRIMA:
                // The month is shifted before the day is set to 1. add clamps a 31st into a
                // shorter month, and set then moves the start to the 1st, so the whole target
                // month is covered.
                ret1.add(Calendar.MONTH, -1);
                ret2.add(Calendar.MONTH, -1);
                ret1.set(Calendar.DAY_OF_MONTH, 1);
                ret2.set(Calendar.DAY_OF_MONTH, ret1.getActualMaximum(Calendar.DAY_OF_MONTH));
                break;
            case PERIODO_MESE2PRIMA:
                ret1.add(Calendar.MONTH, -2);
                ret2.add(Calendar.MONTH, -2);
                ret1.set(Calendar.DAY_OF_MONTH, 1);
                ret2.set(Calendar.DAY_OF_MONTH, ret1.getActualMaximum(Calendar.DAY_OF_MONTH));
                break;
            case PERIODO_MESEDOPO:
                ret1.add(Calendar.MONTH, 1);
                ret2.add(Calendar.MONTH, 1);
                ret1.set(Calendar.DAY_OF_MONTH, 1);
                ret2.set(Calendar.DAY_OF_MONTH, ret1.getActualMaximum(Calendar.DAY_OF_MONTH));
                break;
            case PERIODO_MESE2DOPO:
                ret1.add(Calendar.MONTH, 2);
                ret2.add(Calendar.MONTH, 2);
                ret1.set(Calendar.DAY_OF_MONTH, 1);
                ret2.set(Calendar.DAY_OF_MONTH, ret1.getActualMaximum(Calendar.DAY_OF_MONTH));
                break;
            // DAY_OF_YEAR runs from 1 to 365, or to 366 in a leap year, taken from ret1's year.
            case PERIODO_ANNOCORRENTE:
                ret1.set(Calendar.DAY_OF_YEAR, 1);
                ret2.set(Calendar.DAY_OF_YEAR, ret1.getActualMaximum(Calendar.DAY_OF_YEAR));
                break;
            case PERIODO_ANNOPRIMA:
                ret1.add(Calendar.YEAR, -1);
                ret2.add(Calendar.YEAR, -1);
                ret1.set(Calendar.DAY_OF_YEAR, 1);
                ret2.set(Calendar.DAY_OF_YEAR, ret1.getActualMaximum(Calendar.DAY_OF_YEAR));
                break;
            case PERIODO_ANNO2PRIMA:
                ret1.add(Calendar.YEAR, -2);
                ret2.add(Calendar.YEAR, -2);
                ret1.set(Calendar.DAY_OF_YEAR, 1);
                ret2.set(Calendar.DAY_OF_YEAR, ret1.getActualMaximum(Calendar.DAY_OF_YEAR));
                break;
            case PERIODO_ANNODOPO:
                ret1.add(Calendar.YEAR, 1);
                ret2.add(Calendar.YEAR, 1);
                ret1.set(Calendar.DAY_OF_YEAR, 1);
                ret2.set(Calendar.DAY_OF_YEAR, ret1.getActualMaximum(Calendar.DAY_OF_YEAR));
                break;
            case PERIODO_ANNO2DOPO:
                ret1.add(Calendar.YEAR, 2);
                ret2.add(Calendar.YEAR, 2);
                ret1.set(Calendar.DAY_OF_YEAR, 1);
                ret2.set(Calendar.DAY_OF_YEAR, ret1.getActualMaximum(Calendar.DAY_OF_YEAR));
                break;
            // Open start: day 1 of the year fifty years back, while the end stays at the end of
            // today.
            case PERIODO_TUTTOPASSATO:
                ret1.add(Calendar.YEAR, -50);
                ret1.set(Calendar.DAY_OF_YEAR, 1);
                break;
            // Open end: the last day of the year fifty years ahead, while the start stays at the
            // beginning of today.
            case PERIODO_TUTTOFUTURO:
                ret2.add(Calendar.YEAR, 50);
                ret2.set(Calendar.DAY_OF_YEAR, ret2.getActualMaximum(Calendar.DAY_OF_YEAR));
                break;
            // Unknown codes recurse with the same calendar and return the current day.
            default:
                return getPeriodoTIDs(PERIODO_GIORNOCORRENTE, cal);
        }
        return new long[] {
                SynconeUtils.getTidFromDate(ret1.getTime()),
                SynconeUtils.getTidFromDate(ret2.getTime())
        };
    }

    /**
     * Prints start and end with the short format from SynconeCampoView. A start at or before fifty
     * years ago, or an end at or after fifty years from now, prints as "...". These are the spans
     * PERIODO_TUTTOPASSATO and PERIODO_TUTTOFUTURO reach, so their open ends show as unbounded.
     */
    public static String formatPeriodoTIDs(long[] period) {
        DateFormat formatter = SynconeCampoView.dateAndTimeFormatForMode(SynconeCampoView.CampoMode.SHORT, true, false);
        Date d1 = SynconeUtils.getDateFromTid(period[0]);
        Date d2 = SynconeUtils.getDateFromTid(period[1]);
        Calendar trenta1 = Calendar.getInstance();
        Calendar trenta2 = Calendar.getInstance();
        trenta1.add(Calendar.YEAR, -50);
        trenta2.add(Calendar.YEAR, 50);
        return String.format("%s - %s",
                d1.compareTo(trenta1.getTime()) <= 0 ? "..." : formatter.format(d1),
                d2.compareTo(trenta2.getTime()) < 0 ? formatter.format(d2) : "...");
    }

    /**
     * Whole days since the epoch, counted on the device's local calendar date. Example:
     * local midnight of 3 January 1970 gives 2.
     */
    public static long getDaystamp(long tid) {
        Date d = SynconeUtils.getDateFromTid(tid);
        long millis = d.getTime();
        // Adding the zone offset turns UTC millis into local wall-clock millis, so the division
        // counts local days. Example: 00:30 local in a UTC+1 zone is 23:30 UTC of the previous
        // day, and adding the hour puts it back on the local date.
        millis += TimeZone.getDefault().getOffset(millis);
        return millis / 86400000;
    }

    public static Date getDateFromDaystamp(long ds) {
        // Local noon of that day: the offset's change on a daylight saving day keeps the date.
        long millis = ds * 24 * 3600000 + 12 * 3600000;
        // Example: ds = 2 gives 2 * 86400000 + 43200000 = 216000000 ms, noon of daystamp 2 in UTC;
        // subtracting the offset moves it to local noon.
        return new Date(millis - TimeZone.getDefault().getOffset(millis));
    }

    /**
     * Chart values arrive as floats and are rounded to the nearest day.
     */
    public static Date getDateFromDaystamp(float ds) {
        // 2.6 rounds to 3 and 2.4 to 2, so slightly off-grid axis positions still map to a day.
        return getDateFromDaystamp((long) Math.round(ds));
    }

    /**
     * Filtro dei record di una serie (TABLE, CDATE, SQL) nel periodo: non eliminati, non archiviati oltre 9000,
     * con CDATE nel periodo e che soddisfano SQL (vuoto = tutti).
     */
    private static String getFiltroSerie(JSONObject serie, long[] periodo) {
        // CDATE is turned into a field name by Operazionale.nomeCampoInChiaveEspressione and
        // quoted with backticks in the filter.
        String dateField = Operazionale.nomeCampoInChiaveEspressione(serie.optString("CDATE", ""));
        // A blank SQL becomes the always-true 1, so the trailing AND (...) stays valid and keeps
        // every row.
        String sql = StringUtils.defaultIfBlank(serie.optString("SQL"), "1");
        // Locale.US keeps the %d bounds in ASCII digits whatever the device locale. SQL is
        // inserted verbatim, so it must be a complete boolean expression.
        return String.format(Locale.US, "eli = 0 AND arc < 9000 AND `%s` BETWEEN %d AND %d AND (%s)", dateField, periodo[0], periodo[1], sql);
    }

    /**
     * Somma di CNUMBER sui record della serie nel periodo; null se la tabella non è visualizzabile o non ci sono valori.
     */
    public static Float getTotaleSerie(Syncone s, JSONObject serie, long[] periodo) {
        String table = serie.optString("TABLE", "");
        if (!isTabellaVisualizzabile(s, table)) return null;
        String valueField = Operazionale.nomeCampoInChiaveEspressione(serie.optString("CNUMBER", ""));
        // SUM over no matching rows still returns one row with a NULL v, so getAsFloat yields null
        // in that case too.
        ContentValues data = Syncone.getFirst(s.modelForTable(table, new String[]{"SUM(`" + valueField + "`) AS v"}, null, getFiltroSerie(serie, periodo), null));
        return data != null ? data.getAsFloat("v") : null;
    }

    /**
     * Somme di CNUMBER per giorno (daystamp, in ordine) sui record della serie nel periodo; vuota se la tabella non è
     * visualizzabile.
     */
    public static Map<Long, Float> getTotaliSeriePerGiorno(Syncone s, JSONObject serie, long[] periodo) {
        // TreeMap keeps daystamps in ascending order, so callers iterate days chronologically.
        Map<Long, Float> totali = new TreeMap<>();
        String table = serie.optString("TABLE", "");
        if (!isTabellaVisualizzabile(s, table)) return totali;
        String dateField = Operazionale.nomeCampoInChiaveEspressione(serie.optString("CDATE", ""));
        String valueField = Operazionale.nomeCampoInChiaveEspressione(serie.optString("CNUMBER", ""));
        // Each matching row brings its date as d and its value as v, filtered by the same
        // getFiltroSerie condition that getTotaleSerie uses.
        for (ContentValues row : s.modelForTable(table, new String[]{"`" + dateField + "` AS d", "`" + valueField + "` AS v"}, null, getFiltroSerie(serie, periodo), null)) {
            Long tid = row.getAsLong("d");
            Float v = row.getAsFloat("v");
            // Rows with a null date or value are skipped. Rows on the same local day are summed,
            // e.g. 5 and 2.5 on one day give 7.5.
            if (tid != null && v != null) totali.merge(getDaystamp(tid), v, Float::sum);
        }
        return totali;
    }

    /**
     * Il valore descritto come il campo CNUMBER della tabella (valuta, decimali...); se il campo non c'è, con due decimali.
     */
    public static String formatValoreSerie(Syncone s, JSONObject serie, double value) {
        String valueField = Operazionale.nomeCampoInChiaveEspressione(serie.optString("CNUMBER", ""));
        // Looks up the CNUMBER field's so_fields row, matching table and field names
        // case-insensitively.
        ContentValues fieldCV = Syncone.getFirst(s.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE AND fieldname = ? COLLATE NOCASE", new String[]{serie.optString("TABLE", ""), valueField}));
        // Without a field definition, the default locale's grouping is used with two decimals,
        // e.g. 1234.5 gives 1,234.50 in an English locale.
        if (fieldCV == null) return String.format(Locale.getDefault(), "%,.2f", value);
        // Only the so_fields row is passed; the field's type, parameters and style then drive
        // valueDescriptionForTipoCampo.
        SynconeCampo campo = new SynconeCampo(fieldCV, null, null, null);
        return SynconeCampoView.valueDescriptionForTipoCampo(s.getContext(), campo.getTipoCampo(), value, campo.getJsonParametri(), campo.getJsonStile());
    }

    /**
     * Data set di una serie, fatto dai suoi totali per giorno.
     */
    public interface DataSetPerGiorno<T> {
        T crea(JSONObject serie, String etichetta, Map<Long, Float> totali);
    }

    /**
     * Un data set per ogni serie (SERIES) del widget che ha totali per giorno nel periodo, con l'etichetta della sua
     * tabella.
     */
    public static <T> List<T> getDataSetsPerGiorno(Syncone s, JSONObject item, long[] periodo, DataSetPerGiorno<T> dataSetPerGiorno) {
        List<T> dataSets = new ArrayList<>();
        // A widget without a SERIES array yields an empty list.
        JSONArray series = item.optJSONArray("SERIES");
        if (series != null) {
            for (int i = 0; i < series.length(); ++i) {
                JSONObject serie = series.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (serie != null) {
                    Map<Long, Float> totali = getTotaliSeriePerGiorno(s, serie, periodo);
                    // Series with no daily totals produce no data set, so the list can be shorter
                    // than SERIES and its indexes need not match.
                    if (!totali.isEmpty()) {
                        // The label comes from getEtichettaTabella, so two series on the same
                        // table share a label.
                        dataSets.add(dataSetPerGiorno.crea(serie, getEtichettaTabella(s, serie.optString("TABLE", "")), totali));
                    }
                }
            }
        }
        return dataSets;
    }

    /**
     * Impostazioni comuni dei grafici per giorno (istogramma, linee): asse X dei giorni in basso e senza griglia, niente
     * asse destro né evidenziazione al tocco; il widget piccolo non si trascina, non si ingrandisce e non ha legenda.
     */
    public static void impostaGraficoPerGiorno(BarLineChartBase<?> chart, boolean isSmall) {
        chart.getDescription().setEnabled(false);
        chart.setNoDataText(chart.getContext().getString(R.string.DASHBOARD_NO_DATA));
        chart.setHighlightPerTapEnabled(false);
        chart.setDragEnabled(!isSmall);
        chart.setScaleEnabled(!isSmall);
        chart.getLegend().setEnabled(!isSmall);

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // Fewer X labels fit on the small widget: 3 instead of 6.
        chart.getXAxis().setLabelCount(isSmall ? 3 : 6);
        // Granularity 1 keeps labels on whole daystamps, so no two labels land on the same day.
        chart.getXAxis().setGranularity(1);
        // X values must be daystamps, like the keys from getTotaliSeriePerGiorno, for this
        // formatter to print the right dates.
        chart.getXAxis().setValueFormatter(new ChartDaystampFormatter());
        chart.getXAxis().setDrawGridLines(false);
        chart.getAxisRight().setEnabled(false);
    }

    /**
     * Aggiunge il grafico al contenuto del widget, a tutto spazio con il padding dei widget.
     */
    public static void aggiungiGrafico(FrameLayout layout, View chart) {
        // The widget padding becomes equal margins on all four sides, and the chart fills the rest
        // of the layout.
        int padding = layout.getResources().getDimensionPixelSize(R.dimen.dashboard_widgets_padding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(padding, padding, padding, padding);
        layout.addView(chart, params);
    }

    //
    // Utilities
    //
    public static class ChartDaystampFormatter implements IAxisValueFormatter {
        /**
         * Built once per formatter from the short date format with its year removed.
         */
        private final DateFormat formatter;

        public ChartDaystampFormatter() {
            formatter = SynconeCampoView.dateAndTimeFormatForMode(SynconeCampoView.CampoMode.SHORT, true, false);
            // Only SimpleDateFormat exposes a pattern; any other DateFormat is used as returned,
            // year included.
            if (formatter instanceof SimpleDateFormat) {
                String s = ((SimpleDateFormat) formatter).toPattern();
                // Removes a slash followed by one or more y letters, e.g. d/M/yy becomes d/M.
                // Patterns with another separator before the year keep the year.
                s = s.replaceAll("/y+", "");
                ((SimpleDateFormat) formatter).applyPattern(s);
            }
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The float axis value is rounded to the nearest daystamp and shown as that local
            // day's date.
            return formatter.format(getDateFromDaystamp(value));
        }
    }
}
