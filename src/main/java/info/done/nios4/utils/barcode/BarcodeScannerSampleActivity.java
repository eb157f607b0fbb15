/*
 * Small screen for trying the barcode scanner: it hosts BarcodeScannerFragment in the scanner
 * container, switches it on and off with a button, and reacts to the fragment's events from the
 * default EventBus. The activity is registered only between onStart and onStop, so events posted
 * while it is stopped are not delivered here. Detected barcodes appear as toasts, with barcodeLast
 * suppressing repeats. A denied permission or a fatal error removes the fragment and offers a
 * retry or closing the screen.
 */
package info.done.nios4.utils.barcode;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import info.done.nios4.R;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BarcodeScannerSampleActivity extends AppCompatActivity {

  /**
   * Text of the last barcode shown; it is reset on each load, so the first scan after a reload is
   * shown again.
   */
  private String barcodeLast = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_barcode_scanner_sample);

    // On recreation the fragment manager restores the fragment itself, so adding it again would
    // duplicate it.
    if (savedInstanceState == null) {
      loadScanner();
    }

    findViewById(R.id.toggle).setOnClickListener(v -> {
      // Whether the container currently holds a fragment decides whether the button loads or
      // unloads the scanner.
      if (getSupportFragmentManager().findFragmentById(R.id.scanner) == null) {
        loadScanner();
      }
      else {
        unloadScanner();
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    EventBus.getDefault().register(this);
  }

  private void loadScanner() {
    barcodeLast = null;
    BarcodeScannerFragment fragment = BarcodeScannerFragment.newInstance();
    getSupportFragmentManager().beginTransaction().replace(R.id.scanner, fragment).commit();
  }

  private void unloadScanner() {
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.scanner);
    if (fragment != null) {
      getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onBarcodeDetected(BarcodeScannerFragment.BarcodesDetected event) {
    String barcodeText = event.getBarcode().getDisplayValue();
    // StringUtils.equals is null-safe. The same code read many times in a row is shown once, but
    // the sequence A, B, A shows three toasts.
    if (!StringUtils.equals(barcodeText, barcodeLast)) {
      Toast.makeText(BarcodeScannerSampleActivity.this, "Barcode detected: " + barcodeText, Toast.LENGTH_SHORT).show();
      barcodeLast = barcodeText;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCannotCreateImageProcessor(BarcodeScannerFragment.RequiredPermissionDenied event) {
    showError("Required permission denied!");
    unloadScanner();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onFatalError(BarcodeScannerFragment.FatalError event) {
    showError("Cannot create image processor: " + event.getCause().getMessage());
    unloadScanner();
  }

  private void showError(String message) {
    AlertDialog.Builder ad = new AlertDialog.Builder(this);
    ad.setTitle(R.string.GENERIC_ERROR);
    ad.setMessage(message);
    // Retry reloads the scanner, which also resets barcodeLast, while OK closes the whole screen.
    ad.setNegativeButton(R.string.RETRY, (DialogInterface dialog, int which) -> {
      loadScanner();
    });
    ad.setPositiveButton(R.string.OK, (DialogInterface dialog, int which) -> {
      finish();
    });
    ad.show();
  }

  @Override
  public void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }
}
