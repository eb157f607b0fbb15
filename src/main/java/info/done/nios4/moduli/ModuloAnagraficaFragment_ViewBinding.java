/*
 * Looks up the fragment's views by id in the inflated layout and assigns them to the fragment's
 * fields. It also attaches click handlers that forward to the fragment's methods. The constructor
 * does all binding at once. It keeps the eight clickable views in its own fields so unbind can
 * later detach their listeners after the fragment's fields are nulled. unbind clears everything
 * and may run only once per binding.
 */
package info.done.nios4.moduli;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import info.done.nios4.R;
import info.done.nios4.utils.ui.SearchView;

public class ModuloAnagraficaFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from construction until unbind; a null value here is how unbind detects a
   * repeated call.
   */
  private ModuloAnagraficaFragment target;

  /**
   * Kept separately from the fragment's own field so unbind can still reach the view to remove its
   * click listener.
   */
  private View newInsertionView;

  private View cartView;

  private View asListView;

  private View asCalendarView;

  private View asMapView;

  private View asGalleryView;

  private View actionsView;

  private View archivesView;

  public ModuloAnagraficaFragment_ViewBinding(final ModuloAnagraficaFragment target,
      View source) {
    this.target = target;

    View view;
    // The text argument only describes the binding; it appears in the exception thrown when the id
    // is absent from the layout.
    target.content = Utils.findRequiredView(source, R.id.content, "field 'content'");
    // The typed lookup also casts the view to the given class, so a layout whose view has another
    // type fails here instead of at first use.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", IndexFastScrollRecyclerView.class);
    target.listEmptyWrapper = Utils.findRequiredView(source, R.id.list_empty_wrapper, "field 'listEmptyWrapper'");
    target.listEmpty = Utils.findRequiredView(source, R.id.list_empty, "field 'listEmpty'");
    target.listEmptyIcon = Utils.findRequiredViewAsType(source, R.id.list_empty_icon, "field 'listEmptyIcon'", ImageView.class);
    target.listEmptyLabel = Utils.findRequiredViewAsType(source, R.id.list_empty_label, "field 'listEmptyLabel'", TextView.class);
    target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", SearchView.class);
    view = Utils.findRequiredView(source, R.id.new_insertion, "field 'newInsertionButton' and method 'newInsertion'");
    target.newInsertionButton = view;
    newInsertionView = view;
    // The debouncing listener lets ButterKnife ignore rapid repeat clicks before calling doClick,
    // so the fragment method is not run twice for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newInsertion();
      }
    });
    view = Utils.findRequiredView(source, R.id.cart, "field 'cartButton' and method 'cartClick'");
    target.cartButton = view;
    cartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike newInsertion, cartClick receives the clicked view as its argument.
        target.cartClick(p0);
      }
    });
    target.cartIcon = Utils.findRequiredView(source, R.id.cart_icon, "field 'cartIcon'");
    target.cartBadge = Utils.findRequiredViewAsType(source, R.id.cart_badge, "field 'cartBadge'", TextView.class);
    view = Utils.findRequiredView(source, R.id.as_list, "field 'asListButton' and method 'asList'");
    target.asListButton = view;
    asListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.asList();
      }
    });
    // The calendar, map and gallery buttons all call asMode with no argument, so the handler
    // cannot tell from its parameters which of the three was pressed.
    view = Utils.findRequiredView(source, R.id.as_calendar, "field 'asCalendarButton' and method 'asMode'");
    target.asCalendarButton = view;
    asCalendarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.asMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.as_map, "field 'asMapButton' and method 'asMode'");
    target.asMapButton = view;
    asMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.asMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.as_gallery, "field 'asGalleryButton' and method 'asMode'");
    target.asGalleryButton = view;
    asGalleryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.asMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.actions, "field 'actionsButton' and method 'showActions'");
    target.actionsButton = view;
    actionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // showActions and showArchives receive the tapped button itself.
        target.showActions(p0);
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
    // None of the totals views get listeners, so they are only assigned here and nulled in unbind.
    target.totaliWrapperView = Utils.findRequiredView(source, R.id.totali_wrapper, "field 'totaliWrapperView'");
    target.totaleTView = Utils.findRequiredView(source, R.id.totale_t, "field 'totaleTView'");
    target.totaleTTitleView = Utils.findRequiredViewAsType(source, R.id.totale_t_title, "field 'totaleTTitleView'", TextView.class);
    target.totaleTValueView = Utils.findRequiredViewAsType(source, R.id.totale_t_value, "field 'totaleTValueView'", TextView.class);
    target.totalePView = Utils.findRequiredView(source, R.id.totale_p, "field 'totalePView'");
    target.totalePTitleView = Utils.findRequiredViewAsType(source, R.id.totale_p_title, "field 'totalePTitleView'", TextView.class);
    target.totalePValueView = Utils.findRequiredViewAsType(source, R.id.totale_p_value, "field 'totalePValueView'", TextView.class);
    target.totaleNView = Utils.findRequiredView(source, R.id.totale_n, "field 'totaleNView'");
    target.totaleNTitleView = Utils.findRequiredViewAsType(source, R.id.totale_n_title, "field 'totaleNTitleView'", TextView.class);
    target.totaleNValueView = Utils.findRequiredViewAsType(source, R.id.totale_n_value, "field 'totaleNValueView'", TextView.class);
  }

  @Override
  public void unbind() {
    // A local copy lets the field be cleared first while the fragment's fields are still reachable
    // for nulling.
    ModuloAnagraficaFragment target = this.target;
    // A second unbind on the same binding throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.list = null;
    target.listEmptyWrapper = null;
    target.listEmpty = null;
    target.listEmptyIcon = null;
    target.listEmptyLabel = null;
    target.search = null;
    target.newInsertionButton = null;
    target.cartButton = null;
    target.cartIcon = null;
    target.cartBadge = null;
    target.asListButton = null;
    target.asCalendarButton = null;
    target.asMapButton = null;
    target.asGalleryButton = null;
    target.actionsButton = null;
    target.archivesButton = null;
    target.totaliWrapperView = null;
    target.totaleTView = null;
    target.totaleTTitleView = null;
    target.totaleTValueView = null;
    target.totalePView = null;
    target.totalePTitleView = null;
    target.totalePValueView = null;
    target.totaleNView = null;
    target.totaleNTitleView = null;
    target.totaleNValueView = null;

    // Clearing each listener drops the anonymous click classes, which capture the fragment, so the
    // views no longer reference it after unbind.
    newInsertionView.setOnClickListener(null);
    newInsertionView = null;
    cartView.setOnClickListener(null);
    cartView = null;
    asListView.setOnClickListener(null);
    asListView = null;
    asCalendarView.setOnClickListener(null);
    asCalendarView = null;
    asMapView.setOnClickListener(null);
    asMapView = null;
    asGalleryView.setOnClickListener(null);
    asGalleryView = null;
    actionsView.setOnClickListener(null);
    actionsView = null;
    archivesView.setOnClickListener(null);
    archivesView = null;
  }
}
