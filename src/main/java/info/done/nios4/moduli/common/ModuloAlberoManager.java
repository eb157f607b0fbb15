/*
 * Manages a category tree shown in a left drawer beside a module's content. load reads the tree
 * field from a cached JSON parameter and asks the tree provider for the root node; when the root
 * has children, it shows a toolbar and fills the list. Picking a row selects its node, updates the
 * toolbar title and list highlight, and reports the field name and node to the listener; selecting
 * the root is stored as no selection. While the drawer slides, the content view shifts sideways by
 * up to the drawer width.
 */
package info.done.nios4.moduli.common;

import android.content.ContentValues;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeAlberoProvider;
import info.done.syncone.SynconeTranslations;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gestisce l'albero e i comportamenti dell'albero visualizzato in un DataModulo
 */
public class ModuloAlberoManager extends DrawerLayout.SimpleDrawerListener implements AdapterView.OnItemClickListener
{
	private final View moduloContentView;
	private final Listener listener;
	private final View toolbar;
	private final TextView toolbarTitle, toolbarToggle;
	private final DrawerLayout drawer;
	private float drawerSize;
	private final ListView list;
	private AlberoAdapter adapter = null;
	private String fieldName = null;
	private SynconeAlberoProvider.Node rootNode = null;
	private SynconeAlberoProvider.Node selectedNode = null;

	// costruttore
	public ModuloAlberoManager(View root, View moduloContentView, Listener listener)
	{
		this.moduloContentView = moduloContentView;
		this.listener = listener;
		this.toolbar = root.findViewById(R.id.albero_toolbar);
		this.toolbar.setVisibility(View.GONE);
		this.toolbarTitle = this.toolbar.findViewById(R.id.albero_toolbar_title);
		this.toolbarToggle = this.toolbar.findViewById(R.id.albero_toolbar_toggle);
		this.toolbarToggle.setOnClickListener((v)->toggleDrawer());
		this.drawer = root.findViewById(R.id.albero_drawer);
		// With no elevation and a transparent scrim, the content beside the open drawer isn't
		// shaded.
		this.drawer.setDrawerElevation(0);
		this.drawer.setScrimColor(0);
		this.drawer.setFocusable(false);
		this.drawer.setFocusableInTouchMode(false);
		// Locked closed, the drawer can't be swiped open, but openDrawer from the toggle still
		// works.
		this.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		this.drawer.addDrawerListener(this);
		// The drawer width is the full distance the content moves when the drawer is open.
		this.drawerSize = root.getResources().getDimension(R.dimen.drawer_size_albero);
		this.list = root.findViewById(R.id.albero_list);
		this.list.setAdapter(null);
		this.list.setOnItemClickListener(this);
	}

	// load
	public void load(Syncone syncone, ContentValues cacheTree)
	{
		var ctx = syncone.getContext();
		// Both are reset before parsing so a failed parse leaves no tree from an earlier load.
		rootNode = null;
		selectedNode = null;
		// carica i dati dell'albero
		try
		{
			String campoGruppo = cacheTree.getAsString("tablename");
			var param = new JSONObject(cacheTree.getAsString("param"));
			// The field name comes from the second element of the TREE array; a missing key or a
			// shorter array throws JSONException, which is swallowed, leaving rootNode null.
			fieldName = Operazionale.nomeCampoInChiaveEspressione(param.getJSONArray("TREE").getString(1));
			rootNode = SynconeAlberoProvider.get().getNodeForNomeCampo(ctx,fieldName,campoGruppo);
		}
		catch (JSONException ignored) {}

		// se c'è un albero, configura la toolbar dell'albero
		if (rootNode!=null && !rootNode.getChildren().isEmpty())
		{
			toolbar.setVisibility(View.VISIBLE);
			toolbarTitle.setText(SynconeTranslations.get().map(ctx,rootNode.getName()));
			toolbarToggle.setText(R.string.CATEGORIES);
			adapter = new AlberoAdapter(list.getContext(),rootNode,true);
			list.setAdapter(adapter);
		}
	}

	// clear
	public void clear()
	{
		rootNode = null;
		selectedNode = null;
		toolbar.setVisibility(View.GONE);
		toolbarTitle.setText("");
		// Passing false closes the drawer at once, without animation.
		drawer.closeDrawer(Gravity.LEFT,false);
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		adapter = null;
		list.setAdapter(null);
	}

	// drawer
	public void toggleDrawer()
	{
		if (drawer.isDrawerOpen(Gravity.LEFT)) drawer.closeDrawers(); else drawer.openDrawer(Gravity.LEFT);
	}

	// drawer
	public boolean closeDrawer()
	{
		if (drawer.isDrawerOpen(Gravity.LEFT))
		{
			drawer.closeDrawers();
			return true;
		}
		return false;
	}

	// selected node
	public SynconeAlberoProvider.Node getSelectedNode()
	{
		return selectedNode;
	}

	// getSelectedNodeGGUID
	public String getSelectedNodeGGUID()
	{
		return selectedNode==null ?null :selectedNode.getGguid();
	}

	// selected node
	public void setSelectedNode(SynconeAlberoProvider.Node selected)
	{
		var ctx = toolbarTitle.getContext();
		// The root stands for no filter, so selecting it stores null; the title then shows the
		// root's name, and is empty only when no tree is loaded.
		selectedNode = selected==rootNode ?null :selected;
		toolbarTitle.setText(SynconeTranslations.get().map(ctx,selectedNode==null && rootNode==null ?"" :(selectedNode==null ?rootNode :selectedNode).getName()));
		if (adapter!=null) adapter.setSelectedNode(selectedNode);
		// The listener is notified on every call, even when the selection hasn't changed.
		listener.onAlberoNodoSelected(fieldName,selectedNode);
	}

	// setSelectedNodeFromGGUID
	public void setSelectedNodeFromGGUID(String gguid)
	{
		// Without a tree, any gguid clears the selection; a gguid matching the root, ignoring
		// case, selects the root, which setSelectedNode stores as null.
		if (rootNode!=null) if (StringUtils.equalsIgnoreCase(rootNode.getGguid(),gguid)) setSelectedNode(rootNode); else setSelectedNode(rootNode.findDescendant(gguid)); else setSelectedNode(null);
	}

	// selezione di un nodo dalla lista, poi chiude il drawer
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
	{
		if (adapter!=null)
		{
			setSelectedNode(adapter.getItem(i).getNode());
			// The selection is applied at once, and the drawer closes 300 ms later.
			drawer.postDelayed(()->drawer.closeDrawers(),300);
		}
	}

	// drawer aperto
	@Override
	public void onDrawerOpened(View drawerView)
	{
		toolbarToggle.setText(R.string.CATEGORIES_CLOSE);
	}

	// drawer chiuso
	@Override
	public void onDrawerClosed(View drawerView)
	{
		toolbarToggle.setText(R.string.CATEGORIES);
	}

	// posizionamento laterale dei contenuti del modulo
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset)
	{
		// Gravity is read from the drawer's own layout params, so a right-side drawer would shift
		// the content the other way.
		int gravity = ((DrawerLayout.LayoutParams)drawerView.getLayoutParams()).gravity;
		setModuloContentOffscreen(gravity,slideOffset);
	}

	// posizionamento laterale dei contenuti del modulo
	public void setModuloContentOffscreen(int gravity, float slideOffset)
	{
		// With drawerSize 300 px and slideOffset 0.5, a left drawer moves the content 150 px
		// right; any other gravity moves it 150 px left.
		moduloContentView.setTranslationX(drawerSize*slideOffset*(gravity==Gravity.LEFT ?1 : -1));
	}

	// Listener
	public interface Listener
	{
		/**
		 * Called on every selection, with null when the root or nothing is selected.
		 */
		void onAlberoNodoSelected(String fieldName, SynconeAlberoProvider.Node selected);
	}
}
