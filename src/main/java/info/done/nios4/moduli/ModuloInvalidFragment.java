/*
 * Fragment shown for a modulo whose formtype the app cannot display. It builds a single centred
 * text view with the invalid-modulo message and nothing else. It turns off new insertions and
 * implements the data and script hooks of ModuloFragment as no-ops, so the host can call them
 * without effect.
 */
package info.done.nios4.moduli;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import info.done.nios4.R;
import info.done.nios4.moduli.common.ModuloFragment;

/**
 * Modulo di un tipo (formtype) che l'app non sa mostrare: solo un messaggio, nessun dato e nessuna azione.
 */
public class ModuloInvalidFragment extends ModuloFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView message = new TextView(inflater.getContext());
        // Four times the dashboard widget padding, in pixels, on every side.
        int padding = getResources().getDimensionPixelSize(R.dimen.dashboard_widgets_padding) * 4;
        message.setPadding(padding, padding, padding, padding);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.text_light));
        message.setText(R.string.MODULO_NON_VALIDO);
        return message;
    }

    @Override
    public boolean newInsertionAllowed() {
        return false;
    }

    /**
     * No data is ever loaded, so there is nothing to load or clear.
     */
    @Override
    public void load() {}

    @Override
    public void clear() {}

    @Override
    public void refreshScriptsAzioneProgrammaUI() {}
}
