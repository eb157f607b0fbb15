/*
 * Keeps the plain text editor as it is and only switches its text box to a web address keyboard;
 * reading and saving the value are inherited unchanged.
 */
package info.done.nios4.editing.editor;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Editor di un indirizzo web: testo con la tastiera adatta.
 */
public class CampoEditorLinkFragment extends CampoEditorTestoFragment {

    @Override
    protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateCampoEditorView(inflater, container, savedInstanceState);
        // The URI variation gives a keyboard with keys such as / and .com.
        value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        return v;
    }
}
