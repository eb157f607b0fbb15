/*
 * Picks a file in two steps. browseRequest runs a storage permission check, then hands the caller
 * a chooser that wraps an ACTION_GET_CONTENT intent; the caller starts it. browseResult takes a
 * returned URI, opens it read-only through the ContentResolver and passes a stream to the caller.
 * The caller connects the two steps. Failures in the first step show a toast, and open failures in
 * the second show an error dialog.
 */
package info.done.nios4.utils.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.lorenzostanco.utils.ToastQueue;

import info.done.nios4.R;

import java.io.FileInputStream;
import java.io.IOException;

import timber.log.Timber;

public final class FileBrowseUtils {

    public interface BrowseCallback {
        void onIntentCreated(Intent intent);
    }
    public interface ResultCallback {
        void onFileInput(FileInputStream is);
    }

    public static void browseRequest(Activity activity, String title, BrowseCallback callback) {
        // Defaults to any MIME type, so every openable file can be picked.
        browseRequest(activity, title, "*/*", callback);
    }

    public static void browseRequest(Activity activity, String title, String contentMimeType, BrowseCallback callback) {

        Dexter.withActivity(activity)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new BaseMultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        try {
                            Intent intent = createGetContentIntent(contentMimeType);
                            intent = Intent.createChooser(intent, title);
                            callback.onIntentCreated(intent);
                        } catch (Exception e) {
                            // Any exception while building the intent, or thrown by the caller's
                            // callback, ends here as a toast.
                            ToastQueue.enqueue(activity, R.string.UNABLE_TO_COMPLETE_OPERATION, Toast.LENGTH_SHORT);
                        }
                    }
                }).check();
    }

    public static void browseResult(Context context, Uri fileUri, ResultCallback callback) {

        // A null URI is ignored silently: no callback runs and no dialog appears.
        if(fileUri != null) {
            try {
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(fileUri, "r");

                if (pfd == null) {
                    throw new IOException("Cannot open file description from URI");
                }
                // Closing the stream also closes its descriptor; the callback owns the stream and
                // must close it.
                FileInputStream is = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
                try {
                    callback.onFileInput(is);
                } catch (RuntimeException e) {
                    try { is.close(); } catch (IOException ignored) { }
                    throw e;
                }
            }catch(IOException e) {
                Timber.e(e);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.GENERIC_ERROR);
                builder.setMessage(R.string.GENERIC_ERROR_MSG);
                builder.setPositiveButton(R.string.OK, null);
                builder.show();
            }

        }
    }

    public static Intent createGetContentIntent(String mimeType) {
        // Implicitly allow the user to select a particular kind of data
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        // The MIME data type filter
        intent.setType(mimeType);

        // Only return URIs that can be opened with ContentResolver
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        return intent;
    }
}
