package info.done.nios4.moduli.dashboard;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import info.done.nios4.R;
import info.done.syncone.Syncone;

import org.json.JSONObject;

/**
 * Classe per la gestione del contenuto del widget di tipo indicatore numerico: la somma di CNUMBER nel periodo, in
 * grande, nel formato del campo.
 */
public final class WidgetGraficoIndicatoreNumerico {

    public static void fill(@NonNull Syncone syncone, @NonNull JSONObject item, @NonNull TextView periodLabel, @NonNull FrameLayout layout, boolean isBig) {

        boolean databaseOpen = syncone.openDatabase();

        // Ottengo il periodo per calcolare il range di date
        long[] dateRange = WidgetUtils.getPeriodoTIDs(item.optInt("PERIOD", 0));
        periodLabel.setText(WidgetUtils.formatPeriodoTIDs(dateRange));

        // Senza valori la somma è zero
        Float valore = WidgetUtils.getTotaleSerie(syncone, item, dateRange);

        TextView value = new TextView(layout.getContext());
        int padding = layout.getResources().getDimensionPixelSize(R.dimen.dashboard_widgets_padding);
        value.setPadding(padding, padding, padding, padding);
        value.setGravity(Gravity.CENTER);
        value.setTextColor(ContextCompat.getColor(layout.getContext(), R.color.text));
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, isBig ? 32 : 24);
        value.setText(WidgetUtils.formatValoreSerie(syncone, item, valore != null ? valore : 0));

        // Su smartphone il widget prende l'altezza del testo
        layout.addView(value, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, isBig ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));

        // Chiudo il database
        if (databaseOpen) {
            syncone.closeDatabase();
        }
    }

}
