/*
 * Saves the allocator editor's selected `value` string into a Bundle and reads it back, so the
 * chosen allocator name survives recreation. A null bundle skips restore, and save writes the
 * parent's state before this field.
 */
package info.done.nios4.editing.editor;

@SuppressWarnings({".CampoEditorRipartitoreValoreFragment", "unchecked"}) public class CampoEditorRipartitoreValoreFragment$$Icepick<T extends info.done.nios4.editing.editor.CampoEditorRipartitoreValoreFragment> extends icepick.Injector.Object<T> {
  private static final java.util.Map<String, icepick.Bundler<?>> BUNDLERS = new java.util.HashMap<>();
  private static final icepick.Injector.Helper H = new icepick.Injector.Helper("info.done.nios4.editing.editor.CampoEditorRipartitoreValoreFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, android.os.Bundle state) {
    if (state == null) return;
    target.value = H.getString(state, "value");
    super.restore(target, state);
  }

  @Override public void save(T target, android.os.Bundle state) {
    super.save(target, state);
    H.putString(state, "value", target.value);
  }
}
