/*
 * Links the fragment's view fields to the views with matching ids in an inflated layout, and later
 * clears them. The constructor fails with a message naming the field if a required view is missing
 * or of the wrong type. unbind may run only once.
 */
package info.done.nios4.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class HomeWelcomeEasyFragment_ViewBinding implements Unbinder {
  private HomeWelcomeEasyFragment target;

  public HomeWelcomeEasyFragment_ViewBinding(HomeWelcomeEasyFragment target, View source) {
    this.target = target;

    target.main = Utils.findRequiredView(source, R.id.main, "field 'main'");
    target.mainBg = Utils.findRequiredView(source, R.id.main_bg, "field 'mainBg'");
    target.mainImmagine = Utils.findRequiredViewAsType(source, R.id.main_immagine, "field 'mainImmagine'", ImageView.class);
    target.mainContent = Utils.findRequiredView(source, R.id.main_content, "field 'mainContent'");
    target.mainTitolo = Utils.findRequiredViewAsType(source, R.id.main_titolo, "field 'mainTitolo'", TextView.class);
    target.mainDescrizione = Utils.findRequiredViewAsType(source, R.id.main_descrizione, "field 'mainDescrizione'", TextView.class);
    target.boxes = Utils.findRequiredViewAsType(source, R.id.boxes, "field 'boxes'", LinearLayout.class);
    // Both buttons are required, so the array holds exactly two entries in id order: first, then
    // second.
    target.mainPulsanti = Utils.arrayFilteringNull(
      Utils.findRequiredViewAsType(source, R.id.main_pulsante_1, "field 'mainPulsanti'", AppCompatButton.class),
      Utils.findRequiredViewAsType(source, R.id.main_pulsante_2, "field 'mainPulsanti'", AppCompatButton.class)
    );
  }

  @Override
  public void unbind() {
    HomeWelcomeEasyFragment target = this.target;
    // The target reference is cleared before the fields, so a second call throws instead of
    // repeating silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.main = null;
    target.mainBg = null;
    target.mainImmagine = null;
    target.mainContent = null;
    target.mainTitolo = null;
    target.mainDescrizione = null;
    target.boxes = null;
    target.mainPulsanti = null;
  }
}
