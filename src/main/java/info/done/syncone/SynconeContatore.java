package info.done.syncone;

import android.content.ContentValues;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Contatore di un database locale: un record di so_counters, con valore e maschera.
 */
public class SynconeContatore {
  private static final Pattern CIFRE = Pattern.compile("#+");

  private final ContentValues record;

  private SynconeContatore(ContentValues record) {
    this.record = record;
  }

  /** Carica il contatore con il gguid indicato; null se non esiste. */
  public static SynconeContatore load(Syncone syncone, String gcounter) {
    ContentValues record = StringUtils.isBlank(gcounter) ? null : syncone.modelForTable(Syncone.TABLE_SO_COUNTERS, gcounter);
    return record != null ? new SynconeContatore(record) : null;
  }

  /** Incrementa il valore di uno e restituisce il nuovo valore formattato. */
  public String incrementaValore() {
    record.put(Syncone.KEY_SO_COUNTERS_VALUE, SynconeCampo.objToLong(record.get(Syncone.KEY_SO_COUNTERS_VALUE)) + 1);
    return format();
  }

  public String format() {
    return format(record.getAsString(Syncone.KEY_SO_COUNTERS_MASK), SynconeCampo.objToLong(record.get(Syncone.KEY_SO_COUNTERS_VALUE)));
  }

  public void save(Syncone syncone) {
    syncone.updateRecords(Syncone.TABLE_SO_COUNTERS, Collections.singletonList(record));
  }

  /**
   * La prima sequenza di '#' della maschera diventa il valore con zeri a sinistra fino alla sua
   * lunghezza ("FT-####/24" e 7 danno "FT-0007/24"); senza '#' il valore segue la maschera.
   */
  public static String format(String mask, long value) {
    if (StringUtils.isBlank(mask)) return String.valueOf(value);
    Matcher m = CIFRE.matcher(mask);
    if (!m.find()) return mask + value;
    return mask.substring(0, m.start()) + StringUtils.leftPad(String.valueOf(value), m.end() - m.start(), '0') + mask.substring(m.end());
  }
}
