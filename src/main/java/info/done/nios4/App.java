/*
 * Sets up the application process and holds shared services for push tokens and analytics. On
 * creation it installs the security provider, logs the configuration, sets up notification
 * channels, sends the push token to the server, and then subscribes to login changes, which resend
 * the token. Push registration fetches the Firebase token asynchronously and posts it through
 * MasterWS, keeping the request so that a later call cancels it; the commercial variant also needs
 * a database seed. Analytics uses one lazily built shared tracker and sends hits only when the
 * enable flag is set; otherwise it just logs.
 */
package info.done.nios4;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.messaging.FirebaseMessaging;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

import info.done.nios4.master.Database;
import info.done.nios4.master.MasterWS;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.pn.PushNotificationService;
import info.done.syncone.Syncone;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class App extends MultiDexApplication {

	/**
	 * Static, so every caller shares one tracker; getAnalyticsTracker creates it on first use.
	 */
	private static Tracker analyticsTracker;

	/**
	 * Assigned only after a token has arrived and a request has been sent; a blank token leaves
	 * the field as it is.
	 */
	private MasterWS pnUpdateTokenOnServerRequest = null;
	private MasterWS pnUpdateCommercialTargetOnServerRequest = null;

	@Override
	public void onCreate() {
		super.onCreate();

		// Aggiorna il security provider
		try {
			// A failure is only logged, so startup continues without the provider update when Play
			// Services is not available.
			ProviderInstaller.installIfNeeded(this);
		} catch (Exception e) {
			Log.e("SecurityException", "Google Play Services not available.");
		}

		// Inizializza i sistemi ads
		Ads.initialize(this);

		// Log di avvio
		Timber.i("App started: %s", getString(R.string.app_name));
		Timber.i("PocketSell system: %s", getString(R.string.config_system));
		Timber.i("Uses assets template: %s", getResources().getBoolean(R.bool.config_template_from_assets) ? "yes" : "no");
		Timber.i("Analytics tracking ID: %s (%s)", getString(R.string.config_ga_tracking_id), getResources().getBoolean(R.bool.config_ga_enable) ? "enabled" : "disabled");

		// Inizializza i Notification Channels
		PushNotificationService.setupChannels(this);
		// Sent once at startup, before the EventBus registration below, so the current login state
		// is reported even if no login change follows.
		pnUpdateTokenOnServer();

		// Setta gli eventi
		EventBus.getDefault().register(this);
	}

	/**
	 * Delivered on the main thread for each login change, so the server sets or unsets the token
	 * to match the new state.
	 */
	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnUserLoginChanged(UserLoginManager.UserLoginChanged status) {
		pnUpdateTokenOnServer();
	}

	public static void pnAskNotificationPermission(Activity hostActivity) {
		// Chiede il permesso per le notifiche
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip
			// the request.
			Dexter
				.withActivity(hostActivity)
				.withPermission(Manifest.permission.POST_NOTIFICATIONS)
				.withListener(new BasePermissionListener() {
					@Override
					public void onPermissionDenied(PermissionDeniedResponse response) {
						// Only a denial that can still be asked again shows the explanation
						// dialog; permanent denials and grants do nothing here.
						if (!response.isPermanentlyDenied()) {
							AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(hostActivity);
							dialogBuilder.setMessage(hostActivity.getString(R.string.NOTIFICATIONS_PERMISSION_DENIED, hostActivity.getString(R.string.app_name)));
							dialogBuilder.setPositiveButton(R.string.NOTIFICATIONS_PERMISSION_DENIED_OK, null);
							dialogBuilder.show();
						}
					}
				})
				.check();
		}
	}

	/**
	 * Tells the server whether this device's push token belongs to a logged-in user: pn_token_set
	 * when logged in, pn_token_unset otherwise, together with the system, OS and device name.
	 */
	public void pnUpdateTokenOnServer() {
		// Cancella la chiamata precedente se esiste
		if (pnUpdateTokenOnServerRequest != null) {
			pnUpdateTokenOnServerRequest.cancel();
			pnUpdateTokenOnServerRequest = null;
		}

		// Invia il nuovo eventuale token
		FirebaseMessaging.getInstance().getToken()
				
			.addOnCompleteListener((task -> {

				// Esce in caso di errori
				if (!task.isSuccessful()) {
					Timber.w("Failed getting PN token");
					Timber.w(task.getException());
					return;
				}

				// Ottiene il token e lo invia al server
				boolean isLogged = UserLoginManager.isLogged(App.this);
				String token = task.getResult();
				// A blank token sends nothing and stores no request.
				if (StringUtils.isNotBlank(token)) {
					Timber.i("%s PN token on server: %s", (isLogged ? "Updating" : "Deleting"), token);
					try {
						MasterWS ws = new MasterWS(App.this, false, false, false);
						JSONObject jsonBody = new JSONObject();
						jsonBody.put("token", token);
						jsonBody.put("system", getString(R.string.config_system));
						jsonBody.put("dos", "Android");
						jsonBody.put("dmodel", getDeviceName());
						ws.request(isLogged ? "pn_token_set" : "pn_token_unset", null, jsonBody);
						// Kept so the next call can cancel this request.
						pnUpdateTokenOnServerRequest = ws;
					} catch (JSONException e) {
						Timber.e(e);
					}
				}

			}));
	}

	public void pnUpdateCommercialTargetOnServer(Database database) {
		pnUpdateCommercialTargetOnServer(database, null);
	}

	/**
	 * Registers the push token for commercial notifications under the database seed; when a
	 * Syncone is given, the seed comes from the getSeed variant that takes it.
	 */
	public void pnUpdateCommercialTargetOnServer(Database database, Syncone syncone) {

		// Esce se non c'è attiva la gestione delle notifiche commerciali
		Resources r = getResources();
		// Easy and white-label configurations skip commercial notifications entirely, as do
		// databases that are neither local nor admin, all before any token is fetched.
		if (r.getBoolean(R.bool.config_easy_version) || r.getBoolean(R.bool.config_white_label)) {
			return;
		}

		// Esce se il database non è né locale né admin
		if (!database.local && !database.admin) {
			return;
		}

		// Cancella la chiamata precedente se esiste
		if (pnUpdateCommercialTargetOnServerRequest != null) {
			pnUpdateCommercialTargetOnServerRequest.cancel();
			pnUpdateCommercialTargetOnServerRequest = null;
		}

		// Invia il nuovo eventuale token
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener((task -> {

			// Esce se il task non ha avuto successo
			if (!task.isSuccessful()) {
				return;
			}

			// Ottiene il token e l'identificativo nel quale andare
			String seed;
			if (syncone != null) {
				seed = database.getSeed(syncone);
			} else {
				seed = database.getSeed(this);
			}
			String token = task.getResult();
			// Nothing is sent unless both token and seed are non-blank.
			if (StringUtils.isNotBlank(token) && StringUtils.isNotBlank(seed)) {
				Timber.i("Commercial PN token on server (%s): %s", seed, token);
				try {
					// getOffset returns milliseconds for the current instant, daylight saving
					// included; dividing by 60000 gives minutes, so UTC+2 gives 7200000 / 60000 =
					// 120 and UTC-3:30 gives -210.
					long tzOffset = Math.round(TimeZone.getDefault().getOffset(new Date().getTime()) / 60000.0);
					MasterWS ws = new MasterWS(App.this, false, false, false);
					JSONObject jsonBody = new JSONObject();
					jsonBody.put("token", token);
					jsonBody.put("seed", seed);
					jsonBody.put("tz_offset", tzOffset);
					jsonBody.put("dos", "Android");
					jsonBody.put("dmodel", getDeviceName());
					ws.request("pn_commercial_token_set", null, jsonBody);
					pnUpdateCommercialTargetOnServerRequest = ws;
				} catch (JSONException e) {
					Timber.e(e);
				}
			}

		}));
	}

	/**
	 * Synchronized so concurrent first calls build one tracker. Advertising ID, automatic activity
	 * tracking and exception reporting are turned off, so only hits sent explicitly remain.
	 */
	private synchronized Tracker getAnalyticsTracker() {

		// Inizializza il tracker
		if (analyticsTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analyticsTracker = analytics.newTracker(getString(R.string.config_ga_tracking_id));
			analyticsTracker.enableAdvertisingIdCollection(false);
			analyticsTracker.enableAutoActivityTracking(false);
			analyticsTracker.enableExceptionReporting(false);
			analyticsTracker.setSessionTimeout(getResources().getInteger(R.integer.config_ga_session_timeout));
		}
		return analyticsTracker;
	}

	public void analyticsSendScreen(String name) {
		String message = String.format("Analytics screen \"%s\"", name);
		// When analytics is disabled, only a log line is written and the tracker is never created.
		if (getResources().getBoolean(R.bool.config_ga_enable)) {
			getAnalyticsTracker().setScreenName(name);
			getAnalyticsTracker().send(new HitBuilders.ScreenViewBuilder().build());
		} else {
			Timber.i(message + " (disabled)");
		}
	}

	public void analyticsSendEvent(String category, String action, String label) {
		String message = String.format("Analytics event \"%s\", \"%s\", \"%s\"", category, action, StringUtils.defaultIfBlank(label, "(no label)"));
		if (getResources().getBoolean(R.bool.config_ga_enable)) {
			HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
			builder.setCategory(category);
			builder.setAction(action);
			// A null label is left off the hit, while the log shows "(no label)" for null or blank
			// labels.
			if (label != null) {
				builder.setLabel(label);
			}
			getAnalyticsTracker().send(builder.build());
		} else {
			Timber.i(message + " (disabled)");
		}
	}

	/**
	 * Prefixes the manufacturer unless the model already starts with it (ignoring case) or the
	 * manufacturer is "unknown": "Acme" with "Z3" gives "Acme Z3", while "Acme" with "ACME Z3"
	 * gives "ACME Z3".
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER.trim();
		String model = Build.MODEL.trim();
		if (!StringUtils.startsWithIgnoreCase(model, manufacturer) && !manufacturer.equalsIgnoreCase("unknown")) {
			return manufacturer + " " + model;
		}
		return model;
	}

	public static String getAppVersionString(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return String.format(Locale.US, "%s.%d", info.versionName, info.versionCode);
		} catch (PackageManager.NameNotFoundException ignore) {
			return "?";
		}
	}

}
