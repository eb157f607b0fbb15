/*
 * Decides whether the current Syncone database holds encrypted fields and which ones, and encrypts
 * or decrypts single values. A field counts as encrypted when its type is in group 1 of
 * SynconeCampo.GRUPPI_TIPI_CAMPO and its param JSON has a truthy CRIPTDATA flag; both database
 * scans query so_fields for those types with eli == 0 and apply that test to each row. Local
 * databases are never treated as encrypted. initCipher builds the DESede cipher that encrypt and
 * decrypt then use, with Base64 text on the stored side.
 */
package info.done.syncone;

import android.database.Cursor;
import android.util.Base64;

import info.done.nios4.master.Database;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

final public class SynconeEncryptionUtils {
  static public boolean hasEncryption(Syncone syncone) {
    // The answer is cached on the Syncone instance, so the table is scanned at most once per
    // instance unless the scan fails before a value is set.
    if (syncone.hasEncryption == null) {
      if (syncone.getDatabase().local) {
        syncone.hasEncryption = false;
      } else {
        // Closed in finally only when this call opened it.
        boolean change = syncone.openDatabase();
        try {
          // The IN list is the group-1 type numbers joined by commas, e.g. types 3 and 7 give
          // fieldtype IN (3,7).
          Cursor query = syncone.sqlite.query(
              "so_fields",
              new String[] {
                  "param"
              },
              "fieldtype IN (" + StringUtils.join(getEncryptedFieldTypes(), ",") + ") AND eli == 0",
              null,
              null, null, null
          );
          // Set before scanning so that no matching row leaves false; the loop stops at the first
          // encrypted field.
          syncone.hasEncryption = false;
          while (query.moveToNext()) {
            String param = query.getString(0);
            if (isFieldParamEncrypted(param)) {
              syncone.hasEncryption = true;
              break;
            }
          }
          query.close();
        } catch (Exception ignored) {
          // Any failure gives false for this call; if it happens before the field is set, the next
          // call scans again.
          return false;
        } finally {
          if (change)
            syncone.closeDatabase();
        }
      }
    }
    return syncone.hasEncryption;
  }

  static public boolean hasEncryptionKey(Syncone syncone) {
    return hasEncryptionKey(syncone.getDatabase());
  }

  static public boolean hasEncryptionKey(Database database) {
    return database.hasEncryptionKey();
  }

  /**
   * Elenco tipi campo criptabili.
   * @return Tipi campo.
   */
  static private Set<Integer> getEncryptedFieldTypes() {
    // Collects every type code whose group value is 1.
    Set<Integer> result = new HashSet<>();
    for (Map.Entry<Integer,Integer> entry: SynconeCampo.GRUPPI_TIPI_CAMPO.entrySet())
      if (entry.getValue() == 1)
        result.add(entry.getKey());
    return result;
  }

  /**
   * Costruisce un database di nomi dei campi criptati.
   *
   * @param syncone SynconeGestione.
   * @return Database dei campi criptati.
   */
  static public FieldsSet getEncryptedFieldsSet(Syncone syncone) {
    FieldsSet result = new FieldsSet();
    // Local databases give an empty set; unlike hasEncryption, a query failure is not caught here
    // and reaches the caller after the database is closed.
    if (!syncone.getDatabase().local) {
      boolean change = syncone.openDatabase();
      try {
        Cursor query = syncone.sqlite.query(
            "so_fields",
            new String[] {
                "param",
                "tablename",
                "fieldname"
            },
            "fieldtype IN (" + StringUtils.join(getEncryptedFieldTypes(), ",") + ") AND eli == 0",
            null,
            null, null, null
        );
        while (query.moveToNext()) {
          String param = query.getString(0);
          if (isFieldParamEncrypted(param)) {
            String tname = query.getString(1);
            String fname = query.getString(2);
            result.add(tname, fname);
          }
        }
        query.close();
      } finally {
        if (change)
          syncone.closeDatabase();
      }
    }
    return result;
  }

  /**
   * A missing fieldtype reads as 0; a type with no group entry fails Objects.equals without
   * unboxing, and a missing or invalid param gives false.
   */
  static public boolean isFieldEncrypted(JSONObject jField) {
    int tipoCampo = jField.optInt("fieldtype", 0);
    Integer gruppoCampo = SynconeCampo.GRUPPI_TIPI_CAMPO.get(tipoCampo);
    if (Objects.equals(gruppoCampo, 1)) {
      try {
        if (isFieldParamEncrypted(jField.getString("param")))
          return true;
      } catch (JSONException ignored) {
      }
    }
    return false;
  }

  /**
   * Controlla se un campo è criptato.
   * @param field Campo.
   * @return {@code true} se criptato, {@code false} altrimenti.
   */
  static public boolean isFieldEncrypted(SynconeCampo field) {
    int tipoCampo = field.getTipoCampo();
    Integer gruppoCampo = SynconeCampo.GRUPPI_TIPI_CAMPO.get(tipoCampo);
    if (Objects.equals(gruppoCampo, 1))
      return isFieldParamEncrypted(field.getJsonParametriOrEmpty());
    return false;
  }

  static private boolean isFieldParamEncrypted(String strParam) {
    try {
      JSONObject jPar = new JSONObject(strParam);
      return isFieldParamEncrypted(jPar);
    } catch (JSONException ignored) {
    }
    return false;
  }

  static private boolean isFieldParamEncrypted(JSONObject jPar) {
    return SynconeJSONUtils.optTruthy(jPar, "CRIPTDATA");
  }

  /**
   * Inizializza un elemento di criptazione/decriptazione.
   *
   * @param secretKey Chiave per criptare/decriptare.
   * @param mode      Tipo di utilizzo del cifrario.
   * @return Cifrario.
   */
  static public Cipher initCipher(String secretKey, int mode) {
    try {
      // Key bytes are the UTF-8 encoding of secretKey; if they do not form a valid DESede key, or
      // any step throws, null is returned instead of a cipher.
      Cipher cipher = Cipher.getInstance("DESede/ECB/ISO10126Padding");
      cipher.init(mode, new SecretKeySpec(secretKey.getBytes("UTF-8"), "DESede"));
      return cipher;
    } catch (Exception ignored) {
    }
    return null;
  }

  /**
   * Decripta un valore di default.
   * @param dec Cifrario per decriptare.
   * @param str Valore da decriptare.
   * @return Valore decriptato o stringa vuota in caso di errore.
   */
  static public String decrypt(Cipher dec, Object str) {
    try {
      // Null, empty or whitespace-only input gives an empty string, the same result as a failed
      // decryption, so an empty result can mean either.
      if (StringUtils.isBlank(str == null ? null : String.valueOf(str)))
        return "";
      byte[] decodedString = dec.doFinal(Base64.decode(String.valueOf(str), Base64.DEFAULT));
      return new String(decodedString, "UTF-8");
    } catch (Exception ignored) {
    }
    return "";
  }

  /**
   * Cripta un valore di default.
   * @param enc Cifrario per criptare.
   * @param str Valore da criptare.
   * @return Valore criptato o stringa vuota in caso di errore.
   */
  static public String encrypt(Cipher enc, Object str) {
    try {
      if (StringUtils.isBlank(str == null ? null : String.valueOf(str)))
        return "";
      byte[] ciphertext = enc.doFinal(String.valueOf(str).getBytes("UTF-8"));
      // NO_WRAP keeps the output on one line; decrypt decodes with DEFAULT, which also accepts it.
      byte[] encodedString = Base64.encode(ciphertext, Base64.NO_WRAP);
      return new String(encodedString, "UTF-8");
    } catch (Exception ignored) {
    }
    return "";
  }

  static public class FieldsSet {
    private Map<String, Set<String>> fieldsByTable = new HashMap<>();
    /**
     * Counts distinct table-field pairs: add increments only when the name is new for that table.
     */
    private int size = 0;

    // prevent instantiation
    protected FieldsSet() {
    }

    private void add(String tname, String fname) {
      if (!fieldsByTable.containsKey(tname))
        fieldsByTable.put(tname, new HashSet<>());
      if (fieldsByTable.get(tname).add(fname))
        size++;
    }

    public Set<String> getForTable(String tname) {
      Set<String> models = fieldsByTable.get(tname);
      // A table without encrypted fields gets a fresh empty set that is not stored, so adding to
      // it has no effect on this object.
      return models == null ? new HashSet<>() : models;
    }

    public int size() {
      return size;
    }

    public boolean isEmpty() {
      return size == 0;
    }
  }
}
