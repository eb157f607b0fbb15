/*
 * Looks up the document screen's views by id in a source view and stores them in the fields of a
 * DocumentoViewManager, then nulls those fields again on unbind. The constructor must run first,
 * and unbind may follow only once.
 */
package info.done.nios4.editing.dettaglio;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

/**
 * Binds the scroll view, the header list, the footer and its three lists of fragment_documento.
 */
public class DocumentoViewManager_ViewBinding implements Unbinder {
  private DocumentoViewManager target;

  public DocumentoViewManager_ViewBinding(DocumentoViewManager target, View source) {
    this.target = target;

    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", NestedScrollView.class);
    target.headerList = Utils.findRequiredViewAsType(source, R.id.header_list, "field 'headerList'", RecyclerView.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", LinearLayout.class);
    // The three required footer lists are packed into one array in the order list1, list2, list3;
    // since each lookup throws when its view is missing or of the wrong type, the array always
    // holds all three.
    target.footerList = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.footer_list1, "field 'footerList'", RecyclerView.class),
        Utils.findRequiredViewAsType(source, R.id.footer_list2, "field 'footerList'", RecyclerView.class),
        Utils.findRequiredViewAsType(source, R.id.footer_list3, "field 'footerList'", RecyclerView.class));
  }

  @Override
  public void unbind() {
    DocumentoViewManager target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scroll = null;
    target.headerList = null;
    target.footer = null;
    target.footerList = null;
  }
}
