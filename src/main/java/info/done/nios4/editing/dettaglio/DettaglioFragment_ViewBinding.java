/*
 * Connects a DettaglioFragment to its inflated layout. The constructor looks up each view by id
 * and stores it in a fragment field. It also gives five buttons click handlers that call fragment
 * methods. unbind reverses this: it clears the fragment fields and detaches the listeners. A
 * binding can be cleared only once.
 */
package info.done.nios4.editing.dettaglio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;
import info.done.nios4.utils.ui.TabLayoutEx;

public class DettaglioFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private DettaglioFragment target;

  /**
   * The button views are also kept here, separate from the fragment fields, so unbind can still
   * reach them to remove their click listeners after those fields are cleared.
   */
  private View viewUta;

  private View viewGuida;

  private View viewSave;

  private View viewActions;

  private View viewClose;

  public DettaglioFragment_ViewBinding(final DettaglioFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the quoted description if the id is missing from the layout
    // or the view is not of the given type, so a layout change shows up here at bind time.
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", ViewGroup.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayoutEx.class);
    target.panelContentList = Utils.findRequiredViewAsType(source, R.id.panel_content_list, "field 'panelContentList'", RecyclerView.class);
    target.documentoContainer = Utils.findRequiredViewAsType(source, R.id.documento_container, "field 'documentoContainer'", ViewGroup.class);
    target.tabellaAggiuntivaContainer = Utils.findRequiredViewAsType(source, R.id.tabella_aggiuntiva_container, "field 'tabellaAggiuntivaContainer'", ViewGroup.class);
    target.storicoList = Utils.findRequiredViewAsType(source, R.id.storico_list, "field 'storicoList'", RecyclerView.class);
    target.storicoEmpty = Utils.findRequiredView(source, R.id.storico_empty, "field 'storicoEmpty'");
    target.toolbarBottom = Utils.findRequiredView(source, R.id.toolbar_bottom, "field 'toolbarBottom'");
    view = Utils.findRequiredView(source, R.id.uta, "field 'utaButton' and method 'showUtaEditor'");
    target.utaButton = view;
    viewUta = view;
    // The debouncing listener keeps a burst of rapid taps from calling the fragment method several
    // times in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showUtaEditor(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.guida, "field 'guidaButton' and method 'apriGuida'");
    target.guidaButton = view;
    viewGuida = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.apriGuida(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "field 'saveButton' and method 'save'");
    // The save button is stored in the fragment as a TextView, while the listener is attached to
    // the same view as a plain View.
    target.saveButton = Utils.castView(view, R.id.save, "field 'saveButton'", TextView.class);
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.actions, "field 'actionsButton' and method 'showActions'");
    target.actionsButton = view;
    viewActions = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showActions(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "field 'closeButton' and method 'close'");
    target.closeButton = view;
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    DettaglioFragment target = this.target;
    // A second unbind call throws instead of failing silently, because target is cleared on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment fields keeps the fragment from holding views after its layout is gone.
    target.content = null;
    target.tabs = null;
    target.panelContentList = null;
    target.documentoContainer = null;
    target.tabellaAggiuntivaContainer = null;
    target.storicoList = null;
    target.storicoEmpty = null;
    target.toolbarBottom = null;
    target.utaButton = null;
    target.guidaButton = null;
    target.saveButton = null;
    target.actionsButton = null;
    target.closeButton = null;

    // Listeners are removed so the views no longer hold references back to the fragment through
    // the anonymous handlers.
    viewUta.setOnClickListener(null);
    viewUta = null;
    viewGuida.setOnClickListener(null);
    viewGuida = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewActions.setOnClickListener(null);
    viewActions = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
