/*
 * Connects ModuloMappaFragment to its inflated layout. The constructor stores the new-insertion
 * and archives views in the fragment and attaches debounced click listeners for new insertion,
 * archives, zoom to fit, list mode and actions. unbind nulls those fields and detaches every
 * listener. All lookups are required, so a layout missing any of these ids fails at construction.
 */
package info.done.nios4.moduli;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class ModuloMappaFragment_ViewBinding implements Unbinder {
  private ModuloMappaFragment target;

  /**
   * Each click-bound view is kept so unbind can remove its listener.
   */
  private View newInsertionView;
  private View archivesView;
  private View zoomToFitView;
  private View asListView;
  private View actionsButton;

  public ModuloMappaFragment_ViewBinding(final ModuloMappaFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.new_insertion, "field 'newInsertionButton' and method 'newInsertion'");
    target.newInsertionButton = view;
    newInsertionView = view;
    // Debounced listeners drop rapid repeat clicks, so a double tap does not start newInsertion
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newInsertion();
      }
    });
    view = Utils.findRequiredView(source, R.id.archives, "field 'archivesButton' and method 'showArchives'");
    target.archivesButton = view;
    archivesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showArchives(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.zoom_to_fit, "method 'zoomToFit'");
    zoomToFitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.zoomToFit();
      }
    });
    view = Utils.findRequiredView(source, R.id.as_list, "method 'asList'");
    asListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.asList();
      }
    });
    view = Utils.findRequiredView(source, R.id.actions, "method 'showActions'");
    actionsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showActions(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ModuloMappaFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newInsertionButton = null;
    target.archivesButton = null;

    newInsertionView.setOnClickListener(null);
    newInsertionView = null;
    archivesView.setOnClickListener(null);
    archivesView = null;
    zoomToFitView.setOnClickListener(null);
    zoomToFitView = null;
    asListView.setOnClickListener(null);
    asListView = null;
    actionsButton.setOnClickListener(null);
    actionsButton = null;
  }
}
