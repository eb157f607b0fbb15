package info.done.nios4.welcome;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import info.done.nios4.R;
import info.done.nios4.master.UserLoginManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Log-in (or sign-up) asked by a screen of the app: it closes with RESULT_OK once a user is
 * logged in.
 */
public class LoginActivity extends AppCompatActivity implements WelcomeLoginFragment.Owner, WelcomeSignupFragment.Owner {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_welcome);
    // After recreation the FragmentManager restores the current fragment itself.
    if (savedInstanceState == null) {
      showFirstFragment();
    }
  }

  protected void showFirstFragment() {
    start();
  }

  public void start() {
    loadFragment(WelcomeLoginFragment.newInstance(), true);
  }

  @Override
  public void onStart() {
    super.onStart();
    EventBus.getDefault().register(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void OnUserLoginChanged(UserLoginManager.UserLoginChanged event) {
    // A log-out (the log-in fragment drops the old session first) is not a result.
    if (UserLoginManager.isLogged(this)) {
      onLoggedIn();
    }
  }

  protected void onLoggedIn() {
    setResult(RESULT_OK);
    finish();
  }

  @Override
  public void loadSignupFragment(String email, String password) {
    loadFragment(WelcomeSignupFragment.newInstance(email, password), false);
  }

  @Override
  public void loadSignupPrivacyFragment(String email, String password) {
    loadFragment(WelcomeSignupPrivacyFragment.newInstance(email, password), false);
  }

  /**
   * The first fragment is neither animated nor put on the back stack, so Back from it leaves.
   */
  protected void loadFragment(Fragment fragment, boolean first) {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    if (!first) {
      transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
      transaction.addToBackStack(null);
    }
    transaction.replace(R.id.container, fragment).commit();
  }

  @Override
  public void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }
}
