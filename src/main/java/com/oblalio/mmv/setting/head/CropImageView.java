/*
 * Shows a drawable behind a fixed crop window, lets the user drag it with one finger and
 * pinch-zoom it with two, and then cuts out the part under the window. setImage stores the
 * drawable and window size and flags a relayout. The next onDraw runs updateLayout, which centres
 * win_rect, fits the image into fitRect and copies that into crop_rect, the rectangle the drawable
 * is drawn into. onTouchEvent moves or rescales crop_rect while keeping it over win_rect, and
 * getCropImage maps win_rect back to bitmap pixels. marginLeft is read only when updateLayout
 * rebuilds the layout.
 */
package com.oblalio.mmv.setting.head;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可拖动、缩放的图片裁剪视图
 */
public class CropImageView extends View {
	// 拖动
	private float lastX = 0;
	private float lastY = 0;
	// 双指拖动
	private float lastX0 = 0;
	/**
	 * Finger positions at the last accepted zoom step; zoom compares the current finger spread
	 * with the spread of these points.
	 */
	private float lastY0 = 0;
	private float lastX1 = 0;
	private float lastY1 = 0;
	// 拖动浮现状态
	private final int STATE_DRAG = 1;
	private final int STATE_POINTER_DOWN = 2;
	private final int STATE_ZOOM = 3;
	/**
	 * Goes from DRAG to POINTER_DOWN on the first event with two pointers, then to ZOOM on the
	 * next one, and back to DRAG once a single pointer remains.
	 */
	private int TOUCH_STATE = STATE_DRAG;

	private final int DEFAULT_WIDTH = 300;
	private final int DEFAULT_HEIGHT = 300;
	/**
	 * Crop window size in view pixels; stays 300 until setImage supplies a size.
	 */
	private int CROP_WIDTH = DEFAULT_WIDTH;
	private int CROP_HEIGHT = DEFAULT_HEIGHT;

	/**
	 * Width divided by height of the drawable, set in updateLayout; zoom derives the new height
	 * from the new width with it, so the image keeps its proportions.
	 */
	private float DRAWABLE_ASPECT_RATIO;
	private Drawable drawable;
	private CropOverlayDrawable overlay;
	/**
	 * Zoom limits, measured as crop_rect width over fitRect width.
	 */
	private final float MAX_SCALE = 5f;
	private final float MIN_SCALE = 0.333333f;

	// 缩放矩形
	private Rect fitRect = new Rect();
	/**
	 * Where the drawable is drawn, in view coordinates; gestures move and resize it while win_rect
	 * stays fixed.
	 */
	private Rect crop_rect = new Rect();
	private Rect win_rect = new Rect();
	/**
	 * When true, the next updateLayout recomputes every rectangle; it starts true and setImage
	 * sets it again.
	 */
	private boolean mSizeChanged = true;
	/**
	 * Scratch rectangle that holds a candidate zoom result before it is accepted.
	 */
	private Rect mTmpRect = new Rect();

	private int marginLeft = 0;

	public CropImageView(Context context) {
		super(context);
		init(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		overlay = new CropOverlayDrawable(context);
		setupGestureDetector();
	}

	/**
	 * width and height set the crop window, not the image; the layout is rebuilt on the next draw.
	 */
	public void setImage(Drawable drawable, int width, int height) {
		this.drawable = drawable;
		this.CROP_WIDTH = width;
		this.CROP_HEIGHT = height;
		mSizeChanged = true;
		this.invalidate();
	}

	/**
	 * Returns the window's pixels, or null when cropping throws. When crop_rect reaches past
	 * win_rect on the left and top and is at least as large, the source bitmap is cut directly.
	 * Otherwise the view is rendered into a bitmap and the window region is cut from that.
	 */
	@SuppressWarnings("deprecation")
	public Bitmap getCropImage() {
		Bitmap bmp = null;
		Bitmap bitmap = null;
		if (win_rect.left >= crop_rect.left && win_rect.width() <= crop_rect.width() && win_rect.top >= crop_rect.top
				&& win_rect.height() <= crop_rect.height()) {
			bmp = ((BitmapDrawable) drawable).getBitmap();
			Matrix matrix = new Matrix();
			matrix.postScale((float) 1, (float) 1);// 放大縮小比
			int drawableWidth = bmp.getWidth();
			int drawableHeight = bmp.getHeight();
			float cropWidth = crop_rect.width();
			float cropHeight = crop_rect.height();
			try {
				int leftOffset = 0;
				int topOffset = 0;
				int cropResultWidth = 0;
				int cropResulthHeight = 0;
				float imgSampleSize = 1;
				// Bitmap pixels per view pixel, from the bitmap's shorter side: a 1000x800 bitmap
				// in a crop_rect 400 high gives 2, so a window 100 px right of crop_rect starts at
				// bitmap x 200.
				if (drawableHeight > drawableWidth) {
					imgSampleSize = drawableWidth / cropWidth;
				} else {
					imgSampleSize = drawableHeight / cropHeight;
				}
				leftOffset = (int) ((win_rect.left - crop_rect.left) * imgSampleSize);
				topOffset = (int) ((win_rect.top - crop_rect.top) * imgSampleSize);
				cropResultWidth = (int) (win_rect.width() * imgSampleSize);
				cropResulthHeight = (int) (win_rect.height() * imgSampleSize);

				// An overrun clamps both sides to the same length: width 1000, offset 700 and
				// result 400 become 300 by 300.
				if (leftOffset + cropResultWidth > drawableWidth) {
					cropResultWidth = cropResulthHeight = (int) (drawableWidth - leftOffset);
				}
				if (topOffset + cropResulthHeight > drawableHeight) {
					cropResultWidth = cropResulthHeight = drawableHeight - topOffset;
				}
				bitmap = Bitmap.createBitmap(bmp, leftOffset, topOffset, cropResultWidth, cropResulthHeight, matrix, false);
				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally{
			}
		} else {
			try {
				// Draws the drawable at its current bounds into a view-sized bitmap so win_rect
				// can be cut in view coordinates.
				bmp = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				drawable.draw(canvas);
				Matrix matrix = new Matrix();
				int tempWidth = fitRect.width();
				int tempCropWidth = crop_rect.width();
				// The output is scaled back to the fitted size: with fitRect 600 wide and
				// crop_rect 1200 wide, scale is 0.5, so a 400 px window yields 200 px.
				float scale = (float) tempWidth / (float) tempCropWidth;
				matrix.postScale((float) scale, (float) scale);
				bitmap = Bitmap.createBitmap(bmp, win_rect.left, win_rect.top, win_rect.width(), win_rect.height(), matrix, true);
				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally{
				// The view-sized bitmap is recycled both on success and on failure.
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}
	}

	/**
	 * 为了解决适配框体弹出，图片显示到框体中间，要距离左边界距离。此方法在setImage前调用
	 * 
	 * @param fitOffset
	 *            图片左边界到框顶点距离
	 */
	public void setDstMarginLeft(int fitOffset) {
		this.marginLeft = fitOffset;
	}

	private GestureDetector gestureDetector;
	private boolean isWinTouch;

	/**
	 * The detector is used only to report single taps that start outside the crop window.
	 */
	private void setupGestureDetector() {
		gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// isWinTouch is set on every press, true when it starts outside win_rect. Only then
				// does a confirmed single tap reach the listener.
				isWinTouch = !win_rect.contains((int) e.getX(), (int) e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (isWinTouch && blackClickListener != null) {
					blackClickListener.onBlackClick();
				}
				isWinTouch = false;
				return true;
			}

		});
	}

	/**
	 * 黑色部分点击监听
	 * 
	 */
	public interface OnBlackClickListener {
		void onBlackClick();
	}

	private OnBlackClickListener blackClickListener;

	public void setOnBlackClickListener(OnBlackClickListener listener) {
		blackClickListener = listener;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector is fed only while a listener is set; drag and zoom below run either way,
		// and the event is always consumed.
		if (blackClickListener != null) {
			gestureDetector.onTouchEvent(event);
		}

		// Zoom starts only on the second event with two pointers; the first one records the
		// baseline positions.
		if (event.getPointerCount() > 1) {
			if (TOUCH_STATE == STATE_DRAG) {
				TOUCH_STATE = STATE_POINTER_DOWN;
				lastX0 = event.getX(0);
				lastY0 = event.getY(0);
				lastX1 = event.getX(1);
				lastY1 = event.getY(1);
			} else if (TOUCH_STATE == STATE_POINTER_DOWN) {
				TOUCH_STATE = STATE_ZOOM;
			}
		} else {
			// Leaving multi-touch re-anchors the drag at the remaining finger, so the image
			// doesn't jump by the distance between the fingers.
			if (TOUCH_STATE == STATE_POINTER_DOWN || TOUCH_STATE == STATE_ZOOM) {
				lastX0 = 0;
				lastY0 = 0;
				lastX1 = 0;
				lastY1 = 0;
				lastX = event.getX();
				lastY = event.getY();
			}
			TOUCH_STATE = STATE_DRAG;
		}
		// getAction is not masked, so pointer-down and pointer-up actions match no case and only
		// the pointer-count check above reacts to them.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			/** 画面处于拖动状态 */
			final int dx = (int) (event.getX() - lastX);
			final int dy = (int) (event.getY() - lastY);

			lastX = event.getX();
			lastY = event.getY();

			/** 双指缩放处理 */
			if (TOUCH_STATE == STATE_ZOOM) {
				float cLastX0 = event.getX(0);
				float cLastY0 = event.getY(0);
				float cLastX1 = event.getX(1);
				float cLastY1 = event.getY(1);
				float lastSpanX = Math.abs(lastX1 - lastX0);
				float lastSpanY = Math.abs(lastY1 - lastY0);
				float spanX = Math.abs(cLastX1 - cLastX0);
				float spanY = Math.abs(cLastY1 - cLastY0);

				// 双指缩放后的矩形乘积，取变化较大的方向
				float rate = 1;
				// The ratio comes from the axis whose spread changed more: x spread 200 to 300
				// with little y change gives 1.5.
				if (Math.abs(spanY - lastSpanY) > Math.abs(spanX - lastSpanX)) {
					rate = spanY / lastSpanY;
				} else {
					rate = spanX / lastSpanX;
				}

				// The candidate keeps crop_rect's centre; a 600 px width at rate 1.5 becomes 900,
				// and with an aspect ratio of 1.5 the height becomes 600.
				int oCenterX = crop_rect.centerX();
				int oCenterY = crop_rect.centerY();
				// 缩放后的高度和宽度
				int oWidth = (int) (crop_rect.width() * rate);
				int oHeight = (int) (oWidth / DRAWABLE_ASPECT_RATIO);
				// 图片大小和缩放后的比例
				float zoomScale = (float) oWidth / fitRect.width();
				// 图片放大倍数为5倍，缩小为1/3倍
				if (zoomScale >= MAX_SCALE) {
					// Caps the width at 5 times fitRect width, or floors it at a third of it; 600
					// px gives 3000 or 199.
					oWidth = (int) (fitRect.width() * MAX_SCALE);
					oHeight = (int) (oWidth / DRAWABLE_ASPECT_RATIO);
				} else if (zoomScale <= MIN_SCALE) {
					oWidth = (int) (fitRect.width() * MIN_SCALE);
					oHeight = (int) (oWidth / DRAWABLE_ASPECT_RATIO);
				}
				mTmpRect.set(oCenterX - oWidth / 2, oCenterY - oHeight / 2, oWidth / 2 + oCenterX, oHeight / 2 + oCenterY);
				// 框在背景内
				if (mTmpRect.contains(win_rect)) {
					
					// Baselines are updated only when a step is applied, so a rejected step is
					// measured again against the last accepted spread.
					crop_rect.set(oCenterX - oWidth / 2, oCenterY - oHeight / 2, oWidth / 2 + oCenterX, oHeight / 2 + oCenterY);
					invalidate();
					lastX0 = cLastX0;
					lastY0 = cLastY0;
					lastX1 = cLastX1;
					lastY1 = cLastY1;
				} else {
					// 背景在框内
					if (mTmpRect.height() > win_rect.height() && mTmpRect.width() > win_rect.width()) {
						// A candidate larger than the window that does not cover it is shifted
						// until its edges reach the window; a candidate smaller than the window in
						// either dimension is dropped.
						int offset_x = 0;
						int offset_y = 0;
						// 框超过背景 左
						if (mTmpRect.left > win_rect.left) {
							offset_x = win_rect.left - mTmpRect.left;
						} else if (mTmpRect.right < win_rect.right) {
							offset_x = (int) (win_rect.right - mTmpRect.right);
						}
						if (mTmpRect.top > win_rect.top) {
							offset_y = (int) (win_rect.top - mTmpRect.top);
						} else if (mTmpRect.bottom < win_rect.bottom) {
							offset_y = (int) (win_rect.bottom - mTmpRect.bottom);
						}
						mTmpRect.offset(offset_x, offset_y);
						crop_rect.set(mTmpRect);
						invalidate();
						lastX0 = cLastX0;
						lastY0 = cLastY0;
						lastX1 = cLastX1;
						lastY1 = cLastY1;
					}
				}
			} else if (TOUCH_STATE == STATE_DRAG) {
				/** 画面处于单指拖拽状态 */
				// 移动矩形
				if (dx != 0 || dy != 0) {
					// Moves first and then pushes back: if the left edge passes win_rect.left 100
					// and lands at 120, it is shifted by -20.
					crop_rect.offset(dx, dy);
					if (crop_rect.contains(win_rect)) {
						invalidate();
					} else {
						int offset_x = 0, offset_y = 0;
						if (crop_rect.left > win_rect.left) {
							offset_x = (int) (win_rect.left - crop_rect.left);
						} else if (crop_rect.right < win_rect.right) {
							offset_x = (int) (win_rect.right - crop_rect.right);
						}
						if (crop_rect.top > win_rect.top) {
							offset_y = (int) (win_rect.top - crop_rect.top);
						} else if (crop_rect.bottom < win_rect.bottom) {
							offset_y = (int) (win_rect.bottom - crop_rect.bottom);
						}
						crop_rect.offset(offset_x, offset_y);
						invalidate();
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			restrictBounds();
			break;
		}
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until an image with a nonzero intrinsic size is set.
		if (drawable != null && drawable.getIntrinsicWidth() != 0 && drawable.getIntrinsicHeight() != 0) {
			updateLayout();
			drawable.draw(canvas);

			canvas.save();
			canvas.restore();
			overlay.draw(canvas);
		}
	}

	/**
	 * Recomputes win_rect, fitRect and crop_rect only after setImage, then places the drawable at
	 * crop_rect on every draw.
	 */
	private void updateLayout() {

		if (mSizeChanged) {

			int screenWidth = (int) getWidth();
			int screenHeight = (int) getHeight();
			// 裁剪框顶点横纵坐标
			int toLeft = (screenWidth - CROP_WIDTH) / 2;
			int toTop = (screenHeight - CROP_HEIGHT) / 2;
			// The window is centred, then shifted by marginLeft.
			win_rect.set(marginLeft + toLeft, toTop, toLeft + CROP_WIDTH + marginLeft, toTop + CROP_HEIGHT);
			overlay.setBounds(win_rect);
			// 缩放的aspectRatio
			DRAWABLE_ASPECT_RATIO = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();

			// 触碰边缘后 缩放区域有空白 做如下缩放
			int aspectRatioFitWidth;
			// In portrait, a 1080 px width at aspect ratio 0.75 gives a fit height of 1440,
			// centred vertically.
			if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 横屏
				aspectRatioFitWidth = (int) (screenHeight);
			} else {
				// 竖屏
				aspectRatioFitWidth = (int) (screenWidth);
			}

			int aspectRatioFitHeight = (int) (aspectRatioFitWidth / DRAWABLE_ASPECT_RATIO);
			int aspectRatioLeftOffset = (screenWidth - aspectRatioFitWidth) / 2;
			int aspectRatioTopOffset = (screenHeight - aspectRatioFitHeight) / 2;
			fitRect.set(aspectRatioLeftOffset + marginLeft, aspectRatioTopOffset, aspectRatioFitWidth + aspectRatioLeftOffset + marginLeft,
					aspectRatioTopOffset + aspectRatioFitHeight);

			// When the fitted rect is too short for the window, it grows to the window's height
			// and widens by the same proportion: fit 900x600 and window height 900 give scale 150,
			// 225 px more on each side, so 1350x900.
			if (!fitRect.contains(win_rect)) {
				int scale = (int) Math.ceil((win_rect.height() - fitRect.height()) / 2f);
				fitRect.set((int) (fitRect.left - scale * DRAWABLE_ASPECT_RATIO), win_rect.top, (int) (fitRect.right
						+ scale * DRAWABLE_ASPECT_RATIO), win_rect.bottom);
			}
			// Each relayout resets crop_rect to the fitted rect, discarding any pan and zoom.
			crop_rect.set(fitRect);
			mSizeChanged = false;
		}
		drawable.setBounds(crop_rect);
	}

	/**
	 * Runs on finger up and keeps crop_rect's top-left within one rect size of the view: with
	 * width 500, a left edge of -700 becomes -500.
	 */
	private void restrictBounds() {
		/** 边界限制 */
		int x = crop_rect.left, y = crop_rect.top;
		boolean changed = false;
		if (crop_rect.left < -crop_rect.width()) {
			x = -crop_rect.width();
			changed = true;
		}
		if (crop_rect.top < -crop_rect.height()) {
			y = -crop_rect.height();
			changed = true;
		}
		if (crop_rect.left > getWidth()) {
			x = getWidth();
			changed = true;
		}
		if (crop_rect.top > getHeight()) {
			y = getHeight();
			changed = true;
		}
		crop_rect.offsetTo(x, y);
		if (changed) {
			invalidate();
		}
	}

}
