/*
 * Screen that buys per-user cloud capacity, either for a new database identified by seed and label
 * or as an upgrade of an existing database given by name. The intent factories set the dbName,
 * dbSeed and dbLabel extras. On first creation onCreate reads them and picks the first step:
 * zero-user creation, a free-or-buy choice, the user-count form, or a naming or template step when
 * label or seed is missing. Child fragments call back into choseLabel, zeroChoiceFree,
 * zeroChoiceBuy, startPurchase and startPurchaseUpgradeUsers; the last two hand off to a web page
 * and finish the activity.
 */
package info.done.nios4.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import icepick.Icepick;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.home.HomeUtils;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.User;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.utils.locale.LocaleUtils;
import info.done.nios4.utils.ui.ActivityUtils;
import info.done.nios4.welcome.database.CreateDatabaseNameFragment;
import info.done.nios4.welcome.database.CreateDatabaseTemplateWebFragment;

import java.util.HashMap;

public class PurchaseCloudUsersActivity extends PurchaseCloudBaseActivity {
	/**
	 * User count for the purchase; startPurchase sends at least 1, so a stored 0 goes out as "1".
	 */
	int purchaseUsers = 1;
	/**
	 * Set in onCreate. It is true only when the config flag is on and the given database is local;
	 * with no database it is false.
	 */
	private boolean zeroChoice;

	/**
	 * No extras, so onCreate falls through to the template picker.
	 */
	public static Intent getIntentForNew(Context context) {
		return new Intent(context, PurchaseCloudUsersActivity.class);
	}
	/**
	 * Seed without label, so onCreate asks for a name first.
	 */
	public static Intent getIntentForNew(Context context, String newSeed) {
		Intent intent = new Intent(context, PurchaseCloudUsersActivity.class);
		intent.putExtra("dbSeed", newSeed);
		return intent;
	}
	/**
	 * Seed and label together lead straight to the purchase path.
	 */
	public static Intent getIntentForNew(Context context, String newSeed, String newDatabaseLabel) {
		Intent intent = new Intent(context, PurchaseCloudUsersActivity.class);
		intent.putExtra("dbSeed", newSeed);
		intent.putExtra("dbLabel", newDatabaseLabel);
		return intent;
	}
	/**
	 * Upgrade flow: onCreate looks the database up by this name.
	 */
	public static Intent getIntentForUpgrade(Context context, String dbName) {
		Intent intent = new Intent(context, PurchaseCloudUsersActivity.class);
		intent.putExtra("dbName", dbName);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_cloud_users);
		Icepick.restoreInstanceState(this, savedInstanceState);

		final String extraDatabaseName = getIntent().getStringExtra("dbName");
		if (extraDatabaseName != null) {
			database = DatabaseManager.getDatabase(this, extraDatabaseName);
		}
		purchaseSeed = getIntent().getStringExtra("dbSeed");
		purchaseDatabaseLabel = getIntent().getStringExtra("dbLabel");
		zeroChoice = getResources().getBoolean(R.bool.config_show_zero_choice) && database != null && database.local;

		// Only on first creation; after a recreation the fragment already shown is restored
		// instead of loaded again.
		if (savedInstanceState == null) {
			ActivityUtils.overrideTransitionOpenWithFade(this);
			if (database != null) {
				// The white-label check comes before the others, so those builds skip every
				// purchase screen.
				if (PurchaseUtils.isWhiteLabelNoBuy(this)) {
					// Salta direttamente a creazione db con zero utenti
					startCreateZero(purchaseSeed);
				} else if (zeroChoice) {
					loadFragment(PurchaseCloudZeroChoiceFragment.newInstance(), true);
				} else {
					loadFragment(PurchaseCloudUsersFragment.newInstanceForUpgrade(database), true);
				}
			} else if (purchaseSeed != null && purchaseDatabaseLabel != null) {
				if (PurchaseUtils.isWhiteLabelNoBuy(this)) {
					// Salta direttamente a creazione db con zero utenti
					startCreateZero(purchaseSeed);
				} else if (hasZeroChoiceFreeOnly()) {
					startCreateZero(purchaseSeed);
				} else if (zeroChoice) {
					loadFragment(PurchaseCloudZeroChoiceFragment.newInstance(), true);
				} else {
					loadFragment(PurchaseCloudUsersFragment.newInstanceForNew(purchaseSeed), true);
				}
			} else if (purchaseSeed != null) {
				// A name is still needed; choseLabel continues the flow once it is picked.
				loadFragment(CreateDatabaseNameFragment.newInstance(purchaseSeed, true), true);
			} else {
				loadFragment(CreateDatabaseTemplateWebFragment.newInstance(), true);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		((App)getApplication()).analyticsSendScreen("Acquisto cloud utenti");
	}

	@Override
	public void choseLabel(String label) {
		super.choseLabel(label);

		if (PurchaseUtils.isWhiteLabelNoBuy(this)) {
			// Salta direttamente a creazione db con zero utenti
			startCreateZero(purchaseSeed);
		} else if (hasZeroChoiceFreeOnly()) {
			startCreateZero(purchaseSeed);
		} else if (zeroChoice) {
			loadFragment(PurchaseCloudZeroChoiceFragment.newInstance(), true);
		} else {
			loadFragment(PurchaseCloudUsersFragment.newInstanceForNew(purchaseSeed));
		}
	}

	/**
	 * True for a new database (seed set, no database) when both cloud config flags are on. The
	 * caller then skips the choice screen and creates with zero users.
	 */
	public boolean hasZeroChoiceFreeOnly() {
		return database == null && purchaseSeed != null
			 && getResources().getBoolean(R.bool.config_default_cloud)
			 && getResources().getBoolean(R.bool.config_default_cloud_per_user);
	}

	@Override
	public void zeroChoiceFree() {
		startCreateZero(purchaseSeed);
	}
	@Override
	public void zeroChoiceBuy() {
		if (database != null) {
			loadFragment(PurchaseCloudUsersFragment.newInstanceForUpgrade(database), true);
		} else if (purchaseSeed != null && purchaseDatabaseLabel != null) {
			loadFragment(PurchaseCloudUsersFragment.newInstanceForNew(purchaseSeed), true);
		}
	}

	/**
	 * Builds the product redirect URL from these parameters and opens it with ACTION_VIEW, then
	 * closes this screen. A user who is not logged in sends an empty token.
	 */
	public void startPurchase(String seed, int users) {
		purchaseSeed = seed;
		purchaseUsers = users;

		final User user = UserLoginManager.getUser(this);
		Intent intent = new Intent(Intent.ACTION_VIEW, PurchaseUtils.buildProductRedirectUrl(this,
			new HashMap<String, String>(){{
				put("seed", purchaseSeed);
				put("cloud", "1");
				put("new_cloud", "cloud_users");
				put("users", String.valueOf(Math.max(1, purchaseUsers)));
				put("dblabel", purchaseDatabaseLabel);
				put("token", user != null ? user.token : "");
				put("currency", LocaleUtils.getFirstLocaleCurrencyCode());
				put("locale", LocaleUtils.getFirstLocaleAsString());
				put("clear", "1"); // Svuota carrello
			}}));
		startActivity(intent);
		finish();
	}

	public void startPurchaseUpgradeUsers(int users) {
		// Precondition: only for the upgrade flow, where a database was resolved in onCreate.
		if (database == null) throw new RuntimeException();
		HomeUtils.launchCloudUpgradeUsersWebPage(this, database, users);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Runs after super so the base class state is written first.
		Icepick.saveInstanceState(this, outState);
	}
}
