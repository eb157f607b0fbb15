package info.done.nios4.editing.grid;

import info.done.nios4.utils.barcode.BarcodeScannerPopupActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Scanner opened from a grid's barcode field; the code read goes back to the grid through
 * EventBus.
 */
public class GridBarcodeScannerActivity extends BarcodeScannerPopupActivity {

    @Override
    protected void confirm(String barcode) {
        EventBus.getDefault().post(new BarcodeEvent(barcode));
    }

    public static class BarcodeEvent {
        public final String barcode;

        public BarcodeEvent(String barcode) {
            this.barcode = barcode;
        }
    }
}
