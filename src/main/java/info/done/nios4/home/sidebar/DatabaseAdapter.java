/*
 * Supplies a RecyclerView with the sidebar's databases, kept sorted by label, and marks the
 * selected one with a check. Rows come from item_sidebar_db and are bound through VH. Each row
 * shows the label, the system name for remote databases, the seed, and an edit icon. A click on
 * the edit icon goes to the registered DatabaseEditClickListener.
 */
package info.done.nios4.home.sidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import info.done.nios4.R;
import info.done.nios4.master.Database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DatabaseAdapter extends RecyclerView.Adapter<DatabaseAdapter.VH> {
    public interface DatabaseEditClickListener {
        void onDatabaseEditClicked(Database database);
    }

    private final LayoutInflater inflater;

    private List<Database> databases = new ArrayList<>();
    /**
     * Compared with Database.name; null puts the check on no row.
     */
    private String selectedName = null;
    private DatabaseEditClickListener databaseEditClickListener = null;

    public DatabaseAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void clear() {
        databases.clear();
    }

    /**
     * Each add re-sorts the whole list, so existing items can change position.
     */
    public void add(Database db) {
        databases.add(db);
        sort();
    }

    public void addAll(Collection<Database> databases) {
        this.databases.addAll(databases);
        sort();
    }

    public void setSelected(String selectedName) {
        this.selectedName = selectedName;
    }

    public void setSelected(Database db) {
        setSelected(db == null ? null : db.name);
    }

    public Database getItem(int position) {
        return databases.get(position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(inflater.inflate(R.layout.item_sidebar_db, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Context context = holder.itemView.getContext();
        Database db = getItem(position);
        String seed = db.getSeed(context);

        holder.label.setText(db.label);

        // Local rows hide the name, so the seed directly follows the label. Remote rows prefix the
        // seed with " - " so it reads after the name.
        holder.name.setVisibility(db.local ? View.GONE : View.VISIBLE);
        holder.name.setText(db.name);

        holder.seed.setVisibility(StringUtils.isBlank(seed) ? View.GONE : View.VISIBLE);
        holder.seed.setText(String.format("%s%s", db.local ? "" : " - ", seed));

        // db.name must not be null; a null selectedName just shows no check.
        holder.check.setVisibility(db.name.equals(selectedName) ? View.VISIBLE : View.GONE);

        // With the force-as-guest config on, remote rows lose the edit icon and use the no-icon
        // margin instead.
        boolean forceAsGuest = !db.local && context.getResources().getBoolean(R.bool.config_force_as_guest);
        if (forceAsGuest) {
            holder.labelMargin.setVisibility(View.GONE);
            holder.labelMarginNoIcon.setVisibility(View.VISIBLE);
            holder.edit.setVisibility(View.GONE);
            holder.edit.setOnClickListener(null);
        } else {
            holder.labelMargin.setVisibility(View.VISIBLE);
            holder.labelMarginNoIcon.setVisibility(View.GONE);
            if (db.local || db.admin) {
                holder.edit.setVisibility(View.VISIBLE);
                // The listener field is read at click time, so a listener set after binding still
                // receives the click.
                holder.edit.setOnClickListener(view -> {
                    if (databaseEditClickListener != null) {
                        databaseEditClickListener.onDatabaseEditClicked(db);
                    }
                });
            } else {
                // INVISIBLE keeps the icon's space so labels line up with editable rows. Clearing
                // the listener stops a recycled holder from keeping an old click.
                holder.edit.setVisibility(View.INVISIBLE);
                holder.edit.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return databases.size();
    }

    private void sort() {
        // Sorts by label, ignoring case; every label must be non-null.
        Collections.sort(databases, (a, b) -> a.label.compareToIgnoreCase(b.label));
    }

    public void setOnDatabaseEditClickListener(DatabaseEditClickListener databaseEditClickListener) {
        this.databaseEditClickListener = databaseEditClickListener;
    }

    static class VH extends RecyclerView.ViewHolder {
        @BindView(R.id.label_margin) View labelMargin;
        @BindView(R.id.label_margin_no_icon) View labelMarginNoIcon;
        @BindView(R.id.label) TextView label;
        @BindView(R.id.name) TextView name;
        @BindView(R.id.seed) TextView seed;
        @BindView(R.id.check) ImageView check;
        @BindView(R.id.edit) ImageView edit;

        public VH(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
