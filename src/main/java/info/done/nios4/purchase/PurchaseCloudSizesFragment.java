/*
 * Lets the user pick a cloud plan size (the free zero plan, S, M or L) and a number of months, for
 * a new cloud database, an upgrade of an existing one, or a renewal. The static factories put the
 * mode in the arguments, onAttach turns them into database, seed and isRenew, and onStart asks the
 * web service for "product_template_details". On success, renew mode goes straight to the months
 * dialog for the database's current size, while other modes fill the size buttons through
 * fillInViews. fillInViews stores per-size amounts in fields that onClick later passes to
 * showMonthsDialog or to the host PurchaseCloudActivity. Prices are only valid after a successful
 * response, so the buttons stay invisible until then.
 */
package info.done.nios4.purchase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.lorenzostanco.utils.Request;
import com.squareup.picasso.Picasso;

import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.MasterWS;
import info.done.nios4.utils.locale.LocaleUtils;
import info.done.nios4.utils.ui.ViewUtils;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the four size buttons and tells them apart by comparing
 * the clicked view with each bound field.
 */
public class PurchaseCloudSizesFragment extends Fragment implements View.OnClickListener {
    @BindView(R.id.cloud_button_0)
    ViewGroup cloudButton0;
    @BindView(R.id.cloud_button_0_or)
    View cloudButton0Or;
    /**
     * Looked up by hand because the layout holds either the multi-line or the single-line text
     * view, and the flag below records which one was found.
     */
    private TextView cloudButton0Text;
    private boolean cloudButton0TextSingleLine = false;
    @BindView(R.id.cloud_button_s)
    ViewGroup cloudButtonS;
    @BindView(R.id.cloud_button_s_title)
    TextView cloudButtonSTitle;
    @BindView(R.id.cloud_button_s_features)
    TextView cloudButtonSFeatures;
    @BindView(R.id.cloud_button_s_price)
    TextView cloudButtonSPrice;
    @BindView(R.id.cloud_button_m)
    ViewGroup cloudButtonM;
    @BindView(R.id.cloud_button_m_title)
    TextView cloudButtonMTitle;
    @BindView(R.id.cloud_button_m_features)
    TextView cloudButtonMFeatures;
    @BindView(R.id.cloud_button_m_price)
    TextView cloudButtonMPrice;
    @BindView(R.id.cloud_button_l)
    ViewGroup cloudButtonL;
    @BindView(R.id.cloud_button_l_title)
    TextView cloudButtonLTitle;
    @BindView(R.id.cloud_button_l_features)
    TextView cloudButtonLFeatures;
    @BindView(R.id.cloud_button_l_price)
    TextView cloudButtonLPrice;
    /**
     * Box under the buttons whose content depends on the mode: upgrade invitation for local
     * databases, bold new-cloud text for new ones, hidden for existing cloud databases.
     */
    @BindView(R.id.upgrade_box)
    View upgradeBox;
    @BindView(R.id.upgrade_box_image)
    View upgradeBoxImage;
    @BindView(R.id.upgrade_box_background)
    ImageView upgradeBoxBackground;
    @BindView(R.id.upgrade_box_text)
    TextView upgradeBoxText;
    @BindView(R.id.upgrade_box_link)
    View upgradeBoxLink;
    /**
     * Stays null for a new purchase; every later check of database != null separates a new
     * database from an upgrade or renewal.
     */
    private Database database = null;
    private String seed = null;
    private boolean isRenew = false;
    private ProductTemplateDetailsModel product;
    private Unbinder unbinder;
    /**
     * Prices per size as shown to the user, preferring the discounted value over the base price;
     * filled by fillInViews and read by onClick.
     */
    private double amountS, amountM, amountL;
    /**
     * Per-month price used for month choices that cannot be bought on the Play Store; falls back
     * to the base price when the server sends none.
     */
    private double amountSNoPlayStore, amountMNoPlayStore, amountLNoPlayStore;
    /**
     * Same prices in the product's default currency; these, not the displayed ones, are multiplied
     * into the total passed to startPurchase.
     */
    private double amountSInDefaultCurrency, amountMInDefaultCurrency, amountLInDefaultCurrency;
    private double amountSNoPlayStoreInDefaultCurrency, amountMNoPlayStoreInDefaultCurrency, amountLNoPlayStoreInDefaultCurrency;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * factories below supply state through the arguments bundle instead.
     */
    public PurchaseCloudSizesFragment() {

    }

    /**
     * No "dbName" is stored, so onAttach leaves database null and takes the seed from these
     * arguments.
     */
    public static PurchaseCloudSizesFragment newInstanceForNew(String seed) {
        PurchaseCloudSizesFragment f = new PurchaseCloudSizesFragment();

        Bundle args = new Bundle();
        args.putString("seed", seed);
        f.setArguments(args);

        return f;
    }

    /**
     * Sets "renew", which makes onCreateView return no view and makes the price response open the
     * months dialog directly.
     */
    public static PurchaseCloudSizesFragment newInstanceForRenew(Database database) {
        PurchaseCloudSizesFragment f = new PurchaseCloudSizesFragment();

        Bundle args = new Bundle();
        args.putBoolean("renew", true);
        args.putString("dbName", database.name);
        f.setArguments(args);

        return f;
    }

    /**
     * Stores only the database name, so isRenew stays false and the size buttons are shown for
     * upgrading.
     */
    public static PurchaseCloudSizesFragment newInstanceForUpgrade(Database database) {
        PurchaseCloudSizesFragment f = new PurchaseCloudSizesFragment();

        Bundle args = new Bundle();
        args.putString("dbName", database.name);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Context c = requireContext();

        String dbName = getArguments().getString("dbName");

        if (dbName != null) {
            this.database = DatabaseManager.getDatabase(context, dbName);
        }

        // A resolved database supplies its own seed; only when there is none is the "seed"
        // argument used.
        this.seed = (this.database != null) ? this.database.getSeed(c) : getArguments().getString("seed");

        this.isRenew = getArguments().getBoolean("renew", false);

        // Renew mode reads database.cloudSize and database.name in the response handler, so a name
        // that cannot be resolved fails here rather than later.
        if (this.isRenew && this.database == null) {
            throw new RuntimeException();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Renew has no UI of its own; the months dialog is shown on top of the activity, and
        // showMonthsDialog detects this through getView() being null.
        if (this.isRenew) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_purchase_cloud_sizes, container, false);

        this.unbinder = ButterKnife.bind(this, view);

        this.cloudButton0Text = view.findViewById(R.id.prova_gratis_text);

        // Only one of the two text ids exists in a given layout; when the multi-line one is
        // missing, the single-line one is used and its matching string variants are chosen later.
        if (this.cloudButton0Text == null) {
            this.cloudButton0Text = view.findViewById(R.id.prova_gratis_text_single_line);
            this.cloudButton0TextSingleLine = true;
        }

        // Local databases get the upgrade text, image and info link, the link hidden in
        // white-label or easy builds; cloud databases hide the box; new databases show bold text
        // with no image or link.
        if (this.database != null) {
            if (this.database.local) {
                ViewUtils.setVisibility(this.upgradeBox, true);
                ViewUtils.setVisibility(this.upgradeBoxImage, true);
                ViewUtils.setVisibility(this.upgradeBoxLink, !this.getResources().getBoolean(R.bool.config_white_label) && !this.getResources().getBoolean(R.bool.config_easy_version));
                this.upgradeBoxText.setText(R.string.PURCHASE_UPGRADE_TEXT);
            } else {
                ViewUtils.setVisibility(this.upgradeBox, false);
            }
        } else {
            ViewUtils.setVisibility(this.upgradeBox, true);
            ViewUtils.setVisibility(this.upgradeBoxImage, false);
            ViewUtils.setVisibility(this.upgradeBoxLink, false);
            this.upgradeBoxText.setText(R.string.NEW_CLOUD_SISTEMA);
            this.upgradeBoxText.setTypeface(null, Typeface.BOLD);
        }

        Picasso.get()
                .load(R.drawable.sfondo_astronauta)
                .fit()
                .centerCrop()
                .into(this.upgradeBoxBackground);

        // Nascondo/disabilito tutti i pulsanti finché non vengono processati i dati ricevuti dal WS
        this.cloudButton0.setVisibility(View.INVISIBLE);
        if (this.cloudButton0Or != null) this.cloudButton0Or.setVisibility(View.INVISIBLE);
        this.cloudButtonS.setVisibility(View.INVISIBLE);
        this.cloudButtonM.setVisibility(View.INVISIBLE);
        this.cloudButtonL.setVisibility(View.INVISIBLE);

        // Imposto gli onClick()
        this.cloudButton0.setOnClickListener(this);
        this.cloudButtonS.setOnClickListener(this);
        this.cloudButtonM.setOnClickListener(this);
        this.cloudButtonL.setOnClickListener(this);

        return view;
    }

    /**
     * Called on every start, so prices are fetched again each time the fragment returns to the
     * foreground.
     */
    @Override
    public void onStart() {
        super.onStart();

        requestPrices();
    }

    private void requestPrices() {
        Map<String, String> params = new HashMap<>();
        params.put("seed", this.seed);
        // Prices come back in the currency of the first device locale, with default-currency
        // values alongside.
        params.put("currency", LocaleUtils.getFirstLocaleCurrencyCode());

        // The database name is sent only when renewing a database that is already on the cloud.
        if (this.isRenew && (this.database != null) && !this.database.local) {
            params.put("db", this.database.name);
        }

        new MasterWS(this.requireContext(), true, false, true)
                .addEventListener(new Request.EventListener<JSONObject>() {

                    @Override
                    public void onSuccess(String requestName, JSONObject result) {
                        // Parses the "product" object into the model classes at the end of this
                        // file with Gson, matching JSON keys to field names.
                        PurchaseCloudSizesFragment.this.product = new Gson().fromJson(String.valueOf(result.optJSONObject("product")), ProductTemplateDetailsModel.class);

                        if (PurchaseCloudSizesFragment.this.isRenew) {
                            ProductTemplateDetailsCloudPricesModel prices = PurchaseCloudSizesFragment.this.product.prices_cloud;

                            double amount, amountNoPlayStore, amountInDefaultCurrency, amountNoPlayStoreInDefaultCurrency;
                            // Size letters compare case-insensitively; each amount prefers the
                            // discount or no-Play-Store value and falls back to the base price,
                            // e.g. discount_cloud_s 9.0 with cloud_s 12.0 gives amount 9.0, and a
                            // missing cloud_s_no_play_store gives amountNoPlayStore 12.0.
                            if (StringUtils.equalsIgnoreCase(PurchaseCloudSizesFragment.this.database.cloudSize, "s")) {
                                amount = ObjectUtils.firstNonNull(prices.discount_cloud_s, prices.cloud_s);
                                amountNoPlayStore = ObjectUtils.firstNonNull(prices.cloud_s_no_play_store, prices.cloud_s);
                                amountInDefaultCurrency = ObjectUtils.firstNonNull(prices.discount_cloud_s_default, prices.cloud_s_default);
                                amountNoPlayStoreInDefaultCurrency = ObjectUtils.firstNonNull(prices.cloud_s_no_play_store_default, prices.cloud_s_default);
                            } else if (StringUtils.equalsIgnoreCase(PurchaseCloudSizesFragment.this.database.cloudSize, "m")) {
                                amount = ObjectUtils.firstNonNull(prices.discount_cloud_m, prices.cloud_m);
                                amountNoPlayStore = ObjectUtils.firstNonNull(prices.cloud_m_no_play_store, prices.cloud_m);
                                amountInDefaultCurrency = ObjectUtils.firstNonNull(prices.discount_cloud_m_default, prices.cloud_m_default);
                                amountNoPlayStoreInDefaultCurrency = ObjectUtils.firstNonNull(prices.cloud_m_no_play_store_default, prices.cloud_m_default);
                            } else if (StringUtils.equalsIgnoreCase(PurchaseCloudSizesFragment.this.database.cloudSize, "l")) {
                                amount = ObjectUtils.firstNonNull(prices.discount_cloud_l, prices.cloud_l);
                                amountNoPlayStore = ObjectUtils.firstNonNull(prices.cloud_l_no_play_store, prices.cloud_l);
                                amountInDefaultCurrency = ObjectUtils.firstNonNull(prices.discount_cloud_l_default, prices.cloud_l_default);
                                amountNoPlayStoreInDefaultCurrency = ObjectUtils.firstNonNull(prices.cloud_l_no_play_store_default, prices.cloud_l_default);
                            } else {
                                // Any other size, such as "0", has no renewal price, so the flow
                                // stops with a message naming the size and database.
                                throw new RuntimeException("Cannot get price for size \"" + PurchaseCloudSizesFragment.this.database.cloudSize + "\" to renew database \"" + PurchaseCloudSizesFragment.this.database.name + "\"");
                            }

                            PurchaseCloudSizesFragment.this.showMonthsDialog(PurchaseCloudSizesFragment.this.database.cloudSize, amount, amountInDefaultCurrency, amountNoPlayStore, amountNoPlayStoreInDefaultCurrency);
                        } else {
                            PurchaseCloudSizesFragment.this.fillInViews();
                        }
                    }

                    @Override
                    public void onError(String requestName, String errorCode, String errorMessage) {
                        // The response may arrive after the fragment has left its activity, in
                        // which case there is nothing to report to.
                        PurchaseCloudBaseActivity activity = (PurchaseCloudBaseActivity) PurchaseCloudSizesFragment.this.getActivity();

                        if (activity == null) {
                            return;
                        }

                        // Connection failures offer a retry, which repeats the whole request, or
                        // cancel, which closes the activity; any other error is logged to
                        // Crashlytics with the seed and database info, then ends the activity with
                        // the error text.
                        if (errorCode.equals("connection_error")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(R.string.CONNECTION_ERROR);
                            builder.setMessage(R.string.CONNECTION_ERROR_TIP);
                            builder.setPositiveButton(R.string.RETRY, (dialog, which) -> PurchaseCloudSizesFragment.this.requestPrices());
                            builder.setNegativeButton(R.string.CANCEL, (dialog, which) -> activity.finish());
                            builder.show();
                        } else {
                            FirebaseCrashlytics.getInstance().recordException(new Exception(
                                    "WS error before purchase: " + errorCode + ": " + errorMessage + " / " + StringUtils.defaultIfBlank(PurchaseCloudSizesFragment.this.seed, "(no seed)") + " / " + activity.getDBIdentificationInfo())
                            );

                            activity.finishWithError("WS " + errorCode + ": " + errorMessage);
                        }
                    }
                })
                .request("product_template_details", params);
    }

    /**
     * Opens the configured cloud info page in whatever app handles ACTION_VIEW for that URL.
     */
    @OnClick(R.id.upgrade_box_link)
    void upgradeBoxLink() {
        Uri.Builder builder = Uri.parse(this.getString(R.string.config_cloud_info_url)).buildUpon();
        startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
    }

    private void fillInViews() {
        // The response is asynchronous, so the fragment may already be detached or hidden, and its
        // bound views may then be gone.
        if (!this.isAdded() || !this.isVisible()) {
            return;
        }

        // Visualizzo/abilito la scelta corretta di pulsanti
        ViewUtils.setVisibility(this.cloudButton0, this.database == null || this.database.local);
        if (this.cloudButton0Or != null) {
            ViewUtils.setVisibility(this.cloudButton0Or, this.cloudButton0.getVisibility() == View.VISIBLE);
        }
        // Only sizes larger than the current one are offered: for a cloud database of size "s", S
        // is hidden while M and L stay visible; for "m", only L remains.
        ViewUtils.setVisibility(this.cloudButtonS, this.database == null || this.database.local || StringUtils.equalsAnyIgnoreCase(this.database.cloudSize, "0"));
        ViewUtils.setVisibility(this.cloudButtonM, this.database == null || this.database.local || StringUtils.equalsAnyIgnoreCase(this.database.cloudSize, "0", "s"));
        ViewUtils.setVisibility(this.cloudButtonL, this.database == null || this.database.local || StringUtils.equalsAnyIgnoreCase(this.database.cloudSize, "0", "s", "m"));

        // Mostro le informazioni giuste
        ProductTemplateDetailsCloudPricesModel prices = this.product.prices_cloud;

        // Without a prices block no button can be priced, so the activity is ended with a generic
        // error.
        if (prices == null) {
            PurchaseCloudBaseActivity activity = (PurchaseCloudBaseActivity) this.getActivity();

            if (activity != null) {
                activity.finishWithUnexpectedError();
            }

            return;
        }

        // zero_expire selects between the free-trial text with an expiry and the one without, each
        // in its single- or multi-line variant.
        if (this.product.zero_expire) {
            this.cloudButton0Text.setText(this.cloudButton0TextSingleLine ? R.string.PURCHASE_CLOUD_PROVA_GRATIS_SINGLE_LINE : R.string.PURCHASE_CLOUD_PROVA_GRATIS);
        } else {
            this.cloudButton0Text.setText(this.cloudButton0TextSingleLine ? R.string.PURCHASE_CLOUD_PROVA_GRATIS_NO_EXPIRE_SINGLE_LINE : R.string.PURCHASE_CLOUD_PROVA_GRATIS_NO_EXPIRE);
        }

        this.cloudButtonSTitle.setText(this.getString(R.string.PURCHASE_CLOUD_SIZE, "S"));
        this.cloudButtonMTitle.setText(this.getString(R.string.PURCHASE_CLOUD_SIZE, "M"));
        this.cloudButtonLTitle.setText(this.getString(R.string.PURCHASE_CLOUD_SIZE, "L"));

        // Feature lists arrive as arrays and are shown one per line.
        this.cloudButtonSFeatures.setText(StringUtils.join(prices.features_cloud_s, "\n"));
        this.cloudButtonMFeatures.setText(StringUtils.join(prices.features_cloud_m, "\n"));
        this.cloudButtonLFeatures.setText(StringUtils.join(prices.features_cloud_l, "\n"));

        // Upgrading a sized cloud database uses the upgrade price from the current size when
        // present, else the full price of the target size; only larger sizes get an amount here,
        // and no default-currency or no-Play-Store amounts are set, since upgrade clicks go to
        // startPurchaseUpgradeCloudNonZero without them.
        if ((this.database != null) && !this.database.local && (!this.database.cloudSize.equals("0"))) {
            if (this.database.cloudSize.equalsIgnoreCase("s")) {
                this.amountM = ObjectUtils.firstNonNull(prices.upg_cloud_s_cloud_m, prices.cloud_m);
                this.amountL = ObjectUtils.firstNonNull(prices.upg_cloud_s_cloud_l, prices.cloud_l);
            } else if (this.database.cloudSize.equalsIgnoreCase("m")) {
                this.amountL = ObjectUtils.firstNonNull(prices.upg_cloud_m_cloud_l, prices.cloud_l);
            }
        } else {
            // New or local databases, or cloud ones at size "0", get all four amounts for every
            // size, used later by the months dialog.
            this.amountS = ObjectUtils.firstNonNull(prices.discount_cloud_s, prices.cloud_s);
            this.amountSNoPlayStore = ObjectUtils.firstNonNull(prices.cloud_s_no_play_store, prices.cloud_s);
            this.amountSInDefaultCurrency = ObjectUtils.firstNonNull(prices.discount_cloud_s_default, prices.cloud_s_default);
            this.amountSNoPlayStoreInDefaultCurrency = ObjectUtils.firstNonNull(prices.cloud_s_no_play_store_default, prices.cloud_s_default);

            this.amountM = ObjectUtils.firstNonNull(prices.discount_cloud_m, prices.cloud_m);
            this.amountMNoPlayStore = ObjectUtils.firstNonNull(prices.cloud_m_no_play_store, prices.cloud_m);
            this.amountMInDefaultCurrency = ObjectUtils.firstNonNull(prices.discount_cloud_m_default, prices.cloud_m_default);
            this.amountMNoPlayStoreInDefaultCurrency = ObjectUtils.firstNonNull(prices.cloud_m_no_play_store_default, prices.cloud_m_default);

            this.amountL = ObjectUtils.firstNonNull(prices.discount_cloud_l, prices.cloud_l);
            this.amountLNoPlayStore = ObjectUtils.firstNonNull(prices.cloud_l_no_play_store, prices.cloud_l);
            this.amountLInDefaultCurrency = ObjectUtils.firstNonNull(prices.discount_cloud_l_default, prices.cloud_l_default);
            this.amountLNoPlayStoreInDefaultCurrency = ObjectUtils.firstNonNull(prices.cloud_l_no_play_store_default, prices.cloud_l_default);
        }

        // Formats with the device locale's layout but the product's currency, so price_currency
        // must be a valid ISO 4217 code for Currency.getInstance.
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        currencyFormat.setCurrency(Currency.getInstance(this.product.price_currency));

        // Any failure while formatting the three prices ends the activity with a generic error
        // instead of leaving half-filled buttons.
        try {
            this.cloudButtonSPrice.setText(currencyFormat.format(this.amountS));
            this.cloudButtonMPrice.setText(currencyFormat.format(this.amountM));
            this.cloudButtonLPrice.setText(currencyFormat.format(this.amountL));
        } catch (Exception e) {
            PurchaseCloudBaseActivity activity = (PurchaseCloudBaseActivity) this.getActivity();

            if (activity != null) {
                activity.finishWithUnexpectedError();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The host must be a PurchaseCloudActivity here, a narrower type than the
        // PurchaseCloudBaseActivity that the error paths expect.
        PurchaseCloudActivity activity = (PurchaseCloudActivity) this.requireActivity();

        // The zero plan needs no price or duration, only the seed.
        if (view == this.cloudButton0) {
            activity.startCreateZero(this.seed);
        } else {
            // Same condition as in fillInViews: a sized cloud database goes to the upgrade flow
            // with just the target size letter and no months choice.
            if ((this.database != null) && !this.database.local && (!this.database.cloudSize.equals("0"))) {
                if (view == this.cloudButtonS) {
                    activity.startPurchaseUpgradeCloudNonZero("s");
                } else if (view == this.cloudButtonM) {
                    activity.startPurchaseUpgradeCloudNonZero("m");
                } else if (view == this.cloudButtonL) {
                    activity.startPurchaseUpgradeCloudNonZero("l");
                }
            } else {
                // Otherwise the stored amounts for the clicked size feed the months dialog, which
                // starts the actual purchase.
                if (view == this.cloudButtonS) {
                    this.showMonthsDialog("s", this.amountS, this.amountSInDefaultCurrency, this.amountSNoPlayStore, this.amountSNoPlayStoreInDefaultCurrency);
                } else if (view == this.cloudButtonM) {
                    this.showMonthsDialog("m", this.amountM, this.amountMInDefaultCurrency, this.amountMNoPlayStore, this.amountMNoPlayStoreInDefaultCurrency);
                } else if (view == this.cloudButtonL) {
                    this.showMonthsDialog("l", this.amountL, this.amountLInDefaultCurrency, this.amountLNoPlayStore, this.amountLNoPlayStoreInDefaultCurrency);
                }
            }
        }
    }

    /**
     * Builds a dialog with one row per allowed duration; the displayed prices use the
     * local-currency amounts, while the purchase total uses the default-currency ones chosen by
     * whether that duration can be bought on the Play Store.
     */
    private void showMonthsDialog(String cloudSize, double amount, double amountInDefaultCurrency, double amountNoPlayStore, double amountNoPlayStoreInDefaultCurrency) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.requireActivity());

        View monthsView = LayoutInflater.from(this.requireContext()).inflate(R.layout.include_purchase_month_choices_container, null);
        builder.setView(monthsView);
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();

        // In the normal flow the size buttons remain beneath the dialog, so dismissing it simply
        // returns to them.
        if (this.getView() == null) {
            // Deve finire l'attività se viene premuto in qualsiasi modo il pulsante indietro mentre il dialog è aperto
            dialog.setOnDismissListener(dialog1 -> this.requireActivity().finish());
        }

        // Total = months × per-month default-currency price, e.g. 12 months at 5.0 gives 60.0 in
        // price_currency_default; the dismiss listener is cleared first so that closing the dialog
        // after choosing does not also finish the activity.
        View.OnClickListener monthOnClickListener = view -> {
            int months = (Integer) view.getTag();
            boolean purchaseOnPlayStore = PurchaseCloudActivity.canPurchaseOnPlayStore(months);

            PurchaseCloudActivity activity = (PurchaseCloudActivity) this.requireActivity();
            activity.startPurchase(PurchaseCloudSizesFragment.this.seed, cloudSize, months, ((purchaseOnPlayStore) ? amountInDefaultCurrency : amountNoPlayStoreInDefaultCurrency) * months, PurchaseCloudSizesFragment.this.product.price_currency_default);

            dialog.setOnDismissListener(null);
            dialog.dismiss();
        };

        LinearLayout monthsContainer = monthsView.findViewById(R.id.months);
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        currencyFormat.setCurrency(Currency.getInstance(this.product.price_currency));

        // Clears any children the container layout already holds, so only the rows added below
        // appear.
        monthsContainer.removeAllViews();

        for (int months : PurchaseCloudActivity.MONTH_CHOICES) {
            boolean purchaseOnPlayStore = PurchaseCloudActivity.canPurchaseOnPlayStore(months);

            // Local databases are offered only durations that can be bought on the Play Store.
            if (!purchaseOnPlayStore && (this.database != null) && this.database.local) {
                continue;
            }

            View monthView = LayoutInflater.from(this.requireContext()).inflate(R.layout.item_purchase_month_choice, monthsContainer, false);

            TextView labelView = monthView.findViewById(R.id.label);
            labelView.setText(this.getResources().getQuantityString(R.plurals.PURCHASE_CLOUD_MONTHS_d, months, months));

            TextView priceView = monthView.findViewById(R.id.price);
            // Row price = months × per-month amount, e.g. 3 months at 4.5 shows 13.5 in
            // price_currency.
            priceView.setText(currencyFormat.format(months * ((purchaseOnPlayStore) ? amount : amountNoPlayStore)));

            // When the off-store price differs, the Play Store total is shown struck through
            // beside it, e.g. 6 months at 10.0 shows 60.0 next to a crossed-out 72.0 for amount
            // 12.0.
            if (!purchaseOnPlayStore && (amount != amountNoPlayStore)) {
                TextView priceStrikethroughView = monthView.findViewById(R.id.price_strikethrough);
                priceStrikethroughView.setText(currencyFormat.format(months * amount));
                priceStrikethroughView.setPaintFlags(priceStrikethroughView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                monthView.findViewById(R.id.price_strikethrough).setVisibility(View.GONE);
            }

            // The shared click listener reads this tag back to learn the chosen number of months.
            monthView.setTag(months);
            monthView.setOnClickListener(monthOnClickListener);

            monthsContainer.addView(monthView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // unbinder stays null in renew mode because onCreateView returns before binding.
        if (this.unbinder != null) {
            this.unbinder.unbind();
        }
    }

    /**
     * Mirrors the "product" object of the response; field names must match the JSON keys for Gson
     * to fill them.
     */
    public static class ProductTemplateDetailsModel {
        public ProductTemplateDetailsCloudPricesModel prices_cloud;
        public String price_currency;
        public String price_currency_default;
        public boolean zero_expire = true;
    }

    /**
     * Per size: feature lines, base price, discounted price and no-Play-Store price, each also in
     * the default currency; the upg_ fields give the price of moving from one size to a larger
     * one.
     */
    public static class ProductTemplateDetailsCloudPricesModel {
        public String[] features_cloud_s;
        public Double cloud_s;
        public Double cloud_s_default;
        public Double cloud_s_no_play_store;
        public Double cloud_s_no_play_store_default;
        public Double discount_cloud_s;
        public Double discount_cloud_s_default;

        public String[] features_cloud_m;
        public Double cloud_m;
        public Double cloud_m_default;
        public Double cloud_m_no_play_store;
        public Double cloud_m_no_play_store_default;
        public Double discount_cloud_m;
        public Double discount_cloud_m_default;

        public String[] features_cloud_l;
        public Double cloud_l;
        public Double cloud_l_default;
        public Double cloud_l_no_play_store;
        public Double cloud_l_no_play_store_default;
        public Double discount_cloud_l;
        public Double discount_cloud_l_default;

        public Double upg_cloud_s_cloud_m;
        public Double upg_cloud_s_cloud_m_default;

        public Double upg_cloud_s_cloud_l;
        public Double upg_cloud_s_cloud_l_default;

        public Double upg_cloud_m_cloud_l;
        public Double upg_cloud_m_cloud_l_default;
    }
}
