/*
 * Application start-up: stores the app context, sets up the image loader and screen sizes, starts
 * the statistics service and registers the socket and notification receivers, in that order.
 * appContext is set first so code run by the later steps can already read it.
 */
package com.oblalio.mmv.comm;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.oblalio.mmv.comm.statistics.services.StatisticsServices;
import com.oblalio.mmv.comm.util.ImageLoaderHelper;
import com.oblalio.mmv.comm.util.ImageUtils;
import com.oblalio.mmv.notify.boradcasthelper.NotifyBroadcast;
import com.oblalio.mmv.notify.boradcasthelper.SocketBroadcast;

public class WemeApplication extends Application {
	/**
	 * Set first thing at start; AppConfig reads its meta-data through it.
	 */
	public static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCacheFileNameGenerator(ImageLoaderHelper.getFileNameGenerator()).build());
		ImageUtils.initSizes(this);
		startService(new Intent(this, StatisticsServices.class));
		SocketBroadcast.register(this);
		NotifyBroadcast.register(this, this);
	}
}
