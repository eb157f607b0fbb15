/*
 * Binds EventsFragment's views from an inflated layout and wires two click handlers. title, list,
 * list_empty and new_insertion are required, and a missing one makes the lookup fail.
 * toolbar_bottom and close may be absent and are then left null. Clicks reach newInsertion() and
 * close() through DebouncingOnClickListener. unbind() clears the fields and listeners and may run
 * only once.
 */
package info.done.nios4.moduli.agenda;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class EventsFragment_ViewBinding implements Unbinder {
    private EventsFragment target;

    /**
     * Held so unbind can remove the new-insertion click listener.
     */
    private View view2131362446;
    /**
     * Held so unbind can remove the close click listener; null when the layout has no close view.
     */
    private View view2131362301;

    @UiThread
    public EventsFragment_ViewBinding(final EventsFragment target, View source) {
        this.target = target;

        View view;
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
        target.listEmpty = Utils.findRequiredView(source, R.id.list_empty, "field 'listEmpty'");
        // Optional lookup: null when the layout has no bottom toolbar.
        target.toolbarBottom = source.findViewById(R.id.toolbar_bottom);
        view = Utils.findRequiredView(source, R.id.new_insertion, "method 'newInsertion'");
        target.newInsertionButton = view;
        view2131362446 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.newInsertion();
            }
        });
        view = source.findViewById(R.id.close);
        target.closeButton = view;
        if (view != null) {
            view2131362301 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.close();
                }
            });
        }
    }

    @Override
    @CallSuper
    public void unbind() {
        EventsFragment target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.list = null;
        target.listEmpty = null;
        target.toolbarBottom = null;
        target.newInsertionButton = null;
        target.closeButton = null;

        view2131362446.setOnClickListener(null);
        view2131362446 = null;
        // The close view is optional, so its listener is cleared only if it was set.
        if (view2131362301 != null) {
            view2131362301.setOnClickListener(null);
            view2131362301 = null;
        }
    }
}
