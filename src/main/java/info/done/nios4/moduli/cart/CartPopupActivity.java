/*
 * Shows one catalog item in a popup with its images, an optional list of variants and cart
 * controls, so the user can change the quantity the cart holds for the item or for each variant.
 * onCreate reads the extras written by startActivity, resolves the module, its cart settings and
 * the cart, then runs loadItemInfo, loadItemImages, loadVarianti and loadCartUI in that order
 * inside one database session. Every quantity change goes through cartSetQuantity, which writes to
 * the Cart either directly or through a configured script. The screen is redrawn by updateCart,
 * which runs in onStart and on each CartUpdated event received while the activity is started. The
 * main image and the gallery thumbnails share currentImageIndex to know which image is selected.
 */
package info.done.nios4.moduli.cart;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.palette.graphics.Target;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.moduli.common.DataListItem;
import info.done.nios4.moduli.common.ModuloUtils;
import info.done.nios4.moduli.common.UserValueSwapper;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;
import info.done.nios4.script.Script;
import info.done.nios4.script.ScriptLibrary;
import info.done.nios4.script.ScriptUtils;
import info.done.nios4.utils.ui.ActivityUtils;
import info.done.nios4.utils.ui.ImageViewUtils;
import info.done.nios4.utils.ui.ImageViewerActivity;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.nios4.utils.ui.RecyclerViewItemClickSupport;
import info.done.nios4.utils.ui.SpinnerUtils;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeFileManager;
import info.done.syncone.SynconeTranslations;
import info.done.syncone.SynconeUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Schermata di selezione di un'item destinato al cart.
 */
public class CartPopupActivity extends ReminderNotificationReceiverActivity implements ScriptLibrary.Program.Implementation {

    // ----------------------------------------------------------------------------------------
    // region DATA
    public static void startActivity(Context context, String tablename, String moduloGGUID, DataListItem item, boolean goToSummary) {
        // These extras are read back by name: tablename, modulo_gguid and item in onCreate,
        // cart_summary in cartClick; item is read with getSerializableExtra, so it must travel as
        // a Serializable.
        Intent intent = new Intent(context, CartPopupActivity.class);
        intent.putExtra("tablename", tablename);
        intent.putExtra("modulo_gguid", moduloGGUID);
        intent.putExtra("item", item);
        intent.putExtra("cart_summary", goToSummary);
        context.startActivity(intent);
    }
    // endregion

    // ----------------------------------------------------------------------------------------
    // region VIEW DATA

    @BindView(R.id.toolbar_title) TextView toolbarTitle;

    /**
     * Filled from the intent's item in loadItemInfo and hidden there when their text is blank.
     */
    @BindView(R.id.title) TextView title;
    @BindView(R.id.subtitle) TextView subtitle;
    @BindView(R.id.value) TextView value;

    /**
     * The progress view is shown while loadImage waits for a file; the thumbnail strip is shown
     * only when the item has at least two images.
     */
    @BindView(R.id.image_progress) View imageProgress;
    @BindView(R.id.image) ImageView image;
    @BindView(R.id.image_gallery_wrapper) View imageGalleryWrapper;
    @BindView(R.id.image_gallery_thumbs) RecyclerView imageGalleryThumbs;

    /**
     * Variant section: loadCartUI shows the wrapper only when variants were loaded, and the filter
     * spinner only when the variants were also grouped.
     */
    @BindView(R.id.varianti_list_wrapper) View variantiListWrapper;
    @BindView(R.id.varianti_list_title) TextView variantiListTitle;
    @BindView(R.id.varianti_list_filter) Spinner variantiListFilter;
    @BindView(R.id.varianti_list) RecyclerView variantiList;

    /**
     * Item-level controls, shown only when the item has no variants; with variants, cartQuantity
     * shows the item total instead.
     */
    @BindView(R.id.cart_remove) View cartRemove;
    @BindView(R.id.cart_add) View cartAdd;
    @BindView(R.id.cart_quantity) TextView cartQuantity;
    @BindView(R.id.cart_quantity_button) TextView cartQuantityButton;

    // endregion

    // ----------------------------------------------------------------------------------------
    // region DATABASE

    private ContentValues moduloInfo;
    /**
     * Set inside the try block of onCreate; if any lookup fails the activity finishes before these
     * fields are used.
     */
    private CartModuloInfo cartInfo;
    private Cart cart;
    private DataListItem item;
    private String tableName;

    private SynconeFileManager fileManager = null;
    /**
     * File identifiers in display order: the item's own list image first, when present, then the
     * linked table images. Gallery positions and currentImageIndex index into this list.
     */
    private List<String> itemImagesGGUIDs = new ArrayList<>();
    /**
     * -1 means no image has been selected yet; imageZoom ignores taps while it stays -1.
     */
    private int currentImageIndex = -1;
    /**
     * Placeholder until onCreate reads the color resource; applied behind the image and when an
     * image fails to load.
     */
    private int defaultImageBackgroundColor = 0xff000000;
    private GalleryAdapter galleryAdapter = null;
    /**
     * Holds the main image callback strongly, because fileManager receives only a WeakReference to
     * it; without this field the callback could be collected before the file arrives.
     */
    private SynconeFileManager.FileCallback thumbCallback = null;

    /**
     * Rows currently shown in the variant list: every loaded variant, or only the group picked in
     * the filter spinner.
     */
    private List<ContentValues> variantiListItems = new ArrayList<>();
    private JSONObject variantiListLayout = null;
    /**
     * Format info keyed by field name, built from the so_fields rows of the variants table and
     * handed to each DataListItem.
     */
    private Map<String, Map<String, Object>> variantiListLayoutTypes = new HashMap<>();
    private String variantiListLayoutImmagineField = null;
    private VariantiAdapter variantiListAdapter = null;

    /**
     * Names of variant fields the current user may not display; DataListItem receives them when
     * building each row.
     */
    private HashSet<String> variantiHiddenFields = new HashSet<>();

    private Syncone syncone = null;
    private UserValueSwapper userValueSwapper = null;

    /**
     * Variant rows grouped by the value of the filter field, kept in the order each value first
     * appears, so spinner position i maps to key i and to getValue(i). An empty map means no
     * filtering.
     */
    private ListOrderedMap<String, List<ContentValues>> variantiListItemsFilterMap = new ListOrderedMap<>();

    // endregion

    // ----------------------------------------------------------------------------------------
    // region CONTROLLER

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_popup);
        // Views must be bound before the loaders below write to them.
        ButterKnife.bind(this);

        // The fade transition is applied only on first creation, not when the activity is
        // recreated from saved state.
        if(savedInstanceState==null) {
            ActivityUtils.overrideTransitionOpenWithFade(this);
        }

        imageProgress.setVisibility(View.GONE);
        defaultImageBackgroundColor = getResources().getColor(R.color.cart_popup_image_bg_default);

        // Any failure here (no current database, unknown module, unreadable intent) shows a
        // generic error and closes the screen, so the loaders can rely on every field being set.
        try {
            syncone = DatabaseManager.getCurrentSynconeNN(this);
            // modelForTable gives null when no so_forms row matches the module gguid; the explicit
            // throw sends that case to the catch block.
            if((moduloInfo = syncone.modelForTable("so_forms", getIntent().getStringExtra("modulo_gguid")))==null) throw new NullPointerException();
            cartInfo = new CartModuloInfo(syncone, moduloInfo);
            tableName = getIntent().getStringExtra("tablename");
            fileManager = SynconeFileManager.get(this, syncone.getDatabase());
            cart = CartManager.get().getCart(syncone, moduloInfo);
            item = (DataListItem)getIntent().getSerializableExtra("item");
        }
        catch(Exception e) {
            Timber.e(e);
            Toast.makeText(this, R.string.GENERIC_ERROR, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The close runs only when openDatabase returned true, so the four loaders share one open
        // session and the open and close stay paired.
        final boolean dbOpen = syncone.openDatabase();

        loadItemInfo();
        loadItemImages();
        // loadVarianti must come before loadCartUI, because hasSelezioneSecondaria reads the lists
        // that loadVarianti fills.
        loadVarianti();
        loadCartUI();

        if(dbOpen) syncone.closeDatabase();
    }

    /**
     * Copies the item's title, subtitle and value from the intent's DataListItem; the title is
     * also shown in the toolbar.
     */
    private void loadItemInfo() {
        // Titolo
        title.setText(item.title.getText());
        toolbarTitle.setText(item.title.getText());

        // Sottotitolo
        subtitle.setText(item.subtitle);

        // Campo sulla destra
        value.setText(item.value);

        // Nascondi i campi vuoti
        ViewUtils.setVisibility(title, StringUtils.isNotBlank(title.getText().toString()));
        // Visibility is decided from the text actually set, so null, empty or whitespace-only
        // values all hide their view.
        ViewUtils.setVisibility(subtitle, StringUtils.isNotBlank(subtitle.getText().toString()));
        ViewUtils.setVisibility(value, StringUtils.isNotBlank(value.getText().toString()));
    }

    /**
     * Builds itemImagesGGUIDs from the item's list image and from the rows of a linked images
     * table, then sets up the thumbnail strip and shows the first image.
     */
    private void loadItemImages() {
        // Immagine campo definito come "immagine nella lista"
        if(item.hasImmagine()) {
            // getFileGGUIDFromCampoValue yields null for a field value that holds no file; such
            // values add nothing to the list.
            String fileGGUID = SynconeFileManager.getFileGGUIDFromCampoValue(item.immagine);
            if(fileGGUID!=null) itemImagesGGUIDs.add(fileGGUID);
        }

        // Immagini tabella collegata
        try {
            // The module's param JSON may name a linked images table and the field holding each
            // image; if either name is blank this step is skipped, and malformed JSON skips it
            // silently.
            JSONObject param = new JSONObject(moduloInfo.getAsString("param"));
            String tableImagesTablename = param.optString("oo_tableimages");
            String tableImagesFieldname = Operazionale.nomeCampoInChiaveEspressione(param.optString("oo_fieldtableimages"));
            if(StringUtils.isNoneBlank(tableImagesTablename, tableImagesFieldname)) {
                // Only rows whose gguidp matches the item's gguid through LIKE and whose eli flag
                // is 0 are read, and only the image field is fetched.
                List<ContentValues> tableImagesRecords = syncone.modelForTable(tableImagesTablename, new String[] {tableImagesFieldname}, null, "gguidp LIKE ? AND eli = 0", new String[] {item.gguid});
                for(ContentValues tableImagesRecord : tableImagesRecords) {
                    String fileGGUID = SynconeFileManager.getFileGGUIDFromCampoValue(tableImagesRecord.getAsString(tableImagesFieldname));
                    if(fileGGUID!=null) itemImagesGGUIDs.add(fileGGUID);
                }
            }
        }
        catch (JSONException ignored) {}

        // Galleria
        if(itemImagesGGUIDs.size() > 1) {
            galleryAdapter = new GalleryAdapter();
            imageGalleryThumbs.setAdapter(galleryAdapter);
            imageGalleryThumbs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // With no item animator, the border changes triggered by notifyItemChanged redraw
            // without a change animation.
            imageGalleryThumbs.setItemAnimator(null);
            // Tapping thumbnail n calls loadImage(n), since adapter positions match indexes in
            // itemImagesGGUIDs.
            RecyclerViewItemClickSupport.addTo(imageGalleryThumbs).setOnItemClickListener((recyclerView, position, v) -> loadImage(position));
        }

        // Carica la prima immagine
        if(!itemImagesGGUIDs.isEmpty()) loadImage(0);

        // Nascondi wrapper galleria se non ci sono immagini da mostrare
        // Nascondi figli del wrapper galleria se non c'è più di una immagine
        ViewUtils.setVisibility(imageGalleryWrapper, itemImagesGGUIDs.size() > 0);
        // With exactly one image the wrapper stays visible but the thumbnail strip is hidden.
        ViewUtils.setVisibility(imageGalleryThumbs, itemImagesGGUIDs.size() > 1);
    }

    /**
     * Runs only when the module declares a variants table. If that table has no so_tables row,
     * nothing is loaded, the list stays empty and hasSelezioneSecondaria returns false.
     */
    private void loadVarianti() {
        if(cartInfo.hasVarianti()) {
            String variantiTablename = cartInfo.getVariantiTablename();
            // Table names are compared case-insensitively, and getFirst takes the first matching
            // row.
            ContentValues variantiTableInfo = Syncone.getFirst(syncone.modelForTable("so_tables", null, null, "tablename = ? COLLATE NOCASE", new String[] {variantiTablename}));
            if(variantiTableInfo!=null) {
                // Uses the translated table label, falling back to the raw table name when the
                // translation is blank.
                variantiListTitle.setText(
                        StringUtils.defaultIfBlank(SynconeTranslations.get().map(this, variantiTableInfo.getAsString("tablelabel")),variantiTablename)
                );

                try {
                    // A blank param is read as an empty JSON object, so the list_layout lookup
                    // below simply yields nothing; the layout is then merged with the module's
                    // settings.
                    JSONObject param = new JSONObject(StringUtils.defaultIfBlank(variantiTableInfo.getAsString("param"), "{}"));
                    variantiListLayout = ModuloUtils.mergeListLayoutWithModulo(param.optJSONObject("list_layout"), moduloInfo, true);
                    // When the layout has an image key, its expression key is turned into the
                    // field name that DataListItem uses for each row's image.
                    if(variantiListLayout.has("image")) variantiListLayoutImmagineField = Operazionale.nomeCampoInChiaveEspressione(variantiListLayout.optString("image"));
                    if(variantiListLayout!=null) {
                        // Each so_fields row is used twice: for the format info, and for the
                        // visibility check that puts fields whose displayable value the user is
                        // not allowed into variantiHiddenFields.
                        List<ContentValues> fields = syncone.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE", new String[]{variantiTablename});
                        variantiListLayoutTypes.putAll(SynconeUtils.buildFormatInfo(fields));
                        for(ContentValues field : fields) {
                            if(!syncone.isUserAllowed(field.getAsLong("displayable"))) variantiHiddenFields.add(field.getAsString("fieldname"));
                        }
                    }
                }
                catch(JSONException ignored) {}

                // Selects the item's non-deleted child rows and appends the module's extra
                // condition in parentheses; a blank condition becomes "1", which SQL treats as
                // true. For example, a condition of "price > 0" gives "gguidp LIKE ? AND eli = 0
                // AND (price > 0)".
                String variantiCondizione = "gguidp LIKE ? AND eli = 0 AND (" + StringUtils.defaultIfBlank(cartInfo.getVariantiCondizione(), "1") + ")";
                String[] variantiCondizioneArgs = new String[] {item.gguid};
                List<ContentValues> variantiList = syncone.modelForTable(variantiTablename, null, null, variantiCondizione, variantiCondizioneArgs);

                // Filtri (opzionale)
                userValueSwapper = ModuloUtils.loadUserValueSwapper(syncone, moduloInfo, true);
                if(cartInfo.hasVariantiFiltro()) {
                    // Raggruppa le varianti per i valori del campo da utilizzare per il filtro
                    // Il campo specificato potrebbe non esistere! In quel caso niente filtri.
                    String variantiFiltroFieldname = cartInfo.getVariantiFiltroFieldname();
                    // Rows from one query share the same columns, so checking the first row tells
                    // whether the filter field exists; if it does not, or there are no variants,
                    // the map stays empty and filtering is off.
                    if(!variantiList.isEmpty() && variantiList.get(0).containsKey(variantiFiltroFieldname)) {
                        for(ContentValues variante : variantiList) {
                            String key = variante.getAsString(variantiFiltroFieldname);
                            // Blank values form no group, so their variants appear in no filter
                            // group. For example, rows valued red, blank, blue, red give groups
                            // red (2 rows) and blue (1 row), and the blank row is never listed.
                            if(StringUtils.isNotBlank(key)) {
                                if(!variantiListItemsFilterMap.containsKey(key)) {
                                    variantiListItemsFilterMap.put(key, new ArrayList<>());
                                }
                                Objects.requireNonNull(variantiListItemsFilterMap.get(key)).add(variante);
                            }
                        }
                    }
                }

                // Inserisci tutte le varianti se non ci sono filtri.
                // Altrimenti inserisci solo le varianti corrispondenti al filtro selezionato.
                if(variantiListItemsFilterMap.isEmpty()) {
                    variantiListItems.addAll(variantiList);
                }
                else {
                    variantiListFilter.setSelection(0);
                    variantiListItems.addAll(variantiListItemsFilterMap.getValue(0));
                }
            }
        }
    }

    /**
     * Switches between two layouts: with variants, the variant list, the optional filter and a
     * read-only total; without, item-level add and remove buttons and a quantity button.
     */
    private void loadCartUI() {
        // Se presenti, carica le varianti in lista
        // altrimenti mostra direttamente i pulsanti di aggiunta/rimozione
        final boolean hasVarianti = hasSelezioneSecondaria();
        final boolean hasFiltri = hasSelezioneSecondariaFiltro();

        ViewUtils.setVisibility(variantiListWrapper, hasVarianti);
        // The filter needs both conditions: grouped variants and a variant list to show them in.
        ViewUtils.setVisibility(variantiListFilter, hasVarianti && hasFiltri);
        ViewUtils.setVisibility(cartAdd, !hasVarianti);
        ViewUtils.setVisibility(cartRemove, !hasVarianti);
        ViewUtils.setVisibility(cartQuantity, hasVarianti);
        ViewUtils.setVisibility(cartQuantityButton, !hasVarianti);

        if(hasVarianti) {
            variantiListAdapter = new VariantiAdapter();
            variantiList.setAdapter(variantiListAdapter);
            variantiList.setLayoutManager(new LinearLayoutManager(this));
            DividerItemDecoration variantiListDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            variantiListDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.list_divider));
            variantiList.addItemDecoration(variantiListDecoration);

            // Choosing a filter replaces the list contents with that value's group and redraws the
            // whole list.
            if(hasFiltri) {
                variantiListFilter.setAdapter(new FilterAdapter());
                variantiListFilter.setOnItemSelectedListener(new SpinnerUtils.ItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        variantiListItems.clear();
                        variantiListItems.addAll(variantiListItemsFilterMap.getValue(position));
                        variantiListAdapter.notifyDataSetChanged();
                    }
                });

                // The minimum height is the largest group size times the minimum row height, so
                // switching filters never shrinks the list. For example, groups of 3 and 5 rows
                // with a 48 px row minimum give 240 px.
                int maxVarianti = 0;
                for(List<ContentValues> filterWithVarianti : variantiListItemsFilterMap.values()) {
                    maxVarianti = Math.max(maxVarianti, filterWithVarianti.size());
                }
                variantiList.setMinimumHeight(maxVarianti * getResources().getDimensionPixelSize(R.dimen.cart_popup_item_height_min));
            }
        }
        else {
            // The quantity button opens the typing dialog only in free-quantity mode; otherwise
            // its listener is cleared, and cartPopupQuantity would return early anyway.
            cartQuantityButton.setOnClickListener(cartInfo.isQtaLibera() ? view -> cartPopupQuantity(item.title.getText()) : null);
        }
    }

    @Override
    protected void onStart() {
        // Registers for cart events and then refreshes at once, so changes made while the screen
        // was stopped, when no events were delivered, appear on return.
        super.onStart();
        EventBus.getDefault().register(this);
        updateCart();
    }

    @Override
    protected void onStop() {
        // Unregistering here pairs with the register in onStart, so events reach this activity
        // only while it is started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void notificationGoRequest(final Callback callback) {
        // Closes the popup before handing control to the callback.
        finish();
        callback.go(this);
    }

    // endregion

    // ----------------------------------------------------------------------------------------
    // region USER INTERACTION

    @OnClick(R.id.image_zoom)
    void imageZoom() {
        // Opens the viewer only once an image has been selected, using the local file for the
        // current image's identifier.
        if(currentImageIndex>-1) {
            ImageViewerActivity.startActivity(this, fileManager.getFileForGGUID(itemImagesGGUIDs.get(currentImageIndex)));
        }
    }

    @OnClick(R.id.dettaglio)
    void dettaglio() {
        // Opens the item in the detail screen for editing, using the cart's table and the item's
        // gguid.
        DettaglioActivity.startActivityForEditing(this, cart.getTablename(), item.gguid);
    }

    @OnClick(R.id.cart_add)
    void cartAdd() {
        // A null variant targets the item itself. The new value is the current quantity plus the
        // step: for example, quantity 2 with step 1 becomes 3.
        cartSetQuantity(null, cart.getItemQuantity(item.gguid), cartInfo.getQtaStep());
    }

    @OnClick(R.id.cart_remove)
    void cartRemove() {
        // Uses a negative step; cartSetQuantity clamps the result at 0, so quantity 0.5 with step
        // 1 becomes 0, not -0.5.
        cartSetQuantity(null, cart.getItemQuantity(item.gguid), -cartInfo.getQtaStep());
    }

    @OnClick(R.id.cart)
    void cartClick(View view) {
        final Intent current = getIntent();
        // When opened with the summary flag, the cart button replaces this popup with the cart
        // summary; otherwise it just closes the popup.
        if(current.getBooleanExtra("cart_summary", false)) {
            CartSummaryActivity.startActivity(this, tableName, moduloInfo.getAsString("gguid"));
            finish();
        }
        else {
            close();
        }
    }

    /**
     * Both close buttons go through onBackPressed, so the fade transition applied there is used on
     * every close.
     */
    @OnClick({R.id.cart_menu_close, R.id.close})
    void close() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition override comes after super, once the close has been started.
        ActivityUtils.overrideTransitionCloseWithFade(this);
    }

    public void cartPopupQuantity(String title) {
        // Passing a null variant edits the quantity of the item itself.
        cartPopupQuantity(title, null);
    }

    /**
     * Shows a dialog with a text field prefilled with the current quantity of the item or of the
     * given variant. Confirming, by button or by the keyboard's Done action, sets that value as an
     * absolute quantity (step 0). It does nothing outside free-quantity mode.
     */
    public void cartPopupQuantity(String title, final String variante) {
        if(!cartInfo.isQtaLibera()) return;
        double currentQuantity = variante==null ? cart.getItemQuantity(item.gguid) : cart.getItemQuantity(item.gguid, variante);
        // Values within 0.00001 of a whole number are shown without decimals: 3.0000001 shows as
        // "3", while 2.5 stays "2.5".
        boolean currentQuantityIsInt = Math.abs(currentQuantity-Math.round(currentQuantity)) < 0.00001;
        final View query = getLayoutInflater().inflate(R.layout.dialog_cart_q_prompt, null);
        ((TextView)query.findViewById(R.id.title)).setText(title);
        ((EditText)query.findViewById(R.id.q)).setText(currentQuantityIsInt ? String.valueOf(Math.round(currentQuantity)) : String.valueOf(currentQuantity));
        ((EditText)query.findViewById(R.id.q)).selectAll();
        final DialogInterface.OnClickListener okListener = (dialog, which) -> {
            try {
                // A comma is accepted as the decimal separator, so "1,5" becomes 1.5. Unparsable
                // text is ignored and the cart is left unchanged, and negative values end up as 0
                // in cartSetQuantity.
                double newQuantity = Double.parseDouble(((EditText)query.findViewById(R.id.q)).getText().toString().replace(',', '.'));
                cartSetQuantity(variante, newQuantity, 0);
            } catch(NumberFormatException ignored) {}
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(query);
        builder.setNegativeButton(R.string.CANCEL, null);
        builder.setPositiveButton(R.string.CART_UPDATE, okListener);
        final AlertDialog dialog = builder.create();
        ((EditText)query.findViewById(R.id.q)).setOnEditorActionListener((v, actionId, event) -> {
            // The Done key applies the value and then dismisses the dialog by hand, because
            // calling the listener directly does not trigger the positive button's automatic
            // dismiss.
            if(actionId==EditorInfo.IME_ACTION_DONE) {
                okListener.onClick(dialog, 0);
                dialog.dismiss();
                return true;
            }
            return false;
        });
        dialog.show();
    }

    /**
     * Computes the target quantity as max(0, currentQ + step). Without a quantity script, it
     * writes the item or variant straight to the cart. With one, it runs the script over a table
     * view of the cart and saves that table back into the cart only when the script completes; on
     * an error it shows a dialog and saves nothing.
     */
    public void cartSetQuantity(String variante, double currentQ, double step) {
        final double newQ = Math.max(0, currentQ+step);
        if(cartInfo.hasQtaScript()) {
            final ScriptLibrary.CartTable cartTable = new ScriptLibrary.CartTable(cart);
            int rowIndex = cart.getItemIndex(item.gguid, variante);
            // An index of -1 means the cart has no row yet for this item and variant; a row with
            // quantity 0 is added so the script has a row index to act on.
            if(rowIndex==-1) rowIndex = cartTable.addRow(new Cart.Item(item.gguid, variante, 0));
            final String scriptTitle = getString(R.string.CART) + " - " + getString(R.string.CART_QTY);
            final Script script = ScriptUtils.buildScript(this, syncone, SynconeUtils.randomGguid(), scriptTitle, cartInfo.getQtaScript(), new Script.SimpleListener() {
                @Override
                public void onScriptError(Script script, String message, String stacktrace) {
                    ScriptUtils.showScriptErrorDialog(CartPopupActivity.this, scriptTitle, script.isErrorCustom(), message, stacktrace, null);
                }

                @Override
                public void onScriptCompleted(Script script) {
                    cartTable.saveCart(syncone, cart);
                }
            });
            script.setGlobal("carttable", cartTable);
            // The script receives the row index, the clamped target and the raw step, so it can
            // tell add and remove (the step's sign) from an absolute set (step 0).
            script.setGlobal("cartaction", new ScriptLibrary.CartAction(rowIndex, newQ, step));
            script.start();
        }
        else {
            // Without a script, the clamped quantity is written directly, replacing any earlier
            // value for the same item and variant.
            Cart.Item cartItem = new Cart.Item(item.gguid, variante, newQ);
            cart.setItem(syncone, cartItem);
        }
    }

    /**
     * Reads the item's quantity from the cart. With variants, it redraws the rows, which read
     * their own quantities when bound, and shows the rounded item quantity; without variants, it
     * disables and dims the remove button at zero and shows the rounded quantity on the button.
     * For example, 2.6 shows as 3.
     */
    public void updateCart() {
        double cartQ = cart.getItemQuantity(item.gguid);
        if(hasSelezioneSecondaria()) {
            if(variantiListAdapter!=null) variantiListAdapter.notifyDataSetChanged();
            cartQuantity.setText(
                    getString(R.string.ITEM_CART_d, Math.round(cartQ))
            );
        }
        else {
            cartRemove.setEnabled(cartQ > 0);
            cartRemove.setAlpha(cartQ > 0 ? 1 : 0.4f);
            cartQuantityButton.setText(String.valueOf(Math.round(cartQ)));
        }
    }

    // endregion

    // ----------------------------------------------------------------------------------------
    // region CART EVENTS

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartUpdated(CartManager.CartUpdated event) {
        // ThreadMode.MAIN delivers the event on the main thread, so the views can be updated
        // directly; events arrive only between onStart and onStop.
        updateCart();
    }

    // endregion

    // ----------------------------------------------------------------------------------------
    // region IMMAGINI

    public void loadImage(final int index) {
        // Selecting the image already shown does nothing, so no new request is made.
        if(currentImageIndex == index) return;
        // Redrawing the old and the new thumbnail positions moves the selection border from one to
        // the other.
        if(galleryAdapter!=null) galleryAdapter.notifyItemChanged(currentImageIndex);
        currentImageIndex = index;
        if(galleryAdapter!=null) galleryAdapter.notifyItemChanged(currentImageIndex);
        // Each callback captures its own index and acts only while that index is still current, so
        // a late result for an image the user has left is ignored. The field keeps the callback
        // strongly referenced, because fileManager receives only a weak reference.
        thumbCallback = new SynconeFileManager.FileCallback() {
            @Override
            public void onFileManagerFile(File file) {
                if(currentImageIndex == index) {
                    imageProgress.setVisibility(View.GONE);
                    // The image's background comes from a palette color of the muted target, with
                    // the default color passed as the fallback.
                    ImageViewUtils.loadWithBackgroundFromPalette(CartPopupActivity.this, image, file, true, Target.MUTED, defaultImageBackgroundColor);
                }
            }
            @Override
            public void onFileManagerDownloadProgress(int currentBytes, int totalBytes) {
                if(currentImageIndex == index) {
                    imageProgress.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFileManagerError(Exception e) {
                if(currentImageIndex == index) {
                    imageProgress.setVisibility(View.GONE);
                    image.setImageBitmap(null);
                    image.setBackgroundColor(defaultImageBackgroundColor);
                }
            }
        };
        // The progress view is shown before the request; the callback hides it once a file arrives
        // or the load fails.
        imageProgress.setVisibility(View.VISIBLE);
        fileManager.getFileForGGUID(this, itemImagesGGUIDs.get(index), new WeakReference<>(thumbCallback));
    }

    // endregion

    // ----------------------------------------------------------------------------------------
    // region VARIANTI

    public boolean hasSelezioneSecondaria() {
        // True only when variants are configured and at least one variant was loaded or grouped.
        return cartInfo.hasVarianti() && (!variantiListItems.isEmpty() || !variantiListItemsFilterMap.isEmpty());
    }

    public boolean hasSelezioneSecondariaFiltro() {
        // A filter exists only when grouping produced at least one non-blank key.
        return cartInfo.hasVarianti() && !variantiListItemsFilterMap.isEmpty();
    }

    /**
     * One row per entry of variantiListItems. Quantities are read from the cart at bind time, so
     * rows show new values only after updateCart calls notifyDataSetChanged.
     */
    class VariantiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(getLayoutInflater().inflate(R.layout.item_cart_popup_varianti, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
            CartPopupActivity activity = CartPopupActivity.this;
            VH holder = (VH)genericHolder;

            final ContentValues row = variantiListItems.get(position);
            // Display text comes from the user-facing record when a swapper exists, while the
            // gguid is read from the raw row, so cart entries use the stored identifier.
            final ContentValues rowAsUser = userValueSwapper!=null ? userValueSwapper.getUserRecord(row) : row;
            final DataListItem listItem = new DataListItem(activity, cartInfo.getVariantiTablename(), rowAsUser, variantiListLayout, variantiListLayoutTypes, null, variantiListLayoutImmagineField, variantiHiddenFields);
            final String gguid = row.getAsString("gguid");
            // The quantity is read for this item combined with this variant's gguid.
            final double qta = cart.getItemQuantity(item.gguid, gguid);
            final double qtaStep = cartInfo.getQtaStep();

            holder.title.setText(listItem.title.getText());

            holder.subtitle.setVisibility(StringUtils.isNotBlank(listItem.subtitle) ? View.VISIBLE : View.GONE);
            holder.subtitle.setText(listItem.subtitle);

            holder.value.setVisibility(StringUtils.isNotBlank(listItem.value) ? View.VISIBLE : View.GONE);
            holder.value.setText(listItem.value);

            holder.immagine.setVisibility(listItem.hasImmagine() ? View.VISIBLE : View.GONE);
            holder.immagine.setImageBitmap(null);
            holder.immagine.setOnClickListener(null);

            if(listItem.hasImmagine() && fileManager!=null) {
                listItem.loadImmagine(activity, syncone.getDatabase(), fileManager, holder.immagine);
            }

            holder.cartRemove.setEnabled(qta > 0);
            holder.cartRemove.setAlpha(qta > 0 ? 1 : 0.4f);
            // The listeners capture qta at bind time; the next rebind after a cart change gives
            // them fresh values. At zero, the remove button is disabled, dimmed and has no
            // listener.
            holder.cartRemove.setOnClickListener(qta > 0 ? view -> cartSetQuantity(gguid, qta, -qtaStep) : null);
            holder.cartAdd.setOnClickListener(view -> cartSetQuantity(gguid, qta, qtaStep));

            // In free-quantity mode, the cart area opens the typing dialog and shows the badge;
            // otherwise the cart area is hidden and the quantity appears on the add badge.
            // INVISIBLE keeps the badge's space when the quantity is zero.
            if(cartInfo.isQtaLibera()) {
                holder.cart.setVisibility(View.VISIBLE);
                holder.cart.setOnClickListener(view -> cartPopupQuantity(listItem.title.getText(), gguid));
                holder.cartBadge.setText(String.valueOf(Math.round(qta)));
                holder.cartBadge.setVisibility(qta > 0 ? View.VISIBLE : View.INVISIBLE);
                holder.cartBadgeAdd.setVisibility(View.GONE);
            }
            else {
                holder.cart.setVisibility(View.GONE);
                holder.cartBadgeAdd.setText(String.valueOf(Math.round(qta)));
                holder.cartBadgeAdd.setVisibility(qta > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return variantiListItems.size();
        }
    }

    /**
     * Holder for one variant row; its views are bound by ButterKnife in the constructor.
     */
    static class VH extends RecyclerView.ViewHolder {

        @BindView(R.id.title) TextView title;
        @BindView(R.id.subtitle) TextView subtitle;
        @BindView(R.id.value) TextView value;
        @BindView(R.id.immagine) ImageView immagine;

        @BindView(R.id.cart) View cart;
        @BindView(R.id.cart_badge) TextView cartBadge;
        @BindView(R.id.cart_badge_add) TextView cartBadgeAdd;
        @BindView(R.id.cart_add) View cartAdd;
        @BindView(R.id.cart_remove) View cartRemove;

        public VH(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Spinner entries are the group keys in insertion order; getItem returns the key at a
     * position, which matches getValue(position) used by the filter listener.
     */
    private class FilterAdapter extends BaseAdapter implements SpinnerAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_cart_popup_varianti_filter, parent, false);
            }

            String filterValue = getItem(position);
            ((TextView)convertView.findViewById(R.id.value)).setText(filterValue);

            return convertView;
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Dropdown rows reuse the closed-spinner layout but hide its arrow.
            View rowView = getView(position, convertView, parent);
            rowView.findViewById(R.id.arrow).setVisibility(View.GONE);
            return rowView;
        }

        @Override
        public String getItem(int position) {
            return variantiListItemsFilterMap.get(position);
        }

        @Override
        public int getCount() {
            return variantiListItemsFilterMap.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    // endregion

    // ----------------------------------------------------------------------------------------
    // region IMMAGINI GALLERY

    private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GalleryVH(getLayoutInflater().inflate(R.layout.item_cart_popup_gallery, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, final int position) {
            final GalleryVH holder = (GalleryVH)genericHolder;
            // Only the thumbnail of the current image shows the border; INVISIBLE keeps every
            // thumbnail the same size.
            holder.border.setVisibility(position==currentImageIndex ? View.VISIBLE : View.INVISIBLE);
            // Loading a null file clears any earlier request and image on a recycled view before
            // the new thumbnail is requested.
            Picasso.get().load((File)null).into(holder.thumb);
            final SynconeFileManager.FileCallback thumbCallback = new SynconeFileManager.FileCallback() {
                @Override
                public void onFileManagerFile(File file) {
                    // When a holder is rebound to another position, the tag is replaced, so a late
                    // callback for the old position no longer matches and is dropped.
                    if(holder.thumb.getTag()==this) {
                        Picasso.get().load(file).fit().centerCrop().into(holder.thumb);
                    }
                }
                @Override
                public void onFileManagerDownloadProgress(int currentBytes, int totalBytes) {}
                @Override
                public void onFileManagerError(Exception e) {}
            };
            // The tag both marks which request the view is waiting for and keeps the callback
            // strongly referenced, since fileManager receives only a weak reference.
            holder.thumb.setTag(thumbCallback);
            fileManager.getFileForGGUID(CartPopupActivity.this, itemImagesGGUIDs.get(position), true, new WeakReference<>(thumbCallback));
        }

        @Override
        public int getItemCount() {
            return itemImagesGGUIDs.size();
        }
    }

    /**
     * Holder for one gallery thumbnail; its views are bound by ButterKnife in the constructor.
     */
    static class GalleryVH extends RecyclerView.ViewHolder {
        @BindView(R.id.border) View border;
        @BindView(R.id.thumb) ImageView thumb;

        public GalleryVH(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    // endregion

    @Override
    public FragmentManager getOwnFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public FragmentActivity getActivity() {
        // The script program receives this activity as its host.
        return this;
    }

    /**
     * No progress overlay is provided to the script program; it always receives null.
     */
    @Override
    public ProgressOverlayUtil getProgressOverlay() {
        return null;
    }
}
