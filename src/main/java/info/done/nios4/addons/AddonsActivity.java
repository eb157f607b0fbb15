/*
 * Hosts the add-ons browser: a categories list plus a content pane showing either a splash or a
 * web view of the add-on catalogue. When the layout has a categories container, the categories
 * fragment sits in its own pane and the splash fills the content container. Otherwise the
 * categories fragment fills the content container, and the web view is pushed on the back stack
 * over it. The fragments call search, selectCategory and installAddon back on this activity.
 * Whether the last layout had the categories pane is kept across recreation so a layout switch can
 * be detected.
 */
package info.done.nios4.addons;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;
import info.done.nios4.utils.ui.ActivityUtils;

public class AddonsActivity extends ReminderNotificationReceiverActivity {

    /**
     * Whether the previous inflation of the layout had the categories pane; restored by Icepick so
     * onCreate can tell a switch of pane arrangement from a plain recreation. It starts false on a
     * fresh launch.
     */
    @State
    boolean hasCategoriesContainer;

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addons);
        ButterKnife.bind(this);
        Icepick.restoreInstanceState(this, savedInstanceState);

        // The layout resource decides the mode: only layouts that include categories_container
        // give the two-pane arrangement.
        boolean hasCategoriesContainer = findViewById(R.id.categories_container) != null;

        // The opening fade runs only on first creation, not when the activity is recreated after a
        // configuration change.
        if (savedInstanceState == null) {
            ActivityUtils.overrideTransitionOpenWithFade(this);
        }

        // True when the current layout's pane arrangement differs from the saved one; on a fresh
        // launch it is true only for the two-pane layout, since the field starts false.
        final boolean isBreakpointChanged = hasCategoriesContainer != this.hasCategoriesContainer;

        // Popping removes a web view pushed in single-pane mode, so the fragments can be rebuilt
        // for the new arrangement; on an empty back stack this does nothing.
        if (isBreakpointChanged) {
            // Clean back stack
            getSupportFragmentManager().popBackStackImmediate();
        }

        // Stored only after the comparison, so the next recreation compares against this layout.
        this.hasCategoriesContainer = hasCategoriesContainer;

        // Load categories and splash
        if (savedInstanceState == null || isBreakpointChanged) {
            // Two-pane: the categories get their own pane without title or splash (false), and the
            // splash goes into the content container. Single-pane: the categories, with title and
            // splash, fill the container. Neither transaction adds a back-stack entry.
            if (hasCategoriesContainer) {
                getSupportFragmentManager().beginTransaction().replace(R.id.categories_container, AddonsCategoriesFragment.newInstance(false)).commit();
                loadFragment(AddonsSplashFragment.newInstance(), false);
            } else {
                loadFragment(AddonsCategoriesFragment.newInstance(true), false);
            }
        }
    }

    public void search(final String search) {
        loadWebView(search, null);
    }

    public void selectCategory(final String category) {
        loadWebView(null, category);
    }

    /**
     * Callers pass exactly one of search or category as non-null. If the content container already
     * holds a web view fragment, it reloads with the new query in place. Otherwise a new one is
     * built with the current database's seed. In single-pane mode it is pushed on the back stack
     * so Back returns to the categories; in two-pane mode it replaces the splash with no back
     * entry.
     */
    private void loadWebView(String search, String category) {

        final Database database = DatabaseManager.getCurrentDatabaseNN(this);

        final Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.container);

        if (contentFragment instanceof AddonsWebViewFragment) {
            if (search != null) {
                ((AddonsWebViewFragment) contentFragment).search(search);
            } else {
                ((AddonsWebViewFragment) contentFragment).setCategory(category);
            }
        } else {
            loadFragment(AddonsWebViewFragment.newInstance(database.getSeed(this), search, category), !hasCategoriesContainer);
        }

    }

    /**
     * Only the "section" category gets the section confirmation message; any other or a null
     * category gets the permanent one. Confirming loads the package at url through the current
     * database's syncone and closes the activity; Cancel only dismisses the dialog.
     */
    public void installAddon(final String category, final String url) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage((category != null && category.equals("section")) ? R.string.ADDON_INSTALL_CONFIRM_SECTION : R.string.ADDON_INSTALL_CONFIRM_PERMANENT);
        builder.setNegativeButton(R.string.CANCEL, null);
        builder.setPositiveButton(R.string.OK, (dialog, which) -> {
            final Database database = DatabaseManager.getCurrentDatabaseNN(AddonsActivity.this);
            database.syncone(AddonsActivity.this).loadPackage(url, true);
            finish();
        });
        builder.show();

    }

    /**
     * With canGoBack the transaction goes on the back stack with animations for both the push and
     * the later pop; without it the container content is simply replaced.
     */
    private void loadFragment(final Fragment fragment, final boolean canGoBack) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (canGoBack) {
            transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
            transaction.addToBackStack(null);
        }
        transaction.replace(R.id.container, fragment).commit();
    }

    @SuppressWarnings("unused")
    @Optional
    @OnClick(R.id.close)
    void close() {
        onBackPressed();
    }

    /**
     * The close fade is set after the superclass call, so it replaces the default exit animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityUtils.overrideTransitionCloseWithFade(this);
    }

    @Override
    public void finish() {
        super.finish();
        ActivityUtils.overrideTransitionCloseWithFade(this);
    }

    /**
     * On a reminder notification request, this screen closes first and then the callback runs with
     * this activity as its context.
     */
    @Override
    protected void notificationGoRequest(final ReminderNotificationReceiverActivity.Callback callback) {
        finish();
        callback.go(this);
    }

}
