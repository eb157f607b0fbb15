package info.done.nios4.utils.ui;

import android.content.Context;

public final class DrawablesPresets {

    /**
     * Icon chosen by number for modules, buttons and welcome boxes (the "formicon" of a module,
     * the "IMAGE" parameter of a button). The icons are drawables named menu_icon_N (white, for
     * the dark sidebar) and menu_icon_N_dark (for light backgrounds).
     * @return the drawable resource, or 0 (no image) for no icon or an unknown number
     */
    public static int getMenuIconResource(Context context, Integer index) {
        return getMenuIconResource(context, index, false);
    }

    public static int getMenuIconResource(Context context, Integer index, boolean dark) {
        if (index == null || index <= 0) return 0;
        return context.getResources().getIdentifier("menu_icon_" + index + (dark ? "_dark" : ""), "drawable", context.getPackageName());
    }
}
