/*
 * Wraps a Dialog that shows a spinning image with an optional message. showWithText reopens it and
 * restarts the spin, dismiss hides it for reuse, and dismissAndRelease hides it and drops every
 * view, after which showing and dismissing do nothing.
 */
package com.oblalio.mmv.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalio.mmv.R;

public class LoadingDialog {

	private ImageView loadingImage;
	private Dialog dialog;
	private TextView loadingText;
	private RotateAnimation rotateAnimation;
	
	public LoadingDialog(Context context) {
		initDialog(context,true);
	}
	
	public LoadingDialog(Context context,boolean cancelable) {
		initDialog(context,cancelable);
	}
	
	@SuppressLint("InflateParams")
	private void initDialog(Context context,boolean cancelable) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		loadingImage = (ImageView) view.findViewById(R.id.loading_img);
		// Spins from 0 to 360 degrees around the image centre, one turn per 800 ms, restarting
		// forever at constant speed.
		rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(800);
		rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
		rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		loadingText = (TextView) view.findViewById(R.id.loading_txt);
		dialog = new Dialog(context,R.style.GameDialogStyle_alpha);
		dialog.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The cancelable flag governs only the back key; touches outside never close the dialog.
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
	}
	
	public void showWithText(String text) {
		if (dialog!=null) {
			try {
				// Closing first means a repeated call restarts the spin and replaces the text on a
				// freshly shown dialog.
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadingImage.startAnimation(rotateAnimation);
			if (!TextUtils.isEmpty(text)) {
				loadingText.setVisibility(View.VISIBLE);
			}
			loadingText.setText(text);
			dialog.show();
		}
	}
	
	public void dismissAndRelease() {
		if (dialog!=null&&dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// With every view nulled this object cannot be shown again; a new LoadingDialog is needed.
		rotateAnimation = null;
		loadingImage = null;
		loadingText = null;
		dialog = null;
	}
	
	public void dismiss() {
		if (dialog!=null&&dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void postDelayed(Runnable r,long delay) {
		// Runs r on the main thread through the message view; it must be called before
		// dismissAndRelease, which nulls that view.
		loadingText.postDelayed(r, delay);
	}
	
	

}
