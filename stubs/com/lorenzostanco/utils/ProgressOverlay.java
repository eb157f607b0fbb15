// Stand-in for the com.lorenzostanco.utils library: a modal spinner over the screen while work runs.
package com.lorenzostanco.utils;

import android.app.ProgressDialog;
import android.content.Context;

public final class ProgressOverlay {

  /** Shows an indeterminate spinner that the user can't dismiss; the caller dismisses it. */
  public static ProgressDialog show(Context context) {
    return ProgressDialog.show(context, null, null, true, false);
  }
}
