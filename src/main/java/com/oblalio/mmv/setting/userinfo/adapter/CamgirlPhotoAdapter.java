/*
 * Binds each CamgirlPhotoBean in a list to an image item. Each item's view gets a fixed width and
 * a height taken from the photo's own aspect ratio. The image is loaded through Universal Image
 * Loader with rounded corners, memory and disk caching, and a placeholder color while loading and
 * on failure.
 */
package com.oblalio.mmv.setting.userinfo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.c.a.a.a_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.oblalio.device.DeviceUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.util.ImageUtils;
import com.oblalio.mmv.setting.bean.CamgirlPhotoBean;

import java.util.List;

/**
 * 姬友照片列表适配器
 */
public class CamgirlPhotoAdapter extends a_2<CamgirlPhotoBean> {
	private DisplayImageOptions imageOptions;
	private ImageLoader imageLoader;

	public CamgirlPhotoAdapter(Context context, int itemLayoutId,
			List<CamgirlPhotoBean> data) {
		super(context, itemLayoutId, data);
		// The 3dp corner radius is converted to pixels once, and the built options are shared by
		// every item this adapter binds.
		int default_img_round = DeviceUtils.dip2px(context, 3.0F);
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.uil_failure).showImageForEmptyUri(R.color.uil_failure)
				.showImageOnFail(R.color.uil_failure)
				.displayer(new RoundedBitmapDisplayer(default_img_round))
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Sizes the item image before loading it, so the requested URL and the view's layout use the
	 * same width and height.
	 */
	@Override
	protected void a(com.c.a.a.a.c holder, final CamgirlPhotoBean photo, int i) {
		ImageView camgirl_img = (ImageView) holder.a(R.id.camgirl_item_img);
		// 设置适配的图片的宽高
		int width = ImageUtils.photoItemWidth;
		float scale = (float) ImageUtils.aspectRatio;
		// The ratio is height over width, clamped to 0.25–4; a photo with no width uses
		// ImageUtils.aspectRatio. For example, a 1000×5000 photo gives 5, which is clamped to 4.
		if (photo.getPhotoWidth() > 0) {
			scale = 1.0f * photo.getPhotoHeight() / photo.getPhotoWidth();
			if (scale > 4.0f) {
				scale = 4.0f;
			}
			if (scale < 0.25f) {
				scale = 0.25f;
			}
		}
		// The cast truncates the height; with an item width of 300 and a 1000×3000 photo, the
		// scale is 3.0 and the height is 900.
		int height = (int) (width * scale);
		// The cast requires the image's parent in the item layout to be a LinearLayout; any other
		// parent type throws ClassCastException here.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) camgirl_img
				.getLayoutParams();
		params.width = width;
		params.height = height;
		camgirl_img.setLayoutParams(params);

		// The URL asks for the image at exactly the displayed size, which matches the EXACTLY
		// scale type in the options.
		String img_url = ImageUtils.buildPicUrl(photo.getPhotoUrl(), width,
				height, 0);
		imageLoader.displayImage(img_url, camgirl_img, imageOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
					}
				});

	}

	/**
	 * Delegates holder creation to the base class unchanged.
	 */
	@Override
	public com.c.a.a.a.c a(ViewGroup parent, int viewType) {
		return super.a(parent, viewType);
	}
}
