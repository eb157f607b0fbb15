/*
 * Base popup activity that hosts a BarcodeScannerFragment, sizes the popup to the camera's aspect
 * ratio and hands the scanned value to a subclass through confirm(). It listens for the fragment's
 * EventBus events between onStart and onStop. The popup stays invisible until the first
 * ScannerCameraSized event has been laid out. A scan, a permission denial, an error or the cancel
 * button all close through onBackPressed, which passes barcodeRead to confirm.
 */
package info.done.nios4.utils.barcode;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorenzostanco.utils.ToastQueue;

import info.done.nios4.R;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;
import info.done.nios4.utils.ui.ActivityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BarcodeScannerPopupActivity extends ReminderNotificationReceiverActivity {

    //----------------------------------------------------------------------------------------------
    //  UI
    //----------------------------------------------------------------------------------------------

    @BindView(R.id.overlay) View overlay;
    @BindView(R.id.popup) View popup;
    @BindView(R.id.scanner_container) View scannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner_popup);
        ButterKnife.bind(this);

        if (savedInstanceState == null)
            ActivityUtils.overrideTransitionOpenWithFade(this);

        // Hidden so the popup isn't seen at a wrong size before the camera ratio is known.
        popup.setVisibility(View.INVISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.scanner_container, BarcodeScannerFragment.newInstance()).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Stays empty unless a barcode is detected, so closing without a scan confirms "".
     */
    private String barcodeRead = "";

    /**
     * Fits the scanner container to the camera ratio inside the overlay minus margins, capped at
     * maxSize, after subtracting the popup's own chrome around the container. Example: with
     * maxWidth 600 and maxHeight 800 the box ratio is 0.75. A ratio of 0.5625 is not wider, giving
     * height 800 and width round(800*0.5625)=450. A ratio of 1.0 is wider, giving 600x600.
     * endAction is posted so it runs after the new layout.
     */
    private void layoutPopup(float ratio, Runnable endAction) {

        final int maxSize = getResources().getDimensionPixelSize(R.dimen.barcode_popup_max_size);
        final int margin = getResources().getDimensionPixelSize(R.dimen.barcode_popup_margin);
        int maxWidthWithMargins = Math.min(maxSize, overlay.getWidth() - margin * 2);
        int maxHeightWithMargins = Math.min(maxSize, overlay.getHeight() - margin * 2);
        int maxWidth = maxWidthWithMargins - (popup.getWidth() - scannerContainer.getWidth());
        int maxHeight = maxHeightWithMargins - (popup.getHeight() - scannerContainer.getHeight());

        ViewGroup.LayoutParams scannerContainerLayoutParams = scannerContainer.getLayoutParams();

        if (ratio > (float)maxWidth / (float)maxHeight) {
            scannerContainerLayoutParams.width = maxWidth;
            scannerContainerLayoutParams.height = Math.round(maxWidth / ratio);
        }
        else {
            scannerContainerLayoutParams.width = Math.round(maxHeight * ratio);
            scannerContainerLayoutParams.height = maxHeight;
        }

        scannerContainer.setLayoutParams(scannerContainerLayoutParams);
        if (endAction != null)
            scannerContainer.post(endAction);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBarcodeScannerCameraSized(BarcodeScannerFragment.ScannerCameraSized e) {
        // The sizing math needs the measured container. If it isn't measured yet, a layout
        // listener waits for the first non-zero size and removes itself so it runs once.
        boolean hasBeenLaidOut = scannerContainer.getWidth() > 0 && scannerContainer.getHeight() > 0;

        if (hasBeenLaidOut)
            layoutPopup(e.getRatio(), () -> popup.setVisibility(View.VISIBLE));
        else {
            scannerContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (v.getWidth() > 0 && v.getHeight() > 0) {
                        scannerContainer.removeOnLayoutChangeListener(this);
                        layoutPopup(e.getRatio(), () -> popup.setVisibility(View.VISIBLE));
                    }
                }
            });

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBarcodeDetected(BarcodeScannerFragment.BarcodesDetected e) {
        // Stored before closing so onBackPressed passes it to confirm.
        barcodeRead = e.getBarcode().getDisplayValue();
        onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequiredPermissionDenied(BarcodeScannerFragment.RequiredPermissionDenied e) {
        onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFatalError(BarcodeScannerFragment.FatalError e) {
        ToastQueue.enqueue(this , "Cannot create image processor: " + e.getCause().getMessage(), Toast.LENGTH_SHORT);
        onBackPressed();
    }

    @OnClick(R.id.cancel) void cancel() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity first, then reports the value and applies the fade-out transition.
        super.onBackPressed();
        confirm(barcodeRead);
        ActivityUtils.overrideTransitionCloseWithFade(this);
    }

    /**
     * Receives the detected barcode's display value, or an empty string when nothing was scanned.
     */
    protected abstract void confirm(String barcode);

    //----------------------------------------------------------------------------------------------
    //  Users notifications
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onStop() {
        // Unregisters before super.onStop, matching the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void notificationGoRequest(Callback callback) {
        // Closes the popup, confirming whatever was read, before handing control to the
        // notification callback.
        onBackPressed();
        callback.go(this);
    }
}
