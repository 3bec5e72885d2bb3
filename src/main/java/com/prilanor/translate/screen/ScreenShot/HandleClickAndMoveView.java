/*
 * A LinearLayout that lets its children receive taps but claims a drag for itself. It does this by
 * intercepting once the finger has moved past the system touch slop from the point where it went
 * down. That down point is kept across the events of one gesture and reset to zero when the
 * gesture ends.
 */
package com.prilanor.translate.screen.ScreenShot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class HandleClickAndMoveView extends LinearLayout {

    private float downX;
    private float downY;

    private float touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    public HandleClickAndMoveView(Context context) {
        super(context);
    }

    public HandleClickAndMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Takes over the gesture once it moves farther than the touch slop, so plain taps still reach the children
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        final float y = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = x;
                downY = y;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                downX = 0;
                downY = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = x - downX;
                float dy = y - downY;
                // This uses the larger axis distance, not the diagonal. With a slop of 8 px, a
                // move of 6 px right and 6 px down is about 8.5 px along the line but gives 6, so
                // it is still treated as a tap.
                float distanceMax = Math.max(Math.abs(dx), Math.abs(dy));
                return distanceMax > touchSlop;
            }
            default: //do nothing
        }
        return super.onInterceptTouchEvent(ev);
    }
}
