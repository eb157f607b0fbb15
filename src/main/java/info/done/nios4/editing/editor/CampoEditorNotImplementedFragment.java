/*
 * Stands in for field types that have no editor: the view is a single padded message, no clear
 * action or keyboard is offered, and the field's current object is handed back, so confirming
 * changes nothing.
 */
package info.done.nios4.editing.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.done.nios4.R;

/**
 * Segnaposto per i tipi di campo che non hanno un editor: mostra un avviso e lascia il valore
 * com'è.
 */
public class CampoEditorNotImplementedFragment extends CampoEditorFragment {

    @Override
    protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView message = new TextView(inflater.getContext());
        int padding = getResources().getDimensionPixelSize(R.dimen.default_padding);
        message.setPadding(padding, padding, padding, padding);
        message.setText(R.string.EDITOR_NOT_IMPLEMENTED);
        return message;
    }

    @Override
    protected boolean canClear() {
        // Clearing is refused, so the value cannot be emptied from this editor.
        return false;
    }

    @Override
    protected boolean requiresKeyboardOnStart() {
        return false;
    }

    @Override
    protected Object getCampoEditorValue() {
        // Returns the object already in the field, so saving writes back what was there.
        return campo.getObj();
    }
}
