/*
 * Full-screen host for CreateDatabaseSettaggiUtentiFragment, with fade transitions when it opens
 * and closes. It forwards the boolean "pulsante" extra from its intent to the fragment. When
 * reminder notification navigation is requested, it closes itself first and then lets the callback
 * continue.
 */
package info.done.nios4.welcome.database;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import info.done.nios4.R;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;
import info.done.nios4.utils.ui.ActivityUtils;

public class CreateDatabaseSettaggiUtentiActivity extends ReminderNotificationReceiverActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_database_settaggi_utente);

        // After recreation the fragment manager restores the existing fragment. Running this block
        // only on first creation avoids replacing that fragment and repeating the opening fade.
        if (savedInstanceState == null) {
            ActivityUtils.overrideTransitionOpenWithFade(this);

            // If the extra is missing, the fragment receives false.
            boolean pulsante = getIntent().getBooleanExtra("pulsante", false);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, CreateDatabaseSettaggiUtentiFragment.newInstance(pulsante));
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityUtils.overrideTransitionCloseWithFade(this);
    }

    @Override
    public void finish() {
        super.finish();

        // Applied after every finish(), including the one in notificationGoRequest, so each close
        // uses the fade.
        ActivityUtils.overrideTransitionCloseWithFade(this);
    }

    @Override
    protected void notificationGoRequest(Callback callback) {
        // This screen is closed before the callback runs, and the callback still gets this
        // activity as its starting point.
        finish();

        callback.go(this);
    }
}
