package info.done.nios4.utils.vision;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the graphics of the last processed frame over the camera preview. The frame is scaled to
 * the view's size.
 */
public class GraphicOverlay extends View {

  private final List<Graphic> graphics = new ArrayList<>();
  private int imageWidth = 1;
  private int imageHeight = 1;

  public GraphicOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public abstract static class Graphic {
    private final GraphicOverlay overlay;

    public Graphic(GraphicOverlay overlay) {
      this.overlay = overlay;
    }

    public abstract void draw(Canvas canvas);

    /** Frame x to view x. */
    protected float translateX(float x) {
      return x * overlay.getWidth() / overlay.imageWidth;
    }

    /** Frame y to view y. */
    protected float translateY(float y) {
      return y * overlay.getHeight() / overlay.imageHeight;
    }
  }

  public synchronized void clear() {
    graphics.clear();
    postInvalidate();
  }

  public synchronized void add(Graphic graphic) {
    graphics.add(graphic);
    postInvalidate();
  }

  /** Size of the frames, as shown (already turned by the frame's rotation). */
  public synchronized void setImageSourceInfo(int width, int height) {
    imageWidth = Math.max(1, width);
    imageHeight = Math.max(1, height);
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    for (Graphic graphic : graphics) {
      graphic.draw(canvas);
    }
  }
}
