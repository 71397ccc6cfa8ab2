/*
 * Shows custom-layout toasts with an optional icon, optional background and either centred or
 * anchored placement. One static Toast is shared by every method: each call cancels the previous
 * toast before building a new one, so only the latest message stays on screen. The localized
 * time-out and server-error messages override the icon and narrow the text width.
 */
package com.oblalio.mmv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblalio.device.CommonUtils;
import com.oblalio.mmv.R;

public class ToastUtils {
	
	/**
	 * Last toast shown; kept only so the next call can cancel it.
	 */
	private static Toast toast = null;
	
	/**
	 * No icon, no custom background and no anchor, so the toast is centred.
	 */
	public static void showText(Context context,String text){
		showIconToast(context, 0, 13, text);
	}
	
	@SuppressLint("InflateParams")
	public static void showIconToast(Context context, int iconId, int duration,
									 String text) {
		showAnchoredToast(context, iconId, duration, text, 0, null, false);
	}

	@SuppressLint("InflateParams")
	public static void showAnchoredToast(Context context, int iconId, int duration,
			String text, int bgId , View anchor, boolean isTop) {
		// Null or empty text shows nothing and leaves any current toast running.
		if (!TextUtils.isEmpty(text)) {
			if (toast != null) {
				toast.cancel();
			}
			// makeText only supplies the Toast instance. Its view is replaced below.
			toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
			View toastView = LayoutInflater.from(context).inflate(
					R.layout.weme_toast, null);
			ImageView imageView = (ImageView) toastView
					.findViewById(R.id.toast_img);
			TextView textView = (TextView) toastView.findViewById(R.id.toast_txt);

			// Matching is exact string equality against the localized messages, and it replaces
			// any icon passed in.
			if (context.getString(R.string.comm_error_time_out).equals(text)) {
				iconId = R.drawable.expression_cared_20;
			} else if(context.getString(R.string.comm_error_server).equals(text)) {
				iconId = R.drawable.expression_cared_26;
			}
			
			int maxEms = 13;

			// Those two icons get a 6-em text limit instead of 13.
			if (iconId == R.drawable.expression_cared_20
					|| iconId == R.drawable.expression_cared_26) {
				maxEms = 6;
			}
			textView.setMaxEms(maxEms);
			textView.setText(text);

			if (iconId == 0) {
				imageView.setVisibility(View.GONE);
			} else {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(iconId);
			}

			if (bgId != 0) {
				toastView.setBackgroundResource(bgId);
			}

			if (anchor != null) {
				// 置于中间偏上
				int[] location = new int[2];
				anchor.getLocationOnScreen(location);
				int yOff = 0;
				// Example, if dip2px gives 28 and 25 px: an anchor with top 500 and height 40 puts
				// the toast's top at 432 with isTop, or 500 - 28 + (40 - 25) / 2 = 479 otherwise,
				// the division being integer.
				if (isTop) {
					yOff = location[1]
							- CommonUtils.DeviceUtils.dip2px(context, 28)
							- anchor.getHeight();
				} else {
					yOff = location[1]
							- CommonUtils.DeviceUtils.dip2px(context, 28)
							+ (anchor.getHeight() - CommonUtils.DeviceUtils.dip2px(context, 25)) / 2;
				}

				toast.setGravity(Gravity.TOP, 0, yOff);
			} else {
				// 置于中间
				toast.setGravity(Gravity.CENTER, 0, 0);
			}
			
			toast.setView(toastView);
			toast.show();
		}
	}

	@SuppressLint("InflateParams")
	public static void showCenteredToast(Context context, int iconId, int duration,
			String text) {
		// Unlike showAnchoredToast this shows even for empty text and always centres.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		View toastView = LayoutInflater.from(context).inflate(
				R.layout.weme_toast, null);
		ImageView imageView = (ImageView) toastView
				.findViewById(R.id.toast_img);

		if (context.getString(R.string.comm_error_time_out).equals(text)) {
			iconId = R.drawable.expression_cared_20;
		} else if(context.getString(R.string.comm_error_server).equals(text)) {
			iconId = R.drawable.expression_cared_26;
		}
		
		int maxEms = 13;

		if (iconId == R.drawable.expression_cared_20
				|| iconId == R.drawable.expression_cared_26) {
			maxEms = 6;
		}

		if (iconId == 0) {
			imageView.setVisibility(View.GONE);
		} else {
			// The image view is not made visible here, so it relies on the layout's own
			// visibility.
			imageView.setImageResource(iconId);
		}
		TextView textView = (TextView) toastView.findViewById(R.id.toast_txt);
		textView.setMaxEms(maxEms);
		textView.setText(text);
		toast.setView(toastView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
