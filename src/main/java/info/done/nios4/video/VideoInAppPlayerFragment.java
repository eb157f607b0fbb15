/*
 * Builds its own layout: a centred VideoView playing the url argument, with the title in white at
 * the bottom. While the fragment is resumed, a repeating task reports its index, position and
 * duration to the host every 250 ms. Pausing cancels that task and pauses playback. Playback is
 * restarted from position 0 by an OnVideoRestart event for its index, which is received only
 * between onStart and onStop. When a video ends, the host is asked to go to the next one.
 */
package info.done.nios4.video;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One page of the in-app video player: plays its video when VideoInAppActivity says it is the
 * current page, reports the progress to the activity and moves on to the next video at the end.
 */
public class VideoInAppPlayerFragment extends Fragment {

    /**
     * At 250 ms the host gets four progress reports a second.
     */
    private static final int PROGRESS_INTERVAL_MS = 250;

    private VideoView videoView;

    /**
     * The values are stored in the arguments Bundle so that they survive a recreation of the
     * fragment by the system.
     */
    public static VideoInAppPlayerFragment newInstance(int index, String title, String url) {
        VideoInAppPlayerFragment fragment = new VideoInAppPlayerFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("title", title);
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    private int getIndex() {
        return requireArguments().getInt("index");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        videoView = new VideoView(requireContext());
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView title = new TextView(requireContext());
        title.setText(requireArguments().getString("title"));
        title.setTextColor(Color.WHITE);
        root.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        videoView.setVideoURI(Uri.parse(requireArguments().getString("url")));
        videoView.setOnCompletionListener(mp -> {
            // The instanceof check is also false for a null activity, so a detached fragment does
            // nothing at completion.
            if (getActivity() instanceof VideoInAppActivity) ((VideoInAppActivity) getActivity()).goToNextVideo();
        });
        return root;
    }

    private final Runnable progressReporter = new Runnable() {
        @Override
        public void run() {
            // After onDestroyView the field is null, so a report that is still queued ends the
            // loop here.
            if (videoView == null) return;
            if (getActivity() instanceof VideoInAppActivity)
                ((VideoInAppActivity) getActivity()).setCurrentVideoProgress(getIndex(), videoView.getCurrentPosition(), videoView.getDuration());
            // The task re-posts itself on the view, and the chain runs until onPause removes it.
            videoView.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts one chain, and onPause removes all pending posts of it, so two chains
        // never overlap.
        videoView.post(progressReporter);
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.removeCallbacks(progressReporter);
        videoView.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        videoView = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoRestart(VideoInAppActivity.OnVideoRestart event) {
        // Every started page receives every event, so events for other indexes are ignored here.
        if (videoView == null || !event.isIndex(getIndex())) return;
        videoView.seekTo(0);
        if (event.willPlay()) videoView.start();
        else videoView.pause();
    }
}
