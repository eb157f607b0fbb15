/*
 * Binds the package list activity's views by resource id and wires the close view to close();
 * unbind reverses both.
 */
package info.done.nios4.home;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class MyNiosActivity_ViewBinding implements Unbinder {
    private MyNiosActivity target;

    private View closeView;

    public MyNiosActivity_ViewBinding(MyNiosActivity target) {
        // Looks views up from the window's decor view, so the activity's content view must already
        // be set.
        this(target, target.getWindow().getDecorView());
    }

    public MyNiosActivity_ViewBinding(final MyNiosActivity target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
        target.listEmpty = Utils.findRequiredView(source, R.id.list_empty, "field 'listEmpty'");

        View view;

        view = Utils.findRequiredView(source, R.id.close, "method 'close'");
        closeView = view;
        // The debouncing listener ignores a click that follows another too quickly, so a burst of
        // taps runs close once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
    }

    @Override
    public void unbind() {
        MyNiosActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.list = null;
        target.listEmpty = null;

        // The listener is removed so the close view no longer points back to the activity.
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
