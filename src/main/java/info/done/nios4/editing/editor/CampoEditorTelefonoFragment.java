/*
 * Keeps the plain text editor and only gives its text box a phone keypad; the value is read and
 * saved as ordinary text.
 */
package info.done.nios4.editing.editor;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Editor di un numero di telefono: testo con la tastiera adatta.
 */
public class CampoEditorTelefonoFragment extends CampoEditorTestoFragment {

    @Override
    protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateCampoEditorView(inflater, container, savedInstanceState);
        // The phone class shows a dial-pad keyboard.
        value.setInputType(InputType.TYPE_CLASS_PHONE);
        return v;
    }
}
