/*
 * Builds on the text editor: the box shows the stored value as a whole number with a signed
 * numeric keyboard, and on save the typed text is turned back into a long.
 */
package info.done.nios4.editing.editor;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import info.done.syncone.SynconeCampo;

/**
 * Editor di un numero intero.
 */
public class CampoEditorIntegerFragment extends CampoEditorTestoFragment {

    @Override
    protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateCampoEditorView(inflater, container, savedInstanceState);
        value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // The stored object goes through objToLong before display, so the box shows plain digits,
        // for example 42 rather than "42.0".
        value.setText(String.valueOf(SynconeCampo.objToLong(campo.getObj())));
        return v;
    }

    @Override
    protected Object getCampoEditorValue() {
        // Surrounding spaces are trimmed before objToLong reads the text.
        return SynconeCampo.objToLong(value.getText().toString().trim());
    }
}
