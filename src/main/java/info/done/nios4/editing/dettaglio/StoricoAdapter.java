/*
 * Shows the rows produced by Storico.getRows in a RecyclerView, one item per row, holding the
 * given list as it is. At bind time it asks Storico for each row's title, table label, date and
 * arc flag.
 */
package info.done.nios4.editing.dettaglio;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import info.done.nios4.R;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StoricoAdapter extends RecyclerView.Adapter<StoricoAdapter.VH> {

    private final Storico storico;
    private final List<ContentValues> rows;

    public StoricoAdapter(Storico storico, List<ContentValues> rows) {
        super();
        this.storico = storico;
        this.rows = rows;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storico, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        ContentValues row = getRow(position);
        holder.title.setText(storico.getRowTitle(row, holder.itemView.getContext()));
        holder.tablelabel.setText(storico.getRowTableLabel(row));
        // The formatted date is split onto two lines at its first space; text with no space is
        // left on one line.
        holder.date.setText(StringUtils.replaceOnce(storico.getRowDateFormatted(row), " ", "\n"));
        // INVISIBLE, unlike GONE, keeps the indicator's space, so items stay aligned whether or
        // not arc is set.
        holder.arc.setVisibility(storico.getRowArc(row) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The position indexes straight into the list; a position outside it throws
     * IndexOutOfBoundsException.
     */
    public ContentValues getRow(int position) { return rows.get(position); }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class VH extends RecyclerView.ViewHolder {
        @BindView(R.id.arc) View arc;
        @BindView(R.id.title) TextView title;
        @BindView(R.id.date) TextView date;
        @BindView(R.id.tablelabel) TextView tablelabel;

        public VH(@NonNull View itemView) {
            super(itemView);
            // Fills the @BindView fields from itemView; it must run before onBindViewHolder uses
            // them.
            ButterKnife.bind(this, itemView);
        }
    }
}
