// Stand-in for IndexFastScrollRecyclerView: a RecyclerView with an index bar (the adapter's SectionIndexer sections) that jumps to a section.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class IndexFastScrollRecyclerView extends RecyclerView {
  private boolean indexBarVisible = true;
  private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF bar = new RectF();
  private int barColor = Color.BLACK;
  private float barOpacity = 0.6f;
  private float cornerRadius;
  private float margin;
  private float barWidth;
  private boolean tracking;

  public IndexFastScrollRecyclerView(Context context) {
    this(context, null);
  }

  public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    float density = getResources().getDisplayMetrics().density;
    cornerRadius = 5 * density;
    margin = 5 * density;
    barWidth = 20 * density;
    textPaint.setColor(Color.WHITE);
    textPaint.setTextAlign(Paint.Align.CENTER);
  }

  public void setIndexBarVisibility(boolean visible) { indexBarVisible = visible; invalidate(); }
  /** A "#RRGGBB" colour. */
  public void setIndexBarTextColor(String color) { textPaint.setColor(Color.parseColor(color)); invalidate(); }
  /** A "#RRGGBB" colour; its opacity comes from setIndexBarTransparentValue. */
  public void setIndexBarColor(String color) { barColor = Color.parseColor(color); invalidate(); }
  /** Opacity of the bar, 0 to 1. */
  public void setIndexBarTransparentValue(float value) { barOpacity = value; invalidate(); }
  /**
   * Radius, margin and width are used here as pixels, while the constructor's defaults are dp
   * values scaled by density. The library scales these setters' values by density as dp.
   */
  public void setIndexBarCornerRadius(int radius) { cornerRadius = radius; invalidate(); }
  public void setIndexbarMargin(float margin) { this.margin = margin; invalidate(); }
  public void setIndexbarWidth(float width) { barWidth = width; invalidate(); }

  private Object[] sections() {
    Object[] sections = indexBarVisible && getAdapter() instanceof SectionIndexer ? ((SectionIndexer) getAdapter()).getSections() : null;
    return sections != null && sections.length > 0 ? sections : null;
  }

  /**
   * Only the bar and its section labels are drawn. The library also shows, by default, a preview
   * box with the touched section while the finger is on the bar.
   */
  @Override
  public void draw(Canvas c) {
    super.draw(c);
    Object[] sections = sections();
    if (sections == null) return;
    bar.set(getWidth() - margin - barWidth, margin, getWidth() - margin, getHeight() - margin);
    barPaint.setColor(barColor);
    barPaint.setAlpha(Math.round(255 * barOpacity));
    c.drawRoundRect(bar, cornerRadius, cornerRadius, barPaint);
    float step = bar.height() / sections.length;
    textPaint.setTextSize(Math.min(step * 0.8f, barWidth * 0.6f));
    for (int i = 0; i < sections.length; i++) {
      c.drawText(String.valueOf(sections[i]), bar.centerX(), bar.top + step * (i + 0.5f) + textPaint.getTextSize() / 3, textPaint);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent e) {
    if (e.getActionMasked() == MotionEvent.ACTION_DOWN && sections() != null && bar.contains(e.getX(), e.getY())) return true;
    return super.onInterceptTouchEvent(e);
  }

  /** Touching or sliding on the bar scrolls to the first row of the section under the finger. */
  @Override
  public boolean onTouchEvent(MotionEvent e) {
    Object[] sections = sections();
    if (e.getActionMasked() == MotionEvent.ACTION_DOWN) tracking = sections != null && bar.contains(e.getX(), e.getY());
    if (!tracking) return super.onTouchEvent(e);
    if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) tracking = false;
    if (sections == null) return true;
    int section = (int) Math.max(0, Math.min(sections.length - 1, (e.getY() - bar.top) / (bar.height() / sections.length)));
    int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
    if (position >= 0) {
      if (getLayoutManager() instanceof LinearLayoutManager) ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
      else scrollToPosition(position);
    }
    return true;
  }
}
