/*
 * Keeps the files attached to record fields of one database on disk, fetches missing ones from the
 * server and sends new ones back. A field's value is JSON holding a file GGUID and a display name.
 * getFileGGUIDFromCampoValue pulls out the GGUID, and getFileForGGUID uses it directly as a file
 * name inside a per-database folder, or a thumbnails folder in the cache area. The callback form
 * of getFileForCampo returns an existing file, reports an error, or starts a DownloadTask on the
 * server's file_download URL. New files are written under a random GGUID and queued in the
 * so_fm_queue table, and uploadQueue runs one shared UploadQueueTask that posts each queued file
 * and then removes its row or raises its retry count.
 */
package info.done.syncone;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import info.done.nios4.master.Database;
import info.done.nios4.utils.network.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.MediaSource;

import timber.log.Timber;

public class SynconeFileManager {

    private final Database database;
    /**
     * Static, so it is shared by every instance for every database: a call to uploadQueue on any
     * instance cancels the task that any other instance started.
     */
    private static UploadQueueTask uploadQueueTask;
    /**
     * Full files sit flat in files/<database name>, each named by its GGUID. Thumbnails use the
     * same GGUID names in a separate folder under the cache directory.
     */
    private File databaseFolder;
    private File databaseFolderThumbs;

    public static final String TABLE_QUEUE_NAME = "so_fm_queue",
            TABLE_QUEUE_KEY_GGUIDFILE = "gguidfile",
            TABLE_QUEUE_KEY_TYPE = "type",
            TABLE_QUEUE_KEY_TID = "tid",
            TABLE_QUEUE_KEY_RETRIES = "retries";

    /**
     * The primary key on gguidfile keeps at most one row per file. tid stores when the file was
     * queued and retries counts failed uploads; getUploadQueue orders rows by these two columns.
     */
    private static final String TABLE_QUEUE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_QUEUE_NAME + "(" +
            TABLE_QUEUE_KEY_GGUIDFILE + " TEXT NOT NULL DEFAULT '', " +
            TABLE_QUEUE_KEY_TYPE + " TEXT NOT NULL DEFAULT '', " +
            TABLE_QUEUE_KEY_TID + " INTEGER NOT NULL DEFAULT 0, " +
            TABLE_QUEUE_KEY_RETRIES + " INTEGER NOT NULL DEFAULT 0, " +
            "PRIMARY KEY (" + TABLE_QUEUE_KEY_GGUIDFILE + "))";

    /**
     * Builds both folders and moves files from older layouts into the flat root folder. Any
     * migration error is only logged, so construction still succeeds even when the migration stops
     * partway.
     */
    public SynconeFileManager(Context context, Database database) {
        this.database = database;

        File externalFilesDir = context.getExternalFilesDir(null);
        File externalCacheDir = context.getExternalCacheDir();
        
        // getExternalFilesDir and getExternalCacheDir return null when external storage is
        // unavailable, so internal storage is the fallback.
        File folder = ObjectUtils.firstNonNull(externalFilesDir, context.getFilesDir());
        File folderCache = ObjectUtils.firstNonNull(externalCacheDir, context.getCacheDir());

        databaseFolder = FileUtils.getFile(folder, "files", database.name);
        databaseFolder.mkdirs();

        databaseFolderThumbs = FileUtils.getFile(folderCache, "files_thumbs", database.name);
        databaseFolderThumbs.mkdirs();

        try {
            // Migrate files from the old cache directory
            File oldCacheFilesDir = FileUtils.getFile(folderCache, "files", database.name);

            if (oldCacheFilesDir.exists()) {
                // just move all files there
                for (File file : oldCacheFilesDir.listFiles()) {
                    // One failed rename jumps to the catch below. The files not yet moved and the
                    // old folder both stay in place, and the next construction tries the move
                    // again.
                    if (!file.renameTo(new File(databaseFolder, file.getName()))) throw new IOException("Cannot move old cache file into FM directory");
                }

                FileUtils.deleteDirectory(oldCacheFilesDir);
            }

            // Migrate files from subfolders into the root directory
            File[] filesForTablesOrOld = databaseFolder.listFiles((FileFilter) FileFilterUtils.directoryFileFilter());

            for (File fileFolder : filesForTablesOrOld) {
                
                // The recursive listing flattens nested files of any depth into the root by bare
                // file name, and then the emptied folder is removed.
                for (File file : FileUtils.listFiles(fileFolder, null, true)) {
                    
                    if (!file.renameTo(new File(databaseFolder, file.getName()))) {
                        throw new IOException("Cannot move old file into root FM directory");
                    }
                    
                }

                FileUtils.deleteDirectory(fileFolder);
                
            }
            
        } catch (Exception e) {
            Timber.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        
    }

    /**
     * Builds a new instance on every call, so the folder creation and migration run again each
     * time.
     */
    public static SynconeFileManager get(Context context, Database database) {
        return new SynconeFileManager(context, database);
    }

    public Database getDatabase() {
        return database;
    }

    public File getDatabaseFolder() {
        return databaseFolder;
    }

    public File getFileForCampo(SynconeCampo campo) {
        return getFileForCampo(campo, null);
    }

    public File getFileForCampo(SynconeCampo campo, String gguid) {
        return getFileForCampo(campo, gguid, false);
    }

    /**
     * With no explicit GGUID, the one stored in the field's JSON value is used, and null comes
     * back when the field has none. For example, GGUID "abc" maps to databaseFolder/abc, or to the
     * thumbnails folder/abc when isThumb is set.
     */
    public File getFileForCampo(SynconeCampo campo, String gguid, boolean isThumb) {
        if (gguid == null) {
            gguid = getFileGGUIDForCampo(campo);
            if (gguid == null) return null;
        }

        return getFileForGGUID(gguid, isThumb);
    }

    /**
     * When the file already exists or cannot be obtained, the methods are called at once on the
     * caller's thread. After a download they are called through AsyncTask on the main thread.
     */
    public static interface FileCallback {
        public void onFileManagerFile(File file);
        public void onFileManagerDownloadProgress(int progress, int total);
        public void onFileManagerError(Exception e);
    }

    /**
     * No-op adapter, so callers override only the callbacks they need.
     */
    public static class SimpleFileCallback implements FileCallback {
        @Override
        public void onFileManagerFile(File file) {}
        @Override
        public void onFileManagerDownloadProgress(int progress, int total) {}
        @Override
        public void onFileManagerError(Exception e) {}
    }

    public void getFileForCampo(Context context, SynconeCampo campo, WeakReference<FileCallback> callback) {
        getFileForCampo(context, campo, null, callback);
    }

    public void getFileForCampo(Context context, SynconeCampo campo, String gguid, WeakReference<FileCallback> callback) {
        getFileForCampo(context, campo, gguid, false, callback);
    }

    public void getFileForCampo(Context context, SynconeCampo campo, boolean isThumb, WeakReference<FileCallback> callback) {
        getFileForCampo(context, campo, null, isThumb, callback);
    }

    public void getFileForCampo(Context context, SynconeCampo campo, String gguid, boolean isThumb, WeakReference<FileCallback> callback) {
        File file = getFileForCampo(campo, gguid, isThumb);

        // Used only in log messages: the table and field name when a field is given, otherwise the
        // GGUID, or "?" when it is blank.
        String desc = campo != null ? String.format("campo %s.%s", campo.getNomeTabella(), campo.getNomeCampo()) : "GGUID " + StringUtils.defaultIfBlank(gguid, "?");
        if (isThumb) desc += " (thumb)";

        // The checks run in this order: no GGUID, then file present, then local database, then no
        // URL, then download. A zero-length file counts as absent, so an empty leftover is fetched
        // again.
        if (file == null) {
            Timber.w("File not found in %s", desc);
            if (callback.get() != null) callback.get().onFileManagerError(null);
        }
        else if (file.exists() && file.length() > 0) {
            Timber.w("File already downloaded for %s: %s", desc, file.getAbsolutePath());
            if (callback.get() != null) callback.get().onFileManagerFile(file);
        }
        else if (database.local) {
            Timber.w("File missing for %s", desc);
            if (callback.get() != null) callback.get().onFileManagerError(new FileNotFoundException());
        }
        else {
            // For a field whose GGUID is null, the URL builder reads the GGUID from the field
            // again, just as getFileForCampo did.
            String url = getServerURLForCampo(context, campo, gguid, isThumb);
            if (url == null) {
                Timber.w("Cannot get file URL for %s", desc);
                if (callback.get() != null) callback.get().onFileManagerError(null);
            }
            else {
                Timber.i("Will download file for %s: %s", desc, file.getAbsolutePath());
                download(url, file, callback);
            }
        }
    }

    public File getFileForGGUID(String gguid) {
        return getFileForGGUID(gguid, false);
    }

    /**
     * A blank gguid, or one that is not a bare file name, gives null. Otherwise the gguid is used
     * directly as the file name.
     */
    public File getFileForGGUID(String gguid, boolean isThumb) {
        // Rejects any value with a path part. For example, "a/b" or "../x" give "b" or "x" from
        // getName, which differ from the input, so no path outside the chosen folder is ever
        // built.
        if (StringUtils.isBlank(gguid) || !gguid.equals(FilenameUtils.getName(gguid))) {
            return null;
        }

        return FileUtils.getFile(isThumb ? databaseFolderThumbs : databaseFolder, gguid);
    }

    public void getFileForGGUID(Context context, String gguid, WeakReference<FileCallback> callback) {
        getFileForGGUID(context, gguid, false, callback);
    }

    /**
     * Passes a null field, so the log text and URL building rely only on the GGUID.
     */
    public void getFileForGGUID(Context context, String gguid, boolean isThumb, WeakReference<FileCallback> callback) {
        getFileForCampo(context, null, gguid, isThumb, callback);
    }

    public String getServerURLForCampo(Context context, SynconeCampo campo, String gguid, boolean isThumb) {
        // A local database has no server, so it has no download URL.
        if (database.local) return null;

        if (gguid == null) {
            gguid = getFileGGUIDForCampo(campo);
            if (gguid == null) return null;
        }

        // The file_download action gets the GGUID and a thumb flag of "1" or "0" as query
        // parameters.
        Uri.Builder builder = database.syncone(context).prepareURL("file_download");
        builder.appendQueryParameter("gguid", gguid);
        builder.appendQueryParameter("thumb", isThumb ? "1" : "0");

        return builder.build().toString();
    }

    public static String getFileGGUIDForCampo(SynconeCampo campo) {
        return getFileGGUIDFromCampoValue(campo.getUnpackedJsonField());
    }

    /**
     * Takes either a JSONObject or any object whose toString is JSON text. For example,
     * {"gguidfile":"abc","nomefile":"x.pdf"} gives "abc". Unparseable text gives null, and so do a
     * missing or blank gguidfile, since optString returns "" when the key is missing.
     */
    public static String getFileGGUIDFromCampoValue(Object unpackedValue) {
        if (unpackedValue == null) return null;

        JSONObject json;
        if (unpackedValue instanceof JSONObject) {
            json = (JSONObject) unpackedValue;
        } else {
            try {
                json = new JSONObject(unpackedValue.toString());
            } catch (JSONException e) {
                return null;
            }
        }

        String gguid = json.optString(KEY_GGUIDFILE);

        if (StringUtils.isBlank(gguid)) return null;

        return gguid;
    }

    /**
     * Reads the display name stored beside the GGUID, and gives null when there is no JSON value
     * or the name is blank.
     */
    public static String getFileNameForCampo(SynconeCampo campo) {
        JSONObject json = campo.getUnpackedJsonField();
        if (json == null) return null;

        String nomefile = json.optString(KEY_NOMEFILE);

        if (StringUtils.isBlank(nomefile)) return null;

        return nomefile;
    }

    public static final String KEY_GGUIDFILE = "gguidfile";
    public static final String KEY_NOMEFILE = "nomefile";
    
    private static void download(String url, File file, WeakReference<FileCallback> callback) {

        // AsyncTask.execute runs tasks one after another on a single background thread, so several
        // downloads are fetched in sequence, not at the same time.
        new DownloadTask(url, file, callback).execute();

    }

    /**
     * The result is typed Object so that onPostExecute can tell the outcomes apart: the File on
     * success, an Exception on failure, null after cancellation.
     */
    private static class DownloadTask extends AsyncTask<Void, Integer, Object> {

        private final WeakReference<FileCallback> listener;
        private final String url;
        private final File file;

        public DownloadTask(String url, File file, WeakReference<FileCallback> callback) {
            this.url = url;
            this.file = file;
            this.listener = callback;
        }

        @Override
        protected Object doInBackground(Void... voids) {

            Timber.i("Download started: %s", url);
            Timber.i("Downloading into: %s", file.getAbsolutePath());

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            try {
                URL url = new URL(this.url);
                connection = (HttpURLConnection) url.openConnection();

                // The connect and read timeouts are each 20 seconds, so a stalled server ends the
                // download with an exception and does not block the serial executor for ever.
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);

                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // The error is returned, not thrown, so it reaches the callback through
                    // onPostExecute. Nothing has been written to the target file at this point.
                    return new IOException("Server returned HTTP " + connection.getResponseCode() +
                            " " + connection.getResponseMessage());
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // An initial pair (0, length) lets a progress display start before the first bytes
                // arrive. When the length is unknown (-1), no progress callbacks happen at all.
                if (fileLength > 0) publishProgress(0, fileLength);

                // download the file
                input = connection.getInputStream();
                // Recreates the parent folder in case it was removed after construction, which can
                // happen to the thumbnails folder in the cache area.
                FileUtils.forceMkdirParent(file);
                output = new FileOutputStream(file);

                byte data[] = new byte[16384];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Cancellation is checked once per 16 KB chunk. The partial file is deleted so
                    // that its nonzero length is never taken for a finished download. AsyncTask
                    // then calls onCancelled, not onPostExecute, so the callback hears nothing.
                    if (isCancelled()) {
                        Timber.w("Download canceled: %s", url);
                        input.close();
                        IOUtils.closeQuietly(output);
                        FileUtils.deleteQuietly(file);
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) {
                        // Progress is reported as pairs of (bytes so far, total bytes), for
                        // example (16384, 50000) after the first full chunk.
                        publishProgress((int) total, fileLength);
                    }

                    output.write(data, 0, count);
                }
                
                Timber.v("Download completed: %s", url);
                return file;
            } catch (Exception e) {
                Timber.e(e);
                // A partly written file would pass the exists-and-nonzero test in getFileForCampo,
                // so it is removed before the exception goes back to the callback.
                if (output != null) {
                    IOUtils.closeQuietly(output);
                    FileUtils.deleteQuietly(file);
                }
                return e;
            } finally {
                // The streams are closed again here because the success path leaves them open.
                // Closing a stream that is already closed has no effect.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                }
                catch (IOException ignored) { }

                if (connection != null)
                    connection.disconnect();
            }

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // progress[0] holds the bytes so far and progress[1] the total, as published in
            // doInBackground.
            if (listener.get() != null) listener.get().onFileManagerDownloadProgress(progress[0], progress[1]);
            else Timber.w("Listener weak reference is NULL, not calling");
        }

        @Override
        protected void onPostExecute(Object result) {
            // When the listener has been garbage-collected, the result is dropped. A successfully
            // downloaded file still stays on disk for the next request.
            if (listener.get() != null) {
                if (result instanceof File) listener.get().onFileManagerFile((File) result);
                else if (result instanceof Exception) listener.get().onFileManagerError((Exception) result);
                else listener.get().onFileManagerError(null);
            }
        }

    }

    public void enqueueUploadForCampo(Context context, SynconeCampo campo) {
        // The queue row's type is "image" or "file", decided by the field's type.
        enqueueUploadForGGUID(context, getFileGGUIDForCampo(campo), SynconeCampo.isImage(campo.getTipoCampo()));
    }

    public void enqueueUploadForGGUID(Context context, String gguid, boolean isImage) {
        File file = getFileForGGUID(gguid);
        // A blank GGUID, an invalid name or a file not present on disk returns quietly without
        // queueing anything.
        if (!(file != null && file.exists() && StringUtils.isNotBlank(gguid))) return;

        Timber.i("Upload queue push: %s", file.getAbsolutePath());

        Syncone syncone = database.syncone(context);
        // Records whether this call opened the database, so that it closes the database only in
        // that case.
        boolean opened = syncone.openDatabase();

        // ensure table is created
        syncone.getSQLiteDatabase().execSQL(TABLE_QUEUE_CREATE);

        // clean from old IDs
        syncone.getSQLiteDatabase().delete(TABLE_QUEUE_NAME, TABLE_QUEUE_KEY_GGUIDFILE + " = ?", new String[]{gguid});

        // compose ContentValues and insert
        ContentValues initialValues = new ContentValues();
        // Because the earlier row was deleted just above, queueing the same GGUID again resets
        // retries to 0 and tid to now.
        initialValues.put(TABLE_QUEUE_KEY_GGUIDFILE, gguid);
        initialValues.put(TABLE_QUEUE_KEY_TYPE, isImage ? "image" : "file");
        initialValues.put(TABLE_QUEUE_KEY_TID, SynconeUtils.getTidNow());
        initialValues.put(TABLE_QUEUE_KEY_RETRIES, 0);

        syncone.getSQLiteDatabase().insert(TABLE_QUEUE_NAME, null, initialValues);

        if (opened) syncone.closeDatabase();

    }

    /**
     * Any running upload is cancelled first, even when this call then returns early for a local
     * database or no network. cancel(true) interrupts the thread, and the upload loop itself stops
     * only between files.
     */
    public void uploadQueue(Context context) {

        // cancel previous task if still working
        if (uploadQueueTask != null && !uploadQueueTask.isCancelled()) {
            uploadQueueTask.cancel(true);
        }

        if (database.local) return;
        if (!NetworkUtils.isConnected(context)) {
            Timber.w("Skipping uploading queued files because network unavailable...");
            return;
        }

        // start the new task
        uploadQueueTask = new UploadQueueTask(context, database);
        // The constructor reads the queue on the calling thread, and only the uploads themselves
        // run in the background.
        uploadQueueTask.execute();

    }

    /**
     * The table must already exist, which enqueueUploadForGGUID ensures. The ordering keys are
     * retries and then tid.
     */
    public static List<ContentValues> getUploadQueue(Syncone syncone) {

        boolean opened = syncone.openDatabase();

        ListOrderedMap<String, Boolean> order = new ListOrderedMap<>();
        order.put(TABLE_QUEUE_KEY_RETRIES, true);
        order.put(TABLE_QUEUE_KEY_TID, true);

        List<ContentValues> result = syncone.modelForTable(TABLE_QUEUE_NAME, null, order, null, null);

        if (opened) syncone.closeDatabase();

        return result;
    }

    private static class UploadQueueTask extends AsyncTask<Void, Void, Void> {

        private Syncone syncone;
        private SynconeFileManager fileManager;
        /**
         * A snapshot taken at construction: files queued later wait for the next call to
         * uploadQueue, and retry counts are read from this snapshot.
         */
        private final List<ContentValues> files;

        public UploadQueueTask(Context context, Database database) {
            this.syncone = database.syncone(context);
            this.fileManager = database.fileManager(context);
            this.files = getUploadQueue(syncone);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Timber.i("Upload started: %d file read from queue", files.size());

            for (ContentValues values : files) {
                if (isCancelled()) {
                    Timber.w("Uploading task canceled");
                    return null;
                }

                String gguid = values.getAsString(TABLE_QUEUE_KEY_GGUIDFILE);
                // Uploads are always taken from the full-file folder, never from thumbnails.
                File file = FileUtils.getFile(fileManager.databaseFolder, gguid);
                if (file == null) continue;

                String[] where = new String[]{gguid};

                // if a file doesn't exists anymore, delete it from the queue
                if (!file.exists()) {
                    boolean opened = syncone.openDatabase();
                    syncone.getSQLiteDatabase().delete(TABLE_QUEUE_NAME, TABLE_QUEUE_KEY_GGUIDFILE + " = ?", where);
                    if (opened) syncone.closeDatabase();

                    continue;
                }

                Timber.v("Uploading file to server: %s", gguid);

                Uri.Builder builder = syncone.prepareURL("file_upload");
                builder.appendQueryParameter("gguid", gguid);
                builder.appendQueryParameter("type", values.getAsString(TABLE_QUEUE_KEY_TYPE));

                HttpURLConnection connection = null;

                try {
                    URL url = new URL(builder.build().toString());
                    connection = (HttpURLConnection) url.openConnection();
                    // The raw file bytes are the POST body. The JSON reply must hold result "OK".
                    // A missing result key makes getString throw, and that also counts as a
                    // failure.
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");

                    OutputStream out = connection.getOutputStream();
                    FileUtils.copyFile(file, out);

                    // Asking for the input stream completes the request and waits for the server's
                    // reply.
                    JSONObject result = new JSONObject(IOUtils.toString(connection.getInputStream(), "UTF-8"));
                    if (!result.getString("result").equals("OK")) throw new Exception("Upload failed with WS error: " + result.optInt("error", 500));

                    boolean opened = syncone.openDatabase();
                    syncone.getSQLiteDatabase().delete(TABLE_QUEUE_NAME, TABLE_QUEUE_KEY_GGUIDFILE + " = ?", where);
                    if (opened) syncone.closeDatabase();

                } catch (Exception e) {

                    Timber.e(e);
                    Timber.e("File upload failed: %s", gguid);

                    ContentValues update = new ContentValues();
                    // The new count is the snapshot value plus one, for example 2 becomes 3. The
                    // row stays queued for the next run, and the loop goes on to the next file.
                    update.put(TABLE_QUEUE_KEY_RETRIES, values.getAsInteger(TABLE_QUEUE_KEY_RETRIES) + 1);

                    boolean opened = syncone.openDatabase();
                    syncone.getSQLiteDatabase().update(TABLE_QUEUE_NAME, update, TABLE_QUEUE_KEY_GGUIDFILE + " = ?", where);
                    if (opened) syncone.closeDatabase();

                } finally {
                    if (connection != null) connection.disconnect();
                }
            }

            return null;
        }

    }

    /**
     * Copies the stream into a new file named by a fresh random GGUID and returns that GGUID. It
     * neither packs the field value nor queues an upload, and it does not close the given stream.
     */
    public String writeFileForCampo(SynconeCampo campo, InputStream inputStream) throws IOException {

        String newGGUID = SynconeUtils.randomGguid();
        File file = getFileForCampo(campo, newGGUID);
        // With an explicit GGUID the field is not read, so null comes only from a GGUID that is
        // not a bare file name.
        if (file == null) throw new FileNotFoundException();

        FileUtils.forceMkdirParent(file);

        try (OutputStream output = new FileOutputStream(file)) {
            IOUtils.copy(inputStream, output);
        }

        return newGGUID;
    }

    public String writeFileForCampo(SynconeCampo campo, File fileToImport) throws IOException {

        String newGGUID = SynconeUtils.randomGguid();

        // The source must be an existing regular file; a directory or a missing path throws
        // FileNotFoundException before any target is created.
        if (!(fileToImport.exists() && fileToImport.isFile())) {
            throw new FileNotFoundException();
        }

        File file = getFileForCampo(campo, newGGUID);
        if (file == null) throw new FileNotFoundException();

        FileUtils.forceMkdirParent(file); // ensure directories
        FileUtils.copyFile(fileToImport, file); // copy

        return newGGUID;

    }

    public String guessFileNameForCampo(File imageFile, MediaSource source, SynconeCampo campo, String newGGUID) {

        // A camera capture's file name is not used. The fallback name is the current local time in
        // a year-month-day-hour-minute-second form joined by hyphens.
        String originalName = source != MediaSource.CAMERA_IMAGE && imageFile != null ? imageFile.getName() : null;
        String defaultName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
        // The file under newGGUID must already be written, because the extension comes from
        // sniffing its content.
        return guessFileName(getFileForCampo(campo, newGGUID), originalName, defaultName);

    }

    /**
     * Gives JSON text with gguidfile and nomefile, with "na" in place of a blank name. A blank
     * GGUID gives null.
     */
    public static String packJsonObject(String gguid, String filename) {

        if (StringUtils.isNotBlank(gguid)) {
            try {
                JSONObject json = new JSONObject();
                json.put(KEY_GGUIDFILE, gguid);

                json.put(KEY_NOMEFILE, StringUtils.defaultIfBlank(filename, "na"));

                return json.toString();
            } catch (JSONException e) {
            }
        }

        return null;
    }

    /**
     * The MIME type is sniffed only from the file's bytes, since the name is not passed on. For
     * example, "report.pdf" with content the sniffer does not recognise keeps the extension "pdf"
     * and the base "report", giving "report.pdf".
     */
    public static String guessFileName(File file, String name, String defaultName) {

        try {
            if (name != null) name = URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {}

        String mimeType = guessFileMimeType(file, null);

        String extension = null;
        if (mimeType != null) extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (StringUtils.isBlank(extension)) extension = sanitizeFileName(FilenameUtils.getExtension(name));

        // getName drops any directory part, so only the last path segment can become the base
        // name.
        String baseName = sanitizeFileName(FilenameUtils.getName(name));

        if (StringUtils.isNotBlank(extension)) { // have an extension
            // With a null name and a sniffed extension of "png", the base name is blank, so the
            // result is the cleaned default name followed by ".png".
            baseName = StringUtils.defaultIfBlank(
                    StringUtils.defaultIfBlank(FilenameUtils.getBaseName(baseName), baseName),
                    sanitizeFileName(defaultName) // use default name if there is no base name
            );
            return baseName + '.' + extension;
        } else { // no extension
            return StringUtils.defaultIfBlank(baseName, sanitizeFileName(defaultName));
        }

    }

    /**
     * Content sniffing takes priority, and the name's extension is used only when sniffing finds
     * nothing.
     */
    public static String guessFileMimeType(File file, String name) {

        try {
            if (name != null) name = URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {}

        String mimeType = null;

        if (file != null) {
            try {
                // URLConnection.guessContentTypeFromStream needs a stream that supports mark and
                // reset, which is why the file stream is wrapped in a BufferedInputStream.
                try (InputStream is = new BufferedInputStream(new FileInputStream(file))) {
                    mimeType = URLConnection.guessContentTypeFromStream(is);
                }
            } catch (IOException e) {}
        }

        if (StringUtils.isBlank(mimeType)) {
            String extension = FilenameUtils.getExtension(name);
            if (StringUtils.isNotBlank(extension)) mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return mimeType;

    }

    /**
     * Each colon, backslash, slash, asterisk, double quote, question mark, pipe, angle bracket or
     * apostrophe becomes a hyphen; for example, "a/b:c" becomes "a-b-c".
     */
    public static String sanitizeFileName(String name) {
        if (name == null) return null;
        return name.replaceAll("[:\\\\/*\"?|<>']", "-");
    }

}
