/*
 * Lets the user rename one database from the sidebar, shows its system name if remote, and offers
 * delete when it is local or administered. Only the name travels in the arguments, and the
 * Database is reloaded in onAttach before onStart fills the views. The rename is saved in onStop,
 * so every way of closing the dialog saves it. Delete sets a flag first so that onStop skips the
 * rename. Local changes go straight to DatabaseManager; remote ones go through MasterWS and end
 * with a silent login on success.
 */
package info.done.nios4.home.sidebar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lorenzostanco.utils.Request;

import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.MasterWS;
import info.done.nios4.utils.ui.ViewUtils;

import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class DatabaseDialogFragment extends DialogFragment implements TextView.OnEditorActionListener {
    private Unbinder unbinder;

    @BindView(R.id.name_wrapper) View nameWrapper;
    @BindView(R.id.name_label) TextView nameLabel;
    @BindView(R.id.name) TextView name;
    @BindView(R.id.admin_wrapper) View adminWrapper;
    @BindView(R.id.label) EditText label;

    private Database database;
    /**
     * Set by the delete confirmation before dismissing, so stopping the dialog does not also send
     * a rename.
     */
    private boolean deleting = false;

    public static DatabaseDialogFragment newInstance(Database database) {
        DatabaseDialogFragment dialog = new DatabaseDialogFragment();

        Bundle args = new Bundle();
        // Only the name is stored, so the fragment can rebuild its state from arguments after
        // recreation; database must not be null.
        args.putString("database", database.name);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_database, null);
        unbinder = ButterKnife.bind(this, view);

        builder.setView(view);
        // Not cancelable, so back or an outside tap leaves it open. It closes through CLOSE, save
        // or the keyboard Done action.
        builder.setCancelable(false);

        // A null listener still dismisses the dialog, which reaches onStop and saves the label.
        builder.setPositiveButton(R.string.CLOSE, null);

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The Database is looked up by name on each attach, so the views show stored state rather
        // than the object passed to newInstance.
        database = DatabaseManager.getDatabase(context, getArguments().getString("database"));
    }

    @Override
    public void onStart() {
        super.onStart();

        nameLabel.setText(String.format("%s:", getString(R.string.SISTEMA)));
        name.setText(database.name);
        ViewUtils.setVisibility(nameWrapper, !database.local);

        label.setText(database.label);
        label.setOnEditorActionListener(this);

        // The wrapper holding delete appears only for local databases or ones the user
        // administers.
        ViewUtils.setVisibility(adminWrapper, database.local || database.admin);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done with a blank label is not consumed and the dialog stays open. A non-blank label
        // closes it, and onStop then saves it.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (StringUtils.isNotBlank(v.getText().toString())) {
                dismiss();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStop() {
        final Context context = requireContext();

        if (!deleting) {
            final String labelNew = label.getText().toString().trim();

            // Both labels are trimmed before comparing, so changes in surrounding whitespace alone
            // are ignored. For example, "  Sales " against "Sales" sends nothing. A blank label
            // never replaces the old one.
            if (StringUtils.isNotBlank(labelNew) && !StringUtils.equals(database.label.trim(), labelNew)) {
                // A local label is changed on the object and written at once. A remote rename is
                // asked of the server, and the session is refreshed only after success.
                if (database.local) {
                    database.label = labelNew;
                    DatabaseManager.updateDatabases(context, Collections.singletonList(database), false, false, true);
                } else {
                    new MasterWS(context).addEventListener(new Request.EventListener<JSONObject>() {
                        @Override
                        public void onSuccess(String s, JSONObject response) {
                            SidebarFragment.silentLogin(context, false);
                        }
                    }).request("db_rename", new HashMap<String, String>() {{
                        put("db", database.name);
                        put("label", labelNew);
                    }});
                }
            }
        }

        super.onStop();
    }

    @OnClick(R.id.save)
    void save() {
        dismiss();
    }

    @OnClick(R.id.delete)
    void delete() {
        final Context context = requireContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.DELETE_GENERIC_TTL);
        builder.setMessage(R.string.DELETE_GENERIC_MSG);

        builder.setPositiveButton(R.string.DELETE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Local databases are removed at once and another one becomes current. Remote ones
                // are flagged as removed only after the server accepts db_delete_flag.
                if (database.local) {
                    DatabaseManager.removeDatabase(context, database.name);
                    DatabaseManager.setCurrentDatabaseLastUsedOrAny(context);
                } else {
                    new MasterWS(context).addEventListener(new Request.EventListener<JSONObject>() {
                        @Override
                        public void onSuccess(String s, JSONObject response) {
                            DatabaseManager.flagDatabaseAsRemoved(context, database.name);
                            SidebarFragment.silentLogin(context, false);
                        }
                    }).request("db_delete_flag", new HashMap<String, String>() {{
                        put("db", database.name);
                    }});
                }

                // Must be set before dismiss, because dismissing stops the dialog and onStop reads
                // this flag.
                deleting = true;
                dismiss();
            }
        });

        builder.setNegativeButton(R.string.CANCEL, null);

        builder.show();
    }

    @Override
    public void onDestroyView() {
        // Clears the bound fields through the binding.
        unbinder.unbind();
        super.onDestroyView();
    }
}
