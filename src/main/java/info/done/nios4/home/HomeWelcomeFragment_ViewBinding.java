/*
 * Connects the welcome fragment's view fields to views in its inflated layout by resource id, and
 * disconnects them again. The constructor fills each field, and unbind sets them all to null so
 * the fragment no longer references destroyed views; unbind may run only once.
 */
package info.done.nios4.home;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class HomeWelcomeFragment_ViewBinding implements Unbinder {
    private HomeWelcomeFragment target;

    public HomeWelcomeFragment_ViewBinding(HomeWelcomeFragment target, View source) {
        this.target = target;

        // findRequiredView fails with an error naming the field when the id is absent from the
        // layout.
        target.main = Utils.findRequiredView(source, R.id.main, "field 'main'");
        target.mainBg = Utils.findRequiredView(source, R.id.main_bg, "field 'mainBg'");
        target.mainImmagine = Utils.findRequiredViewAsType(source, R.id.main_immagine, "field 'mainImmagine'", ImageView.class);
        target.mainContent = Utils.findRequiredView(source, R.id.main_content, "field 'mainContent'");
        target.mainTitolo = Utils.findRequiredViewAsType(source, R.id.main_titolo, "field 'mainTitolo'", TextView.class);
        target.mainDescrizione = Utils.findRequiredViewAsType(source, R.id.main_descrizione, "field 'mainDescrizione'", TextView.class);
        target.boxes = Utils.findRequiredViewAsType(source, R.id.boxes, "field 'boxes'", LinearLayout.class);
        target.hideWrapper = Utils.findRequiredView(source, R.id.hide_wrapper, "field 'hideWrapper'");
        target.hide = Utils.findRequiredViewAsType(source, R.id.hide, "field 'hide'", CheckBox.class);
        // The two buttons are collected in this order, so index 0 is main_pulsante_1; null entries
        // are filtered out of the array.
        target.mainPulsanti = Utils.arrayFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.main_pulsante_1, "field 'mainPulsanti'", AppCompatButton.class),
                Utils.findRequiredViewAsType(source, R.id.main_pulsante_2, "field 'mainPulsanti'", AppCompatButton.class));
    }

    @Override
    public void unbind() {
        HomeWelcomeFragment target = this.target;
        // A second unbind throws rather than passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.main = null;
        target.mainBg = null;
        target.mainImmagine = null;
        target.mainContent = null;
        target.mainTitolo = null;
        target.mainDescrizione = null;
        target.boxes = null;
        target.hideWrapper = null;
        target.hide = null;
        target.mainPulsanti = null;
    }
}
