/*
 * Asks the logged-in user to re-enter their password and logs in again with it. The dialog's views
 * are bound in onCreateDialog and released in onDestroyView; onStart, which runs after binding,
 * fills in the stored email and hooks the keyboard action. Confirming, by button or by the Done
 * key, sends a "user_login" request; on success the stored login is replaced from the response,
 * SidebarFragment.silentLoginNotLogged is cleared and the dialog closes.
 */
package info.done.nios4.home.sidebar;

import android.app.Dialog;
import android.content.Context;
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

import com.google.gson.Gson;
import com.lorenzostanco.utils.Request;

import info.done.nios4.R;
import info.done.nios4.master.MasterWS;
import info.done.nios4.master.UserLoginManager;

import java.util.HashMap;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class PasswordEnterDialogFragment extends DialogFragment implements TextView.OnEditorActionListener {

    public static PasswordEnterDialogFragment newInstance() {
        return new PasswordEnterDialogFragment();
    }

    @BindView(R.id.email) TextView email;
    @BindView(R.id.password) EditText password;

    @Override
    public void onStart() {
        super.onStart();
        // requireNonNull throws NullPointerException when no user is stored, so a logged-in user
        // is a precondition for showing this dialog.
        email.setText(Objects.requireNonNull(UserLoginManager.getUser(getContext())).email);
        password.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The Done key submits only a non-blank password; otherwise false is returned and the
            // keyboard handles the action as usual.
            if (StringUtils.isNotBlank(password.getText().toString())) {
                confirm();
                return true;
            }
        }

        return false;
    }

    //
    // Click listeners
    //

    @OnClick(R.id.confirm)
    void confirm() {
        Context context = requireContext();
        MasterWS ws = new MasterWS(context, true, true, false);
        // Only success is handled here; on any other outcome the dialog stays open with the typed
        // password.
        ws.addEventListener(new Request.EventListener<JSONObject>() {
            @Override
            public void onSuccess(String action, JSONObject results) {
                // The response is re-read from ws.getRawResponse() and parsed with Gson into a
                // LoginResponse rather than taken from the JSONObject passed in.
                UserLoginManager.update(context, new Gson().fromJson(ws.getRawResponse(), UserLoginManager.LoginResponse.class), false);
                SidebarFragment.silentLoginNotLogged = false;
                PasswordEnterDialogFragment.this.dismiss();
            }
        });

        // The token is sent as null, so the login rests on the stored user's email and the typed
        // password.
        ws.request("user_login", new HashMap<String, String>() {{
            put("token", null);
            put("email", Objects.requireNonNull(UserLoginManager.getUser(getContext())).email);
            put("password", password.getText().toString());
        }});
    }

    //
    // Dialog lifetime
    //

    private Unbinder unbinder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireActivity());

        // Inflated without a parent because AlertDialog hosts the view, and bound here since this
        // dialog never goes through onCreateView.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_password_enter, null);
        unbinder = ButterKnife.bind(this, view);

        dialog.setView(view);
        dialog.setCancelable(true);

        return dialog.create();
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }
}
