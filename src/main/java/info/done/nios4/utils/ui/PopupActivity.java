/*
 * Activity base that changes layout on tablets, as given by the is_tablet boolean resource. There
 * it shows the layout inside a centred card with rounded corners over an overlay colour, slides
 * the card up from below the screen on open and slides it down on back. On other devices the
 * layout is set as usual. setContentView decides the branch; isPopup and popupContainer record it,
 * and onBackPressed relies on popupContainer being null outside the tablet branch. isRestoring is
 * set in onCreate, so super.onCreate must run before setContentView for the opening slide to be
 * decided correctly.
 */
package info.done.nios4.utils.ui;

import android.animation.Animator;
import android.graphics.Outline;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;

import info.done.nios4.R;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;

public abstract class PopupActivity extends ReminderNotificationReceiverActivity {
    /**
     * Stays null unless the tablet branch of setContentView ran; onBackPressed uses this to choose
     * between the slide and a plain back.
     */
    private MaxHeightFrameLayout popupContainer = null;
    /**
     * Filled only in the tablet branch, together with popupContainer; its screen height sets the
     * slide distance both ways.
     */
    private DisplayMetrics displayMetrics;
    private boolean isPopup = false;
    private boolean isRestoring = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the activity is being recreated, and then setContentView skips the
        // opening slide.
        isRestoring = (savedInstanceState != null);
    }

    @Override
    public void setContentView(int layoutResID) {

        if(!getResources().getBoolean(R.bool.is_tablet)) {
            isPopup = false;
            super.setContentView(layoutResID);
        } else {
            isPopup = true;
            // It's possible to add a background color to the activity
            FrameLayout activityLayout = new FrameLayout(this);
            int transparentColorTmp = ResourcesCompat.getColor(getResources(), R.color.overlay, getTheme());
            activityLayout.setBackgroundColor(transparentColorTmp);

            // The card is popupSize wide, its height is capped at popupSize, and it has
            // popupMargin above and below.
            int popupSize = getResources().getDimensionPixelSize(R.dimen.popup_container_size);
            int popupMargin = getResources().getDimensionPixelSize(R.dimen.popup_container_margin);
            this.popupContainer = new MaxHeightFrameLayout(this);
            this.popupContainer.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.background, getTheme()));
            this.popupContainer.setMaxHeight(popupSize);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(popupSize, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            layoutParams.setMargins(0, popupMargin, 0, popupMargin);
            activityLayout.addView(this.popupContainer, layoutParams);

            // The subclass layout is inflated into the card. The setContentView call that follows
            // takes a View, so it reaches the base implementation rather than recursing into this
            // override.
            LayoutInflater.from(this).inflate(layoutResID, this.popupContainer, true);

            // Apply the whole layout (activity) as content of the activity window
            setContentView(activityLayout);

            displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


            if(!isRestoring) {
                // Modify opening animation
                ActivityUtils.overrideTransitionOpenWithFade(this);
                // The card starts one screen height below its place. After a delay of one
                // animation duration, it slides back to 0 over the same duration.
                this.popupContainer.setTranslationY(displayMetrics.heightPixels);
                this.popupContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PopupActivity.this.popupContainer.clearAnimation();
                        PopupActivity.this.popupContainer.animate().translationY(0).setDuration(getResources().getInteger(R.integer.popup_animation_duration));
                    }
                }, getResources().getInteger(R.integer.popup_animation_duration));
            }

            // Round corners of popup_container
            popupContainer.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), getResources().getDimension(R.dimen.popup_border_radius));
                }
            });
            // Clipping to the rounded outline makes the card's child content follow the corners
            // too.
            popupContainer.setClipToOutline(true);
        }
    }

    public boolean isPopup() {
        return isPopup;
    }

    @Override
    public void onBackPressed() {
        // Give nice closing animation
        if(this.popupContainer != null) {
            // Back first slides the card off-screen; the real back handling and the fade
            // transition run only when the slide ends.
            this.popupContainer.animate().translationY(displayMetrics.heightPixels).setDuration(getResources().getInteger(R.integer.popup_animation_duration))
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) { }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Calling through PopupActivity.super reaches the inherited back
                            // handling, not this override, so the slide does not start again.
                            PopupActivity.super.onBackPressed();
                            // restore fade animation on close
                            ActivityUtils.overrideTransitionCloseWithFade(PopupActivity.this);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) { }
                    });
        } else {
            super.onBackPressed();
        }
    }
}
