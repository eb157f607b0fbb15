/*
 * Caps the height of a frame layout by rewriting the height measure spec before the normal
 * measuring, and setMaxHeight asks for a new layout so a changed cap takes effect.
 */
package info.done.nios4.utils.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A FrameLayout never taller than its maximum height, whatever its layout parameters ask.
 */
public class MaxHeightFrameLayout extends FrameLayout {

    /**
     * Integer.MAX_VALUE means there is no cap until setMaxHeight is called.
     */
    private int maxHeight = Integer.MAX_VALUE;

    public MaxHeightFrameLayout(Context context) {
        super(context);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unbounded parent spec becomes AT_MOST the cap, so content shorter than the cap keeps
        // its own height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED && maxHeight != Integer.MAX_VALUE) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        } else if (MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
            // A larger bound keeps its mode but shrinks to the cap: EXACTLY 800 with a cap of 500
            // becomes EXACTLY 500.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
