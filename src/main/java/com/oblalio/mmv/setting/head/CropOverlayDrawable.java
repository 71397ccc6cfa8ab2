/*
 * Draws a crop frame overlay: a thin white outline, a dark mask over the screen outside the frame,
 * and one corner drawable stamped at each of the four frame corners. setBounds widens the
 * requested rectangle by half the corner image on every side, and draw shrinks it back by the same
 * amount. As a result the outline lands exactly on the requested rectangle, and each corner image
 * is centred on an outline corner. The mask is sized to the whole screen, which is read once at
 * construction.
 */
package com.oblalio.mmv.setting.head;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.oblalio.device.CommonUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.CommUtils;

public class CropOverlayDrawable extends Drawable {

	private Paint borderPaint = new Paint();
	private Drawable cornerDrawable;
	private Context context;
	private Paint maskPaint;
	
	private int screenWidth;
	private int screenHeight;
	
	public CropOverlayDrawable(Context context) {
		borderPaint.setARGB(200, 50, 50, 50);
		borderPaint.setStrokeWidth(2);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(Color.WHITE);
		this.context = context;
		initResources();
	}
	
	private void initResources(){
		cornerDrawable = CommUtils.getDrawableCompat(context,R.drawable.weme_transparent);
		maskPaint = new Paint();
		maskPaint.setColor(Color.parseColor("#B0000000"));
		// The context is cast to Activity here, so this drawable can only be built from an
		// Activity; any other context type throws ClassCastException.
		screenWidth = CommonUtils.DeviceUtils.getScreenWidth((Activity) context);
		screenHeight = CommonUtils.DeviceUtils.getScreenHeight((Activity) context);
	}
	
	@Override
	public void draw(Canvas canvas) {
		final int l = getBounds().left;
		final int t = getBounds().top;
		final int r = getBounds().right;
		final int b = getBounds().bottom;
		
		// Insets the stored bounds by half the corner size, for example a 40x40 corner and bounds
		// (80,180,520,620) give the frame (100,200,500,600).
		Rect frame = new Rect(l+cornerDrawable.getIntrinsicWidth()/2,t+cornerDrawable.getIntrinsicHeight()/2,
				r-cornerDrawable.getIntrinsicWidth()/2,b-cornerDrawable.getIntrinsicHeight()/2);

		canvas.drawRect(frame, borderPaint);
		drawMask(canvas, frame);
		
		cornerDrawable.setBounds(l, t, l+cornerDrawable.getIntrinsicWidth(), t+cornerDrawable.getIntrinsicHeight());
		cornerDrawable.draw(canvas);

		cornerDrawable.setBounds(r-cornerDrawable.getIntrinsicWidth(), t, r, t+cornerDrawable.getIntrinsicHeight());
		cornerDrawable.draw(canvas);

		cornerDrawable.setBounds(l, b-cornerDrawable.getIntrinsicHeight(), l+cornerDrawable.getIntrinsicWidth(), b);
		cornerDrawable.draw(canvas);

		cornerDrawable.setBounds(r-cornerDrawable.getIntrinsicWidth(), b-cornerDrawable.getIntrinsicHeight(), r, b);
		cornerDrawable.draw(canvas);

	}

	/**
	 * Covers the screen outside the frame with four non-overlapping strips: full width above and
	 * below, and frame-height strips to the left and right, so the frame interior stays clear.
	 */
	private void drawMask(Canvas canvas, Rect frame){
		canvas.drawRect(0, 0, screenWidth, frame.top, maskPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
		canvas.drawRect(frame.right, frame.top, screenWidth, frame.bottom, maskPaint);
		canvas.drawRect(0, frame.bottom, screenWidth, screenHeight, maskPaint);
	}
	
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setBounds(Rect bounds) {
		// Example: with a 40x40 corner, requested bounds (100,200,500,600) are stored as
		// (80,180,520,620), and draw insets them back to (100,200,500,600).
		super.setBounds(new Rect(bounds.left-cornerDrawable.getIntrinsicWidth()/2, bounds.top-cornerDrawable.getIntrinsicHeight()/2, 
				bounds.right+cornerDrawable.getIntrinsicWidth()/2, bounds.bottom+cornerDrawable.getIntrinsicHeight()/2));
	}
	
	
}
