/*
 * Connects the intro fragment's fields and its skip and proceed handlers to views in the inflated
 * layout, and undoes this in unbind(). The constructor looks up each required id in source and
 * assigns the matching field. It then wraps the two buttons in DebouncingOnClickListener instances
 * that forward clicks to the target. unbind() may run only once.
 */
package info.done.nios4.welcome.database;

import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CreateDatabaseSettaggiIntroFragment_ViewBinding implements Unbinder {
    private CreateDatabaseSettaggiIntroFragment target;

    private View viewSkip;
    private View viewProceed;

    /**
     * Each findRequired lookup throws if the id is missing from source, so a layout without any of
     * these five views fails right at bind time.
     */
    public CreateDatabaseSettaggiIntroFragment_ViewBinding(final CreateDatabaseSettaggiIntroFragment target, View source) {
        this.target = target;

        View view;
        target.mainScroll = Utils.findRequiredViewAsType(source, R.id.main_scroll, "field 'mainScroll'", ScrollView.class);
        target.tipInfo = Utils.findRequiredView(source, R.id.tip_info, "field 'tipInfo'");
        target.tipContatori = Utils.findRequiredView(source, R.id.tip_contatori, "field 'tipContatori'");
        view = Utils.findRequiredView(source, R.id.skip, "method 'skip'");
        // Kept so that unbind() can remove this button's listener later. The local variable is
        // reused for the next button.
        viewSkip = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.skip();
            }
        });
        view = Utils.findRequiredView(source, R.id.proceed, "method 'proceed'");
        viewProceed = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.proceed();
            }
        });
    }

    @Override
    public void unbind() {
        CreateDatabaseSettaggiIntroFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is nulled before anything is cleared, so a second unbind() call hits the
        // check above and throws instead of clearing twice.
        this.target = null;

        target.mainScroll = null;
        target.tipInfo = null;
        target.tipContatori = null;

        viewSkip.setOnClickListener(null);
        viewSkip = null;
        viewProceed.setOnClickListener(null);
        viewProceed = null;
    }
}
