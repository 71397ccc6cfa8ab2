package com.oblalio.mmv.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/** 
 * Class that can be used in a ViewPager : there won't be scroll collision anymore... 
 * Just wrap your ViewPager with this layout as you would do for your ListView/GridView
 */  
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {  
  
    // Distance (in px) scrolled by the touch before we can consider that it is a scrolling.  
    // This value is used to detect a horizontal scroll, and then to not activate the pull to refresh animation  
    private final int touchSlop;  
  
    // The "start" position of our touches  
    private float downX;  
    /**
     * Touch position at ACTION_DOWN, used to measure how far the finger moved in each direction.
     */
    private float downY;  
  
    // To know if the user is scrolling horizontally  
    // The user can be scrolling horizontally or having trigered the start of a horizontal swipe  
    private boolean horizontalDragging;  
  
  
    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        // The scaled touch slop is in pixels and already adjusted for screen density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();  
    }  
  
  
    @Override  
    public boolean onInterceptTouchEvent(MotionEvent ev) {  
  
        switch (ev.getAction()) {  
            // We reset our boolean at the beginning of every touch.  
            case MotionEvent.ACTION_DOWN:  
                downY = ev.getY();  
                downX = ev.getX();  
                horizontalDragging = false;  
                break;  
            case MotionEvent.ACTION_CANCEL:  
            case MotionEvent.ACTION_UP:  
                horizontalDragging = false;  
                break;  
            case MotionEvent.ACTION_MOVE:  
                // Once a drag counts as horizontal, it stays that way until UP or CANCEL, so the
                // child keeps the whole gesture.
                if (horizontalDragging) {  
                    // The user is scrolling horizontally, don't activate pull to refresh  
                    // Until the end of this touch.  
                    return false;  
                }  
  
                // We need to check if the user is trying to scroll horizontally or vertically  
                float yDiff = ev.getY();  
                float xDiff = Math.abs(ev.getX() - downX);  
                yDiff = Math.abs(yDiff - downY);  
  
                // The movement is enough to be considered as a horizontal scroll  
                if (xDiff > touchSlop && xDiff > yDiff) {  
                    horizontalDragging = true;  
                    return false;  
                }  
                break;  
        }  
  
        // Vertical or undecided moves fall through, so SwipeRefreshLayout decides whether to start
        // a refresh.
        return super.onInterceptTouchEvent(ev);  
    }  
}
