/*
 * Keeps the plain text editor as it is and changes only the keyboard of its text box, so reading
 * and saving the value work exactly as in CampoEditorTestoFragment.
 */
package info.done.nios4.editing.editor;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Editor di un indirizzo e-mail: testo con la tastiera adatta.
 */
public class CampoEditorEmailFragment extends CampoEditorTestoFragment {

    @Override
    protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateCampoEditorView(inflater, container, savedInstanceState);
        // Text class combined with the e-mail variation, so the keyboard offers the @ key.
        value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        return v;
    }
}
