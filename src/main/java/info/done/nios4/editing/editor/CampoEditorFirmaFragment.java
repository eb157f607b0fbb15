/*
 * Lets the user view or draw a signature for a field whose value is a JSON reference to a stored
 * PNG file. When the view is built, it restores or reads the file id and name, decides whether
 * drawing is allowed, and asks the database's file manager for the file. The manager answers
 * through the three FileCallback methods, which load the bitmap, track download progress or show
 * an error. When the value is read, a new drawing is compressed to PNG and written through the
 * file manager. Its new id is then wrapped with the file name in a JSON string.
 */
package info.done.nios4.editing.editor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorenzostanco.utils.BitmapLoader;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.R;
import info.done.nios4.editing.FirmaView;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.syncone.SynconeFileManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CampoEditorFirmaFragment extends CampoEditorFragment implements SynconeFileManager.FileCallback {
	private Database database;
	private SynconeFileManager fileManager;
	private FirmaView firma;
	private TextView message;
	private MaterialProgressBar progressBar;

	/**
	 * Id and name of the stored signature file. Icepick keeps them across recreation, so a newly
	 * written id is not lost.
	 */
	@State String valueGGUID = null;
	@State String valueNome = null;

	@State boolean firmaEditable = false;

	public CampoEditorFirmaFragment() {}

	@Override
	protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_campo_editor_firma, container, false);
		Icepick.restoreInstanceState(this, savedInstanceState);

		progressBar = v.findViewById(R.id.progress_bar);
		progressBar.setProgress(0);
		firma = v.findViewById(R.id.firma);
		message = v.findViewById(R.id.message);

		database = DatabaseManager.getCurrentDatabaseNN(getContext());
		fileManager = database.fileManager(getContext());

		// Id and name are read from the field only on first creation. After recreation the
		// restored values, possibly a freshly written id, stay in place.
		if (savedInstanceState == null) {
			valueGGUID = SynconeFileManager.getFileGGUIDForCampo(campo);
			if (valueGGUID != null) {
				valueNome = FilenameUtils.getName(SynconeFileManager.getFileNameForCampo(campo));
			}
		}

		// Drawing is allowed only when the editor is editable and the field has no saved original
		// value. For example, editable with an original value of "" gives true, while any
		// non-blank original value locks an existing signature.
		firmaEditable = editable && (campo.isEmpty() || campo.getOriginalObj() == null || StringUtils.isBlank(campo.getOriginalObj().toString()));
		firma.setEditable(firmaEditable);

		message.setVisibility(View.GONE);

		if (StringUtils.isNotBlank(valueGGUID)) {
			progressBar.setProgress(0);
			// The fragment is passed through a WeakReference, so a pending download does not keep
			// it alive.
			fileManager.getFileForCampo(getContext(), campo, valueGGUID, new WeakReference<>(this));
		}

		return v;
	}

	@Override
	public void onFileManagerFile(File file) {
		// The answer may arrive after the fragment was removed, when its views can no longer be
		// used.
		if (!isAdded() || getActivity() == null) return;

		progressBar.setProgress(0);
		firma.loadBitmap(BitmapLoader.load(file.getAbsolutePath(), firma.getWidth(), firma.getHeight()));
	}

	@Override
	public void onFileManagerDownloadProgress(int progress, int total) {
		if (!isAdded() || getActivity() == null) return;

		progressBar.setMax(total);
		progressBar.setProgress(progress, true);
	}

	@Override
	public void onFileManagerError(Exception e) {
		if (!isAdded() || getActivity() == null) return;

		if (e != null) {
			Timber.w(e);
			// Local databases report a missing file, others a failed download. A null exception
			// hides the message instead.
			message.setText(getString(database.local ? R.string.ERR_FILE_NOT_EXIST : R.string.EDITOR_FILE_DOWNLOAD_ERROR));
			message.setVisibility(View.VISIBLE);
		} else {
			message.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean requiresKeyboardOnStart() {
		return false;
	}

	@Override
	protected Object getCampoEditorValue() {
		// Nothing new is written unless drawing is allowed and something was drawn. In that case
		// the existing id is reused as the value.
		if (!firma.isEditable() || !firma.hasDrawnSomething()) {
			// Do nothing
		} else {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				firma.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
				ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
				// On success the new file's id replaces the old one. An IOException leaves the
				// previous id in place.
				valueGGUID = fileManager.writeFileForCampo(campo, bais);
				baos.close();
			} catch (IOException e) {
				Timber.w(e);
			}
		}

		// With no file id the field value becomes null.
		if (StringUtils.isBlank(valueGGUID)) return null;

		try {
			JSONObject obj = new JSONObject();
			obj.put("gguidfile", valueGGUID);
			// For example, id "abc" with no name gives {"gguidfile":"abc","nomefile":"sig.png"}.
			obj.put("nomefile", StringUtils.defaultIfBlank(valueNome, "sig.png"));
			return obj.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	protected boolean canClear() {
		// Clearing is offered only when a new signature could be drawn, so a locked existing
		// signature cannot be removed from here.
		return editable && firmaEditable;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Icepick.saveInstanceState(this, outState);
	}
}
