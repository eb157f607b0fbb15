/*
 * Feeds the sidebar list with an optional welcome row followed by module groups, each shown as a
 * header row and then its module rows. loadModuli reads the visible modules and the welcome entry
 * from the database, groups them by their "formgroup" value and notifies the list. getCount,
 * getItem and getItemViewType all walk the same flattened order, so they must stay in step.
 * setModuloCorrente only stores the gguid used to highlight the current row and redraws. Header
 * rows are disabled, so only modules and the welcome row can be clicked.
 */
package info.done.nios4.home.sidebar;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import info.done.nios4.R;
import info.done.nios4.home.HomeUtils;
import info.done.nios4.home.HomeWelcome;
import info.done.nios4.master.Database;
import info.done.nios4.utils.ui.DrawablesPresets;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeTranslations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ModuliAdapter extends BaseAdapter {

    /**
     * Null until loadModuli finds a welcome entry; the welcome row appears only if it is non-null
     * and isShown() is true.
     */
    private HomeWelcome welcome = null;
    private final List<ModuloGroup> moduliGroups = new ArrayList<>();
    /**
     * Compared ignoring case against each module's "gguid"; the value "welcome" marks the welcome
     * row as current.
     */
    private String moduloCorrenteGguid = null;

    private final LayoutInflater inflater;
    /**
     * These values must stay within 0..getViewTypeCount()-1, because the list keeps one recycling
     * pool per view type.
     */
    private final int VIEW_TYPE_MODULO = 0, VIEW_TYPE_GRUPPO = 1, VIEW_TYPE_WELCOME = 2;

    public ModuliAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each type has its own pool, so a recycled convertView always comes from a row of the
        // same type and matches the layout each branch inflates.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_MODULO:
                return getViewModulo((ContentValues) getItem(position), convertView, parent);
            case VIEW_TYPE_GRUPPO:
                return getViewGruppo((String) getItem(position), convertView, parent);
            case VIEW_TYPE_WELCOME:
                return getViewWelcome(convertView, parent);
        }

        return null;
    }

    public View getViewModulo(ContentValues modulo, View convertView, ViewGroup parent) {
        Context context = inflater.getContext();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sidebar_modulo, parent, false);
        }

        boolean isCurrent = StringUtils.equalsIgnoreCase(moduloCorrenteGguid, modulo.getAsString("gguid"));
        // The background is set in both cases because a recycled row may still carry the highlight
        // of the module it showed before.
        convertView.setBackgroundResource(isCurrent ? R.color.primary : android.R.color.transparent);
        ((TextView) convertView.findViewById(R.id.name)).setText(SynconeTranslations.get().map(context, modulo.getAsString("formlabel")));
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(DrawablesPresets.getMenuIconResource(context, modulo.getAsInteger("formicon")));

        return convertView;
    }

    public View getViewGruppo(String gruppo, View convertView, ViewGroup parent) {
        Context context = inflater.getContext();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sidebar_modulo_gruppo, parent, false);
        }

        // Blank names, including the "" of groups built for modules without a group, hide the
        // label; the other branch must make it visible again because a recycled header may have
        // been hidden.
        if (StringUtils.isBlank(gruppo)) {
            convertView.findViewById(R.id.name).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.name).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.name)).setText(StringUtils.defaultIfBlank(SynconeTranslations.get().map(context, gruppo), ""));
        }

        return convertView;
    }

    public View getViewWelcome(View convertView, ViewGroup parent) {
        Context context = inflater.getContext();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sidebar_modulo_welcome, parent, false);
        }

        // The current welcome row is fully opaque with no border; otherwise it is dimmed to 0.85
        // alpha and shows its border.
        boolean isCurrent = StringUtils.equalsIgnoreCase(moduloCorrenteGguid, "welcome");
        convertView.findViewById(R.id.name).setAlpha(isCurrent ? 1f : 0.85f);
        convertView.findViewById(R.id.border).setVisibility(isCurrent ? View.GONE : View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.name)).setText(HomeWelcome.getModuloEtichetta(convertView.getContext(), welcome));
        return convertView;
    }

    public void loadModuli(Context context, Database database) {
        // Clearing first means a null database leaves the list with no rows, and
        // notifyDataSetChanged still runs so the list empties.
        welcome = null;
        moduliGroups.clear();

        // tmp. map
        Map<String, ModuloGroup> providers = new HashMap<>();

        if (database != null) {
            Syncone syncone = database.syncone(context);
            // Both the module list and the welcome entry are read while the database is open; it
            // is closed again only when openDatabase returned true.
            boolean closeDb = syncone.openDatabase();

            // recupera la lista dei moduli da visualizzare
            List<ContentValues> moduli = HomeUtils.getModuliVisualizzabili(syncone);
            welcome = HomeWelcome.get(syncone);

            if (closeDb) {
                syncone.closeDatabase();
            }

            // raggruppa i moduli
            for (ContentValues modulo : moduli) {
                String gruppo = modulo.getAsString("formgroup");

                // i moduli senza gruppo finiscono ciascuno in un gruppo senza nome
                if (StringUtils.isBlank(gruppo)) {
                    ModuloGroup moduloGroup = new ModuloGroup();
                    moduloGroup.moduli.add(modulo);

                    moduliGroups.add(moduloGroup);
                    continue;
                }

                // se non conosce ancora il gruppo, lo aggiunge alla lista
                if (!providers.containsKey(gruppo)) {
                    ModuloGroup moduloGroup = new ModuloGroup();
                    moduloGroup.gruppo = gruppo;

                    moduliGroups.add(moduloGroup);
                    providers.put(gruppo, moduloGroup);
                }

                // inserisce il modulo nel gruppo
                providers.get(gruppo).moduli.add(modulo);
            }
        }

        notifyDataSetChanged();
    }

    public void setModuloCorrente(String gguid) {
        moduloCorrenteGguid = gguid;
        notifyDataSetChanged();
    }

    public HomeWelcome getWelcome() {
        return welcome;
    }

    public boolean hasWelcome() {
        return welcome != null && welcome.isShown();
    }

    @Override
    public int getCount() {
        // Worked count: with welcome shown, an unnamed group of one module and group "A" of two,
        // the total is 1 + (1+1) + (1+2) = 6.
        int listItems = hasWelcome() ? 1 : 0;

        for (ModuloGroup moduloGroup : moduliGroups) {
            listItems += (1 + moduloGroup.moduli.size());
        }

        return listItems;
    }

    @Override
    public Object getItem(int position) {
        // Walks the same order getCount counts: in that example 0 is the welcome object, 1 the
        // unnamed header (""), 2 its module, 3 "A", 4 and 5 the modules of A; positions past the
        // end return null.
        int listItem = 0;

        if (hasWelcome()) {
            if (position == listItem) return welcome;
            listItem++;
        }

        for (ModuloGroup moduloGroup : moduliGroups) {
            if (listItem == position) {
                return moduloGroup.gruppo;
            }

            listItem++;

            for (ContentValues modulo : moduloGroup.moduli) {
                if (listItem == position) {
                    return modulo;
                }

                listItem++;
            }
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Each call scans from the start through getItem; anything that is neither welcome nor a
        // module, null included, is treated as a group header.
        Object item = getItem(position);

        if (item instanceof HomeWelcome) {
            return VIEW_TYPE_WELCOME;
        } else if (item instanceof ContentValues) {
            return VIEW_TYPE_MODULO;
        } else {
            return VIEW_TYPE_GRUPPO;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        Object item = getItem(position);
        // Group headers, being a String or null, are not clickable.
        return item instanceof ContentValues || item instanceof HomeWelcome;
    }

    /**
     * gruppo stays "" for groups made from modules without a group, which getViewGruppo then
     * renders with no label.
     */
    protected static class ModuloGroup {
        public String gruppo = "";
        public List<ContentValues> moduli = new ArrayList<>();
    }
}
