/*
 * Shows a document inside a container it is given. The constructor inflates the layout, binds its
 * views, and builds a header panel adapter, up to three footer panel adapters and a grid manager
 * for the rows. Field changes are forwarded to the panel adapters. Scroll events keep the grid's
 * header offset matched to the scroll position. unload releases the adapters and the grid, then
 * unbinds the views and empties the container.
 */
package info.done.nios4.editing.dettaglio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import info.done.nios4.R;
import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.editing.grid.GridManager;
import info.done.nios4.editing.grid.GridViewManager;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;

public class DocumentoViewManager implements NestedScrollView.OnScrollChangeListener{

  /**
   * These four fields are filled by ButterKnife.bind in the constructor and stay valid until
   * unload unbinds them.
   */
  @BindView(R.id.scroll) NestedScrollView scroll;

  @BindView(R.id.header_list) RecyclerView headerList;
  @BindView(R.id.footer) LinearLayout footer;
  @BindViews({R.id.footer_list1, R.id.footer_list2, R.id.footer_list3}) RecyclerView[] footerList;

  private ViewGroup rowsContainer;
  private GridViewManager rowsViewManager;

  private ViewGroup viewContainer;
  private Unbinder viewUnbinder;

  private PannelloAdapter headerAdapter;
  /**
   * Fixed at three slots, one for each footer list; a slot stays null when fewer footer panels are
   * supplied.
   */
  private PannelloAdapter[] footerAdapter = new PannelloAdapter[3];

  public DocumentoViewManager(FragmentActivity activity, Syncone syncone, ViewGroup viewContainer,
      Pannello pannelloHeader, GridManager gridManager, Pannello[] pannelliFooter,
      SynconeCampoView.Listener substituteTilesDataSourceListener, CampoEditorManager campoEditorManager){
    this.viewContainer = viewContainer;

    View view = LayoutInflater.from(activity).inflate(R.layout.fragment_documento, this.viewContainer, true);
    // The layout is attached straight into the container, so unload has to remove it from there.
    viewUnbinder = ButterKnife.bind(this, view);

    // A horizontal footer gives each footer list a column span of 1; any other orientation gives
    // it 8, the same span the header uses.
    int footerColumnSpan = (footer.getOrientation() == LinearLayout.HORIZONTAL ? 1 : 8);
    headerAdapter = new PannelloAdapter(pannelloHeader, 8, SynconeCampoView.CampoViewHost.TEMPLATE_DYNAMIC_HEADER, substituteTilesDataSourceListener);
    headerList.setAdapter(headerAdapter);
    headerList.setLayoutManager(new LinearLayoutManager(activity));
    // Stops at the smaller of the two lengths: footer panels beyond the third are ignored, and
    // missing ones leave null adapters, which the later loops skip.
    for(int i = 0; i < pannelliFooter.length && i < footerAdapter.length ; i++){
      footerAdapter[i] = new PannelloAdapter(pannelliFooter[i], footerColumnSpan, SynconeCampoView.CampoViewHost.TEMPLATE_MODULAR_FOOTER, substituteTilesDataSourceListener);
      footerList[i].setAdapter(footerAdapter[i]);
      footerList[i].setLayoutManager(new LinearLayoutManager(activity));
    }

    rowsContainer = view.findViewById(R.id.grid);
    rowsViewManager = new GridViewManager(activity, syncone, rowsContainer, gridManager, campoEditorManager, false, true, true, true, true);
    rowsViewManager.setToolbarOpenRowDetailVisibility(true);
    // Registered only after rowsViewManager exists, because every scroll event hands it a new
    // offset.
    scroll.setOnScrollChangeListener(this);
  }

  public GridViewManager getRowsViewManager(){
    return rowsViewManager;
  }

  public void notifyFieldChanged(SynconeCampo campo){
    headerAdapter.notifyFieldChanged(campo);
    for(PannelloAdapter footerA : footerAdapter){
      if(footerA != null)
        footerA.notifyFieldChanged(campo);
    }
  }

  /**
   * The offset is the scroll view's top minus the grid's top, both in window coordinates. For
   * example, with the scroll view at y=200 and the grid scrolled up to y=150, the offset is 50.
   * While the grid is still below the scroll view's top, the offset is negative.
   */
  @Override public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    if(rowsContainer != null && rowsViewManager != null) {
      int[] rowsLocation = new int[2];
      int[] scrollLocation = new int[2];
      rowsContainer.getLocationInWindow(rowsLocation);
      scroll.getLocationInWindow(scrollLocation);
      rowsViewManager.setHeaderOffset(scrollLocation[1] - rowsLocation[1]);
    }
  }

  /**
   * Adapters and the grid are released first, while the bound views still exist. Only then are the
   * views unbound and removed from the container.
   */
  public void unload(){
    headerAdapter.unload();
    for(PannelloAdapter footerA : footerAdapter)
      if(footerA != null)
        footerA.unload();
    rowsViewManager.unload();
    viewUnbinder.unbind();
    viewContainer.removeAllViews();
    viewContainer = null;
  }

}
