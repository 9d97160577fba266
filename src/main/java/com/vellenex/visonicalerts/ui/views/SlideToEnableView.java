/*
 * Draws a slide-to-confirm track: a layered gradient background, a centred label and a square
 * button that the user drags to the right. onTouchEvent moves the shared button rectangle, and
 * onDraw snaps it back to the left bound or pins it to the right. Crossing the right-hand
 * threshold sets the enabled flag and notifies the listener. If the user lets go before that, a
 * posted RollBackAnimation slides the button back over 500 ms. Resources and paints are set up in
 * onFinishInflate and must exist before the first draw or touch.
 */
package com.vellenex.visonicalerts.ui.views;

import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.vellenex.visonicalerts.R;

public class SlideToEnableView extends View {

    public static final int ANIMATION_STEP_MILLIS = 16;

    private TimeInterpolator decelerateInterpolator;

    private final Paint textPaint;

    private Rect bounds;

    private LayerDrawable drawable;

    private int canvasWidth;

    private int canvasHeight;

    private Rect movingButtonBounds;

    private Drawable movingButton;

    private int dragStartX;

    private boolean dragging;

    private OnEnabledListener enabledListener;

    private boolean enabled;

    private int borderedButtonPadding;

    private String text;

    private float textWidth;

    private GradientDrawable gradient;

    private InvalidationRunnable invalidationCommand;

    /**
     * When true, the next draw places the button at its starting spot at the left end of the
     * track.
     */
    private boolean init;

    public SlideToEnableView(Context context) {
        super(context);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Views built in code are not inflated, so the resource setup in onFinishInflate is run
        // here by hand.
        onFinishInflate();
    }

    public SlideToEnableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public SlideToEnableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @TargetApi(21)
    public SlideToEnableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        textPaint.setColor(Color.parseColor("#a6b7c7"));
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(50f);

        text = getContext().getString(R.string.enable_siren_slide);
        textWidth = textPaint.measureText(text);

        drawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.slide_to_enable_gradient)
                .mutate();

        gradient = (GradientDrawable) drawable.findDrawableByLayerId(R.id.background_gradient);

        bounds = new Rect();

        movingButton = ContextCompat.getDrawable(getContext(), R.drawable.slide_to_enable_button);
        movingButtonBounds = new Rect();
        borderedButtonPadding = getContext().getResources().getDimensionPixelSize(R.dimen.bordered_button_padding);
        init = true;
        decelerateInterpolator = new DecelerateInterpolator();
        invalidationCommand = new InvalidationRunnable();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();

        bounds.right = canvasWidth;
        bounds.bottom = canvasHeight;

        // Places the button as a square inset by the padding on all sides. With a height of 160
        // and padding of 10, it spans 10 to 150 on both axes.
        if (init) {
            movingButtonBounds.left = borderedButtonPadding;
            movingButtonBounds.top = borderedButtonPadding;
            movingButtonBounds.right = canvasHeight - borderedButtonPadding;
            movingButtonBounds.bottom = canvasHeight - borderedButtonPadding;
            init = false;
        }

        // Stops the button from being dragged or rolled past the left padding, and gives it back
        // its square width there.
        if (movingButtonBounds.left <= borderedButtonPadding) {
            movingButtonBounds.left = borderedButtonPadding;
            movingButtonBounds.right = canvasHeight - borderedButtonPadding;
        }

        // The threshold is a height/8 margin short of the right padding. For a width of 800,
        // height of 160 and padding of 10, that is 800 − 10 − 20 = 770. Past it, or once enabled,
        // the button is pinned with its right edge at 790 and its left edge at 650.
        if (movingButtonBounds.right >= canvasWidth - borderedButtonPadding - (canvasHeight) / 8 || enabled) {
            movingButtonBounds.right = canvasWidth - borderedButtonPadding;
            movingButtonBounds.left = movingButtonBounds.right - movingButtonBounds.height();
        }

        updateGradientPosition();

        drawable.setBounds(bounds);
        drawable.draw(canvas);

        // The text is centred horizontally by its measured width. The +25 is half of the 50 px
        // text size, shifting the baseline down toward the vertical middle.
        canvas.drawText(text, (canvasWidth / 2) - textWidth / 2, canvasHeight / 2 + 25, textPaint);

        movingButton.setBounds(movingButtonBounds);
        movingButton.draw(canvas);

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventAction = event.getAction();
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();
        boolean handled;
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only when the press lands inside the button while the control is
                // not yet enabled. Returning true for the press is what lets the later move and up
                // events reach this view.
                if (movingButtonBounds.contains(eventX, eventY) && !enabled) {
                    dragging = true;
                    dragStartX = eventX;
                }
                handled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && !enabled) {
                    // The drag moves by the change since the last move event, not since the press,
                    // because dragStartX is updated after each offset.
                    int dragDeltaX = (eventX - dragStartX);

                    movingButtonBounds.offset(dragDeltaX, 0);

                    dragStartX = eventX;

                    postDelayed(invalidationCommand, ANIMATION_STEP_MILLIS);

                    // Uses the same threshold as onDraw. Once crossed, enabled blocks further
                    // dragging, and the listener is called from here, once per drag that crosses
                    // it.
                    if (movingButtonBounds.right >= canvasWidth - borderedButtonPadding - (canvasHeight) / 8) {
                        enabled = true;
                        if (enabledListener != null) {
                            enabledListener.onEnabled();
                        }
                    }
                }
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;

                if (!enabled) {
                    // Only a button that was not enabled rolls back. The start time is captured
                    // now so progress is measured from the release.
                    post(new RollBackAnimation(System.currentTimeMillis()));
                }

                invalidate();

                handled = true;
                break;
            default:
                handled = super.onTouchEvent(event);
        }

        return handled;
    }

    private void updateGradientPosition() {
        // Maps the button centre to a 0-to-1 fraction of the padded track width for the gradient
        // centre. A centre at 80 on an 800 px view with 10 px padding gives 80/780 ≈ 0.10.
        float gradientPosition = (float) movingButtonBounds.centerX() / (canvasWidth - borderedButtonPadding * 2);

        gradient.setGradientCenter(gradientPosition, 0.5f);
    }

    public void setOnEnabledListener(OnEnabledListener enabledListener) {
        this.enabledListener = enabledListener;
    }

    public interface OnEnabledListener {

        void onEnabled();

    }

    private class RollBackAnimation implements Runnable {

        public static final float ROLL_BACK_DURATION = 500.0f;

        private final long animationStartTime;

        public RollBackAnimation(long animationStartTime) {
            this.animationStartTime = animationStartTime;
        }

        @Override
        public void run() {
            long newTime = System.currentTimeMillis() - animationStartTime;
            // Progress runs from 0 to 1 over 500 ms. After that the Runnable stops reposting
            // itself.
            float progress = newTime / ROLL_BACK_DURATION;

            if (progress > 1) {
                removeCallbacks(this);
            } else {
                // The step is a fraction of the current left edge, so the button moves toward zero
                // quickly at first. At progress 0.5 the decelerate curve gives 0.75, moving a left
                // edge of 400 by 300 to 100. onDraw then clamps it at the padding.
                int dx = (int) (decelerateInterpolator.getInterpolation(progress) * movingButtonBounds.left);

                movingButtonBounds.left = movingButtonBounds.left - dx;
                movingButtonBounds.right = movingButtonBounds.left + movingButtonBounds.height();
                invalidate();

                postDelayed(this, ANIMATION_STEP_MILLIS);
            }
        }
    }

    private class InvalidationRunnable implements Runnable {

        @Override
        public void run() {
            invalidate(movingButtonBounds);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Setting init makes the next draw reset the button to its start. If enabled is true,
        // onDraw then pins it to the right end.
        init = true;
        this.enabled = enabled;
        invalidate();
        super.setEnabled(enabled);
    }

}
