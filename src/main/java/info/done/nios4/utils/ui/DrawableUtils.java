package info.done.nios4.utils.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class DrawableUtils {

    /**
     * Sets the fill colour of a shape drawable (a {@code <shape>} inflates to a GradientDrawable).
     * The drawable is mutated first, so other users of the same resource keep their colour. A null
     * colour, or a drawable that is not a shape, leaves it as it is.
     */
    public static void setShapeSolidColor(Drawable drawable, Integer color) {
        if (color != null && drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable.mutate()).setColor(color);
        }
    }
}
