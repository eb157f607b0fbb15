/*
 * Fills DatabaseDialogFragment's five view fields from the dialog layout. The save and delete
 * views call the fragment's save and delete through debounced click listeners. unbind clears the
 * fields, removes both listeners, and throws IllegalStateException if called a second time.
 */
package info.done.nios4.home.sidebar;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class DatabaseDialogFragment_ViewBinding implements Unbinder {
    private DatabaseDialogFragment target;

    private View saveView;
    private View deleteView;

    public DatabaseDialogFragment_ViewBinding(final DatabaseDialogFragment target, View source) {
        this.target = target;

        View view;
        target.nameWrapper = Utils.findRequiredView(source, R.id.name_wrapper, "field 'nameWrapper'");
        target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.adminWrapper = Utils.findRequiredView(source, R.id.admin_wrapper, "field 'adminWrapper'");
        target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", EditText.class);
        // The save and delete views are kept in fields so unbind can remove their listeners.
        view = Utils.findRequiredView(source, R.id.save, "method 'save'");
        saveView = view;
        // Debouncing keeps a quick double tap on save or delete from being handled twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.save();
            }
        });
        view = Utils.findRequiredView(source, R.id.delete, "method 'delete'");
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.delete();
            }
        });
    }

    @Override
    public void unbind() {
        DatabaseDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nameWrapper = null;
        target.nameLabel = null;
        target.name = null;
        target.adminWrapper = null;
        target.label = null;

        saveView.setOnClickListener(null);
        saveView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
    }
}
