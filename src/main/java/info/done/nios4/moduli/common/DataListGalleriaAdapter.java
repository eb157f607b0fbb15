/*
 * Adapts the shared data list to a gallery grid. Each cell fills its column width and keeps an
 * aspect ratio read from resources, and each cell can show a cart strip. Holder creation patches
 * the inflated layout parameters. Binding runs the base binding first, then sets the quantity,
 * highlight, remove and detail controls from the inherited cart state. Removing an item always
 * goes through a confirmation dialog before the cart is changed.
 */
package info.done.nios4.moduli.common;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.utils.ui.ViewUtils;

public class DataListGalleriaAdapter extends DataListAdapter
{
	private float itemAspect;

	public DataListGalleriaAdapter(LayoutInflater i, ContentValues params, boolean cart)
	{
		super(i,params,cart);
		// The aspect fraction is read once per adapter, with one resource for lists that show a
		// cart and another for lists that don't; base values of 1 return the raw fraction.
		itemAspect = i.getContext().getResources().getFraction(cartVisibility ?R.fraction.galleria_item_aspect :R.fraction.galleria_item_aspect_no_cart,1,1);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		var view = inflater.inflate(R.layout.item_data_gallery,parent,false);
		ViewGroup.LayoutParams lp;

		// patch layout: set item width to match_parent
		lp = view.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		view.setLayoutParams(lp);

		// patch layout: set item-wrapper aspectRatio
		var wrapper = view.findViewById(R.id.item_wrapper);
		lp = wrapper.getLayoutParams();
		// Only percent-layout params carry an aspect ratio; with any other params type the wrapper
		// keeps its inflated size.
		if (lp instanceof PercentFrameLayout.LayoutParams)
		{
			((PercentFrameLayout.LayoutParams)lp).getPercentLayoutInfo().aspectRatio = itemAspect;
			wrapper.setLayoutParams(lp);
		}
		return new VH(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, DataListItem item)
	{
		super.onBindViewHolder(holder,item);
		var vh = (VH)holder;
		boolean isSelected = false;
		// With cartVisibility false, nothing below runs and only the strip's visibility is set.
		ViewUtils.setVisibility(vh.cartWrapper,cartVisibility);
		if (cartVisibility)
		{
			if (cart!=null)
			{
				var q = cart.getItemQuantity(item.gguid);
				// Any quantity above zero counts as selected and is rounded only for display, e.g.
				// 2.5 shows as 3 and 0.3 is highlighted but shows 0.
				isSelected = q>0;
				vh.background.setBackgroundResource(isSelected ?R.drawable.galleria_item_bg_highlight :R.drawable.galleria_item_bg);
				vh.cartWrapper.setBackgroundResource(isSelected ?R.color.galleria_item_bg_highlight :R.color.primary);
				vh.cartQ.setText(String.valueOf(Math.round(q)));
				vh.cartRemove.setOnClickListener(v->removeItemFromCart(vh,item));
				// INVISIBLE rather than GONE keeps the button's space, so selected and unselected
				// strips keep the same layout.
				vh.cartRemove.setVisibility(isSelected ?View.VISIBLE :View.INVISIBLE);
				vh.dettaglio.setOnClickListener(v->DettaglioActivity.startActivityForEditing(vh.itemView.getContext(),cart.getTablename(),item.gguid));
				vh.dettaglio.setVisibility(View.VISIBLE);
			}
			else
			{
				// Without a cart object, the strip shows a zero quantity and drops the remove and
				// detail controls entirely.
				vh.background.setBackgroundResource(R.drawable.galleria_item_bg);
				vh.cartWrapper.setBackgroundResource(R.color.primary);
				vh.cartQ.setText("0");
				vh.cartRemove.setVisibility(View.GONE);
				vh.dettaglio.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean hasSections()
	{
		// Gallery lists report no sections, whatever the base adapter would return.
		return false;
	}

	// ask confirmation, then remove item from cart
	private void removeItemFromCart(VH vh, DataListItem item)
	{
		if (cart!=null)
		{
			AlertDialog.Builder b = new AlertDialog.Builder(vh.itemView.getContext());
			b.setMessage(R.string.REMOVE_FROM_CART);
			// The item is removed by its gguid only on the positive button; cancel just dismisses
			// the dialog.
			b.setPositiveButton(R.string.DELETE,(dialog,which)->cart.removeItem(syncone,item.gguid));
			b.setNegativeButton(R.string.CANCEL,null);
			b.show();
		}
	}

	/**
	 * Holder for one gallery cell; its six extra fields are assigned by the matching _ViewBinding
	 * class.
	 */
	static class VH extends DataListAdapter.VH
	{
		@BindView(R.id.background)    View background;
		@BindView(R.id.item_wrapper)  View itemWrapper;
		@BindView(R.id.cart_wrapper)  View cartWrapper;
		@BindView(R.id.cart_q)        TextView cartQ;
		@BindView(R.id.cart_remove)   View cartRemove;
		@BindView(R.id.dettaglio)     View dettaglio;

		public VH(View v)
		{
			super(v);
		}
	}
}
