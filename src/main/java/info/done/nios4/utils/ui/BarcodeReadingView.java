package info.done.nios4.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A field for barcode readers that type the code followed by Enter, with an icon beside it (the
 * caller opens the camera scanner from it). Each code read is handed to the listener and the
 * field is emptied for the next one.
 */
public class BarcodeReadingView extends LinearLayout {

    public interface Listener {
        void onBarcodeRead(String barcode);
    }

    private Listener listener;
    private final ImageView icon;

    public BarcodeReadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        EditText text = new EditText(context);
        text.setSingleLine(true);
        text.setImeOptions(EditorInfo.IME_ACTION_DONE);
        text.setOnEditorActionListener((v, actionId, event) -> {
            // Enter from a reader arrives as a key down and then up: the code is taken once.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
            String barcode = v.getText().toString().trim();
            v.setText("");
            if (listener != null && !barcode.isEmpty()) listener.onBarcodeRead(barcode);
            return true;
        });
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_menu_camera);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setIconClickListener(OnClickListener listener) {
        icon.setOnClickListener(listener);
    }
}
