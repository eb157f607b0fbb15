package info.done.nios4.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import info.done.nios4.Ads;
import info.done.nios4.R;

import java.util.HashMap;

/**
 * Hosts the table of a report on its own screen, opened from the two-pane report screen.
 */
public class ReportTableActivity extends ReportBaseActivity {

	public static void startActivity(Context ctx, String gguid, HashMap<String, Object> params) {

		Intent i = new Intent(ctx, ReportTableActivity.class);
		i.putExtra("gguid", gguid);
		i.putExtra("parameters", params);
		ctx.startActivity(i);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_table);

		// After recreation the fragment manager restores the fragment.
		if (savedInstanceState == null) {

			@SuppressWarnings("unchecked")
			HashMap<String, Object> params = (HashMap<String, Object>) getIntent().getSerializableExtra("parameters");

			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, ReportTableFragment.newInstance(getIntent().getStringExtra("gguid"), params))
					.commit();

		}

		Ads.setupBanner(this);

	}

}
