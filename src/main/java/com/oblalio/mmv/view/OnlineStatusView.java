/*
 * Horizontal, centred badge that inflates a status dot and a label into itself and maps an integer
 * status code to the dot's drawable and the label's string. The constructors differ only in which
 * superclass constructor they call. Each then runs init, which caches both child views for
 * setStatus.
 */
package com.oblalio.mmv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalio.mmv.R;

/**
 * 在线状态绘制控件
 * 
 */
public class OnlineStatusView extends LinearLayout {

	private View statusCircle;
	private TextView statusText;

	public OnlineStatusView(Context context) {
		super(context);
		init(context);
	}

	public OnlineStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OnlineStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Inflating with this as the root attaches the layout's views as children, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.online_status_view, this);
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.shape_online_status_bg);
		setGravity(Gravity.CENTER);

		statusCircle = findViewById(R.id.online_status_circle);
		statusText = (TextView) findViewById(R.id.online_status_textV);

	}

	/**
	 * 根据状态码设置在线状态
	 * 
	 */
	public void setStatus(int status) {

		// Codes 0 to 3 select status_offline, status_online, status_chating and status_nodisturb
		// with their matching drawables. Any other code leaves the previous dot and text
		// unchanged.
		switch (status) {
			case 0 :
				statusCircle.setBackgroundResource(R.drawable.shape_online_status_offline);
				statusText.setText(getContext().getString(R.string.status_offline));
				break;
			case 1 :
				statusCircle.setBackgroundResource(R.drawable.shape_online_status_online);
				statusText.setText(getContext().getString(R.string.status_online));
				break;
			case 2 :
				statusCircle.setBackgroundResource(R.drawable.shape_online_status_chating);
				statusText.setText(getContext().getString(R.string.status_chating));

				break;
			case 3 :
				statusCircle.setBackgroundResource(R.drawable.shape_online_status_nodisturb);
				statusText.setText(getContext().getString(R.string.status_nodisturb));

				break;
		}
	}
}
