/*
 * Builds the log-in form and runs its request. login() first drops any current session, then sends
 * the typed email and password to the master service's user_login call. A successful answer is
 * stored through UserLoginManager. The fragment listens on the default EventBus only between
 * onStart and onStop, so a sign-up ConfirmEvent retries login() only while the fragment is
 * started. The sign-up link passes both field texts to the host, even when they are empty.
 */
package info.done.nios4.welcome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorenzostanco.utils.Request;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.master.MasterWS;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.utils.ui.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Log-in with email and password, with the password reset link and the way to sign up instead.
 * The host learns of the log-in through UserLoginManager.UserLoginChanged.
 */
public class WelcomeLoginFragment extends TransparentFragment {

    /**
     * The hosting activity must implement this, or the sign-up link does nothing.
     */
    public interface Owner {
        /**
         * Receives the current texts of both fields, so sign-up can continue from what was typed.
         */
        void loadSignupFragment(String email, String password);
    }

    private EditText email;
    private EditText password;

    public static WelcomeLoginFragment newInstance() {
        return new WelcomeLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_welcome_login, container, false);
        email = v.findViewById(R.id.email);
        password = v.findViewById(R.id.password);

        ((TextView) v.findViewById(R.id.login_text)).setText(getString(R.string.LOGIN_WHAT_IS, getString(R.string.config_account_name)));
        v.findViewById(R.id.login).setOnClickListener(view -> login());
        v.findViewById(R.id.password_reset_link).setOnClickListener(view ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.config_password_reset_url)))));
        v.findViewById(R.id.signup).setOnClickListener(view -> {
            if (getActivity() instanceof Owner) {
                ((Owner) getActivity()).loadSignupFragment(email.getText().toString(), password.getText().toString());
            }
        });

        // Without an account only a local database can be made, and only the welcome screen offers it.
        View local = v.findViewById(R.id.local_database);
        // The cast in the click listener below relies on this check, since a GONE view cannot be
        // clicked.
        ViewUtils.setVisibility(local, getActivity() instanceof WelcomeActivity && getResources().getBoolean(R.bool.config_enable_local_dbs));
        local.setOnClickListener(view -> ((WelcomeActivity) requireActivity()).createLocalDatabase());

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        if (getActivity() != null) {
            ((App) getActivity().getApplication()).analyticsSendScreen("Login");
        }
    }

    void login() {
        // A failed attempt therefore leaves no user logged in. The log-out this causes is ignored
        // by LoginActivity, because isLogged is false then.
        UserLoginManager.logout(getActivity());

        // Captured before the request, so the confirmation dialog names the address that was
        // actually sent, even if the field is edited while waiting.
        final String loginEmail = email.getText().toString();
        final MasterWS ws = new MasterWS(getActivity(), true, true, false);
        ws.addEventListener(new Request.EventListener<JSONObject>() {
            @Override
            public void onSuccess(String callName, JSONObject data) {
                // The whole raw response, not the parsed data object, is mapped to LoginResponse;
                // storing it is how the host learns of the log-in.
                UserLoginManager.update(getActivity(), new Gson().fromJson(ws.getRawResponse(), UserLoginManager.LoginResponse.class));
            }
        });
        // An account not confirmed yet gets the confirmation dialog; its Continue logs in again.
        ws.addErrorMessageDismissListener((code, message) -> {
            // The answer can arrive after the fragment has left its activity; isAdded keeps
            // getChildFragmentManager from being used then.
            if (code.equals("not_logged_unconfirmed") && isAdded()) {
                WelcomeSignupConfirmationDialogFragment.newInstance(loginEmail).show(getChildFragmentManager(), null);
            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("email", loginEmail);
        params.put("password", password.getText().toString());
        ws.request("user_login", params);
    }

    /**
     * Each confirmation repeats the log-in with the current field texts.
     */
    @Subscribe
    public void onSignupConfirm(WelcomeSignupPrivacyFragment.ConfirmEvent event) {
        login();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
