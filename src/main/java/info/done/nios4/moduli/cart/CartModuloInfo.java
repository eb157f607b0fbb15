package info.done.nios4.moduli.cart;

import android.content.ContentValues;
import android.content.Context;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeTranslations;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>This class represents a CART operational item of a table accessed by Nios4.</p>
 * <p>It holds the quantity settings, the variants settings and the documents that can be made from the cart.</p>
 */
public class CartModuloInfo {

    /**
     * hasCart is true only if at least one valid document was parsed.
     */
    private List<CartModuloInfo.Documento> documenti = new ArrayList<>();
    /**
     * The constructor overwrites this default with 0 when oo_stepqta is absent. getQtaStep maps
     * that back to 1.
     */
    private double qtaStep = 1;
    private boolean qtaLibera = true;
    private String qtaScript = null;
    private String variantiTablename = null;
    private String variantiFiltroFieldname = null;
    private String variantiCondizione = null;


    /**
     * <p>Builds an object representing the CART configuration item of a table.</p>
     * <p>The connection to the database can be passed through the syncone object, or it can be left null; without it,
     * document permissions and labels are not resolved.</p>
     *
     * @param syncone   Syncone object used to check document permissions and resolve their labels, or null
     * @param modulo    cart MODULO row
     */
    public CartModuloInfo(Syncone syncone, ContentValues modulo) {
        // A null modulo keeps the defaults: no documents, step 1 and free quantity.
        if (modulo == null) return;
        // With a null syncone nothing is opened, so nothing is closed later.
        boolean mustCloseDatabase = syncone != null && syncone.openDatabase();
        // A JSONException stops parsing at that point. Fields already read and documents already
        // added are kept, and the database is still closed below.
        try {
            // Prendo dati stringhe JSON in modulo;
            JSONObject json = new JSONObject(modulo.getAsString("param"));

            // Recupero step:
            qtaStep = json.optDouble("oo_stepqta", 0);

            // Recupero se quantità libera:
            qtaLibera = SynconeJSONUtils.optTruthy(json, "oo_freeqta");

            // Recupero se script quantità:
            qtaScript = json.optString("oo_scriptqta");

            // Recupero variazione tabella:
            variantiTablename = json.optString("oo_sectable");
            // Trimmed before being converted to a field name.
            variantiFiltroFieldname = Operazionale.nomeCampoInChiaveEspressione(json.optString("oo_fieldfilter").trim());
            variantiCondizione = json.optString("oo_seccond");

            // Documento singolo definito direttamente nel modulo:
            try {
                // The top-level object is also read as a document with the same oo_ keys. It is
                // skipped if it has no usable tablename or fails the permission checks.
                documenti.add(new CartModuloInfo.Documento(syncone, json));
            } catch (CartModuloInfo.DocumentoNonValidoException gud) /* Nop */ {
            }

            // Documenti:
            JSONArray documents = json.optJSONArray("oo_documents");
            if (documents != null) {
                for (int i = 0; i < documents.length(); i++) {
                    try {
                        // optJSONObject gives null for entries that are not objects. Documento
                        // rejects null, so those entries are skipped.
                        documenti.add(new CartModuloInfo.Documento(syncone, documents.optJSONObject(i)));
                    } catch (CartModuloInfo.DocumentoNonValidoException gud) /* Nop */ {
                    }
                }
            }
        } catch (JSONException ignore) /* Nop */ {
        } finally {
            if (mustCloseDatabase) syncone.closeDatabase();
        }
    }


    /**
     * Determines if a CART customization has been defined and can be used.
     *
     * @return true if a CART customization has been defined and can be used, or false otherwise.
     */
    public boolean hasCart() {
        return !documenti.isEmpty();
    }


    /**
     * Gets the CART quantity step. Default is 1.
     *
     * @return the CART quantity step
     */
    public double getQtaStep() {
        // Values below 0.0009 become 1, including 0 from a missing key and negatives, e.g. 0.5
        // stays 0.5 and 0.0005 gives 1.
        return qtaStep < 0.0009 ? 1 : qtaStep;
    }


    /**
     * Determines if the cart grants free quantities selection
     *
     * @return true if free quantities are available
     */
    public boolean isQtaLibera() {
        return qtaLibera;
    }


    /**
     * Determines whether a quantity script is defined
     *
     * @return whether a quantity script is defined
     */
    public boolean hasQtaScript() {
        return StringUtils.isNotBlank(qtaScript);
    }


    /**
     * Gets the decrypted quantity script
     *
     * @return the quantity script, or null
     */
    public String getQtaScript() {
        // Stored encrypted and decrypted on every call. optString yields "" when the key is
        // missing, and that counts as no script here.
        return hasQtaScript() ? Syncone.decrypt(this.qtaScript) : null;
    }


    /**
     * Checks if the cart has variants
     *
     * @return true if the cart has variants
     */
    public boolean hasVarianti() {
        return StringUtils.isNotBlank(this.variantiTablename);
    }


    /**
     * Checks if the cart is filtered by variants
     *
     * @return true if the cart is filtered by variants
     */
    public boolean hasVariantiFiltro() {
        // A filter counts only when a variants table is also set.
        return hasVarianti() && StringUtils.isNotBlank(this.variantiFiltroFieldname);
    }


    /**
     * Checks if the cart has a condition for its variants
     *
     * @return true if the cart has a condition for its variants
     */
    public boolean hasVariantiCondizione() {
        return hasVarianti() && StringUtils.isNotBlank(this.variantiCondizione);
    }


    /**
     * Gets the variants tablename
     *
     * @return the variants tablename
     */
    public String getVariantiTablename() {
        return hasVarianti() ? this.variantiTablename : null;
    }


    /**
     * Gets the variants filter fieldname.
     *
     * @return the variants filter fieldname, or null
     */
    public String getVariantiFiltroFieldname() {
        return hasVariantiFiltro() ? this.variantiFiltroFieldname : null;
    }


    /**
     * Gets the condition for the variants
     *
     * @return the variants condition, or null
     */
    public String getVariantiCondizione() {
        return this.hasVariantiCondizione() ? this.variantiCondizione : null;
    }


    /**
     * Gets the documents management for this table
     *
     * @return List of Documents for this table
     */
    public List<CartModuloInfo.Documento> getDocumenti() {
        // The live list, not a copy.
        return this.documenti;
    }


    /**
     * Invalid document exception.
     * This exception is raised when a document block is missing, has no tablename, or refers to a table that the user
     * cannot view or edit.
     */
    private static class DocumentoNonValidoException extends Exception {
    }


    /**
     * This represents a single document configuration of a CART module.
     */
    static public class Documento {
        private String tablename;
        private String label = null;
        private String script;
        private String rowTablename;
        private String rowFieldnameGGUID;
        private String rowFieldnameQta;
        private JSONArray rowAbbinamenti;
        private JSONArray rowAbbinamentiVarianti;

        /**
         * Builds a CART document data object based on the provided data.
         *
         * @param data Object that maps to the MODULO D'INTERESSE
         */
        private Documento(Syncone syncone, JSONObject data) throws CartModuloInfo.DocumentoNonValidoException {
            // Covers entries that optJSONObject returned as null.
            if (data == null) throw new CartModuloInfo.DocumentoNonValidoException();

            // All fields are read before the tablename check, but a blank tablename still rejects
            // the whole document.
            tablename = data.optString("oo_tablename");
            script = data.optString("oo_scriptcart");
            rowTablename = data.optString("oo_rowtablename");
            rowFieldnameGGUID = Operazionale.nomeCampoInChiaveEspressione(data.optString("oo_fieldgguid").trim());
            rowFieldnameQta = Operazionale.nomeCampoInChiaveEspressione(data.optString("oo_fieldqta").trim());
            rowAbbinamenti = data.optJSONArray("oo_match");
            rowAbbinamentiVarianti = data.optJSONArray("oo_secmatch");
            if (StringUtils.isBlank(tablename)) throw new CartModuloInfo.DocumentoNonValidoException();
            if (syncone != null) {
                // Permissions are checked only with a syncone and only when so_tables has the
                // table. Otherwise the document is accepted without a label.
                final ContentValues rtable = Syncone.getFirst(syncone.modelForTable("so_tables", null, null, "tablename = ? COLLATE NOCASE", new String[]{tablename}));
                if (rtable != null) {
                    // The user must be allowed both to display and to edit the document table.
                    if (!syncone.isUserAllowed(rtable.getAsLong("displayable"))) throw new CartModuloInfo.DocumentoNonValidoException();
                    if (!syncone.isUserAllowed(rtable.getAsLong("editable"))) throw new CartModuloInfo.DocumentoNonValidoException();
                    // newlabel is preferred over tablelabel before translation.
                    label = SynconeTranslations.get().map(syncone.getContext(), StringUtils.defaultIfBlank(rtable.getAsString("newlabel"), rtable.getAsString("tablelabel")));
                }
            }
        }


        /**
         * Gets the tablename name that must be used as the document tablename
         *
         * @return the tablename name that must be used as the document tablename
         */
        public String getTablename() {
            return tablename;
        }


        /**
         * Gets the label of the document, resolved for the specified context.
         * The document label is only available when a syncone connection has been used for building this object.
         *
         * @param context context where to resolve the default label
         * @return the label, or a default one if not available
         */
        public String getLabel(Context context) {
            // Falls back to the CART_MAKE_DOCUMENT string when no label was resolved or it is
            // blank.
            return StringUtils.defaultIfBlank(label, context.getString(R.string.CART_MAKE_DOCUMENT));
        }


        /**
         * Determines whether it is possible to get a custom completion script for the document
         *
         * @return whether it is possible to get a custom completion script for the document
         */
        public boolean hasScript() {
            return StringUtils.isNotBlank(script);
        }


        /**
         * Gets the custom script to be run when compiling the document
         *
         * @return the custom script to be run when compiling the document, or null
         */
        public String getScript() {
            return hasScript() ? Syncone.decrypt(this.script) : null;
        }


        /**
         * Determines whether it is possible to get the name of the table to be used for cart rows.
         *
         * @return whether it is possible to get the name of the table to be used for cart rows
         */
        public boolean hasRowTable() {
            return StringUtils.isNotBlank(this.rowTablename);
        }


        /**
         * Determines whether it is possible to get the name of the gguid field in the document table
         *
         * @return whether it is possible to get the name of the gguid field in the document table
         */
        public boolean hasRowGGUID() {
            return StringUtils.isNotBlank(this.rowFieldnameGGUID);
        }


        /**
         * Determines whether it is possible to get the name of the quantity field in the document table
         *
         * @return Whether it is possible to get the name of the quantity field in the document table
         */
        public boolean hasRowQta() {
            return StringUtils.isNotBlank(this.rowFieldnameQta);
        }


        /**
         * Determines whether it is possible to get the cart match data
         *
         * @return whether it is possible to get the cart match data
         */
        public boolean hasRowAbbinamenti() {
            // An empty array is treated the same as a missing one.
            return (this.rowAbbinamenti != null) && (this.rowAbbinamenti.length() > 0);
        }


        /**
         * Determines whether it is possible to get the cart variant match data
         *
         * @return whether it is possible to get the cart variant match data
         */
        public boolean hasRowAbbinamentiVarianti() {
            return (this.rowAbbinamentiVarianti != null) && (this.rowAbbinamentiVarianti.length() > 0);
        }


        /**
         * Gets the name of the table to be used for cart rows
         *
         * @return the name of the table to be used for cart rows, or null
         */
        public String getRowTablename() {
            // This and the following getters return null rather than a blank value.
            return hasRowTable() ? this.rowTablename : null;
        }


        /**
         * Gets the name of the gguid field in the document table
         *
         * @return the name of the gguid field in the document table, or null
         */
        public String getRowFieldnameGGUID() {
            return hasRowGGUID() ? this.rowFieldnameGGUID : null;
        }


        /**
         * Gets the name of the quantity field in the document table
         *
         * @return the name of the quantity field in the document table, or null
         */
        public String getRowFieldnameQta() {
            return hasRowQta() ? this.rowFieldnameQta : null;
        }


        /**
         * Gets the cart match data
         *
         * @return the cart match data
         */
        public JSONArray getRowAbbinamenti() {
            return hasRowAbbinamenti() ? this.rowAbbinamenti : null;
        }


        /**
         * Gets the cart variant match data
         *
         * @return the cart variant match data
         */
        public JSONArray getRowAbbinamentiVarianti() {
            return hasRowAbbinamentiVarianti() ? this.rowAbbinamentiVarianti : null;
        }
    }
}
