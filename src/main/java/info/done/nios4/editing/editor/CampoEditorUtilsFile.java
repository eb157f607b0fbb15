package info.done.nios4.editing.editor;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import info.done.nios4.R;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import timber.log.Timber;

/**
 * Helpers for sharing or saving a field's file from a CampoEditorFragment. Each checks that the
 * fragment is still attached before it uses the context.
 */
public final class CampoEditorUtilsFile {

  /**
   * Condividi file con altre app
   */
  public static void valueShare(CampoEditorFragment instance, File fileSource, String fileName, String mimeType) {

    // Se non c'è il file o l'istanza di CampoEditorFragment ha perso il contesto salta tutto
    if (fileSource == null || !instance.isAdded() || instance.getContext() == null) {
      return;
    }

    // Preparare il file da condividere
    try {
      // Il file originale viene copiato nella stessa cartella con un nome differente
      File fileForExport = new File(fileSource.getParent(), fileName);
      // The copy carries the name the receiving app will show. An existing file with that name in
      // the same folder is overwritten.
      FileUtils.copyFile(fileSource, fileForExport);

      // Condividere il file
      Intent share = new Intent(Intent.ACTION_SEND);
      // The authority must match the app's declared FileProvider, and the file must lie in one of
      // its configured paths, or getUriForFile throws.
      share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(instance.getContext(), "info.done.nios4.provider", fileForExport));
      // Lets the chosen app read the content URI without its own storage permission.
      share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      share.setType(mimeType);
      instance.startActivity(Intent.createChooser(share, instance.getString(R.string.SHARE_WITH)));
    }
    catch (IOException e) {
      // Only I/O failures are caught here, and they are shown as a generic error.
      Timber.e(e);
      showErrorDialog(instance, instance.getString(R.string.GENERIC_ERROR), instance.getString(R.string.GENERIC_ERROR_MSG));
    }
  }

  /**
   * Salva il file nella cartella Download del dispositivo
   */
  public static void valueSaveToDevice(CampoEditorFragment instance, File fileSource, String fileName, String fileMime) {

    // Se non c'è il file o l'istanza di CampoEditorFragment ha perso il contesto salta tutto
    if (fileSource == null || !instance.isAdded() || instance.getActivity() == null) {
      return;
    }

    // Asks for write permission before touching the public Download folder. The copy runs in
    // onPermissionsChecked after the request completes.
    Dexter.withActivity(instance.getActivity())
            .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(new BaseMultiplePermissionsListener() {
              @Override
              public void onPermissionsChecked(MultiplePermissionsReport report) {

                // Se il fragment ha perso il contesto salta tutto
                if (!instance.isAdded() || instance.getActivity() == null) {
                  return;
                }

                try {
                  File downloadFile;
                  File downloadDir;

                  // Ottenere la cartella di download e il nome file definitivo
                  downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                  downloadFile = new File(downloadDir, fileName);

                  // Crea le cartelle intermedie e copia il file
                  FileUtils.forceMkdirParent(downloadFile);
                  FileUtils.copyFile(fileSource, downloadFile);

                  // Messaggio di successo
                  AlertDialog.Builder ad = new AlertDialog.Builder(instance.getActivity());
                  // Shows the location as folder/name, e.g. "Download/report.pdf".
                  ad.setMessage(instance.getString(R.string.EDITOR_FILE_SAVED_IN, downloadDir.getName() + "/" + downloadFile.getName()));
                  ad.setPositiveButton(R.string.OK, null);
                  ad.setNeutralButton(R.string.EDITOR_FILE_SAVED_VIEW, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      Intent intent = new Intent(Intent.ACTION_VIEW);
                      // Uses the same provider authority as valueShare, so the Download path must
                      // be covered by the provider's paths.
                      intent.setDataAndType(FileProvider.getUriForFile(instance.getActivity(), "info.done.nios4.provider", downloadFile), fileMime);
                      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                      instance.startActivity(Intent.createChooser(intent, instance.getString(R.string.OPEN_WITH)));
                    }
                  });
                  ad.show();
                }
                catch (Exception e) {
                  Timber.e(e);
                  showErrorDialog(instance, instance.getString(R.string.GENERIC_ERROR), instance.getString(R.string.GENERIC_ERROR_MSG));
                }
              }
            }).check();
  }

  /**
   * Does nothing when the fragment is detached, since the dialog needs a live context.
   */
  public static void showErrorDialog(CampoEditorFragment instance, String error, String errorDetail) {
    if (instance.isAdded() && instance.getContext() != null) {
      AlertDialog.Builder ad = new AlertDialog.Builder(instance.getContext());
      ad.setTitle(error);
      ad.setMessage(errorDetail);
      ad.setPositiveButton(R.string.OK, null);
      ad.show();
    }
  }

}
