/*
 * Builds the note widget's body: a borderless, multi-line text editor filling the widget layout
 * and showing the item's BODY text. The editor is returned rather than kept here, so the caller
 * can read the edited text and store it.
 */
package info.done.nios4.moduli.dashboard;

import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import info.done.nios4.R;
import info.done.syncone.Syncone;

import org.json.JSONObject;

/**
 * Classe per la gestione del contenuto del widget di tipo note: il testo BODY, modificabile; il salvataggio lo fa la
 * dashboard.
 */
public final class WidgetNote {

    public static EditText fill(@NonNull Syncone syncone, @NonNull JSONObject item, @NonNull FrameLayout layout) {
        EditText editText = new EditText(layout.getContext());
        // One dimension resource gives the same inner margin on all four sides.
        int padding = layout.getResources().getDimensionPixelSize(R.dimen.dashboard_widgets_padding);
        editText.setPadding(padding, padding, padding, padding);
        // Top and start gravity makes the text start in the upper corner of a tall box.
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // With no background the editor has no default underline or frame and shows the widget's
        // own background.
        editText.setBackground(null);
        // An item with no BODY opens with an empty editor.
        editText.setText(item.optString("BODY", ""));
        layout.addView(editText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return editText;
    }

}
