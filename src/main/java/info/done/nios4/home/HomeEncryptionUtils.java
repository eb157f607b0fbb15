package info.done.nios4.home;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

public final class HomeEncryptionUtils {

	/**
	 * Asks for the key of a database with encrypted fields; a non-blank key is stored with the
	 * database on this device and the sync is run again.
	 */
	public static void showEncryptionKeyEnterDialog(Activity activity, Database db) {
		final EditText key = new EditText(activity);
		key.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.ENCRYPTION_KEY_TTL);
		builder.setMessage(activity.getString(R.string.ENCRYPTION_KEY_MSG_s, db.label));
		builder.setView(key);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.OK, (dialog, which) -> {
			if (StringUtils.isNotBlank(key.getText().toString())) {
				db.setEncryptionKey(key.getText().toString());
				DatabaseManager.updateDatabases(activity, Collections.singletonList(db), false, false);
				db.syncone(activity).sync();
			}
		});
		builder.setNegativeButton(R.string.CANCEL, null);
		builder.show();
	}
}
