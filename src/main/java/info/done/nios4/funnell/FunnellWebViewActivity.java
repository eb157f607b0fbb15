package info.done.nios4.funnell;

import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;
import info.done.nios4.utils.ui.ActivityUtils;
import info.done.nios4.utils.ui.ViewUtils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class FunnellWebViewActivity extends ReminderNotificationReceiverActivity {

  /**
   * Empty marker types posted as sticky events, so a subscriber that registers after this activity
   * finishes still receives the latest one.
   */
  public static class ActionUpgradeCloud { }
  public static class ActionAddons { }

  @BindView(R.id.webview_funnell) WebView webView;
  @BindView(R.id.webview_progress) View progress;

  /**
   * Stays null until the first page finishes; every later page finish updates it. It separates
   * loads the page makes on its own from taps by the user.
   */
  private Long onPageFinishedTime = null;

  public static void startActivity(final Context context, final String url, final String funnellBannerName) {
    final Intent intent = new Intent(context, FunnellWebViewActivity.class);
    intent.putExtra("url", url);
    intent.putExtra("funnellBannerName", funnellBannerName);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_funnell_web_view);
    ButterKnife.bind(this);

    // The fade is applied only on first creation, not when the activity is recreated from saved
    // state.
    if (savedInstanceState == null) {
      ActivityUtils.overrideTransitionOpenWithFade(this);
    }

    // A fixed zoom of 100 makes the page ignore the system font-size setting.
    webView.getSettings().setTextZoom(100);
    webView.getSettings().setJavaScriptEnabled(true);

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        if (url.startsWith("action://")) {
          final String action = url.substring(9);

          if (action.equals("upgrade-cloud")) {
            EventBus.getDefault().postSticky(new ActionUpgradeCloud());
          } else if (action.equals("add-ons")) {
            EventBus.getDefault().postSticky(new ActionAddons());
          }

          FunnellWebViewActivity.this.finish();
          return true;
        }

        // Example: a page finishes at 1000 ms. A redirect at 1200 ms gives 1000 < 700, false, and
        // loads inside the view. A tap at 1600 ms gives 1000 < 1100, true, and goes to an external
        // app. Before any page has finished, every URL loads inside.
        if (onPageFinishedTime != null && onPageFinishedTime < (new Date()).getTime() - 500) {
          try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
          } catch (ActivityNotFoundException e) {
            // No installed app handles this link; it is ignored.
          }
          // Returns true even when no app could open the link, so the web view never loads it
          // either.
          return true;
        }

        return false;
      }

      @Override
      public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        ViewUtils.setVisibility(progress, true);
      }

      @Override
      public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        onPageFinishedTime = (new Date()).getTime();
        ViewUtils.setVisibility(progress, false);
      }
    });

    final Uri.Builder url = Uri.parse(getIntent().getStringExtra("url")).buildUpon();
    url.appendQueryParameter("embed", "1");
    url.appendQueryParameter("lang", getString(R.string.LANG));
    webView.loadUrl(url.build().toString());
  }

  @Override
  protected void onStart() {
    super.onStart();

    ((App)getApplication()).analyticsSendScreen(
      String.format("Funnell web view: %s", getIntent().getStringExtra("funnellBannerName"))
    );
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Both back and finish() apply the closing fade, so every exit path animates the same way.
    ActivityUtils.overrideTransitionCloseWithFade(this);
  }

  @Override
  public void finish() {
    super.finish();
    ActivityUtils.overrideTransitionCloseWithFade(this);
  }

  @Override
  protected void notificationGoRequest(final ReminderNotificationReceiverActivity.Callback callback) {
    // Finishes this screen before handing control to the notification callback.
    finish();
    callback.go(this);
  }

}
