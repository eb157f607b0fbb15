package info.done.nios4.editing.editor;

import android.graphics.Color;
import android.view.View;

import info.done.nios4.R;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;

/**
 * Scelta di un colore da una tavolozza. Il valore è il colore ARGB come testo; "-1" (bianco)
 * è anche il valore di un campo senza colore.
 */
public class CampoEditorColoreFragment extends CampoEditorTendinaIntegerFragment {

    private static final int[] TAVOLOZZA = {
            Color.WHITE, Color.LTGRAY, Color.GRAY, Color.DKGRAY, Color.BLACK, Color.RED, 0xFFFF8F00,
            Color.YELLOW, Color.GREEN, 0xFF2E7D32, Color.CYAN, Color.BLUE, 0xFF1565C0, Color.MAGENTA, 0xFF6A1B9A
    };

    @Override
    protected void caricaScelte() {
        value = String.valueOf(SynconeCampo.objToLong(campo.getObj()));
        for (int colore : TAVOLOZZA) {
            valori.add(String.valueOf(colore));
            etichette.add(SynconeCampoView.valueDescriptionForTipoCampo(getContext(), SynconeCampo.TIPO_COLORE, colore, null, null));
        }
    }

    @Override
    protected void decoraScelta(View riga, int posizione) {
        riga.findViewById(R.id.check).setBackgroundColor(TAVOLOZZA[posizione]);
    }
}
