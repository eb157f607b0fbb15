// Stand-in for MPAndroidChart 3.0.x ChartAnimator: the growth phase (0..1) the renderers scale values by.
package com.github.mikephil.charting.animation;

import android.animation.ValueAnimator;

public class ChartAnimator {
  private final ValueAnimator.AnimatorUpdateListener listener;
  private float phaseY = 1f;

  public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
    this.listener = listener;
  }

  public float getPhaseY() {
    return phaseY;
  }

  /** Grows the values from 0 to full size in the given time. */
  public void animateY(int durationMillis) {
    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
    animator.addUpdateListener(a -> {
      phaseY = (float) a.getAnimatedValue();
      listener.onAnimationUpdate(a);
    });
    animator.start();
  }
}
