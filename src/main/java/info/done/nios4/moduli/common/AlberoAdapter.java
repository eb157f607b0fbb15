/*
 * Flattens a tree from SynconeAlberoProvider into a list adapter, indenting each row by its depth
 * and marking one selected node with a check. The constructor walks the tree once, depth first
 * with each parent before its children, storing NodeInList entries with their level. getView then
 * reads those entries by position.
 */
package info.done.nios4.moduli.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import info.done.nios4.R;
import info.done.syncone.SynconeAlberoProvider;
import info.done.syncone.SynconeTranslations;

import java.util.ArrayList;
import java.util.List;

public class AlberoAdapter extends BaseAdapter {
    private final List<NodeInList> nodes = new ArrayList<>();
    private SynconeAlberoProvider.Node selectedNode;
    private int levelPaddingUnit;

    public AlberoAdapter(Context context, SynconeAlberoProvider.Node rootNode, boolean showRoot) {
        super();
        // Pixel indent for one level; a node at level 2 with a 16 px unit gets 32 px of left
        // padding.
        this.levelPaddingUnit = context.getResources().getDimensionPixelSize(R.dimen.albero_nodo_padding);

        if (rootNode != null) {
            // Starting at -1 leaves the root out of the list while its children start at level 0.
            addNodes(rootNode, showRoot ? 0 : -1 );
        }
    }

    private void addNodes(SynconeAlberoProvider.Node node, int level) {
        // Only the root can arrive here with -1, so this check is what drops it when showRoot is
        // false.
        if (level >= 0) {
            this.nodes.add(new NodeInList(node, level));
        }
        for (SynconeAlberoProvider.Node subnode : node.getChildren()) {
            addNodes(subnode, level + 1);
        }
    }

    /**
     * getView compares the selection by reference, so the node passed must be the same instance
     * held in the tree; null clears every check.
     */
    public void setSelectedNode(SynconeAlberoProvider.Node node) {
        this.selectedNode = node;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_nodo_albero, parent, false);
        }

        NodeInList nodeInList = getItem(position);

        TextView text = convertView.findViewById(R.id.text);
        text.setText(SynconeTranslations.get().map(context, nodeInList.getNode().getName()));

        View check = convertView.findViewById(R.id.check);
        // INVISIBLE rather than GONE keeps the check's space, so the text lines up across rows.
        check.setVisibility(nodeInList.node == this.selectedNode ? View.VISIBLE : View.INVISIBLE);

        convertView.setPadding(this.levelPaddingUnit * nodeInList.level, 0, 0, 0);
        return convertView;
    }

    @Override
    public int getCount() {
        return this.nodes.size();
    }

    @Override
    public NodeInList getItem(int position) {
        return this.nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions; the list is filled only at construction and does not change
        // afterwards.
        return position;
    }

    public static class NodeInList {
        private final SynconeAlberoProvider.Node node;
        private final int level;

        public NodeInList(SynconeAlberoProvider.Node node, int level) {
            this.node = node;
            this.level = level;
        }

        public SynconeAlberoProvider.Node getNode() {
            return node;
        }

        public int getLevel() {
            return level;
        }
    }
}
