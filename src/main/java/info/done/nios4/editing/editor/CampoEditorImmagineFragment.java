/*
 * Edits a single image-valued field: it shows the current image and lets the user pick a new one
 * from the camera or gallery, view it, save it to the device, share it or clear it. On first
 * creation onCreateCampoEditorView reads the stored file key and name from the field. refreshViews
 * then asks the file manager for the file, and the answer arrives later through onFileManagerFile,
 * onFileManagerDownloadProgress or onFileManagerError. Picking starts in valueEdit and returns
 * through onActivityResult, which hands the result to CampoEditorUtils and ends in
 * onPickedImageHandled or onPickedImageError. Every newly picked key is remembered so that confirm
 * or clear can delete the picked files that are not kept.
 */
package info.done.nios4.editing.editor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.lorenzostanco.utils.ToastQueue;
import com.squareup.picasso.Picasso;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.utils.ui.ImageViewerActivity;
import info.done.syncone.SynconeFileManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import pl.aprilapps.easyphotopicker.ChooserType;
import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

import timber.log.Timber;

/**
 * Implements the file callback for delivery of the current image and the picked-image callback for
 * new selections.
 */
public class CampoEditorImmagineFragment extends CampoEditorFragment implements SynconeFileManager.FileCallback, CampoEditorUtils.PickedImageCallback {

    // database
    private Database database;
    /**
     * Taken from the current database in onCreateCampoEditorView; every file lookup and download
     * in this class goes through it.
     */
    private SynconeFileManager fileManager;

    // standard views
    private View buttonView;
    private View buttonSave;
    private View buttonShare;
    private ImageView image;
    private TextView imageTitle;
    private TextView imageMessage;
    private MaterialProgressBar progressBar;

    // data
    @State
    String valueGGUID = null;

    /**
     * Shown as the title and used as the file name for save and share; null or blank hides the
     * title.
     */
    @State
    String valueNome = null;

    // hold on to any unconfirmed files keys
    @State
    HashSet<String> temporaryFilesGGUIDs = new HashSet<>();

    // pickers
    private EasyImage imagePicker = null;

    @Override
    protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        View v = inflater.inflate(R.layout.fragment_campo_editor_immagine, container, false);

        // State
        Icepick.restoreInstanceState(this, savedInstanceState);

        // data entry
        progressBar = (MaterialProgressBar) v.findViewById(R.id.progress_bar);
        // Starts empty; onFileManagerDownloadProgress fills it once a download reports its size.
        progressBar.setProgress(0);
        buttonView = v.findViewById(R.id.view);
        buttonSave = v.findViewById(R.id.save);
        buttonShare = v.findViewById(R.id.share);
        image = (ImageView) v.findViewById(R.id.image);
        image.setOnClickListener(vv -> valueOpenViewer());
        imageTitle = (TextView) v.findViewById(R.id.image_title);
        imageMessage = (TextView) v.findViewById(R.id.image_message);

        // When the editor is read-only, edit and delete are hidden, and valueEdit and valueDelete
        // also return early as a second guard.
        if (editable) {
            v.findViewById(R.id.edit).setOnClickListener(vv -> valueEdit());
            v.findViewById(R.id.delete).setOnClickListener(vv -> valueDelete());
        } else {
            v.findViewById(R.id.edit).setVisibility(View.GONE);
            v.findViewById(R.id.delete).setVisibility(View.GONE);
        }
        buttonView.setOnClickListener(vv -> valueOpenViewer());
        buttonSave.setOnClickListener(vv -> valueSaveToDevice());
        buttonShare.setOnClickListener(vv -> valueShare());

        // database
        database = DatabaseManager.getCurrentDatabaseNN(context);
        fileManager = database.fileManager(context);

        // data
        if (savedInstanceState == null) {
            // Runs only on first creation. After recreation the values come from the Icepick state
            // restored above, which may hold a newly picked or deleted value that the field does
            // not yet contain.
            final String packedResult = SynconeFileManager.getFileGGUIDForCampo(campo);
            if (packedResult != null) {
                valueGGUID = packedResult;
                // Keeps only the last path segment of the stored name, so "dir/photo.jpg" becomes
                // "photo.jpg".
                valueNome = FilenameUtils.getName(SynconeFileManager.getFileNameForCampo(campo));
            }
        }

        // display
        refreshViews();

        // done
        return v;
    }


    // DATA ENTRY

    private void valueEdit() {
        if (!editable) return;

        // The camera permission is required before the chooser opens, even though the chooser also
        // offers the gallery. If it is denied, a toast is shown and no picker is opened.
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new BasePermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        // Built lazily on the first grant and reused afterwards. onActivityResult
                        // ignores results while this is still null.
                        if (imagePicker == null) {
                            imagePicker =  new EasyImage.Builder(requireContext())
                                    .setChooserTitle(getString(R.string.CHOOSE_IMAGE))
                                    .setChooserType(ChooserType.CAMERA_AND_GALLERY)
                                    .allowMultiple(false)
                                    .build();
                        }
                        // The chosen media comes back through this fragment's onActivityResult.
                        imagePicker.openChooser(CampoEditorImmagineFragment.this);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        ToastQueue.enqueue(getContext(), R.string.UNABLE_TO_COMPLETE_OPERATION, Toast.LENGTH_SHORT);
                    }
                }).check();
    }

    private void valueOpenViewer() {
        // The viewer opens only when the file already exists on the device, not while it is still
        // downloading.
        final File file = getLocalFileOrNull();
        if (file != null) {
            ImageViewerActivity.startActivity(requireContext(), file);
        }
    }

    private void valueSaveToDevice() {
        // Falls back to the file key when the name is blank. For example, name "" and key
        // "abc.jpg" give "abc.jpg", which is then sanitized.
        final String fileName = SynconeFileManager.sanitizeFileName(StringUtils.defaultIfBlank(valueNome, valueGGUID));
        // refreshLocalFileButtons disables this button when getLocalFileOrNull returns null, so a
        // click here comes with a local file.
        CampoEditorUtils.saveFileToDevice(this, getLocalFileOrNull(), fileName, "image/*");
    }

    private void valueShare() {
        final String fileName = SynconeFileManager.sanitizeFileName(StringUtils.defaultIfBlank(valueNome,valueGGUID));
        CampoEditorUtils.shareFile(this, getLocalFileOrNull(), fileName, "image/*");
    }

    /**
     * Clears only the in-memory value. Files picked earlier stay in temporaryFilesGGUIDs, and
     * confirm or clear deletes them later.
     */
    private void valueDelete() {
        if (!editable) return;

        valueGGUID = null;
        valueNome = null;
        refreshViews();
    }


    /**
     * Rebuilds the whole display from valueGGUID and valueNome. It resets the image and message,
     * then either starts a file request whose callbacks fill the image, or shows the empty
     * message.
     */
    private void refreshViews() {
        // refresh buttons
        refreshLocalFileButtons();

        // body
        Picasso.get().load((File)null).into(image);
        // Kept hidden unless the empty branch below or onFileManagerError has something to show.
        imageMessage.setVisibility(View.GONE);

        // header
        imageTitle.setText(valueNome);
        imageTitle.setVisibility(!StringUtils.isBlank(valueNome) ? View.VISIBLE : View.GONE);

        // A blank key means no image is set.
        if (StringUtils.isNotBlank(valueGGUID)) {
            // show progress bar and request the file
            progressBar.setProgress(0);
            // The fragment is handed over through a WeakReference, so a pending request does not
            // keep it reachable; each callback also checks isAdded.
            fileManager.getFileForCampo(getContext(), campo, valueGGUID, new WeakReference<>(this));
        } else {
            // no image selected
            imageMessage.setText(R.string.EDITOR_FILE_EMPTY);
            imageMessage.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Buttons are dimmed to 20% opacity and disabled when no local file exists. This runs both
     * before a request and after each callback, because a finished download changes the answer.
     */
    private void refreshLocalFileButtons() {
        // image buttons
        final boolean hasLocalFile = getLocalFileOrNull() != null;
        buttonView.setAlpha(hasLocalFile ? 1f : 0.2f);
        buttonView.setEnabled(hasLocalFile);
        buttonSave.setAlpha(hasLocalFile ? 1f : 0.2f);
        buttonSave.setEnabled(hasLocalFile);
        buttonShare.setAlpha(hasLocalFile ? 1f : 0.2f);
        buttonShare.setEnabled(hasLocalFile);
    }

    private File getLocalFileOrNull() {
        // A non-blank key whose file has not been downloaded yet gives null here, as does a blank
        // key.
        final File file = fileManager.getFileForCampo(campo, valueGGUID);
        return StringUtils.isNotBlank(valueGGUID) && file != null && file.exists() ? file : null;
    }


    @Override
    public void onFileManagerFile(@NonNull File file) {
        // Callbacks may arrive after the fragment has left its activity, when its views and
        // resources are no longer usable.
        if (!isAdded() || getActivity() == null) return;

        // display image
        int w = image.getWidth();
        // Before layout the view width is 0, so the popup width dimension is used instead. Passing
        // height 0 to resize lets Picasso keep the aspect ratio.
        if (w <= 0) w = getResources().getDimensionPixelSize(R.dimen.editor_popup_width);
        Picasso.get().load(file).resize(w, 0).into(image);

        // buttons
        refreshLocalFileButtons();
    }

    @Override
    public void onFileManagerDownloadProgress(int progress, int max) {
        if (!isAdded() || getActivity() == null) return;
        progressBar.setMax(max);
        // Progress is animated; the max is set first so the value is scaled against the right
        // total.
        progressBar.setProgress(progress, true);
    }

    @Override
    public void onFileManagerError(@Nullable Exception e) {
        if (!isAdded() || getActivity() == null) return;

        // display error
        if (e != null) {
            Timber.w(e);
            // With an exception, a local database reports that the file does not exist, and any
            // other database reports a download failure. A null exception is shown as the empty
            // message.
            imageMessage.setText(getString(database.local ? R.string.ERR_FILE_NOT_EXIST : R.string.EDITOR_FILE_DOWNLOAD_ERROR));
        } else {
            imageMessage.setText(R.string.EDITOR_FILE_EMPTY);
        }
        imageMessage.setVisibility(View.VISIBLE);

        // no local files on error
        refreshLocalFileButtons();
    }


    @Override
    protected boolean requiresKeyboardOnStart() {
        // This editor takes input only through buttons and the picker, so the soft keyboard is not
        // opened on start.
        return false;
    }


    @Nullable
    @Override
    protected Object getCampoEditorValue() {
        // The key and name travel together as one packed value; after valueDelete both are null.
        return SynconeFileManager.packJsonObject(valueGGUID, valueNome);
    }



    // GALLERY

    @Override
    public void onPickedImageHandled(String ggguidWithExtension, String fullFileName) {
        // value
        valueGGUID = ggguidWithExtension;
        // Both values are replaced together; the previous pick stays in temporaryFilesGGUIDs until
        // confirm or clear.
        valueNome = fullFileName;

        // remember this file, so that on cancel we have the chance to clean up
        temporaryFilesGGUIDs.add(ggguidWithExtension);

        // done
        if (isAdded()) refreshViews();
    }
    @Override
    public void onPickedImageError(Exception e) {
        // done
        if (isAdded()) {
            // After the error dialog, the display is refreshed so it shows whatever value is still
            // set.
            showPickerError(e);
            refreshViews();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Icepick adds the @State fields after the superclass has written its own state.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void confirmCampoEditorValue() {
        // co side effect clear temporary files. Leave the current value, otherwise its file gets deleted
        temporaryFilesGGUIDs.remove(valueGGUID);
        // Deletes every other picked file. For example, if a.jpg and then b.jpg were picked and
        // b.jpg is confirmed, a.jpg is deleted and b.jpg is kept.
        for (String ggguidWithExtension: temporaryFilesGGUIDs) {
            FileUtils.deleteQuietly(fileManager.getFileForCampo(campo, ggguidWithExtension));
        }
        // The parent confirm runs only after the unused files have been removed.
        super.confirmCampoEditorValue();
    }

    @Override
    protected void clearCampoEditorValue() {
        // co side effect clear temporary files
        for (String ggguidWithExtension: temporaryFilesGGUIDs) {
            // On clear, every picked file is deleted, including the current one, because the new
            // value is discarded. The field's original file was never added to the set, so it
            // survives.
            FileUtils.deleteQuietly(fileManager.getFileForCampo(campo, ggguidWithExtension));
        }
        super.clearCampoEditorValue();
    }


    private void showPickerError(Throwable e) {
        // The error is logged even when the fragment is detached; the dialog is shown only while
        // it is attached.
        if (e != null) Timber.e(e);
        if (!isAdded() || getActivity() == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.GENERIC_ERROR);
        builder.setMessage(R.string.GENERIC_ERROR_MSG);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null picker means this instance never opened a chooser, so the result is not handled
        // here.
        if (imagePicker != null) {
            //Handle the image
            imagePicker.handleActivityResult(requestCode, resultCode, data, requireActivity(), new EasyImage.Callbacks() {
                    @Override
                    public void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source) {
                        // Passes this fragment as the PickedImageCallback, so the outcome returns
                        // through onPickedImageHandled or onPickedImageError.
                        CampoEditorUtils.handlePickedImage(getContext(), fileManager, campo, imageFiles, source, CampoEditorImmagineFragment.this);
                    }

                    @Override
                    public void onImagePickerError(Throwable error, MediaSource source) {
                        // done
                        showPickerError(error);
                    }

                    // The value and display are left unchanged.
                    @Override
                    public void onCanceled(MediaSource source) {
                        // cancel done by user: do nothing
                    }
            });
        }
    }
}
