/*
 * Recycler adapter that shows table rows as gallery cards with a title, subtitle, value, optional
 * image and a selection checkbox. The constructor reads the table's list_layout parameters once,
 * resolving which fields feed the image and the value, and builds format info from the rows.
 * onBindViewHolder then builds a DataListItem for each position through getItem and fills the
 * holder from it. Taps on the value and on the checkbox are passed to the owner held by the base
 * class, which also decides which rows show as selected.
 */
package info.done.nios4.editing.grid;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.moduli.common.DataListItem;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeFileManager;
import info.done.syncone.SynconeTable;
import info.done.syncone.SynconeUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class GridGalleryAdapter extends GridBaseAdapter implements SynconeCampoView.Listener {

    private final String tableName;

    @Nullable
    private Database database;
    @Nullable
    private SynconeFileManager fileManager;

    @NonNull
    private JSONObject listLayout;
    @NonNull
    private Map<String, Map<String, Object>> listLayoutTypes;

    private String valueField = null;
    private String immagineField = null;

    public GridGalleryAdapter(@NonNull Context context, @NonNull SynconeTable table, List<ContentValues> rows, Owner gridActivity, List<Map<String, SynconeCampo>> rowCampi) {
        super(gridActivity, rowCampi);
        // The database may be null; then fileManager stays null, images are never loaded, and text
        // still binds.
        this.database = DatabaseManager.getCurrentDatabase(context);
        if (this.database != null) {
            fileManager = SynconeFileManager.get(context, database);
        }

        tableName = table.getNomeTabella();

        // A missing list_layout falls back to an empty object, so later has and opt calls and
        // getItem never see null, and the image and value fields stay null.
        listLayout = table.getParametriOrEmpty().optJSONObject("list_layout");
        if (listLayout == null) listLayout = new JSONObject();
        if (listLayout.has("image")) {
            immagineField = Operazionale.nomeCampoInChiaveEspressione(listLayout.optString("image"));
        }
        if (listLayout.has("value")) {
            valueField = Operazionale.nomeCampoInChiaveEspressione(listLayout.optString("value"));
        }

        //Recupera le informazioni sui campi (formati)
        listLayoutTypes = SynconeUtils.buildFormatInfo(rows);

    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_documento_riga_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VH vh = (VH)holder;
        Context context = vh.itemView.getContext();

        //Riempie la view
        DataListItem item = getItem(context, position);
        // Subtitle and value views are shown only when their text is not blank.
        ViewUtils.setVisibility(vh.subtitle, !StringUtils.isBlank(item.subtitle));
        ViewUtils.setVisibility(vh.value, !StringUtils.isBlank(item.value));
        vh.title.setText(item.title.getText());
        vh.subtitle.setText(item.subtitle);
        vh.value.setText(item.value);

        // The value listener is set or cleared on every bind, because a recycled holder would
        // otherwise keep the listener from its previous row.
        if (StringUtils.isNotBlank(valueField)) {
            vh.value.setOnClickListener(view -> {
                //Seleziona il campo
                SynconeCampo campo = rows.get(position).get(valueField);
                // A row whose campi map has no entry for the value field ignores the tap.
                if (campo != null) {
                    owner.rowCampoHasBeenSelected(campo);
                }
            });
        } else {
            vh.value.setOnClickListener(null);
        }
        //Immagine
        if (vh.immagine != null) {
            ViewUtils.setVisibility(vh.immagine, item.hasImmagine());
            // Clearing the bitmap first keeps a recycled holder from showing the previous row's
            // image while the new one loads.
            vh.immagine.setImageBitmap(null);
            if (item.hasImmagine() && fileManager != null) {
                item.loadImmagine(context, database, fileManager, vh.immagine);
            }
        }

        //Selezione
        boolean sel = owner.rowIsSelected(position);
        vh.checkbox.setImageResource(sel ? R.drawable.ic_check_box_black_24dp : R.drawable.ic_check_box_outline_blank_black_24dp);
        vh.checkbox.setOnClickListener(v -> {
            // The position is read when the tap happens rather than at bind time, so the toggle
            // follows the row even after items shift.
            owner.rowToggleSelection(vh.getBindingAdapterPosition());
        });
    }

    /**
     * Creates a new DataListItem on every call from the row's values and the layout parsed in the
     * constructor; nothing is cached between binds.
     */
    public DataListItem getItem(Context context, int position) {
        return new DataListItem(context, tableName, rows.get(position), listLayout, listLayoutTypes, null, immagineField);
    }

    public static class VH extends RecyclerView.ViewHolder {

        @BindView(R.id.immagine) ImageView immagine;
        @BindView(R.id.title) TextView title;
        @BindView(R.id.subtitle) TextView subtitle;
        @BindView(R.id.value) TextView value;
        @BindView(R.id.check) ImageView checkbox;

        public VH(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The image starts hidden; onBindViewHolder shows it only for items that have an
            // image.
            immagine.setVisibility(View.GONE);
        }
    }

}
