/*
 * Decides, from a launch counter kept in the private "FUNNELL" shared preferences, when a
 * promotional banner is due, and shows it as a dialog. Each call to countLaunchesAndGetBanner
 * counts one launch, so it should run once per launch. Its non-null result goes to showBanner.
 * showBanner inflates the dialog layout, colours it from the banner's colour strings, sends the
 * main button to FunnellWebViewActivity with the banner's url, and sends the optional link to
 * linkActivity. Banner objects are immutable data read from FunnellBanners.BANNERS.
 */
package info.done.nios4.funnell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.utils.ui.ViewUtils;

/**
 * Counts the launches of the home screen and, every FunnellBanners.SHOW_EVERY_LAUNCHES launches,
 * shows the next banner of FunnellBanners, in turn.
 */
public final class Funnell {

  public static class Banner {
    final String name;
    /**
     * title, button, image and link are resource ids passed to setText and setImageResource; a
     * link of 0 leaves the layout's own link text.
     */
    final int title, button, image, link;
    /**
     * The two colours go through Color.parseColor, which throws IllegalArgumentException on a
     * string it cannot parse, such as one without the leading "#".
     */
    final String backgroundColor, textColor, url;
    final Class<? extends Activity> linkActivity;

    public Banner(String name, int title, int button, int image, String backgroundColor, String textColor, String url) {
      // Leaves link at 0 and linkActivity null, so showBanner hides the link view.
      this(name, title, button, image, backgroundColor, textColor, url, 0, null);
    }

    /**
     * link is the text of a second choice that opens linkActivity instead of the web page.
     */
    public Banner(String name, int title, int button, int image, String backgroundColor, String textColor, String url, int link, Class<? extends Activity> linkActivity) {
      this.name = name;
      this.title = title;
      this.button = button;
      this.image = image;
      this.backgroundColor = backgroundColor;
      this.textColor = textColor;
      this.url = url;
      this.link = link;
      this.linkActivity = linkActivity;
    }
  }

  /**
   * Counts this launch; returns the banner due now, or null. Example: with SHOW_EVERY_LAUNCHES 5,
   * launch 5 gives the first banner, launch 10 the second.
   */
  public static Banner countLaunchesAndGetBanner(Context context) {
    SharedPreferences sp = context.getSharedPreferences("FUNNELL", Context.MODE_PRIVATE);
    // A missing key reads as 0, so the first launch stores 1; apply writes in the background.
    int launches = sp.getInt("launches", 0) + 1;
    sp.edit().putInt("launches", launches).apply();
    if (launches % FunnellBanners.SHOW_EVERY_LAUNCHES != 0) {
      return null;
    }
    // With SHOW_EVERY_LAUNCHES 5 and three banners, launch 20 gives index (4 - 1) % 3 = 0, so the
    // cycle wraps back to the first banner.
    return FunnellBanners.BANNERS[(launches / FunnellBanners.SHOW_EVERY_LAUNCHES - 1) % FunnellBanners.BANNERS.length];
  }

  public static void showBanner(final Activity activity, final Banner banner) {
    // No parent is given because the view becomes the dialog's content below.
    View view = LayoutInflater.from(activity).inflate(R.layout.dialog_funnell_banner, null);
    int textColor = Color.parseColor(banner.textColor);
    view.setBackgroundColor(Color.parseColor(banner.backgroundColor));
    ((ImageView) view.findViewById(R.id.image)).setImageResource(banner.image);
    TextView title = view.findViewById(R.id.title);
    title.setText(banner.title);
    title.setTextColor(textColor);
    TextView button = view.findViewById(R.id.button);
    button.setText(banner.button);
    TextView link = view.findViewById(R.id.link);
    link.setTextColor(textColor);
    // Visibility depends on linkActivity, not on link text, so a banner with an activity but link
    // 0 shows the layout's default text.
    ViewUtils.setVisibility(link, banner.linkActivity != null);
    if (banner.link != 0) {
      link.setText(banner.link);
    }

    // The dialog is built before the listeners because both listeners need it to dismiss it before
    // starting the next screen.
    final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(true).show();

    button.setOnClickListener(v -> {
      dialog.dismiss();
      FunnellWebViewActivity.startActivity(activity, banner.url, banner.name);
    });
    link.setOnClickListener(v -> {
      dialog.dismiss();
      activity.startActivity(new Intent(activity, banner.linkActivity));
    });

    ((App) activity.getApplication()).analyticsSendScreen("Funnell banner: " + banner.name);
  }
}
