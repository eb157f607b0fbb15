/*
 * Saves the activity's pageIndex and pageSeekPosition into a Bundle and restores them from it,
 * chaining to the parent injector in both directions.
 */
package info.done.nios4.video;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class VideoInAppActivity$$Icepick<T extends VideoInAppActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.video.VideoInAppActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null state means nothing was saved, so the fields keep their initial values.
    if (state == null) {
      return;
    }
    target.pageIndex = H.getInt(state, "pageIndex");
    target.pageSeekPosition = H.getLong(state, "pageSeekPosition");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "pageIndex", target.pageIndex);
    H.putLong(state, "pageSeekPosition", target.pageSeekPosition);
  }
}
