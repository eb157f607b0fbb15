/*
 * Wraps the JSON request class to call the master web service. getURL builds a query on the
 * configured base URL from an action plus default parameters, and request sends it with an
 * optional body. The object registers itself as its own listener, so each call shows and hides a
 * progress overlay and turns error codes into a dismissable alert; the constructor can switch each
 * of these off. Callers add further listeners for results and for alert dismissal.
 */
package info.done.nios4.master;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.lorenzostanco.utils.ProgressOverlay;
import com.lorenzostanco.utils.Request;

import info.done.nios4.App;
import info.done.nios4.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import timber.log.Timber;

public class MasterWS extends Request.JSON implements Request.IEventListener<JSONObject> {

    private static final boolean ENABLE_DEFAULT_LOGOUT_KICK = false;

    private final Context context;
    private final boolean defaultProgressOverlay;
    private final boolean defaultErrorAlert;
    private final boolean defaultLogoutKick;
    private ProgressDialog progress;
    /**
     * Maps service error codes to message resources. Codes not listed fall back to a generic
     * message in getMessageForErrorCode.
     */
    private Map<String, Integer> errorCodesToStringResource = new HashMap<>();

    private List<ErrorMessageDismissListener> errorMessageDismissListeners = new ArrayList<>();

    public MasterWS(Context context) {
        this(context, true, true, true);
    }

    /**
     * The one-argument form turns all three defaults on.
     */
    public MasterWS(Context context, boolean defaultProgressOverlay, boolean defaultErrorAlert, boolean defaultLogoutKick) {
        this.context = context;
        this.defaultProgressOverlay = defaultProgressOverlay;
        this.defaultErrorAlert = defaultErrorAlert;
        this.defaultLogoutKick = defaultLogoutKick;

        errorCodesToStringResource.put("connection_error", R.string.ERR_UNABLE_TO_CONNECT);
        errorCodesToStringResource.put("validation", R.string.FIELD_VALIDATION_ERROR);
        errorCodesToStringResource.put("not_logged", R.string.INVALID_CREDENTIALS);
        errorCodesToStringResource.put("not_logged_unconfirmed", R.string.not_logged_unconfirmed);
        errorCodesToStringResource.put("unauthorized", R.string.unauthorized);
        errorCodesToStringResource.put("unknown_error", R.string.unknown_error);
        errorCodesToStringResource.put("already_used", R.string.already_used);
        errorCodesToStringResource.put("user_duplicate", R.string.user_duplicate);
        errorCodesToStringResource.put("user_not_invited", R.string.user_not_invited);
        errorCodesToStringResource.put("limit", R.string.LIMITGPS);
        errorCodesToStringResource.put("user_invalid_confirm_code", R.string.ERRORCODEMAIL);

        // Registering itself makes onRequest, onComplete and onError run for every call, alongside
        // any listener added later.
        addEventListener(this);
    }

    /**
     * Overridden only to return MasterWS, so calls can chain, as in
     * addEventListener(l).request("stat").
     */
    @Override
    public MasterWS addEventListener(Request.IEventListener<JSONObject> listener) {
        super.addEventListener(listener);
        return this;
    }

    public MasterWS addErrorMessageDismissListener(ErrorMessageDismissListener listener) {
        errorMessageDismissListeners.add(listener);
        return this;
    }

    /**
     * Fills in action, system, easy flag, language, device and the logged-in user's token only
     * where the caller left them out, so a caller can override any of them. The caller's map is
     * filled in place, and entries with a null value are not sent. Example: action "stat" with
     * {"lang":"en"} keeps "en" and adds the rest.
     */
    public Uri.Builder getURL(final String action, Map<String, String> p) {
        Uri.Builder url = Uri.parse(context.getString(R.string.config_master_url)).buildUpon();

        if (p == null) {
            p = new HashMap<>();
        }

        if (!p.containsKey("action"))
            p.put("action", action);

        if (!p.containsKey("system"))
            p.put("system", context.getString(R.string.config_system));

        if (!p.containsKey("easy"))
            p.put("easy", (context.getResources().getBoolean(R.bool.config_easy_version) ? "1" : "0"));

        if (!p.containsKey("lang"))
            p.put("lang", context.getString(R.string.LANG));

        if (!p.containsKey("dos"))
            p.put("dos", "Android");

        if (!p.containsKey("dmodel"))
            p.put("dmodel", App.getDeviceName());

        if (!p.containsKey("token")) {
            User user = UserLoginManager.getUser(context);
            if (user != null)
                p.put("token", user.token);
        }

        for (String k : p.keySet()) {
            if (p.get(k) != null) {
                url.appendQueryParameter(k, p.get(k));
            }
        }

        return url;
    }

    public void request(String action) {
        request(action, null);
    }

    public void request(String action, Map<String, String> p) {
        request(action, p, (String) null);
    }

    /**
     * The body is set before the URL is built and sent, and a null body is passed through as is.
     */
    public void request(String action, Map<String, String> p, String body) {
        setRequestBody(body);
        String url = getURL(action, p).toString();
        send(url);
    }

    public void request(String action, Map<String, String> p, JSONObject body) {
        request(action, p, body.toString());
    }

    /**
     * Keeps the overlay handle so onComplete can close it.
     */
    @Override
    public void onRequest(String id) {
        if (defaultProgressOverlay)
            progress = ProgressOverlay.show(context);
    }

    /**
     * Dismissing can throw IllegalArgumentException when the dialog's window is already gone. That
     * is ignored, and the handle is dropped either way.
     */
    @Override
    public void onComplete(String id) {
        if (defaultProgressOverlay)
            if (progress != null) {
                if (progress.isShowing()) {
                    try {
                        progress.dismiss();
                    } catch (IllegalArgumentException ignore) {
                    }
                }
                progress = null;
            }
    }

    @Override
    public void onCancel(String id) {

    }

    /**
     * Always logs the code and message. The alert appears only when defaultErrorAlert is set, so
     * dismiss listeners fire only then.
     */
    @Override
    public void onError(String id, String code, String msg) {
        Timber.e("Request error: " + msg + " (" + code + ")");
        code.equals("not_logged");
        if (defaultErrorAlert) {
            showDefaultErrorAlert(code, msg);
        }
    }

    /**
     * The server text is appended only for unknown_error and connection_error, giving for example
     * the connection message, a blank line, then the server text; blank text adds nothing. A
     * BadTokenException from a context without a live window is logged rather than thrown. Closing
     * the dialog by button or by cancelling both reach the dismiss listeners.
     */
    public void showDefaultErrorAlert(String code, String msg) {
        int msg_res = getMessageForErrorCode(code);
        String msg_str = context.getString(msg_res);
        if (StringUtils.equalsAnyIgnoreCase(code, "unknown_error", "connection_error")) {
            if (StringUtils.isNotBlank(msg))
                msg_str += ":\n\n" + msg;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setCancelable(true);
        dialog.setMessage(msg_str);
        dialog.setPositiveButton(R.string.DISMISS, null);
        dialog.setOnDismissListener(dialogInterface -> onErrorMessageDismiss(code, msg));
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Timber.e(e);
        }
    }

    protected void onErrorMessageDismiss(String code, String msg) {
        for (ErrorMessageDismissListener l : errorMessageDismissListeners) {
            l.onErrorMessageDismiss(code, msg);
        }
    }

    /**
     * A null or unmapped code yields GENERIC_ERROR_MSG.
     */
    public Integer getMessageForErrorCode(String code) {
        Integer defmsg = R.string.GENERIC_ERROR_MSG;
        Integer msg = code == null ? null : errorCodesToStringResource.get(code);
        return ObjectUtils.defaultIfNull(msg, defmsg);
    }

    @Override
    public void onSuccess(String id, JSONObject response) {

    }

    /**
     * Callback run when the default error alert closes, with the code and message that caused it.
     */
    public interface ErrorMessageDismissListener {
        void onErrorMessageDismiss(String code, String msg);
    }

}
