package info.done.nios4.editing.editor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scelta di un testo dal parametro "choices" del campo: ogni voce è un testo o un oggetto con
 * "label". Il valore salvato è il testo scelto.
 */
public class CampoEditorCustomTendinaFragment extends CampoEditorTendinaIntegerFragment {

    @Override
    protected void caricaScelte() {
        JSONArray choices = campo.getJsonParametriOrEmpty().optJSONArray("choices");
        for (int i = 0; choices != null && i < choices.length(); i++) {
            JSONObject scelta = choices.optJSONObject(i);
            String testo = scelta != null ? scelta.optString("label") : choices.optString(i);
            valori.add(testo);
            etichette.add(testo);
        }
    }
}
