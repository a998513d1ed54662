/*
 * A vertical scroll container that stops intercepting a touch gesture once its total horizontal
 * movement exceeds its total vertical movement, so children that scroll sideways keep the gesture.
 * The totals and the last position are reset on each ACTION_DOWN and grow on each ACTION_MOVE. In
 * every other case NestedScrollView decides, and any event with exactly two pointers is also
 * intercepted.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ExtApkNestedScrollView extends NestedScrollView {
    /**
     * Sums of absolute movement on each axis since the last ACTION_DOWN, compared on every move.
     */
    private float mDistanceY;

    private float mDistanceX;

    private float mLastX;

    private float mLastY;

    public ExtApkNestedScrollView(Context context) {
        super(context);
    }

    public ExtApkNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtApkNestedScrollView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    // Horizontal drags are left to the children
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // reset data
                mDistanceY = mDistanceX = 0f;
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                // Absolute steps are added, so a back-and-forth sideways wiggle still counts:
                // moves of +5 then -5 add 10 to the X total.
                mDistanceX += Math.abs(curX - mLastX);
                mDistanceY += Math.abs(curY - mLastY);
                mLastX = curX;
                mLastY = curY;
                // A strict comparison, so equal totals still fall through to the parent logic
                // below.
                if (mDistanceX > mDistanceY) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(ev) || ev.getPointerCount() == 2;// add multi-touch support
    }
}
