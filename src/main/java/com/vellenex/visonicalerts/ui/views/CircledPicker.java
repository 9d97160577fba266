/*
 * Draws a grey ring, a highlight arc clockwise from the top for the value's share of 100, and a
 * round thumb at the arc's end. onSizeChanged fits the ring inside the padding and leaves room for
 * the thumb. Touch events turn the finger's angle around the centre into a value through valueAt.
 * setValue clamps the value, updates the linked text view and redraws.
 */
package com.vellenex.visonicalerts.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.OnValueChangedListener;

/**
 * Round picker of a percentage, 0 to 100, set by dragging around the ring clockwise from the
 * top. The listener hears the value when the finger lifts; setValue tells no one.
 */
public class CircledPicker extends View {

    private static final int MAX_VALUE = 100;

    private final Paint mTrackPaint;
    private final Paint mArcPaint;
    private final Paint mThumbPaint;
    private final RectF mArcBounds = new RectF();
    /**
     * 1.5 times the stroke width: an 8dp stroke gives a 12dp thumb.
     */
    private final float mThumbRadius;

    /**
     * Stays within 0 to 100 through setValue. ACTION_DOWN sets it to 50 directly before the
     * finger's value replaces it.
     */
    private int mValue;
    private OnValueChangedListener mOnValueChangedListener;
    private TextView mOuterTextValue;

    public CircledPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        mThumbRadius = strokeWidth * 1.5f;
        int highlightColor = ContextCompat.getColor(context, R.color.button_highlight_color);
        mTrackPaint = createStrokePaint(strokeWidth, Color.LTGRAY);
        mArcPaint = createStrokePaint(strokeWidth, highlightColor);
        mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbPaint.setColor(highlightColor);
    }

    private static Paint createStrokePaint(float strokeWidth, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        return paint;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mOnValueChangedListener = listener;
    }

    /**
     * This text view shows the current number.
     */
    public void setOuterTextValue(TextView outerTextValue) {
        mOuterTextValue = outerTextValue;
        // Fills the text view with the current value right away, not only on the next change.
        updateOuterText();
    }

    /**
     * This text view shows the unit beside the number.
     */
    public void setOuterTextPercent(TextView outerTextPercent) {
        // Sets the unit once. The picker keeps no reference to this view.
        outerTextPercent.setText("%");
    }

    public void setValue(int value) {
        // Values are clamped: 150 becomes 100 and -5 becomes 0.
        mValue = Math.max(0, Math.min(MAX_VALUE, value));
        updateOuterText();
        invalidate();
    }

    private void updateOuterText() {
        if (mOuterTextValue != null) {
            mOuterTextValue.setText(String.valueOf(mValue));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset by the thumb radius so the thumb at the ring's edge stays inside the view. For
        // example, a 200x300px view with no padding and a 24px thumb gives min(200, 300) / 2 - 24
        // = 76px.
        float radius = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 2f - mThumbRadius;
        float centerX = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        mArcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A value of 25 gives a sweep of 90 degrees.
        float sweep = 360f * mValue / MAX_VALUE;
        canvas.drawOval(mArcBounds, mTrackPaint);
        // Canvas angles run clockwise from three o'clock, so -90 starts the arc at the top.
        canvas.drawArc(mArcBounds, -90, sweep, false, mArcPaint);
        // For a value of 25 the angle is 0 radians, which puts the thumb at the right-hand point
        // (centerX + radius, centerY).
        double angle = Math.toRadians(sweep - 90);
        float radius = mArcBounds.width() / 2;
        canvas.drawCircle(mArcBounds.centerX() + (float) (radius * Math.cos(angle)),
                mArcBounds.centerY() + (float) (radius * Math.sin(angle)), mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled picker pass touches on to other views.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps scrolling parents from taking over a drag that leaves the view.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A fresh touch takes the value under the finger, with no end to hold to.
                mValue = MAX_VALUE / 2;
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Moves update the value and the text but do not call the listener.
                setValue(valueAt(event.getX(), event.getY()));
                return true;
            case MotionEvent.ACTION_UP:
                // Only the lift reports the value, once, with the final position.
                setValue(valueAt(event.getX(), event.getY()));
                if (mOnValueChangedListener != null) {
                    mOnValueChangedListener.onValueChanged(mValue);
                }
                return true;
            default:
                // Other actions, such as a cancel, are consumed without changing the value or
                // calling the listener.
                return true;
        }
    }

    /**
     * The value under the finger. Crossing the top while dragging stops at the nearer end
     * instead of jumping from 100 to 0 or back.
     */
    private int valueAt(float x, float y) {
        // atan2(dx, centerY - y) gives degrees clockwise from the top because screen y grows
        // downward. Right of centre gives 90, which becomes 25. Below gives 180, which becomes 50.
        // Left gives -90, which plus 360 is 270, which becomes 75.
        double degrees = Math.toDegrees(Math.atan2(x - mArcBounds.centerX(), mArcBounds.centerY() - y));
        // Rounding maps 359 degrees to 99.7 and then 100, so the last degree before the top
        // already reads as full.
        int value = (int) Math.round((degrees + 360) % 360 * MAX_VALUE / 360);
        // The thresholds are 75 and 25. If the held value is 90 and the finger jumps to 10, the
        // result is 100. If it is 10 and the finger jumps to 90, the result is 0. After
        // ACTION_DOWN's 50, neither rule applies.
        if (mValue > MAX_VALUE * 3 / 4 && value < MAX_VALUE / 4) {
            return MAX_VALUE;
        }
        if (mValue < MAX_VALUE / 4 && value > MAX_VALUE * 3 / 4) {
            return 0;
        }
        return value;
    }
}
