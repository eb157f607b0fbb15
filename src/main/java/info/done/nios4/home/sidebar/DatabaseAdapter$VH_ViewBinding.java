/*
 * Looks up the seven views of one sidebar database row and stores them in a DatabaseAdapter.VH
 * when the holder is built. unbind clears those fields again.
 */
package info.done.nios4.home.sidebar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class DatabaseAdapter$VH_ViewBinding implements Unbinder {
    private DatabaseAdapter.VH target;

    public DatabaseAdapter$VH_ViewBinding(DatabaseAdapter.VH target, View source) {
        this.target = target;

        // A missing id, or a view of the wrong type for label, name, seed, check or edit, fails
        // here when the row holder is created.
        target.labelMargin = Utils.findRequiredView(source, R.id.label_margin, "field 'labelMargin'");
        target.labelMarginNoIcon = Utils.findRequiredView(source, R.id.label_margin_no_icon, "field 'labelMarginNoIcon'");
        target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", TextView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.seed = Utils.findRequiredViewAsType(source, R.id.seed, "field 'seed'", TextView.class);
        target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", ImageView.class);
        target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", ImageView.class);
    }

    @Override
    public void unbind() {
        // A second unbind throws because target is already null.
        DatabaseAdapter.VH target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.labelMargin = null;
        target.labelMarginNoIcon = null;
        target.label = null;
        target.name = null;
        target.seed = null;
        target.check = null;
        target.edit = null;
    }
}
