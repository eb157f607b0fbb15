/*
 * Collects a support message from the user and posts it to the master web service as a
 * "send_support_email" request. onCreate binds the four text fields and pre-fills the logged-in
 * user's email. send checks the input, builds the payload and attaches the diagnostic list from
 * getInfoJSON, whose rows come from getInfoJSONObject. Opening and closing use paired popup
 * animations, and both the close button and a successful send go through onBackPressed so the
 * fade-out plays.
 */
package info.done.nios4;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorenzostanco.utils.Request;
import com.lorenzostanco.utils.ToastQueue;

import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.MasterWS;
import info.done.nios4.master.User;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Activity for the user to send feedback.
 */
public class SupportEmailActivity extends ReminderNotificationReceiverActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_support_email);
    // Binding must follow setContentView because the fields are looked up in the inflated layout,
    // and the email pre-fill below relies on them.
    ButterKnife.bind(this);

    // Animazione di apertura
    if (savedInstanceState == null) {
      // Only on first creation, so recreating the activity, for example after a rotation, does not
      // replay the fade-in.
      overridePendingTransition(R.anim.popup_fade_in, R.anim.popup_none);
    }

    // Impostare l'email dell'utente
    User currentUser = UserLoginManager.getUser(this);
    // With no logged-in user the field is left as the layout defines it for the user to fill in.
    if (currentUser != null) email.setText(currentUser.email);
  }

  @Override
  protected void notificationGoRequest(Callback callback) {
    // The form is closed first, then this activity is handed to the callback to carry on the
    // notification's request.
    finish();
    callback.go(this);
  }

  @BindView(R.id.email)
  EditText email;

  @BindView(R.id.nominativo)
  EditText nominativo;

  @BindView(R.id.telefono)
  EditText telefono;

  @BindView(R.id.messaggio)
  EditText messaggio;

  @OnClick(R.id.privacy)
  void privacy() {
    String language = getString(R.string.LANG);
    // The language code from resources is put into the configured URL format, so the policy page
    // matches the app's language.
    String url = getString(R.string.config_privacy_support_email_url, language);
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    startActivity(intent);
  }

  @OnClick(R.id.send)
  void send() {
    // Only email and message are required; name and phone may be empty. Blank includes
    // whitespace-only text, so "   " leads to the validation dialog.
    if (!StringUtils.isBlank(email.getText().toString()) &&
            !StringUtils.isBlank(messaggio.getText().toString())) {

      MasterWS masterWS = new MasterWS(this, true, true, false);
      masterWS.addEventListener(new Request.EventListener<JSONObject>() {
        @Override
        public void onSuccess(String what, JSONObject data) {
          ToastQueue.enqueue(SupportEmailActivity.this, R.string.SUPPORT_EMAIL_SEND_OK, Toast.LENGTH_LONG);
          // On success the confirmation is queued as a toast and the screen closes through
          // onBackPressed, so the fade-out animation plays.
          SupportEmailActivity.this.onBackPressed();
        }
      });

      try {
        Database database = DatabaseManager.getCurrentDatabase(this);
        JSONObject querySupportEmail = new JSONObject();
        querySupportEmail.put("email", email.getText().toString());
        querySupportEmail.put("nominativo", nominativo.getText().toString());
        querySupportEmail.put("messaggio", messaggio.getText().toString());
        // The database name is sent only for a cloud database; for a local one or none the value
        // is null, which org.json treats as removing the "db" key.
        querySupportEmail.put("db", (database != null && !database.local) ? database.name : null);
        querySupportEmail.put("info", getInfoJSON(this));
        masterWS.request("send_support_email", null, querySupportEmail);
      }
      catch (JSONException e) {
        // If the payload cannot be built, the request is not sent and the user sees no message.
        Timber.e(e);
      }

    }
    else {
      AlertDialog.Builder ad = new AlertDialog.Builder(this);
      ad.setMessage(R.string.FIELD_VALIDATION_ERROR);
      ad.setPositiveButton(R.string.OK, null);
      ad.show();
    }
  }

  @OnClick(R.id.close)
  void close() {
    onBackPressed();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();

    // Animazione di chiusura
    overridePendingTransition(R.anim.popup_none, R.anim.popup_fade_out);
  }

  /**
   * Returns an ordered list of label/value rows; it reads the bound telefono field, so it needs
   * the views bound. With no database there are 8 rows, a local database adds seed and owner for
   * 10, and a cloud database also adds the last sync for 11.
   */
  public JSONArray getInfoJSON(Context context) {

    final String NONE = "(nessuno)";

    JSONArray info = new JSONArray();
    Database db = DatabaseManager.getCurrentDatabase(context);
    User user = UserLoginManager.getUser(context);
    // Fetched only for a cloud database; there a null result means it never synced and is shown as
    // "(mai)".
    Date lastSync = ((db != null && !db.local) ? db.getLastSync(context) : null);

    info.put(getInfoJSONObject("Telefono", telefono.getText().toString()));
    info.put(getInfoJSONObject("App", context.getString(R.string.app_name) + " (sistema \"" + context.getString(R.string.config_system) + "\")"));
    info.put(getInfoJSONObject("Versione app", App.getAppVersionString(context)));
    info.put(getInfoJSONObject("Sistema operativo", "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"));
    info.put(getInfoJSONObject("Dispositivo", App.getDeviceName()));
    info.put(getInfoJSONObject("Locale", Locale.getDefault().toString()));
    info.put(getInfoJSONObject("DB", (db == null ? NONE : db.label + " (" + (db.local ? "locale" : "cloud \"" + db.name + "\"") + ")")));

    if (db != null) {
      info.put(getInfoJSONObject("DB seed", db.getSeed(context)));
    }
    info.put(getInfoJSONObject("Account utente", (user == null ? "(non loggato)" : user.email)));
    if (db != null) {
      info.put(getInfoJSONObject("Account proprietario", (db.owner != null ? db.owner.email : NONE)));
    }
    if (db != null && !db.local) {
      // The date uses the Italian short format, and the time uses HH:mm in the default locale.
      info.put(getInfoJSONObject("Ultima sincronizzazione", (lastSync == null ? "(mai)" : DateFormat.getDateInstance(DateFormat.SHORT, Locale.ITALY).format(lastSync) + " " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(lastSync))));
    }

    return info;
  }

  /**
   * Every row has a "label" and a "value"; a null value becomes "", so the value is always a
   * string. A JSONException is swallowed and the object is returned as built so far.
   */
  public static JSONObject getInfoJSONObject(String label, String value) {
    JSONObject object = new JSONObject();
    try {
      object.put("label", label);
      object.put("value", (value == null ? "" : value));
    }
    catch (JSONException e) {
      // Stranamente non succede mai
    }
    return object;
  }

}
