/*
 * Lets a floating window be dragged by touch, moving it through the window manager so that the
 * point first pressed stays under the finger.
 */
package com.oblalio.mmv.comm.statistics.floatwindow;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class DraggableFloatLayout extends RelativeLayout {
	protected DraggableFloatLayout(){
		super(null);
	}
	private float rawX=0, rawY=0,offsetX=0, offsetY=0;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    //按触摸位置减去按下时的偏移量移动悬浮窗
    private void updatePosition() {  
    	// Example: pressed at view-local (20, 30); a move to raw (150, 350), after the status-bar
    	// shift, puts the window at (130, 320).
    	layoutParams.x = (int) (rawX - offsetX);  
    	layoutParams.y = (int) (rawY- offsetY);  
    	windowManager.updateViewLayout(this, layoutParams);  
    }  

    @SuppressLint("ClickableViewAccessibility")
	@Override  
    public boolean onTouchEvent(MotionEvent event) {  
    	Rect frame = new Rect();  
        getWindowVisibleDisplayFrame(frame);  
        int statusBarHeight = frame.top; 
        rawX = event.getRawX();  
        // Raw Y is shifted up by the visible frame's top, taken as the status bar height, to match
        // window coordinates.
        rawY = event.getRawY() - statusBarHeight;
        switch (event.getAction()) {  
        	case MotionEvent.ACTION_DOWN:  
        		offsetX = event.getX();  
        		offsetY=event.getY();
        		break;  
        	case MotionEvent.ACTION_MOVE:  
        		updatePosition();  
        		break;  
        	case MotionEvent.ACTION_UP:  
        		offsetX = offsetY = 0;  
        		break;  
        }  
        return super.onTouchEvent(event);  
    }
}
