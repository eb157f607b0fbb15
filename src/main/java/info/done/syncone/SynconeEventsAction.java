/*
 * Wraps a callback that takes an Activity and runs it on that activity's UI thread 100 ms after
 * run is called. Nothing is the empty action that events fall back to when they are given none.
 */
package info.done.syncone;

import android.app.Activity;
import android.os.Handler;

import androidx.annotation.NonNull;

/** Action to run on the UI thread of an activity, shortly after a sync event. */
public class SynconeEventsAction {
    public interface Runnable {
        void run(Activity activity);
    }
    final private Runnable runnable;

    public SynconeEventsAction(@NonNull Runnable runnable) {
        this.runnable = runnable;
    }

    public final void run(Activity activity) {
        activity.runOnUiThread(() -> {
            // The Handler is created inside the UI-thread task, so its no-argument constructor
            // binds it to that thread's looper and the delayed callback also runs there.
            final Handler handler = new Handler();
            handler.postDelayed(() -> runnable.run(activity), 100);
        });
    }

    public static final class Nothing extends SynconeEventsAction {
        public Nothing() {
            super(activity -> {
            });
        }
    }
}
