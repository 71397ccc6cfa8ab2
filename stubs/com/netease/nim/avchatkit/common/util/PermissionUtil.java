// Stand-in for the video-call kit's permission helper (the kit can't be had): checks and requests the call permissions.
package com.netease.nim.avchatkit.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
	private static final String[] CALL_PERMISSIONS = { Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE };
	private Activity activity;

	public PermissionUtil(Activity activity) {
		this.activity = activity;
	}

	public boolean checkSinglePermission(String permission) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity == null
				|| activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean checkPermissionAllGranted(String[] permissions) {
		for (String permission : permissions) {
			if (!checkSinglePermission(permission)) {
				return false;
			}
		}
		return true;
	}

	public boolean checkPermissionAllGranted() {
		return checkPermissionAllGranted(CALL_PERMISSIONS);
	}

	/** Asks for the call permissions not yet granted. */
	public void checkPermission() {
		List<String> missing = new ArrayList<String>();
		for (String permission : CALL_PERMISSIONS) {
			if (!checkSinglePermission(permission)) {
				missing.add(permission);
			}
		}
		if (!missing.isEmpty()) {
			activity.requestPermissions(missing.toArray(new String[missing.size()]), 0);
		}
	}

	public void destroy() {
		activity = null;
	}
}
