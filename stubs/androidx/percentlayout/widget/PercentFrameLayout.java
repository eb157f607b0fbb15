// Stand-in for androidx.percentlayout's PercentFrameLayout (not on Maven Central): a FrameLayout whose children may keep a width/height aspect ratio.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A child with an aspect ratio gets the height its width calls for; its own height is put back after measuring. */
public class PercentFrameLayout extends FrameLayout {
  public PercentFrameLayout(Context context) {
    super(context);
  }

  public PercentFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new LayoutParams(getContext(), attrs);
  }

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  }

  @Override
  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
    return new LayoutParams(p);
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    return p instanceof LayoutParams;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
    int[] heights = new int[getChildCount()];
    for (int i = 0; i < getChildCount(); i++) {
      LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
      heights[i] = lp.height;
      float ratio = lp.info.aspectRatio;
      if (ratio > 0) lp.height = Math.max(0, Math.round((lp.width > 0 ? lp.width : available - lp.leftMargin - lp.rightMargin) / ratio));
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    for (int i = 0; i < getChildCount(); i++) ((LayoutParams) getChildAt(i).getLayoutParams()).height = heights[i];
  }

  public static class PercentLayoutInfo {
    /** Width divided by height; 0 or less for none. */
    public float aspectRatio;
  }

  public static class LayoutParams extends FrameLayout.LayoutParams {
    private final PercentLayoutInfo info = new PercentLayoutInfo();

    public LayoutParams(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    public LayoutParams(int width, int height) {
      super(width, height);
    }

    public LayoutParams(ViewGroup.LayoutParams source) {
      super(source);
    }

    public PercentLayoutInfo getPercentLayoutInfo() {
      return info;
    }
  }
}
