/*
 * Wraps an ImageView around a PhotoViewAttacher, which takes over touch handling and the image
 * matrix once the constructor has created it. The setters only copy values into the attacher's
 * fields. Each change of drawable, scale type or view size calls the attacher's update, which
 * refits the image and drops any zoom.
 */
package com.oblalio.mmv.setting.userinfo.photo.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Zoomable image view: pinch, double tap, drag and fling, through PhotoViewAttacher. The scale type
 * set here is the fit of the unzoomed image; the view itself always draws with a matrix.
 */
public class PhotoView extends ImageView {

	private final PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new PhotoViewAttacher(this);
	}

	/** Zoom and drag are allowed only once this is true. */
	public void setCanScale(boolean canScale) {
		attacher.canScale = canScale;
	}

	public void setMinScale(float scale) {
		attacher.minScale = scale;
	}

	public void setMidScale(float scale) {
		attacher.midScale = scale;
	}

	public void setMaxScale(float scale) {
		attacher.maxScale = scale;
	}

	/** Sets the zoom relative to the fitted image. */
	public void applyScale(float scale) {
		attacher.applyScale(scale);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.tapListener = listener;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// The ImageView constructor can call this and setImageDrawable before attacher is
		// assigned, so null means the call is still inside super and goes straight to ImageView.
		if (attacher == null) {
			super.setScaleType(scaleType);
		} else if (scaleType != ScaleType.MATRIX) {
			attacher.fitType = scaleType;
			attacher.update();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		attacher.update();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		attacher.update();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		attacher.update();
	}
}
