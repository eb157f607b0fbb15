package info.done.nios4.utils.ui;

import android.view.View;

public final class ViewUtils {

    /**
     * Shows the view, or removes it from the layout (GONE) when not visible.
     */
    public static void setVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
