/*
 * Shows an HTML field rendered in a WebView and, when editable, lets the user switch to a plain
 * text box holding the raw markup. The text box is the only source of the value: showWebView
 * renders its current content and the view/edit buttons swap between the two. The keyboard's next
 * or done action confirms the value and moves on. Links tapped in the page open in another app
 * instead of inside the WebView.
 */
package info.done.nios4.editing.editor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import info.done.nios4.R;

public class CampoEditorHtmlFragment extends CampoEditorFragment implements TextView.OnEditorActionListener {
	protected View webViewContainer;
	protected WebView webView;
	protected EditText value;

	public CampoEditorHtmlFragment() { /* Required empty public constructor */ }

	@Override
	protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_campo_editor_html, container, false);

		webViewContainer = v.findViewById(R.id.webview_container);
		webView = v.findViewById(R.id.webview);
		value = v.findViewById(R.id.value);
		// An empty field starts as an empty string, so the rendered text is never null.
		value.setText(campo.isEmpty() ? "" : campo.getObj().toString());

		if (editable) {
			v.findViewById(R.id.view).setOnClickListener(v2 -> showWebView());
			v.findViewById(R.id.edit).setOnClickListener(v2 -> showEditor());
		} else {
			// Read-only fields hide the view/edit buttons and leave only the rendered page.
			v.findViewById(R.id.buttons).setVisibility(View.GONE);
		}

		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Forces the page and its container to be laid out again once loading ends. This
				// is skipped when the fragment is detached.
				if (isAdded() && webViewContainer != null) {
					view.invalidate();
					view.requestLayout();
					webViewContainer.requestLayout();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// No installed app handles this link; it is ignored.
				}
				// Returning true stops the WebView from navigating itself, even when no app
				// handled the link.
				return true;
			}
		});

		showWebView();

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// With no field, onCreateCampoEditorView was never called, so value is still null.
		if (campo == null) return;

		// The keyboard action depends on whether a next field exists. Both actions lead to
		// confirmAndGoOn.
		value.setImeOptions(campoNext != null ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
		value.setOnEditorActionListener(this);
	}

	@Override
	public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
		if (tv == value && (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)) {
			confirmAndGoOn();
			return true;
		} else {
			return false;
		}
	}

	private void showWebView() {
		hideKeyboard();
		webView.setVisibility(View.VISIBLE);
		value.setVisibility(View.GONE);
		// The markup is base64-encoded before loading, so characters such as # or % in the HTML
		// are not read as URL syntax.
		webView.loadData(Base64.encodeToString(getCampoEditorValue().toString().getBytes(), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
	}

	private void showEditor() {
		if (editable) {
			webView.setVisibility(View.GONE);
			value.setVisibility(View.VISIBLE);
			value.requestFocus();
			showKeyboard(value);
		}
	}

	@Override
	protected boolean requiresKeyboardOnStart() {
		return false;
	}

	@Override
	protected Object getCampoEditorValue() {
		// Returns the raw text even for read-only editors. The base class decides whether to store
		// it.
		return value.getText().toString();
	}
}
