/*
 * Holds behaviour shared by the report activities. Purchase results are offered to the purchase
 * helper before normal result handling. A notification navigation request finishes this screen
 * before going on. Errors are shown in an alert dialog, which can also close the activity once
 * dismissed.
 */
package info.done.nios4.report;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import info.done.nios4.R;
import info.done.nios4.purchase.PurchaseUtils;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;

import org.apache.commons.lang3.StringUtils;

public abstract class ReportBaseActivity extends ReminderNotificationReceiverActivity {
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only results the purchase helper does not claim reach the superclass.
    if (!PurchaseUtils.onPurchaseUnlockOriginActivityResult(this, requestCode)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void notificationGoRequest(Callback callback) {
    // finish is called before the callback, so this activity is already finishing when the
    // callback navigates.
    finish();
    callback.go(this);
  }

  public void showError(Exception e) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.GENERIC_ERROR);
    // Falls back to the exception's toString when its message is null or blank.
    builder.setMessage(StringUtils.defaultIfBlank(e.getMessage(), e.toString()));
    builder.setPositiveButton(R.string.OK, null);
    builder.show();
  }

  public void showErrorAndClose(Exception e) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.GENERIC_ERROR);
    builder.setMessage(StringUtils.defaultIfBlank(e.getMessage(), e.toString()));
    builder.setPositiveButton(R.string.OK, (DialogInterface dialog, int which) -> finish());
    builder.show();
  }
}
