/*
 * Lets the user pick one or more local images, or take a camera shot, and returns the chosen paths
 * to the calling screen. Selected paths live in a static map keyed by the caller's "Key" extra, so
 * the grid adapter, the event handler and later screens all read and write the same lists.
 * onCreate wires the views, then loads the folders and the all-images list, then builds the grid.
 * EventBus PicSelectEvent messages keep the next button's count current. Results come back through
 * finishWithSelection (a list under "selectPicPaths") or returnPickedPath (one path under
 * "SelectPicPath"), and the camera, preview and crop screens report back through onActivityResult.
 */
package com.oblalio.mmv.setting.head;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalio.device.UiHelper;
import com.oblalio.device.DeviceUtils;
import com.oblalio.device.StorageUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.CommUtils;
import com.oblalio.mmv.comm.bean.ImageFolderInfo;
import com.oblalio.mmv.comm.util.ImageUtils;
import com.oblalio.mmv.comm.util.Logger;
import com.oblalio.mmv.setting.head.adapter.FolderListAdapter;
import com.oblalio.mmv.setting.head.adapter.PicGridAdapter;
import com.oblalio.mmv.setting.head.event.PicSelectEvent;
import com.oblalio.mmv.setting.head.holder.GridItemHolder;
import com.oblalio.mmv.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class SelectPicActivity extends BaseActivity{

	/**
	 * Static, so it is shared by every instance and readable from other classes; initData and the
	 * folder list overwrite it.
	 */
	public static String currentFolderPath = "";
	
	public static String currentFolderName = "";
	
	private ArrayList<String> selectedPics = new ArrayList<String>();
	
	public static String currentPicPath;
	
	/**
	 * Selected paths per caller key. Every key is wiped together by clearAllPics on finish, cancel
	 * or back, so one key's list does not outlive the screen that filled it.
	 */
	private static HashMap<String, ArrayList<String>> picPathsByKey = new HashMap<String, ArrayList<String>>();
	
	public static String cameraDir;
	
	private ArrayList<String> currentPics;
	private GridView picGridView;
	private Button titleButton;
	private View cancelButton, titleLayout,titleBarLayout;
	private TextView nextButton;
	/** 黑色背景 */
	private View blankView;
	/** 图片文件夹选择器 */
	private PopupWindow folderPopup;
	private ArrayList<ImageFolderInfo> folders;
	private int screenWidth = 0;
	/**
	 * Path of the first folder entry whose path contains "/DCIM/CAMERA", whatever its case; it
	 * stays null when none matches.
	 */
	private String cameraPicPath;
	/** 本地所有图片的文件夹 */
	private ImageFolderInfo allPicsFolder;
	private PicGridAdapter picAdapter;
	private String sourceKey;
	private boolean singlePicMode = false;
	private boolean needCutPhoto = false;
	private int cropType;
	/**
	 * Picks the send or next label for the button and whether a camera result replaces the key's
	 * earlier paths; initData resets it to false.
	 */
	private boolean sendMode = false;
	private Context hostContext;

	private ValueAnimator sendAnimator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_activity);
		findViews();
		initSendAnimator();
		setListeners();
		initData();
		setupGridView();
		// Registered last, once the button and animator exist, because onEvent updates them;
		// onDestroy unregisters.
		EventBus.getDefault().register(this);
		
	}
	/**初始化发送按钮动画*/
	private void initSendAnimator()
	{
		// Scale runs 1 to 1.4 and back to 1, a short pulse that returns the button to its normal
		// size.
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat( "scaleX", 1f, 1.4f, 1f);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat( "scaleY", 1f, 1.4f, 1f);
		sendAnimator = ObjectAnimator.ofPropertyValuesHolder(nextButton, pvhX, pvhY).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			
			// Request 31 is a camera shot saved at currentPicPath. The file is rotated off the
			// main thread while a loading dialog shows, and then finishSelection runs on the main
			// thread.
			if (requestCode == 31) {
				
				new AsyncTask<String, String, Bitmap>()
				{
					
					private LoadingDialog loadingDialog = new LoadingDialog(mActivity);

					@Override
					protected Bitmap doInBackground(
							String... strfile) {

						return prepareImage(strfile);
						
					}
					
					protected Bitmap prepareImage(String... strfile)
					{
						// Rotates the file on disk; no bitmap is returned, so finishSelection
						// receives null.
						ImageUtils.rotateImageFile(currentPicPath) ;
						
						return null;
					}
					@Override
					protected void onPostExecute(Bitmap result) {
						
						finishSelection(result);
					}

					@Override
					protected void onPreExecute() {
						
						loadingDialog.showWithText("\t"
								+ getString(R.string.deletechat_clear_loading)
								+ "\t\t");
						
						super.onPreExecute();
					}
					
					protected void finishSelection(Bitmap result)
					{
						loadingDialog.dismissAndRelease();
						// Single mode goes on to cropping or returns the shot at once; multi mode
						// announces the new file to the media scanner, appends it to the key's
						// list and closes with the whole list.
						if (singlePicMode) {
							handlePickedPath(currentPicPath);
						} else {
							try {
								broadcastMediaScan(currentPicPath,
										getApplicationContext());
								scanMediaFile(currentPicPath,
										getApplicationContext());
							} catch (Exception e) {
								e.printStackTrace();
							}
							//发送模式下先去掉之前的图片路径
							if (sendMode)
							{
								removeSelectedPics(sourceKey);
							}
							addPicPath(sourceKey, currentPicPath);
							finishWithSelection();
						}
						super.onPostExecute(result);
					}
					
					
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

				
			} else if (requestCode == 28) {
				finishWithSelection();
			}else if (requestCode == 32 && data!=null) {
				returnPickedPath(data.getStringExtra("crop_finish_image_path"));
			} 
		}else if (resultCode ==RESULT_CANCELED) {
			// A cancelled 28 still sends back its list, so the grid is redrawn and the button
			// count is set from that list's size.
			if (requestCode == 28) {
				ArrayList<String> selectedPathList =data.getStringArrayListExtra("selectPicPaths");
				picAdapter.notifyDataSetChanged();
				updateNextButton(selectedPathList.size());
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		
		// Back acts like cancel: the count resets and every key's list is cleared before
		// finishing.
		resetCount();
		clearAllPics();
		setResult(RESULT_CANCELED,new Intent());
		finish();
	}
	
	private void findViews() {
		titleButton = (Button) (findViewById(R.id.title_title_btn));
		cancelButton = findViewById(R.id.title_cancel_btn);
		titleLayout = findViewById(R.id.select_pic_title_layout);
		nextButton = (TextView) findViewById(R.id.select_pic_next_btn);
		blankView = findViewById(R.id.select_pic_blank_view);
		titleBarLayout = findViewById(R.id.group_title_bar_relat);
	}

	/**设置监听事件*/
	private void setListeners() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetCount();
				clearAllPics();
				
				Intent intent = new Intent(); 
				setResult(RESULT_CANCELED, intent);
				finish();
				
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWithSelection();
			}
		});

		titleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 文件夹选择
				if (null != folderPopup && folderPopup.isShowing()) {
					folderPopup.dismiss();
				} else {
					showFolderPopup();
				}
			}
		});

	}
	/**初始化*/
	private void initData() {
		
		hostContext = this;
		if (this.getIntent() != null) {
			// A key with no list yet gets an empty one, so later getPicPaths(sourceKey) calls in
			// setupGridView and the selection listener return a list and not null.
			sourceKey = getIntent().getStringExtra("Key");
			singlePicMode = getIntent().getBooleanExtra(
					"SelectSinglePic", false);
			needCutPhoto = getIntent().getBooleanExtra("NeedCutPhoto", false);
			cropType = getIntent().getIntExtra("cropType", 0);
			sendMode = false;
			if (getPicPaths(sourceKey)==null)
			{
				picPathsByKey.put(sourceKey, new ArrayList<String>());
			}
		}

		folders = ImageUtils.getImageFolders(this);
		if (null != folders && folders.size() > 0) {
			for (ImageFolderInfo folderInfo : folders) {
				// 如果是拍照的照片路径
				String name = folderInfo.path.toUpperCase(Locale.CHINA);
				if (name.contains("/DCIM/CAMERA")) {
					cameraPicPath = folderInfo.path;
					currentFolderPath = new File(cameraPicPath).getParent();
					break;
				}
			}

			File cameraDirFile=null;
			// With no camera folder, the first folder's path is used, so currentFolderPath always
			// gets a value while any folder exists.
			if (!TextUtils.isEmpty(cameraPicPath)) {
				
				cameraDirFile = new File(cameraPicPath);
				cameraDir = cameraDirFile.getParent();
				
			}else {
				cameraDirFile = new File(folders.get(0).path);
			}
			currentFolderPath = cameraDirFile.getParent();
		}

		currentPics = ImageUtils.getAllImagePaths(getApplicationContext());
		// The "all pictures" entry is put at index 0 of folders, and the popup listener relies on
		// that. Its path is the first image's path and its count is the total number of images.
		if (currentPics.size() > 0) {
			allPicsFolder = new ImageFolderInfo();
			allPicsFolder.path = currentPics.get(0);
			allPicsFolder.picCount = currentPics.size();
			allPicsFolder.fileName = hostContext.getResources().getString(R.string.all_pics); 
			folders.add(0, allPicsFolder);
			titleButton.setText(allPicsFolder.fileName);
			currentFolderName = allPicsFolder.fileName;
		} else {
			// 获取素材的根目录
			
			if (StorageUtils.isSdCardMounted()) {
				// With no images, a "sample_pic" directory under the app root is created when
				// missing, and it becomes the current folder only if none was set.
				String mediaDirPath = StorageUtils.getAppRootDir();
				File mediaDir = new File(mediaDirPath, "sample_pic");
				if (!mediaDir.exists()) {
					mediaDir.mkdir();
					mediaDirPath = mediaDir.getAbsolutePath();
				}
				if (TextUtils.isEmpty(currentFolderPath)) {
					currentFolderPath = mediaDirPath;
				}

			}
			
			// 添加所有图片文件夹
			allPicsFolder = new ImageFolderInfo();
			// The all-pictures entry is still added, with an empty path and a count of zero, so
			// folder index 0 has the same meaning in both branches.
			allPicsFolder.path = "";
			allPicsFolder.picCount = 0;
			allPicsFolder.fileName = hostContext.getResources().getString(R.string.all_pics); 
			folders.add(0, allPicsFolder);
			titleButton.setText(allPicsFolder.fileName);
			currentFolderName = allPicsFolder.fileName;
			

		}
	}

	/** 设置网格视图 */
	private void setupGridView() {
		
		if (sendMode)
		{
			updateNextButton(0);
		} else {
			// selectedPics takes a copy of the key's current paths, and the button shows how many
			// there are.
			if (getPicPaths(sourceKey)!=null)
			{
				updateNextButton(getPicPaths(sourceKey).size());
				selectedPics.addAll(getPicPaths(sourceKey));
			}
		}
		Drawable formatDrawable = CommUtils.getDrawableCompat(getApplicationContext(), R.drawable.select_pic_arrow);
		formatDrawable.setBounds(0, 0, formatDrawable.getIntrinsicWidth(),
				formatDrawable.getIntrinsicHeight());
		titleButton.setCompoundDrawables(null, null, formatDrawable, null);
		titleButton.setCompoundDrawablePadding(DeviceUtils.dip2px(getApplicationContext(), 3.0F));

		picGridView = (GridView) (findViewById(R.id.select_pic_gridV));
		
		screenWidth = DeviceUtils.getScreenWidth(this);
		// Four columns share the screen width minus 18dp. For example, a 1080px screen at density
		// 3 gives (1080 − 54) / 4 = 256px per item after integer division.
		int itemWidth =( screenWidth - DeviceUtils.dip2px(getApplicationContext(), 18.0F) )/ 4 ;

		picGridView.setHorizontalSpacing(DeviceUtils.dip2px(getApplicationContext(), 3.0F));
		picGridView.setVerticalSpacing(DeviceUtils.dip2px(getApplicationContext(), 3.0F));

		RelativeLayout.LayoutParams defaultParams = new RelativeLayout.LayoutParams(
				itemWidth, itemWidth);

		AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(
				itemWidth, itemWidth);

		picAdapter = new PicGridAdapter(this, currentPics, defaultParams,
				itemParams, sourceKey, singlePicMode);
		picAdapter.setSelectionListener(new GridItemHolder.SelectionListener() {
			@Override
			public void onSelectionChanged() {
				// Renumbers the badges of visible items: each selected path's adapter position
				// minus the first visible position gives its child index, and the badge shows its
				// 1-based place in the list. For example, first visible 8, item at 10 and second
				// in the list gives child 2 showing "2".
				ArrayList<String> list_pics=getPicPaths(sourceKey);
				
				int length = list_pics.size();
				for (int i=0;i<length;i++) {
					String pathTemp=list_pics.get(i);
					int pos = picAdapter.indexOfItem(pathTemp);
					if (pos >= 0) {
						pos -= picGridView.getFirstVisiblePosition();
						// Items that are scrolled off-screen have no child view, so they are
						// skipped here and get their badge state when the adapter binds them.
						if ((pos >= 0) && (pos < picGridView.getChildCount())) {
							View childItemView = picGridView.getChildAt(pos);
							if (null != childItemView) {
							
							TextView textView = (TextView) childItemView.findViewById(R.id.select_pic_grid_item_flag);
							if(null !=textView)
							{
								textView.setSelected(true);
								textView.setText(String.valueOf(getPicPaths(sourceKey).indexOf(pathTemp)+1));
							}
						 }
					  }
					}
				}
				
			}
		});
		picGridView.setAdapter(picAdapter);
		blankView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	};

	private void showFolderPopup() {
		// The popup is built once and reused. The background drawable and outside-touch flag let a
		// touch outside dismiss it.
		if (null == folderPopup) {
			createFolderPopup();

		}
		folderPopup.setOutsideTouchable(true);
		folderPopup.setBackgroundDrawable(new ColorDrawable());
		folderPopup.setFocusable(true);

		folderPopup.showAsDropDown(titleLayout);
		// blankView is the dark backdrop behind the open popup; the dismiss listener hides it
		// again.
		blankView.setVisibility(View.VISIBLE);
	}

	@SuppressLint("InflateParams")
	private void createFolderPopup() {
		ListView view = (ListView) LayoutInflater
				.from(getApplicationContext()).inflate(R.layout.select_pic_listview,
						null);
		FolderListAdapter folderAdapter = new FolderListAdapter(this, folders,
				sourceKey);
		view.setAdapter(folderAdapter);
		folderPopup = new PopupWindow(view, screenWidth,
				getFolderPopupHeight(folderAdapter));
		setupFolderListeners(view);
	}

	/**
	 * Five or more folders cap the height at 315dp. From two to four, each row gets 68.6dp, cut to
	 * a whole number before conversion, so three folders give 205dp. Below two, it is 68dp.
	 */
	private int getFolderPopupHeight(FolderListAdapter folderAdapter) {
		int count = folderAdapter.getCount();
		if (count >= 5) {
			return DeviceUtils.dip2px(getApplicationContext(), 315.0F);
		} else if (count >= 2) {

			return DeviceUtils.dip2px(getApplicationContext(), (int) (68.6 * count));
		} else {
			return DeviceUtils.dip2px(getApplicationContext(), 68.0F);
		}
	}

	private void setupFolderListeners(ListView view) {
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 每次刷新视图都先处理本地文件夹状态
				try {
					// Index 0 is the all-pictures entry, which reloads every image only if it
					// isn't already showing. Any other folder always reloads the images from its
					// parent directory through searchImagePaths.
					if (position == 0) {
						if (!currentFolderName
								.equals(folders.get(position).fileName)) {
							currentFolderName = folders.get(position).fileName;
							File selectedFile = new File(
									folders.get(position).path);
							currentFolderPath = selectedFile.getParent();
							titleButton.setText(folders.get(position).fileName);
							currentPics = ImageUtils
									.getAllImagePaths(getApplicationContext());
							picAdapter.setItems(currentPics);
							picAdapter.notifyDataSetChanged();
						} 
					} else {
						currentFolderName = folders.get(position).fileName;
						File selectedFile = new File(folders.get(position).path);
						currentFolderPath = selectedFile.getParent();
						titleButton.setText(folders.get(position).fileName);
						currentPics = ImageUtils.searchImagePaths(
								getApplicationContext(), currentFolderPath);
						picAdapter.setItems(currentPics);
						picAdapter.notifyDataSetChanged();
					}
				
					
					folderPopup.dismiss();
					blankView.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				blankView.setVisibility(View.GONE);
			}
		});
	}

	/** 结束 */
	private void finishWithSelection() {
		
		Intent intent = new Intent();
		ArrayList<String> list = getPicPaths(sourceKey);
		//保存之前先去除空路径
		for (Iterator<String> it = list.iterator(); it.hasNext();) {
		    String s = it.next();
		    if (TextUtils.isEmpty(s)||TextUtils.isEmpty(s.trim()))
		    {
		    	 it.remove();
		    }
		}
		// clearAllPics below removes the map entries but does not empty this list, so the intent
		// still carries the selected paths.
		intent.putStringArrayListExtra("selectPicPaths", list);
		
		setResult(RESULT_OK, intent);
		clearAllPics();
		finish();
	}

	/** 重置计数 */
	private void resetCount() {

		updateNextButton(0);
	}

	public void onEvent(PicSelectEvent picSelectEvent) {
		// A count of -1 with a path in single mode means one image was tapped to be chosen; any
		// other event carries the new total for the button.
		if (picSelectEvent.count == -1 && !TextUtils.isEmpty(picSelectEvent.path) && singlePicMode) {
			handlePickedPath(picSelectEvent.path);
		} else {
			updateNextButton(picSelectEvent.count);
		}

	}

	private void handlePickedPath(String path) {
		// Crop requests use code 32, whose result onActivityResult passes to returnPickedPath.
		if (needCutPhoto) {
			startPhotoCut(path, 32);
		} else {
			returnPickedPath(path);
		}
	}

	private void returnPickedPath(String path) {
		Intent i = new Intent();
		i.putExtra("SelectPicPath", path);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Returns null when the key has no entry, so callers must check before using the list.
	 */
	public static ArrayList<String> getPicPaths(String key) {
		if (picPathsByKey==null ||   picPathsByKey.get(key)==null ) {
			return null;
		}else {
			return picPathsByKey.get(key);
		}
		
	}

	/**
	 * Replaces the key's list with the given one. A null list just removes the key.
	 */
	public static void putSelectedPics(String key, ArrayList<String> picPaths) {
		if (picPathsByKey!=null) {
			picPathsByKey.remove(key);
			Log.e("sam", "  key Pic"+key);
			if (picPaths!=null) {
				Log.e("sam", "进来了  key Pic"+key);
				picPathsByKey.put(key, picPaths);
			}
			
		}
	}
	/**删除所有key下的路径*/
	public static void clearAllPics() {
		if (picPathsByKey!=null) {
			picPathsByKey.clear();
		}
	}
	
	/**
	 * Creates the key's list on first use and appends the path, duplicates included.
	 */
	public static void addPicPath(String key, String picPath) {
		if (picPathsByKey!=null) {
			if (picPathsByKey.get(key)==null) {
				picPathsByKey.put(key, new ArrayList<String>());
			}
			picPathsByKey.get(key).add(picPath);
		}
	}
	

	public static void removeSelectedPics(String key) {
		if (picPathsByKey!=null) {
			picPathsByKey.remove(key);
		}
	}

	/**
	 * Both the scan broadcast and MediaScannerConnection are used, so the new shot shows up in the
	 * media store and the image queries.
	 */
	private void broadcastMediaScan(String picturePath, Context context) {
		Intent scanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(picturePath));
		scanIntent.setData(uri);
		context.sendBroadcast(scanIntent);
	}

	private void scanMediaFile(String picturePath, Context context) {
		MediaScannerConnection.scanFile(context, new String[] { picturePath },
				null, null);
	}
	/**更新发送按钮*/
	private void updateNextButton(int selectedCount) {
		
		// Each call adds another listener and none are removed. When the pulse ends, every
		// listener added so far sets the label in the order added, so the latest count is the one
		// that shows.
		sendAnimator.addListener(new SelectedCountAnimListener(selectedCount));
		
		nextButton.setTextColor(selectedCount == 0 ? getResources().getColor(
				R.color.color_474747) : getResources().getColor(
				R.color.color_474747));
		if (selectedCount != 0) {
			sendAnimator.start();
		}else {
			if (sendMode) { 
				nextButton.setText(getString(R.string.select_picture_send, selectedCount));
			} else {
				nextButton.setText(getString(R.string.select_picture_next, selectedCount));
			}
		}
		

	}
	
	/**
	 * Holds the count from the moment of the call and keeps the button unclickable while the pulse
	 * runs.
	 */
	class SelectedCountAnimListener extends AnimatorListenerAdapter
	{
		private int selectedCount;

		public SelectedCountAnimListener(int selectedCount)
		{
			this.selectedCount = selectedCount;
		}

		@Override
		public void onAnimationStart(Animator animation) {
			super.onAnimationStart(animation);
			nextButton.setClickable(false);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			super.onAnimationCancel(animation);
			nextButton.setClickable(true);
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			nextButton.setClickable(true);
			Logger.log("SELECT_NUMBER", String.valueOf(selectedCount));
			if (sendMode) {
				nextButton.setText(getString(R.string.select_picture_send, selectedCount));
			} else {
				nextButton.setText(getString(R.string.select_picture_next, selectedCount));
			}
		}
	}
	

	/**
	 * The crop screen receives the image path and the crop type taken from the "cropType" extra,
	 * and it opens with a custom transition.
	 */
	private void startPhotoCut(String path, int req) {
		Intent intent = new Intent(this, PhotoCutActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("img_type", cropType);
		UiHelper.startActivityWithTransition(this,false, intent, req,R.anim.activity_open_enter,R.anim.activity_close_exit);
	}
}
