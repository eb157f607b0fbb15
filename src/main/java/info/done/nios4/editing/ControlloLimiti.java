package info.done.nios4.editing;

import android.content.ContentValues;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeTable;

import org.apache.commons.lang3.StringUtils;

/**
 * Limiti di record per gruppo di tabelle ("lgroup"): il limite viene dalle quote del database, i
 * record usati si contano su tutte le tabelle del gruppo.
 */
public final class ControlloLimiti {

    public static class InfoLimite {
        private final int limite;
        private final int utilizzato;

        InfoLimite(int limite, int utilizzato) {
            this.limite = limite;
            this.utilizzato = utilizzato;
        }

        public int getLimite() {
            return limite;
        }

        public int getUtilizzato() {
            return utilizzato;
        }

        /**
         * Falso quando il gruppo ha già raggiunto il limite, cioè non si possono aggiungere record.
         */
        public boolean isValido() {
            return utilizzato < limite;
        }
    }

    private ControlloLimiti() {
    }

    /**
     * Null quando la tabella non ha gruppo o il gruppo non ha un limite (limite 0 = illimitato).
     */
    public static InfoLimite controllaTabella(Context context, Syncone syncone, SynconeTable table) {
        String gruppo = table.getLimitGroup();
        if (StringUtils.isBlank(gruppo)) return null;
        int limite = 0;
        for (Database.QuotaTables quota : syncone.getDatabase().cloudQuotaTables) {
            if (StringUtils.equalsIgnoreCase(quota.lgroup, gruppo)) limite = quota.limit;
        }
        if (limite <= 0) return null;

        boolean isOpen = syncone.openDatabase();
        int utilizzato = 0;
        for (ContentValues tabella : syncone.modelForTable("so_tables", new String[]{"tablename"}, null, "lgroup = ? COLLATE NOCASE AND eli = 0", new String[]{gruppo})) {
            ContentValues n = Syncone.getFirst(syncone.modelForQuery("SELECT COUNT(*) AS n FROM `" + tabella.getAsString("tablename") + "` WHERE eli = 0"));
            if (n != null) utilizzato += n.getAsInteger("n");
        }
        if (isOpen) syncone.closeDatabase();
        return new InfoLimite(limite, utilizzato);
    }

    public static void mostraDialogLimiteRaggiunto(Context context, String etichettaTabella) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.LIMITE_RAGGIUNTO_TTL)
                .setMessage(context.getString(R.string.LIMITE_RAGGIUNTO_s, etichettaTabella))
                .setPositiveButton(R.string.OK, null)
                .show();
    }
}
