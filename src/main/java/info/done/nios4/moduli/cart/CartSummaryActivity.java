/*
 * Shows a popup list of the current cart for one table and module. Each row pairs a cart item with
 * its main record, plus an optional variant record, and offers quantity, remove and detail
 * actions. A confirm button turns the cart into one of the module's document types. onCreate loads
 * the module, the cart, the list layouts, the field formats, the hidden fields and the value
 * swappers for the main table and the variant table. onStart registers on the EventBus and calls
 * updateCart, which refills the record maps that the Adapter reads while binding rows. Each
 * CartUpdated event repeats that refresh until onStop unregisters.
 */
package info.done.nios4.moduli.cart;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.menu.NiosMenu;
import info.done.nios4.menu.NiosMenuItem;
import info.done.nios4.moduli.common.DataListItem;
import info.done.nios4.moduli.common.ModuloUtils;
import info.done.nios4.moduli.common.UserValueSwapper;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;
import info.done.nios4.utils.ui.ActivityUtils;
import info.done.nios4.utils.ui.PopupActivity;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeFileManager;
import info.done.syncone.SynconeUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import timber.log.Timber;

public class CartSummaryActivity extends PopupActivity {

	/**
	 * The "tablename" and "modulo_gguid" extras set here are the keys onCreate reads, so both
	 * sides must use the same names.
	 */
	public static void startActivity(Context context, String tableName, String moduloGguid) {
		Intent i = new Intent(context, CartSummaryActivity.class);
		i.putExtra("tablename", tableName);
		i.putExtra("modulo_gguid", moduloGguid);
		context.startActivity(i);
	}

	@BindView(R.id.list) RecyclerView list;
	@BindView(R.id.list_empty) View listEmpty;
	@BindView(R.id.cart_badge) TextView cartBadge;
	@BindView(R.id.cart_confirm) TextView buttonConfirm;

	private Syncone syncone;
	private String tableName;
	private ContentValues moduloInfo;
	private CartModuloInfo cartInfo;
	private Cart cart;

	/**
	 * Filled by updateCart and keyed by item gguid. An item whose record was not found has no
	 * entry, and its row shows an untitled placeholder.
	 */
	private Map<String, ContentValues> recordsByGGUID = new HashMap<>();
	/**
	 * Keyed by the item's secondary gguid. The value can be null when the variant lookup returned
	 * nothing.
	 */
	private Map<String, ContentValues> recordsVariantiByGGUID = new HashMap<>();

	/**
	 * Stays an empty object when the table has no so_tables row.
	 */
	private JSONObject listLayout = new JSONObject();
	private JSONObject listLayoutVarianti = new JSONObject();
	private Map<String, Map<String, Object>> listLayoutTypes = new HashMap<>();
	private Map<String, Map<String, Object>> listLayoutVariantiTypes = new HashMap<>();
	/**
	 * Field name taken from the layout's "image" expression. It stays null when the layout has no
	 * image entry.
	 */
	private String listLayoutImmagineField = null;
	private String listLayoutVariantiImmagineField = null;
	/**
	 * Names of the fields the current user may not display, judged by each field's "displayable"
	 * value. They are handed to DataListItem.
	 */
	private HashSet<String> hiddenFields = new HashSet<>();
	private HashSet<String> hiddenFieldsVarianti = new HashSet<>();
	/**
	 * Null when the table metadata is missing. Rows then show the raw record without swapping.
	 */
	private UserValueSwapper userValueSwapper = null;
	private UserValueSwapper userValueSwapperVarianti = null;

	private Adapter listAdapter = null;
	private SynconeFileManager fileManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_summary);
		ButterKnife.bind(this);

		syncone = DatabaseManager.getCurrentSyncone(this);
		// Without a current database nothing can be loaded, so the screen closes at once.
		if (syncone == null) {
			finish();
			return;
		}

		// openDatabase reports whether the database was closed before. The finally block closes it
		// only in that case, so a database that another caller left open stays open.
		boolean dbWasClosed = syncone.openDatabase();
		try {

			moduloInfo = syncone.modelForTable("so_forms", getIntent().getStringExtra("modulo_gguid"));
			// A missing module row is forced into the catch block below, which shows the error
			// toast and closes the screen.
			if (moduloInfo == null) throw new NullPointerException();

			cartInfo = new CartModuloInfo(syncone, moduloInfo);
			tableName = getIntent().getStringExtra("tablename");
			cart = CartManager.get().getCart(syncone, moduloInfo);

			fileManager = SynconeFileManager.get(this, syncone.getDatabase());

			JSONObject layout;

			// The table metadata is matched case-insensitively. Only the first matching row is
			// used.
			ContentValues tableInfo = Syncone.getFirst(syncone.modelForTable(
				"so_tables",
				null, null, "tablename = ? COLLATE NOCASE", new String[]{tableName}
			));
			if (tableInfo != null) {

				// A blank "param" becomes "{}", so a table without parameters still yields a
				// layout merged with the module. The last argument is false here and true for the
				// variant table.
				layout = ModuloUtils
					.mergeListLayoutWithModulo(new JSONObject(StringUtils.defaultIfBlank(tableInfo.getAsString("param"), "{}"))
						.optJSONObject("list_layout"), moduloInfo, false);
				listLayout = layout;
				List<ContentValues> fields = syncone.modelForTable(
					"so_fields",
					null, null, "tablename = ? COLLATE NOCASE", new String[]{tableName}
				);
				listLayoutTypes.putAll(SynconeUtils.buildFormatInfo(fields));

				if (layout.has("image")) {
					// Keeps only the field name out of the image expression, for DataListItem to
					// load the image from.
					listLayoutImmagineField = Operazionale.nomeCampoInChiaveEspressione(layout.optString("image"));
				}

				for (ContentValues field : fields) {
					if (!syncone.isUserAllowed(field.getAsLong("displayable"))) {
						hiddenFields.add(field.getAsString("fieldname"));
					}
				}

				userValueSwapper = ModuloUtils.loadUserValueSwapper(syncone, moduloInfo, false);
			}

			// The variant table goes through the same layout, format, hidden-field and swapper
			// steps, storing into the Varianti fields.
			if (cartInfo.hasVarianti()) {
				tableInfo = Syncone.getFirst(syncone.modelForTable(
					"so_tables",
					null, null, "tablename = ? COLLATE NOCASE", new String[]{cartInfo.getVariantiTablename()}
				));
				if (tableInfo != null) {

					layout = ModuloUtils
						.mergeListLayoutWithModulo(new JSONObject(StringUtils.defaultIfBlank(tableInfo.getAsString("param"), "{}"))
							.optJSONObject("list_layout"), moduloInfo, true);
					listLayoutVarianti = layout;
					List<ContentValues> fields = syncone.modelForTable(
						"so_fields",
						null, null, "tablename = ? COLLATE NOCASE", new String[]{cartInfo.getVariantiTablename()}
					);
					listLayoutVariantiTypes.putAll(SynconeUtils.buildFormatInfo(fields));

					if (layout.has("image")) {
						listLayoutVariantiImmagineField = Operazionale.nomeCampoInChiaveEspressione(layout.optString("image"));
					}

					for (ContentValues field : fields) {
						if (!syncone.isUserAllowed(field.getAsLong("displayable"))) {
							hiddenFieldsVarianti.add(field.getAsString("fieldname"));
						}
					}

					userValueSwapperVarianti = ModuloUtils.loadUserValueSwapper(syncone, moduloInfo, true);
				}
			}

		}
		catch (Exception e) {
			// Any failure while loading is logged and reported, and the screen closes. The return
			// skips the adapter setup, and the finally block still closes the database.
			Timber.e(e);
			Toast.makeText(this, R.string.GENERIC_ERROR, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		finally {
			if (dbWasClosed) syncone.closeDatabase();
		}

		// The adapter is attached only after all layout data is loaded, so the first bind already
		// sees it.
		listAdapter = new Adapter();
		list.setAdapter(listAdapter);
		list.setLayoutManager(new LinearLayoutManager(this));

		DividerItemDecoration decora = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		decora.setDrawable(ContextCompat.getDrawable(this, R.drawable.list_divider));
		list.addItemDecoration(decora);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registering here and unregistering in onStop limits events to the started screen.
		// updateCart runs here to pick up cart changes made while the screen was stopped.
		EventBus.getDefault().register(this);
		updateCart();
	}

	/**
	 * Delivered on the main thread because updateCart changes views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCartUpdated(CartManager.CartUpdated event) {
		updateCart();
	}

	public void updateCart() {

		// The badge is hidden when the cart has no items.
		cartBadge.setVisibility(cart.countItems() > 0 ? View.VISIBLE : View.GONE);
		cartBadge.setText(String.valueOf(cart.countItems()));

		if (!cart.isEmpty()) {
			List<CartModuloInfo.Documento> docs = cartInfo.getDocumenti();
			// With one document type the button shows that type's label. With several it shows a
			// generic label and opens a menu. With none it is hidden.
			buttonConfirm.setText(docs.size() == 1 ? docs.get(0).getLabel(this) : getString(R.string.CART_MAKE_DOCUMENT));
			ViewUtils.setVisibility(buttonConfirm, !docs.isEmpty());
		}
		else {
			ViewUtils.setVisibility(buttonConfirm, false);
		}

		// Every refresh fetches all item records again, so edits made elsewhere show up.
		boolean dbWasClosed = syncone.openDatabase();
		recordsByGGUID.clear();
		recordsVariantiByGGUID.clear();
		for (Cart.Item item : cart.getItems()) {
			ContentValues record = syncone.modelForTable(tableName, item.gguid);
			// A variant is fetched only when the item has a secondary gguid and the module uses
			// variants.
			ContentValues recordVariante = (item.gguidSecondario != null && cartInfo.hasVarianti())
				? syncone.modelForTable(cartInfo.getVariantiTablename(), item.gguidSecondario)
				: null;
			if (record != null) recordsByGGUID.put(item.gguid, record);
			// An entry under the secondary gguid is stored whenever the main record exists, even
			// when the variant lookup gave null.
			if (record != null) recordsVariantiByGGUID.put(item.gguidSecondario, recordVariante);
		}
		if (dbWasClosed) syncone.closeDatabase();

		// The adapter is still null if onCreate stopped early.
		if (listAdapter != null) listAdapter.notifyDataSetChanged();
		ViewUtils.setVisibility(list, !cart.isEmpty());
		ViewUtils.setVisibility(listEmpty, cart.isEmpty());

	}

	private void openItem(DataListItem item) {
		CartPopupActivity.startActivity(this, tableName, moduloInfo.getAsString("gguid"), item, false);
	}

	private void openDettaglio(String gguid) {
		DettaglioActivity.startActivityForEditing(this, tableName, gguid);
	}

	/**
	 * Follows the same document counts as updateCart. One type is confirmed at once, and several
	 * open a popup menu anchored on the button.
	 */
	@OnClick(R.id.cart_confirm) void confirmCart(View v) {
		if (!cart.isEmpty()) {
			List<CartModuloInfo.Documento> docs = cartInfo.getDocumenti();
			if (docs.size() == 1) {
				CartUtils.confirmCart(this, moduloInfo, cartInfo, docs.get(0), tableName);
				// The screen closes right after the cart is confirmed.
				finish();
			}
			else if (docs.size() > 1) {
				NiosMenu menu = NiosMenu.create();
				Context context = v.getContext();
				for (CartModuloInfo.Documento doc : docs) {
					menu.addItem(new NiosMenuItem().label(doc.getLabel(context))
						.icon(R.drawable.shopping_cart_checkmark72)
						.click((item, value) -> {
							CartUtils.confirmCart(this, moduloInfo, cartInfo, doc, tableName);
							finish();
						})
					);
				}
				menu.showAsPopup(this, v, 240, false);
			}
		}
	}

	@OnClick(R.id.cart_delete) void deleteCart() {
		new AlertDialog.Builder(this)
			.setMessage(R.string.CART_EMPTY)
			.setPositiveButton(R.string.OK, (dialog, whichButton) -> {
				// The database is fetched again at click time instead of reusing the field, and
				// emptying is skipped if none is current.
				Syncone syncone = DatabaseManager.getCurrentSyncone(this);
				if (syncone != null && cart != null) {
					cart.empty(syncone);
				}
			})
			.setNegativeButton(R.string.CANCEL, null)
			.show();
	}

	@OnClick(R.id.close) void close() {
		// Goes through onBackPressed so the fade transition also applies when the close button is
		// used.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityUtils.overrideTransitionCloseWithFade(this);
	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	protected void notificationGoRequest(ReminderNotificationReceiverActivity.Callback callback) {
		// The popup closes before the callback navigates elsewhere from this activity.
		finish();
		callback.go(this);
	}

	/**
	 * Rows follow cart.getItems() by position. Record data comes from the maps that updateCart
	 * last filled.
	 */
	private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = getLayoutInflater().inflate(R.layout.item_cart_summary, parent, false);
			return new VH(v);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder _vh, int position) {

			Context c = CartSummaryActivity.this;
			Cart.Item item = CartSummaryActivity.this.cart.getItems().get(position);

			ContentValues record = recordsByGGUID.get(item.gguid);
			// When a swapper is loaded, the row shows the user-facing version of the record.
			// Otherwise it shows the record as stored.
			ContentValues userRecord = (userValueSwapper != null && record != null) ? userValueSwapper.getUserRecord(record) : record;
			ContentValues varianteRecord = (cartInfo.hasVarianti() && item.gguidSecondario != null)
				? recordsVariantiByGGUID.get(item.gguidSecondario)
				: null;
			ContentValues userVarianteRecord = (userValueSwapperVarianti != null && varianteRecord != null)
				? userValueSwapperVarianti.getUserRecord(varianteRecord)
				: varianteRecord;
			// A variant line is shown only when the module uses variants, the item names one, and
			// its record was found.
			boolean hasVariante = (cartInfo.hasVarianti() && item.gguidSecondario != null && varianteRecord != null);

			DataListItem dataItem = (record != null) ? new DataListItem(
				c,
				tableName, userRecord,
				listLayout, listLayoutTypes,
				null, listLayoutImmagineField, hiddenFields
			) : null;

			DataListItem dataItemVariante = (hasVariante) ? new DataListItem(
				c,
				cartInfo.getVariantiTablename(), userVarianteRecord,
				listLayoutVarianti, listLayoutVariantiTypes,
				null, listLayoutVariantiImmagineField, hiddenFieldsVarianti
			) : null;

			VH vh = (VH) _vh;
			if (dataItem != null) {
				// The subtitle is shown only for rows without a variant and only when it has text.
				ViewUtils.setVisibility(vh.subtitle, !hasVariante && !StringUtils.isBlank(dataItem.subtitle));
				ViewUtils.setVisibility(vh.value, !StringUtils.isBlank(dataItem.value));
				vh.title.setText(dataItem.title.getText());
				vh.subtitle.setText(dataItem.subtitle);
				vh.value.setText(dataItem.value);
				vh.actionsWrapper.setVisibility(View.VISIBLE);
				// The quantity is rounded to a whole number, so 2.5 shows as 3 and 2.4 as 2.
				vh.actionQ.setText(String.valueOf(Math.round(cart.getItemQuantity(item.gguid, item.gguidSecondario))));
				vh.actionQ.setOnClickListener(v -> openItem(dataItem));
				vh.actionRemove.setOnClickListener(v -> cart.removeItem(syncone, item));
				vh.actionDettaglio.setOnClickListener(v -> openDettaglio(dataItem.gguid));
			}
			else {
				// Without a main record the row shows only a placeholder title and hides the value
				// and every action.
				vh.title.setText(c.getString(R.string.UNTITLED_VALUE));
				vh.subtitle.setVisibility(View.GONE);
				vh.value.setVisibility(View.GONE);
				vh.actionsWrapper.setVisibility(View.GONE);
			}

			if (dataItemVariante != null) {
				ViewUtils.setVisibility(vh.variante, !dataItemVariante.title.isPlaceholder());
				vh.variante.setText(dataItemVariante.title.getText());
				// A non-blank variant value replaces the main record's value in the same text
				// view.
				if (StringUtils.isNotBlank(dataItemVariante.value)) {
					ViewUtils.setVisibility(vh.value, true);
					vh.value.setText(dataItemVariante.value);
				}
			}
			else {
				vh.variante.setVisibility(View.GONE);
			}

			// Recycled holders may still show the previous row's image, so the image is cleared
			// and hidden before deciding again.
			ViewUtils.setVisibility(vh.immagine, false);
			vh.immagine.setOnClickListener((dataItem != null) ? v -> openItem(dataItem) : null);
			vh.immagine.setImageBitmap(null);

			if (fileManager != null) {
				// The variant's image takes precedence, and the main record's image is used only
				// when the variant has none.
				if (dataItemVariante != null && dataItemVariante.hasImmagine()) {
					ViewUtils.setVisibility(vh.immagine, true);
					dataItemVariante.loadImmagine(c, syncone.getDatabase(), fileManager, vh.immagine);
				}
				else if (dataItem != null && dataItem.hasImmagine()) {
					ViewUtils.setVisibility(vh.immagine, true);
					dataItem.loadImmagine(c, syncone.getDatabase(), fileManager, vh.immagine);
				}
			}
		}

		@Override
		public int getItemCount() {
			return CartSummaryActivity.this.cart.countItems();
		}

	}

	/**
	 * Row holder whose fields are filled by CartSummaryActivity$VH_ViewBinding when the
	 * constructor binds it.
	 */
	static class VH extends RecyclerView.ViewHolder {

		@BindView(R.id.title) TextView title;
		@BindView(R.id.subtitle) TextView subtitle;
		@BindView(R.id.variante) TextView variante;
		@BindView(R.id.value) TextView value;
		@BindView(R.id.immagine) ImageView immagine;
		@BindView(R.id.actions_wrapper) View actionsWrapper;
		@BindView(R.id.action_q) TextView actionQ;
		@BindView(R.id.action_remove) View actionRemove;
		@BindView(R.id.action_dettaglio) View actionDettaglio;

		public VH(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

	}

}
