/*
 * Reuses the text editor and turns its box into a multi-line note: sentences start capitalized,
 * the box is at least four lines high and the text starts at the top.
 */
package info.done.nios4.editing.editor;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Editor di una nota: testo su più righe.
 */
public class CampoEditorNotaFragment extends CampoEditorTestoFragment {

    @Override
    protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateCampoEditorView(inflater, container, savedInstanceState);
        value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Four lines tall even when empty, so the box looks like a note area.
        value.setMinLines(4);
        // Text starts at the top-left (top-right in right-to-left layouts) instead of being
        // centered vertically in the taller box.
        value.setGravity(Gravity.TOP | Gravity.START);
        return v;
    }
}
