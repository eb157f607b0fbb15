/*
 * Keeps a lazily built, process-wide map from tree node gguid to Node, read from the so_trees
 * table of the current Syncone database. The first getNodeByGguid call reads the rows and
 * recursively attaches children whose gguidp matches a parent's gguid, and later calls only look
 * up the map. The singleton listens on EventBus: a change of current database disposes it so get()
 * builds a fresh one, and an update of so_trees drops the map so it is rebuilt on next use.
 * getNodeForNomeCampo reaches a tree through the TREE key of a field's param JSON.
 */
package info.done.syncone;

import android.content.ContentValues;
import android.content.Context;

import info.done.nios4.master.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SynconeAlberoProvider {
  /**
   * Null means not loaded yet, load failed, or dropped after an so_trees update; getNodeByGguid
   * rebuilds it in each case.
   */
  private Map<String, Node> modelByNodeGguid = null; // cache

  /**
   * Classe che rappresenta un nodo dell'albero.
   */
  public static class Node {
    private String gguid;
    private String name;
    private boolean root;
    private List<Node> children = new ArrayList<>();

    // prevent instantiation
    private Node(String gguid, String name, boolean root) {
      this.gguid = gguid;
      this.name = name;
      this.root = root;
    }

    public String getGguid() {
      return gguid;
    }

    public String getName() {
      return StringUtils.defaultIfBlank(name, "");
    }

    public boolean isRoot() {
      return root;
    }

    public List<Node> getChildren() {
      return children;
    }

    /**
     * Pre-order: each child comes before its own descendants, e.g. A with child B with child C
     * gives [B, C].
     */
    public List<Node> getDescendants() {
      List<Node> descendants = new ArrayList<>();
      for (Node nodeChild: getChildren()) {
        descendants.add(nodeChild);
        descendants.addAll(nodeChild.getDescendants());
      }
      return descendants;
    }

    /**
     * Depth-first search matching gguid without regard to case; the first match in pre-order wins,
     * and null is returned when no descendant matches.
     */
    public Node findDescendant(String gguid) {
      for (Node nodeChild: getChildren()) {
        if (StringUtils.equalsIgnoreCase(nodeChild.gguid, gguid))
          return nodeChild;
        Node nodeDescendant = nodeChild.findDescendant(gguid);
        if (nodeDescendant != null)
          return nodeDescendant;
      }
      return null;
    }
  }

  /** Istanza singleton. */
  static private SynconeAlberoProvider instance = null;

  /**
   * Restituisce l'istanza singleton.
   * @return Istanza.
   */
  static public SynconeAlberoProvider get() {
    if (instance == null)
      instance = new SynconeAlberoProvider();
    return instance;
  }

  /**
   * Distrugge l'istanza singleton.
   */
  private void dispose() {
    Timber.i("Instance disposed.");
    EventBus.getDefault().unregister(this);
    // Clears the static field only if it still points to this instance.
    if (this == instance)
      instance = null;
  }

  @Subscribe
  public void onDatabaseChanged(DatabaseManager.CurrentDatabaseChanged event) {
    dispose();
  }

  @Subscribe
  public void onSynconeDidUpdate(SynconeEvents.DidUpdate event) {
    if (event.didUpdateTable("so_trees")) {
      Timber.i("Trees buffer cleared.");
      modelByNodeGguid = null;
    }
  }

  private SynconeAlberoProvider() {
    EventBus.getDefault().register(this);
  }

  public Node getNodeByGguid(Context context, String nodeGguid) {
    if (modelByNodeGguid == null) {
      Syncone syncone = DatabaseManager.getCurrentSyncone(context);
      if (syncone != null) {
        modelByNodeGguid = new HashMap<>();
        // openDatabase reports whether it opened the database here, so it is closed only in that
        // case.
        boolean closeDB = syncone.openDatabase();
        loadNodeChildren(syncone, null);
        if (closeDB)
          syncone.closeDatabase();
      }
    }
    // With no current Syncone the map stays null and the next call tries again.
    return modelByNodeGguid != null ? modelByNodeGguid.get(nodeGguid) : null;
  }

  public Node getNodeForNomeCampo(Context context, String fieldName, String tableName) {
    Syncone syncone = DatabaseManager.getCurrentSyncone(context);
    if (syncone != null) {
      ContentValues campoParam = Syncone.getFirst(
          syncone.modelForTable(
              "so_fields",
              new String[] {
                  "param"
              },
              null,
              "tablename = ? COLLATE NOCASE AND fieldname = ? COLLATE NOCASE",
              new String[] {
                  tableName,
                  fieldName
              }
          )
      );
      if (campoParam != null) {
        // Blank names are only rejected after the query has run; a param without a TREE key or
        // with invalid JSON gives null.
        if (StringUtils.isNotBlank(fieldName) && StringUtils.isNotBlank(tableName))
          try {
            JSONObject jPar = new JSONObject(campoParam.getAsString("param"));
            String nodeGguid = jPar.getString("TREE");
            return getNodeByGguid(context, nodeGguid);
          } catch (JSONException ignored) {
          }
      }
    }
    return null;
  }

  private void loadNodeChildren(Syncone syncone, Node nodeFather) { // ricorsione (!)
    try {
      // A null father leaves the query unfiltered, so the top level reads every so_trees row.
      String selection = null;
      String[] selectionArgs = null;
      if (nodeFather != null) {
        selection = "gguidp LIKE ?";
        selectionArgs = new String[] {
            nodeFather.getGguid()
        };
      }
      List<ContentValues> modelChildren = syncone.modelForTable(
          "so_trees",
          new String[] {
              "gguid",
              "nodename",
              "root"
          },
          null,
          selection,
          selectionArgs
      );
      for (ContentValues record: modelChildren) {
        String nodeGguid = record.getAsString("gguid");
        if (StringUtils.isNotBlank(nodeGguid)) {
          String nodeName = record.getAsString("nodename");
          boolean root = record.getAsLong("root") > 0;
          Node nodeChild = new Node(nodeGguid, nodeName, root);
          if (nodeFather != null)
            nodeFather.getChildren().add(nodeChild);
          loadNodeChildren(syncone, nodeChild);
          // A failure in a nested call sets the map to null while outer loops keep running, so
          // this check avoids putting into a dropped map. Each node is put after its subtree is
          // loaded, so every mapped Node has its children filled.
          if (modelByNodeGguid != null)
            modelByNodeGguid.put(nodeChild.getGguid(), nodeChild);
        }
      }
    } catch (Exception e) {
      Timber.e(e, "Trees loading failed.");
      modelByNodeGguid = null;
    }
  }
}
