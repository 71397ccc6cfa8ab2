/*
 * Reports whether a package is known to the PackageManager: an empty name gives false, and an app
 * counts as installed when getApplicationInfo succeeds.
 */
package com.oblalio.mmv.comm.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageInstallUtils {

	public static boolean isPackageInstalled(Context context, String packageName) {
		
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		
		boolean isInstalled;
		try {
			// GET_UNINSTALLED_PACKAGES also matches apps that were uninstalled with their data
			// kept, so such packages report true.
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		return isInstalled;
	}	
}
