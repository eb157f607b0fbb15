/*
 * Fills TutorialActivity's view fields and accent color for ButterKnife, and wires a tap on the
 * step container to nextStepOrClose. unbind undoes all of this. The one-argument constructor
 * searches the activity's decor view; the other searches any given root view.
 */
package info.done.nios4.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class TutorialActivity_ViewBinding implements Unbinder {
    private TutorialActivity target;

    private View tutorialStepsView;

    public TutorialActivity_ViewBinding(TutorialActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each findRequired call fails with an error naming the field if the id is missing, or if the
     * typed variant finds a view of the wrong type.
     */
    public TutorialActivity_ViewBinding(final TutorialActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tutorial_steps, "field 'tutorialSteps' and method 'nextStepOrClose'");
        target.tutorialSteps = Utils.castView(view, R.id.tutorial_steps, "field 'tutorialSteps'", ViewGroup.class);
        tutorialStepsView = view;
        // The debouncing listener drops rapid repeat clicks, so a quick double tap is not handled
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.nextStepOrClose();
            }
        });
        target.tutorialDatabasesExpandIcon = Utils.findRequiredViewAsType(source, R.id.tutorial_databases_expand_icon, "field 'tutorialDatabasesExpandIcon'", ImageView.class);
        target.tutorialDatabasesExpandIconBg = Utils.findRequiredView(source, R.id.tutorial_databases_expand_icon_bg, "field 'tutorialDatabasesExpandIconBg'");
        target.syncIcon = Utils.findRequiredView(source, R.id.sync_icon, "field 'syncIcon'");
        target.remindersIcon = Utils.findRequiredView(source, R.id.reminders_icon, "field 'remindersIcon'");
        target.addonsButton = Utils.findRequiredView(source, R.id.addons_button, "field 'addonsButton'");
        target.addonsButtonDivider = Utils.findRequiredView(source, R.id.addons_button_divider, "field 'addonsButtonDivider'");
        Context context = source.getContext();
        target.accentColor = ContextCompat.getColor(context, R.color.accent);
    }

    @Override
    public void unbind() {
        // Clearing target first makes a second unbind throw IllegalStateException. The container
        // view is kept in its own field so its click listener can be removed here.
        TutorialActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tutorialSteps = null;
        target.tutorialDatabasesExpandIcon = null;
        target.tutorialDatabasesExpandIconBg = null;
        target.syncIcon = null;
        target.remindersIcon = null;
        target.addonsButton = null;
        target.addonsButtonDivider = null;

        tutorialStepsView.setOnClickListener(null);
        tutorialStepsView = null;
    }
}
