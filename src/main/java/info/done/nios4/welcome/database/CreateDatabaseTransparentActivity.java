/*
 * Opens the database creation screen with a fade, but not when it is recreated from saved state,
 * and closes it with a fade on back.
 */
package info.done.nios4.welcome.database;

import android.os.Bundle;

import info.done.nios4.utils.ui.ActivityUtils;

public class CreateDatabaseTransparentActivity extends CreateDatabaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
            ActivityUtils.overrideTransitionOpenWithFade(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityUtils.overrideTransitionCloseWithFade(this);
    }
}
