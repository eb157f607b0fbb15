/*
 * Loads an image file into an ImageView through Picasso, fitted to the view. In center-inside
 * mode, after a successful load, it colours the view background from a Palette swatch of the
 * loaded bitmap, falling back to a given default colour.
 */
package info.done.nios4.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public final class ImageViewUtils {

    public static void loadWithBackgroundFromPalette(Context context, ImageView image, File imageFile, boolean centerInside, Target colorTarget, int defaultColor) {
        // Passes no host fragment, so the palette step runs after every successful load.
        loadWithBackgroundFromPalette(context, null, image, imageFile, centerInside,colorTarget, defaultColor);
    }
    public static void loadWithBackgroundFromPalette(Context context, Fragment hostFragment, ImageView view, File imageFile, boolean centerInside, Target colorTarget, int defaultColor) {
        RequestCreator creator = Picasso.get().load(imageFile).fit();
        if (centerInside) {
            creator.centerInside().into(view, new Callback.EmptyCallback() {
                @Override
                public void onSuccess() {
                    // The load finishes asynchronously, so the palette step is skipped when the
                    // host fragment is no longer added.
                    if(hostFragment == null || hostFragment.isAdded()) {
                        backgroundFromPalette(view, colorTarget, defaultColor);
                    }
                }
            });
        } else {
            // The center-crop path sets no background colour; the view keeps whatever background
            // it had.
            creator.centerCrop().into(view);;
        }
    }
    public static void backgroundFromPalette(ImageView view, Target colorTarget, int defaultColor) {
        Bitmap bitmap = null;
        Drawable drawable = view.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }

        if ( bitmap != null) {
            // Palette generation is asynchronous. The background is set from its listener, using
            // defaultColor when there is no palette or no swatch for the target.
            Palette.from(bitmap).generate(palette -> {
                int color = defaultColor;
                if(palette != null) {
                    color = palette.getColorForTarget(colorTarget, defaultColor);
                }
                view.setBackgroundColor(color);
            });
        } else {
            // A missing or non-bitmap drawable gets defaultColor at once, with no palette step.
            view.setBackgroundColor(defaultColor);
        }
    }
}
