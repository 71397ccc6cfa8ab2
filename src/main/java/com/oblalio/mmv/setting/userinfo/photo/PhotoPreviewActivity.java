/*
 * Shows a full-screen, swipeable gallery of the photos carried in the intent's "ENTER_SCAN_PICS"
 * bean and hands the chosen or remaining photo urls back to the caller. onCreate builds the image
 * load listener, then runs initData, initViews and initListeners in that order: initData reads the
 * bean and creates the adapter, initViews needs that adapter, and initListeners needs the views.
 * Each page is a PhotoView tagged with its position. The load listener records each page's loading
 * flag in progressArray, and refreshLoadingState turns that flag into the spinner and a cached
 * small image, but only for the page on screen. Back, a tap on a photo, the next button and
 * deleting the last photo all leave through finishWithResult.
 */
package com.oblalio.mmv.setting.userinfo.photo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.oblalio.device.BitmapEncoder;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.CommUtils;
import com.oblalio.mmv.comm.util.ImageLoaderHelper;
import com.oblalio.mmv.comm.util.LogUtils;
import com.oblalio.mmv.comm.util.Logger;
import com.oblalio.mmv.comm.util.PicConstants;
import com.oblalio.mmv.comm.util.UrlUtils;
import com.oblalio.mmv.setting.bean.CamgirlPhotoBean;
import com.oblalio.mmv.setting.bean.EnterScanPicsParamsBean;
import com.oblalio.mmv.setting.userinfo.photo.photoview.PhotoView;
import com.oblalio.mmv.setting.userinfo.photo.photoview.PhotoViewAttacher;
import com.oblalio.mmv.setting.userinfo.photo.util.PhotoScaleUtil;
import com.oblalio.mmv.view.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 类描述：用户相册照片浏览类
 * </br>所在包名：com.oblalio.mmv.setting.userinfo.photo
 */
public class PhotoPreviewActivity extends BaseActivity {

	/**
	 * Page index read from the pager when deleting; starts equal to scanIndex.
	 */
	private int currentIndex = 0;
	/**是否送点发送按钮*/
	private boolean isSendMode = false;
	/**Bitmap对象*/
	private Bitmap previewBitmap = null;

	/**照片浏览类型*/
	private EnterScanPicsParamsBean.ScanPicsType scanType = null;

	/**图片加载时的监听器*/
	private ImageLoadingListener displayListener = null;

	/**
	 * Set from the first container passed to createPhotoView and never replaced afterwards.
	 */
	private ViewGroup pagerContainer;

	/**
	 * While the current page's full image is loading, shows its cached small version if one
	 * exists.
	 */
	private ImageView smallImageView;

	private Context context;

	/**
	 * Label is the send or next text followed by the selected count in brackets, chosen by
	 * isSendMode.
	 */
	private Button nextButton;
	/**显示大图的集合*/
	private List<CamgirlPhotoBean> photoBeans;
	/**顶部标题区*/
	private RelativeLayout titleLayout;
	/**底部导航区*/
	private RelativeLayout bottomLayout;
	/**勾选按钮*/
	private ImageButton checkButton;
	/**删除按钮*/
	private ImageButton deleteButton;
	/**照片适配器*/
	private PhotoPagerAdapter adapter;
	/**照片显示对象*/
	private ViewPager viewPager;
	/** 已经选中的图片*/
	private SparseBooleanArray checkedItems = new SparseBooleanArray();
	/** 没有选中的照片集合*/
	private SparseBooleanArray uncheckedItems = new SparseBooleanArray();

	/** 线程*/
	private ExecutorService executor = Executors.newFixedThreadPool(5);

	/**
	 * Message what == 1 dismisses the popup; dismissPopupTask sends it.
	 */
	private Handler handler = new ActivityHandler(this);

	/**
	 * Cleared to null by dismissPopup, so a later dismiss does nothing.
	 */
	private PopupWindow popupWindow;
	/**
	 * 类描述：Handler类
	 * </br>所在包名：com.oblalio.mmv.setting.userinfo.photo
	 */
	private static class ActivityHandler extends Handler {
		/**弱引用*/
		private final WeakReference<Activity> activityRef;
		/**
		 * 构造函数
		 * @param activity
		 */
		public ActivityHandler(Activity activity) {
			// Held weakly so a message still queued after the activity is gone does not keep it in
			// memory.
			activityRef = new WeakReference<Activity>(activity);
		}
		/**
		 * 功能描述：消息处理函数
		 * @param msg
		 */
		@Override
		public void handleMessage(Message msg) {
			PhotoPreviewActivity activity = (PhotoPreviewActivity) activityRef.get();
			// Messages that arrive after the activity is collected or finishing are dropped.
			if (activity != null && !activity.isFinishing()) {
				switch (msg.what) {
					case 1:
						activity.dismissPopup();
						break;
				}
			}
		}
	}
	/** 显示的图片路径*/
	private ArrayList<String> cachedImageUrls;
	/**
	 *  各页的加载状态
	 **/
	private SparseArrayCompat<Boolean> progressArray;
	/** 进度条*/
	private View progressView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_preview_layout);
		context = this;

		// progress
		progressView = findViewById(R.id.progress);
		smallImageView = (ImageView) findViewById(R.id.preview_photos_small_imageV);
		findViewById(R.id.loading_txt).setVisibility(View.GONE);
		// Each callback reads the page position from the view tag set in createPhotoView and
		// passes it to updateProgress. Started sets the flag only for an uncached image; complete,
		// failed and cancelled clear it.
		displayListener = new ImageLoaderHelper.ImageLoadListener(this) {
			@Override
			public void notifyFailed(String imageUri, View view, FailReason failReason,
									 WeakReference<Context> context,
									 Application application) {
				super.notifyFailed(imageUri, view, failReason, context, application);
				// A null context means the activity is gone, so page state is left alone, but the
				// failure toast still shows through the application.
				if (context.get() != null) {
					updateProgress(((Integer) view.getTag()), false);
				}
				ToastUtils.showText(application, "加载失败");
			}

			@Override
			@TargetApi(Build.VERSION_CODES.KITKAT)
			public void notifyComplete(String imageUri, View view, Bitmap loadedImage, WeakReference<Context> context, Application application) {
				super.notifyComplete(imageUri, view, loadedImage, context, application);
				if (context.get() != null) {
					updateProgress(((Integer) view.getTag()), false);
					PhotoScaleUtil.ImageSize imageSize;
					if (view instanceof PhotoView) {
						PhotoView photoView = (PhotoView) view;
						photoView.setCanScale(true);
						photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						// Long images get zoom bounds scaled from computeMinScale and open at that
						// minimum. For example, a min of 0.5 gives mid 0.875 and max 1.0. Other
						// images use fixed bounds of 1, 1.75 and 3.
						imageSize = PhotoScaleUtil.getImageSize(imageUri);
						if (PhotoScaleUtil.isLongImage(imageUri, photoView.getContext())) {
							float minScale = PhotoScaleUtil.computeMinScale(loadedImage, photoView.getContext());
							photoView.setMinScale(minScale);
							photoView.setMidScale((7 * minScale) / 4);
							photoView.setMaxScale(minScale * 2);
							photoView.applyScale(minScale);
						} else {
							photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							photoView.setMinScale(1f);
							photoView.setMidScale(1.75f);
							photoView.setMaxScale(3f);
						}
						// 600 is kept whenever getMaxSize throws anything.
						int maxSize = 600;
						try {
							maxSize = PhotoScaleUtil.getMaxSize();

						} catch (Throwable e) {
						}

						// Above API 11, large images draw in a software layer and smaller ones in
						// a hardware layer. Width counts from maxSize inclusive, height only above
						// it: with maxSize 600, a 600x400 image goes software and a 400x600 one
						// hardware.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
							if (imageSize.width >= maxSize || imageSize.height > maxSize) {
								photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
							} else {
								photoView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
							}
						}
					}

				}
			}

			@Override
			public void notifyStarted(String imageUri, View view,
									  WeakReference<Context> context,
									  Application application) {
				super.notifyStarted(imageUri, view, context, application);
				// Runs on every load start, even when the activity is gone.
				UrlUtils.notifyIfOffline(application);
				if (context.get() != null && view != null && view.getTag() != null) {
					// An already cached image counts as not loading, so no spinner appears for it.
					boolean startLoad = !CommUtils.isImageCached(imageUri);
					updateProgress(((Integer) view.getTag()), startLoad);
				}
			}

			@Override
			public void notifyCancelled(String imageUri, View view,
										WeakReference<Context> context,
										Application application) {
				super.notifyCancelled(imageUri, view, context, application);
				if (context.get() != null && view != null && view.getTag() != null) {
					updateProgress(((Integer) view.getTag()), false);
				}
			}
		};
		// Order matters: initViews uses the adapter built in initData, and initListeners uses the
		// views found in initViews.
		initData();
		initViews();
		initListeners();

	}
	/** 加载动画*/
	private RotateAnimation loadingAnimation;

	private void initViews() {
		// One full turn around the view's centre every 800 ms, at constant speed, repeating until
		// cleared.
		loadingAnimation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		loadingAnimation.setDuration(800);
		loadingAnimation.setRepeatCount(Animation.INFINITE);
		loadingAnimation.setRepeatMode(Animation.RESTART);
		loadingAnimation.setInterpolator(new LinearInterpolator());

		viewPager = (ViewPager) findViewById(R.id.HackyViewPager);
		bottomLayout = (RelativeLayout) findViewById(R.id.preview_photo_bottom_rl);
		titleLayout = (RelativeLayout) findViewById(R.id.preview_photos_title_rl);
		checkButton = (ImageButton) findViewById(R.id.preview_photo_title_check_imb);
		deleteButton = (ImageButton) findViewById(R.id.preview_photo_bottom_delete_btn);

		nextButton = (Button) findViewById(R.id.preview_photo_bottom_next_btn);
		findViewById(R.id.HackyViewPager).setVisibility(View.VISIBLE);
		viewPager.setAdapter(adapter);
		// The adapter's count is only the initial capacity; positions are added by updateProgress
		// as pages report.
		progressArray = new SparseArrayCompat<Boolean>(adapter.getCount());
		// Opens on the page given by the bean's scan index.
		viewPager.setCurrentItem(scanIndex);
		// Preview shows the check button and count; thumbnail shows delete and hides the bottom
		// bar; normal hides all three; big-head hides only delete. Any other type, including null,
		// keeps the layout's defaults.
		if (EnterScanPicsParamsBean.ScanPicsType.SCAN_PIC_FROM_PREVIEW.equals(scanType)) {
			//底部初始化图片数量
			deleteButton.setVisibility(View.GONE);
			checkButton.setVisibility(View.VISIBLE);
			updateNextButtonText(photoBeans.size());
		} else if (EnterScanPicsParamsBean.ScanPicsType.SCAN_PIC_FROM_THUMBNAIL.equals(scanType)) {
			checkButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			//底部导航区
			bottomLayout.setVisibility(View.GONE);
		} else if (EnterScanPicsParamsBean.ScanPicsType.SCAN_PIC_FROM_NORMAL.equals(scanType)) {
			bottomLayout.setVisibility(View.GONE);
			checkButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		} else if (EnterScanPicsParamsBean.ScanPicsType.SCAN_USER_BIG_HEAD_PIC.equals(scanType)) {
			deleteButton.setVisibility(View.GONE);
		}
	}

	/** 设定初始化的数量*/
	private void updateNextButtonText(final int count) {
		if (isSendMode) {
			nextButton.setText(getResources().getString(R.string.send_btn) + getResources().getString(R.string.left_bracket)
					+ count + getResources().getString(R.string.right_bracket));
		} else {
			nextButton.setText(getResources().getString(R.string.checkcode_btn_text_next) + getResources().getString(R.string.left_bracket)
					+ count + getResources().getString(R.string.right_bracket));
		}
	}
	private ImageLoader imageLoader;

	private DisplayImageOptions displayOptions;
	private int scanIndex;
	/**图片选择集合*/
	private ArrayList<CamgirlPhotoBean> selectedPhotos;
	private String gifPositions;
	private String pageId;
	private EnterScanPicsParamsBean scanParams;

	private void initData() {

		imageLoader = ImageLoader.getInstance();
		// Transparent placeholders while loading, for an empty uri and on failure; images are
		// cached in memory and on disk as ARGB_8888 with EXIF orientation applied.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.transparent)
				.showImageForEmptyUri(R.color.transparent)
				.showImageOnFail(R.color.transparent)
				.imageScaleType(ImageScaleType.NONE_SAFE)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true).build();
		// The intent must carry this bean; every later field is read from it.
		scanParams = (EnterScanPicsParamsBean) getIntent().getSerializableExtra("ENTER_SCAN_PICS");
		scanType = scanParams.getType();
		photoBeans = scanParams.getPhotoList();
		cachedImageUrls = scanParams.getCachedImageUrls();
		gifPositions = scanParams.getGifPositions();
		pageId = scanParams.getPageId();
		isSendMode = false;
		// The adapter holds the same list object as photoBeans, so removals from photoBeans change
		// its pages.
		adapter = new PhotoPagerAdapter(photoBeans);
		selectedPhotos = new ArrayList<CamgirlPhotoBean>();
		// Every photo starts out selected, so preview mode first shows the full count on the next
		// button.
		selectedPhotos.addAll(photoBeans);
		for (int i = 1; i <= selectedPhotos.size(); i++) {
			checkedItems.put(i, true);
		}
		scanIndex = (scanParams.getScanIndex() == 0) ? 0 : scanParams.getScanIndex();
		currentIndex = scanIndex;
	}

	private void initListeners() {

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes whichever page is on screen at the moment of the click.
				currentIndex = viewPager.getCurrentItem();
				photoBeans.remove(currentIndex);
				Log.d("tony", "remove  path  photo_index = " + currentIndex);
				if (photoBeans.size() == 0) {
					finishWithResult(Activity.RESULT_OK);
				}
				// Re-setting the adapter makes the pager rebuild its pages, because PagerAdapter's
				// default getItemPosition keeps existing page views after notifyDataSetChanged.
				adapter.setPhotos(photoBeans);
				adapter.notifyDataSetChanged();
				viewPager.setAdapter(adapter);
				if (photoBeans.size() == 1) {
					viewPager.setCurrentItem(0);
				} else {
					// After removing index i, the next photo now sits at i; if i was the last, the
					// pager clamps to the new last page. For example, with 3 photos, deleting
					// index 2 lands on index 1.
					viewPager.setCurrentItem(currentIndex);
				}

			}
		});

		checkButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
				}
				return false;
			}
		});
		/** 底部处理，设定图片个数*/
		checkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the current photo: if it is in selectedPhotos it is removed, otherwise
				// added. Membership uses List.contains, so CamgirlPhotoBean equality decides.
				CamgirlPhotoBean item = photoBeans.get(viewPager.getCurrentItem());
				int pos = viewPager.getCurrentItem();
				if (selectedPhotos.contains(item)) {
					if (checkedItems.get(pos) == true) {
						checkedItems.delete(pos);
					}
					if (uncheckedItems.get(pos) == false) {
						uncheckedItems.put(pos, true);
					}
					selectedPhotos.remove(item);
				} else {
					if (checkedItems.get(pos) == false) {
						checkedItems.put(pos, true);
					}
					if (uncheckedItems.get(pos) == true) {
						uncheckedItems.delete(pos);
					}
					uncheckedItems.delete(pos);
					selectedPhotos.add(item);
				}
				// The button count always follows selectedPhotos, whatever the two arrays hold.
				updateNextButtonText(selectedPhotos.size());
				// The icon comes from the state arrays for this position; if neither array holds
				// it as true, the icon stays unchanged.
				if (checkedItems.get(pos) == true) {
					checkButton.setImageResource(R.drawable.pic_selected);
				}
				if (uncheckedItems.get(pos) == true) {
					checkButton.setImageResource(R.drawable.pic_unselected);
				}
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult(Activity.RESULT_OK);
			}
		});
		// A page that becomes current shows its own stored loading state.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshLoadingState(position);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending runnables are removed so they cannot run against a destroyed activity.
		if (pendingTask != null) {
			handler.removeCallbacks(pendingTask);
		}
		if (dismissPopupTask != null) {
			handler.removeCallbacks(dismissPopupTask);
		}
		if (previewBitmap != null) {
			BitmapEncoder.recycle(previewBitmap);
			previewBitmap = null;
		}
		// After these clears, getPhotoUrls returns an empty list.
		selectedPhotos.clear();
		photoBeans.clear();
		recycleBitmap();
		dismissPopup();
	}

	/** 当前 page状态的管理*/
	private synchronized void updateProgress(int index, boolean startLoad) {
		progressArray.put(index, startLoad);
		Logger.log("ROMAN", "progressArray # " + progressArray.toString());
		refreshLoadingState(index);
	}

	/**更新过程state刷新*/
	private void refreshLoadingState(int index) {
		// Flags for other pages are only stored; onPageSelected applies them when those pages come
		// into view.
		if (viewPager.getCurrentItem() != index || progressView == null || viewPager == null)
			return;

		if (progressArray == null) {
			progressArray = new SparseArrayCompat<Boolean>();
		}
		Boolean flag = progressArray.get(index);
		// A page that never reported counts as not loading.
		if (flag == null)
			flag = false;
		int visibility = View.GONE;
		if (flag) {
			visibility = View.VISIBLE;
		}
		// Visibility is changed only when it differs from the current value.
		if (progressView.getVisibility() != visibility) {
			progressView.setVisibility(visibility);
		}
		if (flag) {
			// cachedImageUrls is indexed by the same page position, so it must line up with
			// photoBeans for the right small image to show.
			if (cachedImageUrls != null && cachedImageUrls.size() > index &&
					CommUtils.isImageCached(cachedImageUrls.get(index))) {
				smallImageView.setVisibility(View.VISIBLE);
				LogUtils.logInfo("show cache Image === ");
				imageLoader.displayImage(cachedImageUrls.get(index), smallImageView, displayOptions);
			} else {
				if (viewPager.getCurrentItem() == index) {
					smallImageView.setVisibility(View.GONE);
				}
				LogUtils.logInfo("no small image cache >>> ");
			}
			LogUtils.logInfo("show progress startAnimation === ");
			// Restarts the spinner on every refresh while the page is still loading.
			progressView.findViewById(R.id.loading_img).startAnimation(loadingAnimation);
		} else {
			if (viewPager.getCurrentItem() == index) {
				smallImageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 功能描述：重写返回键处理
	 * @param keyCode 事件码
	 * @param event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in thumbnail mode reports OK so the caller receives the list left after deletions;
		// other modes report cancelled.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (scanType.equals(EnterScanPicsParamsBean.ScanPicsType.SCAN_PIC_FROM_THUMBNAIL)) {
				finishWithResult(Activity.RESULT_OK);
			} else {
				finishWithResult(Activity.RESULT_CANCELED);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * 功能描述：销毁当前Activity
	 * @param resCode 状态码
	 */
	private void finishWithResult(int resCode) {
		Intent data = new Intent();
		// Only preview and thumbnail modes set a result. Preview mode always attaches the selected
		// urls and thumbnail mode the remaining ones, in page order under KEY_SELECTED_PIC_SPOT.
		// Other modes finish without one, so the caller gets the default RESULT_CANCELED.
		if (scanType.equals(EnterScanPicsParamsBean.ScanPicsType.SCAN_PIC_FROM_PREVIEW)) {
			ArrayList<String> selectedUrls = new ArrayList<String>();
			for (CamgirlPhotoBean photo : photoBeans) {
				if (selectedPhotos.contains(photo)) {
					selectedUrls.add(photo.getPhotoUrl());
				}
			}
			data.putStringArrayListExtra(PicConstants.KEY_SELECTED_PIC_SPOT, selectedUrls);
			if (resCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK, data);
			} else {
				setResult(Activity.RESULT_CANCELED, data);
			}
		} else if (scanType.equals(EnterScanPicsParamsBean.ScanPicsType.SCAN_PIC_FROM_THUMBNAIL)) {
			data.putStringArrayListExtra(PicConstants.KEY_SELECTED_PIC_SPOT, getPhotoUrls());
			if (resCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK, data);
			} else {
				setResult(Activity.RESULT_CANCELED, data);
			}
		}
		// A zero transition right after finish removes the exit animation.
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Urls follow the current page order; a null or empty list gives an empty result.
	 */
	public ArrayList<String> getPhotoUrls() {
		ArrayList<String> results = new ArrayList<String>();
		if (photoBeans != null && photoBeans.size() > 0) {
			int len = photoBeans.size();
			for (int i = 0; i < len; i++) {
				results.add(photoBeans.get(i).getPhotoUrl());
			}
		}
		return results;
	}

	private void dismissPopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private Bitmap smallBitmap;

	private void recycleBitmap() {
		if (smallBitmap != null) {
			smallBitmap.recycle();
			smallBitmap = null;
		}
	}

	private Runnable pendingTask;
	/**关闭弹出popupWindow的线程*/
	private Runnable dismissPopupTask = new Runnable() {
		@Override
		public void run() {
			// Dismissal goes through the handler, so it is skipped once the activity is finishing.
			handler.sendEmptyMessage(1);
		}
	};

	/**
	 * 内存紧张时清除图片缓存
	 **/
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only the UI_HIDDEN and BACKGROUND levels release images; other levels do nothing here.
		switch (level) {
			case TRIM_MEMORY_UI_HIDDEN:
			case TRIM_MEMORY_BACKGROUND:
				releaseImageMemory();
				break;
		}
	}

	private void releaseImageMemory() {
		if (photoBeans != null && !photoBeans.isEmpty()) {
			int len = photoBeans.size();
			for (int i = 0; i < len; i++) {
				// Only the memory-cache entries for each photo url are removed; disk copies stay.
				MemoryCacheUtils.removeFromCache
						(photoBeans.get(i).getPhotoUrl(),
								ImageLoader.getInstance().getMemoryCache());
			}
		}
	}

	/**
	 * 内存不足时清除所有图片的缓存
	 **/
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		releaseImageMemory();
	}

	/**
	 * Builds a fresh PhotoView for each page and never reuses views.
	 */
	private class PhotoPagerAdapter extends PagerAdapter {
		private List<CamgirlPhotoBean> photos;

		public PhotoPagerAdapter(List<CamgirlPhotoBean> photos) {
			super();
			this.photos = photos;
		}

		/**
		 * Swaps the list only; the caller must notify or re-set the adapter.
		 */
		public void setPhotos(List<CamgirlPhotoBean> photos) {
			this.photos = photos;
		}

		@Override
		public int getCount() {
			// A null list means zero pages.
			return (photos != null) ? photos.size() : 0;
		}

		public View createPhotoView(ViewGroup container, int position) {
			if (pagerContainer == null) {
				pagerContainer = container;
			}
			String path = photos.get(position).getPhotoUrl();
			// scanIndex ends up as the last position built, which may be a neighbour that the
			// pager builds ahead of time.
			scanIndex = position;
			View convertView = null;
			convertView = new PhotoView(container.getContext());
			// The position tag is how the load listener knows which page's loading state to
			// update.
			convertView.setTag(position);
			if (scanType != null && scanType.equals("detai_info_head_scan_picture")) {
				imageLoader.displayImage(path, (ImageView) convertView, displayOptions);
			} else {
				if (UrlUtils.isHttpUrl(path)) {
					imageLoader.displayImage(path, (ImageView) convertView, displayOptions, displayListener);
				} else {
					path = Uri.fromFile(new File(path)).toString();
					imageLoader.displayImage(Uri.decode(path), (ImageView) convertView, displayOptions, displayListener);
				}
			}

			PhotoView imagev = (PhotoView) convertView;

			imagev.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					// A single tap on any photo closes the screen with RESULT_OK.
					finishWithResult(Activity.RESULT_OK);
				}
			});

			container.addView(convertView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			return convertView;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPhotoView(container, position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key returned by instantiateItem is the view itself.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager viewPager = (ViewPager) container;
			viewPager.removeView((View) object);
		}
	}
}
