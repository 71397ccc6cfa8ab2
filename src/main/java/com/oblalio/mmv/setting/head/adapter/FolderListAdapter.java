/*
 * Supplies the rows of a picture-folder list, each showing the folder's name, its picture count
 * and a thumbnail loaded from the folder's path. Rows are recycled through a ViewHolder kept in
 * each view's tag, so every field is set again on each bind. The row whose fileName equals the
 * static SelectPicActivity.currentFolderName gets the color_efefef background and the others
 * white. Because that comparison runs only in getView, the highlight moves only when rows are
 * redrawn.
 */
package com.oblalio.mmv.setting.head.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.bean.ImageFolderInfo;
import com.oblalio.mmv.setting.head.SelectPicActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 
* ClassName: FolderListAdapter
* Description: 图片选择文件夹列表适配器
 */
public class FolderListAdapter  extends BaseAdapter {
	private Context context;
	private ArrayList<ImageFolderInfo> folders;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	
	/**
	 * The caller's list is kept without copying. The display options use one default drawable for
	 * empty URIs, failures and loading, cache on disk but not in memory, and scale the decoded
	 * image to the target size.
	 */
	public FolderListAdapter(Context context,ArrayList<ImageFolderInfo> folders,String controlType){
		this.context = context;
		this.folders = folders;
		
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.feed_space_head_img_default_big)
		.showImageOnFail(R.drawable.feed_space_head_img_default_big)
		.showImageOnLoading(R.drawable.feed_space_head_img_default_big)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return folders != null?folders.size():0;
	}

	@Override
	public Object getItem(int position) {
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay meaningful only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ImageFolderInfo folder = folders.get(position);
		// A row is inflated and its child views looked up only when no recycled view is supplied;
		// the else branch reads the cached holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pic_popwindow_item, parent, false);
			holder.folderName = (TextView) convertView.findViewById(R.id.pic_popwindow_item_folder_name);
			holder.picCount = (TextView) convertView.findViewById(R.id.pic_popwindow_item_pic_nums);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.pic_popwindow_item_imageV);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.pic_popwindow_item_layout);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row still shows the previous folder, so the text, image and background are
		// all set here.
		holder.folderName.setText(folder.fileName);
		holder.picCount.setText(String.valueOf(folder.picCount));
		if(new File(folder.path).exists()){
			imageLoader.displayImage("file:///" + folder.path, holder.thumbnail, displayOptions, null);
		}else{
			holder.thumbnail.setImageResource(R.drawable.feed_space_head_img_default_big);
		}
		// The match is by name, not path, so two folders sharing a fileName are both highlighted.
		if(SelectPicActivity.currentFolderName.equals(folder.fileName)){
			holder.container.setBackgroundColor(context.getResources().getColor(R.color.color_efefef));
		}else{
			holder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	private class ViewHolder{
		public TextView folderName;
		public TextView picCount;
		public ImageView thumbnail;
		public RelativeLayout container;
	}
}
