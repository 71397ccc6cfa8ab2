package com.oblalio.mmv.comm.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.c_2;
import com.nostra13.universalimageloader.core.d_2;
import com.oblalio.mmv.R;

import java.lang.ref.WeakReference;

public class ImageLoaderHelper {

	private static com.nostra13.universalimageloader.a.a.b.a_2 imageLoader = null;
	private static c_2 avatarOptions = null;
	private static c_2 failureOptions = null;
	
	/**
	 * Synchronized so concurrent first calls still create a single loader.
	 */
	public static synchronized com.nostra13.universalimageloader.a.a.b.a_2 getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new com.nostra13.universalimageloader.a.a.b.b();
		}
		return imageLoader;
	}
	
	/**
	 * Built once and cached. useMemoryCache only counts on the first call; later calls get the
	 * same options whatever they pass.
	 */
	private static c_2 buildAvatarOptions(boolean useMemoryCache) {
		
		if (avatarOptions == null) {
			
			avatarOptions = new c_2.a_2()
			.a(R.drawable.head_defualt_icon)  		// resource or drawable
			.b(R.drawable.head_defualt_icon)     	// resource or drawable
			.c(R.drawable.head_defualt_icon)     	// resource or drawable
			.a(new com.nostra13.universalimageloader.core.b.b(500))
			.b(useMemoryCache)
			.c(true)
			.a(Bitmap.Config.ARGB_8888)
			.a(ImageScaleType.EXACTLY_STRETCHED)
			.a();
		}
		return avatarOptions;
	}
	
	/**
	 * Same caching rule as buildAvatarOptions: the first caller's useMemoryCache wins.
	 */
	private static c_2 buildFailureOptions(boolean useMemoryCache) {
		
		if (failureOptions == null) {
			failureOptions = new c_2.a_2()
			.a(R.color.uil_failure)  		// resource or drawable
			.b(R.color.uil_failure)     	// resource or drawable
			.c(R.color.uil_failure)     	// resource or drawable
			.b(useMemoryCache)
			.c(true)
			.a(false)
			.d(true)
			.a(Bitmap.Config.ARGB_8888)
			.a();
		}
		return failureOptions;
	}
	
	public static void displayColorImage(ImageView imageView, 
			String url, boolean useMemoryCache,
			com.nostra13.universalimageloader.core.d.a_2 listener) {
		
		d_2.a().a(url, imageView, buildFailureOptions(useMemoryCache), listener);
	}

	public static void displayAvatar(ImageView imageView, 
			String url, boolean useMemoryCache, com.nostra13.universalimageloader.core.d.a_2 listener) {
		
		d_2.a().a(url, imageView, buildAvatarOptions(useMemoryCache), listener);
	}

	/**
	 * Forwards each loader callback to its matching notify method, which does nothing by default.
	 * Subclasses override only the ones they need.
	 */
	public static class ImageLoadListener implements com.nostra13.universalimageloader.core.d.a_2 {
		
		private WeakReference<Context> contextRef;
		private Application app;
		
		public ImageLoadListener(Context context) {
			// The context is held weakly so a pending load does not keep it reachable. The
			// application is kept strongly for work after it is gone.
			contextRef = new WeakReference<Context>(context);
			app = (Application) context.getApplicationContext();
		}
		
		@Override
		public void a(String mxUri, View paramView) {
			notifyStarted(mxUri, paramView, contextRef, app);
		}
		
		@Override
		public void a(String mxUri, View paramView, FailReason paramFailReason) {
			notifyFailed(mxUri, paramView, paramFailReason, contextRef, app);
		}
		
		@Override
		public void a(String mxUri, View paramView, Bitmap paramBitmap) {
			notifyComplete(mxUri, paramView, paramBitmap, contextRef, app);
		}
		
		@Override
		public void b(String mxUri, View paramView) {
			notifyCancelled(mxUri, paramView, contextRef, app);
		}

		public void notifyStarted(String mxUri, View paramView, WeakReference<Context> contextRef, Application app) {}
		public void notifyFailed(String mxUri, View paramView, FailReason paramFailReason, WeakReference<Context> contextRef, Application app) {}
		public void notifyComplete(String mxUri, View paramView, Bitmap paramBitmap, WeakReference<Context> contextRef, Application app) {}
		public void notifyCancelled(String mxUri, View paramView, WeakReference<Context> contextRef, Application app) {}
		
	}
}
