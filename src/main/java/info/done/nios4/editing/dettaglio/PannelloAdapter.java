package info.done.nios4.editing.dettaglio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import info.done.nios4.R;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Packs the visible fields of a Pannello into rows; each RecyclerView item is one row of up to
 * campiPerRow cells, and `scheme` records the cell widths.
 */
public class PannelloAdapter extends RecyclerView.Adapter<PannelloAdapter.VH> {
	
	/**
	 * Every holder builds campiPerRow cell views up front, whatever the row needs;
	 * onBindViewHolder hides the ones a row does not use.
	 */
	public static class VH extends RecyclerView.ViewHolder {
		public SynconeCampoView[] campoViews;
		
		public VH(View itemView, @Nullable SynconeCampoView.Listener l, int campiPerRow, SynconeCampoView.CampoViewHost campoViewHost) {
			super(itemView);
			Context context = itemView.getContext();
			LinearLayout container = itemView.findViewById(R.id.container);
			// weightSum equals campiPerRow, so a cell's weight is its share of the row in
			// campiPerRow units; the 0 width below lets the weight alone set the width.
			container.setWeightSum(campiPerRow);
			campoViews = new SynconeCampoView[campiPerRow];
			for (int i = 0; i < campiPerRow; i++) {
				campoViews[i] = new SynconeCampoView(context);
				campoViews[i].setListsTranslate(true);
				campoViews[i].inflate(campoViewHost);
				campoViews[i].setListener(l);
				container.addView(campoViews[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}
	}
	
	
	public static class RowInfo {
		public List<SynconeCampo> cells = new ArrayList<>();
		// one decimal digit per cell, holding that cell's width
		public int scheme = 0;
	}

	public static float FIELDS_HEIGHT_FACTOR = 1f;
	public static int FIELDS_HEIGHT_MIN = 0;
	public float fieldsHeigthFactor = 0;

	private SynconeCampoView.CampoViewHost campoViewHost;
	private int campiPerRow;
	private List<RowInfo> rowsInfo = new ArrayList<>();

	private Set<VH> createdVH = new HashSet<>();
	private SynconeCampoView.Listener listener;


	/**
	 * Packs fields greedily in order, opening a new row when a field's width exceeds what is left.
	 * Starting at 0 capacity makes the first visible field open the first row. With campiPerRow 8
	 * and L hints 2,3,3,4 the widths are 4,2,2,1, giving rows 422 and 1.
	 */
	public PannelloAdapter(Pannello pannello, int campiPerRow, SynconeCampoView.CampoViewHost campoViewHost, SynconeCampoView.Listener listener) {
		super();
		this.campiPerRow = campiPerRow;
		this.campoViewHost = campoViewHost;
		this.listener = listener;
		int rowCapacityAvailable = 0;
		for(SynconeCampo campo : pannello.rows) {
			// Hidden fields are skipped entirely and take no space in any row.
			if(!pannello.hidden.isEmpty() && pannello.hidden.contains(campo.getNomeCampo())) continue;
			int cellWidth = campiPerRow;
			JSONObject jsonStile = campo.getJsonStile();
			int cellWidthHint = jsonStile != null ? jsonStile.optInt("L", 0) : 0;
			// Any hint other than 2, 3 or 4, including a missing style, makes the field span the
			// whole row.
			switch(cellWidthHint) {
				case 2: cellWidth = 4; break;
				case 3: cellWidth = 2; break;
				case 4: cellWidth = 1; break;
			}
			if(cellWidth > rowCapacityAvailable) {
				rowsInfo.add(new RowInfo());
				rowCapacityAvailable = campiPerRow;
			}
			RowInfo rowInfo = rowsInfo.get(rowsInfo.size() - 1);
			rowInfo.cells.add(campo);
			// Appends the width as a decimal digit, so every width must be 1 to 9 for
			// schemeToArray to read it back.
			rowInfo.scheme = rowInfo.scheme * 10 + cellWidth;
			rowCapacityAvailable -= cellWidth;
		}
	}


	/**
	 * Refreshes the row whose holder is currently showing this exact field object (identity, not
	 * equality). The break only ends the inner loop, so each holder is notified at most once.
	 */
	public void notifyFieldChanged(SynconeCampo campoToNotify) {

		for(VH vh : createdVH) {
			for(int i = 0; i < vh.campoViews.length; i += 1) {
				if(vh.campoViews[i].getCampo() == campoToNotify) {
					int position = vh.getAdapterPosition();
					// Holders not bound to a position are skipped.
					if(position != RecyclerView.NO_POSITION) notifyItemChanged(vh.getAdapterPosition());
					break;
				}
			}
		}
	}


	/**
	 * Clears the rows and detaches every holder's cells from their fields before notifying, so no
	 * view keeps showing a field after unloading.
	 */
	public void unload() {
		rowsInfo.clear();
		for(VH vh : createdVH) {
			for(int i = 0; i < vh.campoViews.length; i += 1) vh.campoViews[i].configureWithEntry(null);
		}
		notifyDataSetChanged();
	}


	/**
	 * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to represent
	 * an item.
	 * <p>
	 * This new ViewHolder should be constructed with a new View that can represent the items
	 * of the given type. You can either create a new View manually or inflate it from an XML
	 * layout file.
	 * <p>
	 * The new ViewHolder will be used to display items of the adapter using
	 * {@link #onBindViewHolder(RecyclerView.ViewHolder, int, List)}. Since it will be re-used to display
	 * different items in the data set, it is a good idea to cache references to sub views of
	 * the View to avoid unnecessary {@link View#findViewById(int)} calls.
	 *
	 * @param parent   The ViewGroup into which the new View will be added after it is bound to
	 *                 an adapter position.
	 * @param viewType The view type of the new View.
	 * @return A new ViewHolder that holds a View of the given view type.
	 * @see #getItemViewType(int)
	 * @see #onBindViewHolder(RecyclerView.ViewHolder, int)
	 */
	@Override
	public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dettaglio_riga, parent, false);
		VH holder = new VH(view, listener, campiPerRow, campoViewHost);
		// Kept for notifyFieldChanged and unload; holders are never removed from this set.
		createdVH.add(holder);
		return holder;
	}


	@Override
	public void onBindViewHolder(@NonNull VH holder, int position) {
		RowInfo rowInfo = rowsInfo.get(position);
		int[] scheme = schemeToArray(rowInfo.scheme);
		for(int i = 0; i < campiPerRow; i++) {
			// Cells beyond the row's cell count are hidden and cleared.
			if(i < scheme.length) {
				SynconeCampo campo = rowInfo.cells.get(i);
				holder.campoViews[i].setVisibility(View.VISIBLE);
				SynconeCampoView.CampoMode mode;
				switch(scheme[i]) {
					// Width 1 or 2 gives SHORT, 8 gives LARGE, and every other width gives MEDIUM.
					case 1: case 2: mode = SynconeCampoView.CampoMode.SHORT; break;
					case 8: mode = SynconeCampoView.CampoMode.LARGE; break;
					default: mode = SynconeCampoView.CampoMode.MEDIUM;
				}
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.campoViews[i].getLayoutParams();
				// Capped so a full-row cell never exceeds the container's weightSum.
				layoutParams.weight = Math.min(scheme[i], campiPerRow);
				// Field types 11 and 33 fill the row's height; all others wrap their content.
				boolean largeCheck = campo.getTipoCampo() == 11 || campo.getTipoCampo() == 33;
				layoutParams.height = largeCheck ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
				int minSize = 0;
				// A minimum height applies only to rows with a single cell. The density factor is
				// computed once: H 100 at density 2 with factor 1 gives 200 px.
				if(scheme.length == 1 && campo.getJsonStileOrEmpty().optInt("H", 0) > FIELDS_HEIGHT_MIN) {
					if(fieldsHeigthFactor == 0f) fieldsHeigthFactor = FIELDS_HEIGHT_FACTOR * holder.itemView.getContext().getResources().getDisplayMetrics().density;
					minSize = (int) (campo.getJsonStileOrEmpty().optInt("H", 0) * fieldsHeigthFactor);
				}
				holder.campoViews[i].configureWithEntry(campo, mode, minSize);
				holder.campoViews[i].setLayoutParams(layoutParams);
			} else {
				holder.campoViews[i].setVisibility(View.GONE);
				holder.campoViews[i].configureWithEntry(null);
			}
		}
	}


	@Override public void onViewRecycled(@NonNull VH holder) {
		super.onViewRecycled(holder);
		for(int i = 0; i < holder.campoViews.length; i++) holder.campoViews[i].configureWithEntry(null);
	}


	@Override
	public int getItemCount() {
		return rowsInfo.size();
	}


	/**
	 * Splits the number into its decimal digits left to right: 422 gives [4, 2, 2].
	 */
	public static int[] schemeToArray(int schemeIn) {
		String scheme = "" + schemeIn;
		int[] cellsR = new int[scheme.length()];
		for(int i = 0; i < cellsR.length; i++) cellsR[i] = Integer.parseInt(scheme.substring(i, i + 1));
		return cellsR;
	}
}
