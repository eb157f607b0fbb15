/*
 * Moves a local database to its cloud name and queues all of its data for upload. The steps run in
 * a fixed order. First the database file and its files folder are renamed; a failed folder rename
 * undoes the file rename. Then the local entry is dropped and the sync status is reset. Records of
 * the listed tables are reassigned to the logged-in user, then copied into the sync box inside one
 * transaction. Files in the folder are queued last. The database is closed at the end only when
 * openDatabase returned true.
 */
package info.done.syncone;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;

import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.User;
import info.done.nios4.master.UserLoginManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Moves a local database into a new (empty) cloud one on its own thread: the file and the files
 * folder take the cloud name, every record goes into the sync box and every file into the upload
 * queue, so that the next sync sends everything to the server. The outcome is reported only
 * through EventBus: EventProgress while the records are queued, then EventSuccess or EventError.
 */
public class SynconeMigrateLocalToCloud extends Thread {

  private final Context context;
  private final Database fromDatabase;
  private final Database intoDatabase;

  public SynconeMigrateLocalToCloud(Context context, Database localDatabase, Database cloudDatabase) {
    this.context = context;
    this.fromDatabase = localDatabase;
    this.intoDatabase = cloudDatabase;
  }

  @Override
  public void run() {
    Timber.i("Migrating LOCAL to CLOUD: %s (%s) -> %s", fromDatabase.name, fromDatabase.label, intoDatabase.name);

    // Sposto il file di database e la cartella dei files sul nome del database cloud
    File fileFrom = context.getDatabasePath(fromDatabase.name + ".sqlite");
    File fileInto = context.getDatabasePath(intoDatabase.name + ".sqlite");
    // File.renameTo returns false instead of throwing, and nothing has changed yet, so reporting
    // and stopping leaves the local database as it was.
    if (!fileFrom.renameTo(fileInto)) {
      EventBus.getDefault().post(new EventError(new Exception("Cannot rename database into the new one")));
      return;
    }
    File folderFrom = fromDatabase.fileManager(context).getDatabaseFolder();
    SynconeFileManager fileManager = intoDatabase.fileManager(context);
    // A missing files folder is not an error. If the folder exists but cannot be moved, the
    // database file is renamed back so that the file and its folder keep matching names.
    if (folderFrom.exists() && !folderFrom.renameTo(fileManager.getDatabaseFolder())) {
      fileInto.renameTo(fileFrom);
      EventBus.getDefault().post(new EventError(new Exception("Cannot rename database files folder into the new one")));
      return;
    }

    // Il database locale non esiste più
    DatabaseManager.removeDatabase(context, fromDatabase.name);

    final Syncone syncone = intoDatabase.syncone(context);
    // Both exit paths below close the database only when this flag is true.
    boolean closeFlag = syncone.openDatabase();
    final SQLiteDatabase sqlite = syncone.getSQLiteDatabase();

    // Stato azzerato: alla prima sincronizzazione partono tutte le tabelle e tutti i campi
    ContentValues status = new ContentValues();
    status.put(Syncone.KEY_SO_STATUS_TID_SYNC, 0);
    status.put(Syncone.KEY_SO_STATUS_TID_INTERNAL, 0);
    // With no where clause, every status row gets both tids set to zero.
    sqlite.update(Syncone.TABLE_SO_STATUS, status, null, null);
    // Emptying the box first means it holds only the inserts queued below.
    sqlite.delete(Syncone.TABLE_SO_SYNC, null, null);

    // I record dell'utente admin locale passano all'utente collegato
    List<String> tables = new ArrayList<>();
    // Only tables listed in the tables table are reassigned and queued; any other table in the
    // file is left alone.
    for (ContentValues item : syncone.modelForTable(Syncone.TABLE_SO_TABLES, new String[] {Syncone.KEY_SO_TABLES_NOMETABELLA}, null, null, null)) {
      tables.add(item.getAsString(Syncone.KEY_SO_TABLES_NOMETABELLA));
    }
    User user = UserLoginManager.getUser(context);
    // With no logged-in user, the owner fields keep their old values, but the records are still
    // queued.
    if (user != null) {
      ContentValues values = new ContentValues();
      values.put("username", user.email);
      sqlite.update("so_dashboard", values, "username = ?", new String[] {"admin"});
      values = new ContentValues();
      values.put(Syncone.KEY_UT, user.email);
      values.put(Syncone.KEY_UTA, String.valueOf(user.id));
      values.put(Syncone.KEY_UTC, user.email);
      for (String tablename : tables) {
        // Every row of every listed table gets the user's email and id, the id stored as a string.
        sqlite.update(tablename, values, null, null);
      }
    }

    // Tutti i record nel sync_box
    List<ContentValues> records = new ArrayList<>();
    // This list runs parallel to records: entry i names the table of record i. For example, two
    // rows in A and one in B give records [a1, a2, b1] and tables [A, A, B].
    List<String> recordsTables = new ArrayList<>();
    for (String tablename : tables) {
      // Rows are read after the owner update, so the queued values already carry the new owner.
      for (ContentValues record : Syncone.toList(sqlite.query(tablename, null, null, null, null, null, null))) {
        records.add(record);
        recordsTables.add(tablename);
      }
    }
    final int total = records.size();
    Exception failure = null;
    // All inserts commit together or not at all. On an exception, setTransactionSuccessful is
    // skipped, so endTransaction rolls the box back.
    sqlite.beginTransaction();
    try {
      for (int i = 0; i < total; i++) {
        ContentValues record = records.get(i);
        ContentValues box = new ContentValues();
        for (String key : Syncone.OVERALL_REQUIRED_KEYS) {
          box.put(key, record.getAsString(key));
        }
        box.put(Syncone.KEY_SO_SYNC_TBL_NAME, recordsTables.get(i));
        box.put(Syncone.KEY_SO_SYNC_COMMAND, "insert");
        // Besides the required keys and the table name, the whole row travels as JSON in the
        // command values.
        box.put(Syncone.KEY_SO_SYNC_COMMAND_VALUES, SynconeJSONUtils.toJSONObject(record).toString());
        sqlite.insert(Syncone.TABLE_SO_SYNC, null, box);
        // Progress is posted once per record before the commit, for example (1,3), (2,3), (3,3).
        // An error can therefore still follow the progress events, and a database with no records
        // posts none.
        EventBus.getDefault().post(new EventProgress(i + 1, total));
      }
      sqlite.setTransactionSuccessful();
    } catch (Exception e) {
      Timber.e(e);
      failure = e;
    } finally {
      sqlite.endTransaction();
    }
    // By this point the file and folder carry the cloud name and the local entry is gone; this
    // branch only closes the database and reports.
    if (failure != null) {
      if (closeFlag) {
        syncone.closeDatabase();
      }
      EventBus.getDefault().post(new EventError(failure));
      return;
    }

    // Tutti i files in coda di upload
    File[] files = fileManager.getDatabaseFolder().listFiles();
    // listFiles returns null when the folder does not exist, and then no file is queued.
    if (files != null) {
      for (File file : files) {
        if (file.isFile()) {
          BitmapFactory.Options options = new BitmapFactory.Options();
          // Only the bounds are decoded. outWidth stays at -1 for anything BitmapFactory cannot
          // read, so the image flag is true only for readable images. The file name is passed as
          // the gguid.
          options.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(file.getPath(), options);
          fileManager.enqueueUploadForGGUID(context, file.getName(), options.outWidth > 0);
        }
      }
    }

    if (closeFlag) {
      syncone.closeDatabase();
    }

    Timber.i("Migration LOCAL to CLOUD completed: %s (%s)", intoDatabase.name, intoDatabase.label);
    EventBus.getDefault().post(new EventSuccess(intoDatabase));
  }

  /**
   * progress is the count of records queued so far, from 1 up to total.
   */
  public static class EventProgress {
    private final int progress;
    private final int total;
    public EventProgress(int progress, int total) {
      this.progress = progress;
      this.total = total;
    }
    public int getProgress() {
      return progress;
    }
    public int getTotal() {
      return total;
    }
  }

  public static class EventError {
    private final Exception exception;
    public EventError(Exception exception) {
      this.exception = exception;
    }
    public Exception getException() {
      return exception;
    }
  }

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
