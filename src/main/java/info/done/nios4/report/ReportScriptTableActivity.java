/*
 * Hosts the script report table screen. It places a ReportScriptTableFragment for the gguid from
 * the launching intent, owns the field editor that the fragment uses, and sets up an ad banner.
 * Back closes an open editor before leaving the screen.
 */
package info.done.nios4.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import info.done.nios4.Ads;
import info.done.nios4.R;
import info.done.nios4.editing.editor.CampoEditorManager;

public class ReportScriptTableActivity extends ReportBaseActivity {

	private CampoEditorManager editor;

	public static void startActivity(Context ctx, String gguid) {

		Intent i = new Intent(ctx, ReportScriptTableActivity.class);
		i.putExtra("gguid", gguid);
		ctx.startActivity(i);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_script_table);

		// The editor receives the saved state so it can restore itself after recreation.
		editor = new CampoEditorManager(
				this,
				savedInstanceState
		);

		// Added only on first creation; after recreation the fragment manager restores the
		// existing fragment.
		if (savedInstanceState == null) {

			ReportScriptTableFragment fragment = ReportScriptTableFragment.newInstance(
					getIntent().getStringExtra("gguid"));

			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, fragment)
					.commit();

		}

		// Pubblicità.
		Ads.setupBanner(this);

	}

	public CampoEditorManager getEditor() {
		return editor;
	}

	@Override
	public void onBackPressed() {

		// Scarto eventuale input.
		if (editor.isOpen()) {
			editor.close();
			return;
		}

		super.onBackPressed();

	}

}
