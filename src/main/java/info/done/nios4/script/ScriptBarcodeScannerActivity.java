/*
 * Barcode popup for scripts: a confirmed barcode is posted as a BarcodeEvent on the default
 * EventBus instead of being returned to a caller, and below API 26 orientation is locked at
 * creation.
 */
package info.done.nios4.script;

import android.os.Build;
import android.os.Bundle;

import info.done.nios4.utils.barcode.BarcodeScannerPopupActivity;
import info.done.nios4.utils.ui.ActivityUtils;

import org.greenrobot.eventbus.EventBus;

public class ScriptBarcodeScannerActivity extends BarcodeScannerPopupActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT < 26) ActivityUtils.lockCurrentOrientation(this);
	}

	@Override
	protected void confirm(String barcode) {
		EventBus.getDefault().post(new ScriptLibrary.DataView.BarcodeEvent(barcode));
	}
}
