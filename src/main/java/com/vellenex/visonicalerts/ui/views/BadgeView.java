/*
 * Styles a bold white count label on a rounded, alarm-coloured background. The constructor then
 * wraps the target in a new FrameLayout so the label can sit on top of it. The frame takes the
 * target's index and layout params, the target fills the frame, and the label is added last so it
 * draws over the top end corner. show and hide only switch visibility; the count is set with the
 * usual TextView text methods.
 */
package com.vellenex.visonicalerts.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellenex.visonicalerts.R;

/**
 * A small round count shown over the top end corner of a target view. The target is moved into a
 * FrameLayout that takes its place and layout params in its parent; the badge starts hidden.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        // 4dp in pixels. At density 2.0 it is 8px, which gives a corner radius of 24px and a
        // minimum width of 40px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(padding * 3);
        background.setColor(ContextCompat.getColor(context, R.color.alarmColor));
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setMinWidth(padding * 5);
        setPadding(padding, 0, padding, 0);
        setVisibility(GONE);

        // The target must already be attached to a ViewGroup parent.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        // The target is removed first because a view can have only one parent at a time.
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        // The frame takes the target's slot and layout params, so the surrounding layout sees no
        // change.
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
