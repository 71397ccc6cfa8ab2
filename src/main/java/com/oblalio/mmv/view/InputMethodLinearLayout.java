/*
 * Detects the soft keyboard by comparing the window's visible display frame across global layout
 * passes and reporting each height change to one registered listener. onAttachedToWindow registers
 * the view as a global layout listener. onGlobalLayout keeps the previous frame and the current
 * one in two reused Rect fields. onLayoutChange only logs.
 */
package com.oblalio.mmv.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.oblalio.mmv.comm.util.Logger;

/**
 * 扩展LinearLayout，检测输入法的展示与隐藏
 *
 */
public class InputMethodLinearLayout extends LinearLayout
		implements
			View.OnLayoutChangeListener, ViewTreeObserver.OnGlobalLayoutListener {
	/** 当前窗口可见区域 */
	private Rect visibleFrame = new Rect();
	/** 上一次窗口可见区域 */
	private Rect lastVisibleFrame = new Rect();
	/** 键盘状态变化监听器 */
	private OnInputMethodChangeListener listener;
	
	public interface OnInputMethodChangeListener {
		/**
		 * 可见区域高度变化回调
		 */
		void onKeyboardVisibilityChanged(boolean visible, int height);
	}
	
	/**
	 * Holds one listener; a later call replaces it, and null stops the callbacks.
	 */
	public void setOnInputMethodChangeListener(
			OnInputMethodChangeListener listener) {
		this.listener = listener;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public InputMethodLinearLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs, defStyleAttr);
	}
	
	public InputMethodLinearLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}
	
	public InputMethodLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public InputMethodLinearLayout(Context context) {
		super(context);
	}
	
	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		Logger.log("dev", "onLayoutChange");
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
		removeOnLayoutChangeListener(this);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void onGlobalLayout() {
		// The old frame is saved before the new one is read, so the subtraction below is old
		// height minus new height.
		lastVisibleFrame.set(visibleFrame);
		getWindowVisibleDisplayFrame(visibleFrame);
		
		// Example: a frame shrinking from 1800 to 1100 px gives 700, reported as visible=true;
		// growing back gives -700, reported as visible=false.
		int height = lastVisibleFrame.height() - visibleFrame.height();
		// The empty checks skip the first pass after attach, when lastVisibleFrame is still empty,
		// so the whole frame height is never reported as a keyboard.
		if (0 != height && null != listener && !lastVisibleFrame.isEmpty()
				&& !visibleFrame.isEmpty()) {
			listener.onKeyboardVisibilityChanged(height > 0, height);
		}
	}
}
