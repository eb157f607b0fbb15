/*
 * Edits a file-valued field: it shows the stored file's name and lets the user pick a replacement,
 * clear it, or download it to save or share. valueGGUID and valueNome hold the current choice, and
 * picked files are written to storage at once, with their GGUIDs kept in temporaryFilesGGUIDs.
 * Confirming deletes the picks not kept, and clearing deletes all of them. Save and share record
 * fileReadyAction and ask SynconeFileManager for the file, and its callbacks drive the progress
 * overlay and hand the file on according to that action. getCampoEditorValue returns the choice as
 * JSON with gguidfile and nomefile.
 */
package info.done.nios4.editing.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioFragment;
import info.done.nios4.editing.grid.GridFragment;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.utils.ui.FileBrowseUtils;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.syncone.SynconeFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CampoEditorFileFragment extends CampoEditorFragment implements SynconeFileManager.FileCallback {

    /**
     * Matched in onActivityResult to recognise the file picker's result.
     */
    private static final int REQUEST_FILE = 7200;

    private Database database;
    private SynconeFileManager fileManager;

    @State
    String valueGGUID = null;
    @State
    String valueNome = null;

    /**
     * GGUIDs of files written while this editor was open, which are candidates for deletion.
     */
    @State
    HashSet<String> temporaryFilesGGUIDs = new HashSet<>();

    private View buttonSave;
    private View buttonShare;
    private TextView fileTitle;
    private TextView fileMessage;

    /**
     * Decides what onFileManagerFile does with the downloaded file; set just before each download
     * request.
     */
    @State
    FileReadyAction fileReadyAction = FileReadyAction.SHARE;
    enum FileReadyAction { SAVE_TO_DEVICE, SHARE }

    @Override
    protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_campo_editor_file, container, false);

        // Restores state before the views are filled, so refreshViews shows the restored file.
        Icepick.restoreInstanceState(this, savedInstanceState);

        buttonSave = layoutView.findViewById(R.id.save);
        buttonShare = layoutView.findViewById(R.id.share);
        fileTitle = layoutView.findViewById(R.id.file_title);
        fileMessage = layoutView.findViewById(R.id.file_message);

        if (editable) {
            layoutView.findViewById(R.id.edit).setOnClickListener(v -> valueEdit());
            layoutView.findViewById(R.id.delete).setOnClickListener(v -> valueDelete());
        } else {
            layoutView.findViewById(R.id.edit).setVisibility(View.GONE);
            layoutView.findViewById(R.id.delete).setVisibility(View.GONE);
        }

        buttonSave.setOnClickListener(v -> valueSaveToDevice());
        buttonShare.setOnClickListener(v -> valueShare());

        database = DatabaseManager.getCurrentDatabaseNN(getContext());
        fileManager = database.fileManager(getContext());

        if (savedInstanceState == null) { // non faccio niente in caso di rotazione dello schermo
            // A name is derived only when the field has a file GGUID; otherwise valueNome stays
            // null.
            String valueJSONString = SynconeFileManager.getFileGGUIDForCampo(campo);
            if (valueJSONString != null) {
                valueNome = FilenameUtils.getName(SynconeFileManager.getFileNameForCampo(campo));
            }

            valueGGUID = valueJSONString;
        }

        refreshViews();

        return layoutView;
    }

    private void valueEdit() {
        if (!editable) return;
        // Opens a picker for any MIME type; the result returns to onActivityResult under
        // REQUEST_FILE.
        if (isAdded() && getActivity() != null) FileBrowseUtils.browseRequest(getActivity(), getString(R.string.CHOOSE_FILE), "*/*", new FileBrowseUtils.BrowseCallback() {
            @Override public void onIntentCreated(Intent intent) {
                startActivityForResult(intent, REQUEST_FILE);
            }
        });
    }

    // Scarica il file del campo e chiede di salvarlo sul dispositivo
    private void valueSaveToDevice() {
        if (isAdded() && getContext() != null) {
            fileReadyAction = FileReadyAction.SAVE_TO_DEVICE;
            // The callback is passed as a WeakReference to this fragment.
            fileManager.getFileForCampo(getContext(), campo, valueGGUID, new WeakReference<>(this));
        }
    }

    // Scarica il file del campo e chiede di condividerlo
    private void valueShare() {
        if (isAdded() && getContext() != null) {
            fileReadyAction = FileReadyAction.SHARE;
            fileManager.getFileForCampo(getContext(), campo, valueGGUID, new WeakReference<>(this));
        }
    }

    private void valueDelete() {
        if (!editable) return;
        // Only the in-memory choice is cleared; temporary files stay in the set and are deleted on
        // confirm, where a null GGUID means none of them is kept.
        valueGGUID = null;
        valueNome = null;
        refreshViews();
    }

    /**
     * Blank name hides the title, blank GGUID shows the empty message, and save and share are then
     * disabled and dimmed to alpha 0.2.
     */
    private void refreshViews() {
        fileMessage.setVisibility(View.GONE);

        fileTitle.setText(valueNome);
        fileTitle.setVisibility(!StringUtils.isBlank(valueNome) ? View.VISIBLE : View.GONE);

        if (StringUtils.isBlank(valueGGUID)) {
            fileMessage.setText(R.string.EDITOR_FILE_EMPTY);
            fileMessage.setVisibility(View.VISIBLE);
        }

        boolean available = StringUtils.isNotBlank(valueGGUID);
        buttonSave.setAlpha(available ? 1 : 0.2f);
        buttonSave.setEnabled(available);
        buttonShare.setAlpha(available ? 1 : 0.2f);
        buttonShare.setEnabled(available);
    }

    /**
     * The overlay comes from the host activity when it is a GridFragment.Owner or a
     * DettaglioFragment.Owner; any other host gets null and no progress is shown.
     */
    private ProgressOverlayUtil getProgressOverlay() {
        if (getActivity() != null) {
            if (getActivity() instanceof GridFragment.Owner) {
                return ((GridFragment.Owner) getActivity()).getProgressOverlay();
            } else if (getActivity() instanceof DettaglioFragment.Owner) {
                return ((DettaglioFragment.Owner) getActivity()).getProgressOverlay();
            }
        }
        return null;
    }

    @Override
    public void onFileManagerFile(File file) {
        // Callbacks can arrive after the fragment detaches and are ignored then.
        if (!isAdded() || getActivity() == null) return;

        if (getProgressOverlay() != null) getProgressOverlay().hide();

        String filename = SynconeFileManager.sanitizeFileName(StringUtils.defaultIfBlank(valueNome, valueGGUID));
        String mimeType = SynconeFileManager.guessFileMimeType(file, filename);
        String mimeTypeNN = StringUtils.defaultIfBlank(mimeType, "*/*");
        switch (fileReadyAction) {
            case SAVE_TO_DEVICE:
                CampoEditorUtils.saveFileToDevice(this, file, filename, mimeTypeNN);
                break;
            case SHARE:
                CampoEditorUtils.shareFile(this, file, filename, mimeTypeNN);
                break;
        }
    }

    @Override public void onFileManagerDownloadProgress(int contentLength, int totalBytesRead) {
        if (!isAdded() || getActivity() == null) return;
        ProgressOverlayUtil progressOverlay = getProgressOverlay();
        if (progressOverlay != null) {
            if (!progressOverlay.isVisible()) {
                progressOverlay.show(getString(R.string.EDITOR_FILE_DOWNLOADING));
            }
            // Percent of bytes read, for example 512 of 2048 bytes gives 25.
            progressOverlay.setProgressPercent((float) totalBytesRead / (float) contentLength * 100);
        }
    }

    @Override
    public void onFileManagerError(Exception e) {
        if (!isAdded() || getActivity() == null) return;

        if (getProgressOverlay() != null) getProgressOverlay().hide();

        // A null exception only hides the overlay; otherwise a local database reports a missing
        // file and a remote one a download error.
        if (e != null) {
            Timber.w(e);
            CampoEditorUtils.showErrorDialog(this, null, getString(database.local ? R.string.ERR_FILE_NOT_EXIST : R.string.EDITOR_FILE_DOWNLOAD_ERROR));
        }
    }

    @Override protected Object getCampoEditorValue() {
        // A blank GGUID yields null as the value; otherwise the JSON carries the GGUID and the
        // name, or "na" when the name is blank.
        if (StringUtils.isBlank(valueGGUID)) return null;
        try {
            JSONObject json = new JSONObject();
            json.put("gguidfile", valueGGUID);
            json.put("nomefile", StringUtils.defaultIfBlank(valueNome, "na"));
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void confirmCampoEditorValue() {
        // The kept file is removed from the set first so only abandoned picks are deleted; picking
        // A then B and confirming deletes A.
        temporaryFilesGGUIDs.remove(valueGGUID);
        for (String gguid : temporaryFilesGGUIDs) {
            FileUtils.deleteQuietly(fileManager.getFileForCampo(campo, gguid));
        }
        super.confirmCampoEditorValue();
    }

    @Override
    protected void clearCampoEditorValue() {
        // Clearing deletes every file picked in this session; the field's original file was never
        // added to the set and is kept.
        for (String gguid : temporaryFilesGGUIDs) {
            FileUtils.deleteQuietly(fileManager.getFileForCampo(campo, gguid));
        }
        super.clearCampoEditorValue();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                FileBrowseUtils.browseResult(getContext(), data.getData(), new FileBrowseUtils.ResultCallback() {
                    @Override
                    public void onFileInput(FileInputStream fileInputStream) {
                        // The try-with-resources closes the picked stream whether writing succeeds
                        // or fails.
                        try (fileInputStream) {
                            // The file is written to storage at once and tracked as temporary
                            // until confirm or clear decides its fate.
                            valueGGUID = fileManager.writeFileForCampo(campo, fileInputStream);
                            temporaryFilesGGUIDs.add(valueGGUID);

                            String uriString = data.getData() != null ? data.getData().toString() : null;
                            // se dall'Uri non si ricava un nome, si usa la data come nome di ripiego
                            String timeString = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
                            File file = fileManager.getFileForCampo(campo, valueGGUID);

                            // The name is guessed from the file and the URI, with the timestamp as
                            // fallback.
                            valueNome = SynconeFileManager.guessFileName(file, uriString, timeString);

                            refreshViews();
                        } catch (Exception e) {
                            Timber.e(e);
                            if (isAdded() && getActivity() != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.GENERIC_ERROR);
                                builder.setMessage(R.string.GENERIC_ERROR_MSG);
                                builder.setPositiveButton(R.string.OK, null);
                                builder.show();
                            }
                        }
                    }
                });
            }
        } else {
            // Other request codes go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean requiresKeyboardOnStart() {
        return false;
    }
}
