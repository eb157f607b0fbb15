package info.done.nios4.utils.geo;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import info.done.nios4.R;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Dialog for choosing a geographic position. It looks for the device's current position (asking
 * for the permission once) and shows it in the latitude and longitude fields, which can also be
 * typed. OK posts a LocationConfirmEvent on the EventBus, Cancel or Back a LocationCancelEvent.
 */
public class GeoLocationDialogFragment extends DialogFragment implements LocationListener {

    public static class LocationConfirmEvent {
        private final Location location;

        LocationConfirmEvent(Location location) {
            this.location = location;
        }

        public Location getLocation() {
            return location;
        }

        /**
         * The raw coordinates, for example "45.464200, 9.190000".
         */
        public String getLocationText() {
            return format(location.getLatitude()) + ", " + format(location.getLongitude());
        }
    }

    public static class LocationCancelEvent {
    }

    private final ActivityResultLauncher<String> permissionRequest = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> locate());
    private boolean permissionAsked = false;

    private TextView message;
    private EditText latitude;
    private EditText longitude;
    // Last position of the device; it is returned as is (with its accuracy) while the fields show it.
    private Location fix = null;

    public static GeoLocationDialogFragment newInstance() {
        return new GeoLocationDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_geo_location, null);
        message = view.findViewById(R.id.message);
        latitude = view.findViewById(R.id.latitude);
        longitude = view.findViewById(R.id.longitude);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.GEOLOCATION_TITLE)
                .setView(view)
                // OK gets its listener in onStart, so that invalid coordinates keep the dialog open.
                .setPositiveButton(R.string.OK, null)
                .setNegativeButton(R.string.CANCEL, (dialog, which) -> EventBus.getDefault().post(new LocationCancelEvent()))
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AlertDialog) requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> confirm());
        if (isLocationPermitted() || permissionAsked) {
            locate();
        } else {
            permissionAsked = true;
            permissionRequest.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onStop() {
        getLocationManager().removeUpdates(this);
        super.onStop();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        EventBus.getDefault().post(new LocationCancelEvent());
    }

    /**
     * Shows the last known position at once, then asks the first enabled provider (GPS before
     * network) for a fresh one.
     */
    @SuppressWarnings("MissingPermission")
    private void locate() {
        LocationManager lm = getLocationManager();
        String provider = null;
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (provider == null && lm.isProviderEnabled(p)) provider = p;
        }
        if (provider == null || !isLocationPermitted()) {
            message.setText(R.string.GEOLOCATION_UNAVAILABLE);
            return;
        }
        message.setText(R.string.PLEASE_WAIT);
        Location last = lm.getLastKnownLocation(provider);
        if (last != null) onLocationChanged(last);
        lm.requestSingleUpdate(provider, this, Looper.getMainLooper());
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Coordinates typed by the user are not overwritten.
        if (!fieldsShowFix()) return;
        fix = location;
        latitude.setText(format(location.getLatitude()));
        longitude.setText(format(location.getLongitude()));
        message.setText(getString(R.string.GEOLOCATION_ACCURACY_d, Math.round(location.getAccuracy())));
    }

    // Abstract before API 30, so they are needed on older devices.
    @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
    @Override public void onProviderEnabled(@NonNull String provider) { }
    @Override public void onProviderDisabled(@NonNull String provider) { }

    private void confirm() {
        Double lat = parse(latitude, 90);
        Double lng = parse(longitude, 180);
        if (lat == null || lng == null) return;
        Location location = fix;
        if (fix == null || !fieldsShowFix()) {
            location = new Location("manual");
            location.setLatitude(lat);
            location.setLongitude(lng);
        }
        EventBus.getDefault().post(new LocationConfirmEvent(location));
        dismiss();
    }

    /**
     * The field's value if it is a number from -limit to limit (a comma counts as the decimal
     * point), else null, and the field shows an error.
     */
    private Double parse(EditText field, double limit) {
        try {
            double value = Double.parseDouble(field.getText().toString().trim().replace(',', '.'));
            if (Math.abs(value) <= limit) return value;
        } catch (NumberFormatException ignored) {
        }
        field.setError(getString(R.string.GEOLOCATION_INVALID));
        return null;
    }

    /**
     * True while the fields show the last position unchanged, or are both empty before the first.
     */
    private boolean fieldsShowFix() {
        return latitude.getText().toString().equals(fix == null ? "" : format(fix.getLatitude()))
                && longitude.getText().toString().equals(fix == null ? "" : format(fix.getLongitude()));
    }

    private boolean isLocationPermitted() {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private LocationManager getLocationManager() {
        return (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static String format(double coordinate) {
        return String.format(Locale.US, "%.6f", coordinate);
    }
}
