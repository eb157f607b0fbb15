package info.done.nios4.utils.io;

import android.util.Base64;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import timber.log.Timber;

public class Base64Utils {

    /**
     * File content in Base64 on one line (no wraps), or null when the file cannot be read.
     */
    public static String getBase64(File file) {
        try {
            return Base64.encodeToString(FileUtils.readFileToByteArray(file), Base64.NO_WRAP);
        } catch (IOException e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * "data:" URI with the file content, typed by the extension of fileName (for example
     * "data:image/png;base64,iVBO..."). An unknown extension gives application/octet-stream, an
     * unreadable file gives an empty string.
     */
    public static String getDataURI(File file, String fileName) {
        String base64 = getBase64(file);
        if (base64 == null) return "";
        String mime = fileName == null ? null : URLConnection.guessContentTypeFromName(fileName.toLowerCase());
        return "data:" + (mime != null ? mime : "application/octet-stream") + ";base64," + base64;
    }
}
