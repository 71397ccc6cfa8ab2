package com.oblalio.mmv.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.mmv.comm.util.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WemeApplicationTest {

	@Test
	public void startPreparesTheContextImagesAndScreenSizes() {
		assertSame(RuntimeEnvironment.getApplication(), WemeApplication.appContext);
		assertEquals("10001", AppConfig.CHANNEL_ID);
		assertTrue(ImageLoader.getInstance().isInited());
		int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, ImageUtils.screenWidth);
		assertTrue(ImageUtils.counterC > 0 && ImageUtils.counterE > 0 && ImageUtils.iconSize > 0 && ImageUtils.headPhotoHeight > 0);
		assertEquals(ImageUtils.photoItemWidth, ImageUtils.gridPhotoWidth);
	}
}
