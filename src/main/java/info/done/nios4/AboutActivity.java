/*
 * Shows the about screen. On creation it fills in the version text and a build-date line, hides
 * the website and d_one links when their configured URLs are blank, and fades in. Link clicks open
 * configured URLs in a viewer or start an email chooser, and both close and back finish the screen
 * with a fade. As a reminder-notification receiver, it finishes itself before running a
 * notification's navigation callback with itself as the argument.
 */
package info.done.nios4;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import info.done.nios4.reminders.ReminderNotificationReceiverActivity;
import info.done.nios4.utils.ui.ActivityUtils;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.SynconeCampoView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AboutActivity extends ReminderNotificationReceiverActivity {

	/**
	 * ButterKnife.bind fills these in onCreate; the activity keeps the two link fields so their
	 * visibility can follow configuration.
	 */
	@BindView(R.id.version) TextView versionTextView;
	@BindView(R.id.version_build) TextView versionBuildTextView;
	@BindView(R.id.link_website) View linkWebsite;
	@BindView(R.id.link_d_one) View linkDOne;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Runs after setContentView, because binding looks up the annotated views in the inflated
		// layout.
		ButterKnife.bind(this);

		// Apre l'activity con la dissolvenza
		if (savedInstanceState == null)
			ActivityUtils.overrideTransitionOpenWithFade(this);

		// Setta i testi
		List<String> versionLines = new ArrayList<>();
		List<String> versionBuildLines = new ArrayList<>();
		versionLines.add(getString(R.string.VERSION_s, App.getAppVersionString(this)));
		try {
			// The timestamp is read by reflection, so any lookup or access failure ends in the
			// catch below, which shows "Unknown" instead of breaking the screen.
			Field nBuildTimestamp = BuildConfig.class.getField("BUILD_TIMESTAMP");
			// getLong(null) works because the field is static; the value is used as epoch
			// milliseconds.
			Date dBuildTimestamp = new Date(nBuildTimestamp.getLong(null));
			versionBuildLines.add("Build date: " + SynconeCampoView.dateAndTimeFormatForMode(SynconeCampoView.CampoMode.SHORT, true, true).format(dBuildTimestamp));
		} catch (Exception ex) {
			versionBuildLines.add("Build date: Unknown");
		}
		// Each list becomes one text, with one line per entry.
		versionTextView.setText(TextUtils.join("\n", versionLines));
		versionBuildTextView.setText(TextUtils.join("\n", versionBuildLines));

		// Nasconde i link non configurati
		ViewUtils.setVisibility(linkWebsite, StringUtils.isNotBlank(getString(R.string.config_website_url)));
		// Only the website and d_one links depend on non-blank config strings; this code never
		// hides the license, privacy and email links.
		ViewUtils.setVisibility(linkDOne, StringUtils.isNotBlank(getString(R.string.config_done_url)));
	}

	@Override
	protected void onStart() {
		super.onStart();
		App app = (App) getApplication();
		// Sent on every start, so returning from an opened link or the email app counts as a new
		// screen view.
		app.analyticsSendScreen("Informazioni app...");
	}

	private void openLink(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	private void sendEmail(String email) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		// SENDTO with a bare mailto: URI limits the handlers to apps that accept mailto links, and
		// the address travels in EXTRA_EMAIL as a one-element array.
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		startActivity(Intent.createChooser(intent, null));
	}

	@OnClick(R.id.link_website) void linkWebsite() {
		openLink(getString(R.string.config_website_url));
	}

	@OnClick(R.id.link_licenza) void linkLicenza() {
		openLink(getString(R.string.config_license_url));
	}

	@OnClick(R.id.link_privacy) void linkPrivacy() {
		openLink(getString(R.string.config_privacy_url));
	}

	@OnClick(R.id.link_d_one) void linkDOne() {
		openLink(getString(R.string.config_done_url));
	}

	@OnClick(R.id.link_d_one_email) void linkDOneEmail() {
		sendEmail(getString(R.string.config_done_email));
	}

	/**
	 * Goes through onBackPressed so the close button gets the same fade as the back key.
	 */
	@OnClick(R.id.close) void close() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Called after super.onBackPressed(), which closes the activity, so the fade applies to
		// that close.
		super.onBackPressed();
		ActivityUtils.overrideTransitionCloseWithFade(this);
	}


	// EVENTI: NOTIFICHE
	// =================

	@Override
	protected void notificationGoRequest(ReminderNotificationReceiverActivity.Callback callback) {
		// This screen is finished before the callback runs, so it is already closing when the
		// callback acts.
		finish();
		callback.go(this);
	}

}
