/*
 * Connects a ReportTableFragment to its inflated layout. The constructor looks up each required
 * view by id, stores it in the fragment's fields and attaches debounced click listeners that call
 * back, close and showActions. The three clickable views are also kept here so that unbind can
 * detach their listeners. unbind clears the fragment's view fields and those listeners, and it can
 * run only once per binding.
 */
package info.done.nios4.report;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;
import info.done.nios4.utils.ui.CompatHorizontalScrollView;

public class ReportTableFragment_ViewBinding implements Unbinder {
	/**
	 * Set to null by unbind; a null value marks the binding as already cleared.
	 */
	private ReportTableFragment target;

	private View backView;
	private View closeView;
	/**
	 * The actions view is not stored on the fragment, so this field is the only reference unbind
	 * has for detaching its listener.
	 */
	private View actionsView;

	public ReportTableFragment_ViewBinding(final ReportTableFragment target, View source) {
		this.target = target;

		View view;
		// findRequiredView fails with the quoted description when the id is missing from the
		// layout, so a layout without the back button cannot be bound.
		view = Utils.findRequiredView(source, R.id.back, "field 'toolbarBackButton' and method 'back'");
		target.toolbarBackButton = view;
		backView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.back();
			}
		});
		view = Utils.findRequiredView(source, R.id.close, "field 'toolbarCloseButton' and method 'close'");
		target.toolbarCloseButton = view;
		closeView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.close();
			}
		});
		target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
		target.rowsHorizontalScroll = Utils.findRequiredViewAsType(source, R.id.rows_horizontal_scroll, "field 'rowsHorizontalScroll'", CompatHorizontalScrollView.class);
		target.rowsHeader = Utils.findRequiredViewAsType(source, R.id.rows_header, "field 'rowsHeader'", LinearLayout.class);
		target.rowsList = Utils.findRequiredViewAsType(source, R.id.rows, "field 'rowsList'", RecyclerView.class);
		target.chartWrapper = Utils.findRequiredViewAsType(source, R.id.chart_wrapper, "field 'chartWrapper'", FrameLayout.class);
		target.chartContainer = Utils.findRequiredViewAsType(source, R.id.chart, "field 'chartContainer'", FrameLayout.class);
		view = Utils.findRequiredView(source, R.id.actions, "method 'showActions'");
		actionsView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				// showActions receives the clicked view, unlike back and close, which take no
				// argument.
				target.showActions(v);
			}
		});
	}

	@Override
	public void unbind() {
		ReportTableFragment target = this.target;
		// A second unbind on the same binding throws here instead of touching views that were
		// already cleared.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.toolbarBackButton = null;
		target.toolbarCloseButton = null;
		target.title = null;
		target.rowsHorizontalScroll = null;
		target.rowsHeader = null;
		target.rowsList = null;
		target.chartWrapper = null;
		target.chartContainer = null;

		backView.setOnClickListener(null);
		backView = null;
		closeView.setOnClickListener(null);
		closeView = null;
		actionsView.setOnClickListener(null);
		actionsView = null;
	}
}
