package info.done.nios4.home;

import android.content.ContentValues;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.master.DatabaseManager;
import info.done.nios4.video.VideoInApp;
import info.done.nios4.video.VideoInAppEvent;
import info.done.nios4.video.VideoInAppLauncher;
import info.done.syncone.Syncone;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the fragments shown in the content area of HomeActivity: module screens and welcome
 * pages. They receive EventBus events while started, and a module screen launches the in-app
 * videos of its section once, as soon as the activity is ready for them.
 */
public class HomeFragment extends Fragment {

    @State boolean videoInAppLaunched = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A module opened while the activity is already running launches its videos here; on the
        // activity's own resume the activity asks, after its higher-priority launches.
        lauchVideoInAppIfReadyAndNeeded();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * The so_forms record of the module shown, or null for pages that are not a module.
     */
    public ContentValues getModuloInfo() {
        return null;
    }

    /**
     * Launches the videos tied to this module's section (the dashboard's by event, the others by
     * table and event), if the activity is ready, auto-launch is still on for them and they were
     * not launched by this fragment yet. Returns true when a launch was requested.
     */
    public boolean lauchVideoInAppIfReadyAndNeeded() {
        FragmentActivity activity = getActivity();
        ContentValues modulo = getModuloInfo();
        if (videoInAppLaunched || modulo == null || !(activity instanceof HomeActivity) || !((HomeActivity) activity).isActivityReadyForVideoInApp()) {
            return false;
        }
        int event = VideoInApp.getEventForModulo(modulo.getAsInteger("formtype"));
        String tablename = event == VideoInApp.EVENT_SECTION_DASHBOARD ? null : modulo.getAsString("tablename");
        Syncone syncone = DatabaseManager.getCurrentSyncone(activity);
        if (syncone == null || !VideoInAppEvent.shouldAutoLaunch(activity, tablename, event)) {
            return false;
        }
        videoInAppLaunched = VideoInAppLauncher.launch(activity, false, VideoInApp.getForModulo(syncone, modulo), tablename, event);
        return videoInAppLaunched;
    }
}
