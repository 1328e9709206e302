/*
 * Draws an image view into an offscreen ARGB bitmap and then copies that bitmap to the screen.
 * setFrame records the view's local bounds, sizes the mask and frame drawables to match and clears
 * bufferValid when the frame changes; onDraw rebuilds the bitmap when bufferValid is false or the
 * size differs from the last buffer. To rebuild, the image is drawn through a SRC_IN layer over
 * the mask, so only pixels under the mask's alpha remain, with an optional grayscale filter while
 * pressed, and the frame drawable is then drawn on top. Separately, the view holds a checked flag
 * that notifies one listener, plus a position, key and color string.
 */
package com.zalrorel.sc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.zalrorel.sc.mykad.R;

/**
 * An image view that uses a mask drawable whose alpha channel masks the
 * image. If an optional frame drawable is specified, it is drawn above the
 * image. The result is rendered into a cached buffer bitmap.
 */
@SuppressWarnings("unused")
public class BezelImageView extends AppCompatImageView implements Checkable {
    /**
     * Its alpha channel decides which image pixels survive; when null, no masking is done.
     */
    private Drawable maskDrawable;
    private Drawable frameDrawable;
    /**
     * Starts as a 1x1 bitmap so onDraw can always recycle it before allocating one of the real
     * size.
     */
    private Bitmap buffer;
    /**
     * SRC_IN transfer mode; its color filter is reset on every rebuild, depending on the pressed
     * state.
     */
    private Paint maskPaint;
    private Paint blackPaint;
    /**
     * Read from attribute index 1; grayFilter is created only when this is true.
     */
    private boolean grayscaleWhenPressed = false;
    /**
     * Cleared by setFrame whenever super.setFrame reports a change.
     */
    private boolean bufferValid = false;
    private ColorMatrixColorFilter grayFilter;
    /**
     * Null until the first setFrame, and onDraw draws nothing until then.
     */
    private Rect bounds;
    private RectF floatBounds;
    /**
     * Size of the current buffer; both start at 0, so the first real draw always allocates a new
     * bitmap.
     */
    private int cachedWidth;
    private int cachedHeight;
    private boolean checked;
    private OnCheckedChangeListener checkedChangeListener;
    /**
     * True while the listener is being called, so that nested setIsChecked calls do not notify
     * again.
     */
    private boolean notifyingChecked;
    private int viewPosition;
    private String key;
    /**
     * Expected in a form Color.parseColor accepts; getColor replaces a value that fails to parse.
     */
    private String color;

    public BezelImageView(Context context) {
        this(context, null);
    }

    public BezelImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BezelImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The TypedArray must be recycled after reading, which happens once all three attributes
        // are read.
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.BezelImageView, defStyle, 0);

        // Attribute indexes: 0 = frame drawable, 1 = grayscale when pressed, 2 = mask drawable
        maskDrawable = a.getDrawable(2);
        // Registering the view as callback routes the drawable's invalidations to
        // invalidateDrawable below.
        if (maskDrawable != null) {
            maskDrawable.setCallback(this);
        }
        frameDrawable = a.getDrawable(0);
        if (frameDrawable != null) {
            frameDrawable.setCallback(this);
        }
        grayscaleWhenPressed =
                a.getBoolean(1, grayscaleWhenPressed);
        a.recycle();

        blackPaint = new Paint();
        blackPaint.setColor(0xFF000000);

        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        buffer = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        // Saturation 0 maps every color to its gray value.
        if (grayscaleWhenPressed) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            grayFilter = new ColorMatrixColorFilter(colorMatrix);
        }
    }

    /**
     * Bounds are local to the view: a frame of l=10, t=20, r=110, b=70 gives a 0,0,100,50 rect,
     * and both drawables get that same rect.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);

        bounds = new Rect(0, 0, r - l, b - t);
        floatBounds = new RectF(bounds);
        if (frameDrawable != null) {
            frameDrawable.setBounds(bounds);
        }
        if (maskDrawable != null) {
            maskDrawable.setBounds(bounds);
        }
        if (changed) {
            bufferValid = false;
        }
        return changed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bounds == null) {
            return; // Nothing to draw (empty bounds)
        }

        int w = bounds.width();
        int h = bounds.height();
        if (w == 0 || h == 0) {
            return; // Nothing to draw
        }

        // Same-size rebuilds erase the old bitmap to transparent so the previous picture cannot
        // show through; a size change recycles the old bitmap and allocates a new one.
        if (!bufferValid || w != cachedWidth || h != cachedHeight) {
            if (w != cachedWidth || h != cachedHeight) {
                buffer.recycle();
                buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                cachedWidth = w;
                cachedHeight = h;
            } else {
                buffer.eraseColor(0x00000000);
            }

            Canvas bufferCanvas = new Canvas(buffer);
            if (maskDrawable != null) {
                // Keeping the count from before both save and saveLayer lets one restoreToCount
                // pop both and composite the layer.
                int sc = bufferCanvas.save();

                // Draw the mask to the bufferCanvas
                maskDrawable.draw(bufferCanvas);
                // The filter takes effect when the layer is composited onto the mask, not while
                // the image is drawn.
                maskPaint.setColorFilter(grayscaleWhenPressed && isPressed() ? grayFilter : null);
                // The image is drawn into this layer; on restore the layer is blended onto the
                // mask with SRC_IN, keeping image pixels only where the mask has alpha.
                bufferCanvas.saveLayer(floatBounds, maskPaint, Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG |
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG);

                // Draw the image to the bufferCanvas with a mask
                super.onDraw(bufferCanvas);

                bufferCanvas.restoreToCount(sc);
            } else if (grayscaleWhenPressed && isPressed()) {
                // Without a mask, an opaque black fill gives SRC_IN full destination alpha
                // everywhere, so the whole image passes through, only gray-filtered; cachedWidth
                // and cachedHeight equal the current size at this point.
                int sc = bufferCanvas.save();
                bufferCanvas.drawRect(0, 0, cachedWidth, cachedHeight, blackPaint);
                maskPaint.setColorFilter(grayFilter);
                bufferCanvas.saveLayer(floatBounds, maskPaint, Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG |
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG);

                // Draw the image to the bufferCanvas with the grayscale filter
                super.onDraw(bufferCanvas);

                // Clean up
                bufferCanvas.restoreToCount(sc);
            } else {
                // No mask, so just draw the image!
                super.onDraw(bufferCanvas);
            }

            // Draw the frame over the resulting image
            if (frameDrawable != null) {
                // Drawn last and unmasked, so the frame sits over the masked image.
                frameDrawable.draw(bufferCanvas);
            }
        }

        // Now we simply draw our buffer
        canvas.drawBitmap(buffer, bounds.left, bounds.top, null);
    }

    /**
     * Pushes the view's current state, such as pressed or checked, to stateful frame and mask
     * drawables so their state-dependent images follow the view.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (frameDrawable != null && frameDrawable.isStateful()) {
            frameDrawable.setState(getDrawableState());
        }
        if (maskDrawable != null && maskDrawable.isStateful()) {
            maskDrawable.setState(getDrawableState());
        }

        if (isDuplicateParentStateEnabled()) {
            // With duplicated parent state, the redraw is posted for the next animation frame.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Frame and mask cover the whole view, so any invalidation from either redraws the entire
     * view; other drawables go to the ImageView handling.
     */
    @Override
    public void invalidateDrawable(Drawable who) {
        if (who == frameDrawable || who == maskDrawable) {
            invalidate();
        } else {
            super.invalidateDrawable(who);
        }
    }

    /**
     * Lets the view accept callbacks from the frame and mask as well as from its own image
     * drawable.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == frameDrawable || who == maskDrawable || super.verifyDrawable(who);
    }

    public void setViewPosition(int position) {
        viewPosition = position;
    }

    public int getViewPosition() {
        return viewPosition;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // not implemented
    }

    /**
     * No-op when the value is unchanged; otherwise updates the drawable state and calls the
     * listener once, and a call made from inside that listener changes the state but returns
     * before notifying again.
     */
    public void setIsChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();

            // Avoid infinite recursions if setIsChecked() is called from a listener
            if (notifyingChecked) {
                return;
            }

            notifyingChecked = true;
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(this, this.checked);
            }
            notifyingChecked = false;
        }
    }

    @Override
    public void toggle() {
        // not implemented
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * If parsing throws, the fallback is stored in the field, so later calls return it without
     * parsing again.
     */
    public String getColor() {
        try {
            Color.parseColor(color);
        } catch (Exception ex)
        {
            color = "#ff009688";
        }
        return color;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() { return key; }

    /**
     * Only one listener is kept; a later call replaces it, and null removes it.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(BezelImageView view, boolean isChecked);
    }
}
