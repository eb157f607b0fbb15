/*
 * Logs in with email and password through MasterWS; the fields can be prefilled from arguments
 * when arriving from the invitation flow. On success the raw response is parsed into a
 * LoginResponse and handed to UserLoginManager.update, and this fragment does no navigation
 * itself. An unconfirmed account sends the user back once the error alert is dismissed. A link
 * opens the configured password reset address.
 */
package info.done.nios4.welcome.easy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.lorenzostanco.utils.Request;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.master.MasterWS;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.welcome.TransparentFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WelcomeEasyLoginFragment extends TransparentFragment {
  @BindView(R.id.login_text) TextView loginText;
  @BindView(R.id.email) EditText email;
  @BindView(R.id.password) EditText password;

  private Unbinder unbinder;

  public static WelcomeEasyLoginFragment newInstance() {
    return new WelcomeEasyLoginFragment();
  }

  /**
   * The arguments bundle is kept across recreation. Its keys match those read in onCreateView.
   */
  public static WelcomeEasyLoginFragment newInstance(String email, String password) {
    WelcomeEasyLoginFragment fragment = new WelcomeEasyLoginFragment();
    Bundle args = new Bundle();
    args.putString("initialEmail", email);
    args.putString("initialPassword", password);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_welcome_login_easy, container, false);
    unbinder = ButterKnife.bind(this, view);

    // The plain newInstance has no arguments, so the fields keep their layout defaults.
    if (getArguments() != null) {
      if (getArguments().containsKey("initialEmail")) {
        email.setText(getArguments().getString("initialEmail"));
      }
      if (getArguments().containsKey("initialPassword")) {
        password.setText(getArguments().getString("initialPassword"));
      }
    }

    loginText.setText(getString(R.string.LOGIN_WHAT_IS, getString(R.string.config_account_name)));

    password.setOnEditorActionListener((v, actionId, event) -> {
      // Go, Done or Send on the password keyboard submits like the button, hiding the keyboard
      // first. Returning true consumes the action; any other action falls through to the default
      // handling.
      if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        login();
        return true;
      }

      return false;
    });

    return view;
  }

  @Override
  public void onStart() {
    super.onStart();

    if (getActivity() != null) ((App) (getActivity().getApplication())).analyticsSendScreen("Login");
  }

  @OnClick(R.id.login)
  void login() {
    // Runs before every attempt, so the stored session is reset even when the request later fails.
    UserLoginManager.logout(getActivity());

    // Faccio partire la login con l'email specificata
    final MasterWS ws = new MasterWS(getActivity(), true, true, false);
    // Gson deserializes the raw response text, not the parsed data object.
    ws.addEventListener(new Request.EventListener<JSONObject>() {
      @Override
      public void onSuccess(String callName, JSONObject data) {
        // Salvo la risposta
        UserLoginManager.update(getActivity(), (new Gson()).fromJson(ws.getRawResponse(), UserLoginManager.LoginResponse.class));
      }
    });
    // Fires when the error alert is dismissed, which can happen after detach; hence the isAdded
    // guard before going back.
    ws.addErrorMessageDismissListener((code, message) -> {
      // Se l'account non è ancora confermato torno indietro
      if (code.equals("not_logged_unconfirmed") && isAdded()) {
        requireActivity().onBackPressed();
      }
    });

    // The credentials go as a plain string map through the two-argument request.
    Map<String, String> postParams = new HashMap<>();
    postParams.put("email", email.getText().toString());
    postParams.put("password", password.getText().toString());
    ws.request("user_login", postParams);
  }

  @OnClick(R.id.password_reset_link)
  void passwordResetLink() {
    // The address comes from configuration and is opened by whichever app handles a VIEW of it.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.config_password_reset_url)));
    startActivity(intent);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }
}
