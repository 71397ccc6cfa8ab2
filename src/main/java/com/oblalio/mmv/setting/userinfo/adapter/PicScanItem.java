/*
 * One removable thumbnail for a locally picked picture. getView inflates a fresh item view. If the
 * file exists, the picture is shown through Universal Image Loader with EXIF orientation
 * respected; otherwise a default drawable is shown. The delete button removes the item from its
 * parent LinearLayout and then reports the path to an OnPicDeleteListener.
 */
package com.oblalio.mmv.setting.userinfo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.util.Logger;

import java.io.File;

public class PicScanItem {
	private Context context;
	private String hint;
	private String label;
	/**
	 * Local file path; it is both the image source and the value handed back on delete.
	 */
	private String picPath;
	private OnPicDeleteListener listener;
	private DisplayImageOptions options;
	private LayoutInflater inflater;

	private View itemView;
	private ImageView imageView;
	private View deleteView;

	public PicScanItem(Context ctx, String path, OnPicDeleteListener listener,
			String hint, String label) {
		this.context = ctx;
		this.hint = hint;
		this.label = label;
		this.picPath = path;
		this.listener = listener;
		// considerExifParams lets photos taken in another orientation display upright.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.uil_failure).showImageForEmptyUri(R.color.uil_failure)
				.showImageOnFail(R.color.uil_failure).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		inflater = LayoutInflater.from(context);
	}

	@SuppressLint("InflateParams")
	public View getView() {
		// Each call inflates a new view and overwrites the cached one, so the delete handler
		// always removes the view from the latest getView call.
		itemView = inflater.inflate(R.layout.select_pic_scan_item, null);
		imageView = (ImageView) itemView.findViewById(R.id.pic_scan_imageV);
		deleteView = itemView.findViewById(R.id.pic_scan_delete_view);

		// A missing file skips the loader completely and shows the default drawable instead.
		File imageFile = new File(this.picPath);
		if (imageFile.exists()) {
			// The file URI is decoded before loading, so any percent escapes that Uri.fromFile
			// added become literal path characters again.
			ImageLoader.getInstance().displayImage(
					Uri.decode(Uri.fromFile(imageFile).toString()),
					imageView, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							super.onLoadingCancelled(imageUri, view);
							Logger.log("onLoadingCancelled", imageUri);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							Logger.log("onLoadingFailed", imageUri + ":" + failReason.toString());
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							Logger.log("onLoadingComplete", imageUri);
						}
					});
		} else {
			imageView.setImageResource(R.drawable.feed_space_head_img_default_big);
		}

		bindDeleteClick();

		return itemView;
	}

	private void bindDeleteClick() {
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The item must be attached to a LinearLayout when delete is tapped, or the cast
				// throws; the view is removed before the listener runs, so the listener sees the
				// view already gone.
				LinearLayout parent = (LinearLayout) itemView.getParent();
				parent.removeView(itemView);
				if (listener != null) {
					listener.onPicDeleted(picPath);
				}
			}
		});
	}

	/**
	 * Called once per delete tap, with the removed picture's path.
	 */
	public interface OnPicDeleteListener {
		public void onPicDeleted(String path);
	}
}
