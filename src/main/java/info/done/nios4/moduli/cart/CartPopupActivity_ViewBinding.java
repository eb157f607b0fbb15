/*
 * Connects the cart popup layout to a CartPopupActivity: the constructor looks up each required
 * view under a root view, stores it in the activity's fields, and attaches debouncing click
 * listeners that call the activity's handler methods. Views that get a listener are also kept in
 * this object's own fields so that unbind can detach them later. The unbind method reverses both
 * steps, nulling the activity's fields and the stored listener views, and it may run only once per
 * binding.
 */
package info.done.nios4.moduli.cart;

import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CartPopupActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled in; set to null by unbind, and that null value also marks
     * the binding as already cleared.
     */
    private CartPopupActivity target;

    /**
     * This field and the six below hold every view that received a click listener, so unbind can
     * remove each listener without searching the layout again.
     */
    private View cartAddView;

    private View cartRemoveView;

    private View imageZoomView;

    private View dettaglioView;

    private View cartClickView;

    private View closeView;

    private View overlayView;

    public CartPopupActivity_ViewBinding(CartPopupActivity target) {
        // Searches from the window's decor view, so the activity's content view must already be
        // set when this constructor runs, or the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    public CartPopupActivity_ViewBinding(final CartPopupActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing under source; the quoted text names the
        // field or method in that error. Optional views are not supported here, so every id must
        // exist in the layout.
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.imageGalleryWrapper = Utils.findRequiredView(source, R.id.image_gallery_wrapper, "field 'imageGalleryWrapper'");
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        target.imageProgress = Utils.findRequiredView(source, R.id.image_progress, "field 'imageProgress'");
        target.imageGalleryThumbs = Utils.findRequiredViewAsType(source, R.id.image_gallery_thumbs, "field 'imageGalleryThumbs'", RecyclerView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
        target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", TextView.class);
        target.variantiListWrapper = Utils.findRequiredView(source, R.id.list_wrapper, "field 'variantiListWrapper'");
        target.variantiListTitle = Utils.findRequiredViewAsType(source, R.id.list_title, "field 'variantiListTitle'", TextView.class);
        target.variantiListFilter = Utils.findRequiredViewAsType(source, R.id.list_filter, "field 'variantiListFilter'", Spinner.class);
        target.variantiList = Utils.findRequiredViewAsType(source, R.id.list, "field 'variantiList'", RecyclerView.class);
        target.cartQuantity = Utils.findRequiredViewAsType(source, R.id.cart_q, "field 'cartQuantity'", TextView.class);
        target.cartQuantityButton = Utils.findRequiredViewAsType(source, R.id.cart_q_button, "field 'cartQuantityButton'", TextView.class);
        // Only cartAdd and cartRemove are both stored on the activity and wired to a handler; the
        // other clickable views below only get a listener.
        View view;
        view = Utils.findRequiredView(source, R.id.cart_add, "field 'cartAdd' and method 'cartAdd'");
        target.cartAdd = view;
        cartAddView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cartAdd();
            }
        });
        view = Utils.findRequiredView(source, R.id.cart_remove, "field 'cartRemove' and method 'cartRemove'");
        target.cartRemove = view;
        cartRemoveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cartRemove();
            }
        });
        view = Utils.findRequiredView(source, R.id.image_zoom, "method 'imageZoom'");
        imageZoomView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.imageZoom();
            }
        });
        view = Utils.findRequiredView(source, R.id.dettaglio, "method 'dettaglio'");
        dettaglioView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dettaglio();
            }
        });
        view = Utils.findRequiredView(source, R.id.cart, "method 'cartClick'");
        cartClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Of all the handlers, only cartClick receives the clicked view as an argument.
                target.cartClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.close, "method 'close'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
        // The overlay and the close button both call close, so a tap outside the popup content
        // dismisses it the same way the close button does.
        view = Utils.findRequiredView(source, R.id.overlay, "method 'close'");
        overlayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
    }

    @Override
    public void unbind() {
        CartPopupActivity target = this.target;
        // A second unbind call lands here, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the field before the cleanup below ensures that any later call fails at the
        // guard above.
        this.target = null;

        target.toolbarTitle = null;
        target.imageGalleryWrapper = null;
        target.image = null;
        target.imageProgress = null;
        target.imageGalleryThumbs = null;
        target.title = null;
        target.subtitle = null;
        target.value = null;
        target.variantiListWrapper = null;
        target.variantiListTitle = null;
        target.variantiListFilter = null;
        target.variantiList = null;
        target.cartQuantity = null;
        target.cartQuantityButton = null;
        target.cartAdd = null;
        target.cartRemove = null;

        // The anonymous listeners capture the activity, so each is removed to drop those
        // references; the view fields are then nulled, since the views are no longer needed.
        cartAddView.setOnClickListener(null);
        cartAddView = null;
        cartRemoveView.setOnClickListener(null);
        cartRemoveView = null;
        imageZoomView.setOnClickListener(null);
        imageZoomView = null;
        dettaglioView.setOnClickListener(null);
        dettaglioView = null;
        cartClickView.setOnClickListener(null);
        cartClickView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        overlayView.setOnClickListener(null);
        overlayView = null;
    }
}
