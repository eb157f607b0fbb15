/*
 * Wires SettaggiActivity's views: it finds add, tabs and close under the given root, stores add
 * and tabs in the activity's fields, and sends clicks on add and close to the activity's add() and
 * close() through debouncing listeners. unbind clears the fields and listeners.
 */
package info.done.nios4.settaggi;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import info.done.nios4.R;

public class SettaggiActivity_ViewBinding implements Unbinder {

	private SettaggiActivity target;

	private View addView;
	private View closeView;

	public SettaggiActivity_ViewBinding(SettaggiActivity target) {
		// Uses the window's decor view as the root, so the activity's content must be set before
		// this runs.
		this(target, target.getWindow().getDecorView());
	}

	public SettaggiActivity_ViewBinding(final SettaggiActivity target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.add, "field 'add' and method 'add'");
		target.add = view;
		addView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.add();
			}
		});
		target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
		view = Utils.findRequiredView(source, R.id.close, "method 'close'");
		closeView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.close();
			}
		});
	}

	@Override
	public void unbind() {
		SettaggiActivity target = this.target;
		// The target is nulled on the first call, so a second unbind throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.add = null;
		target.tabs = null;

		addView.setOnClickListener(null);
		addView = null;
		closeView.setOnClickListener(null);
		closeView = null;
	}
}
