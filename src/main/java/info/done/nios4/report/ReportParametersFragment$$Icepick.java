/*
 * Saves and restores three of the report-parameters fragment's fields in a Bundle: the name of the
 * field whose editor was open, the map of edited values and the bottom-toolbar flag. Each key gets
 * the class-name prefix passed to the helper. `save` lets the parent injector write first, while
 * `restore` reads its own keys before handing on to the parent.
 */
package info.done.nios4.report;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class ReportParametersFragment$$Icepick<T extends ReportParametersFragment> extends Injector.Object<T> {
    private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final Injector.Helper H = new Injector.Helper("info.done.nios4.report.ReportParametersFragment$$Icepick.", BUNDLERS);

    @Override public void restore(T target, Bundle state) {
        // A null bundle means a fresh start, so the fragment keeps its field initializers, such as
        // an empty edited-values map and a visible bottom toolbar.
        if (state == null) {
            return;
        }
        target.editorOpenedFieldName = H.getString(state, "editorOpenedFieldName");
        // `getSerializable` returns a plain Serializable, so it is cast back to the map type the
        // fragment field declares.
        target.editedValues = (HashMap) H.getSerializable(state, "editedValues");
        target.toolbarBottomVisibility = H.getBoolean(state, "toolbarBottomVisibility");
        //noinspection unchecked
        super.restore(target, state);
    }

    @Override public void save(T target, Bundle state) {
        //noinspection unchecked
        super.save(target, state);
        H.putString(state, "editorOpenedFieldName", target.editorOpenedFieldName);
        H.putSerializable(state, "editedValues", target.editedValues);
        H.putBoolean(state, "toolbarBottomVisibility", target.toolbarBottomVisibility);
    }
}
