/*
 * Shows a screen with two choices and passes the tapped one to the hosting activity. Each click
 * casts the activity to PurchaseCloudBaseActivity, so the fragment works only inside that
 * activity.
 */
package info.done.nios4.purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import info.done.nios4.R;

/**
 * Lets the user move a local database to the free cloud plan or go on to the paid plans.
 */
public class PurchaseCloudZeroChoiceFragment extends Fragment {
	private Unbinder unbinder;

	public static PurchaseCloudZeroChoiceFragment newInstance() {
		return new PurchaseCloudZeroChoiceFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_purchase_cloud_zero_choice, container, false);
		// The unbinder is kept until onDestroyView, which releases the bound views.
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	/**
	 * requireActivity throws if the fragment is detached.
	 */
	@OnClick(R.id.zero_choice_free)
	void choiceFree() {
		((PurchaseCloudBaseActivity) requireActivity()).zeroChoiceFree();
	}

	@OnClick(R.id.zero_choice_buy)
	void choiceBuy() {
		((PurchaseCloudBaseActivity) requireActivity()).zeroChoiceBuy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinding after the view is destroyed drops the click bindings to the old view tree.
		unbinder.unbind();
	}
}
