/*
 * Dialog that asks the user to accept the cloud terms; the hosting activity is cast to
 * PurchaseCloudBaseActivity. Tapping the tip opens the full terms in a web-view dialog. Accepting
 * calls `acceptCloudTerms` and dismisses the dialog, while cancelling calls `cancelCloudTerms`.
 * ButterKnife binds the views in `onCreateView`, and they are released in `onDestroyView`.
 */
package info.done.nios4.welcome.database;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import info.done.nios4.R;
import info.done.nios4.purchase.PurchaseCloudBaseActivity;

public class CreateDatabaseCloudTermsDialogFragment extends DialogFragment {

  private Unbinder unbinder;
  private PurchaseCloudBaseActivity.CloudTermsListener callback = null;


  public static CreateDatabaseCloudTermsDialogFragment newInstance() {
    return new CreateDatabaseCloudTermsDialogFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Cancelable, so back or an outside tap reaches `onCancel`.
    setCancelable(true);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_create_database_cloud_terms, container, false);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @OnClick(R.id.tip)
  void showTerms() {
    // Shown on the activity's fragment manager, on top of this dialog, which stays open.
    CreateDatabaseCloudTermsWebViewDialogFragment.newInstance().show(requireActivity().getSupportFragmentManager(), null);
  }

  @OnClick(R.id.accept_button)
  void accept() {
    ((PurchaseCloudBaseActivity) requireActivity()).acceptCloudTerms();
    dismiss();
  }

  @Override
  public void onCancel(@NonNull DialogInterface dialog) {
    super.onCancel(dialog);
    // The activity may already be detached, and in that case no callback is made.
    if (getActivity() != null) {
      ((PurchaseCloudBaseActivity) getActivity()).cancelCloudTerms();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Pairs with the bind in `onCreateView`; a second unbind throws.
    unbinder.unbind();
  }
}
