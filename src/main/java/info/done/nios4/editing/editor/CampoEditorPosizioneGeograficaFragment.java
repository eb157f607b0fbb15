/*
 * Edits a geographic-position field as an address text plus a separate latitude/longitude pair,
 * where (0.0, 0.0) means no position. The coordinates start from sibling fields and then change in
 * three ways. The location dialog's confirm event sets them and asks the master geocoding service
 * to turn them into an address. The search button sends the address text to the same service and
 * takes the chosen result's coordinates. Cutting the text below two characters resets them.
 * refreshViews follows each change so the map, directions and search buttons match the state, and
 * confirming hands the pair to the field's user info.
 */
package info.done.nios4.editing.editor;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lorenzostanco.utils.Request;
import com.lorenzostanco.utils.ToastQueue;

import icepick.Icepick;

import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.MasterWS;
import info.done.nios4.purchase.PurchaseUtils;
import info.done.nios4.utils.geo.GeoLocationDialogFragment;
import info.done.syncone.SynconeCampo;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reuses the parent's text field `value` for the address and watches its edits so that clearing
 * the text also drops the coordinates.
 */
@SuppressWarnings({"WeakerAccess", "UnusedParameters", "FieldCanBeLocal"})
public class CampoEditorPosizioneGeograficaFragment extends CampoEditorTestoFragment implements TextWatcher {

	// stato
	double valueLat = 0.0;
	// Saved and restored by the Icepick companion; only the exact pair (0.0, 0.0) counts as unset
	// in hasLocation.
	double valueLng = 0.0;

	// view
	private View buttonMap;
	private View buttonDirections;
	private View buttonSearch;

	@SuppressLint("WrongConstant")
	@Override
	protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_campo_editor_posizione_geografica, container, false);
		// Brings back only valueLat and valueLng; the address text is not part of this bundle
		// data.
		Icepick.restoreInstanceState(this, savedInstanceState);

		// view
		value = v.findViewById(R.id.value);
		buttonMap = v.findViewById(R.id.map);
		buttonDirections = v.findViewById(R.id.directions);
		buttonSearch = v.findViewById(R.id.search);

		// inizializza
		if (savedInstanceState == null) {
			// Runs only on first creation, so a restored address is not overwritten; an empty
			// field gives "" instead of calling toString on its object.
			value.setText(campo.isEmpty() ? "" : campo.getObj().toString());
		}

		// tastiera per indirizzi
		value.setInputType(value.getInputType() | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
		// Added after the initial setText, so filling the field from the stored value does not run
		// afterTextChanged.
		value.addTextChangedListener(this);

		// setup
		v.findViewById(R.id.location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLocation();
			}
		});
		buttonMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap();
			}
		});
		buttonDirections.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDirections();
			}
		});
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestGeocoding();
			}
		});

		// carica dati aggiuntivi iniziali
		if (savedInstanceState == null && campiPerNome != null) {
			// Coordinates live in sibling fields named after this one, e.g. a field "indirizzo"
			// reads "lat_indirizzo" and "lng_indirizzo". If either is missing, both stay 0.0. This
			// is skipped on restore because the bundle already holds the pair.
			SynconeCampo campoLat = campiPerNome.get("lat_" + campo.getNomeCampo());
			SynconeCampo campoLng = campiPerNome.get("lng_" + campo.getNomeCampo());
			if (campoLat != null && campoLng != null) {
				valueLat = SynconeCampo.objToDouble(campoLat.getObj());
				valueLng = SynconeCampo.objToDouble(campoLng.getObj());
			}
		}

		// finalizza
		refreshViews();
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Recomputes the button states on each start, for example after restored view state has
		// changed the address text.
		refreshViews();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes valueLat and valueLng through the companion so onCreateCampoEditorView can read
		// them back.
		Icepick.saveInstanceState(this, outState);
	}

	/**
	 * TextWatcher
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// testo (quasi) vuoto: azzera le coordinate
		if (editable.length() < 2) {
			// Text of length 0 or 1 resets the location and disables map and directions. Longer
			// edits leave the coordinates unchanged, so retyping an address keeps the old point
			// until a new search.
			valueLat = 0.0;
			valueLng = 0.0;
			refreshViews();
		}
	}

	/**
	 * GeoLocation
	 */
	private void requestLocation() {
		// The dialog reports its result through OnLocationConfirmEvent below.
		GeoLocationDialogFragment.newInstance().show(getChildFragmentManager(), null);
	}

	// Runs on the main thread, so it can touch the views directly.
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnLocationConfirmEvent(final GeoLocationDialogFragment.LocationConfirmEvent event) {
		// aggiorna
		value.setText("");
		// Must come after setText(""): clearing the text fires afterTextChanged, which zeroes the
		// coordinates and would otherwise undo these assignments.
		valueLat = event.getLocation().getLatitude();
		valueLng = event.getLocation().getLongitude();
		refreshViews();

		// richiede un reverse geocoding dai dati della location
		MasterWS w = new MasterWS(requireContext(), true, true, false);
		w.addEventListener(new Request.EventListener<JSONObject>() {
			@Override
			public void onSuccess(String tag, JSONObject response) {
				boolean handled = false;

				// controlla i risultati
				JSONArray geocoding = response.optJSONArray("geocoding");
				// Uses only the first result's "formatted" text; a missing, empty or blank one
				// falls through to the raw location text.
				if (geocoding != null && geocoding.length() > 0) {
					JSONObject geocodingItem = geocoding.optJSONObject(0);
					if (geocodingItem != null) {
						String formatted = geocodingItem.optString("formatted", "");
						if (StringUtils.isNotBlank(formatted)) {
							value.setText(formatted);
							handled = true;
						}
					}
				}

				// se i risultati non sono validi, inizializza con le coordinate fornite
				if (!handled) {
					value.setText(event.getLocationText());
				}

				// refresh
				refreshViews();
			}

			// On a failed request the picked coordinates stay as they are; only the text falls
			// back to the raw location.
			@Override
			public void onError(String tag, String code, String description) {
				// imposta le coordinate grezze nel campo
				value.setText(event.getLocationText());
			}
		});
		// Sends the current pair as "latlng", which is why valueLat and valueLng are set before
		// this call.
		w.request("geocoding", getGeocodingQueryForMasterWS(), getGeocodingBodyLocationForMasterWS());
	}

	/**
	 * Map
	 */
	private void openMap() {
		if (hasLocation()) {
			// Builds a Google Maps search URL with query "lat,lng", e.g. query=45.5,9.2. Double
			// concatenation always uses a dot for decimals, whatever the locale.
			Uri.Builder builder = Uri.parse("https://www.google.com/maps/search/?api=1").buildUpon();
			builder.appendQueryParameter("query", valueLat + "," + valueLng);
			openURL(builder.build());
		}
	}

	private void openDirections() {
		if (hasLocation()) {
			Uri.Builder builder = Uri.parse("https://www.google.com/maps/dir/?api=1").buildUpon();
			builder.appendQueryParameter("destination", valueLat + "," + valueLng);
			openURL(builder.build());
		}
	}

	private void openURL(Uri uri) {
		// nasconde keyboard
		hideKeyboard();

		// intent
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// ACTION_VIEW hands the URL to whatever app on the device handles it.
		startActivity(intent);
	}

	/**
	 * Search
	 */
	private void requestGeocoding() {
		// Returns silently on a blank address; refreshViews also keeps the search button disabled
		// in that case.
		if (StringUtils.isBlank(getCampoEditorValue().toString())) {
			return;
		}

		// la query viene eseguita da master (ws geocoding)
		MasterWS w = new MasterWS(requireContext(), true, true, false);
		w.addEventListener(new Request.EventListener<JSONObject>() {
			@Override
			public void onSuccess(String tag, JSONObject response) {
				// One result is applied at once, several open a chooser, and none shows a
				// not-found toast.
				final JSONArray geocoding = response.optJSONArray("geocoding");
				if (geocoding != null && geocoding.length() > 0) {

					// un solo risultato, imposta immediatamente
					if (geocoding.length() == 1) {
						pickGeocodingObject(geocoding.optJSONObject(0));
					}

					// più di un risultato, visualizza un selettore della scelta tra differenti risultati
					else {
						String[] options = new String[geocoding.length()];
						for (int i = 0; i < geocoding.length(); i++) {
							JSONObject geocodingItem = geocoding.optJSONObject(i);
							// Entries that are not objects, or have no "formatted", are labelled
							// "???" so the chooser indexes still line up with the array.
							options[i] = geocodingItem != null ? geocodingItem.optString("formatted", "???") : "???";
						}

						// dialog builder
						AlertDialog.Builder d = new AlertDialog.Builder(requireContext());
						d.setTitle(R.string.EDITOR_SEARCH_PICK_ONE);
						d.setCancelable(true);
						d.setItems(options, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// `which` is the index in options, which was built in the same
								// order as geocoding.
								pickGeocodingObject(geocoding.optJSONObject(which));
							}
						});
						d.show();
					}
				} else {
					ToastQueue.enqueue(requireContext(), R.string.EDITOR_SEARCH_NOT_FOUND, Toast.LENGTH_SHORT);
				}
			}
		});
		w.request("geocoding", getGeocodingQueryForMasterWS(), getGeocodingBodyAddressForMasterWS());
	}

	private Map<String, String> getGeocodingQueryForMasterWS() {
		// The query carries the current database name as "idu", and "f" as "1" only when the
		// database isGratis and the app is not white-label-no-buy.
		Database currentDbb = DatabaseManager.getCurrentDatabaseNN(requireContext());
		Map<String, String> query = new HashMap<>();
		query.put("idu", currentDbb.name);
		query.put("f", currentDbb.isGratis() && !PurchaseUtils.isWhiteLabelNoBuy(requireContext()) ? "1" : "0");
		return query;
	}

	private JSONObject getGeocodingBodyAddressForMasterWS() {
		JSONObject body = new JSONObject();
		try {
			body.put("address", getCampoEditorValue().toString());
		} catch (JSONException ignored) {
		}
		return body;
	}

	private JSONObject getGeocodingBodyLocationForMasterWS() {
		JSONObject body = new JSONObject();
		try {
			// Java's Double formatting gives e.g. "45.0,9.0".
			body.put("latlng", valueLat + "," + valueLng);
		} catch (JSONException ignored) {
		}
		return body;
	}

	private void pickGeocodingObject(JSONObject geocodingItem) {
		// A result without "location" yields (0.0, 0.0), i.e. no position, and a missing item
		// shows "???".
		JSONObject location = geocodingItem != null ? geocodingItem.optJSONObject("location") : null;
		// The text is set before the coordinates, so if a short text clears them in
		// afterTextChanged, the lines below still write the new pair.
		value.setText(geocodingItem != null ? geocodingItem.optString("formatted", "???") : "???");
		valueLat = location != null ? location.optDouble("lat", 0.0) : 0.0;
		valueLng = location != null ? location.optDouble("lng", 0.0) : 0.0;
		refreshViews();
	}

	/**
	 * Helpers
	 */
	private boolean hasAddress() {
		return StringUtils.isNotBlank(getCampoEditorValue().toString());
	}

	private boolean hasLocation() {
		return valueLat != 0.0 || valueLng != 0.0;
	}

	// Unavailable actions are dimmed to 20% alpha and disabled: map and directions need a
	// location, search needs a non-blank address.
	private void refreshViews() {
		// valori
		boolean hasAddress = hasAddress();
		boolean hasLocation = hasLocation();

		// mappa
		buttonMap.setAlpha(hasLocation ? 1.0f : 0.2f);
		buttonMap.setEnabled(hasLocation);

		// mappa percorso
		buttonDirections.setAlpha(hasLocation ? 1.0f : 0.2f);
		buttonDirections.setEnabled(hasLocation);

		// ricerca
		buttonSearch.setAlpha(hasAddress ? 1.0f : 0.2f);
		buttonSearch.setEnabled(hasAddress);
	}

	/**
	 * Interactions
	 */
	@Override
	protected void confirmCampoEditorValue() {
		// Clears the user info first so only the two editor keys go with this confirmation, then
		// lets the parent confirm the text value.
		campo.getUserInfo().clear();
		campo.getUserInfo().put("editor_lat", valueLat);
		campo.getUserInfo().put("editor_lng", valueLng);
		super.confirmCampoEditorValue();
	}
}
