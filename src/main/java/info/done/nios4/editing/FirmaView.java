/*
 * A signature pad: touches paint strokes onto an off-screen ARGB bitmap the size of the view, and
 * onDraw copies that bitmap to the screen. A bitmap passed to loadBitmap before the view has a
 * size is kept in willLoadBitmap, and onSizeChanged draws it in once a size arrives. On save, the
 * drawing is written as a PNG to the cache directory and its path is stored through Icepick. On
 * restore, that PNG is read back through loadBitmap. dispose recycles both bitmaps.
 */
package info.done.nios4.editing;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorenzostanco.utils.BitmapLoader;

import icepick.Icepick;

import info.done.nios4.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import timber.log.Timber;

@SuppressWarnings({"WeakerAccess", "unused", "SameParameterValue"})
public class FirmaView extends View {

    // Last touch point of the current stroke. It is null between strokes, so a MOVE with no
    // preceding DOWN draws nothing.
    private MotionEvent.PointerCoords previous;

    private int color = Color.BLACK;
    private float stroke = 50;
    private boolean eraser = false;

    private boolean editable;
    private Bitmap bitmap;
    private Paint paint = new Paint();
    private Bitmap willLoadBitmap = null;
    // Package-visible so the Icepick injector can read and write it. Only non-eraser strokes set
    // it, and nothing here resets it.
    boolean hasDrawnSomething = false;

    // Path of the PNG written by onSaveInstanceState, stored and restored by Icepick.
    String drawingInstanceStatePath = null;

    public FirmaView(Context context) {
        super(context);
        init(null);
    }

    public FirmaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FirmaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if(attrs != null) {
            // Styleable entries 0 and 1 override the color and stroke width. The current field
            // values stay when an attribute is absent.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.FirmaView, 0, 0);
            try {
                this.color = a.getColor(0, this.color);
                this.stroke = a.getDimension(1, this.stroke);
            } finally {
                a.recycle();
            }
        }

        paint.setColor(color);
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // Round joins and caps make a single tap's drawPoint show as a dot and keep the segments
        // between touch samples seamless.
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Icepick fills drawingInstanceStatePath before it is checked below, and the remaining
        // parent state goes to View.
        super.onRestoreInstanceState(Icepick.restoreInstanceState(this, state));
        if(drawingInstanceStatePath != null) {
            File f = new File(drawingInstanceStatePath);
            if(f.exists() && f.isFile()) {
                Bitmap tryLoadBitmap = BitmapLoader.load(this.drawingInstanceStatePath);
                // If the view has no size yet, loadBitmap only stores a copy, which onSizeChanged
                // draws in later.
                loadBitmap(tryLoadBitmap);
            }
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
    public boolean isEditable() {
        return editable;
    }

    public void setColor(int color) {
        this.color = color;
        // While the eraser is on, the paint stays white, so a new color only shows once the eraser
        // is turned off.
        paint.setColor(eraser ? Color.WHITE : color);
    }
    public int getColor() {
        return color;
    }

    public void setStrokeWidth(int pixels) {
        this.stroke = pixels;
        paint.setStrokeWidth(stroke);
    }
    public float getStrokeWidth() {
        return this.stroke;
    }

    public void setEraser(boolean eraser) {
        this.eraser = eraser;
        paint.setColor(eraser ? Color.WHITE : color);
        // CLEAR sets the touched pixels to transparent whatever the paint color is. Passing null
        // restores normal painting when the eraser is turned off.
        paint.setXfermode(eraser ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }
    public boolean isEraser() {
        return eraser;
    }
    public void toggleEraser() {
        setEraser(!eraser);
    }

    public Bitmap getBitmap() {
        if(bitmap == null) {
            // With no drawing bitmap yet, this returns a new transparent bitmap of the view size
            // rather than the white fill used once the view is laid out.
            Bitmap newBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            return newBitmap; // Fondo trasparente
        } else {
            return bitmap;
        }
    }

    public boolean hasDrawnSomething() {
        return hasDrawnSomething;
    }

    public void loadBitmap(Bitmap bitmap) {
        if(this.bitmap == null || getWidth() == 0 || getHeight() == 0) {
            // Keeps a separate copy, so later changes to the caller's bitmap don't reach it.
            // onSizeChanged draws and recycles that copy.
            this.willLoadBitmap = bitmap != null ? bitmap.copy(bitmap.getConfig(), false) : null;
            return;
        }

        // Any previous drawing is wiped to white before the new image is fitted.
        this.bitmap.eraseColor(Color.WHITE);

        // Adatta il contenuto alla vista mantenendo le proporzioni, centrandolo
        if(bitmap != null) {
            float imageRatio = (float) getWidth() / (float) getHeight();
            float bitmapRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            Rect sourceRect = null;
            // The view is wider than the image, so the rectangle is inset at the sides. Example:
            // view 400x200, image 100x100 gives an inset of (400-200)/2=100, and the rectangle is
            // (100,0,300,200). The rectangle is used as the destination.
            if(imageRatio > bitmapRatio) {
                float outTop = (float) (getWidth() - (getHeight() * bitmapRatio)) / 2;
                sourceRect = new Rect((int) outTop, 0, this.bitmap.getWidth() - (int) outTop, this.bitmap.getHeight());
            } else {
                // The view is taller than the image, so the rectangle is inset top and bottom.
                // Example: view 200x400, image 100x100 gives (400-200)/2=100, and the rectangle is
                // (0,100,200,300).
                float outTop = (float) (getHeight() - (getWidth() / bitmapRatio)) / 2;
                sourceRect = new Rect(0, (int) outTop, this.bitmap.getWidth(), this.bitmap.getHeight() - (int) outTop);
            }

            Canvas canvas = new Canvas(this.bitmap);
            // A null source rectangle scales the whole image into the destination rectangle.
            // FILTER_BITMAP_FLAG smooths the scaling.
            canvas.drawBitmap(bitmap, null, sourceRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        }

        invalidate();
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(bitmap == null) {
            return true;
        }
        // Returning false when not editable lets the touch go to other views, while with no bitmap
        // the event is consumed and ignored.
        if(!editable) {
            return false;
        }

        Canvas canvas = new Canvas(bitmap);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                canvas.drawPoint(event.getX(), event.getY(), paint);
                if (!hasDrawnSomething && !eraser) hasDrawnSomething = true;
                previous = new MotionEvent.PointerCoords();
                previous.x = event.getX();
                previous.y = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (previous != null) {
                    // Joining successive samples with lines keeps fast moves continuous instead of
                    // leaving scattered dots.
                    canvas.drawLine(previous.x, previous.y, event.getX(), event.getY(), paint);
                    if (!hasDrawnSomething && !eraser) hasDrawnSomething = true;
                    previous.x = event.getX();
                    previous.y = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                previous = null;
                break;
        }

        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(bitmap == null) {
            return;
        }
        // Drawn unscaled at the origin, because onSizeChanged sizes the bitmap to the view.
        canvas.drawBitmap(bitmap, 0f, 0f, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Zero sizes are skipped because Bitmap.createBitmap rejects non-positive dimensions.
        if(w > 0 && h > 0) {
            if(bitmap != null) {
                // The old drawing becomes the pending image, so it is refitted to the new size and
                // then recycled below.
                willLoadBitmap = bitmap;
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);

            if(willLoadBitmap != null) {
                loadBitmap(willLoadBitmap);
                willLoadBitmap.recycle();
                willLoadBitmap = null;
            }
            invalidate();
        }
    }

    public void dispose() {
        if (bitmap != null) {
            // After dispose the bitmap is null, so touches and onDraw do nothing until the next
            // size change.
            bitmap.recycle();
            bitmap = null;
        }
        if(willLoadBitmap != null) {
            willLoadBitmap.recycle();
            willLoadBitmap = null;
        }
    }

    // ============================================================================================

    @Override
    public Parcelable onSaveInstanceState() {
        if(bitmap != null) {
            try {
                // A fixed file name means each save overwrites the same cache file.
                File image = new File(getContext().getCacheDir(), "FirmaViewCache.png");
                try (OutputStream cacheStream = new FileOutputStream(image)) {
                    // PNG is lossless, and Android ignores the quality value for this format.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, cacheStream);
                }
                // The path is set only after a successful write; if an IOException occurs, any
                // earlier path stays.
                drawingInstanceStatePath = image.getAbsolutePath();
            } catch (IOException e) {
                Timber.e(e);
            }
        }
        // The path must be set before this call, because Icepick copies the field into the saved
        // Bundle here.
        return Icepick.saveInstanceState(this, super.onSaveInstanceState());
    }

}
