/*
 * Ad hooks: initialization does nothing, and banner setup shows the demo banner through
 * RcDemoUtils.
 */
package info.done.nios4;

import android.app.Activity;
import android.content.Context;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class Ads {

	public static void initialize(Context context) {
	}

	public static void setupBanner(Activity activity) {
		// Banner demo
		RcDemoUtils.setupBanner(activity);
	}

}
