/*
 * Shows the records of one module table as a list, an agenda or a gallery with a cart, with up to
 * three summary totals, a tree filter drawer, search and an actions menu. onCreateView binds the
 * views, picks the mode from the module's formtype and builds the adapter that every later load,
 * search and total goes through. load() first clears everything, then opens the current Syncone
 * database and loads the tree, table, totals and data, and closes the database only when its own
 * openDatabase call opened it. Search, tree selection and cart events reload data or refresh the
 * badge through the same adapter. scrolledToToday survives recreation through Icepick, so the
 * agenda jumps to today only once.
 */
package info.done.nios4.moduli;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import icepick.Icepick;
import icepick.State;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.menu.NiosMenu;
import info.done.nios4.moduli.cart.Cart;
import info.done.nios4.moduli.cart.CartManager;
import info.done.nios4.moduli.cart.CartModuloInfo;
import info.done.nios4.moduli.cart.CartSummaryActivity;
import info.done.nios4.moduli.common.DataListAdapter;
import info.done.nios4.moduli.common.DataListAgendaAdapter;
import info.done.nios4.moduli.common.DataListGalleriaAdapter;
import info.done.nios4.moduli.common.ModuloAlberoManager;
import info.done.nios4.moduli.common.ModuloCSVExport;
import info.done.nios4.moduli.common.ModuloFragment;
import info.done.nios4.utils.ui.RecyclerViewItemClickSupport;
import info.done.nios4.utils.ui.SearchView;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeAlberoProvider;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeTable;
import info.done.syncone.SynconeTranslations;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ModuloAnagraficaFragment extends ModuloFragment
                                      implements SearchView.OnSearchListener, RecyclerViewItemClickSupport.OnItemClickListener, ModuloAlberoManager.Listener {
    /**
     * Saved through Icepick in onCreate and onSaveInstanceState. Once true, load() no longer
     * scrolls the agenda, so later reloads keep the user's position.
     */
    @State
    boolean scrolledToToday = false;

    @BindView(R.id.searchView) SearchView search;

    @BindView(R.id.cartIcon) View cartIcon;
    @BindView(R.id.cartButton) View cartButton;
    @BindView(R.id.cartBadge) TextView cartBadge;
    @BindView(R.id.actionsButton) View actionsButton;
    @BindView(R.id.newInsertionButton) View newInsertionButton;
    @BindView(R.id.archivesButton) View archivesButton;
    @BindView(R.id.asListButton) View asListButton;
    @BindView(R.id.asCalendarButton) View asCalendarButton;
    @BindView(R.id.asGalleryButton) View asGalleryButton;
    @BindView(R.id.asMapButton) View asMapButton;
    @BindView(R.id.totaliWrapper) View totaliWrapperView;
    @BindView(R.id.totaleT) View totaleTView;
    @BindView(R.id.totaleTTitle) TextView totaleTTitleView;
    @BindView(R.id.totaleTValue) TextView totaleTValueView;
    @BindView(R.id.totaleP) View totalePView;
    @BindView(R.id.totalePTitle) TextView totalePTitleView;
    @BindView(R.id.totalePValue) TextView totalePValueView;
    @BindView(R.id.totaleN) View totaleNView;
    @BindView(R.id.totaleNTitle) TextView totaleNTitleView;
    @BindView(R.id.totaleNValue) TextView totaleNValueView;
    @BindView(R.id.list) IndexFastScrollRecyclerView list;
    @BindView(R.id.listEmptyWrapper) View listEmptyWrapper;
    @BindView(R.id.listEmptyText) TextView listEmptyLabel;
    @BindView(R.id.listEmptyIcon) ImageView listEmptyIcon;
    @BindView(R.id.listEmpty) View listEmpty;
    @BindView(R.id.content) View content;

    /**
     * Chosen in setupAdapter: a DataListAgendaAdapter for agenda modules and a DataListAdapter
     * otherwise.
     */
    protected DataListAdapter adapter;
    /**
     * Built without a database in onCreateView and clear(). For gallery modules load() replaces it
     * with one built from the open Syncone, and that one decides whether the cart is shown.
     */
    protected CartModuloInfo cartInfo = null;

    /**
     * Holds the tree node that was selected before clear(), so that load() can select it again
     * after alberoManager reloads. load() sets it back to null at the end.
     */
    private String restoreAlberoSelectedNodeGGUID = null;
    private Unbinder unbinder;
    private boolean isAgenda = false;
    private boolean isMap = false;
    private boolean isGallery = false;
    /**
     * Up to three summary totals (T, P, N) read from the module's param JSON. Null means the total
     * is not configured, its field was not found, or the user may not view it.
     */
    private TotaleRiepilogativo totaleT = null, totaleP = null, totaleN = null;

    private ModuloAlberoManager alberoManager;
    /**
     * Worked out in load() from the edit permission and the "rdev" table parameter. It controls
     * the new-insertion button and the tap-to-insert empty placeholder.
     */
    private boolean newInsertionAllowed = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores scrolledToToday before the view exists. The helper ignores a null bundle on
        // first creation.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modulo_anagrafica, container, false);
        unbinder = ButterKnife.bind(this, view);

        // formtype 3, 5 and 6 select agenda, map and gallery mode. Any other value, or a null
        // moduloInfo, leaves all three false, which gives a plain list.
        isAgenda = moduloInfo != null && moduloInfo.getAsInteger("formtype") == 3;
        isMap = moduloInfo != null && moduloInfo.getAsInteger("formtype") == 5;
        isGallery = moduloInfo != null && moduloInfo.getAsInteger("formtype") == 6;
        // Created before setupAdapter because that method reads hasCart() from it. load() rebuilds
        // it with a Syncone for gallery modules.
        cartInfo = new CartModuloInfo(null, moduloInfo);

        alberoManager = new ModuloAlberoManager(view, content, this);

        // Must come after the formtype checks, because isAgenda picks the adapter class. Must come
        // before setupList, which attaches the header decoration and a data observer to this
        // adapter.
        adapter = setupAdapter(inflater);
        list.setAdapter(adapter);
        // The cart button starts hidden. load() shows it only for a gallery module whose cart info
        // reports a cart.
        ViewUtils.setVisibility(cartButton, false);
        ViewUtils.setVisibility(cartBadge, isGallery);

        setModeButtonsVisibility();
        setupList();
        RecyclerViewItemClickSupport.addTo(list)
                                    .setOnItemClickListener(this);

        search.setSearchWhileTyping(true);
        search.setOnSearchListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the cart badge on every start. updateCart does nothing unless the module is a
        // gallery.
        ModuloAnagraficaFragment.this.updateCart();
    }

    public DataListAdapter setupAdapter(LayoutInflater inflater) {
        // Used only by DataListAdapter; the agenda adapter is built without this flag.
        boolean galleryHasCart = this.cartInfo != null && this.cartInfo.hasCart();
        return this.isAgenda
             ? new DataListAgendaAdapter(inflater, moduloInfo)
             : new DataListAdapter(inflater, moduloInfo, galleryHasCart);
    }

    public void setupList() {
        Context current = requireActivity();

        list.setLayoutManager(new LinearLayoutManager(current));
        // Stays hidden until load() finds out whether the adapter has sections.
        list.setIndexBarVisibility(false);
        // Masks off the alpha byte of the theme colour and formats the remaining 24 bits as hex.
        // For example, 0xFF1A2B3C & 0xFFFFFF = 0x1A2B3C gives "#1A2B3C", the string form the index
        // bar setters take.
        list.setIndexBarTextColor(String.format("#%06X", (0xFFFFFF & ResourcesCompat.getColor(getResources(), R.color.text_light, current.getTheme()))));
        list.setIndexBarColor(String.format("#%06X", (0xFFFFFF & ResourcesCompat.getColor(getResources(), R.color.background, current.getTheme()))));
        list.setIndexBarTransparentValue(0.75f);
        list.setIndexBarCornerRadius(getResources().getDimensionPixelSize(R.dimen.list_index_border_radius));
        list.setIndexbarMargin(getResources().getDimensionPixelSize(R.dimen.list_index_margin));
        list.setIndexbarWidth(getResources().getDimensionPixelSize(R.dimen.list_index_bar_width));

        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        list.addItemDecoration(headersDecor);
        // Runs only on whole-data-set changes, such as notifyDataSetChanged, not on range
        // notifications. It drops the cached sticky headers so they are rebuilt from the new
        // items, and re-checks the empty placeholder.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
                updateListEmptyVisibility();
            }
        });

        DividerItemDecoration divider = new DividerItemDecoration(current, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(current, R.drawable.list_divider));
        list.addItemDecoration(divider);
    }

    public void setModeButtonsVisibility() {
        // The list button is always hidden. Only the button for the module's own mode is shown,
        // and clicking any of these buttons calls reloadAsList(false).
        ViewUtils.setVisibility(asListButton, false);
        ViewUtils.setVisibility(asCalendarButton, isAgenda);
        ViewUtils.setVisibility(asMapButton, isMap);
        ViewUtils.setVisibility(asGalleryButton, isGallery);
    }

    /*
     |----------------------------------------------------------------------
     | Database loading
     |----------------------------------------------------------------------
     */

    @Override
    public void load() {
        // Clearing first means the screen is left empty, not showing old rows, when no context or
        // database is available.
        clear();

        if (getContext() == null) {
            return;
        }

        Syncone syncone = DatabaseManager.getCurrentSyncone(getContext());
        if (syncone == null) {
            return;
        }

        // openDatabase reports whether this call opened the database. Every exit path below closes
        // it only in that case, so a database that was already open stays open.
        boolean justOpened = syncone.openDatabase();

        if (tableInfo != null) {

            // When the module's column flag does not match whether this is a
            // ModuloAnagraficaColonneFragment, loading stops and reload() is called instead. The
            // database is closed first if this call opened it.
            if (moduloInfo != null && ModuloAnagraficaColonneFragment.isColonne(moduloInfo) != this instanceof ModuloAnagraficaColonneFragment) {
                reload();
                if (justOpened) {
                    syncone.closeDatabase();
                }
                return;
            }

            if (moduloInfo != null) {
                alberoManager.load(syncone, moduloInfo);
                // Selects the node saved by clear() again, so a data refresh keeps the same tree
                // folder selected.
                if (restoreAlberoSelectedNodeGGUID != null) {
                    alberoManager.setSelectedNodeFromGGUID(restoreAlberoSelectedNodeGGUID);
                }
            }

            adapter.setModulo(moduloInfo);
            adapter.loadTable(syncone, tableInfo, eli, arc);

            ViewUtils.setVisibility(search, adapter.isDataSearchable());
            // Clears a query left over from an earlier searchable state. Otherwise loadData below
            // would filter a list whose search box is hidden.
            if (!adapter.isDataSearchable() && !StringUtils.isEmpty(search.getQuery())) {
                search.setQuery("");
            }

            // Turned off exactly when the adapter has sections, which is the same case in which
            // the index bar is shown a few lines below.
            list.setVerticalScrollBarEnabled(!adapter.hasSections());

            if (moduloInfo != null) {
                try {
                    // Each total reads its title, value field and SQL keys from this JSON, and all
                    // three share the TOTDATA date key. Malformed JSON only logs a warning and
                    // leaves the totals null, as clear() set them.
                    JSONObject param = new JSONObject(moduloInfo.getAsString("param"));
                    totaleT = loadTotaleRiepilogativo(syncone, param, "TEXTTOT", "FIELDT", "TOTDATA", "FSQL");
                    totaleP = loadTotaleRiepilogativo(syncone, param, "TEXTP", "FIELDP", "TOTDATA", "FSQLP");
                    totaleN = loadTotaleRiepilogativo(syncone, param, "TEXTN", "FIELDN", "TOTDATA", "FSQLN");

                    ViewUtils.setVisibility(totaleTView, totaleT != null);
                    ViewUtils.setVisibility(totalePView, totaleP != null);
                    ViewUtils.setVisibility(totaleNView, totaleN != null);
                } catch (JSONException e) {
                    Timber.w(e);
                }
            }

            // The wrapper is shown when at least one total is left. updateListEmptyVisibility
            // hides it again while the empty placeholder is visible.
            ViewUtils.setVisibility(totaliWrapperView, (totaleT != null || totaleP != null || totaleN != null));

            adapter.loadData(syncone, search.getQuery());
            // false means the T total is computed as well. search() passes true, so T, which
            // ignores the query, stays unchanged while the user types.
            updateTotaliRiepilogativi(false);
            list.setIndexBarVisibility(adapter.hasSections());

            // Runs only on the first load. When the agenda adapter returns -1 for today the list
            // keeps its position, but the flag is still set, so no later load tries again.
            if (isAgenda && !scrolledToToday) {
                DataListAgendaAdapter agendaAdapter = (DataListAgendaAdapter)adapter;
                int todayPosition = agendaAdapter.getDatePosition(new Date());

                Timber.i("Today is at position %d in the list", todayPosition);
                if (todayPosition > -1) {
                    list.scrollToPosition(todayPosition);
                }

                scrolledToToday = true;
            }

            // Rebuilds the cart info now that a database is open. If its hasCart() differs from
            // the adapter's cart flag and the adapter is a DataListGalleriaAdapter, the list is
            // rebuilt through reload() and the rest of load() is skipped.
            if (isGallery && moduloInfo != null) {
                cartInfo = new CartModuloInfo(syncone, moduloInfo);

                if (adapter.getCartVisibility() != cartInfo.hasCart()) {
                    adapter.setCartVisibility(cartInfo.hasCart());

                    if (adapter instanceof DataListGalleriaAdapter) {
                        reload();
                        if (justOpened) {
                            syncone.closeDatabase();
                        }
                        return;
                    }
                }
            }
        }

        // Reset before the check, so a missing table info leaves insertion disabled.
        this.newInsertionAllowed = false;
        if (getTableInfo() != null) {
            SynconeTable table = new SynconeTable(getTableInfo());
            // Insertion needs the user's edit permission on the table and no truthy "rdev" in the
            // table parameters.
            this.newInsertionAllowed = syncone.isUserAllowed(table.getPermessiEditazione()) &&
                                       !SynconeJSONUtils.optTruthy(table.getParametriOrEmpty(), "rdev");
        }

        ViewUtils.setVisibility(newInsertionButton, newInsertionAllowed());
        ViewUtils.setVisibility(archivesButton, syncone.hasArchivi() || syncone.hasCestino());
        ViewUtils.setVisibility(cartButton, isGallery && cartInfo != null && cartInfo.hasCart());

        updateListEmptyVisibility();
        refreshScriptsAzioneProgrammaUI();

        if (justOpened) {
            syncone.closeDatabase();
        }

        // The saved node is used by this load only. Later loads take a fresh value from clear().
        restoreAlberoSelectedNodeGGUID = null;
    }

    /*
     |----------------------------------------------------------------------
     | Albero folders
     |----------------------------------------------------------------------
     */

    @Override
    public void onAlberoNodoSelected(String nomeCampoAlbero, SynconeAlberoProvider.Node nodoSelezionato) {
        // Only applies the tree filter and reruns the query with the current search text. It
        // returns early if there is no database or no adapter.
        Syncone syncone = DatabaseManager.getCurrentSyncone(requireContext());
        if (syncone == null || adapter == null) {
            return;
        }

        adapter.setAlberoFilter(nomeCampoAlbero, nodoSelezionato);
        adapter.loadData(syncone, search.getQuery());
    }

    /*
     |----------------------------------------------------------------------
     | Totali riepilogativi
     |----------------------------------------------------------------------
     */

    private TotaleRiepilogativo loadTotaleRiepilogativo(Syncone syncone, JSONObject modalita, String popTitolo, String popField, String campoData, String sqlField) {
        // Returns null unless the value field exists in so_fields for this table and the user has
        // view permission on it. Callers treat null as "no total".
        TotaleRiepilogativo newTot = new TotaleRiepilogativo(syncone, tableName, modalita, popTitolo, popField, campoData, sqlField);
        return newTot.isValid() && syncone.isUserAllowed(newTot.getCampoValore().getPermessiVisualizzazione()) ? newTot : null;
    }

    /*
     |----------------------------------------------------------------------
     | Search
     |----------------------------------------------------------------------
     */

    @Override
    public void search(String searchTerms) {
        // Search calls that arrive while the fragment is not added are ignored, because
        // requireActivity would throw.
        if (this.isAdded()) {
            Syncone syncone = DatabaseManager.getCurrentSyncone(requireActivity());
            if (syncone != null) {
                boolean justOpened = syncone.openDatabase();

                adapter.loadData(syncone, searchTerms);
                // true skips the T total, which does not use the search text, and refreshes P and
                // N, which use the current query.
                updateTotaliRiepilogativi(true);

                if (justOpened) {
                    syncone.closeDatabase();
                }
            }

            updateListEmptyVisibility();
        }
    }

    /*
     |----------------------------------------------------------------------
     | Item clicks
     |----------------------------------------------------------------------
     */

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // The row is resolved through the adapter. A position with no data row gives null, and the
        // click is then ignored.
        ContentValues data = adapter.getDataItem(position);
        if (data != null) {
            String ggUID = data.getAsString("gguid");
            Timber.i("Clicked item %s in table %s", ggUID, tableName);

            // Opens the detail editor for the row's gguid in this fragment's table.
            DettaglioActivity.startActivityForEditing(requireActivity(), tableName, ggUID);
        }
    }

    /*
     |----------------------------------------------------------------------
     | Totali riepilogativi
     |----------------------------------------------------------------------
     */

    private void updateTotaliRiepilogativi(boolean searching) {
        if (!isAdded()) {
            return;
        }

        Context context = requireContext();
        Syncone syncone = DatabaseManager.getCurrentSyncone(context);
        if (syncone == null) {
            return;
        }

        boolean justOpened = syncone.openDatabase();

        if (totaleT != null && !searching) {
            // T passes null as the search text, so it totals without the query. P and N below pass
            // the current query, so they follow the search. Each value is formatted by the value
            // field's type.
            double valore = adapter.getTotaleRiepilogativo(syncone, totaleT.campoValore, totaleT.campoData, null, totaleT.sql);
            totaleTTitleView.setText(totaleT.titolo);
            totaleTValueView.setText(totaleT.formatValore(context, valore));
        }
        if (totaleP != null) {
            double valore = adapter.getTotaleRiepilogativo(syncone, totaleP.campoValore, totaleP.campoData, search.getQuery(), totaleP.sql);
            totalePTitleView.setText(totaleP.titolo);
            totalePValueView.setText(totaleP.formatValore(context, valore));
        }
        if (totaleN != null) {
            double valore = adapter.getTotaleRiepilogativo(syncone, totaleN.campoValore, totaleN.campoData, search.getQuery(), totaleN.sql);
            totaleNTitleView.setText(totaleN.titolo);
            totaleNValueView.setText(totaleN.formatValore(context, valore));
        }

        if (justOpened) {
            syncone.closeDatabase();
        }
    }

    protected void updateListEmptyVisibility() {
        // The placeholder shows only when there are no items and the query is blank. For example,
        // 0 items with the query "abc" gives false, so an empty search result does not show it.
        boolean visible = adapter.getItemCount() == 0 && StringUtils.isBlank(search.getQuery());
        ViewUtils.setVisibility(listEmptyWrapper, visible);
        // The totals are hidden while the placeholder is visible, even when some are configured.
        ViewUtils.setVisibility(totaliWrapperView, (!visible && (totaleT != null || totaleP != null || totaleN != null)));

        // The placeholder becomes a tap-to-insert prompt only when insertion is allowed, eli is
        // false, arc is 0 and no tree filter is active. Otherwise it shows a plain empty label
        // with no icon and no click handler.
        if (this.newInsertionAllowed && !eli && arc == 0 && !adapter.hasAlberoFilter()) {
            SynconeTable table = null;
            if (getTableInfo() != null) {
                table = new SynconeTable(getTableInfo());
            }

            // Uses the table's translated new-item label when table info exists, and a generic
            // string otherwise.
            listEmptyLabel.setText(table != null ? SynconeTranslations.get().map(getContext(), table.getEtichettaNuovo()) : getString(R.string.NEW_INSERTION));
            listEmptyIcon.setVisibility(View.VISIBLE);
            listEmptyIcon.setImageResource(R.drawable.add_300);
            listEmpty.setEnabled(true);
            listEmpty.setOnClickListener(v -> newInsertion());
        }
        else {
            listEmptyLabel.setText(R.string.EDITING_FIELD_EMPTY);
            listEmptyIcon.setVisibility(View.GONE);
            listEmpty.setEnabled(false);
            listEmpty.setOnClickListener(null);
        }
    }

    /*
     |----------------------------------------------------------------------
     | Cart
     |----------------------------------------------------------------------
     */

    public void updateCart() {
        // Only gallery modules have a cart. The Syncone is needed to fetch this module's cart from
        // CartManager.
        if (isGallery && this.moduloInfo != null) {
            Syncone syncone = DatabaseManager.getCurrentSyncone(requireContext());
            if (syncone != null) {
                // false: a plain refresh does not animate the icon. Only cart-change events do.
                updateCart(CartManager.get().getCart(syncone, moduloInfo), false);
            }
        }
    }

    public void updateCart(Cart cart, boolean highlightIcon) {
        if (isGallery) {
            // Rebinds the rows so each one shows the new cart contents while the cart controls are
            // visible.
            if (adapter.getCartVisibility()) {
                adapter.notifyDataSetChanged();
            }
            int itemsCount = cart.countItems();
            // INVISIBLE rather than GONE keeps the badge's space in the layout when the cart is
            // empty.
            cartBadge.setVisibility(itemsCount > 0 ? View.VISIBLE : View.INVISIBLE);
            cartBadge.setText(String.valueOf(itemsCount));

            if (highlightIcon) {
                Animation pulse = AnimationUtils.loadAnimation(requireContext(), R.anim.icon_pulse);
                cartIcon.startAnimation(pulse);
            }
        }
    }

    /**
     * Receives cart changes on the main thread, so the views can be updated directly, and pulses
     * the cart icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onCartUpdated(CartManager.CartUpdated newCart) {
        updateCart(newCart.getCart(), true);
    }

    @OnClick(R.id.cartButton)
    void cartClick(View view) {
        if (cartInfo != null && moduloInfo != null) {
            // Opens the cart summary for this table and the module's gguid. It requires a
            // cartInfo, although only moduloInfo is passed on.
            CartSummaryActivity.startActivity(requireContext(), tableName, moduloInfo.getAsString("gguid"));
        }
    }

    /*
     |----------------------------------------------------------------------
     | Actions
     |----------------------------------------------------------------------
     */

    @Override
    public boolean newInsertionAllowed() {
        return this.newInsertionAllowed;
    }

    @Override
    @OnClick(R.id.newInsertionButton)
    public void newInsertion() {
        super.newInsertion();
    }

    @Override
    public boolean hasExportCsv() {
        // Gallery modules offer no CSV export. This also decides the export menu item and part of
        // the actions button visibility.
        return !isGallery;
    }


    @OnClick(R.id.asListButton)
    void asList() {
        reloadAsList(true);
    }

    @OnClick({R.id.asCalendarButton, R.id.asMapButton, R.id.asGalleryButton})
    void asMode() {
        reloadAsList(false);
    }

    @OnClick(R.id.actionsButton)
    void showActions(View view) {
        NiosMenu menu = NiosMenu.create();
        Activity activity = requireActivity();

        ModuloAnagraficaFragment self = ModuloAnagraficaFragment.this;
        if (hasExportCsv()) {
            // Runs when the menu item is chosen and fetches the database at that moment. Fields
            // are this table's so_fields rows whose displayable bitmask shares a bit with the
            // user's permission; for example 6 & 2 = 2 != 0 keeps the field. Rows come from the
            // adapter with all columns for the current query.
            buildExportCsvMenuItem(menu, (index, title) -> {
                Syncone syncone = DatabaseManager.getCurrentSyncone(activity);
                if (syncone != null) {
                    List<ContentValues> fields = syncone.modelForTable("so_fields", null, null,
                            "tablename = ? COLLATE NOCASE AND displayable & ? != 0",
                            new String[] {tableName, String.valueOf(syncone.getUserPermission())});

                    List<ContentValues> datas = adapter.getDataWithAllColumns(syncone, search.getQuery());
                    // The file title falls back to the table name when the module title is blank.
                    ModuloCSVExport.export(self.requireActivity(), datas, fields,
                            StringUtils.defaultIfBlank(getTitle(), tableName),
                            true, null, true);
                }
            });
        }
        buildScriptsAzioneProgrammaMenuItem(menu);
        buildSvuotaCestinoMenuItem(menu);

        menu.showAsPopup(requireContext(), view, 250, true);
    }

    @OnClick(R.id.archivesButton)
    void showArchives(View view) {
        showArchivesMenu(view);
    }

    @Override
    public void refreshScriptsAzioneProgrammaUI() {
        // Hides the button when the menu would be empty: no export, no hasScriptsAzione entry and
        // no hasSvuotaCestino entry.
        ViewUtils.setVisibility(actionsButton, hasExportCsv() || hasScriptsAzione() || hasSvuotaCestino());
    }

    /*
     |----------------------------------------------------------------------
     | Misc
     |----------------------------------------------------------------------
     */

    @Override
    public void clear() {
        // Saves the selected tree node before the tree is cleared, so the next load() can restore
        // it.
        restoreAlberoSelectedNodeGGUID = alberoManager.getSelectedNodeGGUID();
        alberoManager.clear();

        adapter.clearData();
        totaleT = null;
        totaleP = null;
        totaleN = null;

        ViewUtils.setVisibility(totaliWrapperView, false);

        // The index bar follows the now-empty adapter's hasSections().
        list.setIndexBarVisibility(adapter.hasSections());
        updateListEmptyVisibility();

        // Replaces any database-backed cart info with one built without a Syncone. load() rebuilds
        // it for galleries.
        cartInfo = new CartModuloInfo(null, moduloInfo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife view bindings. The bound fields must not be used again until
        // onCreateView binds them anew.
        unbinder.unbind();
    }

    @Override
    public boolean onBackPressed() {
        // A back press first closes the tree drawer if it is open and is consumed there. Only
        // otherwise does the parent handle it.
        if (alberoManager.closeDrawer()) {
            return true;
        }

        return super.onBackPressed();
    }

    /*
     |----------------------------------------------------------------------
     | TotaleRiepilogativo
     |----------------------------------------------------------------------
     */

    private static class TotaleRiepilogativo {
        private String titolo;
        private String campoValore;
        private String campoData;
        private String sql;
        /**
         * Looked up in so_fields by table and by the processed value field name. It is null when
         * no such field exists, which makes isValid() false.
         */
        private final SynconeCampo campoValoreSyncone;

        public TotaleRiepilogativo(Syncone syncone, String table, JSONObject modalita, String popTitolo, String popField, String campoData, String sqlField) {
            // Missing JSON keys become empty strings through optString. An unconfigured total
            // therefore ends up with a blank value field and fails isValid().
            this(syncone, table, modalita.optString(popTitolo), modalita.optString(popField), modalita.optString(campoData), modalita.optString(sqlField));
        }

        public TotaleRiepilogativo(Syncone syncone, String table, String titolo, String campoValore, String campoData, String sql) {
            this.titolo = titolo;
            // Both field names pass through Operazionale.nomeCampoInChiaveEspressione. The
            // processed value name is the one used in the so_fields lookup and in the adapter's
            // total queries.
            this.campoValore = Operazionale.nomeCampoInChiaveEspressione(campoValore);
            this.campoData = Operazionale.nomeCampoInChiaveEspressione(campoData);
            this.sql = sql;

            // Table and field names match case-insensitively, and getFirst keeps only the first
            // matching row.
            ContentValues fieldCV = Syncone.getFirst(
                syncone.modelForTable("so_fields",
                                      null,
                                      null,
                                      "tablename = ? COLLATE NOCASE AND fieldname = ? COLLATE NOCASE",
                                      new String[]{table, this.campoValore}));

            this.campoValoreSyncone = fieldCV != null ? new SynconeCampo(fieldCV, null, null, null) : null;
        }

        public boolean isValid() {
            return campoValoreSyncone != null && StringUtils.isNotBlank(this.campoValore);
        }

        public String formatValore(Context context, Object value) {
            // Needs a valid total, since it dereferences campoValoreSyncone. The value is
            // described using the field's type, its parameters and its style.
            return SynconeCampoView.valueDescriptionForTipoCampo(context, campoValoreSyncone.getTipoCampo(), value, campoValoreSyncone.getJsonParametri(), campoValoreSyncone.getJsonStile());
        }

        public SynconeCampo getCampoValore() {
            return campoValoreSyncone;
        }
    }

}
