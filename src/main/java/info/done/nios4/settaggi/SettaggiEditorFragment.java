/*
 * Settings page with two checkboxes and a currency picker. The auto-sync checkbox writes through
 * SynconeAutoSync as soon as it changes. The welcome checkbox writes through HomeWelcome for the
 * current database, and it is hidden when there is no HomeWelcome or when it is forced. The
 * currency button loads a raw JSON resource into a sorted list of labelled entries and shows it in
 * a dialog. The chosen entry's codes are then written into the param JSON of every so_fields row
 * with fieldtype 5.
 */
package info.done.nios4.settaggi;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lorenzostanco.utils.ToastQueue;

import info.done.nios4.R;
import info.done.nios4.home.HomeWelcome;
import info.done.nios4.master.DatabaseManager;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeAutoSync;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SettaggiEditorFragment extends Fragment {

	@BindView(R.id.autoSync)
	@SuppressWarnings({"WeakerAccess", "NullableProblems"})
	CheckBox autoSync;

	@BindView(R.id.welcome)
	@SuppressWarnings({"WeakerAccess", "NullableProblems"})
	CheckBox welcome;

	private Unbinder unbinder;

	public static SettaggiEditorFragment newInstance() {
		SettaggiEditorFragment fragment = new SettaggiEditorFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_settaggi_editor, container, false);

		unbinder = ButterKnife.bind(this, view);

		Context context = requireContext();

		Syncone syncone = DatabaseManager.getCurrentSyncone(context);

		autoSync.setChecked(SynconeAutoSync.isEnabled(context));
		// The change is saved immediately. No separate save step exists.
		autoSync.setOnCheckedChangeListener((buttonView, isChecked) -> SynconeAutoSync.setEnabled(context, isChecked));

		HomeWelcome homeWelcome = HomeWelcome.get(syncone);

		if ((homeWelcome != null) && !homeWelcome.isForced()) {
			welcome.setChecked(homeWelcome.isShown());
			// A checked box means the welcome is shown, so the hidden flag is the inverse of
			// isChecked.
			welcome.setOnCheckedChangeListener((buttonView, isChecked) -> HomeWelcome.setHidden(syncone, !isChecked));
		} else {
			welcome.setVisibility(View.GONE);
		}

		return view;

	}

	@OnClick(R.id.currencySet)
	@SuppressWarnings("unused")
	void currencySet() {

		final List<JSONObject> currencies = loadCurrencies();

		// Labels are kept at the same positions as the entries in currencies, so the dialog's item
		// index maps straight back to the chosen entry.
		String[] items = new String[currencies.size()];

		for (int i = 0; i < currencies.size(); i++) {
			JSONObject currency = currencies.get(i);
			items[i] = currency.optString("label");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

		builder.setCancelable(true);
		builder.setItems(items, (dialog, item) -> {
            JSONObject currency = currencies.get(item);
            currencySet(currency.optString("CUR"), currency.optString("CULT"));
        });
		builder.setNegativeButton(R.string.CANCEL, null);
		builder.show();

	}

	private void currencySet(String currencyISO, String cultureISO) {

		Context context = requireContext();

		Syncone syncone = DatabaseManager.getCurrentSyncone(context);

		if (syncone != null) {
			// A field whose param is not valid JSON is skipped without an error but still stays in
			// the list passed to updateFields. Without a current database nothing is written and
			// no toast appears.
			List<ContentValues> fields = syncone.modelForTable("so_fields", null, null, "fieldtype = ?", new String[]{String.valueOf(5)});
			for (ContentValues field : fields) {
				try {
					JSONObject fieldParams = new JSONObject(field.getAsString("param"));
					// CU1 receives the culture code and CU2 the currency code of the chosen entry.
					fieldParams.put("CU1", cultureISO);
					fieldParams.put("CU2", currencyISO);
					field.put("param", fieldParams.toString());
				} catch (JSONException ignored) {
				}
			}
			syncone.updateFields(fields);
			ToastQueue.enqueue(context, R.string.DONE, Toast.LENGTH_LONG);
		}

	}

	private List<JSONObject> loadCurrencies() {
		List<JSONObject> currencies = new ArrayList<>();
		try (final InputStream is = getResources().openRawResource(R.raw.currencies)) {
			final JSONObject json = new JSONObject(IOUtils.toString(is, Charset.forName("UTF-8")));
			String currencyLabel;
			for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
				currencyLabel = iterator.next();
				JSONObject currency = json.getJSONObject(currencyLabel);
				if (!StringUtils.equals(currency.optString("CUR"), "ETB")) {
					// Example: a key "euro" with CUR "EUR" gives the label "Euro - EUR".
					// capitalize only uppercases the first character.
					currency.put("label", StringUtils.capitalize(currencyLabel) + " - " + currency.optString("CUR"));
					currencies.add(currency);
				}
			}
			// Sorted case-insensitively by label, which also fixes the dialog order.
			Collections.sort(currencies, (o1, o2) -> StringUtils.compareIgnoreCase(o1.optString("label"), o2.optString("label")));
		} catch (final Exception e) {
			Timber.e(e);
		}
		return currencies;
	}

	@Override
	public void onDestroyView() {
		// Releases the view bindings before the view hierarchy is torn down.
		unbinder.unbind();
		super.onDestroyView();
	}

}
