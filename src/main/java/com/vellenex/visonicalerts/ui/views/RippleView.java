/*
 * Draws a drawable stretched over the view's clip bounds with three concentric stroked ovals on
 * top, centred in the view, which grow outward and fade while the animation runs. The constructors
 * read size, colour and image attributes into fields, and onFinishInflate builds the two paints
 * from them, so attributes must be parsed before the paints exist. startAnimation posts an inner
 * Runnable that grows the shared animationStep field by elapsed time and invalidates about every
 * 16 ms. onDraw uses animationStep to place the rings and sets it back to 0 once they have spread
 * far enough. stopAnimation clears the flag that keeps the Runnable reposting.
 */
package com.vellenex.visonicalerts.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.AttributeSet;
import android.view.View;

import com.vellenex.visonicalerts.R;

public class RippleView extends View {

    public static final int ALPHA_10_PERCENT_STEP = 24;

    public static final int ALPHA_30_PERCENT = 77;

    public static final int ALPHA_40_PERCENT = (int) (255 * 0.4);

    private Paint mRipplePaint;

    /**
     * Starts as an empty ColorDrawable, so onDraw has something to draw when no image resource is
     * given.
     */
    private Drawable mImage = new ColorDrawable();

    private Rect canvasBounds = new Rect();

    private RectF canvasBoundsFloat = new RectF();

    /**
     * Outward offset in pixels of the innermost ring; grown by AnimationRunnable and set back to 0
     * by onDraw and stopAnimation.
     */
    private int animationStep;

    private int rippleGap;

    private boolean animationRunning;

    private AnimationRunnable animationRunnable;

    /**
     * Half of the border-size attribute; the innermost ring starts as a square of this half-width
     * around the centre before animationStep is added.
     */
    private int halfBorderSize;

    private int borderWidth;

    private int rippleColor;

    private int rippleThickness;

    private Paint mBorderPaint;

    /**
     * A view built in code never goes through XML inflation, so onFinishInflate is called here by
     * hand to create the paints.
     */
    public RippleView(Context context) {
        super(context);
        parseAttrs(null);
        onFinishInflate();
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttrs(attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttrs(attrs);
    }

    @TargetApi(21)
    public RippleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        parseAttrs(attrs);
    }

    /**
     * Reads the RippleView styleable by position (0 image, 1 border size, 2 border width, 3 ring
     * gap, 4 colour, 5 thickness), so these indices must follow the attribute order declared in
     * the styleable.
     */
    private void parseAttrs(AttributeSet attrs) {
        setLayerType(LAYER_TYPE_HARDWARE, null);
        mImage.setBounds(0, 0, 0, 0);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RippleView);
        AppCompatDrawableManager dm = AppCompatDrawableManager.get();
        int imageRes = typedArray.getResourceId(0, 0);
        Drawable image = dm.getDrawable(getContext(), imageRes);
        // The image is replaced only when the resource resolves to a drawable; otherwise the empty
        // ColorDrawable stays.
        if (image != null) {
            setImageDrawable(image);
        }
        int borderSize = typedArray.getDimensionPixelSize(1, 0);
        borderWidth = typedArray.getDimensionPixelSize(2, 0);
        rippleGap = typedArray.getDimensionPixelSize(3, 0);
        rippleColor = typedArray.getColor(4, Color.BLACK);
        rippleThickness = typedArray.getDimensionPixelSize(5, Color.BLACK);
        halfBorderSize = borderSize / 2;
        typedArray.recycle();
        animationRunnable = new AnimationRunnable();
    }

    private void setImageDrawable(Drawable image) {
        if (image != null) {
            mImage = image;
            invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setColor(rippleColor);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(borderWidth);
        mBorderPaint.setAlpha(ALPHA_40_PERCENT);

        mRipplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRipplePaint.setColor(rippleColor);
        mRipplePaint.setStyle(Paint.Style.STROKE);
        mRipplePaint.setStrokeWidth(rippleThickness);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.getClipBounds(canvasBounds);
        mImage.setBounds(canvasBounds);
        mImage.draw(canvas);
        canvasBoundsFloat.set(canvasBounds.centerX() - halfBorderSize, canvasBounds.centerY() - halfBorderSize,
                canvasBounds.centerX() + halfBorderSize, canvasBounds.centerY() + halfBorderSize);
        int circleCount = 3;
        // Negative insets grow the rect, so each animation step widens the innermost ring by one
        // pixel on every side.
        canvasBoundsFloat.inset(-animationStep, -animationStep);
        int gap = rippleGap;
        for (int i = 0; i < circleCount; i++) {
            // Alpha falls as a ring widens relative to the view. For example, a 60 px ring in a
            // 200 px view gives 512 × 0.7 = 358, and a 160 px ring gives 102. A ring wider than
            // the view gives a negative value, which the next line turns into 1.
            int alpha = (int)(512 * (1f - (canvasBoundsFloat.width() / canvasBounds.width())));
            mRipplePaint.setAlpha(alpha < 0 ? 1 :alpha);
            canvas.drawOval(canvasBoundsFloat, mRipplePaint);
            // Each later ring is drawn rippleGap pixels further out on every side than the one
            // before.
            canvasBoundsFloat.inset(-gap, -gap);
        }

        float absoluteLeft = Math.abs(canvasBoundsFloat.left);

        // After the loop the rect is the size of a fourth, undrawn ring. Once its left edge is
        // more than rippleGap from zero, the step restarts so the rings begin again near the
        // centre.
        if (absoluteLeft > rippleGap) {
            animationStep = 0;
        }
        canvas.restore();
    }

    public void startAnimation() {
        if (!animationRunning) {
            animationRunning = true;
            animationRunnable.reset();
            post(animationRunnable);
        }
    }

    public void stopAnimation() {
        animationRunning = false;
        animationStep = 0;
        invalidate();
    }

    private class AnimationRunnable implements Runnable {

        private long lastTime;

        @Override
        public void run() {
            // Integer division adds one pixel per 8 ms that have passed, about 2 px per 16 ms
            // frame. A 15 ms gap adds only 1.
            animationStep += (System.currentTimeMillis() - lastTime) / 8;
            invalidate();
            if (animationRunning) {
                postDelayed(this, 16);
            }
            // Records the time of this frame so the next run measures only the time since it.
            reset();
        }

        public void reset() {
            lastTime = System.currentTimeMillis();
        }
    }

}
