package info.done.nios4.utils.ui;

public final class ColorUtils {

    /**
     * Light colours (relative luminance above one half) want dark content over them.
     */
    public static boolean isLight(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
    }

    public static boolean isDark(int color) {
        return !isLight(color);
    }

    /**
     * The same hue and saturation with the lightness multiplied by factor (0.8f is 20% darker).
     * The result is opaque.
     */
    public static int getColorChangingLightness(int color, float factor) {
        float[] hsl = new float[3];
        androidx.core.graphics.ColorUtils.colorToHSL(color, hsl);
        hsl[2] = Math.min(1f, hsl[2] * factor);
        return androidx.core.graphics.ColorUtils.HSLToColor(hsl);
    }
}
