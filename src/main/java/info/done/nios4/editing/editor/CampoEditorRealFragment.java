/*
 * Shows the stored number without needless zeros and with a signed decimal keyboard, and reads the
 * typed text back as a double. The dot and the comma are both accepted as the decimal separator.
 */
package info.done.nios4.editing.editor;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import info.done.syncone.SynconeCampo;

import java.math.BigDecimal;

/**
 * Editor di un numero con decimali; accetta sia il punto che la virgola come separatore.
 */
public class CampoEditorRealFragment extends CampoEditorTestoFragment {

    @Override
    protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateCampoEditorView(inflater, container, savedInstanceState);
        value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // Only digits, dot, comma and minus can be typed, so the comma that some keyboards use as
        // the decimal key is allowed.
        value.setKeyListener(DigitsKeyListener.getInstance("0123456789.,-"));
        // stripTrailingZeros drops zeros after the point and toPlainString avoids exponents: 12.50
        // shows as 12.5, and 300.0 becomes 3E+2 and then 300.
        value.setText(BigDecimal.valueOf(SynconeCampo.objToDouble(campo.getObj())).stripTrailingZeros().toPlainString());
        return v;
    }

    @Override
    protected Object getCampoEditorValue() {
        // The comma is turned into a dot before parsing, so "3,5" is read as 3.5.
        return SynconeCampo.objToDouble(value.getText().toString().trim().replace(',', '.'));
    }
}
