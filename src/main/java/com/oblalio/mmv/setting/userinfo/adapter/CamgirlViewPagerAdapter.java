/*
 * Pager adapter for the profile photo banner. Two or more photos report 8000 pages, and each
 * position maps onto a photo by modulo, so the user can keep swiping in one direction as if the
 * photos loop. One photo gives a single page and none gives zero. Each page inflates its own image
 * view and loads the photo at the header photo size through ImageLoaderHelper; destroyItem removes
 * the page again.
 */
package com.oblalio.mmv.setting.userinfo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.util.ImageLoaderHelper;
import com.oblalio.mmv.comm.util.ImageUtils;
import com.oblalio.mmv.comm.util.Logger;
import com.oblalio.mmv.setting.bean.CamgirlPhotoBean;
import com.oblalio.mmv.view.CustomViewPager;

import java.util.List;

/**
 * 
 * 姬友照片轮播适配器
 */
public class CamgirlViewPagerAdapter extends PagerAdapter {

	private Context context;
	private List<CamgirlPhotoBean> photos;
	/**
	 * Taken from the list size once, at construction, and used as the modulus in instantiateItem,
	 * while getCount reads the list size each time.
	 */
	private int count = 0;

	public CamgirlViewPagerAdapter(Context context, List<CamgirlPhotoBean> photos) {
		super();
		this.context = context;
		this.photos = photos;
		if (photos != null) {
			count = photos.size();
		}
	}

	public List<CamgirlPhotoBean> getPhotos() {
		return photos;
	}

	@Override
	public int getCount() {
		// For example, three photos report 5 × 1600 = 8000 positions, all of which map back onto
		// those three photos.
		if (photos == null || photos.size() == 0) {
			return 0;
		} else if (photos.size() == 1) {
			return 1;
		} else {
			// 多张照片时循环滑动
			return 5 * 1600;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// For example, position 7 with three photos shows index 1; a zero count is never reached,
		// because getCount reports no pages for an empty list.
		final int index = position % count;
		// The layout's root is passed straight to the image loader as an ImageView, so that root
		// must be an ImageView.
		final View itemView = View.inflate(context, R.layout.camgirl_view_photo_adapter, null);
		String url = ImageUtils.buildPicUrl(photos.get(index).getPhotoUrl(), ImageUtils.headPhotoWidth, ImageUtils.headPhotoHeight, 4);
		ImageLoaderHelper.displayColorImage((ImageView) itemView, url, true, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
			}

		});
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (photos != null && photos.size() > 0) {
					float alpha = ViewHelper.getAlpha(itemView);
					int i = index;
					if (alpha < 0.33333334f) {
						i++;
						if (i >= count) {
							i = 0;
						}
					}
					CamgirlPhotoBean info = photos.get(i);
				}
			}
		});
		// A view is added only while it is detached.
		if (itemView.getParent() == null) {
			((CustomViewPager) container).addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			Logger.log("jdoe", "BANNER ALREADY HAS PARENT");
		}
		return itemView;
	}

	/**
	 * Removes the page only when the container is a ViewGroup and the object is a View, the same
	 * view instantiateItem returned.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		if (object instanceof View && container instanceof ViewGroup) {
			((ViewGroup) container).removeView(((View) object));
		}
	}

}
