package info.done.nios4.moduli.cart;

import info.done.syncone.Syncone;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>This object acts as a buffer for interactions with a shopping cart.</p>
 * <p>The actual shopping cart management is delegated to CartManager.get()</p>
 * <p>Cart objects are obtained through methods of the CartManager, and coupled with Cart.Item objects.</p>
 */
public class Cart {


    /**
     * Fixed at construction. It is also the form key under which CartManager saves this cart.
     */
    private final String tablename;
    /**
     * addItem and setItem merge into a matching entry, so through them there is at most one entry
     * per gguid+gguidSecondario.
     */
    private final ArrayList<Cart.Item> items = new ArrayList<>();


    /**
     * Builds a Cart. This should not be called manually, but through CartManager.get().getCart().
     *
     * @param tablename Name of the table (tablename) for which it will be used
     */
    protected Cart(String tablename) {
        this.tablename = tablename;
    }


    /**
     * <p>Gets the name of the table (tablename) for which this cart is used.</p>
     * <p>A Cart obtained through CartManager for a particular tablename can only be used for that same tablename.</p>
     *
     * @return the name of the tabella.
     */
    public String getTablename() {
        return this.tablename;
    }

    /**
     * Adds an item to this cart, or, if it is already present, adds the quantity specified in the provided item to its
     * current quantity. New items are only added if they have a positive quantity.
     * If syncone is not null, performs also a save on the database.
     * A save occurs anyway in the finally block, hence if an exception is thrown during the add, a save is performed
     * anyway.
     *
     * @param syncone syncone database, or null if the cart does not need to be saved
     * @param item    item to add
     */
    public void addItem(Syncone syncone, Cart.Item item) {
        // Zero or negative quantities are ignored entirely: nothing is added and no save happens.
        if (item.q > 0) {
            final Cart.Item cartItem = item;
            try {
                for (Cart.Item i : items) {
                    // equals compares only gguid and gguidSecondario, so the incoming quantity is
                    // added to the existing one, e.g. 2 + 1.5 gives 3.5.
                    if (i.equals(cartItem)) {
                        i.setQuantity(i.q + cartItem.q);
                        // Returning from inside try still runs finally, so a merge is saved too.
                        return;
                    }
                }
                // The caller's object itself is stored, so later changes to it change the cart.
                items.add(item);
            } finally {
                if (syncone != null) save(syncone);
            }
        }
    }

    /**
     * Sets the quantity of a certain item.
     * If the provided item is already present, it's quantity is overwritten.
     * If it is not present, it is added.
     * If the quantity is present but non-positive, it is removed.
     * If syncone is not null, performs also a save on the database.
     * A save occurs anyway in the finally block, hence if an exception is thrown during the set, a save is performed
     * anyway.
     *
     * @param syncone syncone database, or null if the cart does not need to be saved
     * @param item    item to set
     */
    public void setItem(Syncone syncone, Cart.Item item) {
        // A zero or negative quantity means removal, handled by removeItem, which also saves when
        // syncone is not null.
        if (item.q > 0) {
            final Cart.Item cartItem = item;
            try {
                for (Cart.Item i : items) {
                    if (i.equals(cartItem)) {
                        // Overwrites rather than adds, e.g. existing 5 set to 2 gives 2.
                        i.setQuantity(cartItem.q);
                        return;
                    }
                }
                items.add(item);
            } finally {
                if (syncone != null) save(syncone);
            }
        } else {
            removeItem(syncone, item);
        }
    }

    /**
     * Gets the index of a certain item, based on a gguid+gguidSecondario combination. If the combination is not present
     * in any item, returns -1.
     *
     * @param gguid          gguid
     * @param gguidSecondario gguidSecondario
     * @return index of the item or -1
     */
    public int getItemIndex(String gguid, String gguidSecondario) {
        // The quantity 0 is irrelevant because indexOf uses equals, which ignores q. The
        // constructor turns a blank gguidSecondario into null, so "" and null find the same entry.
        Cart.Item i = new Cart.Item(gguid, gguidSecondario, 0);
        return items.indexOf(i);
    }


    /**
     * Gets the total quantity of a certain gguid (cumulates quantities of that gguid in different gguidSecondario).
     *
     * @param gguid gguid
     * @return total quantity of the provided gguid in all variants
     */
    public double getItemQuantity(String gguid) {
        double quantity = 0;
        for (Cart.Item i : items) {
            // Sums every variant, including entries whose gguidSecondario is null.
            if (i.gguid.equals(gguid)) quantity += i.q;
        }
        return quantity;
    }


    /**
     * Gets the total quantity of a certain gguid+gguidSecondario.
     *
     * @param gguid          gguid
     * @param gguidSecondario gguidSecondario
     * @return quantity of the provided gguid and gguidSecondario
     */
    public double getItemQuantity(String gguid, String gguidSecondario) {
        double quantity = 0;
        for (Cart.Item i : items) {
            // Objects.equals lets a null argument match entries without a variant. The argument is
            // not normalized, so "" does not match stored entries, because blanks were stored as
            // null.
            if (i.gguid.equals(gguid) && Objects.equals(i.gguidSecondario, gguidSecondario)) quantity += i.q;
        }
        return quantity;
    }


    /**
     * <p>If it is needed to manually access to the underlying items collection, this method gets access to it.</p>
     * <p>!!! DANGER !!! Use it with extreme care: in general, NEVER EDIT THE RESULT!</p>
     * <p>The only valid use for this object is to manually show a list of items: do not add, remove, edit items in the
     * result, or cart consistency may be compromised!</p>
     *
     * @return the underlying collection of cart items.
     */
    public ArrayList<Cart.Item> getItems() {
        // This is the live list, not a copy.
        return items;
    }


    /**
     * Counts the number of different positions in the cart.
     *
     * @return number of different positions in the cart
     */
    public int countItems() {
        return items.size();
    }


    /**
     * Counts the number of positions with a certain gguid.
     *
     * @param gguid gguid
     * @return number of positions with that gguid
     */
    public int countItems(String gguid) {
        int n = 0;
        for (Cart.Item i : items) {
            if (i.gguid.equals(gguid)) n++;
        }
        return n;
    }


    /**
     * Counts the number of positions with a certain gguid+gguidSecondario combination.
     *
     * @param gguid          gguid
     * @param gguidSecondario gguidSecondario
     * @return number of positions with this gguid+gguidSecondario combination
     */
    public int countItems(String gguid, String gguidSecondario) {
        int n = 0;
        for (Cart.Item i : items) {
            if (i.gguid.equals(gguid) && Objects.equals(i.gguidSecondario, gguidSecondario)) n++;
        }
        return n;
    }


    /**
     * Removes a certain item from the cart. If the item is not present, nothing happens.
     * If syncone is not null, performs also a save on the database.
     *
     * @param syncone syncone database, or null if the cart does not need to be saved
     * @param item    item to remove
     */
    public void removeItem(Syncone syncone, Cart.Item item) {
        // Only gguid and gguidSecondario of the argument matter; its quantity is ignored. The save
        // happens even if nothing was removed.
        items.remove(item);
        if (syncone != null) save(syncone);
    }


    /**
     * Removes all quantities with a certain gguid, regardless of the gguidSecondario.
     * If syncone is not null, performs also a save on the database.
     *
     * @param syncone syncone database, or null if the cart does not need to be saved
     * @param gguid   gguid
     */
    public void removeItem(Syncone syncone, String gguid) {
        // Matches are collected first because removing while iterating with for-each would throw
        // ConcurrentModificationException.
        ArrayList<Cart.Item> itemsToDelete = new ArrayList<>();
        for (Cart.Item i : items) {
            if (i.gguid.equals(gguid)) itemsToDelete.add(i);
        }
        for (Cart.Item i : itemsToDelete) {
            items.remove(i);
        }
        // Saves even when no entry matched.
        if (syncone != null) save(syncone);
    }


    /**
     * Removes all quantities with a certain gguid+gguidSecondario combination.
     * If syncone is not null, performs also a save on the database.
     *
     * @param syncone        syncone database, or null if the cart does not need to be saved
     * @param gguid          gguid
     * @param gguidSecondario gguidSecondario
     */
    public void removeItem(Syncone syncone, String gguid, String gguidSecondario) {
        ArrayList<Cart.Item> itemsToDelete = new ArrayList<>();
        for (Cart.Item i : items) {
            if (i.gguid.equals(gguid) && Objects.equals(i.gguidSecondario, gguidSecondario)) itemsToDelete.add(i);
        }
        for (Cart.Item i : itemsToDelete) {
            items.remove(i);
        }
        if (syncone != null) save(syncone);
    }


    /**
     * Returns true if the cart is empty.
     *
     * @return true if the cart is empty.
     */
    public boolean isEmpty() {
        return this.getItems().isEmpty();
    }


    /**
     * Empties a cart. The pending changes are not actually saved unless the syncone parameter is not null.
     * If syncone is not null, performs also a save on the database.
     *
     * @param syncone syncone database, or null if the cart does not need to be saved
     */
    public void empty(Syncone syncone) {
        items.clear();
        if (syncone != null) save(syncone);
    }


    /**
     * Manually saves the cart, if needed. This should not be necessary, as the all methods to add, set and remove items
     * allow to require a syncone object which is used for the save.
     *
     * @param syncone Database where to save the cart
     */
    public void save(Syncone syncone) {
        // CartManager does both the persistence and the CartUpdated event.
        CartManager.get().saveCart(syncone, this);
    }


    /**
     * <p>This object is used to be added in a cart. It actually consists of little more than a key-value pair.</p>
     */
    public static class Item {

        public String gguid;
        public String gguidSecondario;
        public double q;


        /**
         * Builds an item with no gguidSecondario.
         *
         * @param gguid gguid
         */
        public Item(String gguid) {
            // Chains to the two-argument constructor, so the quantity is 1.
            this(gguid, null);
        }


        /**
         * Builds an item with no specific gguid+gguidSecondario quantity (interpreted as quantity equal to 1).
         *
         * @param gguid          gguid
         * @param gguidSecondario gguidSecondario
         */
        public Item(String gguid, String gguidSecondario) {
            this(gguid, gguidSecondario, 1);
        }


        /**
         * Builds an item with no gguidSecondario.
         *
         * @param gguid   gguid
         * @param quantity quantity
         */
        public Item(String gguid, double quantity) {
            this(gguid, null, quantity);
        }


        /**
         * Builds an item with a specific gguid+gguidSecondario quantity.
         *
         * @param gguid          gguid
         * @param gguidSecondario gguidSecondario
         * @param quantity       quantity
         */
        public Item(String gguid, String gguidSecondario, double quantity) {
            this.gguid = gguid;
            // "", whitespace and null all become null, so they count as the same variant for
            // equals and hashCode.
            this.gguidSecondario = StringUtils.defaultIfBlank(gguidSecondario, null);
            setQuantity(quantity);
        }


        /**
         * Sets the quantity of this item. It rounds to the closest integer quantities like 4.99999.
         *
         * @param quantity new quantity for this item
         */
        public void setQuantity(double quantity) {
            // Snaps values within 0.00001 of an integer, e.g. 4.999999 becomes 5.0. 4.9999 stays
            // as it is, because it is 0.0001 away.
            if (Math.abs(quantity - Math.round(quantity)) < 0.00001) {
                quantity = Math.round(quantity);
            }
            this.q = quantity;
        }


        /**
         * Two cart items are the same when both the gguid and the gguidSecondario are identical.
         *
         * @param o item to compare
         * @return true if this item equals o
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The exact class check means a subclass instance never equals a plain Item.
            if (o == null || getClass() != o.getClass()) return false;
            Cart.Item item = (Cart.Item) o;
            // q is not compared, which lets lookups use a dummy quantity. gguid of the receiver
            // must be non-null.
            return gguid.equals(item.gguid) && Objects.equals(gguidSecondario, item.gguidSecondario);
        }


        /**
         * Hash code generated from gguid and gguidSecondario.
         *
         * @return hash code
         */
        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so hash-based collections agree with it.
            return Objects.hash(gguid, gguidSecondario);
        }
    }
}
