package com.oblalio.mmv.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChronometerViewTest {

	@Test
	public void countsDownEachSecondFromBaseToZeroAndStopResetGoesBackToBase() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ChronometerView timer = new ChronometerView(activity);
		activity.setContentView(timer);

		timer.setBaseSeconds(3600);
		timer.start();
		assertEquals("1:00:00", timer.getText().toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("59:59", timer.getText().toString());

		timer.stop();
		timer.reset();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("1:00:00", timer.getText().toString());
		timer.resume();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("59:58", timer.getText().toString());

		timer.setBaseSeconds(2);
		timer.start();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("00:00", timer.getText().toString());
	}
}
