/*
 * Holds one table definition read from a row of table metadata: names, labels, group limit, five
 * permission values, a param JSON object and a list of computed expressions. The constructor
 * parses everything once. Missing or invalid JSON leaves parametri null, or leaves espressioni and
 * espressioniFields both null. The OrEmpty getters and hasEspressioneField handle those nulls for
 * callers.
 */
package info.done.syncone;

import android.content.ContentValues;

import info.done.nios4.espressioni.Operazionale;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SynconeTable {
  private String tablename;
  private String etichetta;
  private String etichettaNuovo;
  private String limitGroup;
  private long permessiVisualizzazione;
  private long permessiEditazione;
  private long permessiEliminazione;
  private long permessiScaricoTutto;
  private long permessiScaricoSelettivo;
  private JSONObject parametri;
  private List<Espressione> espressioni;
  /**
   * Field names taken from the expression keys, consulted by hasEspressioneField.
   */
  private Set<String> espressioniFields;

  public SynconeTable(ContentValues table) {
    tablename = table.getAsString("tablename");
    etichetta = table.getAsString("tablelabel");
    etichettaNuovo = table.getAsString("newlabel");
    limitGroup = table.getAsString("lgroup");
    // getAsLong returns null for a missing or non-numeric column, and unboxing that null throws,
    // so the row must carry all five permission columns.
    permessiVisualizzazione = table.getAsLong("displayable");
    permessiEditazione = table.getAsLong("editable");
    permessiEliminazione = table.getAsLong("eliminable");
    permessiScaricoTutto = table.getAsLong("syncyes");
    permessiScaricoSelettivo = table.getAsLong("syncsel");
    try {
      parametri = new JSONObject(table.getAsString("param"));
    } catch (Exception e) {
      parametri = null;
    }
    try {
      espressioni = new ArrayList<>();
      espressioniFields = new HashSet<>();
      // One bad entry, such as an object without key or exp, discards the whole list and the field
      // set, not only that entry.
      JSONArray exps = new JSONArray(table.getAsString("expressions"));
      for (int i = 0; i < exps.length(); i++) {
        JSONObject oe = exps.getJSONObject(i);
        Espressione ep = new Espressione(oe.getString("key"), oe.getString("exp"));
        espressioni.add(ep);
        // Each key is reduced to its field name by Operazionale, so hasEspressioneField can test
        // plain column names.
        espressioniFields.add(Operazionale.nomeCampoInChiaveEspressione(ep.getKey()));
      }
    } catch (Exception e) {
      espressioni = null;
      espressioniFields = null;
    }
    // {"exp":"'['||quote(nome)||','||quote(cognome)||']'","key":"vista-1-codice"}
  }

  public String getNomeTabella() {
    return tablename;
  }

  public String getEtichetta() {
    // A blank label falls back to the table name.
    return StringUtils.defaultIfBlank(etichetta, tablename);
  }

  public String getEtichettaNuovo() {
    return StringUtils.defaultIfBlank(etichettaNuovo, "");
  }

  public String getLimitGroup() {
    return limitGroup;
  }

  public long getPermessiVisualizzazione() {
    return permessiVisualizzazione;
  }

  public long getPermessiEditazione() {
    return permessiEditazione;
  }

  public long getPermessiEliminazione() {
    return permessiEliminazione;
  }

  public long getPermessiScaricoTutto() {
    return permessiScaricoTutto;
  }

  public long getPermessiScaricoSelettivo() {
    return permessiScaricoSelettivo;
  }

  public JSONObject getParametri() {
    return parametri;
  }

  public JSONObject getParametriOrEmpty() {
    // When no param was parsed, each call returns a new object, so changes made to it are not
    // kept.
    return null == parametri ? new JSONObject() : parametri;
  }

  public List<Espressione> getEspressioni() {
    return espressioni;
  }

  public List<Espressione> getEspressioniOrEmpty() {
    // As with getParametriOrEmpty, a missing list yields a fresh empty list that is not stored.
    return null == espressioni ? new ArrayList<Espressione>() : espressioni;
  }

  public boolean hasEspressioneField(String field) {
    return (null != espressioniFields) && (null != field) && espressioniFields.contains(field);
  }

  public static class Espressione {
    private String key;
    private String exp;
    public Espressione(String key, String exp) {
      this.key = key;
      this.exp = exp;
    }
    public String getKey() {
      return key;
    }
    public String getExp() {
      return exp;
    }
  }
}
