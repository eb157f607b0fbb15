/*
 * Saves and restores WelcomeSignupFragment's signupEmail and signupPassword in a Bundle through
 * HELPER, which is built with the H key prefix and an empty bundler map.
 */
package info.done.nios4.welcome;

public class WelcomeSignupFragment$$Icepick<T extends info.done.nios4.welcome.WelcomeSignupFragment> extends icepick.Injector.Object<T> {
  private static final java.lang.String H = "info.done.nios4.welcome.WelcomeSignupFragment$$Icepick.";
  private static final java.util.Map<java.lang.String, icepick.Bundler<?>> BUNDLERS = new java.util.HashMap<java.lang.String, icepick.Bundler<?>>();
  private static final icepick.Injector.Helper HELPER = new icepick.Injector.Helper(H, BUNDLERS);

  @Override public void restore(T target, android.os.Bundle state) {
    // A null state means nothing was saved, so the fields keep the values they already hold.
    if (state == null) {
      return;
    }
    // The subclass fields are set before super.restore, while save calls super.save first.
    target.signupEmail = HELPER.getString(state, "signupEmail");
    target.signupPassword = HELPER.getString(state, "signupPassword");
    super.restore(target, state);
  }
  @Override public void save(T target, android.os.Bundle state) {
    super.save(target, state);
    HELPER.putString(state, "signupEmail", target.signupEmail);
    HELPER.putString(state, "signupPassword", target.signupPassword);
  }
}
