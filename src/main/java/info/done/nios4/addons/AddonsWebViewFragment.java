/*
 * Shows the online add-on catalogue in a WebView. The URL is built from a configured embed URL
 * plus query parameters for the database seed, a search or a category, platform, language and
 * currency. onCreate reads initial values from the arguments, and after recreation Icepick state
 * overrides search and category. onCreateView then installs the web client and loads the page.
 * Links with custom schemes are intercepted: open and buy go out as https, install asks
 * AddonsActivity to confirm, and mailto goes to an e-mail app.
 */
package info.done.nios4.addons;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lorenzostanco.utils.MailtoWebViewClient;

import icepick.Icepick;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.utils.locale.LocaleUtils;
import info.done.nios4.utils.ui.ViewUtils;

import org.apache.commons.lang3.StringUtils;

public class AddonsWebViewFragment extends Fragment {

    /**
     * Kept exclusive by search and setCategory, which each clear the other; loadWebView sends
     * search whenever it is non-null. Package-visible so the Icepick helper can read and write
     * them.
     */
    String search;
    String category;

    @BindView(R.id.web_view) WebView webView;
    @BindView(R.id.progress) View progress;

    /**
     * Read only from the arguments, which survive recreation, so it is not saved in instance
     * state.
     */
    private String seed;
    private Unbinder unbinder;

    public static AddonsWebViewFragment newInstance(final String seed, final String search, final String category) {
        final AddonsWebViewFragment fragment = new AddonsWebViewFragment();
        final Bundle args = new Bundle();
        args.putString("seed", seed);
        args.putString("search", search);
        args.putString("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        seed = getArguments().getString("seed");
        search = getArguments().getString("search");
        category = getArguments().getString("category");
        // Runs after the arguments are read, so a saved search or category replaces the initial
        // one.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_addons_web_view, container, false);
        unbinder = ButterKnife.bind(this, root);

        webView.getSettings().setTextZoom(100);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                if (url.startsWith("open://")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceFirst("^open:", "https:"))));
                    return true;
                }

                if (url.startsWith("buy://")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceFirst("^buy:", "https:"))));
                    return true;
                }

                // The category passed is the fragment's current one, which is null during a
                // search, so the activity then shows the permanent install message.
                if (url.startsWith("install://")) {
                    if (requireActivity() instanceof AddonsActivity) {
                        ((AddonsActivity) requireActivity()).installAddon(category, url.replaceFirst("^install:", "https:"));
                    }
                    return true;
                }

                if (url.startsWith("mailto:")) {

                    // Hand mail links over to an e-mail app

                    final MailTo mailto = MailTo.parse(url);
                    // MailTo.parse splits the link into recipient, subject, body and cc, which
                    // MailtoWebViewClient turns into the e-mail intent.
                    view.getContext().startActivity(
                            MailtoWebViewClient.newEmailIntent(
                                    view.getContext(),
                                    mailto.getTo(),
                                    mailto.getSubject(),
                                    mailto.getBody(),
                                    mailto.getCc()));
                    return true;
                }

                return false;

            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Page callbacks can arrive after the fragment is detached; the isAdded check
                // skips the progress update then.
                if (isAdded()) {
                    ViewUtils.setVisibility(progress, true);
                }
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                if (isAdded()) {
                    ViewUtils.setVisibility(progress, false);
                }
            }

        });

        loadWebView();

        return root;

    }

    /**
     * The screen is reported with the category current at start; later search or setCategory calls
     * send no new screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((App) requireActivity().getApplication()).analyticsSendScreen("Add-ons: " + category);
    }

    /**
     * Example: with search "pdf", the URL gets seed, search=pdf, dos=android, lang, currency and
     * p=1. In category mode, category=report takes the place of search. A null category becomes an
     * empty value through defaultIfBlank, and an empty search string still takes the search
     * branch.
     */
    private void loadWebView() {

        final Uri.Builder url = Uri.parse(getString(R.string.config_addons_embed_url)).buildUpon();

        url.appendQueryParameter("seed", seed);
        if (search != null) {
            url.appendQueryParameter("search", StringUtils.defaultIfBlank(search, ""));
        } else {
            url.appendQueryParameter("category", StringUtils.defaultIfBlank(category, ""));
        }

        url.appendQueryParameter("dos", "android");
        url.appendQueryParameter("lang", getString(R.string.LANG));
        url.appendQueryParameter("currency", LocaleUtils.getFirstLocaleCurrencyCode());
        url.appendQueryParameter("p", "1");

        webView.loadUrl(url.build().toString());

    }

    /**
     * Clears the category so loadWebView takes the search branch; instance state saved afterwards
     * restores this query.
     */
    public void search(final String search) {
        this.search = search;
        this.category = null;
        loadWebView();
    }

    /**
     * Search is cleared because loadWebView prefers it whenever it is non-null.
     */
    public void setCategory(final String category) {
        this.search = null;
        this.category = category;
        loadWebView();
    }

    /**
     * Saving search and category lets a recreated fragment reload the latest query rather than the
     * one in its arguments.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Bindings are released with the view, so the WebView and progress fields are cleared until
     * the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

}
