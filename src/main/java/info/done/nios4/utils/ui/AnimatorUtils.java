/*
 * Groups animator helpers; Listener is an AnimatorListenerAdapter with no overrides of its own.
 */
package info.done.nios4.utils.ui;

import android.animation.AnimatorListenerAdapter;

public final class AnimatorUtils {

    public static class Listener extends AnimatorListenerAdapter {
    }
}
