/*
 * Static helpers that field editors use to export a stored file and to import a picked image.
 * shareFile and saveFileToDevice copy a file under a user-facing name and hand it to other apps
 * through the app's FileProvider, reporting failures through showErrorDialog. handlePickedImage
 * scales an image down to the field's MAXW/MAXH limits on a worker thread when limits are set. It
 * then writes the image through SynconeFileManager and reports back on the caller's thread through
 * PickedImageCallback. The fragment-based helpers return quietly when the fragment is no longer
 * added.
 */
package info.done.nios4.editing.editor;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.squareup.picasso.Picasso;

import info.done.nios4.R;
import info.done.nios4.utils.io.FilenameUtils;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeFileManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

import timber.log.Timber;

public final class CampoEditorUtils {

    public static void shareFile(CampoEditorFragment f, File originalFile, String shareFileName, String fileType) {
        if (originalFile == null) return;

        if (!f.isAdded() || f.getContext() == null) return;

        try {
            // Copies the file beside the original under the share name, so the receiving app sees
            // that name; an existing file with that name is overwritten.
            File sharedFile = new File(originalFile.getParent(), shareFileName);
            FileUtils.copyFile(originalFile, sharedFile);

            Intent intent = new Intent(Intent.ACTION_SEND);
            // The URI comes from the app's FileProvider authority, and the read grant below lets
            // the chosen app open it.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(f.getContext(), "info.done.nios4.provider", sharedFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType(fileType);
            f.startActivity(Intent.createChooser(intent, f.getString(R.string.SHARE_WITH)));
        }
        catch (IOException ex) {
            Timber.e(ex);
            showErrorDialog(f, f.getString(R.string.GENERIC_ERROR), f.getString(R.string.GENERIC_ERROR_MSG));
        }
    }

    public static void saveFileToDevice(CampoEditorFragment f, File originalFile, String saveFileName, String fileType) {
        if (originalFile == null) return;

        if (!f.isAdded() || f.getActivity() == null) return;

        // Requests storage write permission first; the listener runs after the user answers.
        Dexter.withActivity(f.getActivity())
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new BaseMultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Checked again because the answer arrives later, when the fragment may be
                        // gone. The report is not inspected; any failure to create the folder or
                        // copy the file ends in the generic error dialog.
                        if (!f.isAdded() || f.getActivity() == null) return;
                        try {
                            File dirDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            final File saveFile = new File(dirDownloads, saveFileName);
                            FileUtils.forceMkdirParent(saveFile);
                            FileUtils.copyFile(originalFile, saveFile);

                            AlertDialog.Builder builder = new AlertDialog.Builder(f.getActivity());
                            // Shows the location as folder/name, for example Download/report.pdf.
                            builder.setMessage(f.getString(R.string.EDITOR_FILE_SAVED_IN, dirDownloads.getName() + "/" + saveFile.getName()));
                            builder.setPositiveButton(R.string.OK, null);
                            builder.setNeutralButton(R.string.EDITOR_FILE_SAVED_VIEW, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(FileProvider.getUriForFile(f.getActivity(), "info.done.nios4.provider", saveFile), fileType);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    f.startActivity(Intent.createChooser(intent, f.getString(R.string.OPEN_WITH)));
                                }
                            });
                            builder.show();
                        } catch (Exception ex) {
                            Timber.e(ex);
                            showErrorDialog(f, f.getString(R.string.GENERIC_ERROR), f.getString(R.string.GENERIC_ERROR_MSG));
                        }
                    }
                }).check();
    }

    public static void showErrorDialog(CampoEditorFragment f, String title, String message) {
        if (!f.isAdded() || f.getContext() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(f.getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }


    /**
     * Results of handlePickedImage, delivered on the thread that called it.
     */
    public static interface PickedImageCallback {
        public void onPickedImageHandled(String fileId, String originalFileName);
        public void onPickedImageError(Exception ex);
    }

    public static void handlePickedImage(Context context, SynconeFileManager fileManager, SynconeCampo campo, MediaFile[] imageFiles, MediaSource source, PickedImageCallback callback) {
        // Only the first picked file is used; an empty array does nothing, and the callback is
        // never called.
        if (imageFiles.length > 0) {
            handlePickedImage(context, fileManager, campo, imageFiles[0].getFile(), source, callback);
        }
    }

    public static void handlePickedImage(Context context, SynconeFileManager fileManager, SynconeCampo campo, File imageFile, MediaSource source, PickedImageCallback callback) {
        // The Handler is created on the calling thread, so that thread needs a Looper (normally
        // the main thread); results are posted back through it.
        Handler handler = new Handler();
        Thread t = new Thread(() -> {
            // resize
            ByteArrayInputStream is = null;
            // Negative limits are clamped to 0; when both limits are 0, the original file is
            // stored unchanged.
            int w = Math.max(0, campo.getJsonParametriOrEmpty().optInt("MAXW", 0));
            int h = Math.max(0, campo.getJsonParametriOrEmpty().optInt("MAXH", 0));
            if (context == null || (w <= 0 && h <= 0)) {
                // no resize
            } else {
                try {
                    // Scales down only, keeping the aspect ratio inside the w by h box. For
                    // example, a 4000x3000 photo with both limits at 1000 becomes 1000x750, while
                    // a smaller image keeps its size.
                    Bitmap bitmap = Picasso.get().load(imageFile).resize(w, h).onlyScaleDown().centerInside().get();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Alpha or a png/gif extension forces PNG, since JPEG has no transparency; all
                    // other images become JPEG at quality 92.
                    if (bitmap.hasAlpha() || StringUtils.equalsAnyIgnoreCase(FilenameUtils.getExtension(imageFile.getName()), "png", "gif")) {
                        // png gif: jpeg does not support alpha
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 92, baos);
                    }
                    is = new ByteArrayInputStream(baos.toByteArray());
                    // Freed once its bytes are in the buffer.
                    bitmap.recycle();
                } catch (Exception ex) {
                    // resize failed...
                }
            }

            // If resizing failed or was skipped, is stays null and the untouched original file is
            // written instead.
            try {
                String fileId;
                if (is != null) fileId = fileManager.writeFileForCampo(campo, is);
                else fileId = fileManager.writeFileForCampo(campo, imageFile);

                // The name is guessed from the source file and the media source. Any exception
                // while writing or naming goes to onPickedImageError.
                String originalFileName = fileManager.guessFileNameForCampo(imageFile, source, campo, fileId);

                handler.post(() -> callback.onPickedImageHandled(fileId, originalFileName));
            } catch (Exception ex) {
                handler.post(() -> callback.onPickedImageError(ex));
            }
        });
        t.start();
    }
}
