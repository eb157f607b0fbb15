/*
 * Connects WelcomeEasyChoiceFragment to its inflated layout. The constructor looks up each
 * required view by id, writes it into the fragment's fields, and attaches debounced click
 * listeners that call the fragment's handlers. The clicked views are kept here so unbind can
 * detach their listeners. unbind reverses everything and can run only once per instance.
 */
package info.done.nios4.welcome.easy;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class WelcomeEasyChoiceFragment_ViewBinding implements Unbinder {
  private WelcomeEasyChoiceFragment target;

  private View choiceLoginTap1;
  private View choiceInvitationTap1;
  private View choiceRequestTap2;

  public WelcomeEasyChoiceFragment_ViewBinding(WelcomeEasyChoiceFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or has the wrong type, naming the field or method in
    // the message, so a broken layout fails at bind time rather than at first use.
    target.loginTitle = Utils.findRequiredViewAsType(source, R.id.login_title, "field 'loginTitle'", TextView.class);
    target.loginText = Utils.findRequiredViewAsType(source, R.id.login_text, "field 'loginText'", TextView.class);
    target.invitationTitle = Utils.findRequiredViewAsType(source, R.id.invitation_title, "field 'invitationTitle'", TextView.class);
    target.invitationText = Utils.findRequiredViewAsType(source, R.id.invitation_text, "field 'invitationText'", TextView.class);
    target.requestWrapper = Utils.findRequiredView(source, R.id.choice_request_wrapper, "field 'requestWrapper'");
    View view;
    view = Utils.findRequiredView(source, R.id.choice_login, "method 'choiceLogin'");
    choiceLoginTap1 = view;
    // The debouncing listener collapses rapid repeat taps, so a double tap triggers a single
    // navigation.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choiceLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.choice_invitation, "method 'choiceInvitation'");
    choiceInvitationTap1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choiceInvitation();
      }
    });
    view = Utils.findRequiredView(source, R.id.choice_request, "method 'choiceRequest'");
    choiceRequestTap2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choiceRequest();
      }
    });
  }

  @Override
  public void unbind() {
    WelcomeEasyChoiceFragment target = this.target;
    // Because target is cleared below, a second call fails loudly here instead of touching null
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these lets the fragment outlive its view without holding the old view tree.
    target.loginTitle = null;
    target.loginText = null;
    target.invitationTitle = null;
    target.invitationText = null;
    target.requestWrapper = null;

    // Detaching the listeners stops the views from keeping this binding, and through it the
    // fragment, alive.
    choiceLoginTap1.setOnClickListener(null);
    choiceLoginTap1 = null;
    choiceInvitationTap1.setOnClickListener(null);
    choiceInvitationTap1 = null;
    choiceRequestTap2.setOnClickListener(null);
    choiceRequestTap2 = null;
  }
}
