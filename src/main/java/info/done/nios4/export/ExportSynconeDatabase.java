/*
 * Exports one Syncone database on a background task into a zip archive, then either moves it to
 * the public Downloads folder for sharing or uploads it to a support endpoint. doInBackground
 * streams a JSON document to a temporary file: settings, so_tables rows, so_fields rows, one
 * insert command per record of each listed table, and a list of attached files. File bytes go
 * straight into the zip, and the JSON is added last as entry estrazione.txt and then deleted.
 * Progress is shared mutable state: setProgressStep resets the counter for each phase, the writer
 * methods increment it, and onProgressUpdate turns it into a percentage through getProgressBar.
 * The task result is either the zip File or the Exception that stopped it, and onPostExecute
 * branches on that type.
 */
package info.done.nios4.export;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.JsonWriter;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.MasterWS;
import info.done.nios4.utils.io.FileCacheUtils;
import info.done.nios4.utils.io.FilenameUtils;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeFileManager;
import info.done.syncone.SynconeJSONUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ExportSynconeDatabase extends AsyncTask<Void, Void, Object> {

    /**
     * Subfolder of the cache directory that holds both the temporary JSON and the zip; it is
     * passed to FileCacheUtils.clearCacheFolder before each export.
     */
    private static final String EXPORT_CACHE_FOLDER = "export/";
    /**
     * Row interval between progress publications, so a table of 1000 rows triggers 20 UI updates
     * instead of 1000.
     */
    private static final long PROGRESS_EVERY = 50;
    /**
     * Held weakly so a running export does not keep a closed screen alive; every use checks for
     * null and stops or skips quietly.
     */
    private final WeakReference<Activity> activity;
    private final WeakReference<ProgressOverlayUtil> progressOverlay;
    private final Database database;
    private final Reason reason;
    /**
     * True for EXPORT and false for SEND_TO_SUPPORT; when false the "file" array holds only
     * welcome files and no attachment bytes are zipped.
     */
    private final boolean exportFiles;
    /**
     * Rows handled so far in the current phase; written on the worker thread and read in
     * onProgressUpdate.
     */
    private long progressCurrent = 0;
    private long progressTotal = 0;
    private ProgressStep progressStep;

    /**
     * Export phases in the order doInBackground runs them; getProgressBar gives them the bar
     * slices 0–10%, 10–30%, 30–80% and 80–100%.
     */
    public enum ProgressStep {
        EXPORTING_TABLES,
        EXPORTING_FIELDS,
        EXPORTING_RECORDS,
        EXPORTING_FILES,
    }

    /**
     * Chooses what onPostExecute does with a finished zip: save and share it, or upload it.
     */
    public enum Reason {
        EXPORT,
        SEND_TO_SUPPORT,
    }

    /**
     * Private so callers go through export or sendToSupport, which fix the exportFiles flag for
     * each reason.
     */
    private ExportSynconeDatabase(Reason reason, Activity activity, ProgressOverlayUtil progressOverlay, Database database, boolean exportFiles) {
        this.reason = reason;
        this.activity = new WeakReference<>(activity);
        this.progressOverlay = new WeakReference<>(progressOverlay);
        this.database = database;
        this.exportFiles = exportFiles;
    }

    /**
     * Full export including attached file contents.
     */
    public static ExportSynconeDatabase export(Activity activity, ProgressOverlayUtil progressOverlay, Database database) {
        return new ExportSynconeDatabase(Reason.EXPORT, activity, progressOverlay, database, true);
    }

    /**
     * Support upload without attachment contents, keeping the uploaded archive smaller.
     */
    public static ExportSynconeDatabase sendToSupport(Activity activity, ProgressOverlayUtil progressOverlay, Database database) {
        return new ExportSynconeDatabase(Reason.SEND_TO_SUPPORT, activity, progressOverlay, database, false);
    }

    /**
     * Runs on the UI thread before doInBackground, so the overlay is visible before any work
     * starts.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.progressOverlay.get() != null) {
            this.progressOverlay.get().show();
        }
    }

    @Override
    protected Object doInBackground(Void... voids) {

        // With no activity the task returns null, and onPostExecute then ignores the result.
        Context context = this.activity.get();
        if (context == null) {
            return null;
        }
        Syncone syncone = this.database.syncone(context);
        SynconeFileManager fileManager = this.database.fileManager(context);
        // Remembered so the finally block closes the database only when openDatabase returned true
        // here.
        boolean opened = syncone.openDatabase();

        FileOutputStream fos = null;
        FileInputStream fis = null;
        File exportFile;
        File zipFile;
        JsonWriter writer = null;

        // Table names from so_tables; this one list drives the totals, the sync_box phase and the
        // file phase.
        List<ContentValues> tables = syncone.modelForTable("so_tables", new String[]{"tablename"}, null, null, null, new String[]{"tablename"});

        // Totals are counted up front so every phase has a denominator; two tables of 120 and 30
        // rows give total_records 150.
        long total_tables = tables.size();
        long total_fields = countRecords(syncone, "so_fields");
        long total_records = 0;

        for (ContentValues table : tables) {
            total_records += countRecords(syncone, table.getAsString("tablename"));
        }

        // Declared outside the try so the catch block can close it on failure.
        ZipOutputStream zos = null;

        try {
            // Label is used when not blank, otherwise the internal name, and the result is
            // sanitized for use as a file name.
            String exportFileName = FilenameUtils.sanitizeFilename(StringUtils.defaultIfBlank(database.label, database.name));
            // External cache directory is preferred; the internal cache is used when
            // getExternalCacheDir returns null.
            File exportDirectory = new File(ObjectUtils.defaultIfNull(context.getExternalCacheDir(), context.getCacheDir()), EXPORT_CACHE_FOLDER);
            exportFile = new File(exportDirectory, exportFileName + ".json");
            FileCacheUtils.clearCacheFolder(exportDirectory, 24);

            fos = FileUtils.openOutputStream(exportFile);
            // UTF-8 text through a buffered writer; the two-space indent makes the JSON
            // human-readable.
            writer = new JsonWriter(new BufferedWriter(new OutputStreamWriter(fos, "UTF-8")));
            writer.setIndent("  ");

            writer.beginObject();

            JSONObject settings = syncone.getSynconeSettings();

            writer.name("data").beginObject();

            // Header fields of the "data" object; missing SSEED or LIM settings are written as
            // empty strings rather than omitted.
            writer.name("TEMPLATE").value(1);
            writer.name("SSEED").value(settings.optString("SSEED", ""));
            writer.name("SEED").value(database.getSeed(syncone));
            writer.name("ETI").value(database.label);
            writer.name("LIM").value(settings.optString("LIM", ""));
            // Timestamp in day/month/year hour:minute:second form, formatted with the Italian
            // locale.
            writer.name("DATE").value(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ITALIAN).format(new Date()));

            // Only these setting keys are copied, and only when present and scalar; nested objects
            // or arrays under them are dropped by writeScalarValueIfPossible.
            String[] settingsKeys = new String[]{
                    "LLOGO",
                    "TLOGO",
                    "LWELCOME",
                    "LHELP",
                    "TWE",
                    "DWE",
                    "TBWE",
                    "LBWE",
                    "CSWE",
                    "TCWE",
                    "DCWE",
                    "BCWE",
                    "BFCWE",
                    "IMWE",
                    "CSDB",
                    "CTDB",
                    "WELCOME",
                    "BCWE2",
                    "BFCWE2",
                    "ABWE",
                    "PBWE",
                    "ABWE2",
                    "TBWE2",
                    "PBWE2",
            };
            for (String key : settingsKeys) {
                if (settings.has(key)) {
                    writeScalarValueIfPossible(writer, key, settings.opt(key));
                }
            }

            if (settings.has("BOXW")) {
                // BOXW may be stored as a JSON string or as an array; parse errors are ignored
                try {
                    Object boxwvalue = settings.opt("BOXW");
                    if (boxwvalue instanceof String) {
                        boxwvalue = new JSONArray((String) boxwvalue);
                    }
                    // Array elements that are not objects are skipped, and inside each object only
                    // scalar values are kept.
                    if (boxwvalue instanceof JSONArray) {
                        writer.name("BOXW").beginArray();
                        for (int j = 0; j < ((JSONArray) boxwvalue).length(); j++) {
                            JSONObject ar = ((JSONArray) boxwvalue).optJSONObject(j);
                            if (ar != null) {
                                writer.beginObject();
                                Iterator<String> keys = ar.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    writeScalarValueIfPossible(writer, key, ar.opt(key));
                                }
                                writer.endObject();
                            }
                        }
                        writer.endArray();
                    }
                } catch (Exception ignored) {
                }
            }
            // Closes "data"; the remaining top-level keys are tables, fields, sync_box and file.
            writer.endObject();


            // Each phase resets the counter to 0 with its own total, so the bar moves within that
            // phase's slice.
            setProgressStep(ProgressStep.EXPORTING_TABLES, total_tables);
            writer.name("tables");
            // Table rows are written without their syncno column; so_fields rows keep every
            // column.
            writeJsonArrayFromCursor(writer, syncone.getSQLiteDatabase().rawQuery("SELECT * FROM so_tables", null), new String[]{"syncno"});
            setProgressStep(ProgressStep.EXPORTING_FIELDS, total_fields);
            writer.name("fields");
            writeJsonArrayFromCursor(writer, syncone.getSQLiteDatabase().rawQuery("SELECT * FROM so_fields", null), null);

            setProgressStep(ProgressStep.EXPORTING_RECORDS, total_records);
            // Records of every table go into one array; a table that throws is logged and the loop
            // goes on with the next table.
            writer.name("sync_box").beginArray();
            for (ContentValues table : tables) {
                String tablename = table.getAsString("tablename");
                try {
                    writeSyncBoxFromCursor(writer, syncone.getSQLiteDatabase().query(tablename, null, null, null, null, null, null), tablename);
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
            writer.endArray();

            // Zip name is the sanitized database name plus the extension from the
            // config_file_extension string resource.
            zipFile = new File(exportDirectory, exportFileName + "." + context.getString(R.string.config_file_extension));
            // Opened before the file phase because attachment bytes are copied straight into it
            // while their JSON descriptions are written.
            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));

            // The file phase reuses total_records because progress advances once per record,
            // whether or not the record has files.
            setProgressStep(ProgressStep.EXPORTING_FILES, total_records);
            writer.name("file").beginArray();

            if (exportFiles) {
                for (ContentValues table : tables) {
                    String tablename = table.getAsString("tablename");
                    // Field definitions for this table, matched case-insensitively on the table
                    // name.
                    List<ContentValues> fields = syncone.modelForTable("so_fields", new String[]{"fieldname", "fieldtype"}, null, "tablename = ? COLLATE NOCASE", new String[]{tablename});
                    List<ContentValues> filefields = new ArrayList<>();

                    for (ContentValues field : fields) {
                        // Only file and image fields can reference stored files.
                        if (SynconeCampo.isFileOrImage(field.getAsInteger("fieldtype"))) {
                            filefields.add(field);
                        }
                    }

                    if (!filefields.isEmpty()) {
                        try {
                            writeFilesFromCursor(writer, syncone.getSQLiteDatabase().query(tablename, null, null, null, null, null, null), tablename, filefields, zos, fileManager);
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    }
                    else {
                        // Tables with no file fields still add their row count, so the bar keeps
                        // pace with total_records.
                        progressCurrent += countRecords(syncone, table.getAsString("tablename"));
                        publishProgress();
                    }

                }
            }

            // Welcome files are written whatever exportFiles says; a failure here is logged and
            // the archive is still finished.
            try {
                writeWelcomeFiles(writer, zos, fileManager);
            } catch (Exception e) {
                Timber.e(e);
            }

            writer.endArray();


            // Closing the writer flushes the JSON to exportFile, which must be complete before it
            // is copied into the zip below.
            writer.endObject();
            writer.close();
            fos.close();

            // The JSON goes in as the last zip entry, after every attachment and welcome file.
            zos.putNextEntry(new ZipEntry("estrazione.txt"));
            fis = new FileInputStream(exportFile);
            IOUtils.copy(fis, zos);
            fis.close();
            zos.close();

            // Only the zip remains; the temporary JSON is no longer needed.
            FileUtils.deleteQuietly(exportFile);

        } catch (Exception e) {
            // On any failure every open stream is closed quietly and the exception becomes the
            // task result, which onPostExecute shows as an error.
            Timber.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);

            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }

            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException ignored) {
                }
            }
            return e;
        } finally {
            // Runs on success and failure alike.
            if (opened) {
                syncone.closeDatabase();
            }

        }

        return zipFile;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        if (this.progressOverlay.get() != null) {
            this.progressOverlay.get().setProgressPercent(getProgressBar() * 100);
            if (progressStep == ProgressStep.EXPORTING_RECORDS && progressTotal > 500) {
                this.progressOverlay.get().setMessage(String.format(Locale.getDefault(), "%d / %d", progressCurrent, progressTotal));
            }
        }
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        if (this.progressOverlay.get() != null) {
            this.progressOverlay.get().hide();
        }
        Activity context = this.activity.get();
        if (context == null) {
            return;
        }
        if (object instanceof Exception) {
            showError(context, context.getString(R.string.GENERIC_ERROR), context.getString(R.string.EXPORT_CANNOT_SAVE) + "\n\n" + ((Exception) object).getMessage());
        }
        else if (object instanceof File) {
            File file = (File) object;
            // A zip that no longer exists is ignored without a message.
            if (file.exists()) {
                switch (this.reason) {
                    case EXPORT:
                        fileSaveAndShare(file);
                        break;
                    case SEND_TO_SUPPORT:
                        fileSendToSupport(file);
                        break;
                }
            }
        }
    }

    /**
     * Asks for storage permission through Dexter, then moves the zip into the public Downloads
     * folder and offers to share it. The move is attempted in onPermissionsChecked without reading
     * the report, and any failure is caught and shown as an error dialog.
     */
    private void fileSaveAndShare(File file) {
        Activity activity = this.activity.get();
        if (activity == null) {
            return;
        }

        Dexter.withActivity(activity)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new BaseMultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        try {
                            File shareFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                            File dest = new File(shareFolder, file.getName());
                            FileUtils.forceMkdirParent(dest);
                            // An existing file of the same name is removed first, because
                            // commons-io moveFile refuses to overwrite a destination.
                            FileUtils.deleteQuietly(dest);
                            FileUtils.moveFile(file, dest);

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            // Shows the folder name and file name, such as "Download/name.ext",
                            // not the full path.
                            builder.setMessage(activity.getString(R.string.EXPORT_SAVED_IN, shareFolder.getName() + "/" + dest.getName()));
                            builder.setPositiveButton(R.string.OK, null);
                            // The neutral button shares the moved file, not the original cache
                            // path.
                            builder.setNeutralButton(R.string.SHARE_WITH, (dialog, which) -> fileShare(activity, dest));
                            builder.show();

                        } catch (Exception e) {
                            Timber.e(e);
                            showError(activity, null, activity.getString(R.string.EXPORT_CANNOT_SAVE) + "\n\n" + e.getMessage());
                        }
                    }
                })
                .check();
    }

    /**
     * Uploads the zip on a plain worker thread while the overlay shows an upload message. All
     * dialogs and the overlay hiding are posted back with runOnUiThread because views may only be
     * touched on the UI thread.
     */
    private void fileSendToSupport(File file) {
        Activity context = this.activity.get();
        if (context != null && file.exists()) {

            if (this.progressOverlay.get() != null) {
                this.progressOverlay.get().show(context.getString(R.string.HELP_MENU_ASSISTENZA_INVA_DB_PROGRESS));
            }

            new Thread(() -> {

                Syncone syncone = this.database.syncone(context);
                MasterWS client = new MasterWS(context, false, false, false);
                // Database metadata travels as query parameters; the request body carries only the
                // zip bytes.
                Uri.Builder url = client.getURL("support_db_upload", new HashMap<String, String>() {{
                    put("name", database.name);
                    put("label", database.label);
                    put("seed", database.getSeed(syncone));
                    put("local", database.local ? "1" : "0");
                    put("tid_sync", String.valueOf(syncone.getStatusTidInternal()));
                    put("dos", "Android");
                    put("dmodel", StringUtils.defaultIfBlank(App.getDeviceName(), "N/A"));
                }});
                HttpURLConnection urlConnection = null;

                try {

                    // The raw zip is streamed as the POST body with no multipart wrapping.
                    urlConnection = (HttpURLConnection) new URL(url.build().toString()).openConnection();

                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("POST");
                    FileUtils.copyFile(file, urlConnection.getOutputStream());

                    // The server replies with JSON; "error": true becomes an exception whose
                    // message is the localized text for error_code.
                    JSONObject response = new JSONObject(IOUtils.toString(urlConnection.getInputStream(), "UTF-8"));
                    if (response.getBoolean("error")) {
                        throw new Exception(context.getString(client.getMessageForErrorCode(response.optString("error_code"))));
                    }

                    context.runOnUiThread(() -> showMessage(context, null, context.getString(R.string.HELP_MENU_ASSISTENZA_INVA_DB_SUCCESS)));

                } catch (Exception e) {
                    context.runOnUiThread(() -> showError(context, context.getString(R.string.GENERIC_ERROR), e.getMessage()));
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    context.runOnUiThread(() -> {
                        if (this.progressOverlay.get() != null) {
                            this.progressOverlay.get().hide();
                        }
                    });
                }

            }).start();

        }
    }

    /**
     * Shares the file through a content URI from the app's FileProvider, granting read access to
     * the receiving app.
     */
    private static void fileShare(Context context, File file) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "info.done.nios4.provider", file));
        sendIntent.setType("application/octet-stream");
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.SHARE_WITH)));
    }

    /**
     * Starts a new phase: the counter goes back to 0 and totalRecords becomes the denominator.
     */
    public void setProgressStep(ProgressStep progressStep, long totalRecords) {
        this.progressStep = progressStep;
        this.progressCurrent = 0;
        this.progressTotal = totalRecords;
    }

    /**
     * Maps the phase and its fraction to an overall 0–1 value. In the record phase, 250 of 1000
     * rows gives 0.25 × 0.5 + 0.3 = 0.425. A phase whose total is 0 counts as finished, so an
     * empty so_fields yields 0.3.
     */
    public float getProgressBar() {
        float progress = 0.0F;

        switch (this.progressStep) {
            case EXPORTING_TABLES:
                progress = clampZeroOne(this.progressTotal != 0 ? (float) ((double) this.progressCurrent / this.progressTotal) : 1.0F) * 0.1F;
                break;
            case EXPORTING_FIELDS:
                progress = clampZeroOne(this.progressTotal != 0 ? (float) ((double) this.progressCurrent / this.progressTotal) : 1.0F) * 0.2F + 0.1F;
                break;
            case EXPORTING_RECORDS:
                progress = clampZeroOne(this.progressTotal != 0 ? (float) ((double) this.progressCurrent / this.progressTotal) : 1.0F) * 0.5F + 0.3F;
                break;
            case EXPORTING_FILES:
                progress = clampZeroOne(this.progressTotal != 0 ? (float) ((double) this.progressCurrent / this.progressTotal) : 1.0F) * 0.2F + 0.8F;
                break;
        }

        return clampZeroOne(progress);
    }

    /**
     * Writes each cursor row as an object keyed by column name, then closes the cursor. INTEGER
     * columns become long and FLOAT columns become double. Everything else is read as a string, so
     * NULL columns come out as JSON null.
     */
    private void writeJsonArrayFromCursor(JsonWriter writer, Cursor cursor, String[] excludeColumns) throws IOException {

        // A null exclusion list means every column is written.
        HashSet<String> exclude = new HashSet<>(Arrays.asList(excludeColumns != null ? excludeColumns : new String[]{}));
        String[] columnNames = Syncone.getColumnsNames(cursor);
        int columnCount = cursor.getColumnCount();
        int columnType;

        try {
            writer.beginArray();
            while (cursor.moveToNext()) {
                writer.beginObject();
                for (int col = 0; col < columnCount; col++) {
                    if (exclude.contains(columnNames[col])) {
                        continue;
                    }
                    writer.name(columnNames[col]);
                    try {
                        columnType = cursor.getType(col);
                        switch (columnType) {
                            case Cursor.FIELD_TYPE_INTEGER:
                                writer.value(cursor.getLong(col));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                writer.value(cursor.getDouble(col));
                                break;
                            default:
                                writer.value(cursor.getString(col));
                                break;
                        }
                    } catch (Exception e) {
                        writer.value("");
                    }
                }
                writer.endObject();

                // Shares the phase counter with the other writers; a progress publication happens
                // only on each multiple of PROGRESS_EVERY.
                progressCurrent++;
                if (progressCurrent % PROGRESS_EVERY == 0) {
                    publishProgress();
                }
            }
        } finally {
            cursor.close();
        }
        writer.endArray();
    }

    /**
     * Writes each row as an "insert" command for the given table without opening or closing an
     * array; the caller owns the surrounding sync_box array. The sync columns are repeated at top
     * level, and cvalues holds the whole row as a JSON string nested inside the JSON.
     */
    private void writeSyncBoxFromCursor(JsonWriter writer, Cursor cursor, String table) throws IOException {
        String[] columnNames = Syncone.getColumnsNames(cursor);
        int columnCount = cursor.getColumnCount();

        try {
            while (cursor.moveToNext()) {
                ContentValues record = Syncone.toCV(cursor, columnCount, columnNames);

                writer.beginObject();
                writer.name("gguid").value(record.getAsString("gguid"));
                writer.name("tid").value(record.getAsLong("tid"));
                writer.name("eli").value(record.getAsLong("eli"));
                writer.name("arc").value(record.getAsLong("arc"));
                writer.name("ut").value(record.getAsString("ut"));
                writer.name("uta").value(record.getAsString("uta"));
                writer.name("tablename").value(table);
                writer.name("command").value("insert");
                writer.name("cvalues").value(SynconeJSONUtils.toJSONObject(record).toString());
                writer.endObject();

                progressCurrent++;
                if (progressCurrent % PROGRESS_EVERY == 0) {
                    publishProgress();
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * For each row, reads every file or image field as a JSON value with gguidfile and nomefile,
     * writes a descriptor to the "file" array and adds the stored file to the zip. The descriptor
     * is written even when the file is absent on disk, so the JSON can list files the zip lacks.
     */
    private void writeFilesFromCursor(JsonWriter writer, Cursor cursor, String table, List<ContentValues> fields, ZipOutputStream zos, SynconeFileManager fileManager) throws IOException {
        try {
            String[] columnNames = Syncone.getColumnsNames(cursor);
            int columnCount = cursor.getColumnCount();

            while (cursor.moveToNext()) {
                ContentValues record = Syncone.toCV(cursor, columnCount, columnNames);
                for (ContentValues field : fields) {
                    try {

                        String fieldName = field.getAsString("fieldname");
                        // Missing or null field values are skipped; a value that is not valid JSON
                        // is caught below and skipped too.
                        if (!record.containsKey(fieldName) || record.getAsString(fieldName) == null) {
                            continue;
                        }

                        JSONObject val = new JSONObject(record.getAsString(fieldName));
                        String fileGguid = val.optString("gguidfile", "").trim();
                        String fileName = val.optString("nomefile", "");

                        // A blank gguid means no file is attached, so nothing is written for this
                        // field.
                        if (StringUtils.isNotBlank(fileGguid)) {

                            writer.beginObject();
                            writer.name("gguidrif").value(fileGguid);
                            writer.name("filename").value(fileName);
                            writer.name("tablename").value(table);
                            writer.name("fieldname").value(fieldName);
                            writer.name("gguidrec").value(record.getAsString("gguid"));
                            // Type 1 marks an image field and 2 any other file field.
                            writer.name("type").value(SynconeCampo.isImage(field.getAsInteger("fieldtype")) ? 1 : 2);
                            writer.endObject();

                            // zip entry is named after the file gguid plus the original extension
                            String fileExt = org.apache.commons.io.FilenameUtils.getExtension(fileName).trim();
                            // For gguid "abc" and file name "photo.JPG" the entry is "abc.JPG"; a
                            // name without an extension gives just "abc".
                            String fileNameOnFs = fileGguid + (StringUtils.isBlank(fileExt) ? "" : ("." + fileExt));
                            File file = fileManager.getFileForGGUID(fileGguid);
                            if (file != null && file.exists()) {
                                try {
                                    zos.putNextEntry(new ZipEntry(fileNameOnFs));
                                    try (FileInputStream fis = new FileInputStream(file)) {
                                        IOUtils.copy(fis, zos);
                                    }
                                } catch (ZipException ignored) {
                                }
                            }
                        }
                    } catch (JSONException ignored) {
                    }
                }

                // Counts records, not files, to match the total_records denominator.
                progressCurrent++;
                if (progressCurrent % PROGRESS_EVERY == 0) {
                    publishProgress();
                }
            }

        } finally {
            cursor.close();
        }
    }

    /**
     * Adds loose files from the database folder whose names are lowercase letters or underscores
     * optionally followed by digits: "logo" and "img_2" match, "a.png" does not. Each is listed
     * with tablename "*welcome*" and type 1. JPEG, PNG and GIF files get an extension from their
     * guessed MIME type; others keep a bare name.
     */
    private static void writeWelcomeFiles(JsonWriter writer, ZipOutputStream zos, SynconeFileManager fileManager) throws IOException {
        File folder = fileManager.getDatabaseFolder();

        // A missing folder, or listFiles returning null on an I/O error, means no welcome files.
        if (!folder.exists() || !folder.isDirectory()) {
            return;
        }

        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.getName().matches("^[a-z_]+[0-9]*$") && file.exists() && file.isFile()) {
                String fileMime = SynconeFileManager.guessFileMimeType(file, null);
                String fileExt = "";

                if (fileMime != null) {
                    switch (fileMime) {
                        case "image/jpeg":
                        case "image/jpg":
                            fileExt = "jpg";
                            break;
                        case "image/png":
                            fileExt = "png";
                            break;
                        case "image/gif":
                            fileExt = "gif";
                            break;
                    }
                }

                String fileName = file.getName() + (StringUtils.isNotBlank(fileExt) ? ("." + fileExt) : "");

                writer.beginObject();
                writer.name("gguidrif").value(file.getName());
                writer.name("filename").value(fileName);
                writer.name("tablename").value("*welcome*");
                writer.name("fieldname").value("");
                writer.name("gguidrec").value("");
                writer.name("type").value(1);
                writer.endObject();

                try {
                    zos.putNextEntry(new ZipEntry(fileName));
                    try (FileInputStream fis = new FileInputStream(file)) {
                        IOUtils.copy(fis, zos);
                    }
                } catch (ZipException ignored) {
                }

            }
        }
    }

    /**
     * Writes the key only for Number, Boolean or String values; any other type writes nothing,
     * neither key nor value. Write errors are swallowed so one bad setting does not end the
     * export.
     */
    private static void writeScalarValueIfPossible(JsonWriter writer, String key, Object value) {
        try {
            if (value instanceof Number) {
                writer.name(key).value((Number) value);
            } else if (value instanceof Boolean) {
                writer.name(key).value((Boolean) value);
            } else if (value instanceof String) {
                writer.name(key).value((String) value);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs COUNT(*) on the given table and returns 0 when no row comes back.
     */
    private static long countRecords(Syncone syncone, String table) {
        ContentValues rs = Syncone.getFirst(syncone.modelForQuery("SELECT COUNT(*) AS c FROM " + table));
        return rs != null ? rs.getAsLong("c") : 0L;
    }

    /**
     * A null title gives a dialog without a title line.
     */
    private static void showError(Context context, String title, String message) {
        showMessage(context, title, message);
    }

    private static void showMessage(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    /**
     * Keeps progress in [0, 1]: -0.2 becomes 0 and 1.3 becomes 1.
     */
    private static float clampZeroOne(float value) {
        return Math.min(Math.max(value, 0.0F), 1.0F);
    }

}
