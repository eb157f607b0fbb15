/*
 * Links a table row holder's three text fields to the views with ids date, datetime and label
 * inside a row view, and clears them again on unbind. If a required view is missing from the
 * layout, the constructor fails.
 */
package info.done.nios4.moduli.dashboard;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class WidgetTabellaAdapter$ViewHolder_ViewBinding implements Unbinder {
    private WidgetTabellaAdapter.ViewHolder target;

    @UiThread
    public WidgetTabellaAdapter$ViewHolder_ViewBinding(WidgetTabellaAdapter.ViewHolder target, View source) {
        this.target = target;

        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
        target.datetime = Utils.findRequiredViewAsType(source, R.id.datetime, "field 'datetime'", TextView.class);
        target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WidgetTabellaAdapter.ViewHolder target = this.target;
        // A second unbind throws, because the first one has already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.date = null;
        target.datetime = null;
        target.label = null;
    }
}
