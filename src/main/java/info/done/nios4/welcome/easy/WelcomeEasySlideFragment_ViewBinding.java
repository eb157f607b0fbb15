/*
 * Wires a WelcomeEasySlideFragment's views for ButterKnife: the constructor looks up appAlt and
 * attaches a debounced click on the proceed view that calls target.proceed(), and unbind() undoes
 * both and may run once.
 */
package info.done.nios4.welcome.easy;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class WelcomeEasySlideFragment_ViewBinding implements Unbinder {
    private WelcomeEasySlideFragment target;
    private View view7f0a0070;

    public WelcomeEasySlideFragment_ViewBinding(final WelcomeEasySlideFragment target, View source) {
        this.target = target;
        target.appAlt = source.findViewById(R.id.app_alt);
        View view;
        // Unlike appAlt, which may be left null, this lookup throws if the layout has no proceed
        // view.
        view = Utils.findRequiredView(source, R.id.proceed, "method 'proceed'");
        view7f0a0070 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.proceed();
            }
        });
    }

    @Override
    public void unbind() {
        WelcomeEasySlideFragment target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.appAlt = null;
        view7f0a0070.setOnClickListener(null);
        view7f0a0070 = null;
    }
}
