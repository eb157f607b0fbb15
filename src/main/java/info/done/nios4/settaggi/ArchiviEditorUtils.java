/*
 * Static helpers that create, delete and validate archives stored in so_archives, and that empty a
 * table's trash. The dialog version of creaArchivio optionally lists user tables, validates the
 * name with controllaNomeArchivio, then calls the database version, which writes the row and
 * reports the new index through Callback. eliminaArchivio moves records out of an archive and
 * removes its so_archives row. svuotaCestino removes trashed records and their linked rows. Each
 * database method opens the database only if needed, closes it only if it opened it, and flags
 * auto-sync after writing.
 */
package info.done.nios4.settaggi;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import info.done.nios4.R;
import info.done.nios4.editing.Ripartitore;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeArchive;
import info.done.syncone.SynconeTable;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public final class ArchiviEditorUtils {

    /**
     * Receives the index assigned to the newly created archive.
     */
    public interface Callback {
        void onCompleted(int arcIndex);
    }


    public static void creaArchivio(Context context, Syncone syncone, Callback callback) {
        creaArchivio(context, syncone, null, callback);
    }

    /**
     * Se tableName è null chiedo all'operatore per quale tabella creare l'archivio.
     */
    public static void creaArchivio(Context context, Syncone syncone, String tableName, Callback callback) {
        // Generiamo la lista delle tabelle presenti in database (eccetto quelle di sistema e le _rows)
        // in modo da permettere all'utente di scegliere su quale tabella lavorare.
        List<String> tabelleNomi = new ArrayList<>();
        if (tableName == null) {
            String[] tabelle_fields = { "tablename" };
            // Excludes names starting with so_ or ending with _rows. The backslash escapes the
            // underscore, which LIKE would otherwise treat as a wildcard. Blank names are listed
            // as "?".
            List<ContentValues> tabelle = syncone.modelForTable("so_tables", tabelle_fields, "tablename", true, "tablename NOT LIKE 'so\\_%' ESCAPE '\\' AND tablename NOT LIKE '%\\_rows' ESCAPE '\\'", null, tabelle_fields);
            for (int i = 0; i < tabelle.size(); i++)
                tabelleNomi.add(StringUtils.defaultIfBlank(tabelle.get(i).getAsString("tablename"), "?"));
        }


        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_crea_archivio, null);

        final EditText nome = view.findViewById(R.id.nome);
        Spinner tabella = view.findViewById(R.id.tabella);

        // When a table is given, the table picker is hidden and that table is used.
        if (tableName == null) {
            ArrayAdapter<String> adapterTabelle = new ArrayAdapter<>(context, R.layout.spinner_item_like_edit, tabelleNomi);
            adapterTabelle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            tabella.setAdapter(adapterTabelle);
        } else {
            view.findViewById(R.id.tabella_wrapper).setVisibility(View.GONE);
        }


        final DialogInterface.OnClickListener dialogPositiveButtonListener = (dlg, w) -> {
            String nomeNormalizzato = nome.getText().toString().trim();
            // With no selectable table (for example an empty list), nothing is created.
            if (tableName == null && tabella.getSelectedItemPosition() < 0) return;
            String nomeTabellaNormalizzato = tableName != null ? tableName : tabelleNomi.get(tabella.getSelectedItemPosition());

            // An invalid name shows an error dialog and stops. The creation dialog has already
            // closed, so the user must start again.
            if (!controllaNomeArchivio(context, syncone, nomeTabellaNormalizzato, nomeNormalizzato)) return;

            int arcIndex = creaArchivio(syncone, nomeTabellaNormalizzato, nomeNormalizzato);

            if (callback != null)
                callback.onCompleted(arcIndex);
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.ARCHIVI_NUOVO);
        builder.setView(view);

        builder.setNegativeButton(R.string.CANCEL, null);
        builder.setPositiveButton(R.string.OK, dialogPositiveButtonListener);

        final AlertDialog dialog = builder.create();

        ((EditText) view.findViewById(R.id.nome)).setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                dialogPositiveButtonListener.onClick(dialog, 0);
                dialog.dismiss();
                return true;
            } else
                return false;
        });

        dialog.show();
    }

    /**
     * Ritorna l'indice dell'archivio appena creato.
     */
    public static int creaArchivio(Syncone syncone, String nomeTabellaNormalizzato, String nomeNormalizzato) {
        boolean openedDb = syncone.openDatabase();

        List<SynconeArchive> archivi = SynconeArchive.getArchivesForTable(syncone, nomeTabellaNormalizzato);
        // The new index is the highest existing index plus one. For example, archives 1, 3 and 2
        // give 4, and a table with no archives gives 1.
        int nuovoIndiceArchivio = 0;
        for (SynconeArchive archivio : archivi)
            if (archivio.getIndex() > nuovoIndiceArchivio)
                nuovoIndiceArchivio = archivio.getIndex();
        nuovoIndiceArchivio++;

        ContentValues record = new ContentValues();
        record.put("tablename", nomeTabellaNormalizzato);
        record.put("archivename", nomeNormalizzato);
        record.put("arcindex", nuovoIndiceArchivio);
        record.put("ind", SynconeUtils.getNextInd(syncone, "so_archives"));

        // The so_archives field definitions are used to build a complete record with a random
        // gguid around the given values, and that record is then written.
        List<ContentValues> campi = syncone.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE", new String[] { "so_archives" });
        syncone.updateRecords("so_archives", Collections.singletonList(SynconeUtils.recordToContentValues(SynconeUtils.buildRecord(SynconeUtils.randomGguid(), campi, record, null).values())));
        syncone.flagAutoSync();

        if (openedDb)
            syncone.closeDatabase();

        return nuovoIndiceArchivio;
    }

    public static void eliminaArchivio(Syncone syncone, String tabella, int indiceArchivio) {
        boolean openedDb = syncone.openDatabase();

        // Records in the archive are moved to arc 0 rather than deleted, then the archive's own
        // row is removed.
        List<ContentValues> records = syncone.modelForTable(tabella, null, null, "arc = ?", new String[] { String.valueOf(indiceArchivio) });
        if (!records.isEmpty()) {
            for (ContentValues record : records)
                record.put("arc", 0);
            syncone.updateRecords(tabella, records);
            syncone.flagAutoSync();
        }

        // Matches the table name case-insensitively. Only the first matching so_archives row is
        // removed.
        records = syncone.modelForTable("so_archives", null, null, "tablename = ? COLLATE NOCASE AND arcindex = ?", new String[] { tabella, String.valueOf(indiceArchivio) });
        ContentValues record = Syncone.getFirst(records);
        if (record != null) {
            syncone.killRecords("so_archives", Collections.singletonList(record));
            syncone.flagAutoSync();
        }

        if (openedDb)
            syncone.closeDatabase();
    }

    public static void svuotaCestino(Syncone syncone, String tabellaPrincipale) {
        boolean openedDb = syncone.openDatabase();

        // Records with eli = 1 are the trashed ones, and all of them are removed.
        List<ContentValues> principaliDaEliminare = syncone.modelForTable(tabellaPrincipale, null, null, "eli = 1", null);

        // Per prima cosa elimino i record dalla tabella principale:
        syncone.killRecords(tabellaPrincipale, principaliDaEliminare);
        syncone.flagAutoSync();

        // Poi elimino i record collegati dalle eventuali tabelle aggiuntive:
        if (!principaliDaEliminare.isEmpty()) {
            ContentValues tabellaInfo = Syncone.getFirst(syncone.modelForTable("so_tables", null, null, "tablename = ? COLLATE NOCASE", new String[]{tabellaPrincipale}));
            if (tabellaInfo != null) {
                SynconeTable tabellaFull = new SynconeTable(tabellaInfo);

                // Costruiamo l'elenco delle tabelle aggiuntive collegate:
                HashSet<String> tabelleCollegate = new HashSet<>();
                JSONArray parametri = tabellaFull.getParametriOrEmpty().optJSONArray("additionals_tables");
                if (parametri != null) {
                    for (int i = 0; i < parametri.length(); i++) {
                        String tabella = parametri.optString(i);
                        if (StringUtils.isNotBlank(tabella))
                            tabelleCollegate.add(tabella);
                    }
                }
                for (Ripartitore ripartitore : Ripartitore.getRipartitoriFromTabella(tabellaFull))
                    if (StringUtils.isNotBlank(ripartitore.getTabellaAggiuntiva()))
                        tabelleCollegate.add(ripartitore.getTabellaAggiuntiva());

                for (String tabellaRows : tabelleCollegate) {
                    List<ContentValues> rows = new ArrayList<>();
                    for (ContentValues principale : principaliDaEliminare)
                        rows.addAll(syncone.modelForTable(tabellaRows, null, null, "gguidp LIKE ?", new String[]{principale.getAsString("gguid")}));
                    syncone.killRecords(tabellaRows, rows);
                    syncone.flagAutoSync();
                }
            }
        }

        if (openedDb)
            syncone.closeDatabase();
    }



    /**
     * Se il nome è vuoto o già usato per la tabella mostro un messaggio di errore all'operatore e ritorno falso.
     */
    public static boolean controllaNomeArchivio(Context context, Syncone syncone, String nomeTabellaNormalizzato, String nomeNormalizzato) {
        // A blank or empty name is rejected before any database lookup.
        if (StringUtils.isBlank(nomeNormalizzato)) {
            showInvalidMessage(context, R.string.INVALID_MSG_EMPTY);
            return false;
        }


        List<SynconeArchive> archivi = SynconeArchive.getArchivesForTable(syncone, nomeTabellaNormalizzato);
        for (SynconeArchive archivio : archivi) {
            // Trims both names and ignores case, so " Clienti " clashes with an existing
            // "clienti". A null stored name counts as empty.
            if (StringUtils.defaultIfBlank(archivio.getNome(), "").trim().equalsIgnoreCase(nomeNormalizzato.trim())) {
                showInvalidMessage(context, R.string.INVALID_MSG_ALREADY_USED);
                return false;
            }
        }


        return true;
    }

    /**
     * The dialog does not block, so callers return false right after showing it.
     */
    private static void showInvalidMessage(Context context, int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(resId);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }
}
