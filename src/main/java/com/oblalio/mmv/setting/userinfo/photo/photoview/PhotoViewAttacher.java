/*
 * Turns touches on an ImageView into an image matrix. The constructor switches the view to MATRIX
 * and installs itself as touch listener. onTouch then feeds a GestureHandler, which calls back
 * onDrag, onScale and onFling, and a GestureDetector for taps. Every change goes into userMatrix
 * and then through apply, which clamps the pan and pushes baseMatrix followed by userMatrix to the
 * view. update must run whenever the drawable or the view size changes, since baseMatrix depends
 * on both.
 */
package com.oblalio.mmv.setting.userinfo.photo.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * Touch and matrix engine of PhotoView. The drawn matrix is the fit of the image (baseMatrix)
 * followed by the user's zoom and pan (userMatrix), kept within min/max scale and the image's edges.
 */
public class PhotoViewAttacher implements GestureHandler.OnGestureListener, View.OnTouchListener {

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	final ImageView imageView;
	boolean canScale;
	float minScale = 1f, midScale = 1.75f, maxScale = 3f;
	ImageView.ScaleType fitType = ImageView.ScaleType.FIT_CENTER;
	OnViewTapListener tapListener;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix userMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] values = new float[9];
	private final GestureHandler gestureHandler;
	private final GestureDetector tapDetector;
	private final OverScroller scroller;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		view.setScaleType(ImageView.ScaleType.MATRIX);
		view.setOnTouchListener(this);
		gestureHandler = GestureHandler.create(view.getContext(), this);
		scroller = new OverScroller(view.getContext());
		tapDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (tapListener != null) {
					tapListener.onViewTap(imageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (canScale) {
					// Cycles min -> mid -> max -> min around the tapped point.
					float scale = getScale();
					// With 1, 1.75 and 3, a zoom of 1 goes to 1.75, 1.75 goes to 3 and 3 goes back
					// to 1; the factor passed is the ratio to the current zoom.
					float next = scale < midScale ? midScale : scale < maxScale ? maxScale : minScale;
					scaleBy(next / scale, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	/** Re-fits the image to the view and drops the user's zoom. */
	void update() {
		Drawable d = imageView.getDrawable();
		int w = imageView.getWidth(), h = imageView.getHeight();
		baseMatrix.reset();
		userMatrix.reset();
		// With no drawable, an unmeasured view or an image of unknown size, baseMatrix stays
		// identity.
		if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, w, h);
			if (fitType == ImageView.ScaleType.CENTER_CROP) {
				// Scales to cover both sides and then centres: for a 1080x1920 view and a
				// 1000x1000 image s is 1.92, so the image is 1920 wide and moved left by 420.
				float s = Math.max(w / src.width(), h / src.height());
				baseMatrix.postScale(s, s);
				baseMatrix.postTranslate((w - src.width() * s) / 2, (h - src.height() * s) / 2);
			} else {
				baseMatrix.setRectToRect(src, dst, fitType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
						: fitType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER);
			}
		}
		apply();
	}

	void applyScale(float scale) {
		// From the top of the image, so a long image starts at its beginning.
		scaleBy(scale / getScale(), imageView.getWidth() / 2f, 0);
	}

	float getScale() {
		userMatrix.getValues(values);
		// Reads the zoom from userMatrix alone, so 1 means the fitted size; userMatrix only ever
		// gets uniform scales and translations here, so this equals MSCALE_X.
		return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
	}

	private void scaleBy(float factor, float focusX, float focusY) {
		userMatrix.postScale(factor, factor, focusX, focusY);
		apply();
	}

	/**
	 * The returned rect and drawMatrix are shared fields, overwritten by the next call.
	 */
	private RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		displayRect.set(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(userMatrix);
		drawMatrix.mapRect(displayRect);
		return displayRect;
	}

	/** Keeps the image's edges at the view's edges, centring it on an axis where it is smaller. */
	private void apply() {
		RectF r = getDisplayRect();
		int w = imageView.getWidth(), h = imageView.getHeight();
		// An axis smaller than the view is centred; a larger one is shifted only to close a gap,
		// e.g. left at 50 for a 2000-wide image in a 1080 view gives dx -50.
		float dx = r.width() <= w ? (w - r.width()) / 2 - r.left : r.left > 0 ? -r.left : r.right < w ? w - r.right : 0;
		float dy = r.height() <= h ? (h - r.height()) / 2 - r.top : r.top > 0 ? -r.top : r.bottom < h ? h - r.bottom : 0;
		userMatrix.postTranslate(dx, dy);
		imageView.setImageMatrix(getDrawMatrix());
	}

	private Matrix getDrawMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(userMatrix);
		return drawMatrix;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (canScale) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				scroller.forceFinished(true);
				// The pager gets the gesture back in onDrag when the image is at its edge.
				if (v.getParent() != null) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			gestureHandler.onTouchEvent(event);
			// Snaps the zoom back up when a gesture left it below minScale.
			if (event.getAction() == MotionEvent.ACTION_UP && getScale() < minScale) {
				applyScale(minScale);
			}
		}
		tapDetector.onTouchEvent(event);
		// Always consumes the event, so taps still work while canScale is false.
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		if (gestureHandler.isInProgress()) {
			return;
		}
		userMatrix.postTranslate(dx, dy);
		apply();
		// Measured after apply, so atEdge sees the clamped position; a mostly horizontal drag at
		// an edge lets the parent intercept again.
		RectF r = getDisplayRect();
		boolean atEdge = r.width() <= imageView.getWidth() || (dx > 0 && r.left >= 0)
				|| (dx < 0 && r.right <= imageView.getWidth());
		if (atEdge && Math.abs(dx) > Math.abs(dy) && imageView.getParent() != null) {
			imageView.getParent().requestDisallowInterceptTouchEvent(false);
		}
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		if ((scale < maxScale || scaleFactor < 1f) && (scale > minScale || scaleFactor > 1f)) {
			// Clamps the factor so the zoom lands inside the limits: at 2.8 with max 3, a factor
			// of 1.2 becomes 3/2.8, about 1.07. The test above blocks zooming further in at max or
			// further out at min.
			scaleBy(Math.max(minScale / scale, Math.min(maxScale / scale, scaleFactor)), focusX, focusY);
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		final RectF r = getDisplayRect();
		final int w = imageView.getWidth(), h = imageView.getHeight();
		// The scroller works in scroll offsets, the negated image position, ranging from 0 to the
		// overhang beyond the view, which is 0 when the image fits.
		final int startLeft = Math.round(-r.left), startTop = Math.round(-r.top);
		scroller.fling(startLeft, startTop, (int) velocityX, (int) velocityY,
				0, Math.max(0, Math.round(r.width() - w)), 0, Math.max(0, Math.round(r.height() - h)), 0, 0);
		imageView.postOnAnimation(new Runnable() {
			private int lastX = startLeft, lastY = startTop;

			@Override
			public void run() {
				if (scroller.computeScrollOffset()) {
					// Moves the image by the change since the last frame and re-posts until the
					// scroller finishes or a new touch stops it.
					userMatrix.postTranslate(lastX - scroller.getCurrX(), lastY - scroller.getCurrY());
					apply();
					lastX = scroller.getCurrX();
					lastY = scroller.getCurrY();
					imageView.postOnAnimation(this);
				}
			}
		});
	}
}
