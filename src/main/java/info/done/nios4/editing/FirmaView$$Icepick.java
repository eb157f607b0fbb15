/*
 * Saves FirmaView's hasDrawnSomething flag and drawingInstanceStatePath string into a Bundle, and
 * restores them from it. save nests the parent View state in the Bundle first, and restore unwraps
 * it last, so both values travel with the view's own saved state.
 */
package info.done.nios4.editing;

import android.os.Bundle;
import android.os.Parcelable;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class FirmaView$$Icepick<T extends FirmaView> extends Injector.View<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.editing.FirmaView$$Icepick.", BUNDLERS);

  @Override public Parcelable restore(T target, Parcelable state) {
    Bundle bundle = (Bundle) state;
    target.hasDrawnSomething = H.getBoolean(bundle, "hasDrawnSomething");
    target.drawingInstanceStatePath = H.getString(bundle, "drawingInstanceStatePath");
    // The unwrapped parent state is passed back so the View superclass can restore its own part.
    return super.restore(target, H.getParent(bundle));
  }

  @Override public Parcelable save(T target, Parcelable state) {
    Bundle bundle = H.putParent(super.save(target, state));
    H.putBoolean(bundle, "hasDrawnSomething", target.hasDrawnSomething);
    H.putString(bundle, "drawingInstanceStatePath", target.drawingInstanceStatePath);
    return bundle;
  }
}
