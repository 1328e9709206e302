/*
 * Keeps the pinch zoom in a matrix that onDraw applies to the canvas before the fitted image is
 * drawn; the scale-gesture listener updates that matrix and a running scale.
 */
package com.zalrorel.sc.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An image view that zooms on a pinch, between its fitted size and five times that, around the
 * pinch's focus.
 */
public class ZoomImage extends AppCompatImageView {
  private static final float MAX_SCALE = 5f;
  private final Matrix zoom = new Matrix();
  private float scale = 1f;
  private final ScaleGestureDetector detector;

  public ZoomImage(Context context) {
    this(context, null);
  }

  public ZoomImage(Context context, AttributeSet attrs) {
    super(context, attrs);
    setScaleType(ScaleType.FIT_CENTER);
    detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override public boolean onScale(ScaleGestureDetector d) {
        // The new scale is clamped to 1 to 5 and the matrix gets only the ratio: at 4 with a
        // factor of 1.5, next is 5 and the matrix scales by 1.25.
        float next = Math.max(1f, Math.min(MAX_SCALE, scale * d.getScaleFactor()));
        float factor = next / scale;
        scale = next;
        zoom.postScale(factor, factor, d.getFocusX(), d.getFocusY());
        // Back at 1, the reset drops translation left by earlier focus points, so the image
        // returns to its fitted place.
        if (scale == 1f) {
          zoom.reset();
        }
        invalidate();
        return true;
      }
    });
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    detector.onTouchEvent(event);
    // Returning true keeps later events of the gesture coming to this view.
    return true;
  }

  @Override protected void onDraw(android.graphics.Canvas canvas) {
    canvas.save();
    canvas.concat(zoom);
    super.onDraw(canvas);
    canvas.restore();
  }
}
