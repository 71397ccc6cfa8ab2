/*
 * A follow button built as a FrameLayout that holds a label and a spinning icon, each with a
 * normal and an active look read from XML attributes. startProgress swaps the label for the
 * spinning icon and blocks clicks. setState later applies the normal or active text, background,
 * colour and icon and stops the spin. Clicks on the label reach the same listener as the frame.
 */
package com.oblalio.mmv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalio.device.CommonUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.util.Logger;
import com.oblalio.mmv.setting.helper.SettingHelper;

/**
 * 关注按钮
 *
 */
public class AttentProgressButton extends FrameLayout {
	
	private TextView label;
	private ImageView progressImage;
	/**
	 * One spinner, reused for every progress phase.
	 */
	private RotateAnimation spinAnimation;
	
	private Drawable normalBackground,activeBackground;
	private Drawable normalIcon,activeIcon;
	
	private CharSequence initialText, activeText;
	private int normalTextColor,activeTextColor;

	/**
	 * This constructor inflates nothing, so label and progressImage stay null; the other methods
	 * need one of the attribute constructors.
	 */
	public AttentProgressButton(Context context) {
		super(context);
	}

	public AttentProgressButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AttentProgressButton(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		// Turns once about the view's centre every 800 ms, repeats with no end and keeps a
		// constant speed.
		spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		spinAnimation.setDuration(800);
		spinAnimation.setRepeatCount(Animation.INFINITE);
		spinAnimation.setRepeatMode(Animation.RESTART);
		spinAnimation.setInterpolator(new LinearInterpolator());

		// Skipped in the layout editor, where the label and the drawables stay unset.
		if (!isInEditMode()) {
			initAttributes(attrs);
		}
	}

	private void initAttributes(AttributeSet attrs){
		LayoutInflater.from(getContext()).inflate(R.layout.progress_button, this, true);

		label = (TextView) findViewById(R.id.attent_label);
		progressImage = (ImageView) findViewById(R.id.attent_progress);

		// Active values fall back to normal ones: the active colour defaults to the normal colour,
		// which itself defaults to black, and a missing active background or icon reuses the
		// normal drawable. Text size defaults to R.dimen.text_size_l and icon padding to 2 dp.
		TypedArray array = getResources().obtainAttributes(attrs, R.styleable.ProgressButton);

		initialText = array.getText(6);
		activeText = array.getText(7);

		label.setText(array.getText(6));
		normalTextColor = array.getColor(4,
				Color.BLACK);
		activeTextColor = array.getColor(5,
				normalTextColor);

		label.getPaint().setTextSize(array.getDimensionPixelSize(8,
                AttentProgressButton.this.getContext().getResources().getDimensionPixelSize(R.dimen.text_size_l)));
		label.setTextColor(normalTextColor);
		label.setText(initialText);
		label.setCompoundDrawablePadding(array.getDimensionPixelSize(10,
                CommonUtils.DeviceUtils.dip2px(getContext(), 2)));

		normalBackground = array.getDrawable(0);
		activeBackground = array.getDrawable(1);
		if(activeBackground == null){
			activeBackground = normalBackground;
		}

		normalIcon = array.getDrawable(2);
		activeIcon = array.getDrawable(3);
		if(activeIcon == null){
			activeIcon = normalIcon;
		}
		progressImage.setImageDrawable(normalIcon);

		setBackgroundDrawable(normalBackground);

		// Recycled once every value has been read; the array must not be used after this.
		array.recycle();
	}
	
	public void setInitialLabel(String initial) {
		initialText = initial;
		label.setText(initial);
	}
	
	public void setInitialLabel(int initialResId) {
		label.setText(initialResId);
	}
	
	public void setLabelColor(int labelColor) {
		normalTextColor = labelColor;
        label.setTextColor(labelColor);
	}

	/**
	 * Exactly one of the label and the icon is visible. Showing the icon starts the spin, and
	 * hiding it clears and cancels the animation so the spin does not keep running while hidden.
	 */
	public void showProgress(boolean show) {
		progressImage.setVisibility(show ? View.VISIBLE : View.GONE);
        label.setVisibility(!show ? View.VISIBLE : GONE);

        if(show){
            Logger.log("progress",progressImage.getWidth() + ":" + progressImage.getHeight() + ":" + progressImage.getVisibility());
        }
        if(show){
            progressImage.startAnimation(spinAnimation);
        }else{
            progressImage.clearAnimation();
            spinAnimation.cancel();
        }
	}

	/**
	 * Also blocks clicks. Nothing in this class unblocks them, so when the request ends the caller
	 * must call setClicksBlocked(false) as well as setState.
	 */
	public void startProgress() {
		showProgress(true);
		setClicksBlocked(true);
	}

	/**
	 * 统一控制按钮状态
	 */
	public void setState(boolean active){
		//文字
		label.setText(active?activeText:initialText);
		//背景
		setBackgroundDrawable(active?activeBackground:normalBackground);
		//文字颜色
		label.setTextColor(active?activeTextColor:normalTextColor);
		//图标
        progressImage.setImageDrawable(active?activeIcon:normalIcon);
		// Ends any progress so the label shows the new state.
		showProgress(false);
	}

	/**
	 * Sets enabled and clickable together.
	 */
	public void setClicksBlocked(boolean blocked) {

		if (blocked) {
			setEnabled(false);
			setClickable(false);
		} else {
			setEnabled(true);
			setClickable(true);
		}
	}

	/**
	 * 设置按钮文字
	 */
	public void setText(CharSequence text){
		// Shows the label with the given text but leaves initialText and activeText untouched, so
		// a later setState replaces it.
		progressImage.setVisibility(GONE);
		label.setVisibility(VISIBLE);
		label.setText(text);
	}

	public void applyTextStyle(int drawableRes,int position) {
		SettingHelper.setCompoundDrawable(this.getContext(),this.label,drawableRes,position);
	}

	public void applyDefaultTextStyle(){
		SettingHelper.clearDrawables(this.label);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Also set on the label, which can take taps of its own; the label is null when this runs
		// before inflation.
		super.setOnClickListener(l);
		if (label != null) {
			label.setOnClickListener(l);
		}
	}
}
