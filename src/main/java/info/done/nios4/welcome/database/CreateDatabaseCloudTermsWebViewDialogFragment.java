/*
 * A dialog that binds its web view and close button through ButterKnife, loads the terms address
 * from resources into the web view, and dismisses itself when close is pressed.
 */
package info.done.nios4.welcome.database;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import info.done.nios4.R;

/**
 * Shows the full text of the cloud terms, opened from the terms prompt.
 */
public class CreateDatabaseCloudTermsWebViewDialogFragment extends DialogFragment {

  @BindView(R.id.web_view) WebView webView;

  private Unbinder unbinder;

  public static CreateDatabaseCloudTermsWebViewDialogFragment newInstance() {
    return new CreateDatabaseCloudTermsWebViewDialogFragment();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_create_database_cloud_terms_web_view, container, false);
    // The binder is kept so that onDestroyView can release the bound views. Code running after
    // that must not touch webView.
    unbinder = ButterKnife.bind(this, view);
    webView.loadUrl(getString(R.string.config_cloud_terms_url));
    return view;
  }

  @OnClick(R.id.close)
  void close() {
    dismiss();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Unbinding clears the bound field and listeners, so the dialog holds no reference to the
    // destroyed view.
    unbinder.unbind();
  }
}
