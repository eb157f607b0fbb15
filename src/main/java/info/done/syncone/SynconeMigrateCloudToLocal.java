/*
 * Moves a cloud-synced database to a new local database on a background thread, keeping its label,
 * encryption key, price and last-used time. run() de-selects the database if it is current,
 * renames the SQLite file and the optional files folder to a fresh UUID name, and flags the old
 * name as removed. It then opens the renamed copy, makes it an admin-owned local database and
 * registers it with DatabaseManager. A failed rename restores the previous selection and posts
 * EventError on the default EventBus; EventSuccess is posted only when the migrated database had
 * been the current one.
 */
package info.done.syncone;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.User;
import info.done.nios4.master.UserLoginManager;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class SynconeMigrateCloudToLocal extends Thread {

  private Context context;
  private final Database fromDatabase;
  /**
   * Set in run() to the record of the new local database that the files are renamed to.
   */
  private Database intoDatabase;

  public SynconeMigrateCloudToLocal(Context context, Database database) {
    this.context = context;
    this.fromDatabase = database;
  }

  /* *********** */
  /* * Pubblic * */
  /* *********** */

  @Override
  public void run() {
    Timber.i("Migrating CLOUD to LOCAL: %s (%s)", fromDatabase.name, fromDatabase.label);

    // Preparo la migrazione
    final Syncone oldSyncone = fromDatabase.syncone(context);
    // The old owner's username is needed later to hand the dashboard rows over to admin; when the
    // sync user info has none, the logged-in user's email is used instead.
    String username = oldSyncone.getUserInfo().getAsString("username");
    if (StringUtils.isBlank(username)) {
      if (UserLoginManager.isLogged(context)) {
        User user = UserLoginManager.getUser(context);
        if (user != null) {
          username = user.email;
        }
      }
    }

    // Controllo se questo database era quello selezionato
    boolean wasCurrent = false;
    Database currentDatabase = DatabaseManager.getCurrentDatabase(context);
    if (null != currentDatabase) {
      if (currentDatabase.name.equals(fromDatabase.name)) {
        wasCurrent = true;
      }
    }
    // The current database is cleared before its file is renamed, and each rename failure below
    // puts the saved selection back.
    if (wasCurrent) {
      Timber.d("Migrating CLOUD to LOCAL, de-selecting because was current: %s (%s)", fromDatabase.name, fromDatabase.label);
      DatabaseManager.setCurrentDatabase(context, (Database)null);
    }

    // Creo un nuovo database in locale, con un nuovo nome e la stessa etichetta
    intoDatabase = new Database();
    intoDatabase.local = true;
    // A random UUID gives the local database a file name that differs from the cloud one it
    // replaces.
    intoDatabase.name = UUID.randomUUID().toString();
    intoDatabase.admin = true;
    intoDatabase.label = fromDatabase.label;
    intoDatabase.lastUsedTime = fromDatabase.lastUsedTime;
    intoDatabase.pricePerUser = fromDatabase.pricePerUser;
    if (fromDatabase.hasEncryptionKey()) {
      intoDatabase.setEncryptionKey(fromDatabase.getEncryptionKey());
    }

    // Rinomino il file di database
    String strPatchFrom = context.getDatabasePath(fromDatabase.name + ".sqlite").getPath();
    String strPatchInto = context.getDatabasePath(intoDatabase.name + ".sqlite").getPath();
    // renameTo reports failure by returning false rather than throwing, which the check below
    // turns into an EventError and an early return.
    boolean copied = new File(strPatchFrom).renameTo(new File(strPatchInto));
    if (!copied) {
      if (wasCurrent) {
        DatabaseManager.setCurrentDatabase(context, currentDatabase);
      }
      EventBus.getDefault().post(new EventError(new Exception("Cannot rename database into the new one")));
      return;
    }

    // Rinomino la cartella dei files di database, se esiste
    strPatchFrom = fromDatabase.fileManager(context).getDatabaseFolder().getPath();
    strPatchInto = intoDatabase.fileManager(context).getDatabaseFolder().getPath();
    // The files folder is optional; a missing folder is not an error. If this rename fails, the
    // database file is moved back to its old name.
    if (new File(strPatchFrom).exists()) {
      copied = new File(strPatchFrom).renameTo(new File(strPatchInto));
      if (!copied) {
        context.getDatabasePath(intoDatabase.name + ".sqlite").renameTo(context.getDatabasePath(fromDatabase.name + ".sqlite"));
        if (wasCurrent) {
          DatabaseManager.setCurrentDatabase(context, currentDatabase);
        }
        EventBus.getDefault().post(new EventError(new Exception("Cannot rename database files folder into the new one")));
        return;
      }
    }

    // Segnalo al manager che il database precedente non esiste più
    DatabaseManager.flagDatabaseAsRemoved(context, fromDatabase.name);

    // Preparo il database
    final Syncone newSyncone = intoDatabase.syncone(context);
    // openDatabase() reports whether this call opened the database; the close near the end runs
    // only in that case, leaving a connection that was already open to its owner.
    boolean closeFlag = newSyncone.openDatabase();
    try {
      newSyncone.createLocalUserAdmin(true);
    } catch (SynconeException e) {
      // do nothing
    }
    final SQLiteDatabase sqlite = newSyncone.getSQLiteDatabase();

    // Rimuovo i record in lavorazione
    sqlite.delete("so_sync_box", null, null);

    // Ripubblico il dashboard
    ContentValues values = new ContentValues();
    values.put("username", "admin");
    // Dashboard rows of the previous owner move to admin; with no known username the match is
    // against an empty string.
    sqlite.update("so_dashboard", values, "username = ?", new String[] {StringUtils.defaultIfEmpty(username, "")});

    // Reimposto l'utente admin su tutte le tabelle
    List<ContentValues> tables = newSyncone.modelForTable("so_tables", new String[] {"tablename"}, null, null, null);
    values = new ContentValues();
    values.put("ut", "admin");
    values.put("uta", 0);
    values.put("utc", "admin");
    for (ContentValues item : tables) {
      String tablename = item.getAsString("tablename");
      if (values.size() > 0) {
        sqlite.update(tablename, values, null, null);
      }
    }

    if (closeFlag) {
      newSyncone.closeDatabase();
    }

    // Notifico il database
    DatabaseManager.updateDatabases(context, Collections.singletonList(intoDatabase), false, false, false);
    Timber.i("Migration CLOUD to LOCAL completed: %s (%s)", fromDatabase.name, fromDatabase.label);

    if (wasCurrent) {
      Timber.d("Migrating CLOUD to LOCAL, post success event: %s (%s)", fromDatabase.name, fromDatabase.label);
      EventBus.getDefault().post(new EventSuccess(intoDatabase));
    }

  }

  /* ************ */
  /* * Internal * */
  /* ************ */

  public static class EventError {
    /**
     * Reason for the failed rename, handed to EventBus subscribers.
     */
    private final Exception exception;
    public EventError(Exception exception) {
      this.exception = exception;
    }
    public Exception getException() {
      return exception;
    }
  }

  /**
   * Carries the new local database to subscribers after a successful migration of the database
   * that had been selected.
   */
  public static class EventSuccess {
    private final Database db;
    public EventSuccess(Database db) {
      this.db = db;
    }
    public Database getDatabase() {
      return db;
    }
  }

}
