package info.done.nios4.editing;

import android.content.ContentValues;
import android.content.Context;

import info.done.nios4.editing.grid.GridManager;
import info.done.nios4.espressioni.Operazionale;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeTable;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import static info.done.nios4.espressioni.Operazionale.build;
import static info.done.nios4.espressioni.Operazionale.nomeCampoInChiaveEspressione;
import static info.done.nios4.espressioni.Operazionale.stringByReplacingVariableDescription;
import static info.done.nios4.espressioni.Operazionale.variablesInExpression;
import static info.done.syncone.SynconeJSONUtils.optTruthy;

/**
 * Classe di gestione di un "ripartitore" per la tabella di testata
 *
 */
public class Ripartitore {
    
    private String campoRipartitore;
    private String campoData;
    private String campoValore;
    private String campoConferma;
    private String descrizione;
    private String tabella;
    private String tabellaCampoValore;
    private String tabellaCampoData;
    private String tabellaCampoConferma;

    private boolean ribaltaValore;

    private boolean attiva;

    private List<Abbinamento> abbinamenti = new ArrayList<>();
    // gli abbinamenti di valore non vengono usati direttamente in "from" ma sempre usati come moltiplicatore del valore globale (e ci si aspetta quindi siano percentuali)
    private List<Abbinamento> abbinamentiValore = new ArrayList<>();

    // insieme di campi interessati da questo ripartitore (per i campi principali e per gli abbinamenti), per determinare velocemente in modifica dettaglio se la modifica a un campo comporta necessita di ricalcolare la ripartizione
    private Set<String> campiInteressati = new HashSet<>();
    // insieme di campi della tabella aggiuntiva interessati da questo ripartitore, ovvero la colonna di conferma della ripartizione
    private Set<String> campiTabellaInteressati = new HashSet<>();

    
    /**
     * Costruttore
     * @param json struttura dati
     * @throws JSONException
     */
    private Ripartitore(JSONObject json) throws JSONException {
        descrizione = json.optString("DES", "");

        // DAT and every key read with getString are required and throw JSONException when missing.
        // DES, A, RIB, ABBI and ABBIV are optional.
        JSONObject dat = json.getJSONObject("DAT");
        attiva = optTruthy(dat, "A");
        campoRipartitore = nomeCampoInChiaveEspressione(dat.getString("CRIP"));
        campoData = nomeCampoInChiaveEspressione(dat.getString("CDP"));
        campoValore = nomeCampoInChiaveEspressione(dat.getString("CVP"));
        campoConferma = nomeCampoInChiaveEspressione(dat.getString("PAP"));
        tabella = dat.getString("TAA");
        tabellaCampoData = nomeCampoInChiaveEspressione(dat.getString("CDA"));
        tabellaCampoValore = nomeCampoInChiaveEspressione(dat.getString("CVA"));
        tabellaCampoConferma = nomeCampoInChiaveEspressione(dat.getString("PAA"));
        ribaltaValore = optTruthy(dat, "RIB");

        JSONArray abbi = dat.optJSONArray("ABBI");
        if (abbi != null) {
            for (int i = 0; i < abbi.length(); ++i) {
                JSONObject a = abbi.optJSONObject(i);
                // Entries of the list that are not objects are skipped.
                if (a != null) {
                    abbinamenti.add(new Abbinamento(a));
                }
            }
        }

        JSONArray abbiv = dat.optJSONArray("ABBIV");
        if (abbiv != null) {
            for (int i = 0; i < abbiv.length(); ++i) {
                JSONObject a = abbiv.optJSONObject(i);
                if (a != null) {
                    abbinamentiValore.add(new Abbinamento(a));
                }
            }
        }

        // These are the header fields whose change must trigger this ripartitore, checked by name
        // in elaboraDaModificaDettaglio.
        campiInteressati.add(campoRipartitore);
        campiInteressati.add(campoData);
        campiInteressati.add(campoValore);
        campiInteressati.add(campoConferma);

        for (Abbinamento abbinamento : abbinamenti) {
            campiInteressati.addAll(abbinamento.campiInteressati);
        }
        for (Abbinamento abbinamento : abbinamentiValore) {
            campiInteressati.addAll(abbinamento.campiInteressati);
        }

        // Only the confirm column of the detail table is tracked.
        campiTabellaInteressati.add(tabellaCampoConferma);
    }

    /**
     * Metodo factory per estrarre la lista dei ripartitori relativi a una tabella, se presenti (estraendoli dal campo "param" della tabella)
     * @param table tabella
     * @return lista di ripartitori
     */
    public static List<Ripartitore> getRipartitoriFromTabella(SynconeTable table) {
        return getRipartitoriFromParametriTabella(table.getParametriOrEmpty());
    }

    /**
     * Metodo factory per estrarre la lista dei ripartitori relativi a una tabella, se presenti (estraendoli dalla struttura di parametri dati)
     * @param parametriTabella parametri della tabella (solitamente ottenuti da "getParametriOrEmpty" su una {@link SynconeTable})
     * @return lista di ripartitori
     */
    public static List<Ripartitore> getRipartitoriFromParametriTabella(JSONObject parametriTabella) {
        List<Ripartitore> result = new ArrayList<>();

        // Null parameters or a missing SPLIT key give an empty list.
        if (parametriTabella != null) {
            JSONArray split = parametriTabella.optJSONArray("SPLIT");
            if (split != null) {
                for (int i = 0; i < split.length(); ++i) {
                    JSONObject a = split.optJSONObject(i);
                    try {
                        result.add(new Ripartitore(a));
                    } catch (JSONException e) {
                        // A split entry lacking a required key is logged and skipped, and the
                        // others are still returned.
                        Timber.e(e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Getter della descrizione
     * @return stringa
     */
    public String getDescrizione() {
        return descrizione;
    }

    /**
     * Getter della tabella aggiuntiva
     * @return nome della tabella
     */
    public String getTabellaAggiuntiva() {
        return tabella;
    }

    /**
     * Getter del nome del campo "ripartitore"
     * @return nome del campo
     */
    public String getCampoRipartitore() {
        return campoRipartitore;
    }

    /**
     * Getter del nome del campo "data"
     * @return nome del campo
     */
    public String getCampoData() {
        return campoData;
    }

    /**
     * Getter del nome del campo "valore"
     * @return nome del campo
     */
    public String getCampoValore() {
        return campoValore;
    }

    /**
     * Getter del set di nomi di campi sui quali occorre far intervenire questo ripartitore quando avviene una modifica di uno di questi campi
     * @return set di nomi di campi
     */
    public Set<String> getCampiInteressati() {
        return campiInteressati;
    }

    /**
     * Getter del set di nomi di campo della tabella aggiuntiva interessati da questo ripartitore (la colonna di conferma della ripartizione)
     * @return set di nomi di campi
     */
    public Set<String> getCampiTabellaInteressati() {
        return campiTabellaInteressati;
    }

    /**
     * Elaborazione di questo ripartitore a partire dalla modifica di uno dei campi interessati
     * @param context context
     * @param syncone oggetto Syncone per accesso ai dati
     * @param campoModificato campo (della tabella interessata) che è stato modificato
     * @param tuttiICampi tutti i campi del record in lavorazione
     * @param tabellaAggiuntiva la tabella aggiuntiva (i dettagli)
     * @param origine sorgente dati per valutazione espressioni
     */
    public void elaboraDaModificaDettaglio(Context context, Syncone syncone, SynconeCampo campoModificato, Map<String,SynconeCampo> tuttiICampi, GridManager tabellaAggiuntiva, Operazionale.DataSource origine) {
        // An inactive ripartitore ignores every change.
        if (!attiva) {
            return;
        }

        // This branch must stay ahead of the last one, because these three names and campoConferma
        // are also in campiInteressati. A pairing variable that is also one of these three fields
        // is handled by the full recalculation here.
        if (StringUtils.equalsAny(campoModificato.getNomeCampo(), campoRipartitore, campoData, campoValore)) {
            SynconeCampo ripartitore = tuttiICampi.get(campoRipartitore);
            SynconeCampo data = tuttiICampi.get(campoData);
            SynconeCampo valore = tuttiICampi.get(campoValore);
            SynconeCampo conferma = tuttiICampi.get(campoConferma);
            // All four header fields must be present, but only ripartitore, data and valore must
            // be non-empty. The confirm value is copied as found.
            if (ripartitore != null && data != null && valore != null && conferma != null && !ripartitore.isEmpty() && !data.isEmpty() && !valore.isEmpty()) {
                // The text of the ripartitore field is the allocator name to look up.
                List<JSONObject> ripartizioni = getRipartizioni(syncone, ripartitore.getObj().toString());
                if (ripartizioni.size() > 0) {
                    // ricalcola
                    tabellaAggiuntiva.rowsRemoveAll();

                    // The date field holds a tid, which is converted to a Date so days can be
                    // added.
                    Date base = SynconeUtils.getDateFromTid(SynconeCampo.objToLong(data.getObj()));

                    // ribaltaValore negates the base value before it is split.
                    double valoreBase = SynconeCampo.objToDouble(valore.getObj()) * (ribaltaValore ? -1 : 1);

                    for (JSONObject ripartizione : ripartizioni) {
                        try {
                            // rowAdd returns the index of the new row, which is used to fetch its
                            // field map.
                            Map<String, SynconeCampo> row = tabellaAggiuntiva.getRows().get(tabellaAggiuntiva.rowAdd());

                            SynconeCampo campoValore = row.get(tabellaCampoValore);
                            if (campoValore != null) {
                                // P is a percentage of the header value. With a value of 1000 and
                                // P = 30 the row gets 300, or -300 when ribaltaValore is set.
                                campoValore.setObj(valoreBase / 100.0 * ripartizione.getDouble("P"));
                            }

                            SynconeCampo campoData = row.get(tabellaCampoData);
                            if (campoData != null) {
                                Date rateo = getDataRipartizione(base, ripartizione.getInt("G"), optTruthy(ripartizione, "F"));
                                campoData.setObj(SynconeUtils.getTidFromDate(rateo));
                            }

                            SynconeCampo campoConferma = row.get(tabellaCampoConferma);
                            if (campoConferma != null) {
                                campoConferma.setObj(conferma.getObj()); // copia lo stato di conferma della testata
                            }


                            for (Abbinamento abbinamentoDaEseguire : abbinamenti) {
                                eseguiAbbinamento(context, row, abbinamentoDaEseguire, origine);
                            }

                            // Value pairings get the same P as the row, so their result is split
                            // like the main value.
                            for (Abbinamento abbinamentoDaEseguire : abbinamentiValore) {
                                eseguiAbbinamentoValore(row, abbinamentoDaEseguire, ripartizione.getDouble("P"), origine);
                            }

                        } catch (JSONException e) {
                            Timber.e(e);
                        }
                    }
                }
            }
        } else if (campoModificato.getNomeCampo().equals(campoConferma)) {
            // se si modifica il campo di conferma ripartizione in testata, occorre aggiornare il campo di tutte le righe interessate
            SynconeCampo campoConferma = tuttiICampi.get(this.campoConferma);
            if (campoConferma != null) {
                for (Map<String, SynconeCampo> row : tabellaAggiuntiva.getRows()) {
                    SynconeCampo campoConfermaValidazione = row.get(tabellaCampoConferma);
                    // Only rows whose confirm value differs from the header are written.
                    if (campoConfermaValidazione != null && !campoConferma.getObj().equals(campoConfermaValidazione.getObj())) {
                        campoConfermaValidazione.setObj(campoConferma.getObj());
                    }
                }
            }
        } else if (campiInteressati.contains(campoModificato.getNomeCampo())) {
            // non è un campo del ripartitore "strutturale", ma è uno dei campi da abbinare con espressioni (per queste ultime va modificato solo il valore: la riga di ripartizione è nota e immutabile)
            for (Abbinamento abbinamentoDaEseguire : abbinamenti) {
                // Expression pairings are rewritten on every row, since their value does not
                // depend on the row's share.
                if (abbinamentoDaEseguire.campiInteressati.contains(campoModificato.getNomeCampo())) {
                    for (Map<String, SynconeCampo> row : tabellaAggiuntiva.getRows()) {
                        eseguiAbbinamento(context, row, abbinamentoDaEseguire, origine);
                    }
                }
            }
            for (Abbinamento abbinamentoDaEseguire : abbinamentiValore) {
                if (abbinamentoDaEseguire.campiInteressati.contains(campoModificato.getNomeCampo())) {
                    SynconeCampo ripartitore = tuttiICampi.get(campoRipartitore);
                    if (ripartitore != null) {
                        // The allocator is read again from the database for each value pairing
                        // that uses the changed field.
                        List<JSONObject> ripartizioni = getRipartizioni(syncone, ripartitore.getObj().toString());
                        List<Map<String, SynconeCampo>> rows = tabellaAggiuntiva.getRows();
                        // Rows and allocator entries are paired by position. This matches only
                        // while the grid keeps the order in which the full recalculation added
                        // them. The loop stops at the shorter list, so extra rows or extra entries
                        // are left unchanged.
                        for (int i = 0; (i < rows.size()) && (i < ripartizioni.size()); ++i) {
                            try {
                                // A row whose allocator entry has no P is skipped without logging.
                                eseguiAbbinamentoValore(rows.get(i), abbinamentoDaEseguire, ripartizioni.get(i).getDouble("P"), origine);
                            } catch (JSONException ignored) {
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Elaborazione di questo ripartitore a partire dalla modifica di un qualsiasi campo di una riga della tabella aggiuntiva
     * @param tuttiICampi tutti i campi del record in lavorazione
     * @param tabellaAggiuntiva la tabella aggiuntiva (i dettagli)
     */
    public void elaboraDaModificaTabella(Map<String,SynconeCampo> tuttiICampi, GridManager tabellaAggiuntiva) {
        // An inactive ripartitore leaves the header confirm value untouched.
        if (!attiva) {
            return;
        }

        SynconeCampo conferma = tuttiICampi.get(campoConferma);
        if (conferma != null) {
            boolean tutteConfermate = true;
            for (Map<String, SynconeCampo> row : tabellaAggiuntiva.getRows()) {
                SynconeCampo campoConfermaValidazione = row.get(tabellaCampoConferma);
                // Rows without the confirm column do not count. With no rows at all, the header is
                // set to confirmed.
                if (campoConfermaValidazione != null && SynconeCampo.objToLong(campoConfermaValidazione.getObj()) == 0) {
                    tutteConfermate = false;
                    break;
                }
            }

            long nuovoValoreCampoConferma = SynconeCampo.objToLong(tutteConfermate);
            // The header is written only when the computed value differs from the current one.
            if (!conferma.getObj().equals(nuovoValoreCampoConferma)) {
                conferma.setObj(nuovoValoreCampoConferma);
            }
        }
    }

    /**
     * Elaborazione di questo ripartitore a partire dalla modifica del valore di "conferma ripartizione" di una delle righe del dettaglio
     * @param context context
     * @param syncone oggetto Syncone per accesso ai dati
     * @param tabellaDettaglio nome della tabella dei dettagli
     * @param gguid gguid del record della tabella dettaglio
     * @param tuttiICampi tutti i campi del record del dettaglio in lavorazione in modifica diretta
     * @param nomeTabellaParametri nome della tabella di testata che contiene questo ripartitore nei propri parametri JSON
     * @param gguidPadre gguid del record della tabella di testata il cui dettaglio è in modifica
     */
    public static void elaboraDaModificaDettaglioConferma(Context context, Syncone syncone, String tabellaDettaglio, String gguid, Map<String,SynconeCampo> tuttiICampi, String nomeTabellaParametri, String gguidPadre) {
        // Without a header table name or parent gguid there is no header record to update.
        if (StringUtils.isBlank(nomeTabellaParametri) || StringUtils.isBlank(gguidPadre)) {
            return;
        }

        // The header table is matched case-insensitively here, while the detail table name
        // comparison below is case-sensitive.
        ContentValues tabella = Syncone.getFirst(syncone.modelForTable("so_tables", new String[] {"param"}, null, "tablename = ? COLLATE NOCASE", new String[] {nomeTabellaParametri}));
        if (tabella != null) {
            try {
                JSONObject parametri = new JSONObject(StringUtils.defaultIfBlank(tabella.getAsString("param"), "{}"));
                for (Ripartitore ripartitore : getRipartitoriFromParametriTabella(parametri)) {
                    if (ripartitore.tabella.equals(tabellaDettaglio)) {
                        // il ripartitore potrebbe gestire il mio dettaglio, verifica
                        SynconeCampo conferma = tuttiICampi.get(ripartitore.tabellaCampoConferma);
                        if (conferma != null) {
                            long valoreConferma = SynconeCampo.objToLong(conferma.getObj());
                            long nuovoValoreCampoConferma = 0;
                            // If the edited row itself is not confirmed, the header becomes 0
                            // without querying the other rows.
                            if (valoreConferma != 0) {
                                // calcola stato validazione: è abilitato solo se è abilitato su tutte le righe tranne quella in modifica in questo momento
                                nuovoValoreCampoConferma = 1;
                                // The edited row is excluded from the query and judged only by its
                                // value in tuttiICampi, which may not be saved yet. A sibling with
                                // a null confirm value counts as unconfirmed. With no siblings,
                                // the header follows the edited row.
                                for (ContentValues row : syncone.modelForTable(tabellaDettaglio, new String[] {ripartitore.tabellaCampoConferma}, null, "gguidp = ? AND gguid != ?", new String[] {gguidPadre, gguid})) {
                                    Long c = row.getAsLong(ripartitore.tabellaCampoConferma);
                                    if (c == null || c == 0) {
                                        nuovoValoreCampoConferma = 0;
                                        break;
                                    }
                                }
                            }
                            // sulla base del calcolo fatto, occorre aggiornare se necessario il record di testata
                            ContentValues record = syncone.modelForTable(nomeTabellaParametri, gguidPadre);
                            if (record != null) {
                                // The header is changed only when its stored value differs, and
                                // then data is flagged for automatic sync.
                                if (record.getAsLong(ripartitore.campoConferma) != nuovoValoreCampoConferma) {
                                    record.put(ripartitore.campoConferma, nuovoValoreCampoConferma);
                                    syncone.updateRecords(nomeTabellaParametri, Collections.singletonList(record));
                                    syncone.flagAutoSync();
                                }
                            }
                        }
                    }
                }
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Estrae dal database il JSONArray associato all'allocator con il nome indicato (che viene usato quindi come valore di ripartitore)
     * @param syncone oggetto Syncone per accesso ai dati
     * @param nomeAllocatore nome dell'allocator
     * @return lista delle ripartizioni (ciascuna è una struttura di 3 items: G giorni, P percentuale, F cifra che indica se conteggiare la data a fine mese)
     */
    private static List<JSONObject> getRipartizioni(Syncone syncone, String nomeAllocatore) {
        List<JSONObject> result = new ArrayList<>();

        // recupera un ripartitore in base al nome e costruisce la lista delle righe
        ContentValues allocator = Syncone.getFirst(syncone.modelForTable("so_allocators", new String[]{"allocatorvalue"}, null, "allocatorname = ?", new String[] {nomeAllocatore}));
        if (allocator != null) {
            try {
                JSONArray righe = new JSONArray(allocator.getAsString("allocatorvalue"));
                for (int i = 0; i < righe.length(); ++i) {
                    // If an entry is not an object, the loop stops there and keeps the entries
                    // read before it.
                    result.add(righe.getJSONObject(i));
                }
            } catch (JSONException ignored) {
            }
        }
        return result;
    }

    /**
     * Esegue l'abbinamento a partire da un campo della tabella principale (testata) verso il campo avente il nome specificato nell'abbinamento
     * @param context context
     * @param campi tutti i campi del record in lavorazione
     * @param abbinamentoDaEseguire abbinamento
     * @param origine sorgente dati per valutazione espressioni
     */
    private void eseguiAbbinamento(Context context, Map<String,SynconeCampo> campi, Abbinamento abbinamentoDaEseguire, Operazionale.DataSource origine) {
        // TO goes through the same name conversion as the other configured field names.
        SynconeCampo campo = campi.get(nomeCampoInChiaveEspressione(abbinamentoDaEseguire.TO));
        if (campo != null) {
            campo.setObj(stringByReplacingVariableDescription(context, abbinamentoDaEseguire.FROM, null, origine, null));
        }
    }

    /**
     * Esegue l'abbinamento di valore a partire da un campo della tabella principale (testata) verso il campo avente il nome specificato nell'abbinamento, impostando come valore il prodotto del valore della variabile "FROM" corretto in base alla percentuale indicata per la riga
     * @param campi tutti i campi del record in lavorazione
     * @param abbinamentoDaEseguire abbinamento
     * @param percentuale percentuale della riga di ripartizione
     * @param origine sorgente dati per valutazione espressioni
     */
    private void eseguiAbbinamentoValore(Map<String,SynconeCampo> campi, Abbinamento abbinamentoDaEseguire, double percentuale, Operazionale.DataSource origine) {
        SynconeCampo campo = campi.get(nomeCampoInChiaveEspressione(abbinamentoDaEseguire.TO));
        if (campo != null) {
            // il valore stimato che devo mettere è nella variabile FROM, sostituita da espressione, trattandola come percentuale
            Number valoreAbbinamento = build(abbinamentoDaEseguire.FROM, null, origine).computeResult();
            // The pairing result is itself read as a percentage and scaled by the row share. A
            // result of 200 with percentuale 25 gives 200 / 100 * 25 = 50, negated when
            // ribaltaValore is set. A null result clears the target field.
            campo.setObj(valoreAbbinamento == null ? null : ((valoreAbbinamento.doubleValue() / 100.0) * percentuale * (ribaltaValore ? -1 : 1)));
        }
    }

    /**
     * Calcola la data di ripartizione
     * @param dataPartenza data base da ripartire
     * @param ripartizioneGiorni numero giorni di ripartizione (valore positivo o negativo)
     * @param partenzaFineMese se impostato, porta la data calcolata alla fine del suo mese
     * @return data di ripartizione calcolata
     */
    protected static Date getDataRipartizione(Date dataPartenza, int ripartizioneGiorni, boolean partenzaFineMese) {
        Calendar baseCalendar = Calendar.getInstance();
        baseCalendar.setTime(dataPartenza);
        // The day shift is applied before the month-end step, so the month-end is taken from the
        // month reached after the shift. Negative values move backward, and Calendar carries
        // across month and year boundaries.
        baseCalendar.add(Calendar.DATE, ripartizioneGiorni);
        if (partenzaFineMese) {
            // azzera e va a fine mese
            baseCalendar.add(Calendar.DATE, 1 - baseCalendar.get(Calendar.DATE));
            baseCalendar.add(Calendar.MONTH, 1);
            baseCalendar.add(Calendar.DATE, -1);
        }
        return baseCalendar.getTime();
    }

    /**
     * Classe di gestione di un abbinamento
     *
     */
    private static class Abbinamento  {
        protected String FROM;
        protected String TO;
        protected Set<String> campiInteressati = new HashSet<>();

        /**
         * Costruttore
         * @param json dati
         */
        public Abbinamento(JSONObject json) {
            // Missing keys become empty strings.
            FROM = json.optString("FROM");
            TO = json.optString("TO");
            // Only variables of FROM are tracked, so a change to one of them re-runs this pairing.
            // TO is only a target.
            for (String variable : variablesInExpression(FROM)) {
                campiInteressati.add(nomeCampoInChiaveEspressione(variable));
            }
        }
    }
}
