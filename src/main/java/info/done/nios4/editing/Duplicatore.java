/*
 * Builds the field values for a copy of a record, either into its own table or into another table
 * named in the source table's parameters, together with the values for the rows of its attached
 * grids. getTabelleDuplicazione lists the target tables the user may choose. duplicaRecord copies
 * each source field by name into a matching target field, then applies the explicit FROM/TO rules
 * from the source table's "duplications_fields" parameter. duplicaTabelleAggiuntive runs
 * duplicaRecord over every grid row. An instance caches target field maps and per-source rules and
 * never clears them, so they last as long as the instance.
 */
package info.done.nios4.editing;

import android.content.ContentValues;

import info.done.nios4.editing.grid.GridManager;
import info.done.nios4.espressioni.Operazionale;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Duplicatore
{

    /**
     * Names listed here are dropped only in the name-to-name pass of duplicaRecord. An explicit
     * FROM/TO rule in the second pass can still write to one of them, and duplicaTabelleAggiuntive
     * sets gguidp and tap to null itself.
     */
    private static final String[] CAMPI_ESCLUSI = {
        "gguid",
        "gguidp",
        "tid",
        "tidc",
        "ind",
        "ut",
        "utc",
        "uta",
        "exp",
        "tap",
        "eli",
        "arc",
        "dsp",
        "dsc",
        "dsq1",
        "dsq2"
    };

    /**
     * Field maps keyed by table name exactly as passed, filled by getFieldsByName. The query
     * ignores case but this key does not, so "Orders" and "orders" get separate entries.
     */
    private final Map<String, Map<String, SynconeCampo>> FIELDS_BY_NAME_BUFFER = new HashMap<>();
    /**
     * Whole "duplications_fields" array per source table name. An empty array is stored when the
     * table or the parameter is missing, so a failed lookup is not repeated.
     */
    private final Map<String, JSONArray> DUPLICATIONS_FIELDS_BY_TABLENAME_BUFFER = new HashMap<>();

    public Duplicatore()
    {
    }

    /**
     * Restituisce un elenco (possibilmente vuoto) delle tabelle sulle quali
     * è possibile operare delle duplicazioni partendo da una tabella
     * primaria ("master").
     *
     * @param syncone              Istanza di {@link Syncone}.
     * @param masterTabellaNome    Nome della tabella primaria.
     * @param masterTabellaParPars Valore della chiave "param" della tabella primaria.
     * @return Elenco (possibilmente vuoto) delle tabelle sulle quali è possibile operare
     * delle duplicazioni.
     */
    public static List<SynconeTable> getTabelleDuplicazione(final Syncone syncone,
                                                            final String masterTabellaNome,
                                                            final JSONObject masterTabellaParPars)
    {
        // The master table always comes first, so it is offered even with no parameter. With
        // master "orders" and parameter ["invoices","orders"], the list becomes
        // ["orders","invoices"].
        List<String> duplicationsTables = new ArrayList<String>();
        duplicationsTables.add(masterTabellaNome);
        final JSONArray secondarieDuplicabiliJSA = masterTabellaParPars.optJSONArray("duplications_tables");
        if(secondarieDuplicabiliJSA != null && secondarieDuplicabiliJSA.length() > 0) {
            final boolean isDbOpen = syncone.openDatabase();
            for(int s = 0; s < secondarieDuplicabiliJSA.length(); s++) {
                // An entry that cannot be read becomes "", which matches no so_tables row and is
                // dropped below.
                String secondariaDuplicabile = secondarieDuplicabiliJSA.optString(s, "");
                if(!duplicationsTables.contains(secondariaDuplicabile)) {
                    duplicationsTables.add(secondariaDuplicabile);
                }
            }
            // The database is closed only when openDatabase returned true, the same pattern every
            // method here follows.
            if(isDbOpen) syncone.closeDatabase();
        }

        final List<SynconeTable> tabelleDuplicazioneConsentite = new ArrayList<>();
        for(final String duplicationsTable : duplicationsTables) {
            // The table definition is looked up ignoring case; a name without a so_tables row is
            // left out of the result.
            final ContentValues tabellaModelArg = Syncone.getFirst(
                    syncone.modelForTable(
                            "so_tables", null, null,
                            "tablename = ? COLLATE NOCASE",
                            new String[]{duplicationsTable}));
            if(tabellaModelArg != null) {
                final SynconeTable tabelladDuplicazione = new SynconeTable(tabellaModelArg);

                // A table is offered only when the user has both view and edit permission and its
                // parameters carry no truthy "rdev" flag.
                if(syncone.isUserAllowed(tabelladDuplicazione.getPermessiVisualizzazione())
                        && syncone.isUserAllowed(tabelladDuplicazione.getPermessiEditazione())
                        && !SynconeJSONUtils.optTruthy(tabelladDuplicazione.getParametriOrEmpty(), "rdev")) {
                    tabelleDuplicazioneConsentite.add(tabelladDuplicazione);
                }
            }
        }

        return tabelleDuplicazioneConsentite;
    }

    /**
     * Restituisce un elenco (eventualmente vuoto) con tutti i campi del record principale
     * "duplicato" (ovvero la cui editazione è stata avviata con quei campi impostati).
     *
     * @param syncone                 Istanza di {@link Syncone}.
     * @param sourceTableName         Nome della tabella sorgente (di partenza).
     * @param destinationTableName    Nome della tabella destinazione (di arrivo).
     * @param mappaCampiSorgenteTabPr Mappa dei campi e valori del record da duplicare.
     * @return Mappa dei valori dei campi del nuovo record principale da inserire.
     */
    public Map<String, Object> duplicaRecord(final Syncone syncone,
                                             final String sourceTableName,
                                             final String destinationTableName,
                                             final Map<String, SynconeCampo> mappaCampiSorgenteTabPr)
    {
        final boolean isDbOpen = syncone.openDatabase();

        final Map<String, Object> mappaRisultatoDuplicaPr = new HashMap<>();

        // This map also holds the composite subfields that getFieldsByName derives, so those can
        // receive values by name.
        final Map<String, SynconeCampo> mappaCampiDestinazioneTabSec = getFieldsByName(syncone, destinationTableName);

        // These are the rules for this source/destination pair only; the array is empty when none
        // are defined.
        final JSONArray duplicationsFieldsJSA = getDuplicationsFields(syncone, sourceTableName, destinationTableName);

        for(final String nomeCampoTabPr : mappaCampiSorgenteTabPr.keySet()) {
            if(ArrayUtils.contains(CAMPI_ESCLUSI, nomeCampoTabPr)) {
                continue;
            }

            boolean saltaCampoNonDuplicabile = false;
            for(int d = 0; d < duplicationsFieldsJSA.length(); d++) {
                try {
                    final JSONObject duplicationJSO = duplicationsFieldsJSA.getJSONObject(d);
                    // A field is skipped only when a SKIP rule names it as both FROM and TO. A
                    // SKIP rule from "a" to "b" does not stop "a" from being copied by name.
                    if(SynconeJSONUtils.optTruthy(duplicationJSO, "SKIP")
                            && StringUtils.equalsIgnoreCase(nomeCampoTabPr, Operazionale
                                    .nomeCampoInChiaveEspressione(duplicationJSO.optString("FROM")))
                            && StringUtils.equalsIgnoreCase(nomeCampoTabPr, Operazionale
                                    .nomeCampoInChiaveEspressione(duplicationJSO.optString("TO")))) {
                        saltaCampoNonDuplicabile = true;
                        break;
                    }
                } catch(JSONException ex) {
                    // do nothing.
                }
            }

            if(saltaCampoNonDuplicabile) {
                continue;
            }

            final SynconeCampo campoTabPr = mappaCampiSorgenteTabPr.get(nomeCampoTabPr);
            final SynconeCampo campoTabSec = mappaCampiDestinazioneTabSec.get(nomeCampoTabPr);

            // A name mapped to null in the source map is not copied.
            if(campoTabPr == null) {
                continue;
            }

            // Fields whose type code is 15 or 30, in either table, are never copied by name.
            // Neither is a "dat_" field whose remainder names a source field of type 21; for
            // example, "dat_x" is skipped when "x" has type 21.
            if(
                    campoTabPr.getTipoCampo() == 15
                            || campoTabPr.getTipoCampo() == 30
                            || (campoTabSec != null && campoTabSec.getTipoCampo() == 15)
                            || (campoTabSec != null && campoTabSec.getTipoCampo() == 30)
                            || (nomeCampoTabPr.startsWith("dat_")
                            && mappaCampiSorgenteTabPr.get(nomeCampoTabPr.substring(4)) != null
                            && mappaCampiSorgenteTabPr.get(nomeCampoTabPr.substring(4)).getTipoCampo() == 21)) {
                continue;
            }

            // Keys in Syncone's required-key lists bypass the next check. They are copied even
            // when absent from the target or of an incompatible type.
            final boolean isChiaveGenerica = ArrayUtils.contains(Syncone.OVERALL_REQUIRED_KEYS, nomeCampoTabPr);
            final boolean isChiaveSpecifica = ArrayUtils.contains(Syncone.TABLES_REQUIRED_KEYS, nomeCampoTabPr);
            final boolean isChiaveGenericaOSpecifica = isChiaveGenerica || isChiaveSpecifica;

            // ci può essere casistica in cui il campoTabSec è null (ie. non esiste nella tabella secondaria).
            if((!isChiaveGenericaOSpecifica && !mappaCampiDestinazioneTabSec.containsKey(nomeCampoTabPr))
                    || (!isChiaveGenericaOSpecifica && campoTabSec != null && !SynconeCampo.isGruppoTipoCompatibile(campoTabPr.getTipoCampo(), campoTabSec.getTipoCampo()))) {
                continue;
            }

            mappaRisultatoDuplicaPr.put(nomeCampoTabPr, campoTabPr.getObj());
        }

        // This runs after the name copy, so a rule overwrites a value already put at the same
        // destination. A rule FROM "price" TO "cost" replaces the value copied from the source
        // "cost".
        for(int d = 0; d < duplicationsFieldsJSA.length(); d++) {
            try {
                final JSONObject duplicationJSO = duplicationsFieldsJSA.getJSONObject(d);
                if(SynconeJSONUtils.optTruthy(duplicationJSO, "SKIP")) {
                    continue;
                }
                final String sourceFieldName = Operazionale
                        .nomeCampoInChiaveEspressione(duplicationJSO.optString("FROM"));
                final String destinationFieldName = Operazionale
                        .nomeCampoInChiaveEspressione(duplicationJSO.optString("TO"));
                // Both names must be non-blank after Operazionale reduces the expression keys, and
                // the source must hold the FROM field. Otherwise the rule is silently ignored, and
                // the excluded-name and type-code filters are not applied here.
                if(StringUtils.isNotBlank(sourceFieldName)
                        && StringUtils.isNotBlank(destinationFieldName)
                        && mappaCampiSorgenteTabPr.containsKey(sourceFieldName)) {
                    final SynconeCampo sourceField = mappaCampiSorgenteTabPr.get(sourceFieldName);
                    final SynconeCampo destinationField = mappaCampiDestinazioneTabSec.get(destinationFieldName);
                    if(sourceField != null && destinationField != null) {
                        if(SynconeCampo.isGruppoTipoCompatibile(sourceField.getTipoCampo(), destinationField.getTipoCampo())) {
                            mappaRisultatoDuplicaPr.put(destinationFieldName, sourceField.getObj());
                        }
                    }
                }
            } catch(JSONException ex) {
                // do nothing.
            }
        }

        if(isDbOpen) syncone.closeDatabase();

        return mappaRisultatoDuplicaPr;
    }

    /**
     * Restituisce un elenco (eventualmente vuoto) di elenchi di mappe di tutti i campi di tutti i record secondari
     * per una certa tabella secondaria.
     *
     * @param syncone                   Istanza di {@link Syncone}.
     * @param sourceTableName           Nome della tabella sorgente (di partenza) da duplicare.
     * @param destinationTableName      Nome della tabella principale di arrivo.
     * @param autoGridsTaBsSecManagers  Mappa dei nomi di tabelle in join e tabelle secondarie di partenza.
     * @return Restituisce un elenco (eventualmente vuoto) di mappe con i valori dei record della tabella secondaria.
     */
    public Map<String, List<Map<String, Object>>> duplicaTabelleAggiuntive(final Syncone syncone,
                                                                           final String sourceTableName,
                                                                           final String destinationTableName,
                                                                           final Map<String, GridManager> autoGridsTaBsSecManagers)
    {
        // per tutte le tabelle associate ricava la mappa di tutti i valori da duplicare.
        final Map<String, List<Map<String, Object>>> duplicaValoriTaBsSecMap = new HashMap<>();

        // The database is opened once for all rows; each nested duplicaRecord opens and closes
        // inside this.
        final boolean isDbOpen = syncone.openDatabase();


        for(final String taBsSecondaria : autoGridsTaBsSecManagers.keySet()) {
            final GridManager taBsSecondariaGridManager = autoGridsTaBsSecManagers.get(taBsSecondaria);

            // The grid table named after the source, plus "_rows", is redirected to the
            // destination's grid table; for example, "orders_rows" becomes "invoices_rows". Other
            // grid tables keep their names.
            String gridTableName = taBsSecondaria;
            if (gridTableName.equals(sourceTableName + "_rows")) {
                gridTableName = destinationTableName + "_rows";
            }
            // A grid whose target table has no so_tables row gets no key in the result at all.
            if(!syncone.modelHasRecords("so_tables", "tablename = ? COLLATE NOCASE",
                    new String[]{gridTableName})) {
                continue;
            }

            final List<Map<String, Object>> gridDuplicaRecords = new ArrayList<>();
            // A null manager still yields an empty list under the table name.
            if (taBsSecondariaGridManager != null) {
                for (final Map<String, SynconeCampo> taBsRecordFieldsMap : taBsSecondariaGridManager.getRows()) {
                    // Rules are looked up with the manager's own table name as source and
                    // gridTableName as target.
                    final Map<String, Object> duplicaValori = duplicaRecord(syncone, taBsSecondariaGridManager.getTableName(), gridTableName, taBsRecordFieldsMap);
                    // Both keys are put with null values after duplicaRecord, so any value a rule
                    // wrote to them is replaced.
                    duplicaValori.put("gguidp", null);
                    duplicaValori.put("tap", null);
                    gridDuplicaRecords.add(duplicaValori);
                }
            }
            duplicaValoriTaBsSecMap.put(gridTableName, gridDuplicaRecords);
        }

        if(isDbOpen) syncone.closeDatabase();

        return duplicaValoriTaBsSecMap;
    }

    /**
     * The map is built from so_fields once per table name and reused afterwards. For each field
     * whose type has an entry in SynconeCampo.CAMPI_COMPOSTI, one extra field per entry is added,
     * named prefix plus field name, with the entry's type and the parent's table name.
     */
    private Map<String, SynconeCampo> getFieldsByName(final Syncone syncone, final String tableName) {
        if(!FIELDS_BY_NAME_BUFFER.containsKey(tableName)) {
            final Map<String, SynconeCampo> mappaCampiDuplicaDestinazione = new HashMap<>();

            final List<ContentValues> fieldsContentValuesList = syncone.modelForTable(
                    "so_fields", null, null,
                    "tablename = ? COLLATE NOCASE",
                    new String[]{tableName});

            for(final ContentValues moFld : fieldsContentValuesList) {
                final SynconeCampo campo = new SynconeCampo(moFld, null, null, null);

                mappaCampiDuplicaDestinazione.put(campo.getNomeCampo(), campo);

                final Map<String, Integer> campiCompostiMappa = SynconeCampo.CAMPI_COMPOSTI.get(campo.getTipoCampo());

                if(campiCompostiMappa != null) {
                    for(final Map.Entry<String, Integer> campoComposto : campiCompostiMappa.entrySet()) {
                        // A prefix key "p" on field "x" gives the subfield "px".
                        final String nomeCampoComposto = campoComposto.getKey() + campo.getNomeCampo();
                        final int tipoCampoComposto = campoComposto.getValue();
                        final SynconeCampo nSYCCS = new SynconeCampo(nomeCampoComposto, tipoCampoComposto, null, null, null);
                        nSYCCS.setNomeTabella(campo.getNomeTabella());
                        mappaCampiDuplicaDestinazione.put(nSYCCS.getNomeCampo(), nSYCCS);
                    }
                }
            }

            FIELDS_BY_NAME_BUFFER.put(tableName, mappaCampiDuplicaDestinazione);
        }

        return FIELDS_BY_NAME_BUFFER.get(tableName);
    }

    /**
     * Restituisce un elenco di oggetti JSON da un valore di sorgente e un valore di destinazione.
     *
     * @param syncone              Istanza di {@link Syncone}.
     * @param sourceTableName      Nome della tabella di partenza.
     * @param verificaTabSecondaria Nome della tabella di arrivo.
     * @return Elenco di oggetti JSON.
     */
    private JSONArray getDuplicationsFields(final Syncone syncone, final String sourceTableName, final String verificaTabSecondaria)
    {
        // The so_tables match here compares the name as given, unlike the case-insensitive lookups
        // elsewhere.
        if(!DUPLICATIONS_FIELDS_BY_TABLENAME_BUFFER.containsKey(sourceTableName)) {
            JSONArray allJSA = new JSONArray();
            final ContentValues tabella = Syncone.getFirst(syncone.modelForTable("so_tables", null, null,
                    "tablename = ?", new String[]{sourceTableName}));
            if(tabella != null) {
                try {
                    // param must parse as an object holding a "duplications_fields" array;
                    // otherwise the empty array stays.
                    allJSA = new JSONObject(tabella.getAsString("param")).getJSONArray("duplications_fields");
                } catch(final JSONException e) {
                    // do nothing.
                }
            }
            DUPLICATIONS_FIELDS_BY_TABLENAME_BUFFER.put(sourceTableName, allJSA);
        }

        final JSONArray allJSA = DUPLICATIONS_FIELDS_BY_TABLENAME_BUFFER.get(sourceTableName);

        // The first entry whose "tablename" matches the target, ignoring case, wins and its
        // "fields" are returned. With no match, or a match lacking "fields", a new empty array is
        // returned.
        if(allJSA != null) {
            for(int a = 0; a < allJSA.length(); a++) {
                try {
                    final JSONObject fieldsJSOLoop = allJSA.getJSONObject(a);
                    if (StringUtils.equalsIgnoreCase(fieldsJSOLoop.optString("tablename"), verificaTabSecondaria)) {
                        return fieldsJSOLoop.getJSONArray("fields");
                    }
                } catch(final JSONException e) {
                    // do nothing.
                }
            }
        }

        return new JSONArray();
    }
}
