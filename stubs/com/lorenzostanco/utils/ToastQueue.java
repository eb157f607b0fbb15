// Stand-in for the com.lorenzostanco.utils library: toasts shown one after the other, never over each other.
package com.lorenzostanco.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayDeque;
import java.util.Queue;

/** Can be called from any thread; the toasts are made and shown on the main thread. */
public final class ToastQueue {

  private static final Handler MAIN = new Handler(Looper.getMainLooper());
  private static final Queue<Toast> QUEUE = new ArrayDeque<>();
  private static boolean showing;

  public static void enqueue(Context context, int resId, int duration) {
    enqueue(context, context.getString(resId), duration);
  }

  public static void enqueue(Context context, CharSequence text, int duration) {
    final Context app = context.getApplicationContext();
    MAIN.post(() -> {
      QUEUE.add(Toast.makeText(app, text, duration));
      if (!showing) showNext();
    });
  }

  private static void showNext() {
    Toast toast = QUEUE.poll();
    showing = toast != null;
    if (toast == null) return;
    toast.show();
    // Toast.LENGTH_LONG lasts 3.5 s, Toast.LENGTH_SHORT 2 s.
    MAIN.postDelayed(ToastQueue::showNext, toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
  }
}
