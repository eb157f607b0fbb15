// Stand-in for the com.lorenzostanco.utils library: builds the e-mail intent for a mailto: link.
package com.lorenzostanco.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

public class MailtoWebViewClient extends WebViewClient {

  /** A send intent addressed to to (and cc), for e-mail apps only; null parts are left out. */
  public static Intent newEmailIntent(Context context, String to, String subject, String body, String cc) {
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
    if (to != null) intent.putExtra(Intent.EXTRA_EMAIL, to.split("\\s*,\\s*"));
    if (cc != null) intent.putExtra(Intent.EXTRA_CC, cc.split("\\s*,\\s*"));
    if (subject != null) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    if (body != null) intent.putExtra(Intent.EXTRA_TEXT, body);
    return intent;
  }
}
