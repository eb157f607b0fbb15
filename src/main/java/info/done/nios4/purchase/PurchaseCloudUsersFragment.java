/*
 * Shows the per-user cloud plans (1, 3 and 5 users plus a free zero-user option) and a form for
 * entering any user count. onAttach resolves the database from the dbName argument, or else takes
 * the seed argument. Each onStart asks the server for product_template_details. On success the
 * product JSON is parsed with Gson and the buttons are filled and revealed; on error a retry
 * dialog is shown or the host activity is finished. Button and form actions call back into
 * PurchaseCloudUsersActivity, and error handling casts the host to PurchaseCloudBaseActivity.
 */
package info.done.nios4.purchase;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.lorenzostanco.utils.Request;
import com.lorenzostanco.utils.ToastQueue;

import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.MasterWS;
import info.done.nios4.utils.locale.LocaleUtils;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.SynconeCampo;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class PurchaseCloudUsersFragment extends Fragment {
	/**
	 * Bound by ButterKnife in onCreateView and released in onDestroyView.
	 */
	@BindView(R.id.cloud_button_0)
	ViewGroup cloudButton0;
	@BindView(R.id.cloud_button_0_sub_title)
	TextView cloudButton0SubTitle;
	@BindView(R.id.cloud_button_1)
	ViewGroup cloudButton1;
	@BindView(R.id.cloud_button_1_features)
	TextView cloudButton1Features;
	@BindView(R.id.cloud_button_1_price)
	TextView cloudButton1Price;
	@BindView(R.id.cloud_button_3)
	ViewGroup cloudButton3;
	@BindView(R.id.cloud_button_3_features)
	TextView cloudButton3Features;
	@BindView(R.id.cloud_button_3_price)
	TextView cloudButton3Price;
	@BindView(R.id.cloud_button_5)
	ViewGroup cloudButton5;
	@BindView(R.id.cloud_button_5_features)
	TextView cloudButton5Features;
	@BindView(R.id.cloud_button_5_price)
	TextView cloudButton5Price;

	@BindView(R.id.users_form_label)
	TextView usersFormLabel;
	@BindView(R.id.users_form_entry)
	EditText usersFormEntry;

	private Unbinder unbinder;

	/**
	 * Set only in the upgrade flow; null when buying for a new database.
	 */
	private Database database = null;
	/**
	 * For an upgrade this is the database's own seed; otherwise it is the seed argument.
	 */
	private String seed = null;

	/**
	 * Last parsed server product; null until the first successful response.
	 */
	private ProductTemplateDetailsModel product;
	/**
	 * Field names match the JSON keys that Gson fills. zero_expire keeps its default of true when
	 * the key is absent.
	 */
	public static class ProductTemplateDetailsModel {
		public String price_currency;
		public boolean zero_expire = true;
		public ProductTemplateDetailsUserPricesModel prices_users = null;
	}
	public static class ProductTemplateDetailsUserPricesModel {
		/**
		 * Boxed Doubles, so a price missing from the response stays null and fillInViews can
		 * detect it.
		 */
		public Double user_1, user_3, user_5;
		public String[] features_user_1, features_user_3, features_user_5;
	}

	public static PurchaseCloudUsersFragment newInstanceForNew(String newSeed) {
		PurchaseCloudUsersFragment fragment = new PurchaseCloudUsersFragment();
		Bundle args = new Bundle();
		args.putString("seed", newSeed);
		fragment.setArguments(args);
		return fragment;
	}

	public static PurchaseCloudUsersFragment newInstanceForUpgrade(Database upgradeDatabase) {
		PurchaseCloudUsersFragment fragment = new PurchaseCloudUsersFragment();
		Bundle args = new Bundle();
		args.putString("dbName", upgradeDatabase.name);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		final Context appContext = requireContext();

		// Arguments come from one of the two factories; dbName is present only for upgrades.
		final String extraDatabaseName = getArguments().getString("dbName");
		if (extraDatabaseName != null) {
			database = DatabaseManager.getDatabase(context, extraDatabaseName);
		}
		seed = database != null ? database.getSeed(appContext) : getArguments().getString("seed");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_purchase_cloud_users, container, false);
		unbinder = ButterKnife.bind(this, view);

		// INVISIBLE rather than GONE keeps the layout stable until the prices arrive.
		cloudButton0.setVisibility(View.INVISIBLE);
		cloudButton1.setVisibility(View.INVISIBLE);
		cloudButton3.setVisibility(View.INVISIBLE);
		cloudButton5.setVisibility(View.INVISIBLE);

		usersFormLabel.setText(database == null ? R.string.PURCHASE_CLOUD_USERS_ADD : R.string.UPGRADE_CLOUD_USERS_ADD);

		// The keyboard's Go action submits the same way as the form button.
		usersFormEntry.setOnEditorActionListener((textView, actionId, keyEvent) -> {
			if (actionId == EditorInfo.IME_ACTION_GO) {
				proceed();
				return true;
			} else {
				return false;
			}
		});

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so coming back to this screen fetches the prices again.
		requestPrices();
	}

	private void requestPrices() {
		Map<String, String> map = new HashMap<>();
		map.put("seed", seed);
		map.put("currency", LocaleUtils.getFirstLocaleCurrencyCode());
		// A database name is sent only for cloud (non-local) databases.
		if (database != null && !database.local)
			{ map.put("db", database.name); }
		new MasterWS(requireContext(), true, false, true)
			.addEventListener(new Request.EventListener<JSONObject>() {
				@Override
				public void onSuccess(String requestName, JSONObject response) {
					// The product object is turned back into text and parsed into the model, then
					// the views are filled.
					product = new Gson().fromJson(String.valueOf(response.optJSONObject("product")),
						ProductTemplateDetailsModel.class);
					fillInViews();
				}

				@Override
				public void onError(String requestName, String errorCode, String errorMessage) {
					PurchaseCloudBaseActivity parent = (PurchaseCloudBaseActivity) getActivity();
					// The activity may be gone by the time the response arrives; then nothing is
					// shown.
					if (parent == null) return;

					if (errorCode.equals("connection_error")) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(parent);
						dialog.setTitle(R.string.CONNECTION_ERROR);
						dialog.setMessage(R.string.CONNECTION_ERROR_TIP);
						// Retry runs the whole request again; Cancel closes the activity.
						dialog.setPositiveButton(R.string.RETRY, (dialogInterface, w) -> requestPrices());
						dialog.setNegativeButton(R.string.CANCEL, (dialogInterface, w) -> parent.finish());
						dialog.show();
					} else {
						// Any other error is logged with the seed, or a placeholder when it is
						// blank, plus database info, and the activity finishes with the error
						// text.
						FirebaseCrashlytics.getInstance().recordException(new Exception("WS error before purchase: " + errorCode + ": " + errorMessage
							+ " / " + StringUtils.defaultIfBlank(seed, "(no seed)")
							+ " / " + parent.getDBIdentificationInfo()));
						parent.finishWithError("WS " + errorCode + ": " + errorMessage);
					}
				}
			})
			.request("product_template_details", map);
	}

	private void fillInViews() {
		final ProductTemplateDetailsUserPricesModel prices = product.prices_users;
		// All three tier prices are required; if any is missing the activity finishes with a
		// generic error instead.
		if (prices == null || prices.user_1 == null || prices.user_3 == null || prices.user_5 == null) {
			PurchaseCloudBaseActivity parent = (PurchaseCloudBaseActivity) getActivity();
			if (parent != null) parent.finishWithUnexpectedError();
			return;
		}

		// The free option appears for new or local databases and is hidden when upgrading a cloud
		// database.
		ViewUtils.setVisibility(cloudButton0, database == null || database.local);
		ViewUtils.setVisibility(cloudButton1, true);
		ViewUtils.setVisibility(cloudButton3, true);
		ViewUtils.setVisibility(cloudButton5, true);

		// The free-tier subtitle depends on whether the free plan expires.
		if (product.zero_expire) {
			cloudButton0SubTitle.setText(R.string.PURCHASE_CLOUD_USERS_PROVA_GRATIS_2);
		} else {
			cloudButton0SubTitle.setText(R.string.PURCHASE_CLOUD_PROVA_GRATIS_NO_EXPIRE_SINGLE_LINE);
		}

		// Features are shown one per line; a missing list joins to null, which shows as empty
		// text.
		cloudButton1Features.setText(StringUtils.join(prices.features_user_1, "\n"));
		cloudButton3Features.setText(StringUtils.join(prices.features_user_3, "\n"));
		cloudButton5Features.setText(StringUtils.join(prices.features_user_5, "\n"));

		// Number style follows the device locale while the currency comes from the server; for
		// example, 4.5 with EUR prints as "4,50 €" under an Italian locale.
		final NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
		formatter.setCurrency(Currency.getInstance(product.price_currency));

		cloudButton1Price.setText(formatter.format(prices.user_1) + " " + getString(R.string.PURCHASE_CLOUD_PRICE_PER_USER));
		cloudButton3Price.setText(formatter.format(prices.user_3) + " " + getString(R.string.PURCHASE_CLOUD_PRICE_PER_USER));
		cloudButton5Price.setText(formatter.format(prices.user_5) + " " + getString(R.string.PURCHASE_CLOUD_PRICE_PER_USER));
	}

	@OnClick(R.id.cloud_button_0)
	void cloudZero() {
		PurchaseCloudUsersActivity parent = (PurchaseCloudUsersActivity) requireActivity();
		parent.startCreateZero(seed);
	}

	@OnClick(R.id.users_form_button)
	void proceed() {
		// The trimmed entry is converted to a number; any value of zero or less is rejected with a
		// toast.
		int users = (int) SynconeCampo.objToLong(usersFormEntry.getText().toString().trim());
		if (users <= 0) {
			ToastQueue.enqueue(getContext(), R.string.FIELD_VALIDATION_ERROR, Toast.LENGTH_SHORT);
		} else if (database != null) {
			PurchaseCloudUsersActivity parent = (PurchaseCloudUsersActivity) requireActivity();
			parent.startPurchaseUpgradeUsers(users);
		} else {
			PurchaseCloudUsersActivity parent = (PurchaseCloudUsersActivity) requireActivity();
			parent.startPurchase(seed, users);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// unbinder is null if the view was never created.
		if (unbinder != null) unbinder.unbind();
	}
}
