/*
 * Static view helpers: a callback delayed so it fires on the main thread no earlier than a minimum
 * time after a start, a fixed-height spacer view sized for lists, and a double-tap handler on a
 * title bar that scrolls a list to its first row. bindBackToTopClick works through scrollToTop,
 * which posts the selection change onto the activity's UI thread, so it can be called from any
 * thread.
 */
package com.oblalio.mmv.comm.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.oblalio.mmv.comm.callback.TaskCallback;
import com.oblalio.mmv.view.NewMyListView;

public class ViewUtils {

	/**
	 * Runs the callback on the main thread once at least minMs have passed since startMs.
	 */
	public static void runAfterMinDelay(long startMs, int minMs, final TaskCallback callback) {
		// The remaining wait is start plus minimum minus now, floored at zero. For example, a
		// start of 1000, a minimum of 500 and a current time of 1200 give 300 ms, while a current
		// time of 1700 gives 0, so the callback is posted at once.
		long wait = Math.max(0, startMs + minMs - System.currentTimeMillis());
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				callback.onComplete();
			}
		}, wait);
	}

	/** An empty view of the given height and colour, e.g. a list header spacer. */
	public static View createDividerView(Context context, int heightPx, int colorRes) {
		View view = new View(context);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, heightPx));
		view.setBackgroundResource(colorRes);
		return view;
	}

	/** A double tap on the title bar takes the list back to its top. */
	public static void bindBackToTopClick(final Activity activity, View titleBar, final NewMyListView listView) {
		final GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				scrollToTop(activity, listView);
				return true;
			}
		});
		titleBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				// Returning false leaves the event unconsumed, so the title bar's own click
				// handling still runs and the detector only observes the touches.
				return false;
			}
		});
	}

	public static void scrollToTop(Activity activity, final NewMyListView listView) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(0);
			}
		});
	}
}
