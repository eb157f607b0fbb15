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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SynconeElencoProvider {
  private Map<String, List<Item>> modelByElencoGguid = new HashMap<>(); // cache
  private Map<String, Map<String, String>> soFieldElenchiByNometabella = new HashMap<>(); // cache

  /**
   * Classe che rappresenta un valore di un elenco.
   */
  public static class Item {
    private String value;
    private Integer color;

    public Item(String value, Integer color) {
      this.value = value;
      this.color = color;
    }

    public String getValue() {
      return StringUtils.defaultIfBlank(value, "");
    }

    public int getColor() {
      return color == null ? 0 : color;
    }
  }

  /** Istanza singleton. */
  static private SynconeElencoProvider instance = null;

  /**
   * Restituisce l'istanza singleton.
   * @return Istanza.
   */
  static public SynconeElencoProvider get() {
    if (instance == null)
      instance = new SynconeElencoProvider();
    return instance;
  }

  /**
   * Distrugge l'istanza singleton.
   */
  private void dispose() {
    Timber.i("Instance disposed.");
    EventBus.getDefault().unregister(this);
    if (this == instance)
      instance = null;
  }

  @Subscribe
  public void onDatabaseChanged(DatabaseManager.CurrentDatabaseChanged event) {
    dispose();
  }

  @Subscribe
  public void onSynconeDidUpdate(SynconeEvents.DidUpdate event) {
    if (event.didUpdateTable("so_lists")) {
      Timber.i("Lists buffer cleared.");
      modelByElencoGguid.clear();
    }
    if (event.didUpdateTable("so_fields")) {
      Timber.i("Lists GGUIDs by fields disposed.");
      soFieldElenchiByNometabella.clear();
    }
  }

  /** Costruttore. */
  private SynconeElencoProvider() {
    EventBus.getDefault().register(this);
  }

  public String elencoGguidForNomeCampo(Context context, String fieldName, String tableName) {
    Map<String, String> soFieldElenchi = soFieldElenchiByNometabella.get(tableName);
    if (soFieldElenchi == null) {
      Syncone syncone = DatabaseManager.getCurrentSyncone(context);
      if (syncone != null) {
        Timber.i("Loading lists GGUIDs for table: %s", tableName);

        boolean closeDB = syncone.openDatabase();

        // campi tabella
        List<ContentValues> records = syncone.modelForTable(
            "so_fields",
            new String[] {
                "fieldname",
                "param"
            },
            null,
            "eli == 0 AND (fieldtype == ? OR fieldtype == ? OR fieldtype == ?) AND tablename = ? COLLATE NOCASE",
            new String[] {
                String.valueOf(12),
                String.valueOf(31),
                String.valueOf(27),
                tableName
            }
        );

        soFieldElenchi = new HashMap<>();
        for (ContentValues record: records) {
          try {
            JSONObject jPar = new JSONObject(record.getAsString("param"));
            soFieldElenchi.put(
                record.getAsString("fieldname"),
                jPar.getString("glist")
            );
          } catch (JSONException ignored) {
          }
        }

        soFieldElenchiByNometabella.put(tableName, soFieldElenchi);

        if (closeDB)
          syncone.closeDatabase();
      }
    }

    return soFieldElenchi != null ? soFieldElenchi.get(fieldName) : null;
  }

  /**
   * Restituisce un elenco abbinato ad un campo.
   *
   * @param context Contesto.
   * @param listGguid GGUID dell'elenco.
   * @return Valori dell'elenco.
   */
  public List<Item> listForElenco(Context context, String listGguid) {
    List<Item> list = modelByElencoGguid.get(listGguid);
    if (list == null) {
      Syncone syncone = DatabaseManager.getCurrentSyncone(context);
      if (syncone != null) {
        boolean closeDatabase = syncone.openDatabase();
        // cerca l'elenco
        ContentValues record = syncone.modelForTable("so_lists", listGguid);
        list = new ArrayList<>();
        if (record != null) {
          Timber.i("Loading list \"%s\" with GGUIDs: %s", record.getAsString("listname"), listGguid);
          List<Item> tmp = listForElencoRecord(record);
          if (tmp != null)
            list.addAll(tmp);
        }
        if (closeDatabase)
          syncone.closeDatabase();
        modelByElencoGguid.put(listGguid, list);
      }
    }
    return list;
  }

  /**
   * Restituisce un elenco dal suo record nella tabella {@code so_lists}.
   * @param record Record elenco.
   * @return Valori elenco o {@code null}.
   */
  static public List<Item> listForElencoRecord(ContentValues record) {
    try {
      if (record != null && record.containsKey("listvalue")) {
        List<Item> list = new ArrayList<>();
        JSONArray jValues = new JSONArray(record.getAsString("listvalue"));
        for (int i = 0; i < jValues.length(); i++) {
          JSONObject jValue = jValues.getJSONObject(i);
          list.add(new Item(
              jValue.optString("v"),
              jValue.optInt("c")
          ));
        }
        return list;
      }
    } catch (JSONException ignored) {
    }
    return null;
  }

  /**
   * Restituisce un valore di un elenco abbinato ad un campo.
   *
   * @param context   Contesto.
   * @param listGguid GGUID dell'elenco.
   * @param value     Valore da restituire.
   * @return Valore desiderato.
   */
  public Item itemForElencoByValore(Context context, String listGguid, String value) {
    List<Item> list = listForElenco(context, listGguid);
    return list != null ? itemForElencoByValore(list, value) : null;
  }

  /**
   * Restituisce un valore di un elenco abbinato ad un campo.
   *
   * @param context   Contesto.
   * @param fieldName Nome del campo.
   * @param tableName Nome della tabella.
   * @param value     Valore da restituire.
   * @return Valore desiderato.
   */
  public Item itemForElencoByValore(Context context, String fieldName, String tableName, String value) {
    String listGuuid = elencoGguidForNomeCampo(context, fieldName, tableName);
    return listGuuid != null ? itemForElencoByValore(context, listGuuid, value) : null;
  }

  /**
   * Restituisce un valore specifico di un elenco.
   * @param list    Elenco.
   * @param value   Valore desiderato.
   * @return Valore trovato o {@code null} se assente.
   */
  static public Item itemForElencoByValore(List<Item> list, String value) {
    for (Item item: list) {
      if (item.getValue().equals(value))
        return item;
    }
    return null;
  }

  /**
   * Restituisce l'elenco presente in un campo di tipo stato documento.
   * @param campo Campo.
   * @return Elenco.
   */
  static public List<Item> listForStatoDocumento(SynconeCampo campo) {
    List<Item> list = new ArrayList<>();
    if (campo.getTipoCampo() == 21) {
      JSONObject jPar = campo.getJsonParametriOrEmpty();
      JSONArray jStates = jPar.optJSONArray("state");
      if (jStates != null) {
        for (int i = 0; i < jStates.length(); i++) {
          JSONObject jState = jStates.optJSONObject(i);
          if (jState != null) {
            list.add(
                new Item(
                    jState.optString("statename"),
                    jState.optInt("statecolor", 0)
                )
            );
          }
        }
      }
    }
    return list;
  }
}
