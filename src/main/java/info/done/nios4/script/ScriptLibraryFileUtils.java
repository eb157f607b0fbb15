/*
 * Lets a running Lua script save text into the public Documents folder. writeFileToDocumentsFolder
 * posts a permission request to the UI thread, then suspends the script in yield until the UI side
 * resumes it; a resume value that is not nil becomes a LuaError in the script. The private helper
 * writes the file as UTF-8 and shows a dialog offering to dismiss, share or open it.
 */
package info.done.nios4.script;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import info.done.nios4.R;
import info.done.nios4.utils.io.FilenameUtils;
import info.done.syncone.SynconeFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;

import timber.log.Timber;

public final class ScriptLibraryFileUtils {

    /**
     * Returns only after the UI-thread work resumes the script; each path there resumes it once,
     * with no value on success or a message on failure.
     */
    public static void writeFileToDocumentsFolder(@NonNull WeakReference<FragmentActivity> activityRef, @NonNull Script script, String filename, @Nullable String data) {
        // Ask for the user to give Write permission
        script.runOnUiThread(new Runnable() {
            @UiThread
            @Override
            public void run() {
                final Activity activity = activityRef.get();
                // If the activity is gone, the script resumes with no value, so nothing is written
                // and no error is raised.
                if (activity != null) {
                    Dexter.withActivity(activity).withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(
                            new BaseMultiplePermissionsListener() {
                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report) {
                                    try {
                                        writeFileToDocumentsFolderWithoutCheckingPermissions(activity, filename, data);
                                        script.resume();

                                    }
                                    catch (Exception e) {
                                        Timber.e(e);
                                        // The localized message becomes the value yield returns
                                        // below, which turns into the script error.
                                        script.resume(LuaValue.valueOf(activity.getString(R.string.SCRIPT_FILE_CANNOT_SAVE)));
                                    }
                                }
                            })
                            .check();
                } else {
                    script.resume();
                }


            }
        });

        // Throw an error and interrupt the script if the file could not be saved
        LuaValue retVal = script.yield().arg1();
        if (!retVal.isnil()) throw new LuaError(retVal.tojstring());
    }

    private static void writeFileToDocumentsFolderWithoutCheckingPermissions(@NonNull final Context hostContext, String filename, String data) throws IOException {
        filename = FilenameUtils.sanitizeFilename(filename);    // To avoid path hijacking

        File folderToSave = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        final File fileToSave = new File(folderToSave, filename);
        // Creates the Documents folder and any missing parents before the file is opened.
        FileUtils.forceMkdirParent(fileToSave);
        // The stream is closed even when the write fails; the IOException goes to the caller,
        // which reports it to the script, and no dialog is shown.
        try (FileOutputStream fos = new FileOutputStream(fileToSave)) {
            // Null data writes nothing, leaving an empty file.
            IOUtils.write(data, fos, Charset.forName("UTF-8"));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
        // Shows only the folder name and the file name, for example Documents/report.csv, not the
        // full path.
        builder.setMessage(hostContext.getString(R.string.SCRIPT_FILE_SAVED_IN, folderToSave.getName() + "/" + fileToSave.getName()));
        builder.setNeutralButton(R.string.DISMISS, null);
        builder.setNegativeButton(R.string.SCRIPT_FILE_SAVED_SHARE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // A FileProvider content URI is shared rather than the file path, and the read
                // grant lets the chosen app open it.
                Uri fileURI = FileProvider.getUriForFile(hostContext, "info.done.nios4.provider", fileToSave);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
                String mimeType = SynconeFileManager.guessFileMimeType(fileToSave, null);
                shareIntent.setType(mimeType);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                hostContext.startActivity(Intent.createChooser(shareIntent, hostContext.getString(R.string.SHARE_WITH)));
            }
        });
        builder.setPositiveButton(R.string.SCRIPT_FILE_SAVED_OPEN, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri fileURI = FileProvider.getUriForFile(hostContext, "info.done.nios4.provider", fileToSave);
                String mimeType = SynconeFileManager.guessFileMimeType(fileToSave, null);
                intent.setDataAndType(fileURI, mimeType);
                // Opening grants both read and write on the URI, unlike sharing, which grants read
                // only.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                hostContext.startActivity(Intent.createChooser(intent, hostContext.getString(R.string.OPEN_WITH)));
            }
        });
        builder.show();
    }

}
