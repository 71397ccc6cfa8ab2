/*
 * Makes a pressed-state selector from one drawable resource, darkening the pressed copy with a
 * translucent black filter.
 */
package com.oblalio.mmv.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.oblalio.mmv.comm.CommUtils;

public class DrawableUtils {
	/**
	 * A selector of the drawable that is darkened by the given share (0..1) while pressed.
	 */
	public static Drawable createSelectorDrawable(Context context, int drawableRes, float darken) {
		Drawable normal = CommUtils.getDrawableCompat(context, drawableRes);
		// mutate gives this copy its own state, so the colour filter doesn't darken the normal
		// drawable too.
		Drawable pressed = CommUtils.getDrawableCompat(context, drawableRes).mutate();
		// e.g. darken 0.3 gives alpha 76 of black, drawn only over the drawable's own pixels.
		pressed.setColorFilter(Color.argb((int) (255 * darken), 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
		StateListDrawable selector = new StateListDrawable();
		// The pressed state goes first: the first matching entry wins, and the empty set matches
		// always.
		selector.addState(new int[] { android.R.attr.state_pressed }, pressed);
		selector.addState(new int[] {}, normal);
		return selector;
	}
}
