/*
 * Shows or hides a demo banner inside the activity's ad_banner_wrapper frame, and the banner links
 * to the configured demo URL. It appears only when the URL is non-blank, the LANG string is "it",
 * and the current database is admin and either local or of cloud size "0". A click opens the same
 * URL that enabled it.
 */
package info.done.nios4;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class RcDemoUtils {

	public static void setupBanner(Activity activity) {

		// Ottiene la view main di base
		FrameLayout bannerLayout = activity.findViewById(R.id.ad_banner_wrapper);
		// Activities without the wrapper are left untouched.
		if (bannerLayout != null) {

			// Vede se mostrare il banner
			String url = activity.getResources().getString(R.string.config_rc_demo_link);
			boolean showBanner = StringUtils.isNotBlank(url);
			if (showBanner) {
				showBanner = "it".equals(activity.getResources().getString(R.string.LANG));
			}
			if (showBanner) {
				Database database = DatabaseManager.getCurrentDatabase(activity);
				showBanner = (database != null) && database.admin && (database.local || database.cloudSize.equals("0"));
				// A per-user-priced cloud database of size "0" also needs a non-zero demo user
				// quota: with quota 0 the banner is hidden, with quota 3 it stays. Reaching this
				// check means database is non-null, because showBanner is still true.
				if (showBanner && database.pricePerUser && !database.local && database.cloudSize.equals("0")) {
					if (database.cloudQuotaUsersDemo == 0) {
						showBanner = false;
					}
				}
			}

			// Mostra o nasconde il banner
			bannerLayout.removeAllViews();
			// The old views are removed just above, so repeated calls replace the banner instead
			// of stacking copies, and a hidden state leaves the wrapper empty.
			if (showBanner) {

				// Inserisce la view nel container
				View banner = LayoutInflater.from(activity).inflate(R.layout.include_rc_demo_bar, bannerLayout, false);
				banner.setOnClickListener(v -> {
					Intent siteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(siteIntent);
				});
				bannerLayout.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				// Mostra la view wrapper
				bannerLayout.setVisibility(View.VISIBLE);

			} else {

				// Nasconde completamente la view wrapper
				bannerLayout.setVisibility(View.GONE);
			}

		}
	}

}
