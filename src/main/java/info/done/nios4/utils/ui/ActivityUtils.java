package info.done.nios4.utils.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import info.done.nios4.R;

public final class ActivityUtils {

    /**
     * To be called right after starting the activity (in onCreate): it fades in over the
     * previous one, which stays still.
     */
    public static void overrideTransitionOpenWithFade(Activity activity) {
        activity.overridePendingTransition(R.anim.popup_fade_in, R.anim.popup_none);
    }

    /**
     * To be called right after finish or onBackPressed: the activity fades out.
     */
    public static void overrideTransitionCloseWithFade(Activity activity) {
        activity.overridePendingTransition(R.anim.popup_none, R.anim.popup_fade_out);
    }

    /**
     * Keeps the orientation the activity has now until unlockOrientation.
     */
    public static void lockCurrentOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
