/*
 * Builds, without showing, a dialog that collects a new cloud user's email, categories, display
 * name, initials and an easy flag. The categories of so_categories are loaded once per build. The
 * chosen bitmask is kept in the category view's tag, which a CategoriesEditorPopup updates when
 * the view is tapped. OK passes the trimmed values to the Callback, and Cancel does nothing.
 */
package info.done.nios4.settaggi;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.CategoriesEditorPopup;
import info.done.nios4.master.DatabaseManager;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class UtentiEditorAddUserDialog {

    /**
     * Defaults to a dialog in which the easy checkbox stays editable.
     */
    public static AlertDialog build(Context context, long categoria, Callback callback) {
        return build(context, categoria, false, callback);
    }

    public static AlertDialog build(Context context, long categoria, boolean easy, Callback callback) {
        Syncone s = DatabaseManager.getCurrentSynconeNN(context);
        // Only bitwiseindex and categoryname are read, which is what the popup and the label
        // helper work from.
        List<ContentValues> categories = s.modelForTable("so_categories", new String[] { "bitwiseindex", "categoryname" }, null, null, null);

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_user_add_campo_prompt, null);

        DialogInterface.OnClickListener onPositive = (dialogInterface, i) -> {
            String email = ((EditText)dialogView.findViewById(R.id.email)).getText().toString().trim();
            // A blank email skips the callback, and the dialog still closes as usual for its
            // positive button. When easy was requested, true is passed whatever the checkbox
            // shows.
            if (StringUtils.isNotBlank(email)) {
                callback.onConfirm(
                        email,
                        SynconeCampo.objToLong(dialogView.findViewById(R.id.category).getTag()),
                        ((EditText)dialogView.findViewById(R.id.display_name)).getText().toString().trim(),
                        ((EditText)dialogView.findViewById(R.id.initials)).getText().toString().trim(),
                        easy || ((CheckBox)dialogView.findViewById(R.id.easy)).isChecked()
                );
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.SETTAGGI_UTENTI_NUOVO_CLOUD);
        builder.setView(dialogView);
        builder.setNegativeButton(R.string.CANCEL, null);
        builder.setPositiveButton(R.string.OK, onPositive);

        AlertDialog dialog = builder.create();

        // The tag holds the current category bitmask. The popup reads it as its starting value,
        // and OK reads it as the result.
        dialogView.findViewById(R.id.category).setTag(categoria);
        dialogView.findViewById(R.id.category).setOnClickListener(view -> {
            // The popup's result replaces the tag. A result of 0 means no category, so the label
            // is cleared instead of showing the popup's text.
            new CategoriesEditorPopup(context, SynconeCampo.objToLong(view.getTag()), categories, view, 280, false, (long categories1, String categoriesLabel1) -> {
                view.setTag(categories1);
                ((TextView)view).setText(categories1 == 0 ? "" : categoriesLabel1);
            });
        });

        ((TextView)dialogView.findViewById(R.id.category)).setText(CategoriesEditorPopup.getCategoriesLabel(categories, categoria));

        // In easy mode the box is shown checked and locked, matching the forced true passed to the
        // callback.
        if (easy) {
            ((CheckBox)dialogView.findViewById(R.id.easy)).setChecked(true);
            dialogView.findViewById(R.id.easy).setEnabled(false);
        }

        return dialog;
    }

    public interface Callback {
        void onConfirm(String email, long categories, String displayName, String initials, boolean easy);
    }
}
