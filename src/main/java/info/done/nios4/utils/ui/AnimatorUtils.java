package info.done.nios4.utils.ui;

import android.animation.Animator;

public final class AnimatorUtils {

    /**
     * Empty implementations, so callers override only the callbacks they need.
     */
    public static class Listener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
