/*
 * Displays one of five status layouts (loading, failed, no network, empty, login required) in
 * place of a content view. Each show method records the chosen layout id, hides the content view
 * set by setContentView and shows this view, then inflates the layout into itself, replacing
 * earlier children, applies the optional background and bottom padding, and binds that state's
 * listener to the loading_operation view. showContent reverses the swap. Outside the editor the
 * loading layout is inflated at construction.
 */
package com.oblalio.mmv.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalio.mmv.R;

public class StatusView extends FrameLayout {
	
	/**
	 * Index order matters: 0 loading, 1 failed, 2 no network, 3 empty, 4 login required. The show
	 * methods and the listener setters compare currentLayoutId against these slots, and
	 * setEmptyView replaces slot 3.
	 */
	private int[] layoutIds = new int[] {
		R.layout.loading_data_loading,
		R.layout.loading_data_failed,
		R.layout.loading_data_no_network,
		R.layout.loading_data_empty,
		R.layout.loading_data_login,
	};
	
	private int currentLayoutId = layoutIds[0];
		
	private View contentView;
	private Drawable background;
	/**
	 * -1 means no bottom padding has been set, and inflateLayout then leaves padding alone.
	 */
	private int bottomPadding = -1;
	
	private OnClickListener onClickLoginListener;
	
	
	/**
	 * This constructor reads no attributes, so background stays null.
	 */
	public StatusView(Context context) {
		super(context);
		if (!isInEditMode()) {
			inflateLayout(null);
		}
	}

	public StatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	public StatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.StatusView);
		// Null when the attribute is not given, in which case the inflated layouts keep their own
		// background.
		background = typedArray.getDrawable(0);
		typedArray.recycle();
		
		if (!isInEditMode()) {
			inflateLayout(null);
		}
	}
	
	public void setContentView(View view) {
		contentView = view;
	}
	
	/**
	 * With no content view set, only this view's own visibility changes.
	 */
	private void updateVisibility(boolean show) {
		
		int visibility = show ? View.VISIBLE : View.GONE;
		
		if (contentView != null) {
			if (contentView.getVisibility() != visibility) {
				contentView.setVisibility(visibility);
			}
		}
		
		// toggle visibility between the content view and this status view
		visibility = show ? View.GONE : View.VISIBLE;
		setVisibility(visibility);
	}
	
	// Reset the loading content to show 
	public View showLoading() {	
		currentLayoutId = layoutIds[0];
		updateVisibility(false);
		return inflateLayout(null);
	}
	
	public View showFailed() {
		currentLayoutId = layoutIds[1];
		updateVisibility(false);
		// Listener fields are read at this moment, so a listener set after a show call is picked
		// up only by the next show unless its setter rebinds the visible button.
		return inflateLayout(onReloadListener);
	}
	
	
	public View showNoNetwork() {
		currentLayoutId = layoutIds[2];
		updateVisibility(false);		
		return inflateLayout(onRetryListener);
	}
	
	public View showEmpty() {
		currentLayoutId = layoutIds[3];
		updateVisibility(false);
		return inflateLayout(onEmptyClickListener);
	}
	
	// 需要登录 ，注册查看的提示
	public View showLoginRequired() {
		currentLayoutId = layoutIds[4];
		updateVisibility(false);
		return inflateLayout(onClickLoginListener);
	}
	

	public View showEmptyWithImage(int resId,String strResId){

				currentLayoutId = layoutIds[3];
				updateVisibility(false);
				View view = inflateLayout(onEmptyClickListener);
				// The empty layout must contain empty_tex and empty_img or this throws; that holds
				// for a layout installed by setEmptyView too.
				TextView tv = (TextView) view.findViewById(R.id.empty_tex);
				ImageView imageView = (ImageView) view.findViewById(R.id.empty_img);
			imageView.setImageResource(resId);
		tv.setText(strResId);

		return view;
	}
	
	public void showContent() {
		updateVisibility(true);
	}
	
	public void setEmptyView(int resId) {
		// Takes effect on the next showEmpty or showEmptyWithImage; the layout currently shown is
		// not replaced.
		layoutIds[3] = resId;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private View inflateLayout(OnClickListener listener) {
		
        // A non-positive id skips inflation and leaves the current children; either way the method
        // returns this view, not an inner layout.
        if(currentLayoutId > 0) {
            removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // With attachToRoot true the inflater returns this view, so the background and the
            // content_layout lookup apply to the whole StatusView.
            View layout = inflater.inflate(currentLayoutId, this, true);
            if (background != null) {
            	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
            		layout.setBackground(background);  
            	} else {
            		layout.setBackgroundDrawable(background);
            	}
            }
            applyBottomPadding(layout);
            if(layout!=null) {
            	View view = layout.findViewById(R.id.loading_operation);
                if (view != null) {
                	view.setOnClickListener(listener);
                }
            }
            
            
        }
        
        return this;
	}
	
	private void applyBottomPadding(View view) {
		if (view != null && bottomPadding != -1) {
			View layout = view.findViewById(R.id.content_layout);
			if (layout != null) {
				// Replaces all padding of content_layout, so left, top and right become 0.
				layout.setPadding(0, 0, 0, bottomPadding);
			}
		}
	}

	public void setBottomPadding(int bottomPadding) {
		// Keeps three quarters using integer division: 100 gives 100 - 25 = 75, and 10 gives 10 -
		// 2 = 8. Only later inflations use it.
		this.bottomPadding = bottomPadding - (bottomPadding / 4);
	}

	private OnClickListener onReloadListener;
	private OnClickListener onRetryListener;
	private OnClickListener onEmptyClickListener;

	public OnClickListener getOnReloadListener() {
		return onReloadListener;
	}
	
	public void setOnReloadListener(OnClickListener listener) {
		onReloadListener = listener;
		// Rebinds at once only when the failed layout is on screen; otherwise showFailed binds it
		// later.
		if( currentLayoutId == layoutIds[1] ) {  // Failed View
			View view = findViewById(R.id.loading_operation);
			if (view != null) {
				view.setOnClickListener(listener);
			}
		}
	}

	public OnClickListener getOnRetryListener() {
		return onRetryListener;
	}
	
	public void setOnRetryListener(OnClickListener onRetryClickListener) {
		this.onRetryListener = onRetryClickListener;
		// Same immediate rebind as setOnReloadListener, for the no-network layout.
		if( currentLayoutId == layoutIds[2] ) {  // NoNetwork View
			View view = findViewById(R.id.loading_operation);
			if (view != null) {
				view.setOnClickListener(onRetryClickListener);
			}
		}
	}
	public void setOnClickLoginListener(OnClickListener onClickListener){
		// Unlike reload and retry, this setter and the empty one never touch a visible button;
		// only the next showLoginRequired or showEmpty uses them.
		this.onClickLoginListener = onClickListener;
	}
	public void setOnEmptyClickListener(OnClickListener onEmptyClickListener){
		this.onEmptyClickListener = onEmptyClickListener;
	}
	
}
