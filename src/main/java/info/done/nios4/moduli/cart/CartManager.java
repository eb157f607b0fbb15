package info.done.nios4.moduli.cart;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.done.nios4.master.DatabaseManager;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * <p>CartManager is a singleton manager of Cart objects.</p>
 * <p>The instance is disposed when the active database changes.</p>
 * <p>Carts are kept in memory per tablename and persisted, per user and form, in a local table.</p>
 */
public class CartManager {


    /**
     * The primary key is username+form, so each user has one saved row per form. A save replaces
     * that row.
     */
    public static final String TABLE_NAME = "so_cart_manager_local";
    public static final String TABLE_KEY_USERNAME = "username";
    public static final String TABLE_KEY_FORM = "form";
    public static final String TABLE_KEY_TID = "tid";
    public static final String TABLE_KEY_ITEMS = "items";
    private static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("+
                                               TABLE_KEY_USERNAME+" TEXT NOT NULL, "+
                                               TABLE_KEY_FORM+" TEXT NOT NULL, "+
                                               TABLE_KEY_TID+" INTEGER NOT NULL DEFAULT 0, "+
                                               TABLE_KEY_ITEMS+" TEXT NOT NULL, "+
                                               "PRIMARY KEY ("+TABLE_KEY_USERNAME+", "+TABLE_KEY_FORM+"))";
    /**
     * Created lazily by get() and cleared when the active database changes.
     */
    private static CartManager instance;
    /**
     * Keyed by tablename. A cart is read from the database only on its first request and is served
     * from here afterwards.
     */
    private Map<String, Cart> carts = new HashMap<>();


    /**
     * Private constructor for Singleton class CartManager; it is not possible to instantiate it directly, but
     * only though the get() static method.
     */
    private CartManager() {
        Timber.i("Instance created, buffer is now empty.");
        // Registration is needed for onDatabaseChanged to be delivered. It is undone there.
        EventBus.getDefault().register(this);
    }


    /**
     * Gets the Singleton reference of the CartManager.
     *
     * @return the Singleton reference of the CartManager.
     */
    public static CartManager get() {
        if (instance == null) {
            instance = new CartManager();
        }
        return instance;
    }


    /**
     * Observer for database change. If caught, the event is unregistered and the instance is disposed, together with
     * its buffer.
     *
     * @param event event caught
     */
    @Subscribe
    public void onDatabaseChanged(DatabaseManager.CurrentDatabaseChanged event) {
        Timber.i("Instance disposed, buffer cleared.");
        EventBus.getDefault().unregister(this);
        // The identity check stops an older instance's event from discarding a newer instance. The
        // next get() starts with an empty buffer.
        if (this == instance) instance = null;
    }


    /**
     * Gets a cart for the provided data set.
     *
     * @param syncone syncone database
     * @param dataSet dataset where the cart should operate
     * @return the cart object for the provided data set
     */
    public Cart getCart(Syncone syncone, ContentValues dataSet) {
        // Uses the gguid of the data set when its tablename is blank.
        return getCart(syncone, StringUtils.defaultIfBlank(dataSet.getAsString("tablename"), dataSet.getAsString("gguid")));
    }


    /**
     * Gets a cart for the provided tablename.
     *
     * @param syncone   syncone database
     * @param tablename tablename where the cart should operate
     * @return the cart object for the provided tablename
     */
    public Cart getCart(Syncone syncone, String tablename) {
        if (!carts.containsKey(tablename)) {
            final Cart cart = new Cart(tablename);

            // openDatabase reports whether this call opened the connection. Only then is it
            // closed, so a connection the caller already had stays open.
            boolean mustCloseDatabase = syncone.openDatabase();
            try {
                // Username and form are matched case-insensitively, and the first matching row is
                // used.
                final ContentValues data = Syncone.getFirst(syncone.modelForTable(TABLE_NAME, null, TABLE_KEY_TID, false, TABLE_KEY_USERNAME+" = ? COLLATE NOCASE AND "+TABLE_KEY_FORM+" = ? COLLATE NOCASE", new String[]{syncone.getUserInfo().getAsString("username"), tablename}));
                if (data != null) {
                    Timber.v("Loaded cart for table: %s", tablename);
                    cart.getItems().addAll(new Gson().fromJson(data.getAsString(TABLE_KEY_ITEMS), new TypeToken<List<Cart.Item>>() {
                    }.getType()));
                } else {
                    Timber.v("Created cart for table: %s", tablename);
                }
            } catch (Exception ex) {
                Timber.w(ex);
            } finally {
                if (mustCloseDatabase) syncone.closeDatabase();
            }

            // Cached even after a failed load, so the load is not retried until the instance is
            // disposed.
            carts.put(tablename, cart);
        }
        return Objects.requireNonNull(carts.get(tablename));
    }


    /**
     * Save the provided cart in the database defined by the provided syncone object.
     *
     * @param syncone syncone database
     * @param cart    cart to be saved
     */
    public void saveCart(Syncone syncone, Cart cart) {
        boolean mustCloseDatabase = syncone.openDatabase();
        // Runs on every save so the table exists before the first write.
        syncone.getSQLiteDatabase().execSQL(TABLE_CREATE);

        final ContentValues data = new ContentValues();
        data.put(TABLE_KEY_USERNAME, syncone.getUserInfo().getAsString("username"));
        data.put(TABLE_KEY_FORM, cart.getTablename());
        data.put(TABLE_KEY_TID, Long.valueOf(SynconeUtils.getTidNow()));
        // Gson writes the public fields gguid, gguidSecondario and q. getCart reads the same shape
        // back.
        data.put(TABLE_KEY_ITEMS, new Gson().toJson(cart.getItems()));

        try {
            // replace overwrites an existing row with the same username+form.
            syncone.getSQLiteDatabase().replaceOrThrow(TABLE_NAME, null, data);
            Timber.v("Saved cart for table: %s", cart.getTablename());
        } catch (Exception ex) {
            Timber.w(ex);
        }

        if (mustCloseDatabase) syncone.closeDatabase();

        // Posted after the write attempt, whether or not the write succeeded.
        EventBus.getDefault().post(new CartUpdated(cart));
    }


    /**
     * Object that signals that a cart object has been changed.
     * The new changed object is stored in it.
     */
    public static class CartUpdated {
        /**
         * Holds the live Cart instance, not a snapshot.
         */
        private final Cart cart;


        /**
         * Builds a CartUpdated event
         *
         * @param cart new cart
         */
        public CartUpdated(Cart cart) {
            this.cart = cart;
        }


        /**
         * Returns the cart that has changed
         *
         * @return cart that has changed
         */
        public Cart getCart() {
            return this.cart;
        }
    }
}
