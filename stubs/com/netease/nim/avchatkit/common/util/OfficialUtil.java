// Stand-in for the video-call kit's official-badge helper (the kit can't be had): a plain badge drawable with bounds.
package com.netease.nim.avchatkit.common.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class OfficialUtil {
	public static Drawable getOfficialLogoBitmap(Activity activity) {
		int size = ScreenUtil.dip2px(14f);
		GradientDrawable badge = new GradientDrawable();
		badge.setShape(GradientDrawable.OVAL);
		badge.setColor(Color.rgb(0x2d, 0xbe, 0x60));
		badge.setBounds(0, 0, size, size);
		return badge;
	}
}
