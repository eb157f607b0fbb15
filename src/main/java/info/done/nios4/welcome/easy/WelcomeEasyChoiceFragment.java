/*
 * Lets the user choose between logging in with an existing account and signing up by invitation,
 * plus an optional row that composes an email request. Taps are forwarded to the host by casting
 * it to WelcomeEasyActivity, so that activity must be the host. The request row appears only when
 * the configured mailto string is non-blank, and the tap handler checks this again before building
 * the intent.
 */
package info.done.nios4.welcome.easy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.utils.ui.ViewUtils;

import org.apache.commons.lang3.StringUtils;

public class WelcomeEasyChoiceFragment extends Fragment {
  /**
   * These are filled by ButterKnife.bind in onCreateView and nulled by unbind in onDestroyView, so
   * use them only between those two calls.
   */
  @BindView(R.id.login_title) TextView loginTitle;
  @BindView(R.id.login_text) TextView loginText;
  @BindView(R.id.invitation_title) TextView invitationTitle;
  @BindView(R.id.invitation_text) TextView invitationText;
  @BindView(R.id.choice_request_wrapper) View requestWrapper;

  private Unbinder unbinder;

  public static WelcomeEasyChoiceFragment newInstance() {
    return new WelcomeEasyChoiceFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_welcome_choice_easy, container, false);
    unbinder = ButterKnife.bind(this, view);

    // Both format strings receive the configured account name as their argument.
    loginTitle.setText(getString(R.string.ENTRY_LOGIN_BTN, getString(R.string.config_account_name)));
    loginText.setText(getString(R.string.LOGIN_WHAT_IS, getString(R.string.config_account_name)));

    // A blank or whitespace-only address hides the whole request row.
    ViewUtils.setVisibility(requestWrapper, StringUtils.isNotBlank(getString(R.string.config_easy_request_mailto)));

    return view;
  }

  @Override
  public void onStart() {
    super.onStart();

    // Sent on every start, including a return from the back stack.
    if (getActivity() != null) ((App) (getActivity().getApplication())).analyticsSendScreen("Welcome: scelta tipo account");
  }

  @OnClick(R.id.choice_login)
  void choiceLogin() {
    // The null check drops taps that arrive after detach. The cast throws if the host is not
    // WelcomeEasyActivity.
    if (getActivity() != null) ((WelcomeEasyActivity) getActivity()).welcomeChoice(WelcomeEasyActivity.Choice.LOGIN);
  }

  @OnClick(R.id.choice_invitation)
  void choiceInvitation() {
    if (getActivity() != null) ((WelcomeEasyActivity) getActivity()).welcomeChoice(WelcomeEasyActivity.Choice.INVITATION);
  }

  @OnClick(R.id.choice_request)
  void choiceRequest() {
    if (getActivity() != null) {
      String mailTo = getString(R.string.config_easy_request_mailto);
      // Rechecked here, so a blank address never produces a mail intent.
      if (StringUtils.isNotBlank(mailTo)) {
        // ACTION_SENDTO with a bare mailto: URI offers only email apps in the chooser. The
        // recipient, subject and body travel as extras.
        Intent mailToIntent = new Intent(Intent.ACTION_SENDTO);
        mailToIntent.setData(Uri.parse("mailto:"));
        mailToIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo });
        mailToIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.WELCOME_EASY_REQUEST_MAIL_SUBJECT));
        mailToIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.WELCOME_EASY_REQUEST_MAIL_TEXT));
        startActivity(Intent.createChooser(mailToIntent, null));
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops the view references while the fragment may still sit on the back stack without a view.
    unbinder.unbind();
  }
}
