package info.done.syncone;

import android.content.Context;
import android.content.SharedPreferences;

import info.done.nios4.master.DatabaseManager;
import info.done.nios4.utils.network.NetworkUtils;

import java.util.Date;

import org.apache.commons.lang3.mutable.MutableBoolean;

import timber.log.Timber;

final public class SynconeAutoSync {
  static private final MutableBoolean flag = new MutableBoolean(false);

  static private final String SP_NAME = "auto_sync";
  static private final String SP_KEY_ENABLE = "enable";

  static private Date ultimoSincSilenziosoAvviato = null;

  /**
   * Esegue la sincronizzazione automatica con il database corrente.
   * Se la sincronizzazione automatica è disabilitata, non fa nulla.
   *
   * @param context Contesto.
   * @return {@code true} se viene avviato un processo di sincronizzazione,
   * {@code false} altrimenti.
   */
  static public boolean run(Context context) {
    return context != null && run(DatabaseManager.getCurrentSyncone(context));
  }

  /**
   * Esegue la sincronizzazione automatica.
   * Se la sincronizzazione automatica è disabilitata, non fa nulla.
   *
   * @param syncone Gestione sincronizzazioni.
   * @return {@code true} se viene avviato un processo di sincronizzazione,
   * {@code false} altrimenti.
   */
  static public boolean run(Syncone syncone) {
    if (syncone != null) {
      synchronized (flag) {
        if (flag.isTrue()) {
          if (syncone.getDatabase().local)
            flag.setFalse();
          else if (isEnabled(syncone.getContext())) {
            if (NetworkUtils.isConnected(syncone.getContext())) {
              Timber.i("Avvio sincronizzazione automatica...");
              syncone.sync(Syncone.SyncMode.SAVE);
              return true;
            } else {
              Timber.w("Avvio sincronizzazione automatica, ma il dispositivo è offline");
            }
          } else {
            Timber.w("Sincronizzazione automatica disabilitata");
          }
        }
      }
    }
    return false;
  }

  /**
   * Esegue la sincronizzazione automatica "silenziosa" con il database corrente.
   * Si assicura che l'ultima sincronizzazione sia terminata da almeno un certo numero di secondi.
   *
   * @param context Contesto.
   * @param seconds Numero di secondi a partire dall'ultima esecuzione
   *                della sincronizzazione automatica.
   * @return {@code true} se viene avviato un processo di sincronizzazione,
   * {@code false} altrimenti.
   */
  static public boolean runSilent(Context context, int seconds) {
    return context != null && runSilent(DatabaseManager.getCurrentSyncone(context), seconds);
  }

  /**
   * Esegue la sincronizzazione automatica "silenziosa".
   * Si assicura che l'ultima sincronizzazione sia terminata da almeno un certo numero di secondi.
   *
   * @param syncone Gestione sincronizzazioni.
   * @param seconds Numero di secondi a partire dall'ultima esecuzione
   *                della sincronizzazione automatica.
   * @return {@code true} se viene avviato un processo di sincronizzazione,
   * {@code false} altrimenti.
   */
  static public boolean runSilent(Syncone syncone, int seconds) {
    if (syncone != null) {
      synchronized (flag) {
        if (!syncone.getDatabase().local && isEnabled(syncone.getContext())) {
          Date ora = new Date();
          Date dataTimeLimite = new Date((long) ora.getTime() - (seconds * 1000L));
          Date statusDate = syncone.getStatusDateInternal();
          if (statusDate == null || statusDate.before(dataTimeLimite)) {
            if (ultimoSincSilenziosoAvviato == null || ultimoSincSilenziosoAvviato.before(
                dataTimeLimite)) {
              if (NetworkUtils.isConnected(syncone.getContext())) {
                Timber.i("Avvio sincronizzazione automatica silenziosa...");
                ultimoSincSilenziosoAvviato = ora;
                syncone.sync(Syncone.SyncMode.SILENT);
                return true;
              } else {
                Timber.w("Avvio sincronizzazione automatica silenziosa, ma il dispositivo è offline");
              }
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Richiede l'esecuzione di una sincronizzazione automatica.
   */
  static public void flag() {
    synchronized (flag) {
      if (flag.isFalse()) {
        Timber.i("Richiesta sincronizzazione automatica");
        flag.setTrue();
      }
    }
  }

  /**
   * Annulla una richiesta di esecuzione di una sincronizzazione automatica.
   */
  static synchronized public void reset() {
    synchronized (flag) {
      if (flag.isTrue()) {
        Timber.i("Annullata richiesta di sincronizzazione automatica");
        flag.setFalse();
      }
    }
  }

  /**
   * Verifica se la sincronizzazione automatica è abilitata.
   *
   * @param context Contesto.
   * @return Abilita/disabilita sincronizzazione automatica.
   */
  static public boolean isEnabled(Context context) {
    return getSharedPreferences(context).getBoolean(SP_KEY_ENABLE, true);
  }

  /**
   * Abilita o disabilita la sincronizzazione automatica.
   *
   * @param context Contesto.
   * @param enabled Abilita/disabilita sincronizzazione automatica.
   */
  static public void setEnabled(Context context, boolean enabled) {
    getSharedPreferences(context).edit().putBoolean(SP_KEY_ENABLE, enabled).apply();
  }

  /**
   * Restituisce il file delle preferenze per questa libreria.
   * @param context Contesto.
   * @return Preferenze.
   */
  static private SharedPreferences getSharedPreferences(Context context) {
    return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
  }
}
