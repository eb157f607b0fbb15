package info.done.nios4.editing;

import info.done.nios4.espressioni.Operazionale;
import info.done.syncone.SynconeCampo;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Modificatore di prezzo di una riga (voce del parametro "MOD" della tabella): DES è la
 * descrizione, CVAL il campo valore calcolato dall'espressione, CMOD il campo di testo che tiene
 * le modifiche applicate, una per parola: "+10%" aumenta, "-5%" diminuisce, "=0" azzera. Le
 * modifiche si applicano in ordine al valore appena calcolato.
 */
public class Modificatore {

    private static final Pattern MODIFICA = Pattern.compile("([+-]?)(\\d+(?:[.,]\\d+)?)%|=(-?\\d+(?:[.,]\\d+)?)");

    private final String descrizione;
    private final String campoValore;
    private final String campoModificatore;

    public Modificatore(JSONObject json) {
        descrizione = json.optString("DES", "");
        campoValore = Operazionale.nomeCampoInChiaveEspressione(json.optString("CVAL"));
        campoModificatore = Operazionale.nomeCampoInChiaveEspressione(json.optString("CMOD"));
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getCampoValore() {
        return campoValore;
    }

    public String getCampoModificatore() {
        return campoModificatore;
    }

    /**
     * Applica al valore le modifiche scritte nel testo del modificatore: 100 con "+10% -10%" da 99.
     */
    public static double risolvi(double valore, String modificatore) {
        Matcher m = MODIFICA.matcher(StringUtils.defaultString(modificatore));
        while (m.find()) {
            if (m.group(3) != null) {
                valore = Double.parseDouble(m.group(3).replace(',', '.'));
            } else {
                double perc = Double.parseDouble(m.group(2).replace(',', '.'));
                valore = valore * (1 + (m.group(1).equals("-") ? -perc : perc) / 100);
            }
        }
        return valore;
    }

    /**
     * Aggiunge alla riga una modifica: 1 aumento percentuale, 2 diminuzione percentuale, 3 azzera,
     * 4 toglie tutte le modifiche. Il cambio del campo modificatore fa ricalcolare il valore.
     */
    public void applica(Map<String, SynconeCampo> riga, int tipoModifica, double percentuale) {
        SynconeCampo campo = riga.get(campoModificatore);
        if (campo == null) return;
        String attuale = campo.getObj().toString().trim();
        String modifica;
        switch (tipoModifica) {
            case 1: modifica = "+" + percentuale + "%"; break;
            case 2: modifica = "-" + percentuale + "%"; break;
            case 3: modifica = "=0"; break;
            default: campo.setObj(""); return;
        }
        campo.setObj(StringUtils.isBlank(attuale) ? modifica : attuale + " " + modifica);
    }
}
