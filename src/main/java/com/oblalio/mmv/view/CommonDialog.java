/*
 * Builds a two-button confirm dialog on the NoBgDialog style from one of two layouts, filling a
 * message view according to which constructor is used. Every constructor follows the same
 * sequence: drop the title bar, inflate and fill the message, set the content view, then look up
 * both buttons, attach the shared click listener, and give the OK button a selector background. A
 * tap on either button dismisses the dialog first and then reports onConfirm or onCancel to the
 * optional listener.
 */
package com.oblalio.mmv.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.util.DrawableUtils;

public class CommonDialog extends Dialog {
	
	private Button cancelButton,okButton;
	/**
	 * Optional; when null, button taps only dismiss the dialog.
	 */
	private CommonDialogListener listener;
	
	public interface CommonDialogListener{
		public void onConfirm();
		public void onCancel();
	}
	
	@SuppressLint("InflateParams")
	public CommonDialog(Context context,String content, CommonDialogListener listener) {
		super(context,R.style.NoBgDialog);
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
		
		View v = LayoutInflater.from(context).inflate(R.layout.comm_exit_dialog, null);
		// This variant shows the message in msg_tv2 and hides msg_tv; the other constructors on
		// the exit layout write to msg_tv.
		View tip = v.findViewById(R.id.msg_tv);
		tip.setVisibility(View.GONE);
		tip = v.findViewById(R.id.msg_tv2);
		tip.setVisibility(View.VISIBLE);
		// A null or empty message is replaced with a placeholder so the text view is never left
		// blank.
		if(TextUtils.isEmpty(content)) {
			content = "content is empty";
		}
		((TextView)tip).setText(content);
		
		setContentView(v);
		// initViews needs the content view, and applyOkButtonBackground needs okButton from
		// initViews, so this order is fixed.
		initViews();
		initData();
		applyOkButtonBackground(context);
	}
	
	@SuppressLint("InflateParams")
	public CommonDialog(Context context,String content,int type,int gravity, CommonDialogListener listener) {
		super(context,R.style.NoBgDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
		
		View v = LayoutInflater.from(context).inflate(R.layout.comm_exit_dialog, null);
		TextView tipText = ((TextView)v.findViewById(R.id.msg_tv));
		if(TextUtils.isEmpty(content)) {
			content = "content is empty";
		}
		tipText.setText(content);
		// Gravity constants such as Gravity.CENTER apply to the message text only, not to the
		// dialog window.
		tipText.setGravity(gravity);
		
		setContentView(v);
		initViews();
		initData();
		applyOkButtonBackground(context);
	}
	
	@SuppressLint("InflateParams")
	public CommonDialog(Context context,String content,int gravity, boolean align, CommonDialogListener listener) {
		super(context,R.style.NoBgDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
		
		View v = LayoutInflater.from(context).inflate(R.layout.comm_exit_dialog, null);

		TextView tipText = (TextView)v.findViewById(R.id.msg_tv);
		if(TextUtils.isEmpty(content)) {
			content = "content is empty";
		}
		tipText.setText(content);
		// When align is true an extra view in the layout is made visible; when false it keeps its
		// layout visibility.
		if(align){
			v.findViewById(R.id.msg_tv_emtpy).setVisibility(View.VISIBLE);
		}
		
		setContentView(v);
		initViews();
		initData();
		applyOkButtonBackground(context);
	}
	
	@SuppressLint("InflateParams")
	public CommonDialog(Context context,String supTitle,String mainTitle, CommonDialogListener listener) {
		super(context,R.style.NoBgDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
		
		// Uses a separate tips layout with two titles: supTitle falls back to "title" when empty,
		// mainTitle to an empty string only when null.
		View v = LayoutInflater.from(context).inflate(R.layout.comm_tips_dialog, null);
		View tip = v.findViewById(R.id.msg_tv);
		if(TextUtils.isEmpty(supTitle)) {
			supTitle = "title";
		}
		((TextView)tip).setText(supTitle);

		((TextView)v.findViewById(R.id.msg_tv2)).setText(mainTitle != null ? mainTitle : "");
		
		setContentView(v);
		initViews();
		initData();
		applyOkButtonBackground(context);
		// Only this constructor blocks dismissal by touching outside the window.
		setCanceledOnTouchOutside(false);
	}
	
	private void applyOkButtonBackground(Context context){
		Drawable selector = DrawableUtils.createSelectorDrawable(context, R.drawable.shape_btn_main_theme, 0.1f);
		okButton.setBackground(selector);
	}
	
	/**
	 * Null or empty text leaves the current label unchanged.
	 */
	public void setOkText(String text){
		if(!TextUtils.isEmpty(text)){
			okButton.setText(text);
		}
	}
	
	public void setCancelText(String text){
		if(!TextUtils.isEmpty(text)){
			cancelButton.setText(text);
		}
	}
	
	private void initViews() {
		// Looked up through the dialog, so this only works after setContentView has installed a
		// layout containing both ids.
		cancelButton = (Button) findViewById(R.id.common_dialog_cancel);
		okButton = (Button) findViewById(R.id.common_dialog_ok);
	}


	private void initData(){
		cancelButton.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Dismissal comes first and any exception from it is swallowed, so the listener
			// callback below still runs.
			try {
				CommonDialog.this.dismiss();	
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both buttons share this listener and are told apart by view id.
			switch (v.getId()) {
			case R.id.common_dialog_cancel:
				if(listener != null){
					listener.onCancel();
				}
				break;
			case R.id.common_dialog_ok:
				if(listener != null){
					listener.onConfirm();
				}
				break;
			default:
				break;
			}
		}
	};
}
