/*
 * Asks the user to confirm before sending a database to support. OK starts the
 * ExportSynconeDatabase send task with the given progress overlay, while Cancel or dismissing the
 * dialog does nothing.
 */
package info.done.nios4.support;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import info.done.nios4.R;
import info.done.nios4.export.ExportSynconeDatabase;
import info.done.nios4.master.Database;
import info.done.nios4.utils.ui.ProgressOverlayUtil;

public final class SupportSendDatabase {
    public static void askAndSend(AppCompatActivity activity, ProgressOverlayUtil progressOverlayUtil, Database database) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setCancelable(true);
        builder.setMessage(R.string.HELP_MENU_ASSISTENZA_INVA_DB_CONFIRM);
        builder.setPositiveButton(R.string.OK, (dialog, which) -> ExportSynconeDatabase.sendToSupport(activity, progressOverlayUtil, database).execute());
        builder.setNegativeButton(R.string.CANCEL, null);

        builder.show();
    }
}
