/*
 * Turns raw touch events into drag, fling and pinch-scale callbacks on a listener, with the
 * implementation picked by platform API level when the handler is created. Each variant builds on
 * the one before it. The base class tracks one pointer for drag and fling, the multi-pointer class
 * keeps following one finger while others touch and lift, and the scale class also feeds every
 * event to a ScaleGestureDetector. Each subclass does its own work on an event and then passes the
 * same event to its parent, so the base drag and fling logic always runs last. Drag state and the
 * velocity tracker persist between calls, so one instance should get one ordered touch stream.
 */
package com.oblalio.mmv.setting.userinfo.photo.photoview;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class GestureHandler {

	public abstract boolean onTouchEvent(MotionEvent event);
	/**
	 * Only the scale variant can return true, while its detector reports a scale in progress; the
	 * other two always return false.
	 */
	public abstract boolean isInProgress();

	OnGestureListener listener;

	public static GestureHandler create(Context context, OnGestureListener listener) {

		GestureHandler gh;
		// For example, API 7 is not below ECLAIR (5) but is below FROYO (8), so it gets the
		// multi-pointer handler.
		int sdkVersion = Build.VERSION.SDK_INT;

		if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
			gh = new DragFlingGestureHandler(context);
		} else if (sdkVersion < Build.VERSION_CODES.FROYO) {
			gh = new MultiPointerGestureHandler(context);
		} else {
			gh = new ScaleGestureHandler(context);
		}

		// The listener is set only after construction, so constructors must not call it. It is
		// never null-checked before onDrag, onFling or onScale.
		gh.listener = listener;
		return gh;
	}

	public interface OnGestureListener {

		void onDrag(float dx, float dy);

		void onScale(float scaleFactor, float focusX, float focusY);

		void onFling(float startX, float startY, float velocityX, float velocityY);
	}

	private static class DragFlingGestureHandler extends GestureHandler {

		/**
		 * Pixels per second, scaled for screen density, which matches the units from
		 * computeCurrentVelocity(1000) below.
		 */
		final float minFlingVelocity;
		final float touchSlop;

		/**
		 * Deltas are measured from here, and it only moves once dragging starts, so the slop test
		 * checks the total distance from the down point.
		 */
		float lastX;
		float lastY;
		private boolean isDragging;

		private VelocityTracker velocityTracker;

		public DragFlingGestureHandler(Context context) {
			final ViewConfiguration config = ViewConfiguration.get(context);
			minFlingVelocity = config.getScaledMinimumFlingVelocity();
			touchSlop = config.getScaledTouchSlop();
		}

		/**
		 * Overridden by the multi-pointer variant to read the tracked finger instead of the first
		 * pointer.
		 */
		float getEventX(MotionEvent event) {
			return event.getX();
		}

		float getEventY(MotionEvent event) {
			return event.getY();
		}

		@Override
		public boolean isInProgress() {
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			// The action is not masked here, so secondary-finger down and up codes, which carry an
			// index in their high bits, match no case and are ignored.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// One tracker per gesture; it is recycled and cleared on up or cancel.
					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(event);

					lastX = getEventX(event);
					lastY = getEventY(event);
					isDragging = false;
					break;

				case MotionEvent.ACTION_MOVE:
					final float x = getEventX(event);
					final float y = getEventY(event);
					final float dx = x - lastX;
					final float dy = y - lastY;

					if (!isDragging) {
						// Example: with touchSlop 8, a move of dx 6 and dy 6 gives about 8.49, so
						// dragging starts and the first onDrag gets the whole 6, 6, slop distance
						// included.
						isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
					}

					if (isDragging) {
						listener.onDrag(dx, dy);
						lastX = x;
						lastY = y;

						if (velocityTracker != null) {
							velocityTracker.addMovement(event);
						}
					}
					break;

				case MotionEvent.ACTION_CANCEL:
					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
					break;

				case MotionEvent.ACTION_UP:
					if (isDragging) {
						if (velocityTracker != null) {
							lastX = getEventX(event);
							lastY = getEventY(event);

							velocityTracker.addMovement(event);
							velocityTracker.computeCurrentVelocity(1000);
							final float vX = velocityTracker.getXVelocity();
							final float vY = velocityTracker.getYVelocity();

							// Example: minFlingVelocity 50, vX -400 and vY 30 give a max of 400,
							// so onFling gets 400 and -30; the signs are flipped before the call.
							if ((Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity)) {
								listener.onFling(lastX, lastY, -vX, -vY);
							}
						}
					}

					// The tracker is released on every up, whether or not a drag or fling
					// happened.
					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
					break;
			}
			return true;
		}
	}

	private static class MultiPointerGestureHandler extends DragFlingGestureHandler {

		/**
		 * The finger being followed is kept by id, since indices can shift between events;
		 * pointerIndex is its index in the current event, read by getEventX/Y.
		 */
		private int pointerId = MotionEvent.INVALID_POINTER_ID;
		private int pointerIndex = 0;

		public MultiPointerGestureHandler(Context context) {
			super(context);
		}

		@Override
		float getEventX(MotionEvent event) {
			// If reading by index throws, for example on a -1 index from findPointerIndex, the
			// first pointer's coordinate is used instead.
			try {
				return event.getX(pointerIndex);
			} catch (Exception e) {
				return event.getX();
			}
		}

		@Override
		float getEventY(MotionEvent event) {
			try {
				return event.getY(pointerIndex);
			} catch (Exception e) {
				return event.getY();
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					pointerId = event.getPointerId(0);
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					pointerId = MotionEvent.INVALID_POINTER_ID;
					break;

				case MotionEvent.ACTION_POINTER_UP:
					// Example: an action value of 0x0106 masks to ACTION_POINTER_UP and gives
					// pointer index (0x0100 >> 8) = 1.
					final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					final int pointerId = event.getPointerId(pointerIndex);
					if (pointerId == this.pointerId) {
						// When the followed finger lifts, the other of the first two pointers
						// takes over, and lastX/lastY jump to it so the next move doesn't report a
						// spurious delta.
						final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
						this.pointerId = event.getPointerId(newPointerIndex);
						lastX = event.getX(newPointerIndex);
						lastY = event.getY(newPointerIndex);
					}
					break;
			}
			// The index is looked up again on every event; with no followed id, pointer id 0 is
			// looked up.
			final int pointerIndex = event.findPointerIndex(pointerId != MotionEvent.INVALID_POINTER_ID ? pointerId : 0);
			this.pointerIndex = pointerIndex;
			return super.onTouchEvent(event);
		}

	}

	private static class ScaleGestureHandler extends MultiPointerGestureHandler {

		private final ScaleGestureDetector scaleDetector;
		private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// Don't need to do anything here
			}
		};

		public ScaleGestureHandler(Context context) {
			super(context);
			scaleDetector = new ScaleGestureDetector(context, scaleListener);
		}

		@Override
		public boolean isInProgress() {
			return scaleDetector.isInProgress();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The detector's return value is ignored and the drag path still runs, so onDrag and
			// onScale can both fire during a pinch.
			scaleDetector.onTouchEvent(event);
			return super.onTouchEvent(event);
		}
	}
}
