// Stand-in for com.daimajia.swipe.SwipeLayout (AndroidSwipeLayout, not served): shows its surface (last child) over its bottom views; it handles no drag, so it stays closed.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Closed: the bottom views stay hidden behind the surface. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount() - 1; i++) {
            getChildAt(i).setVisibility(INVISIBLE);
        }
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        // Nothing to switch: this stand-in never opens by swiping.
    }
}
