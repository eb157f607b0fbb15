package info.done.nios4.welcome;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.nios4.welcome.database.CreateDatabaseTransparentActivity;

import java.util.Map;

/**
 * First screen of a new user: three slides, then log-in or sign-up, or a local database without
 * an account. Any of them leads to the home screen.
 */
public class WelcomeActivity extends LoginActivity {
  private static final int REQUEST_CREATE_DATABASE = 4120;

  private ViewPager2 pager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    pager = findViewById(R.id.pager);
    pager.setAdapter(new FragmentStateAdapter(this) {
      @NonNull
      @Override
      public Fragment createFragment(int position) {
        return WelcomeSlideFragment.newInstance(position + 1);
      }

      @Override
      public int getItemCount() {
        return 3;
      }
    });
    // Once started, the flow's fragment replaces the slides, also after a recreation.
    ViewUtils.setVisibility(pager, getSupportFragmentManager().findFragmentById(R.id.container) == null);
    App.pnAskNotificationPermission(this);
  }

  @Override
  protected void showFirstFragment() {
    // the slides come first
  }

  @Override
  public void start() {
    ViewUtils.setVisibility(pager, false);
    super.start();
  }

  public void createLocalDatabase() {
    startActivityForResult(new Intent(this, CreateDatabaseTransparentActivity.class), REQUEST_CREATE_DATABASE);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_CREATE_DATABASE) {
      if (resultCode == RESULT_OK) {
        startHomeActivity(false);
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onLoggedIn() {
    // With one cloud database it becomes current; with several, home opens on the selection.
    Map<String, Database> databases = DatabaseManager.getDatabasesCloudWithFilter(this);
    if (databases.size() == 1) {
      DatabaseManager.setCurrentDatabaseLastUsedOrAny(this);
    }
    startHomeActivity(databases.size() > 1);
  }

  private void startHomeActivity(boolean openDatabaseSelection) {
    Intent intent = new Intent(this, HomeActivity.class);
    // Clears the task so Back from home cannot return to the welcome screens.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("openDatabaseSelection", openDatabaseSelection);
    startActivity(intent);
    finish();
  }
}
