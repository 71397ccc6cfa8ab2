/*
 * List view with a fixed bar header, a pull-to-refresh header and a load-more footer. onTouchEvent
 * runs a state machine (DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING) from the vertical
 * drag while the list is at its top. Releasing past the threshold calls RefreshListener.onRefresh,
 * and finishRefresh returns the list to DONE. The list is its own scroll listener: it tracks the
 * top position, asks for more data when scrolling settles at the bottom, and forwards scroll
 * callbacks to the RefreshListener and to the keyed ListScrollListeners. A broadcast receiver
 * shows or clears a no-network tip in the header and posts a NetworkStateEvent.
 */
package com.oblalio.mmv.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.support.v4.util.SparseArrayCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.device.CommonUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.CommUtils;
import com.oblalio.mmv.comm.util.Logger;
import com.oblalio.mmv.home.listener.ListScrollListener;
import com.oblalio.mmv.setting.helper.SettingHelper;

import de.greenrobot.event.EventBus;

public class NewMyListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Baseline for the drag distance; it is set once per gesture and cleared through touchStarted
	 * on UP or CANCEL.
	 */
	private int downY; // 按下时Y坐标
	/**
	 * Holds one of the constants near the end of the class; initView sets it to DONE.
	 */
	private int currentState;

	/**
	 * Measured before the header is attached; a pull is ready to refresh once half the drag
	 * distance reaches this height.
	 */
	private int headHeight;
	private int headWidth;
	private LinearLayout headView;
	private RelativeLayout headContentLayout;
	private LinearLayout headNoNetworkLayout;
	private TextView headTipsText;
	private ImageView headArrowImage;
	/**
	 * Adapter position, headers included, so 0 means the item bar header is the first visible row.
	 */
	private int firstVisibleItem; // 正在显示第一项的索引
	/**
	 * Set when a drag reaches the release threshold; cleared at the end of every gesture.
	 */
	private boolean pullReleased;
	private boolean touchStarted; // 是否正在触摸中

	private View moreView;
	private View itemBarView;
	private View moreLineView;
	private TextView footTextView;
	private ProgressBar footProgressBar;
	private String footText;

	private String releaseLabel = "";
	private String pullLabel = "";
	private String loadingLabel = "";

	private RotateAnimation rotateUpAnim;
	private RotateAnimation rotateDownAnim;
	private RotateAnimation loadingAnimation;

	private boolean refreshEnabled = true; // 下拉刷新是否启用
	private boolean loadMoreEnabled = true; // 上拉加载是否启用
	private boolean pauseImagesOnScroll = false;
	/**
	 * Gates pull handling in onTouchEvent; onScroll recomputes it and setOnRefreshListener sets
	 * it.
	 */
	private boolean atTop = false;

	private LayoutInflater inflater;
	private StateListener stateListener;
	private RefreshListener refreshListener;

	/**
	 * When false, dispatchTouchEvent consumes MOVE events before the list sees them.
	 */
	private boolean canScroll = true;

	// 监听Listview滚动
	private SparseArrayCompat<ListScrollListener> vScrollListeners = new SparseArrayCompat<ListScrollListener>();

	private ImageLoader imageLoader;

	/**
	 * Set by showNoNetwork and cleared by resetHead.
	 */
	private boolean headNetworkTipShown;

	public NewMyListView(Context context) {
		// This constructor skips initView, so the headers, the footer and the animations stay null
		// and the methods that use them throw NullPointerException.
		super(context, null);
	}

	public NewMyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyListView);
		// Index 0 of R.styleable.MyListView is read as the refresh flag, defaulting to on. It must
		// be read before initView, which adds headView only when refreshEnabled is set.
		// setIsRefresh later neither adds nor removes that header.
		refreshEnabled = ta.getBoolean(0, true);
		ta.recycle();
		// Layout editors skip initView, so the headers and the footer exist only at runtime.
		if (!isInEditMode()) {
			initView(context);
		}
	}

	/**
	 * Requires initView to have run, since itemBarView is created there.
	 */
	public void setIsItemBarView(boolean isItemBar) {
		RelativeLayout itemRelat = (RelativeLayout) itemBarView.findViewById(R.id.id_listview_item_bar_relat);
		if (isItemBar) {
			itemRelat.setVisibility(VISIBLE);
			SettingHelper.applyStatusBarPadding(itemRelat, 1);
		} else {
			itemRelat.setVisibility(GONE);
		}
	}

	// 初始化view
	@SuppressLint("InflateParams")
	private void initView(Context context) {

		// The labels are loaded first because resetHead shows pullLabel.
		pullLabel = getContext().getResources().getString(R.string.pull_to_refresh_pull_label);
		releaseLabel = getContext().getResources().getString(R.string.pull_to_refresh_release_label);
		loadingLabel = getContext().getResources().getString(R.string.pull_to_refresh_loading);
		inflater = LayoutInflater.from(context);

		itemBarView = inflater.inflate(R.layout.listview_item_bar, null);

		headView = (LinearLayout) inflater.inflate(R.layout.head, null);
		headNoNetworkLayout = (LinearLayout) headView.findViewById(R.id.head_nonetwork_linear);
		headArrowImage = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headTipsText = (TextView) headView.findViewById(R.id.head_tipsTextView);
		headContentLayout = (RelativeLayout) headView.findViewById(R.id.head_contentLayout);

		// The header is measured by hand before it is attached, so headHeight is known for the
		// drag threshold.
		measureView(headView);
		headHeight = headView.getMeasuredHeight();
		headWidth = headView.getMeasuredWidth();
		headView.invalidate();

		// ListView places headers in the order they are added, so the bar always sits above the
		// refresh header.
		addHeaderView(itemBarView); // headView上方添加一个固定的itemBarView

		Log.v("size", "width:" + headWidth + " height:" + headHeight);

		if (refreshEnabled) {
			// Added as not selectable, so the header takes no selection or item click.
			addHeaderView(headView, null, false);
		}

		moreView = inflater.inflate(R.layout.more_data, null);
		moreLineView = moreView.findViewById(R.id.more_line_view);
		// Must follow the lookup of moreLineView, which setLineViewStatus dereferences.
		setLineViewStatus(View.GONE);
		addFooterView(moreView);

		setOnScrollListener(this);

		// Both arrow rotations last 150 ms about the image centre, and fillAfter keeps the final
		// angle.
		rotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateUpAnim.setInterpolator(new LinearInterpolator());
		rotateUpAnim.setDuration(150);
		rotateUpAnim.setFillAfter(true);

		rotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateDownAnim.setInterpolator(new LinearInterpolator());
		rotateDownAnim.setDuration(150);
		rotateDownAnim.setFillAfter(true);

		loadingAnimation = SettingHelper.getLoadingAnimation();

		// Starting in DONE lets the first downward drag step to PULL_TO_REFRESH.
		setState(DONE);
		atTop = false;

		imageLoader = ImageLoader.getInstance();
	}

	public LinearLayout getHeadView() {
		return headView;
	}

	/**
	 * Returns the list itself, the listener that initView and setAdapter install.
	 */
	public OnScrollListener getOnScrollListener() {
		return this;
	}

	public void setHeadbackgroud(int id) {
		headContentLayout.setBackgroundResource(id);
	}

	public void setAllHeadbackgroud(int id) {
		headView.setBackgroundResource(id);
	}

	/**
	 * When set, ImageLoader is paused on touch scrolling and resumed when scrolling goes idle.
	 */
	public void setPauseImagesOnScroll(boolean pause) {
		this.pauseImagesOnScroll = pause;

	}

	// ========公共方法========
	public void setMoreBackground(int res) {
		if (moreView != null) {
			View moreReal = moreView.findViewById(R.id.more_top_relat);
			moreReal.setBackgroundResource(res);
		}

	}

	public void setMoreBackgroundColor(int color) {
		if (moreView != null) {
			View moreReal = moreView.findViewById(R.id.more_top_relat);
			moreReal.setBackgroundColor(color);
		}

	}

	/**
	 * Clearing the flag stops onTouchEvent from driving the pull states.
	 */
	public void setIsRefresh(boolean enabled) {
		refreshEnabled = enabled;
	}

	public void setIsLoadMore(boolean enabled) {
		loadMoreEnabled = enabled;
	}

	/**
	 * One listener receives refresh and load-more requests plus a forward of each scroll callback.
	 */
	public interface RefreshListener {
		public void onRefresh();

		public void onLoadMore();

		public void onListScrollStateChanged(AbsListView view, int scrollState);

		public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// atTop becomes true only while the item bar header is the first visible row.
		if (0 == firstVisibleItem) {
			atTop = true;
		} else {
			atTop = false;
		}
		this.firstVisibleItem = firstVisibleItem;

		if (null != refreshListener) {
			this.refreshListener.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		if (vScrollListeners != null) {
			int size = vScrollListeners.size();
			// Iterates by position and passes each listener its own key as the index.
			for (int i = 0; i < size; i++) {
				int index = vScrollListeners.keyAt(i);
				ListScrollListener listener = vScrollListeners.get(index);
				if (listener != null) {
					listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, index);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动空闲状态
		if (OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
			// Resumes on idle to pair with the pause on touch scroll below; a fling does not
			// pause.
			if (pauseImagesOnScroll) {
				imageLoader.resume();
			}
		}
		// getCount includes both headers and the footer. With 20 rows it is 23, so this fires when
		// position 22, the footer, is visible. It fires on every settle at the bottom. The check
		// below, on settling at the top, writes currentState straight to DONE, skipping setState
		// and stateListener, and it also clears REFRESHING.
		if (OnScrollListener.SCROLL_STATE_IDLE == scrollState && getLastVisiblePosition() == getCount() - 1) {
			// 滚动到底部
			loadMore();
		}
		// 到达顶部
		if (OnScrollListener.SCROLL_STATE_IDLE == scrollState && getFirstVisiblePosition() == 0) {
			// 刚好滚动到顶部
			currentState = DONE;
		}

		if (OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState && pauseImagesOnScroll) {
			imageLoader.pause();
		}

		// Forwarded after the internal handling, so listeners see the state already updated.
		if (null != refreshListener)
			refreshListener.onListScrollStateChanged(view, scrollState);

		if (vScrollListeners != null) {
			int size = vScrollListeners.size();
			for (int i = 0; i < size; i++) {
				int index = vScrollListeners.keyAt(i);
				ListScrollListener listener = vScrollListeners.get(index);
				if (listener != null) {
					listener.onScrollStateChanged(view, scrollState, index);
				}
			}
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * Pull handling runs only at the top with refresh enabled. The result of super is always
	 * returned, so the list still scrolls normally.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (atTop && refreshEnabled) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only the first DOWN of a gesture at the top sets the baseline.
				if (0 == firstVisibleItem && !touchStarted) {
					touchStarted = true;
					downY = (int) event.getY();
					performClick();
				}
				break;
			case MotionEvent.ACTION_MOVE:

				int moveY = (int) event.getY();
				// If the gesture began below the top, the first MOVE at the top becomes the
				// baseline, so a pull can start partway through a drag.
				if (!touchStarted && 0 == firstVisibleItem) {
					touchStarted = true;
					downY = moveY;
				}

				if (currentState == REFRESHING || !touchStarted || currentState == LOADING) {
					break;
				}

				// The drag is halved. With headHeight 60, a 130 px pull gives 65, which is 60 or
				// more, so RELEASE_TO_REFRESH. Moving back to 100 px gives 50, so PULL_TO_REFRESH.
				// At or above the start point the state is DONE. setSelection(0) keeps the list
				// pinned while pulling.
				if (RELEASE_TO_REFRESH == currentState) {
					setSelection(0);
					if ((moveY - downY) / 2 < headHeight && moveY - downY > 0) {
						setState(PULL_TO_REFRESH);
					} else if (moveY - downY <= 0) {
						setState(DONE);
					}
				}

				if (PULL_TO_REFRESH == currentState) {
					setSelection(0);
					// 拉到刚好显示headView时
					if ((moveY - downY) / 2 >= headHeight) {
						setState(RELEASE_TO_REFRESH);
						pullReleased = true; // 已拉到松开即可刷新的位置
					} else if (moveY - downY <= 0) {
						setState(DONE);
					}
				}

				// Checked after the other two, so one MOVE takes DONE only as far as
				// PULL_TO_REFRESH; reaching RELEASE_TO_REFRESH needs a later move.
				if (DONE == currentState && moveY - downY > 0) {
					setState(PULL_TO_REFRESH);
				}

				if (PULL_TO_REFRESH == currentState) {

				}

				if (RELEASE_TO_REFRESH == currentState) {

				}

				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				Logger.log("dev", "NewMyListView=======state # " + currentState);
				// CANCEL is treated like UP, so a cancelled gesture past the threshold still
				// starts a refresh, while a shorter pull returns to DONE.
				if (currentState != REFRESHING && currentState != LOADING) {
					if (DONE == currentState) {

					}

					if (PULL_TO_REFRESH == currentState) {
						setState(DONE);
					}

					if (RELEASE_TO_REFRESH == currentState) {
						setState(REFRESHING);
						startRefresh();
					}
				}

				// Clearing the flags makes the next DOWN take a fresh baseline.
				touchStarted = false;
				pullReleased = false;
				break;
			}
		} else {
			// Away from the top, or with refresh off, only the gesture flags are reset.
			switch (event.getAction()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (PULL_TO_REFRESH == currentState) {

				}

				if (RELEASE_TO_REFRESH == currentState) {

				}
				touchStarted = false;
				pullReleased = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// DOWN and UP still pass through, so taps keep working while scrolling is blocked.
		if (canScroll == false && ev.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 重置头部
	 */
	private void resetHead() {
		// Hides the tip and restores the arrow and label; the background and padding set by
		// showNoNetwork are left as they are.
		headNoNetworkLayout.setVisibility(GONE);
		headNetworkTipShown = false;
		headArrowImage.clearAnimation();
		headArrowImage.setImageResource(R.drawable.pull_load_more);
		headTipsText.setText(pullLabel);
	}

	/**
	 * Also marks the list as at the top, so pulling works until onScroll reports otherwise.
	 */
	public void setOnRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		atTop = true;
	}

	/**
	 * Must be called after onRefresh; until then the state stays REFRESHING and pull moves are
	 * ignored, unless the list settles at the top.
	 */
	public void finishRefresh() {
		setState(DONE);
		hideFooterLoading();
	}

	private void startRefresh() {
		if (null != refreshListener) {
			this.refreshListener.onRefresh();
		}
	}

	public static class NetworkStateEvent {
		public boolean connected;
	}

	/**
	 * One receiver instance is kept, so registerNetworkReceiver and unregisterNetworkReceiver act
	 * on the same object.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, android.content.Intent intent) {

			// Each connectivity change, unlock or screen-on posts a NetworkStateEvent on the
			// default EventBus, with connected taken from CommUtils.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
					|| Intent.ACTION_USER_PRESENT.equals(intent.getAction())
					|| Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				NetworkStateEvent event = new NetworkStateEvent();
				// The header is updated before the event is posted, so subscribers see the header
				// already changed.
				if (CommUtils.isNetworkAvailable(context)) {
					event.connected = true;
					resetHead();
				} else {
					event.connected = false;
					showNoNetwork();
				}

				EventBus.getDefault().post(event);
			}
		}
	};

	/**
	 * 显示无网络状态
	 */
	private void showNoNetwork() {
		// The no-network tip needs DeviceUtils to report no connection too. The event posted by
		// the receiver does not depend on this check.
		if (!CommonUtils.DeviceUtils.isNetworkConnected(getContext())) {
			// Padding is zeroed so the tip shows inside the header.
			headView.setPadding(0, 0, 0, 0);
			headContentLayout.setBackgroundResource(R.color.color_fff9e1);
			headNoNetworkLayout.setVisibility(VISIBLE);
			headNetworkTipShown = true;
		}
	}

	private void loadMore() {
		// Called from onScrollStateChanged; setIsLoadMore(false) suppresses it.
		if (null != refreshListener && loadMoreEnabled) {
			this.refreshListener.onLoadMore();
		}
	}

	// 下拉刷新状态
	private final static int RELEASE_TO_REFRESH = 0;
	/**
	 * RELEASE_TO_REFRESH is 0, which is also the value of currentState before initView sets DONE.
	 */
	private final static int PULL_TO_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	private final static int LOADING = 4;

	/**
	 * setState notifies it on every state change that goes through setState.
	 */
	private interface StateListener {
		public void onStateChanged(int state);
	}

	private int headMode = 0;

	private boolean touchEnabled = true;

	/**
	 * Starts at 3, the hidden footer state handled by setMoreState.
	 */
	private int moreState = 3;

	/**
	 * Measures a view that has no parent yet. The width uses an UNSPECIFIED spec. The height is
	 * EXACTLY when the params give a positive height; otherwise it is UNSPECIFIED, so wrap_content
	 * measures to the view's natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// Views inflated with a null root have no layout params, so fill-width and wrap-height
		// params are used.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Overloads setAdapter for BaseAdapter and reinstalls the list as its own scroll listener,
	 * replacing any listener set by a caller. A call through a ListAdapter reference goes straight
	 * to ListView.
	 */
	public void setAdapter(BaseAdapter adapter) {
		setOnScrollListener(this);
		super.setAdapter(adapter);
	}

	public View getRefreshHeaderView() {
		return headView;
	}

	/**
	 * Each footer part is touched only when it is non-null.
	 */
	public void hideFooterLoading() {
		if (this.footProgressBar != null) {
			footProgressBar.clearAnimation();
			footProgressBar.setVisibility(View.GONE);
		}
		if (this.footTextView != null) {
			footTextView.setText(this.footText);
		}
	}

	/**
	 * Returns 0 until the footer has been measured.
	 */
	public int getMoreViewHeight() {
		if (moreView != null) {
			return moreView.getMeasuredHeight();
		} else {
			return 0;
		}
	}

	public View getMoreView() {
		return this.moreView;
	}

	// 1：加载中，2：没有更多，3：隐藏，10：移除底部view
	public void setMoreState(int state) {
		// The value is stored before any branch, so getMoreState returns even unlisted values.
		// Only 1 starts loadingAnimation; 2 and 3 clear it. Value 10 detaches the footer from the
		// list.
		this.moreState = state;
		if (state == 1) {
			moreView.setVisibility(View.VISIBLE);
			moreView.findViewById(R.id.more_default_view).setVisibility(View.VISIBLE);
			moreView.findViewById(R.id.more_loading_linear).setVisibility(View.VISIBLE);
			moreView.findViewById(R.id.footview_empty_layout).setVisibility(View.GONE);
			moreView.findViewById(R.id.more_no_bottom_linear).setVisibility(View.GONE);
			moreView.findViewById(R.id.more_data_tv).setVisibility(View.GONE);
			((TextView) moreView.findViewById(R.id.more_data_tv)).setText(R.string.pull_to_refresh_refreshing_label);
			moreView.findViewById(R.id.more_data_progress).setVisibility(View.VISIBLE);
			moreView.findViewById(R.id.more_data_progress).startAnimation(loadingAnimation);
		} else if (state == 2) {
			moreView.setVisibility(View.VISIBLE);
			moreView.findViewById(R.id.more_loading_linear).setVisibility(View.VISIBLE);
			moreView.findViewById(R.id.more_default_view).setVisibility(View.VISIBLE);
			moreView.findViewById(R.id.footview_empty_layout).setVisibility(View.GONE);
			moreView.findViewById(R.id.more_no_bottom_linear).setVisibility(View.VISIBLE);
			((TextView) moreView.findViewById(R.id.more_data_tv)).setText(R.string.load_no_more);
			moreView.findViewById(R.id.more_data_tv).setVisibility(View.GONE);
			moreView.findViewById(R.id.more_data_progress).setVisibility(View.GONE);
			moreView.findViewById(R.id.more_data_progress).clearAnimation();
		} else if (state == 3) {
			moreView.setVisibility(View.GONE);
			moreView.findViewById(R.id.more_default_view).setVisibility(View.INVISIBLE);
			moreView.findViewById(R.id.more_data_progress).setVisibility(View.GONE);
			moreView.findViewById(R.id.more_data_progress).clearAnimation();
		} else if (state == 10) {
			removeFooterView(moreView);
		}
	}

	public int getMoreState() {
		return moreState;
	}

	/**
	 * Looks the progress view up among the list's current child views, so the footer row must be
	 * attached at call time.
	 */
	public boolean getLoadingVisible() {
		return findViewById(R.id.more_data_progress).getVisibility() == View.VISIBLE;
	}

	public void setLineViewStatus(int status) {
		moreLineView.setVisibility(status);
	}

	public int getState() {
		return this.currentState;
	}

	/**
	 * Every state change except the top-idle reset in onScrollStateChanged passes through here.
	 */
	private void setState(int state) {
		currentState = state;
		if (stateListener != null) {
			stateListener.onStateChanged(state);
		}
	}

	public void setOnStateChangeListener(StateListener listener) {
		stateListener = listener;
	}

	/**
	 * Listens for connectivity changes, unlock and screen-on; must be paired with
	 * unregisterNetworkReceiver on the same activity.
	 */
	public void registerNetworkReceiver(Activity activity) {

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		activity.registerReceiver(networkReceiver, filter);

	}

	public void unregisterNetworkReceiver(Activity activity) {
		// Android throws IllegalArgumentException when unregistering a receiver that is not
		// registered, so each call needs a matching earlier registration.
		if (activity != null && networkReceiver != null) {
			activity.unregisterReceiver(networkReceiver);
		}

	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

}
