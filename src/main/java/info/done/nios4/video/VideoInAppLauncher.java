/*
 * Asks the master web service for the URLs of a set of video codes and, if any come back, opens
 * VideoInAppActivity on them. All launch overloads end in the last one, which checks that the list
 * is not empty and that the network is connected before sending the request. The request is
 * asynchronous: the returned true means a request was sent, not that a video will play. Titles
 * come from the matching local video descriptions, and each URL is used once.
 */
package info.done.nios4.video;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lorenzostanco.utils.Request;
import com.lorenzostanco.utils.ToastQueue;

import info.done.nios4.R;
import info.done.nios4.master.MasterWS;
import info.done.nios4.utils.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class VideoInAppLauncher {

    public static boolean launch(Context context, boolean showError, String... codes) {
        List<VideoInApp> list = new ArrayList<>();
        for (String code : codes) {
            // Builds videos from their codes only, so they carry no description, and their titles
            // come out null.
            list.add(new VideoInApp(code));
        }
        return launch(context, showError, list);
    }

    public static boolean launch(Context context, boolean showError, VideoInApp video) {
        return launch(context, showError, Collections.singletonList(video));
    }

    public static boolean launch(Context context, boolean showError, List<VideoInApp> videos) {
        return launch(context, showError, videos, null, VideoInApp.EVENT_NOTHING);
    }

    public static boolean launch(Context context, boolean showError, List<VideoInApp> videos, @Nullable String forTablename, int forEvent) {
        // An empty list returns false silently; a missing connection also returns false, with a
        // toast only when showError is set.
        if (videos.size() == 0) {
            return false;
        } else if (!NetworkUtils.isConnected(context)) {
            if (showError) {
                ToastQueue.enqueue(context, R.string.ERR_NOT_CONNECTED, Toast.LENGTH_SHORT);
            }
            return false;
        }

        HashMap<String, String> params = new HashMap<>();
        List<String> codes = new ArrayList<>();
        for (VideoInApp video : videos) {
            codes.add(video.code);
        }
        // Codes are joined with "|", so the codes "a" and "b" are sent as "a|b".
        params.put("code", StringUtils.join(codes, "|"));

        new MasterWS(context, true, showError, false)
                .addEventListener(new Request.EventListener<JSONObject>() {
                    @Override
                    public void onSuccess(String operation, JSONObject user) {
                        List<String> titles = new ArrayList<>();
                        List<String> urls = new ArrayList<>();

                        try {
                            JSONArray jsonVideos = user.getJSONArray("videos");

                            // A failing entry is skipped on its own; a missing "videos" array
                            // leaves both lists empty.
                            for (int i = 0; i < jsonVideos.length(); i++) {
                                try {
                                    String key = jsonVideos.getJSONObject(i).optString("code");
                                    String url = jsonVideos.getJSONObject(i).optString("url");
                                    // Blank and repeated URLs are skipped, so titles and urls stay
                                    // the same length and aligned by index.
                                    if (StringUtils.isNotBlank(url) && !urls.contains(url)) {
                                        String description = null;
                                        // The title is the description of the first local video
                                        // whose code matches, ignoring case, and null when none
                                        // matches.
                                        for (VideoInApp video : videos) {
                                            if (StringUtils.equalsIgnoreCase(video.code, key)) {
                                                description = video.description;
                                                break;
                                            }
                                        }

                                        titles.add(description);
                                        urls.add(url);
                                    }
                                } catch (Exception e) {
                                    // Do nothing
                                }
                            }
                        } catch (Exception e) {
                            // Do nothing
                        }

                        // When no usable URL came back, the activity is not started and the error
                        // toast depends on showError.
                        if (urls.isEmpty()) {
                            if (showError) {
                                ToastQueue.enqueue(context, R.string.ERR_RESOURCE_UNAVAILABLE, Toast.LENGTH_SHORT);
                            }
                        } else {
                            VideoInAppActivity.startActivityForURLs(context, titles, urls, forTablename, forEvent);
                        }
                    }
                })
                .request("video_inapp", params);

        return true;
    }

}
