/*
 * Copies a sync archive from a stream or a URL into a temporary file named by a random UUID in the
 * app's file directory. It then opens the file as a ZipFile and indexes its non-directory entries
 * by name. The entry named estrazione.txt is held apart as the JSON payload read by parseData,
 * while extractFile copies other entries out by name. Construction deletes the temporary file and
 * throws when the archive cannot be opened or lacks the payload. After use, dispose closes the
 * archive and deletes the file.
 */
package info.done.syncone;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Questa classe si occupa di aprire un archivio ZIP di SYNCONE e grazie alla sua funzionalità implementata
 * immagazzinare TUTTI i dati presenti nell'archivio per poi successivamente restituirli singolarmente
 *
 */
public class SynconeZipFile {
    public  static final int    DOWNLOAD_TIMEOUT_MS = 120000;   // 2 minuti

    public  static final String DATA_FILENAME       = "estrazione.txt";

    /**
     * Keys are full entry paths inside the archive, so extractFile needs the exact path.
     */
    private Map<String, ZipEntry> zipEntries  = new HashMap<>();
    private ZipFile               zip         = null;

    private File                  file;

    private ZipEntry              zipDataEntry;

    public static SynconeZipFile load(Context context, Object source) throws Exception {
        // An InputStream is copied to disk; any other source is turned into a string and
        // downloaded as a URL.
        return source instanceof InputStream
            ? new SynconeZipFile(context, (InputStream)source)
            : new SynconeZipFile(context, source.toString())
        ;
    }

    private SynconeZipFile(Context context, InputStream is) throws Exception {
        this.zipDataEntry = null;

        try {
            this.file = context.getFileStreamPath(UUID.randomUUID().toString());

            // The try-with-resources also closes the caller's stream.
            try (InputStream input = is; FileOutputStream outputStream = new FileOutputStream(file)) {
                IOUtils.copy(input, outputStream);
            }
        } catch (IOException e) {
            // Removes the partial copy before rethrowing.
            if (this.file != null) this.file.delete();

            throw new Exception(e);
        }

        // Now we can create a ZipFile
        open();
    }

    private SynconeZipFile(Context context, String url) throws Exception {
        this.zipDataEntry = null;

        this.file = downloadFileFromURL(context, url);

        // Now we can create a ZipFile
        open();
    }

    private void open() throws Exception {
        try {
            this.zip = new ZipFile(file, ZipFile.OPEN_READ);

            for(Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
                ZipEntry entry = entries.nextElement();

                if (!entry.isDirectory()) {
                    // The name must match exactly, so a payload inside a folder of the archive is
                    // not found.
                    if (entry.getName().equals(DATA_FILENAME)) this.zipDataEntry = entry;
                    else zipEntries.put(entry.getName(), entry);
                }
            }
        } catch (IOException e) {
            // Closes whatever was opened and deletes the temporary file before the error
            // propagates.
            this.dispose();

            throw new Exception(e);
        }

        if (this.zipDataEntry == null) {
            this.dispose();

            throw new Exception("JSON data file not found in archive");
        }
    }

    /**
     * Estrae i dati JSON dall'archivio
     */
    public JSONObject parseData() throws Exception {
        try {
            // Reads the whole payload into one UTF-8 string before parsing, so memory use grows
            // with its size. An OutOfMemoryError is reported to Crashlytics and rethrown as an
            // ordinary Exception.
            return new JSONObject(IOUtils.toString(zip.getInputStream(zipDataEntry), "UTF-8"));
        } catch (OutOfMemoryError ex) {
            Exception fullEx = new Exception("Out of memory while reading sync data: " + (String)StringUtils.defaultIfBlank(file.getName(), "\u2422"), ex);
            FirebaseCrashlytics.getInstance().recordException(fullEx);

            throw fullEx;
        }
    }

    /**
     * Estrae il file zip e lo riporta sul filename indicato per il recupero
     */
    public boolean extractFile(String localFilename, File extractFile) {
        ZipEntry entry = zipEntries.get(localFilename);

        // An unknown name returns false without creating extractFile.
        if (entry != null) {
            try {
                try (InputStream input = this.zip.getInputStream(entry);
                     FileOutputStream output = new FileOutputStream(extractFile)) {
                    IOUtils.copy(input, output);
                }

                return true;
            } catch (IOException e) {
                // Deletes the partial output so no truncated file is left behind.
                extractFile.delete();
                return false;
            }
        }

        return false;
    }

    /**
     * Non scordarti di fare la dispose dopo che ti sei preso il risultato
     */
    public void dispose() {
        // Close errors are ignored so the temporary file is still deleted.
        if (this.zip != null) try {
            this.zip.close();
        } catch (IOException e) {}

        if ((this.file != null) && file.exists()) this.file.delete();
    }

    private File downloadFileFromURL(Context context, String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection con = (HttpURLConnection)url.openConnection();
        // The limits apply separately to connecting and to each read.
        con.setConnectTimeout(DOWNLOAD_TIMEOUT_MS);
        con.setReadTimeout(DOWNLOAD_TIMEOUT_MS);

        int contentLength;
        File syncFile = null;
        FileOutputStream os = null;
        InputStream inputStream = null;

        try {
            syncFile = context.getFileStreamPath(UUID.randomUUID().toString());
            os = new FileOutputStream(syncFile);

            inputStream = con.getInputStream();

            byte[] data = new byte[8192];
            int sent = 0;
            int bytesRead;

            // HttpURLConnection gives -1 when the length is unknown, and progress listeners
            // receive that value as is.
            contentLength  = con.getContentLength();

            while ((bytesRead = inputStream.read(data)) > 0) {
                // The first chunk posts REQUEST_SENT once; every chunk then posts
                // REQUEST_RECEIVING with the running byte total.
                if (sent == 0) EventBus.getDefault().post(new SynconeEvents.Progress(SynconeEvents.Progress.Step.REQUEST_SENT));

                os.write(data, 0, bytesRead);

                sent += bytesRead;
                EventBus.getDefault().post(new SynconeEvents.Progress(SynconeEvents.Progress.Step.REQUEST_RECEIVING, sent, contentLength));
            }

            inputStream.close();
            os.close();

            return syncFile;
        } catch(Exception ex) {
            // On failure both streams are closed, the partial file is deleted and the error is
            // rethrown. The finally block disconnects on both paths.
            IOUtils.closeQuietly(inputStream);
            if (os != null) os.close();
            if (syncFile != null) syncFile.delete();

            throw ex;
        } finally {
            con.disconnect();
        }
    }
}
