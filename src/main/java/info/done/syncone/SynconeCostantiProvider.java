package info.done.syncone;

import android.content.ContentValues;

import org.apache.commons.lang3.StringUtils;

/**
 * Valori delle costanti (so_constant) per le espressioni, dove si scrivono come "$chiave".
 */
public class SynconeCostantiProvider {
  static private SynconeCostantiProvider instance = null;

  static public SynconeCostantiProvider get() {
    if (instance == null)
      instance = new SynconeCostantiProvider();
    return instance;
  }

  private SynconeCostantiProvider() {}

  /** Valore della costante "$chiave" (chiave senza distinzione di maiuscole); null se non esiste. */
  public Object getValoreCostante(Syncone syncone, String key) {
    ContentValues constant = Syncone.getFirst(syncone.modelForTable(Syncone.TABLE_SO_CONSTANT, null, null,
        Syncone.KEY_SO_CONSTANT_KEY + " = ? COLLATE NOCASE", new String[]{StringUtils.removeStart(key, "$")}));
    return constant != null ? constant.getAsString(Syncone.KEY_SO_CONSTANT_VALUE) : null;
  }
}
