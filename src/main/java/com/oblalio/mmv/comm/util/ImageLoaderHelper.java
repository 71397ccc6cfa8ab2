/*
 * Wraps Universal Image Loader in two display styles. One shows round avatars with a default head
 * icon. The other shows a flat failure color while loading, for an empty URI and on failure. Each
 * style's DisplayImageOptions is built once, on first use, and kept in a static field, so
 * useMemoryCache only counts on the first call for that style and later calls reuse the stored
 * options. ImageLoadListener turns the library's listener callbacks into overridable notify
 * methods that also receive a weak context reference and the Application. A single shared
 * hash-code file name generator is also provided.
 */
package com.oblalio.mmv.comm.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.oblalio.mmv.R;

import java.lang.ref.WeakReference;

public class ImageLoaderHelper {

	private static FileNameGenerator fileNameGenerator = null;
	private static DisplayImageOptions avatarOptions = null;
	private static DisplayImageOptions failureOptions = null;
	
	/**
	 * Synchronized so concurrent first calls still create a single generator.
	 */
	public static synchronized FileNameGenerator getFileNameGenerator() {
		if (fileNameGenerator == null) {
			fileNameGenerator = new HashCodeFileNameGenerator();
		}
		return fileNameGenerator;
	}
	
	private static DisplayImageOptions buildAvatarOptions(boolean useMemoryCache) {
		
		if (avatarOptions == null) {
			
			// A corner radius of 500 is larger than half of usual avatar sizes, so square avatars
			// come out circular; EXACTLY_STRETCHED scales the bitmap to the exact view size, up or
			// down.
			avatarOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.head_defualt_icon)  		// resource or drawable
			.showImageForEmptyUri(R.drawable.head_defualt_icon)     	// resource or drawable
			.showImageOnFail(R.drawable.head_defualt_icon)     	// resource or drawable
			.displayer(new RoundedBitmapDisplayer(500))
			.cacheInMemory(useMemoryCache)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.build();
		}
		return avatarOptions;
	}
	
	private static DisplayImageOptions buildFailureOptions(boolean useMemoryCache) {
		
		if (failureOptions == null) {
			// considerExifParams makes the loader apply a photo's EXIF orientation when decoding.
			failureOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.color.uil_failure)  		// resource or drawable
			.showImageForEmptyUri(R.color.uil_failure)     	// resource or drawable
			.showImageOnFail(R.color.uil_failure)     	// resource or drawable
			.cacheInMemory(useMemoryCache)
			.cacheOnDisk(true)
			.resetViewBeforeLoading(false)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();
		}
		return failureOptions;
	}
	
	public static void displayColorImage(ImageView imageView, 
			String url, boolean useMemoryCache,
			ImageLoadingListener listener) {
		
		ImageLoader.getInstance().displayImage(url, imageView, buildFailureOptions(useMemoryCache), listener);
	}

	public static void displayAvatar(ImageView imageView, 
			String url, boolean useMemoryCache, ImageLoadingListener listener) {
		
		ImageLoader.getInstance().displayImage(url, imageView, buildAvatarOptions(useMemoryCache), listener);
	}

	public static class ImageLoadListener implements ImageLoadingListener {
		
		private WeakReference<Context> contextRef;
		private Application app;
		
		public ImageLoadListener(Context context) {
			// The weak reference lets a pending load finish without keeping the Context alive,
			// while the Application lives for the whole process and is held directly.
			contextRef = new WeakReference<Context>(context);
			app = (Application) context.getApplicationContext();
		}
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			notifyStarted(imageUri, view, contextRef, app);
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			notifyFailed(imageUri, view, failReason, contextRef, app);
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			notifyComplete(imageUri, view, loadedImage, contextRef, app);
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			notifyCancelled(imageUri, view, contextRef, app);
		}

		/**
		 * The notify methods do nothing by default; subclasses override only the events they need,
		 * and contextRef.get() returns null once the Context has been collected.
		 */
		public void notifyStarted(String imageUri, View view, WeakReference<Context> contextRef, Application app) {}
		public void notifyFailed(String imageUri, View view, FailReason failReason, WeakReference<Context> contextRef, Application app) {}
		public void notifyComplete(String imageUri, View view, Bitmap loadedImage, WeakReference<Context> contextRef, Application app) {}
		public void notifyCancelled(String imageUri, View view, WeakReference<Context> contextRef, Application app) {}
		
	}
}
