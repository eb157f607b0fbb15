/*
 * Keeps derived rows in target tables in step with source rows whose gguidp is the saved master
 * record's gguid, following the "extractions" entries in the master table's parameters. Each
 * extraction names FROM and TO tables and an "ABBI" list of field mappings. esegui builds one
 * grouped SELECT on the source and then either replaces every target row (flag R), adds group sums
 * into target rows matched on GRUP fields, or inserts new rows. pulisci deletes the target rows of
 * each extraction for a master gguid. flagAutoSync follows each write.
 */
package info.done.nios4.editing;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import info.done.nios4.espressioni.Operazionale;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeTable;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public final class Estrazioni
{

    /**
     * Each object entry runs in order. A JSON error in one is logged and the rest still run, and
     * entries that are not objects are skipped.
     */
    public static void esegui(final Syncone syncone,
                              final SynconeTable tabella, final ContentValues tablesRowValues)
    {
        // Per ogni tabella secondaria, verifica e recupera le estrazioni dei valori di tabella principale.
        final JSONArray extractionsJSA = tabella.getParametriOrEmpty().optJSONArray("extractions");
        // Se è stata trovata un'estrazione operativa procediamo.
        if(extractionsJSA != null && extractionsJSA.length() > 0) {
            // The database is opened once around all extractions; the inner esegui opens again,
            // nested.
            final boolean isDbOpen = syncone.openDatabase();
            for(int e = 0; e < extractionsJSA.length(); e++) {
                final JSONObject extractionJSO = extractionsJSA.optJSONObject(e);
                if(extractionJSO != null) {
                    try {
                        Estrazioni.esegui(syncone, tabella, tablesRowValues, extractionJSO);
                    } catch(final JSONException ex) {
                        Timber.w(ex);
                    }
                }
            }
            if(isDbOpen) syncone.closeDatabase();
        }
    }

    /**
     * Aggiorna la tabella di destinazione con i valori estratti dalla tabella di partenza.
     *
     * @param syncone Istanza di {@link Syncone}.
     * @param tabella Oggetto {@link SynconeTable}.
     * @param tablesRowValues   Valori del record sulla tabella principale.
     * @param extractionJSO       Valori dell'estrazione da effettuare.
     * @throws JSONException If anything fails in JSON reading.
     */
    public static void esegui(final Syncone syncone, final SynconeTable tabella,
                              final ContentValues tablesRowValues, final JSONObject extractionJSO)
            throws JSONException
    {

        final boolean isIOpen = syncone.openDatabase();

        final String tabellaSorg = extractionJSO.getString("FROM");
        final String tabellaDest = extractionJSO.getString("TO");

        // Column sets come from tableInfo. If either table yields no columns, the extraction does
        // nothing.
        final Set<String> fieldsTabSec = syncone.tableInfo(tabellaSorg).keySet();
        final Set<String> fieldsTabPri = syncone.tableInfo(tabellaDest).keySet();
        if(!fieldsTabSec.isEmpty() && !fieldsTabPri.isEmpty()) {
            final String tabPriGguid = tablesRowValues.getAsString("gguid");

            // With a truthy R, every target row under this master is deleted first, and every
            // grouped source row is then inserted anew.
            final boolean ifChiaveIR = SynconeJSONUtils.optTruthy(extractionJSO, "R");

            final boolean needsCancellaGguidParent = ifChiaveIR;
            if(needsCancellaGguidParent) {
                final List<ContentValues> tabMappaRecords = syncone.modelForTable(
                        tabellaDest, null, null,
                        "gguidp = ?", new String[]{tabPriGguid});
                if(tabMappaRecords.size() > 0) {
                    syncone.killRecords(tabellaDest, tabMappaRecords);
                    syncone.flagAutoSync();
                }
            }

            final Set<String> campiMappati = new HashSet<>();
            // "ABBI" is required; getJSONArray throws and the caller logs it. Mappings whose FROM
            // is not a source column or whose TO is not a target column are dropped.
            final JSONArray abbiJSA = extractionJSO.getJSONArray("ABBI");
            final List<String[]> sortMappaABBI = new ArrayList<>();
            final List<String[]> sortMappaABBIGroup = new ArrayList<>();
            final List<String[]> sortMappaABBICalculated = new ArrayList<>();
            final StringBuilder groupBySB = new StringBuilder();
            final StringBuilder orderBySB = new StringBuilder();
            for(int a = 0; a < abbiJSA.length(); a++) {
                final JSONObject abbiJSO = abbiJSA.getJSONObject(a);
                final String fieldFrom = Operazionale.nomeCampoInChiaveEspressione(abbiJSO.optString("FROM"));
                final String fieldTo = Operazionale.nomeCampoInChiaveEspressione(abbiJSO.optString("TO"));
                if(fieldsTabSec.contains(fieldFrom) && fieldsTabPri.contains(fieldTo)) {
                    final String funzione = abbiJSO.optString("f", "");
                    // For SUM, SUM(`f`) AS `sommaf` is selected and the pair is recorded as
                    // calculated. Other mappings select the column and also group by it.
                    // campiMappati keeps a column from being selected twice when it maps to
                    // several targets. For example, [{FROM qty, TO tot, f SUM}, {FROM art, TO art,
                    // f GRUP}] selects "SUM(`qty`) AS `sommaqty`, `art`, gguidp" and groups by
                    // "`art`, gguidp".
                    if(funzione.equalsIgnoreCase("SUM")) {
                        if(!campiMappati.contains(fieldFrom)) {
                            groupBySB.append("SUM(`" + fieldFrom + "`) AS `somma" + fieldFrom + "`, ");
                        }
                        sortMappaABBI.add(new String[]{"somma" + fieldFrom, fieldTo});
                        sortMappaABBICalculated.add(new String[]{"somma" + fieldFrom, fieldTo});
                    } else {
                        if(!campiMappati.contains(fieldFrom)) {
                            groupBySB.append("`" + fieldFrom + "`, ");
                            orderBySB.append("`" + fieldFrom + "`, ");
                        }
                        sortMappaABBI.add(new String[]{fieldFrom, fieldTo});
                    }
                    // GRUP mappings also serve as match keys against existing target rows.
                    if(funzione.equalsIgnoreCase("GRUP")) {
                        sortMappaABBIGroup.add(new String[]{fieldFrom, fieldTo});
                    }
                    campiMappati.add(fieldFrom);
                }
            }

            // gguidp always ends both lists, which also closes the trailing ", ".
            groupBySB.append("gguidp");
            orderBySB.append("gguidp");

            // Only rows of this master are read, one result row per distinct combination of the
            // non-SUM columns. The gguid is quoted with sqlEscapeString.
            final String tabSorgQuery =
                "SELECT " + groupBySB.toString() +
                " FROM " + tabellaSorg +
                " WHERE gguidp = " + DatabaseUtils.sqlEscapeString(tabPriGguid) +
                " GROUP BY " + orderBySB.toString() +
                " ORDER BY ind ASC";

            final List<ContentValues> rigeDaAggiornare = new ArrayList<>();
            // ind is numbered from 1 and counts only the rows inserted in this call.
            int idx = 1;
            List<ContentValues> moExtractionFlds = null;
            for(final ContentValues tabSorgRow : syncone.modelForQuery(tabSorgQuery)) {
                final boolean aggiungiRecord;
                if(ifChiaveIR) {
                    aggiungiRecord = true;
                } else {
                    // Target rows under this master whose GRUP columns equal the group's values
                    // are looked up, with null compared as "". With no match the group is
                    // inserted; otherwise nothing is inserted and only SUM targets change.
                    if(sortMappaABBIGroup.size() > 0) {
                        final List<String> addCrits = new ArrayList<>();
                        final List<String> addArgs = new ArrayList<>();
                        for(String[] grp : sortMappaABBIGroup) {
                            if(tabSorgRow.containsKey(grp[0])) {
                                addCrits.add(grp[1] + " = ?");
                                addArgs.add(ObjectUtils.firstNonNull(tabSorgRow.getAsString(grp[0]), ""));
                            }
                        }
                        addCrits.add("gguidp = ?");
                        addArgs.add(tabPriGguid);

                        final List<ContentValues> tabMappaRecordsVersione = addCrits.isEmpty() ? new ArrayList<>() : syncone.modelForTable(
                                tabellaDest, null, null,
                                TextUtils.join(" AND ", addCrits), addArgs.toArray(new String[0]));

                        if(tabMappaRecordsVersione.size() == 0) {

                            aggiungiRecord = true;

                        } else {

                            aggiungiRecord = false;

                            if(!sortMappaABBICalculated.isEmpty()) {
                                final List<ContentValues> tabMappaRecordsCalc = new ArrayList<>();
                                for(final ContentValues tabMappaRecordsVersioneRow : tabMappaRecordsVersione) {
                                    // The matched row object itself takes the new totals and is
                                    // written back.
                                    final ContentValues tabMappaCalcRow = tabMappaRecordsVersioneRow;

                                    for(String[] _sortMappaABBICalculated : sortMappaABBICalculated) {
                                        // Missing values count as 0; an existing tot of 5 plus a
                                        // sommaqty of 3 gives 8.
                                        Double fromValue = ObjectUtils.firstNonNull(tabMappaRecordsVersioneRow.getAsDouble(_sortMappaABBICalculated[1] + ""), 0d);
                                        Double toValue = ObjectUtils.firstNonNull(tabSorgRow.getAsDouble(_sortMappaABBICalculated[0] + ""), 0d);
                                        tabMappaCalcRow.put(_sortMappaABBICalculated[1], fromValue + toValue);
                                    }

                                    tabMappaRecordsCalc.add(tabMappaCalcRow);
                                }

                                syncone.updateRecords(tabellaDest, tabMappaRecordsCalc);
                                syncone.flagAutoSync();
                            }

                        }
                    } else {

                        // Without R and without GRUP mappings, every group becomes a new row.
                        aggiungiRecord = true;

                    }
                }

                if(aggiungiRecord) {
                    // Target field definitions are loaded at most once, and only if some row is
                    // inserted.
                    if(moExtractionFlds == null) {
                        // lo prendiamo solo una volta, quando serve.
                        moExtractionFlds = syncone.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE",
                                new String[]{tabellaDest});
                    }

                    // The new row takes the master's eli and arc, the master gguid as gguidp, the
                    // next ind, and the master table name as tap. The mapped values follow, and a
                    // later mapping to the same target replaces an earlier one.
                    final Map<String, Object> mappaValoriFinali = new HashMap<>();
                    mappaValoriFinali.put("eli", tablesRowValues.get("eli"));
                    mappaValoriFinali.put("arc", tablesRowValues.get("arc"));
                    mappaValoriFinali.put("gguidp", tabPriGguid);
                    mappaValoriFinali.put("ind", idx++);
                    mappaValoriFinali.put("tap", tabella.getNomeTabella());

                    for(String[] riga : sortMappaABBI) {
                        mappaValoriFinali.put(riga[1], tabSorgRow.get(riga[0]));
                    }

                    // Each row gets a fresh random gguid and is built against the target's field
                    // definitions.
                    rigeDaAggiornare.add(SynconeUtils.recordToContentValues(SynconeUtils.buildRecord(
                            SynconeUtils.randomGguid(),
                            moExtractionFlds, mappaValoriFinali, null, false, null).values()));
                }
            }
            // All inserts are written in one updateRecords call after the loop.
            if(!rigeDaAggiornare.isEmpty()) {
                syncone.updateRecords(tabellaDest, rigeDaAggiornare);
                syncone.flagAutoSync();
            }
        }

        if(isIOpen) syncone.closeDatabase();
    }

    /**
     * Cancella in cascata tutti i record associati al record (principale) in corso di salvataggio.
     *
     * @param syncone            Istanza di {@link Syncone}.
     * @param tabella          Oggetto {@link SynconeTable}.
     * @param masterTableGguid Identificatore univoco (GGUID) del record principale in corso di salvataggio.
     */
    public static void pulisci(final Syncone syncone,
                               final SynconeTable tabella,
                               final String masterTableGguid)
    {
        // Per ogni tabella secondaria, verifica e recupera le estrazioni dei valori di tabella principale.
        final JSONArray extractionsJSA = tabella.getParametriOrEmpty().optJSONArray("extractions");
        // Se è stata trovata un'estrazione operativa procediamo.
        if(extractionsJSA != null && extractionsJSA.length() > 0) {
            // For each extraction, every target row with this master gguid is deleted, and
            // flagAutoSync is called even when none were found. A missing "TO" is logged and the
            // loop goes on.
            final boolean isIOpen = syncone.openDatabase();
            for(int e = 0; e < extractionsJSA.length(); e++) {
                final JSONObject extractionJSO = extractionsJSA.optJSONObject(e);
                if(extractionJSO != null) {
                    try {
                        final String toTabName = extractionJSO.getString("TO");
                        final List<ContentValues> tabMappaRecords = syncone.modelForTable(toTabName, null, null,
                                "gguidp = ?",
                                new String[]{masterTableGguid});
                        syncone.killRecords(toTabName, tabMappaRecords);
                        syncone.flagAutoSync();
                    } catch(final JSONException ex) {
                        Timber.w(ex);
                    }
                }
            }
            if(isIOpen) syncone.closeDatabase();
        }
    }

}
