// Stand-in for Firebase Crashlytics (a host service): it only logs what would be reported.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public void recordException(Throwable throwable) {
    Log.w("Crashlytics", "recorded exception", throwable);
  }

  public void setUserId(String id) {
    Log.i("Crashlytics", "user id: " + id);
  }

  public void setCustomKey(String key, String value) {
    Log.i("Crashlytics", key + ": " + value);
  }
}
