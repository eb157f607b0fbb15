/*
 * Plays a list of video URLs one page at a time, with the titles and URLs read from the intent
 * extras set by startActivityForURLs. Each page is a VideoInAppPlayerFragment, and a row of
 * progress bars has one bar per video. setCurrentVideoProgress and goToNextVideo let outside
 * callers move the current bar and the pager. Every page change is posted on the default EventBus
 * as OnVideoRestart, with play set to true only for the selected index. When the screen is opened
 * for a table or event, a checkbox and a closing dialog let the user turn off auto launch through
 * VideoInAppEvent.
 */
package info.done.nios4.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.R;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;
import info.done.nios4.utils.ui.PopupActivity;
import info.done.nios4.utils.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class VideoInAppActivity extends PopupActivity {

    @BindView(R.id.progress_wrapper)
    LinearLayout progressWrapper;
    @BindView(R.id.pager)
    ViewPager2 pager;
    @BindView(R.id.hide_wrapper)
    View hideWrapper;
    @BindView(R.id.hide)
    CheckBox hide;

    /**
     * One bar per video, in the same order as the URLs; they are created in onCreate before any
     * page is selected.
     */
    private ProgressBar[] progresses;

    @State
    int pageIndex = 0;
    @State
    long pageSeekPosition = 0;

    public static void startActivityForURLs(Context context, List<String> videoTitles, List<String> videoURLs) {
        startActivityForURLs(context, videoTitles, videoURLs, null, 0);
    }

    /**
     * The lists are copied into ArrayList because putStringArrayListExtra only accepts that type.
     */
    public static void startActivityForURLs(Context context, List<String> videoTitles, List<String> videoURLs, @Nullable String forTablename, int forEvent) {
        Intent intent = new Intent(context, VideoInAppActivity.class);
        intent.putStringArrayListExtra("videoTitles", new ArrayList<>(videoTitles));
        intent.putStringArrayListExtra("videoURLs", new ArrayList<>(videoURLs));
        intent.putExtra("forTablename", forTablename);
        intent.putExtra("forEvent", forEvent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_inapp);
        Icepick.restoreInstanceState(this, savedInstanceState);
        ButterKnife.bind(this);

        // The bars must exist before the adapter is set, because page selection calls setProgress,
        // which walks every bar.
        progresses = new ProgressBar[getVideoCount()];
        for (int i = 0; i < getVideoCount(); i++) {
            progresses[i] = (ProgressBar)getLayoutInflater().inflate(R.layout.item_video_inapp_progress, progressWrapper, false);
            progressWrapper.addView(progresses[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }

        pager.setAdapter(new PagerAdapter());
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Resets the newly selected bar to empty (max 0) until its player reports a
                // length.
                setProgress(position, 0, 0);

                // Posts one event per video; only the selected index gets play=true, so the other
                // pages are told not to play.
                for (int i = 0; i < getVideoCount(); i++) {
                    EventBus.getDefault().post(new OnVideoRestart(i, i == position));
                }
            }
        });

        setupHideCheckbox();
    }

    private void setupHideCheckbox() {
        // Setup hide checkbox view
        ViewUtils.setVisibility(hideWrapper, isForTableEvent());
        // The listener is removed before setChecked, so syncing the box does not write the
        // preference back.
        hide.setOnCheckedChangeListener(null);
        // The box means "hide", so it is checked when auto launch is off.
        hide.setChecked(!VideoInAppEvent.shouldAutoLaunch(this, getForTablename(), getForEvent()));
        hide.setOnCheckedChangeListener((buttonView, isChecked) -> {
            VideoInAppEvent.setAutoLaunch(this, getForTablename(), getForEvent(), !isChecked);
        });
    }

    private int getVideoCount() {
        return getVideoURLs().size();
    }

    private List<String> getVideoTitles() {
        return getIntent().getStringArrayListExtra("videoTitles");
    }

    private List<String> getVideoURLs() {
        return getIntent().getStringArrayListExtra("videoURLs");
    }

    private String getForTablename() {
        return getIntent().getStringExtra("forTablename");
    }

    private int getForEvent() {
        return getIntent().getIntExtra("forEvent", VideoInApp.EVENT_NOTHING);
    }

    /**
     * The dashboard counts even without a table name; any other case needs both a table name and a
     * real event.
     */
    private boolean isForTableEvent() {
        if (getForEvent() == VideoInApp.EVENT_SECTION_DASHBOARD) {
            return true;
        } else {
            return StringUtils.isNotBlank(getForTablename()) && getForEvent() != VideoInApp.EVENT_NOTHING;
        }
    }

    /**
     * Earlier bars are shown full, later ones empty, and the current one shows position of length.
     * For example, with 3 videos, index 1, position 30 and length 100, the bars read 1/1, 30/100
     * and 0/1.
     */
    private void setProgress(int index, long position, long length) {
        for (int i = 0; i < progresses.length; i++) {
            long actualPosition = i == index ? position : (i < index ? 1 : 0);
            long actualLength = i == index ? length : 1;
            // setMax is called only when the maximum actually changes.
            if (progresses[i].getMax() != actualLength) {
                progresses[i].setMax((int) actualLength);
            }
            progresses[i].setProgress((int) actualPosition);
        }
    }

    public void setCurrentVideoProgress(int index, long position, long length) {
        // Reports for any page other than the visible one are ignored.
        if (index == pager.getCurrentItem()) {
            setProgress(pager.getCurrentItem(), position, length);
        }
    }

    /**
     * On the last video this closes the screen through onBackPressed, which may show the
     * auto-launch dialog first.
     */
    public void goToNextVideo() {
        if (pager.getCurrentItem() < getVideoCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        } else {
            onBackPressed();
        }
    }

    @OnClick(R.id.close)
    void close() {
        if (pager.getCurrentItem() < getVideoCount() - 1) {
            goToNextVideo();
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onBackPressed() {
        // The dialog appears only while auto launch is still on; otherwise back closes the screen
        // at once.
        if (isForTableEvent() && VideoInAppEvent.shouldAutoLaunch(this, getForTablename(), getForEvent())) {
            // Do not auto launch again
            View view = getLayoutInflater().inflate(R.layout.dialog_video_inapp_close, null);
            CheckBox hide = view.findViewById(R.id.hide);
            hide.setOnCheckedChangeListener((buttonView, isChecked) -> {
                VideoInAppEvent.setAutoLaunch(this, getForTablename(), getForEvent(), !isChecked);
                // Re-syncs the screen's own checkbox with the choice made in the dialog.
                setupHideCheckbox();
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Dismissing the dialog leaves the activity open; only the CLOSE button closes it.
            builder.setCancelable(true);
            builder.setView(view);
            builder.setPositiveButton(R.string.CLOSE, (dialog, which) -> {
                super.onBackPressed();
            });
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void notificationGoRequest(ReminderNotificationReceiverActivity.Callback callback) {
        // The activity is finished before the callback navigates, with the activity still passed
        // in as the context.
        finish();
        callback.go(this);
    }

    /**
     * Page-change message: index identifies the page, and play tells that page whether to start.
     */
    public static class OnVideoRestart {

        private final int index;
        private final boolean play;

        public OnVideoRestart(int index, boolean play) {
            this.index = index;
            this.play = play;
        }

        public boolean isIndex(int index) {
            return this.index == index;
        }

        public boolean willPlay() {
            return this.play;
        }

    }

    private class PagerAdapter extends FragmentStateAdapter {

        public PagerAdapter() {
            super(VideoInAppActivity.this);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // The title is null when the title list is shorter than the URL list.
            return VideoInAppPlayerFragment.newInstance(
                    position,
                    position < getVideoTitles().size() ? getVideoTitles().get(position) : null,
                    getVideoURLs().get(position)
            );
        }

        @Override
        public int getItemCount() {
            return getVideoCount();
        }

    }

}
