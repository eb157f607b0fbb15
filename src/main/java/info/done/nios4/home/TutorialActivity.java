/*
 * Shows the tutorial over the home screen one step at a time. Each step is a child of one
 * container, and only a step's opacity decides whether it is showing. A tap on the container moves
 * to the next step, and a tap on the last step closes the activity. Back moves to the previous
 * step. Every step change posts a ToggleSidebarRequest on the default EventBus, so the home screen
 * opens or closes its sidebar underneath.
 */
package info.done.nios4.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import info.done.nios4.R;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.utils.ui.ActivityUtils;
import info.done.nios4.utils.ui.DrawableUtils;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;

import org.greenrobot.eventbus.EventBus;

public class TutorialActivity extends AppCompatActivity {
    @BindView(R.id.tutorial_steps) ViewGroup tutorialSteps;
    @BindView(R.id.tutorial_databases_expand_icon) ImageView tutorialDatabasesExpandIcon;
    @BindView(R.id.tutorial_databases_expand_icon_bg) View tutorialDatabasesExpandIconBg;
    @BindView(R.id.sync_icon) View syncIcon;
    @BindView(R.id.reminders_icon) View remindersIcon;
    @BindView(R.id.addons_button) View addonsButton;
    @BindView(R.id.addons_button_divider) View addonsButtonDivider;
    @BindColor(R.color.accent) int accentColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        ButterKnife.bind(this);
        // The fade is applied only on first creation, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            ActivityUtils.overrideTransitionOpenWithFade(this);
        }

        Syncone syncone = DatabaseManager.getCurrentSyncone(this);
        boolean hasAdminSettings = syncone != null && syncone.hasAdminSettings();

        boolean isDatabaseSelected = HomeUtils.isSyncAndRemindersIconsVisible(DatabaseManager.getCurrentDatabase(this));
        ViewUtils.setVisibility(syncIcon, isDatabaseSelected);
        ViewUtils.setVisibility(remindersIcon, isDatabaseSelected);

        boolean enableAddons = getResources().getBoolean(R.bool.config_enable_addons);
        ViewUtils.setVisibility(addonsButton, enableAddons);
        ViewUtils.setVisibility(addonsButtonDivider, enableAddons);

        // Every step starts visible but fully transparent, so getCurrentStep can find the shown
        // step by alpha alone.
        for (int i = 0; i < tutorialSteps.getChildCount(); i++) {
            tutorialSteps.getChildAt(i).setAlpha(0);
            tutorialSteps.getChildAt(i).setVisibility(View.VISIBLE);
        }
        // Index 3 is removed before index 2 so the second removal is not shifted. For example,
        // with five steps and no admin settings, the original steps 0, 1 and 4 remain. The layout
        // needs at least four steps.
        if (!hasAdminSettings || !enableAddons) {
            tutorialSteps.removeViewAt(3);
        }
        if (!hasAdminSettings) {
            tutorialSteps.removeViewAt(2);
        }

        // Element 0 colors the expand icon's background shape and element 1 tints the icon;
        // syncone may be null here.
        int[] dynamicColors = HomeUtils.getDatabaseColors(this, syncone);
        DrawableUtils.setShapeSolidColor(tutorialDatabasesExpandIconBg.getBackground(), dynamicColors[0]);
        tutorialDatabasesExpandIcon.setColorFilter(dynamicColors[1]);

        showStep(0);
    }

    private void showStep(int index) {
        int currentStep = getCurrentStep();
        if (currentStep != index) {
            View step = tutorialSteps.getChildAt(currentStep);
            // An alpha between 0.01 and 0.99 means the step is already mid-fade, so no new
            // animation is started on it.
            if (step.getAlpha() < 0.01f || step.getAlpha() > 0.99f) {
                step.animate().alpha(0);
            }
        }

        View step = tutorialSteps.getChildAt(index);
        if (step.getAlpha() < 0.01f || step.getAlpha() > 0.99f) {
            step.animate().alpha(1);
        }

        boolean enableSidebar = sidebarRequiredUnderneath(index);
        boolean openSidebarDatabases = sidebarRequiredUnderneathDatabases(index);
        EventBus.getDefault().post(new HomeActivity.ToggleSidebarRequest(enableSidebar, openSidebarDatabases));
    }

    /**
     * Returns the first step that is not fully transparent, or 0 if all are. During a fade, the
     * outgoing earlier step may still be returned.
     */
    private int getCurrentStep() {
        for (int i = 0; i < tutorialSteps.getChildCount(); i++) {
            if (tutorialSteps.getChildAt(i).getAlpha() > 0.01f) {
                return i;
            }
        }
        return 0;
    }

    /**
     * A SIDEBAR or DATABASES tag means the sidebar must be open under this step; untagged steps
     * need none.
     */
    private boolean sidebarRequiredUnderneath(int index) {
        Object tag = tutorialSteps.getChildAt(index).getTag();
        return tag != null && (tag.equals("SIDEBAR") || tag.equals("DATABASES"));
    }

    private boolean sidebarRequiredUnderneathDatabases(int index) {
        Object tag = tutorialSteps.getChildAt(index).getTag();
        return tag != null && tag.equals("DATABASES");
    }

    @OnClick(R.id.tutorial_steps)
    void nextStepOrClose() {
        int currentStep = getCurrentStep();
        if (currentStep == tutorialSteps.getChildCount() - 1) {
            close();
        } else {
            showStep(currentStep + 1);
        }
    }

    /**
     * Turns the sidebar off before finishing so it does not stay open after the tutorial.
     */
    private void close() {
        EventBus.getDefault().post(new HomeActivity.ToggleSidebarRequest(false));
        finish();
        ActivityUtils.overrideTransitionCloseWithFade(this);
    }

    @Override
    public void onBackPressed() {
        // On the first step, back leaves the activity with a fade.
        int currentStep = getCurrentStep();
        if (currentStep == 0) {
            super.onBackPressed();
            ActivityUtils.overrideTransitionCloseWithFade(this);
        } else {
            showStep(currentStep - 1);
        }
    }
}
