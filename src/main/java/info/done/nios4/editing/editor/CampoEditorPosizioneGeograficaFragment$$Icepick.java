/*
 * Saves the fragment's two coordinate fields, valueLat and valueLng, into an Android Bundle and
 * reads them back, so a picked position survives recreation. The fragment reaches these methods
 * through Icepick in onCreateCampoEditorView and onSaveInstanceState.
 */
package info.done.nios4.editing.editor;

@SuppressWarnings({".CampoEditorPosizioneGeograficaFragment", "unchecked"}) public class CampoEditorPosizioneGeograficaFragment$$Icepick<T extends info.done.nios4.editing.editor.CampoEditorPosizioneGeograficaFragment> extends icepick.Injector.Object<T> {
  private static final java.util.Map<String, icepick.Bundler<?>> BUNDLERS = new java.util.HashMap<>();
  private static final icepick.Injector.Helper H = new icepick.Injector.Helper("info.done.nios4.editing.editor.CampoEditorPosizioneGeograficaFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, android.os.Bundle state) {
    // A null bundle means a first creation, so the fields keep their initial 0.0 values, which the
    // fragment reads as no position.
    if (state == null) return;
    target.valueLat = H.getDouble(state, "valueLat");
    target.valueLng = H.getDouble(state, "valueLng");
    super.restore(target, state);
  }

  @Override public void save(T target, android.os.Bundle state) {
    super.save(target, state);
    H.putDouble(state, "valueLat", target.valueLat);
    H.putDouble(state, "valueLng", target.valueLng);
  }
}
