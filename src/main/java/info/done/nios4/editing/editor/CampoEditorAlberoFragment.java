/*
 * Edits a field by letting the user pick one node of a tree that belongs to the field's name and
 * table. At creation it looks up the root node and preselects the descendant whose gguid is stored
 * in a sibling field named "gguid_" plus the field name. Tapping a row selects that node and
 * confirms at once. The field value becomes the node name, and the node's gguid is handed on
 * through the field's user info under "editor_albero_gguid".
 */
package info.done.nios4.editing.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import info.done.nios4.R;
import info.done.nios4.moduli.common.AlberoAdapter;
import info.done.syncone.SynconeAlberoProvider;
import info.done.syncone.SynconeCampo;

/**
 * Editor pop-up che permette di scegliere un elemento in un albero.
 */
public class CampoEditorAlberoFragment extends CampoEditorFragment implements AdapterView.OnItemClickListener {
    protected AlberoAdapter adapter;
    protected SynconeAlberoProvider.Node rootNode = null;
    protected SynconeAlberoProvider.Node selectedNode = null;

    @Override
    protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_campo_editor_albero, container, false);
        Context context = v.getContext();

        rootNode = SynconeAlberoProvider.get().getNodeForNomeCampo(context, campo.getNomeCampo(), campo.getNomeTabella());
        if (rootNode != null) {
            // campiPerNome may be null, and then nothing is preselected.
            SynconeCampo gguidField = campiPerNome != null ? campiPerNome.get("gguid_" + campo.getNomeCampo()) : null;
            if (gguidField != null && !gguidField.isEmpty()) {
                selectedNode = rootNode.findDescendant(gguidField.getObj().toString());
            }
        }
        // The adapter is created even when no root node was found.
        adapter = new AlberoAdapter(context, rootNode, false);
        adapter.setSelectedNode(selectedNode);

        ListView listView = (ListView)v.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return v;
    }

    @Override
    protected Object getCampoEditorValue() {
        // With no node selected, the edited value is an empty string.
        return selectedNode == null ? "" : selectedNode.getName();
    }

    @Override
    protected boolean requiresKeyboardOnStart() {
        return false;
    }

    @Override
    protected void confirmCampoEditorValue() {
        // All user info is cleared, not just the gguid key, so confirming with no node selected
        // leaves no stale gguid behind.
        campo.getUserInfo().clear();
        if (selectedNode != null) {
            campo.getUserInfo().put("editor_albero_gguid", selectedNode.getGguid());
        }
        super.confirmCampoEditorValue();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedNode = adapter.getItem(position).getNode();
        adapter.setSelectedNode(selectedNode);
        confirmAndGoOn();
    }
}
