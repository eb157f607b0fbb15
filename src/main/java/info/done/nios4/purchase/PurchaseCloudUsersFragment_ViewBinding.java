/*
 * Connects a PurchaseCloudUsersFragment to its inflated layout through ButterKnife's Unbinder
 * contract. The constructor looks up each required view under the source view and stores it in the
 * fragment's fields. It also attaches debounced click listeners that call cloudZero and proceed.
 * unbind is meant to be called once; afterwards the fragment's view fields are null and the two
 * clickable views no longer hold listeners.
 */
package info.done.nios4.purchase;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class PurchaseCloudUsersFragment_ViewBinding implements Unbinder {
    /**
     * Held only so unbind can reach the fragment; unbind sets it to null, which is what makes a
     * second unbind throw.
     */
    private PurchaseCloudUsersFragment target;

    /**
     * These two fields keep the views that got listeners, so unbind can detach the listeners even
     * though only one of these views is also stored on the fragment.
     */
    private View cloudButton0View;
    private View usersFormButtonView;

    public PurchaseCloudUsersFragment_ViewBinding(final PurchaseCloudUsersFragment target, View source) {
        this.target = target;

        View view;
        // This view is both stored as a field and wired to cloudZero, so the description names
        // both; if the id is missing, the lookup error says which binding failed.
        view = Utils.findRequiredView(source, R.id.cloud_button_0, "field 'cloudButton0' and method 'cloudZero'");
        target.cloudButton0 = Utils.castView(view, R.id.cloud_button_0, "field 'cloudButton0'", ViewGroup.class);
        cloudButton0View = view;
        // DebouncingOnClickListener drops a click that follows closely on one it has already
        // passed on, so a quick double tap does not call cloudZero twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cloudZero();
            }
        });
        target.cloudButton0SubTitle = Utils.findRequiredViewAsType(source, R.id.cloud_button_0_sub_title, "field 'cloudButton0SubTitle'", TextView.class);
        target.cloudButton1 = Utils.findRequiredViewAsType(source, R.id.cloud_button_1, "field 'cloudButton1'", ViewGroup.class);
        target.cloudButton1Features = Utils.findRequiredViewAsType(source, R.id.cloud_button_1_features, "field 'cloudButton1Features'", TextView.class);
        target.cloudButton1Price = Utils.findRequiredViewAsType(source, R.id.cloud_button_1_price, "field 'cloudButton1Price'", TextView.class);
        target.cloudButton3 = Utils.findRequiredViewAsType(source, R.id.cloud_button_3, "field 'cloudButton3'", ViewGroup.class);
        target.cloudButton3Features = Utils.findRequiredViewAsType(source, R.id.cloud_button_3_features, "field 'cloudButton3Features'", TextView.class);
        target.cloudButton3Price = Utils.findRequiredViewAsType(source, R.id.cloud_button_3_price, "field 'cloudButton3Price'", TextView.class);
        target.cloudButton5 = Utils.findRequiredViewAsType(source, R.id.cloud_button_5, "field 'cloudButton5'", ViewGroup.class);
        target.cloudButton5Features = Utils.findRequiredViewAsType(source, R.id.cloud_button_5_features, "field 'cloudButton5Features'", TextView.class);
        target.cloudButton5Price = Utils.findRequiredViewAsType(source, R.id.cloud_button_5_price, "field 'cloudButton5Price'", TextView.class);
        target.usersFormLabel = Utils.findRequiredViewAsType(source, R.id.users_form_label, "field 'usersFormLabel'", TextView.class);
        target.usersFormEntry = Utils.findRequiredViewAsType(source, R.id.users_form_entry, "field 'usersFormEntry'", EditText.class);
        // The proceed button is looked up only to attach its listener; the fragment gets no field
        // for it.
        view = Utils.findRequiredView(source, R.id.users_form_button, "method 'proceed'");
        usersFormButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.proceed();
            }
        });
    }

    @Override
    public void unbind() {
        PurchaseCloudUsersFragment target = this.target;
        // target is read and cleared before anything else, so a repeated call fails here instead
        // of touching the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cloudButton0 = null;
        target.cloudButton0SubTitle = null;
        target.cloudButton1 = null;
        target.cloudButton1Features = null;
        target.cloudButton1Price = null;
        target.cloudButton3 = null;
        target.cloudButton3Features = null;
        target.cloudButton3Price = null;
        target.cloudButton5 = null;
        target.cloudButton5Features = null;
        target.cloudButton5Price = null;
        target.usersFormLabel = null;
        target.usersFormEntry = null;

        // The listeners are removed before the references are dropped, so a click after unbinding
        // does not reach the fragment.
        cloudButton0View.setOnClickListener(null);
        cloudButton0View = null;
        usersFormButtonView.setOnClickListener(null);
        usersFormButtonView = null;
    }
}
