/*
 * Binds one picture cell and toggles its selection in the list of picked paths that
 * SelectPicActivity keeps per groupKey. All holders share that list. bind reads it to show a
 * 1-based order number and a shadow, and the click handler adds currentPath to it or removes it.
 * In multi-select mode each change notifies the listener and posts a PicSelectEvent carrying the
 * new count. In single mode, tapping an unselected picture instead posts count -1 with the path
 * and adds nothing.
 */
package com.oblalio.mmv.setting.head.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.oblalio.mmv.R;
import com.oblalio.mmv.setting.head.SelectPicActivity;
import com.oblalio.mmv.setting.head.event.PicSelectEvent;
import com.oblalio.mmv.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 
* ClassName: GridItemHolder
* Description: 图片选择界面gridView条目对象
 */
public class GridItemHolder {

	private Context context;
	private SelectionListener listener;
	private ImageView thumbnail;
	private TextView flagView;
	private View shadowView;
	private String groupKey;
	private ImageLoader imageLoader;
	private String currentPath;
	/**
	 * Holds the time of the last limit toast in milliseconds, so each holder shows that toast at
	 * most once every 4000 ms.
	 */
	private long lastToastTime = 0;
	private DisplayImageOptions displayImageOptions;
	private boolean singleMode;

	public GridItemHolder(Context context, View itemView,RelativeLayout.LayoutParams params, String groupKey, boolean singleMode) {
		this.context = context;
		this.groupKey = groupKey;
		this.singleMode = singleMode;
		thumbnail = (ImageView) itemView.findViewById(R.id.select_pic_grid_item_imageV);
		flagView = (TextView) itemView.findViewById(R.id.select_pic_grid_item_flag);
		shadowView = itemView.findViewById(R.id.select_pic_grid_item_shadow_view);
		imageLoader = ImageLoader.getInstance();
		// Unlike the folder list, these options also cache in memory and use EXACTLY scaling.
		displayImageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.pic_grid_default_img)
		.showImageOnFail(R.drawable.pic_grid_default_img)
		.showImageOnLoading(R.drawable.pic_grid_default_img)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		// The click handler reads currentPath at click time, so this single listener follows
		// whatever path the last bind set on a recycled cell.
		bindClick();
		thumbnail.setLayoutParams(params);
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	public void bind(String path) {
		currentPath = path;
		// Both views are hidden first in single mode, but a path already in the list still makes
		// the shadow visible below.
		if(singleMode){
			flagView.setVisibility(View.GONE);
			shadowView.setVisibility(View.GONE);
		}
		if (SelectPicActivity.getPicPaths(groupKey) != null && SelectPicActivity.getPicPaths(groupKey).contains(path)) {
			flagView.setSelected(true);
			// The number is the path's 1-based index in the shared list; for example, the third
			// entry shows 3.
			flagView.setText(String.valueOf(SelectPicActivity.getPicPaths(groupKey).indexOf(path) + 1));
			shadowView.setVisibility(View.VISIBLE);
		} else {
			flagView.setSelected(false);
			flagView.setText(null);
			shadowView.setVisibility(View.GONE);
		}
		// Empty or whitespace-only paths leave the thumbnail unchanged.
		if (!TextUtils.isEmpty(path)&& !TextUtils.isEmpty(path.trim())) {
			File file = new File(path);
			if (file.exists()) {
				// Uri.fromFile escapes special characters, and decoding turns them back into plain
				// characters before the path reaches the loader.
				imageLoader.displayImage(Uri.decode(Uri.fromFile(file).toString()), thumbnail,displayImageOptions);
			} else {
				thumbnail.setImageResource(R.drawable.feed_space_head_img_default_big);
			}
		}
	}

	public interface SelectionListener {
		void onSelectionChanged();
	}

	private void bindClick() {
		thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deselection is checked before the limit, so a selected picture can still be
				// removed when 9 are picked, in either mode.
				if (SelectPicActivity.getPicPaths(groupKey) != null && SelectPicActivity.getPicPaths(groupKey).contains(currentPath)) {
					flagView.setSelected(false);
					flagView.setText(null);
					shadowView.setVisibility(View.GONE);
					SelectPicActivity.getPicPaths(groupKey).remove(currentPath);
					if (listener != null) {
						listener.onSelectionChanged();
					}
					if(!singleMode){
						EventBus.getDefault().post(new PicSelectEvent(SelectPicActivity.getPicPaths(groupKey) != null ? SelectPicActivity.getPicPaths(groupKey).size(): 0));
					}
				} else if(SelectPicActivity.getPicPaths(groupKey)!= null && SelectPicActivity.getPicPaths(groupKey).size() == 9){
					if (System.currentTimeMillis() - lastToastTime > 4000) {
						ToastUtils.showText(context, context.getResources().getString(R.string.message_input_pic_nums_tips, 9));
						lastToastTime = System.currentTimeMillis();
					}
				}else {
					// Single mode passes the path to subscribers and leaves the shared list and
					// the cell's look unchanged.
					if(singleMode){
						EventBus.getDefault().post(new PicSelectEvent(-1,currentPath));
					}else{
						flagView.setSelected(true);
						shadowView.setVisibility(View.VISIBLE);
						SelectPicActivity.addPicPath(groupKey, currentPath);
						// The number is read after addPicPath, so it reflects wherever that call
						// placed the path.
						flagView.setText(String.valueOf(SelectPicActivity.getPicPaths(groupKey).indexOf(currentPath) + 1));
					}
					if (listener != null) {
						listener.onSelectionChanged();
					}
					if(!singleMode){
						EventBus.getDefault().post(new PicSelectEvent(SelectPicActivity.getPicPaths(groupKey) != null ? SelectPicActivity.getPicPaths(groupKey).size(): 0));
					}
				}
			}
		});
	}
}
