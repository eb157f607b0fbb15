/*
 * Shows the free-trial cloud dialog over the given activity. The dialog is built and shown at
 * once. When the current database is local and has a non-blank seed, a product request runs in the
 * background and replaces the trial text once it answers. The link, accept and decline buttons are
 * wired only after the dialog exists, because two of them capture it.
 */
package info.done.nios4.funnell;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorenzostanco.utils.Request;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.MasterWS;
import info.done.nios4.purchase.PurchaseCloudActivity;
import info.done.nios4.utils.locale.LocaleUtils;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class FunnellCloudZero {

  public static void showBanner(final Activity activity) {
    // The layout is inflated with a null parent, so its root layout params are not applied; the
    // width is set on the dialog window further down instead.
    final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_funnell_cloud_zero, null);
    ((TextView)view.findViewById(R.id.link)).setText(R.string.FUNNELL_PROVA_GRATIS_LINK);

    final Database db = DatabaseManager.getCurrentDatabase(activity);

    if (db != null && db.local) {
      final String seed = db.getSeed(activity);

      if (StringUtils.isNotBlank(seed)) {
        final TextView text = (TextView)view.findViewById(R.id.prova_gratis_text);
        // Clears the layout's default text with two blank lines while the request runs. Both
        // callbacks below overwrite it.
        text.setText(" \n ");

        // The listener is attached before request() is called, so both outcomes reach the text
        // view.
        new MasterWS(activity, false, false, false).addEventListener(
          new Request.EventListener<JSONObject>() {
            @Override
            public void onError(final String requestTag, final String requestPath, final String message) {
              text.setText(R.string.PURCHASE_CLOUD_PROVA_GRATIS);
            }

            @Override
            public void onSuccess(final String requestTag, final JSONObject data) {
              try {
                // Only an explicit false gives the no-expiry text. A missing "zero_expire"
                // defaults to true, and a missing "product" object throws into the catch below.
                // Both of these, like a request error, fall back to PURCHASE_CLOUD_PROVA_GRATIS.
                final boolean zeroExpire = data.getJSONObject("product").optBoolean("zero_expire", true);

                if (zeroExpire) {
                  text.setText(R.string.PURCHASE_CLOUD_PROVA_GRATIS);
                } else {
                  text.setText(R.string.PURCHASE_CLOUD_PROVA_GRATIS_NO_EXPIRE);
                }
              } catch (final JSONException e) {
                text.setText(R.string.PURCHASE_CLOUD_PROVA_GRATIS);
              }
            }
          }
        ).request("product_template_details", new HashMap<String, String>() {{
          put("seed", seed);
          put("currency", LocaleUtils.getFirstLocaleCurrencyCode());
        }});
      }
    }

    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(null);
    builder.setMessage(null);
    builder.setView(view);
    builder.setCancelable(true);
    // show() both creates and displays the dialog; the returned instance is the one the accept and
    // decline listeners dismiss.
    final AlertDialog dialog = builder.show();

    if (dialog.getWindow() != null) {
      final int width = activity.getResources().getDimensionPixelSize(R.dimen.funnell_image_width);

      // A dimension of 10 px or less, for example 0, leaves the window at its default width;
      // larger values fix the width and keep the height wrapping the content.
      if (width > 10) {
        dialog.getWindow().setLayout(
          width,
          ViewGroup.LayoutParams.WRAP_CONTENT
        );
      }
    }

    ((App)activity.getApplication()).analyticsSendScreen("Funnell banner: Prova gratis");

    view.findViewById(R.id.link).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        final Uri.Builder linkUrl = Uri.parse(activity.getString(R.string.config_cloud_info_url)).buildUpon();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, linkUrl.build()));
      }
    });

    view.findViewById(R.id.attiva_si).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        dialog.dismiss();

        // Reads the db captured when the dialog opened. When the database is not local or the host
        // is not a HomeActivity, accepting only dismisses the dialog.
        if (db != null && db.local && activity instanceof HomeActivity) {
          ((HomeActivity)activity).startPurchase(PurchaseCloudActivity.getIntentForUpgrade(activity, db.name));
        }
      }
    });

    view.findViewById(R.id.attiva_no).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        dialog.dismiss();
      }
    });
  }

}
