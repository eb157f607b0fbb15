package info.done.nios4.editing;

import org.json.JSONObject;

/**
 * Voce del parametro "NOTE" di una tabella: una tabella di commenti da cui scegliere i testi da
 * aggiungere alle righe. DES è la descrizione mostrata nel menu, TAB la tabella dei commenti.
 */
public class Commenti {

    private final String descrizione;
    private final String tabellaCommenti;

    public Commenti(JSONObject json) {
        tabellaCommenti = json.optString("TAB");
        descrizione = json.optString("DES", tabellaCommenti);
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getTabellaCommenti() {
        return tabellaCommenti;
    }
}
