/*
 * Draws a GradientTextView into an off-screen bitmap and passes if at least one pixel is painted.
 */
package com.oblalio.mmv.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GradientTextViewTest {

	@Test
	public void theGradientTextIsDrawn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GradientTextView view = new GradientTextView(activity, Robolectric.buildAttributeSet().build());
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		// Gives the view a fixed 400 by 100 size that matches the bitmap below.
		view.layout(0, 0, 400, 100);
		Bitmap bitmap = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int painted = 0;
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 100; y++) {
				// Zero is fully transparent, the bitmap's starting value, so any other pixel was
				// painted by the view.
				if (bitmap.getPixel(x, y) != 0) {
					painted++;
				}
			}
		}
		assertTrue(painted > 0);
	}
}
