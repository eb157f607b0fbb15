/*
 * Hosts the report screens, starting from the report list and moving to a report's parameters and
 * then to its table or script output. The inflated layout decides the flow. If it has a second
 * container for parameters, parameter fragments go there and results open in separate activities.
 * Otherwise every step replaces the single container and is pushed on the back stack with
 * animations. One CampoEditorManager is shared with fragments through getEditor, and a back press
 * closes it before anything else happens.
 */
package info.done.nios4.report;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import info.done.nios4.Ads;
import info.done.nios4.R;
import info.done.nios4.editing.editor.CampoEditorManager;

import java.util.HashMap;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class ReportActivity extends ReportBaseActivity {
  private CampoEditorManager editor;

  private boolean hasDoubleContainer = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_report);
    ButterKnife.bind(this);

    // The presence of this container in the inflated layout is the only test for the two-pane
    // layout, so this must follow setContentView.
    hasDoubleContainer = findViewById(R.id.container_parameters) != null;

    // The editor gets the saved state so it can restore itself after the activity is recreated.
    editor = new CampoEditorManager(this, savedInstanceState);

    // The list is loaded only on a first start; after recreation the fragment manager restores its
    // fragments, and loading the list again would replace the restored screen.
    if (savedInstanceState == null) {
      loadFragment(ReportListFragment.newInstance(), true);
    }

    KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
      @Override
      public void onVisibilityChanged(boolean b) {
        // Looks in the container where a parameters fragment sits for this layout and hides its
        // bottom toolbar while the keyboard is shown (b true).
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(hasDoubleContainer ? R.id.container_parameters : R.id.container);
        if (currentFragment != null && currentFragment instanceof ReportParametersFragment) {
          ReportParametersFragment parametersFragment = (ReportParametersFragment) currentFragment;
          parametersFragment.setToolbarBottomVisibility(!b);
        }
      }
    });

    Ads.setupBanner(this);
  }

  public void startReport(String gguid) {
    loadFragment(ReportParametersFragment.newInstance(gguid));
  }

  /**
   * In the two-pane layout the table opens as its own activity, which leaves the list and
   * parameters in place; otherwise it replaces the current fragment.
   */
  public void startReportTable(String gguid, HashMap<String, Object> params) {
    if (hasDoubleContainer) {
      ReportTableActivity.startActivity(this, gguid, params);
    } else {
      loadFragment(ReportTableFragment.newInstance(gguid, params));
    }
  }

  public void startReportScript(String gguid) {
    if (hasDoubleContainer) {
      ReportScriptTableActivity.startActivity(this, gguid);
    } else {
      loadFragment(ReportScriptTableFragment.newInstance(gguid));
    }
  }

  public CampoEditorManager getEditor() {
    return editor;
  }

  public boolean hasDoubleContainer() {
    return hasDoubleContainer;
  }

  private void loadFragment(Fragment fragment) {
    loadFragment(fragment, false);
  }

  /**
   * With firstTime true the fragment goes into the main container with no animation and no back
   * stack entry. Later loads in the two-pane layout replace the parameters pane without a back
   * stack entry, so back leaves the activity. In one pane they animate and can be popped.
   */
  private void loadFragment(Fragment fragment, boolean firstTime) {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

    if (!firstTime && !hasDoubleContainer) {
      ft.setCustomAnimations(
              R.anim.fragment_enter, R.anim.fragment_exit,
              R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
      ft.addToBackStack(null);
    }

    // For example, startReport in the two-pane layout gives firstTime false and hasDoubleContainer
    // true, so the parameters fragment goes to container_parameters; the first list load always
    // goes to container.
    ft.replace(!firstTime && hasDoubleContainer ? R.id.container_parameters : R.id.container, fragment);
    ft.commit();
  }

  @Optional
  @OnClick(R.id.close)
  void close() {
    onBackPressed();
  }

  @Override
  public void onBackPressed() {
    // An open editor takes the back press, so it closes before any fragment is popped or the
    // activity ends.
    if (editor.isOpen()) {
      editor.close();
    } else {
      super.onBackPressed();
    }
  }
}
