/*
 * Collects an email, a password typed twice and the maggiorenne checkbox, and checks them locally.
 * It then asks the server, through the user_signup_precheck request, to check the email. On a
 * successful reply the email and password are copied into signupEmail and signupPassword and
 * handed to the hosting activity through Owner.loadSignupPrivacyFragment. Those two fields start
 * from the optional newInstance arguments, are saved and restored with Icepick, and fill the form
 * each time the view is created.
 */
package info.done.nios4.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lorenzostanco.utils.Request;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.master.MasterWS;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class WelcomeSignupFragment extends TransparentFragment {
    @BindView(R.id.signup_text)
    TextView signupText;

    @BindView(R.id.email)
    EditText email;

    @BindView(R.id.password)
    EditText password;

    @BindView(R.id.password_repeat)
    EditText passwordRepeat;

    @BindView(R.id.maggiorenne)
    CheckBox maggiorenne;

    @State
    String signupEmail = null;

    @State
    String signupPassword = null;

    /**
     * The hosting activity must implement this for the flow to move on; if it doesn't, a
     * successful precheck does nothing.
     */
    public interface Owner {
        void loadSignupPrivacyFragment(String email, String password);
    }

    private Unbinder unbinder;

    public static WelcomeSignupFragment newInstance() {
        return new WelcomeSignupFragment();
    }

    public static WelcomeSignupFragment newInstance(String initialEmail, String initialPassword) {
        WelcomeSignupFragment fragment = new WelcomeSignupFragment();

        Bundle arguments = new Bundle();
        arguments.putString("initialEmail", initialEmail);
        arguments.putString("initialPassword", initialPassword);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            if (arguments.containsKey("initialEmail")) {
                signupEmail = getArguments().getString("initialEmail");
            }
            if (arguments.containsKey("initialPassword")) {
                signupPassword = getArguments().getString("initialPassword");
            }
        }
        // Runs after the arguments have seeded the fields, so after a recreation the saved values
        // win. On a first creation the null state leaves the argument values in place.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_welcome_signup, container, false);

        unbinder = ButterKnife.bind(this, v);

        signupText.setText(getString(R.string.SIGNUP_WHAT_IS, getString(R.string.config_account_name)));

        // These fields change only after a successful precheck, so they are null for a blank form
        // or hold the last checked values.
        email.setText(signupEmail);
        password.setText(signupPassword);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The cast requires the activity's Application to be App.
        if (getActivity() != null) {
            ((App) getActivity().getApplication()).analyticsSendScreen("Registrazione");
        }
    }

    @OnClick(R.id.proceed)
    void signupPrecheck() {

        // Checks run in order and stop at the first failure: a blank email or password (whitespace
        // counts as blank), then a repeat that differs, then an unchecked box. For example, a
        // filled email, password "abc" and repeat "abd" shows CONFIRM_PASSWORD_ERROR.
        if (StringUtils.isBlank(email.getText().toString()) || StringUtils.isBlank(password.getText().toString())) {
            showErrorMessage(R.string.FIELD_VALIDATION_ERROR);
            return;
        }

        if (!password.getText().toString().equals(passwordRepeat.getText().toString())) {
            showErrorMessage(R.string.CONFIRM_PASSWORD_ERROR);
            return;
        }

        if (!maggiorenne.isChecked()) {
            showErrorMessage(R.string.SIGNUP_MAGGIORENNE_VALIDATION);
            return;
        }

        MasterWS ws = new MasterWS(getActivity(), true, true, false);
        ws.addEventListener(new Request.EventListener<JSONObject>() {
            @Override
            public void onSuccess(String tag, JSONObject o) {
                // The reply can come after the fragment is detached, so it is handled only while
                // the fragment is added to an activity.
                if (isAdded() && getActivity() != null) {
                    if (getActivity() instanceof Owner) {
                        // The values are read from the fields when the reply arrives, not when the
                        // request was sent, so any edits made in between are what gets passed on.
                        signupEmail = email.getText().toString();
                        signupPassword = password.getText().toString();
                        ((Owner) getActivity()).loadSignupPrivacyFragment(signupEmail, signupPassword);
                    }
                }
            }
        });

        try {
            JSONObject parameters = new JSONObject();
            // Only the email is sent for the precheck.
            parameters.put("email", email.getText().toString());
            ws.request("user_signup_precheck", null, parameters);
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    private void showErrorMessage(int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        Icepick.saveInstanceState(this, state);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

}
