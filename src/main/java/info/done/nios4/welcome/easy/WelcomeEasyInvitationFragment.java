/*
 * Collects an email, a password, a repeat of the password and the maggiorenne checkbox, and
 * validates them locally. It then asks the server through MasterWS whether that email can sign up
 * by invitation. On success the host moves to the privacy step with the typed credentials. On
 * user_duplicate a toast is shown and the host opens the login form prefilled with the same
 * credentials. Any other error shows the default alert. Hosts implement Owner to receive these
 * transitions.
 */
package info.done.nios4.welcome.easy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lorenzostanco.utils.Request;
import com.lorenzostanco.utils.ToastQueue;

import icepick.Icepick;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.master.MasterWS;
import info.done.nios4.welcome.TransparentFragment;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class WelcomeEasyInvitationFragment extends TransparentFragment {
  /**
   * Both callbacks receive the email and password exactly as typed, untrimmed.
   */
  public interface Owner {
    void loadLoginFragment(String email, String password);
    void loadSignupPrivacyFragment(String email, String password);
  }

  @BindView(R.id.email) EditText email;
  @BindView(R.id.password) EditText password;
  @BindView(R.id.password_repeat) EditText passwordRepeat;
  @BindView(R.id.maggiorenne) CheckBox maggiorenne;

  private Unbinder unbinder;

  public static WelcomeEasyInvitationFragment newInstance() {
    return new WelcomeEasyInvitationFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Pairs with Icepick.saveInstanceState in onSaveInstanceState.
    Icepick.restoreInstanceState(this, savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_welcome_invitation_easy, container, false);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();

    if (getActivity() != null) ((App) (getActivity().getApplication())).analyticsSendScreen("Registrazione");
  }

  @OnClick(R.id.proceed)
  void signup() {
    // Checks run in order and only the first failure is shown. First, a blank email or password is
    // rejected, and whitespace-only counts as blank. Next, the repeat must match exactly. Last,
    // the checkbox must be ticked. Example: "pw" and "pw " with the box ticked gives the
    // confirm-password error.
    if (StringUtils.isBlank(email.getText().toString()) || StringUtils.isBlank(password.getText().toString())) {
      showErrorMessage(R.string.FIELD_VALIDATION_ERROR);
    } else if (!password.getText().toString().equals(passwordRepeat.getText().toString())) {
      showErrorMessage(R.string.CONFIRM_PASSWORD_ERROR);
    } else if (!maggiorenne.isChecked()) {
      showErrorMessage(R.string.SIGNUP_MAGGIORENNE_VALIDATION);
    } else {
      // Captured now because the callbacks run later, when the fields may have changed or the view
      // may be gone.
      String signupEmail = email.getText().toString();
      String signupPassword = password.getText().toString();

      final MasterWS ws = new MasterWS(getActivity(), true, false, false);
      ws.addEventListener(new Request.EventListener<JSONObject>() {
        @Override
        public void onSuccess(String callName, JSONObject data) {
          // The response can arrive after the fragment is removed. isAdded and the instanceof
          // check keep the callback from reaching a detached or unrelated host.
          if (isAdded() && getActivity() != null && getActivity() instanceof WelcomeEasyInvitationFragment.Owner) {
            ((Owner) getActivity()).loadSignupPrivacyFragment(signupEmail, signupPassword);
          }
        }

        @Override
        public void onError(String callName, String code, String message) {
          FragmentActivity activity = getActivity();

          if (isAdded() && activity != null) {
            // Only this code reroutes to login, treating the email as an existing account. The
            // toast queue lets the message outlive this fragment's replacement.
            if (StringUtils.equals(code, "user_duplicate") && activity instanceof WelcomeEasyInvitationFragment.Owner) {
              ToastQueue.enqueue(activity, ws.getMessageForErrorCode(code), Toast.LENGTH_LONG);
              ((Owner) activity).loadLoginFragment(signupEmail, signupPassword);
            } else {
              ws.showDefaultErrorAlert(code, message);
            }
          }
        }
      });

      try {
        Map<String, String> getParams = new HashMap<>();
        JSONObject postParams = new JSONObject();

        // The invitation flag goes in the query parameters. Only the email is posted; the password
        // stays local and is passed on to the next screen.
        getParams.put("invitation", "1");
        postParams.put("email", email.getText().toString());

        ws.request("user_signup_precheck", getParams, postParams);
      } catch (JSONException e) {
        // If building the body throws, the error is logged and no request is sent.
        Timber.e(e);
      }
    }
  }

  private void showErrorMessage(int stringResourceId) {
    // requireActivity throws when detached. It is reached only from the signup tap, while a view
    // exists.
    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
    builder.setMessage(stringResourceId);
    builder.setPositiveButton(R.string.OK, null);
    builder.show();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Icepick.saveInstanceState(this, outState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }
}
