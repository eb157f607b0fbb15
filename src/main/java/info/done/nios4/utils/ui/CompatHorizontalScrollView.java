/*
 * Passes each scroll change of a horizontal scroll view to at most one listener, along with the
 * view itself and the new and old offsets.
 */
package info.done.nios4.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports its scrolling on every API level (View's own
 * OnScrollChangeListener needs API 23).
 */
public class CompatHorizontalScrollView extends HorizontalScrollView {

    public interface CompatOnScrollChangeListener {
        void onScrollChange(CompatHorizontalScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    /**
     * Only one listener is held: setting another replaces it, and setting null stops the reports.
     */
    private CompatOnScrollChangeListener compatOnScrollChangeListener;

    public CompatHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCompatOnScrollChangeListener(CompatOnScrollChangeListener listener) {
        compatOnScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the view has already scrolled when the listener is told,
        // for example l=120 and oldl=80 after a move of 40 pixels.
        super.onScrollChanged(l, t, oldl, oldt);
        if (compatOnScrollChangeListener != null) {
            compatOnScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }
}
