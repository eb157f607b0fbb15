/*
 * Binds PurchaseCloudZeroChoiceFragment's two choice views by attaching debounced click listeners
 * that call choiceFree and choiceBuy. No view is stored on the fragment, so unbind only detaches
 * those listeners and clears its own references, and it throws if called twice.
 */
package info.done.nios4.purchase;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class PurchaseCloudZeroChoiceFragment_ViewBinding implements Unbinder {
    private PurchaseCloudZeroChoiceFragment target;

    private View choiceFreeView;
    private View choiceBuyView;

    public PurchaseCloudZeroChoiceFragment_ViewBinding(final PurchaseCloudZeroChoiceFragment target, View source) {
        this.target = target;

        View view;
        // Each view is required: if the layout lacks the id, the lookup throws with the quoted
        // method name in its message.
        view = Utils.findRequiredView(source, R.id.zero_choice_free, "method 'choiceFree'");
        choiceFreeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.choiceFree();
            }
        });
        view = Utils.findRequiredView(source, R.id.zero_choice_buy, "method 'choiceBuy'");
        choiceBuyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.choiceBuy();
            }
        });
    }

    @Override
    public void unbind() {
        PurchaseCloudZeroChoiceFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target makes any later unbind throw at the check above.
        this.target = null;

        choiceFreeView.setOnClickListener(null);
        choiceFreeView = null;
        choiceBuyView.setOnClickListener(null);
        choiceBuyView = null;
    }
}
