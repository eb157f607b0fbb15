/*
 * Shows the rows of one Syncone table as a RecyclerView list. loadTable reads the table's param
 * JSON and the current module to decide which columns to fetch, which to sort and search on, which
 * to hide, and which fields feed the image and colour label; it also builds the base SQL
 * predicate. loadData adds the user, tree and search filters to that predicate, queries the table
 * into data and refreshes the list, and each bind turns a row into a DataListItem through getItem.
 * When sort fields exist, the first sort field's initial letter drives both the sticky headers and
 * the A–Z plus '#' index bar, whose positions getSections computes and getPositionForSection
 * reads.
 */
package info.done.nios4.moduli.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.moduli.cart.Cart;
import info.done.nios4.moduli.cart.CartManager;
import info.done.nios4.moduli.cart.CartPopupActivity;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeAlberoProvider;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeElencoProvider;
import info.done.syncone.SynconeFileManager;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeTranslations;
import info.done.syncone.SynconeUsersProvider;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.lang3.CharUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter, SectionIndexer {

    static class VH extends RecyclerView.ViewHolder {
        @BindView(R.id.title) TextView title;
        @Nullable @BindView(R.id.title_exp) TextView titleExp;
        @BindView(R.id.subtitle) TextView subtitle;
        @Nullable @BindView(R.id.index_bar_spacer) View indexBarSpacer;

        @BindView(R.id.value) TextView value;
        @Nullable @BindView(R.id.cart) View cart;
        @Nullable @BindView(R.id.cart_badge) TextView cartBadge;
        @Nullable @BindView(R.id.colore) View colore;
        @Nullable @BindView(R.id.immagine) ImageView immagine;

        public VH(View v) {
            super(v);
            ButterKnife.bind(this, v);
            if (titleExp != null) titleExp.setVisibility(View.GONE);
            if (colore != null) colore.setVisibility(View.GONE);
            if (immagine != null) immagine.setVisibility(View.GONE);
        }
    }

    /**
     * Sticky header holder; its label shows the section letter from getLetterForSection.
     */
    static class HeaderVH extends RecyclerView.ViewHolder {
        @BindView(R.id.label) TextView label;

        public HeaderVH(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    /**
     * getItemViewType returns one of these two values depending on compact, and onCreateViewHolder
     * picks the matching row layout.
     */
    private static final int VIEW_TYPE_DATA = 0;
    private static final int VIEW_TYPE_DATA_COMPACT = 2;

    /**
     * Written by getSections: index 0–25 holds the first adapter position whose letter is A–Z, and
     * index 26 holds the first position for '#'. A value of -1 means no row in that section.
     */
    private int[] sectionPositions;

    /**
     * One of three conditions checked by hasSections; the setter refreshes the list because
     * headers, index bar and spacer all depend on it.
     */
    private boolean showSections = true;

    /**
     * setCompact does not notify the adapter, so rows already bound keep their layout until the
     * list is rebound.
     */
    private boolean compact = false;

    protected LayoutInflater inflater;
    protected Database database;
    protected SynconeFileManager fileManager = null;
    protected Syncone syncone = null;
    protected Cart cart = null;
    protected ContentValues modulo;
    protected boolean cartVisibility;

    protected ContentValues tableDictionary = null;
    /**
     * Column list for the query in loadData. loadTable rebuilds it from the image and label
     * fields, the fixed gguid/ind/uta columns, the search and sort fields and the displayable
     * layout fields.
     */
    protected Set<String> requiredFields = new HashSet<>();
    // campi che l'utente corrente non può vedere e che andremo a nascondere quando aggiungiamo la riga
    private Set<String> hiddenFields = new HashSet<>();
    /**
     * Format information for each displayable layout field, built by SynconeUtils.buildFormatInfo
     * from its so_fields definition and passed to every DataListItem.
     */
    private Map<String, Map<String, Object>> listLayoutTypes = new HashMap<>();
    private JSONObject listLayout = new JSONObject();
    /**
     * Maps each sort field to its ascending flag. Insertion order is kept, so the first key is the
     * primary sort field and also the field whose initial letter defines sections.
     */
    protected ListOrderedMap<String, Boolean> tableOrderingInfos = new ListOrderedMap<>();
    private List<String> searchFields = new ArrayList<>();
    /**
     * Base WHERE clause set by the public loadTable; loadData, getDataWithAllColumns and
     * getTotaleRiepilogativo all start from it.
     */
    private String predicate = null;
    /**
     * OR-joined LIKE clauses on the gguid column of a tree table; only loadData applies it.
     */
    private String predicateAlbero = null;
    private List<Integer> predicateUsersFilter = null;
    private UserValueSwapper userValueSwapper = null;
    private String immagineField = null;
    private String etichettaField = null;
    /**
     * Maps each value of the label field to a colour; onBindViewHolder paints the row's colour
     * strip with it.
     */
    protected Map<String, Integer> etichettaColorByValue = new HashMap<>();

    /**
     * Raw rows from the last loadData, one per adapter position; getItem copies a row before
     * changing it.
     */
    protected List<ContentValues> data = new ArrayList<>();

    /**
     * fileManager stays null when there is no current database, and images are then never loaded.
     * The cart is fetched only when the cart is visible and a module is given at this point;
     * enabling cart visibility later leaves cart null, so the badge is not updated.
     */
    public DataListAdapter(LayoutInflater inflater, ContentValues modulo, boolean cartVisibility) {
        super();
        this.inflater = inflater;
        this.modulo = modulo;
        this.cartVisibility = cartVisibility;
        database = DatabaseManager.getCurrentDatabase(inflater.getContext());
        if (database != null) {
            fileManager = SynconeFileManager.get(inflater.getContext(), database);
        }
        if (this.cartVisibility && modulo != null) {
            syncone = DatabaseManager.getCurrentSynconeNN(inflater.getContext());

            cart = CartManager.get().getCart(syncone, modulo);
        }
    }

    public DataListAdapter(LayoutInflater inflater, ContentValues modulo) {
        this(inflater, modulo, false);
    }

    public void setShowSections(boolean show) {
        showSections = show;
        notifyDataSetChanged();
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setModulo(ContentValues modulo) {
        this.modulo = modulo;
    }

    /**
     * The archive clause is added only when deleted rows are hidden and the database has archives.
     * For example, mostraEliminati false, filtroArchivi 3 and hasArchivi true give "arc = 3";
     * otherwise null is passed and no archive clause is added.
     */
    public void loadTable(Syncone s, ContentValues tableDictionary, boolean mostraEliminati, int filtroArchivi) {
        loadTable(s, tableDictionary, mostraEliminati, !mostraEliminati && s.hasArchivi() ? "arc = " + filtroArchivi : null);
    }

    public void loadTable(Syncone s, ContentValues tableDictionary, boolean mostraEliminati, String filtroArchivi) {
        // With mostraEliminati false and filtroArchivi "arc = 3" the final predicate is "eli = 0
        // AND (arc = 3) AND arc < 9000 AND (module filter)". Each call rebuilds the predicate from
        // scratch.
        predicate = "eli = " + (mostraEliminati ? "1" : "0") + (filtroArchivi != null ? " AND (" + filtroArchivi + ")" : "");

        // visualizza solo archivi non di sistema
        predicate += " AND arc < 9000";

        // applica il filtro SQL del modulo
        predicate += " AND (" + ModuloUtils.getModuloFiltroSQL(modulo) + ")";

        loadTable(s, tableDictionary);
    }

    /**
     * Every per-table setting is reset before the new table is read, so nothing carries over from
     * a previous table. A JSONException from the table param ends loading with only the settings
     * reached so far.
     */
    private void loadTable(Syncone s, ContentValues tableDictionary) {
        this.tableDictionary = tableDictionary;
        this.requiredFields.clear();
        this.listLayout = new JSONObject();
        this.hiddenFields.clear();
        this.listLayoutTypes.clear();
        tableOrderingInfos.clear();
        searchFields.clear();
        immagineField = null;
        etichettaField = null;
        userValueSwapper = null;
        etichettaColorByValue.clear();
        try {
            Context ctx = inflater.getContext();

            String tableName = this.tableDictionary.getAsString("tablename");
            // fieldMap is the set of real field names; every field taken from JSON below is
            // checked against it before use.
            Map<String, ContentValues> fieldMap = s.tableInfo(tableName);
            JSONObject tableParam = new JSONObject(StringUtils.defaultIfBlank(this.tableDictionary.getAsString("param"), "{}"));
            if ((listLayout = tableParam.optJSONObject("list_layout")) == null) listLayout = new JSONObject();

            // ottieni i dati di ordinamento e ricerca dalla tabella
            loadTableOrderingAndSearchFields(s, fieldMap, tableParam);

            // integra con i nuovi dati del modulo
            if (modulo != null && modulo.getAsInteger("formtype") == 6) {
                listLayout = ModuloUtils.mergeListLayoutWithModulo(listLayout, modulo, false);
                userValueSwapper = ModuloUtils.loadUserValueSwapper(s, modulo, false);

                // per le chiavi do la precedenza al loro param.CPIM
                try {
                    // A missing CPIM key makes getString throw, and the empty catch leaves
                    // immagineField null. When CPIM names a field that is not in fieldMap,
                    // immagineField still keeps that name, which also stops the layout image below
                    // from being used; only the requiredFields addition depends on the check.
                    JSONObject param = new JSONObject(modulo.getAsString("param"));
                    if (!StringUtils.isBlank(
                            immagineField = Operazionale.nomeCampoInChiaveEspressione(param.getString("CPIM")))
                            && fieldMap.containsKey(immagineField)) {
                        requiredFields.add(immagineField);
                    }
                } catch (JSONException ignore) {}
            }

            // se il modulo non ha indicato una colonna immagine, usiamo quella del layout
            if (StringUtils.isBlank(immagineField) && listLayout.has("image")) {
                // The layout image field is not added to requiredFields here. The layout loop
                // below adds it when it is a displayable field of the table, because "image" is
                // one of the listLayout keys.
                immagineField = Operazionale.nomeCampoInChiaveEspressione(listLayout.optString("image"));
            }

            // campo etichetta indicato dal param.LDATE del modulo
            if (modulo != null) {
                try {
                    JSONObject param = new JSONObject(modulo.getAsString("param"));
                    if (!StringUtils.isBlank(
                            etichettaField = Operazionale.nomeCampoInChiaveEspressione(param.getString("LDATE")))
                            && fieldMap.containsKey(etichettaField)) {
                        requiredFields.add(etichettaField);
                        etichettaColorByValue = getColorEtichettaByValue(ctx, s, tableName, etichettaField);
                    }
                } catch (JSONException ignore) {}
            }

            // accertiamoci che esistano gguid, ind e uta in ogni caso
            requiredFields.add("gguid");
            requiredFields.add("ind");
            requiredFields.add("uta");

            // Search and sort fields must be in the result set for the search predicate, the
            // ordering and the section letters to work.
            requiredFields.addAll(searchFields);
            requiredFields.addAll(tableOrderingInfos.keySet());
            if (listLayout != null) {
                // preleva i valori del layout e verifica se contengono campi
                // (se sì, li aggiungiamo ai campi richiesti, col loro formato)
                Map<String, ContentValues> listLayoutFormatFieldsMap = new HashMap<>();

                // tutte le espressioni del layout lista
                Iterator<String> listLayoutKeys = listLayout.keys();
                // Each layout value is an expression. Every field it references that belongs to
                // the table and that the user may see is fetched and given format information; a
                // field the user may not see is hidden.
                while (listLayoutKeys.hasNext()) {
                    String listLayoutField = listLayout.optString(listLayoutKeys.next());
                    if (StringUtils.isBlank(listLayoutField)) {
                        continue;
                    }

                    // raccogli i nomi dei campi sia dall'espressione originale sia da quella tradotta
                    Set<String> listLayoutFields = new HashSet<>();
                    listLayoutFields.addAll((Collection<String>) Operazionale.expressionFieldsNames(listLayoutField).get("local"));

                    // The translated expression can reference different field names than the
                    // original, so the names from both are merged.
                    String listLayoutFieldXLT = SynconeTranslations.get().map(ctx, listLayoutField);
                    listLayoutFields.addAll((Collection<String>) Operazionale.expressionFieldsNames(listLayoutFieldXLT).get("local"));

                    for (String fieldName : listLayoutFields) {
                        // se non è un nome campo, ignoralo
                        if (StringUtils.isBlank(fieldName) || !fieldMap.containsKey(fieldName)) continue;

                        // The field's so_fields row supplies the displayable permission checked
                        // here and the type, style and param data used to build its format
                        // information.
                        ContentValues field = Syncone.getFirst(s.modelForTable("so_fields", new String[] {
                                "fieldname",
                                "fieldtype",
                                "style",
                                "param",
                                "displayable"
                        }, null, "tablename = ? COLLATE NOCASE AND fieldname = ? COLLATE NOCASE", new String[] {
                                tableName,
                                fieldName
                        }));

                        if (field == null) continue;

                        if (s.isUserAllowed(field.getAsLong("displayable"))) {
                            requiredFields.add(fieldName);
                            // When several layout expressions use the same field, the first
                            // definition found is kept for formatting.
                            if (!listLayoutFormatFieldsMap.containsKey(fieldName)) {
                                // memorizza la definizione del campo per il formato
                                listLayoutFormatFieldsMap.put(fieldName, field);
                            }
                        } else {
                            hiddenFields.add(fieldName);
                        }
                    }
                }
                listLayoutTypes.putAll(SynconeUtils.buildFormatInfo(listLayoutFormatFieldsMap.values()));
            }
        } catch (JSONException e) {
            return;
        }
    }

    /**
     * Reads param.fields_data, an array of objects such as {"field":"nome","src":1,"asc":1}. A
     * truthy src makes the field searchable. A non-null asc makes it a sort field, ascending when
     * asc is truthy, and array order sets sort priority. Entries that are not objects, or that
     * have a blank or unknown field, are skipped.
     */
    protected void loadTableOrderingAndSearchFields(Syncone s, Map<String, ContentValues> fieldMap, JSONObject tableParam) {
        // leggi i campi di ordinamento e di ricerca
        JSONArray fieldsData = tableParam.optJSONArray("fields_data");

        if (fieldsData != null) {
            for (int i = 0; i < fieldsData.length(); ++i) {
                JSONObject fieldData = fieldsData.optJSONObject(i);
                if (fieldData == null) continue;

                String field = fieldData.optString("field");
                if (StringUtils.isBlank(field) || !fieldMap.containsKey(field)) continue;

                if (SynconeJSONUtils.optTruthy(fieldData, "src")) searchFields.add(field);

                // isNull is true both for a missing key and for an explicit null, so neither makes
                // the field a sort field.
                if (!fieldData.isNull("asc"))
                    tableOrderingInfos.put(field, SynconeJSONUtils.optTruthy(fieldData, "asc"));
            }
        }
    }

    /**
     * The list is copied so later changes by the caller have no effect; the filter is applied from
     * the next loadData on.
     */
    public void setUsersFilter(List<Integer> usersFilter) {
        predicateUsersFilter = usersFilter == null ? null : new ArrayList<>(usersFilter);
    }

    /**
     * Field types 12 and 27 take their labels from the list linked to the field, and type 21 from
     * the document-state list. Any other type, or a field missing from so_fields, yields an empty
     * map, so no row gets a colour.
     */
    public static Map<String, Integer> getColorEtichettaByValue(Context ctx, Syncone s, String tableName, String field) {
        Map<String, Integer> outMap = new HashMap<>();
        ContentValues vFieldRaw = Syncone.getFirst(s.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE AND fieldname = ? COLLATE NOCASE", new String[] {tableName, field}));
        if (vFieldRaw != null) {
            SynconeCampo vField = new SynconeCampo(vFieldRaw, null, null, null);
            // richiedi l'elenco associato al campo
            if (vField.getTipoCampo() == 12 || vField.getTipoCampo() == 27) {
                String nfield = vField.getNomeCampo();
                String nfname = vField.getNomeTabella();
                String elenco = SynconeElencoProvider.get().elencoGguidForNomeCampo(ctx, nfield, nfname);
                if (elenco != null) {
                    List<SynconeElencoProvider.Item> listEtichette = SynconeElencoProvider.get().listForElenco(ctx, elenco);
                    if (listEtichette != null) for (SynconeElencoProvider.Item etichetta : listEtichette) outMap.put(etichetta.getValue(), etichetta.getColor());
                }
            }
            // se campo stato documento, recupera l'elenco manualmente
            else if (vField.getTipoCampo() == 21) {
                for (SynconeElencoProvider.Item etichetta : SynconeElencoProvider.listForStatoDocumento(vField))
                    outMap.put(etichetta.getValue(), etichetta.getColor());
            }
        }
        return outMap;
    }

    public boolean hasAlberoFilter() {
        return StringUtils.isNotBlank(predicateAlbero);
    }

    /**
     * For node G with descendants D1 and D2, the result is `gguid_T` LIKE 'G' OR `gguid_T` LIKE
     * 'D1' OR `gguid_T` LIKE 'D2'. The values are quoted with sqlEscapeString, and a null node
     * removes the filter.
     */
    public void setAlberoFilter(String alberoFullTableName, SynconeAlberoProvider.Node filterNode) {
        if (filterNode == null) {
            predicateAlbero = null;
        } else {
            predicateAlbero = "`gguid_" + alberoFullTableName + "` LIKE " + DatabaseUtils.sqlEscapeString(filterNode.getGguid());
            for (SynconeAlberoProvider.Node children : filterNode.getDescendants()) {
                predicateAlbero += " OR `gguid_" + alberoFullTableName + "` LIKE " + DatabaseUtils.sqlEscapeString(children.getGguid());
            }
        }
    }

    public boolean getCartVisibility() {
        return cartVisibility;
    }

    /**
     * The list is refreshed only when the value actually changes.
     */
    public void setCartVisibility(boolean cartVisibility) {
        if (this.cartVisibility != cartVisibility) {
            this.cartVisibility = cartVisibility;
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing without a module, because the popup needs the module's gguid.
     */
    private void openCartPopup(DataListItem item) {
        if (modulo != null) {
            String tablename = tableDictionary.getAsString("tablename");
            CartPopupActivity.startActivity(inflater.getContext(), tablename, modulo.getAsString("gguid"), item, true);
        }
    }

    /**
     * The query runs only when loadTable has set a non-empty table dictionary; otherwise the list
     * is cleared and refreshed empty. The predicate is built in this order: base predicate, user
     * filter, tree filter, then the search words.
     */
    public void loadData(Syncone s, String filter) {
        data.clear();

        if (tableDictionary != null && tableDictionary.size() > 0) {
            // The column order comes from a HashSet and is not fixed; rows are read by column
            // name.
            String[] columns = requiredFields.toArray(new String[0]);

            // applica il filtro utente
            String p = predicate + " AND (" + SynconeUsersProvider.getFilterExpressionSQL(predicateUsersFilter) + ")";

            // applica filtro albero
            if (!StringUtils.isBlank(predicateAlbero)) p += " AND (" + predicateAlbero + ")";

            // applica il predicato di ricerca
            if (!StringUtils.isBlank(filter)) p += " AND (" + buildSearchPredicate(filter) + ")";

            Collection<ContentValues> model = s.modelForTable(
                    tableDictionary.getAsString("tablename"),
                    columns,
                    tableOrderingInfos,
                    p,
                    null
            );

            data.addAll(model);
        }

        notifyDataSetChanged();
    }

    /**
     * Unlike loadData, this passes null instead of requiredFields as the column list, skips the
     * tree filter, and leaves data and the list untouched. tableDictionary must already be set by
     * loadTable.
     */
    public List<ContentValues> getDataWithAllColumns(Syncone s, String filter) {
        // applica il filtro utente
        String p = predicate + " AND (" + SynconeUsersProvider.getFilterExpressionSQL(predicateUsersFilter) + ")";

        // applica il predicato di ricerca
        if (!StringUtils.isBlank(filter)) p += " AND (" + buildSearchPredicate(filter) + ")";

        return s.modelForTable(
                tableDictionary.getAsString("tablename"),
                null,
                tableOrderingInfos,
                p,
                null
        );
    }

    /**
     * Runs SUM over totalField with the same user and search filters, plus filterExpression.
     * whereFieldEquals is only passed in the ordering map as an ascending entry. The first result
     * row's v is returned, and 0 when there is no row or the SUM is null, as happens when no row
     * matches.
     */
    public double getTotaleRiepilogativo(Syncone s, String totalField, String whereFieldEquals, String filter, String filterExpression) {
        double total = 0;

        // applica il filtro utente
        String p = predicate + " AND (" + SynconeUsersProvider.getFilterExpressionSQL(predicateUsersFilter) + ")";

        ListOrderedMap<String, Boolean> groupByOrdering = new ListOrderedMap<>();

        // applica il predicato di ricerca
        if (StringUtils.isNotBlank(filter)) p += " AND (" + buildSearchPredicate(filter) + ")";

        // applica filter expression
        if (StringUtils.isNotBlank(filterExpression)) p += " AND (" + filterExpression + ")";

        // ordina per il campo indicato
        if (StringUtils.isNotBlank(whereFieldEquals)) groupByOrdering.put(whereFieldEquals, true);

        // estrai il totale
        ContentValues c = Syncone.getFirst(s.modelForTable(
                tableDictionary.getAsString("tablename"),
                new String[] { "SUM(`" + totalField + "`) AS v" },
                groupByOrdering,
                p,
                null
        ));
        total += ObjectUtils.firstNonNull(c == null ? null : c.getAsDouble("v"), 0.0);

        return total;
    }

    /**
     * Splits the filter on whitespace and requires every word to match at least one search field.
     * For "ros mar" with fields nome and citta it gives ((`nome` LIKE '%ros%' OR `citta` LIKE
     * '%ros%') AND (`nome` LIKE '%mar%' OR `citta` LIKE '%mar%')). With no words or no search
     * fields it returns "(0)", which matches no row.
     */
    private String buildSearchPredicate(String filter) {
        String[] filterParts = StringUtils.split(filter);
        if (filterParts == null || filterParts.length == 0 || searchFields.size() == 0) {
            return "(0)";
        }

        String[] filtersExpr = new String[filterParts.length];
        // The same array is overwritten for each word; it is joined into that word's clause before
        // the next word overwrites it.
        String[] fieldsExpr = new String[searchFields.size()];

        for (int i = 0; i < filterParts.length; ++i) {
            // costruisci l'espressione per i campi
            for (int j = 0; j < searchFields.size(); ++j) {
                // sqlEscapeString quotes the pattern and doubles single quotes; any % or _ typed
                // by the user still acts as a LIKE wildcard.
                fieldsExpr[j] = "`" + searchFields.get(j) + "` LIKE " + DatabaseUtils.sqlEscapeString("%" + filterParts[i] + "%");
            }
            filtersExpr[i] = "(" + StringUtils.join(fieldsExpr, " OR ") + ")";
        }

        return "(" + StringUtils.join(filtersExpr, " AND ") + ")";
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any unknown view type falls back to the normal row layout.
        switch (viewType) {
            case VIEW_TYPE_DATA_COMPACT:
                return new VH(inflater.inflate(R.layout.item_data_list_compact, parent, false));
            case VIEW_TYPE_DATA:
            default:
                return new VH(inflater.inflate(R.layout.item_data_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every position is a data row, so a new DataListItem is built from data on each bind.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_DATA:
            case VIEW_TYPE_DATA_COMPACT:
                onBindViewHolder(holder, getItem(inflater.getContext(), position));
                break;
        }
    }

    /**
     * Public so callers can bind a ready DataListItem without an adapter position. All
     * visibilities are set on every bind, because holders are recycled and would otherwise keep
     * the previous row's state.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, DataListItem item) {
        VH vh = (VH) holder;
        ViewUtils.setVisibility(vh.subtitle, !StringUtils.isBlank(item.subtitle));
        ViewUtils.setVisibility(vh.value, !StringUtils.isBlank(item.value));
        if (vh.cart != null && modulo != null) ViewUtils.setVisibility(vh.cart, cartVisibility);
        if (vh.indexBarSpacer != null) ViewUtils.setVisibility(vh.indexBarSpacer, hasSections());
        if (vh.colore != null) ViewUtils.setVisibility(vh.colore, item.hasEtichetta());
        if (vh.immagine != null) ViewUtils.setVisibility(vh.immagine, item.hasImmagine());

        vh.title.setText(item.title.getText());
        vh.subtitle.setText(item.subtitle);
        vh.value.setText(item.value);

        // espressione del titolo
        if (vh.titleExp != null && item.title.canShowTitleExpression()) {
            vh.titleExp.setText(item.titleExpression);
            vh.titleExp.setVisibility(View.VISIBLE);
        } else if (vh.titleExp != null){
            vh.titleExp.setVisibility(View.GONE);
        }

        // carrello
        if (vh.cart != null && modulo != null && cartVisibility) {
            // The badge shows the cart quantity rounded to a whole number, so 2.6 shows as "3". It
            // becomes INVISIBLE rather than GONE at zero, which keeps the row's layout stable.
            vh.cart.setOnClickListener(v -> openCartPopup(item));
            // se c'è, valutiamo se ci sono articoli
            if (vh.cartBadge != null && cart != null) {
                double itemQuantity = cart.getItemQuantity(item.gguid);
                vh.cartBadge.setVisibility(itemQuantity > 0 ? View.VISIBLE : View.INVISIBLE);
                vh.cartBadge.setText(String.valueOf(Math.round(itemQuantity)));
            }
        }

        // etichetta
        if (vh.colore != null) {
            if (item.hasEtichetta() && item.etichetta != null && etichettaColorByValue.containsKey(item.etichetta)) {
                vh.colore.setBackgroundColor(etichettaColorByValue.get(item.etichetta));
            } else {
                // The transparent fallback clears the colour a recycled holder may still show from
                // an earlier row.
                vh.colore.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // immagine
        if (vh.immagine != null) {
            // The old bitmap is cleared first so a recycled holder never shows another row's image
            // while loadImmagine runs or when the row has none.
            vh.immagine.setImageBitmap(null);
            if (item.hasImmagine() && fileManager != null) {
                item.loadImmagine(inflater.getContext(), database, fileManager, vh.immagine);
            }
        }
    }

    /**
     * Works on a copy of the row, so removing hidden fields or swapping user values never changes
     * data. position must be within data; getDataItem is the variant that returns null past the
     * end.
     */
    public DataListItem getItem(Context context, int position) {
        ContentValues row = new ContentValues(data.get(position));

        // eliminiamo dalla riga i campi che l'utente corrente non deve vedere
        for (String field : hiddenFields) row.remove(field);

        // sostituiamo i valori utente, se richiesto dal modulo
        if (userValueSwapper != null) row = userValueSwapper.getUserRecord(row);

        DataListItem dli = new DataListItem(
                context, tableDictionary.getAsString("tablename"), row, listLayout, listLayoutTypes,
                etichettaField, immagineField, hiddenFields);
        return dli;
    }

    public boolean isDataSearchable() {
        return searchFields.size() > 0;
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public ContentValues getDataItem(int position) {
        // Only the upper bound is checked; a negative position still throws.
        if (position >= data.size()) return null;

        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position has the same view type, chosen by the compact flag.
        return compact ? VIEW_TYPE_DATA_COMPACT : VIEW_TYPE_DATA;
    }

    // SECTION

    public boolean hasSections() {
        // Sections need the show flag, at least one sort field and at least one row.
        return showSections && tableOrderingInfos.size() > 0 && data.size() > 0;
    }

    /**
     * Uses the first sort field's value. For example "Élan" gives "E" after accents are stripped,
     * "3M" gives "#", and an empty or null value gives "#". Returns null when sections are off.
     */
    private String getLetterForSection(int position) {
        if (hasSections()) {
            // sul primo campo
            String title = StringUtils.trimToEmpty(data.get(position).getAsString(tableOrderingInfos.firstKey()));
            int titleLength = title.length();
            if (titleLength == 0) return "#";

            String firstLetter = StringUtils.stripAccents(title.substring(0, 1)).toUpperCase();
            return CharUtils.isAsciiAlpha(firstLetter.charAt(0)) ? firstLetter : "#";
        } else {
            return null;
        }
    }

    // STICKY HEADERS

    @Override
    public long getHeaderId(int position) {
        String letter = getLetterForSection(position);
        // Rows with the same letter share an id, so a new header starts where the letter changes.
        // 'A' gives 65 and '#' gives 35, and -1 is returned when sections are off.
        return letter == null ? -1 : letter.codePointAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderVH(inflater.inflate(R.layout.item_data_list_separator, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderVH headerVH = (HeaderVH) holder;
        headerVH.label.setText(getLetterForSection(position));
    }

    // INDEX BAR

    @Override
    public Object[] getSections() {
        // Rebuilds sectionPositions on every call. If the rows' letters are A, A, C, #, then index
        // 0 is 0, index 2 is 2, index 26 is 3, and all other indexes are -1. When sections are
        // off, an empty array is returned and sectionPositions keeps its previous content.
        if (hasSections()) {
            String[] sections = new String[27];
            for (int i = 0; i < 26; ++i) sections[i] = Character.toString((char) ('A' + i));
            sections[26] = "#";

            int i;
            sectionPositions = new int[27];
            for(i = 0; i < sectionPositions.length; ++i) sectionPositions[i] = -1;

            String l;
            int itemCount = this.getItemCount();
            for(i = 0; i < itemCount; ++i) {
                l = getLetterForSection(i);
                int pos;
                if (l.equals("#")) {
                    pos = 26;
                } else {
                    // The letter is an upper-case ASCII A–Z here, so subtracting 65 ('A') gives
                    // 0–25.
                    pos = l.charAt(0) - 65;
                }
                if (sectionPositions[pos] == -1) {
                    sectionPositions[pos] = i;
                }
            }
            return sections;
        } else {
            return new String[] {};
        }
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Gives -1 for a section with no rows. getSections must have run first, because
        // sectionPositions is only created there.
        return sectionPositions[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Always reports section 0, whatever the position.
        return 0;
    }

}
