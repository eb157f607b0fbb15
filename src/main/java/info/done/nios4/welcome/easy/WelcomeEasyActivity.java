/*
 * Drives the easy welcome flow by swapping fragments in a single container. The slide screen comes
 * first, then the choice screen, then either the login form or the invitation signup form; signup
 * can go on to the privacy screen or back to a prefilled login. Fragments move the flow through
 * the activity's public methods and the Owner interface. While started, the activity listens on
 * the default EventBus for login changes. Once a user is logged in, it routes by how many cloud
 * databases are available.
 */
package info.done.nios4.welcome.easy;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.welcome.WelcomeSignupPrivacyFragment;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WelcomeEasyActivity extends AppCompatActivity implements WelcomeEasyInvitationFragment.Owner {
  public enum Choice { LOGIN, INVITATION }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_welcome_easy);
    // The first slide is added only on a fresh start. After recreation the fragment manager
    // restores the container itself, and adding the slide again would put a second fragment on
    // top.
    if (savedInstanceState == null) {
      showSlide(1);
    }
    App.pnAskNotificationPermission(this);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Pairs with the unregister in onStop, so login events reach this activity only while it is
    // started.
    EventBus.getDefault().register(this);
  }

  public void showSlide(int i) {
    // Passing true makes the slide the root entry, with no animation and no back-stack record, so
    // Back from the slide leaves the activity.
    loadFragment(WelcomeEasySlideFragment.newInstance(), true);
  }

  public void start() {
    loadFragment(WelcomeEasyChoiceFragment.newInstance());
  }

  public void welcomeChoice(Choice choice) {
    switch (choice) {
      case LOGIN:
        // Both forms go on the back stack, so Back returns to the choice screen.
        loadFragment(WelcomeEasyLoginFragment.newInstance());
        break;
      case INVITATION:
        loadFragment(WelcomeEasyInvitationFragment.newInstance());
        break;
    }
  }

  @Override
  public void loadLoginFragment(String email, String password) {
    // Pops the invitation entry synchronously, which restores the choice screen before the login
    // form is pushed. Back from login then returns to the choice screen, not to the signup form.
    getSupportFragmentManager().popBackStackImmediate();
    loadFragment(WelcomeEasyLoginFragment.newInstance(email, password));
  }

  @Override
  public void loadSignupPrivacyFragment(String email, String password) {
    // Pushed on top of the invitation form, so Back returns to it.
    loadFragment(WelcomeSignupPrivacyFragment.newInstance(email, password));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void OnUserLoginChanged(UserLoginManager.UserLoginChanged event) {
    if (UserLoginManager.isLogged(this)) {
      Map<String, Database> databases = DatabaseManager.getDatabasesCloudWithFilter(this);
      if (databases.size() > 1) {
        finishAndStartHomeActivity(true);
      } else if (databases.size() == 1) {
        DatabaseManager.setCurrentDatabaseLastUsedOrAny(this);
        finishAndStartHomeActivity(false);
      } else {
        UserLoginManager.logout(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.user_no_databases_available);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
      }
    }
  }

  private void loadFragment(Fragment fragment) {
    loadFragment(fragment, false);
  }

  /**
   * With first true, the fragment replaces the container silently and is not recorded. With first
   * false, it is animated both ways and added to the back stack, so Back reverses the replace.
   */
  private void loadFragment(Fragment fragment, boolean first) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    if (!first) {
      fragmentTransaction.setCustomAnimations(
          R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
      fragmentTransaction.addToBackStack(null);
    }
    fragmentTransaction.replace(R.id.container, fragment).commit();
  }

  private void finishAndStartHomeActivity(boolean openDatabaseSelection) {
    Intent intent = new Intent(this, HomeActivity.class);
    // CLEAR_TASK with NEW_TASK empties the task before home starts, so Back from home cannot
    // return to the welcome screens.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
    // True only when more than one database is available.
    intent.putExtra("openDatabaseSelection", openDatabaseSelection);
    startActivity(intent);
    finish();
  }

  @Override
  public void onStop() {
    // Unregistering mirrors onStart; otherwise a stopped activity would still try to show dialogs
    // and start activities.
    EventBus.getDefault().unregister(this);
    super.onStop();
  }
}
