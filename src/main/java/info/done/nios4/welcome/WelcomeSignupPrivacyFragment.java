/*
 * Shows a bundled privacy page in a WebView during signup, collects the privacy choices its script
 * reports, and then registers and logs in the user through the master web service. onCreateView
 * loads the Italian or English asset page and hides the signup button until the page has loaded.
 * Tapping the button runs window.getPrivacyFlags() in the page, whose answer reaches
 * gotPrivacyFlags through the "Android" bridge and is sent as a user_signup request. A successful
 * signup, or a ConfirmEvent received on the EventBus between onStart and onStop, leads to
 * onSignupConfirm, which clears any session and sends user_login with the same credentials.
 */
package info.done.nios4.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.lorenzostanco.utils.Request;

import icepick.Icepick;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.master.MasterWS;
import info.done.nios4.master.UserLoginManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class WelcomeSignupPrivacyFragment extends TransparentFragment {

    @BindView(R.id.web_view) WebView webView;
    @BindView(R.id.web_view_wrapper) ViewGroup webViewWrapper;
    @BindView(R.id.signup_button) View signupButton;

    /**
     * Filled from the arguments in onCreate and reused unchanged for both the signup and the login
     * request.
     */
    private String email;
    private String password;

    private Unbinder unbinder;

    public static WelcomeSignupPrivacyFragment newInstance(String email, String password) {
        WelcomeSignupPrivacyFragment f = new WelcomeSignupPrivacyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putString("password", password);
        f.setArguments(bundle);
        return f;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected to come from newInstance; without them getArguments() returns
        // null and this line throws.
        email = getArguments().getString("email");
        password = getArguments().getString("password");
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_welcome_signup_privacy, container, false);
        unbinder = ButterKnife.bind(this, v);

        // Kept hidden so the flags can't be requested before the page and its getPrivacyFlags
        // function have loaded; onPageFinished shows it again.
        signupButton.setVisibility(View.GONE);

        WebSettings webSettings = webView.getSettings();
        // Pins the WebView text zoom at 100 percent so the page text isn't rescaled by the
        // WebView's text zoom setting.
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        // The page's script calls back here with the chosen privacy flags as JSON
        webView.addJavascriptInterface(new Object() {
            // Only methods carrying @JavascriptInterface are callable from the page; this one just
            // forwards the JSON text to the fragment's private handler.
            @JavascriptInterface
            public void gotPrivacyFlags(String privacyFlags) { WelcomeSignupPrivacyFragment.this.gotPrivacyFlags(privacyFlags); }
        }, "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page can finish loading after the fragment is detached or its views are
                // unbound, so views are touched only while it is added and the wrapper is still
                // bound.
                if(WelcomeSignupPrivacyFragment.this.isAdded() && WelcomeSignupPrivacyFragment.this.webViewWrapper != null) {
                    webViewWrapper.requestLayout();
                    signupButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // The LANG string resource picks the page: "it" gives the Italian file, any other value
        // gives the English one.
        if(getString(R.string.LANG).equals("it"))
            webView.loadUrl("file:///android_asset/privacy/signup_it.html");
        else
            webView.loadUrl("file:///android_asset/privacy/signup_en.html");

        return v;
    }

    @Override public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means ConfirmEvent is delivered only while
        // the fragment is started.
        EventBus.getDefault().register(this);
        if(getActivity() != null)
            ((App) getActivity().getApplication()).analyticsSendScreen("Registrazione: privacy");
    }

    @OnClick(R.id.signup_button) void signup() {
        // loadUrl returns nothing from the script; the flags come back later and separately
        // through gotPrivacyFlags.
        webView.loadUrl("javascript:window.getPrivacyFlags()");
    }

    private void gotPrivacyFlags(String privacyFlags) {
        final MasterWS ws = new MasterWS(getActivity(), true, false, false);
        ws.addEventListener(new Request.EventListener<JSONObject>() {
            @Override public void onSuccess(String tag, JSONObject result) {
                // Login is skipped if the fragment has been detached by the time signup succeeds,
                // because onSignupConfirm needs the activity.
                if(isAdded() && getActivity() != null)
                    onSignupConfirm(null);
            }
            @Override public void onError(String tag, String errCode, String errInfos) {
                // The "user_requires_confirm_code" error opens the confirmation code dialog for
                // this email instead of an alert; every other error code gets the service's
                // default alert.
                if(errCode.equals("user_requires_confirm_code")) {
                    WelcomeSignupConfirmationCodeDialogFragment dialog = WelcomeSignupConfirmationCodeDialogFragment.newInstance(email);
                    dialog.show(getChildFragmentManager(), null);
                }
                else
                    ws.showDefaultErrorAlert(errCode, errInfos);
            }
        });
        try {
            JSONObject d = new JSONObject();
            d.put("email", email);
            d.put("password", password);
            // privacyFlags must be JSON object text; otherwise a JSONException goes to the catch
            // below, is logged, and no request is sent.
            d.put("privacy_flags", new JSONObject(privacyFlags));
            d.put("no_email_confirmation", getResources().getBoolean(R.bool.config_white_label));
            d.put("system", getString(R.string.config_system));
            d.put("dos", "Android");
            d.put("dmodel", App.getDeviceName());
            // Locale.toString() gives language and country joined by an underscore, for example
            // "it_IT".
            d.put("locale", Locale.getDefault().toString());
            ws.request("user_signup", null, d);
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    /**
     * Called directly with null after a successful signup and by EventBus with a ConfirmEvent; the
     * event is never read, so both paths behave the same.
     */
    @Subscribe public void onSignupConfirm(ConfirmEvent event) {
        // Any existing login is cleared before the new user's login request is sent.
        UserLoginManager.logout(getActivity());
        final MasterWS ws = new MasterWS(getActivity(), true, true, false);
        ws.addEventListener(new Request.EventListener<JSONObject>() {
            @Override public void onSuccess(String tag, JSONObject result) {
                // The raw response text is parsed with Gson into LoginResponse, not the JSONObject
                // passed in.
                UserLoginManager.update(getActivity(), new Gson().fromJson(ws.getRawResponse(), UserLoginManager.LoginResponse.class));
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        ws.request("user_login", params);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Carries no data; only its arrival on the bus matters, and it triggers the login step.
     */
    public static class ConfirmEvent { }

}
