/*
 * Inflates every layout file in the resources folder inside a real activity and fails with the
 * list of layouts that threw, together with their errors.
 */
package info.done.nios4;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	/** Every layout of the app inflates in a screen with the app's theme: its views and their classes exist. */
	@Test
	public void everyLayoutInflates() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LayoutInflater inflater = activity.getLayoutInflater();
		List<String> broken = new ArrayList<>();
		// The path is relative to the working directory. If the folder is not there, list returns
		// null and the loop throws.
		for (String file : new File("src/main/res/layout").list()) {
			String name = file.replace(".xml", "");
			try {
				// A name with no matching resource gives id 0, and inflate then throws a
				// RuntimeException, which is recorded like any other failure.
				inflater.inflate(activity.getResources().getIdentifier(name, "layout", activity.getPackageName()), new FrameLayout(activity), true);
			} catch (RuntimeException e) {
				// Failures are collected instead of stopping at the first one, so one run reports
				// every broken layout.
				broken.add(name + ": " + e);
			}
		}
		assertTrue(broken.toString(), broken.isEmpty());
	}
}
