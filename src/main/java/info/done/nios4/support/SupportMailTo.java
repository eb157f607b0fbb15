/*
 * Opens an email composer addressed to the given support address. Its subject is the app name plus
 * the support label, and its body lists the label/value pairs from SupportRequest.getInfoJSON, one
 * per line.
 */
package info.done.nios4.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import info.done.nios4.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SupportMailTo {
    public static void open(Context context, String assistenzaEmail) {
        List<String> infoTextList = new ArrayList<>();

        // If getInfoJSON throws, the list stays empty and the mail still opens, with an empty
        // body.
        try {
            JSONArray infoArray = SupportRequest.getInfoJSON(context);

            for(int i = 0; i < infoArray.length(); i++) {
                JSONObject infoObject = infoArray.optJSONObject(i);

                if (infoObject != null) {
                    String infoLabel = infoObject.optString("label");
                    String infoValue = infoObject.optString("value");

                    // Pairs with a blank label or value are left out of the body.
                    if (StringUtils.isNotBlank(infoLabel) && StringUtils.isNotBlank(infoValue)) {
                        infoTextList.add(infoLabel + ": " + infoValue);
                    }
                }
            }
        } catch (JSONException e) {
            // Ignore
        }

        // ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps, and the
        // recipient, subject and body travel as extras.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{assistenzaEmail});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + ": " + context.getString(R.string.SUPPORT));
        emailIntent.putExtra(Intent.EXTRA_TEXT, StringUtils.join(infoTextList, "\r\n"));

        context.startActivity(Intent.createChooser(emailIntent, null));
    }
}
