/*
 * Checks DeviceUtils.md5 against the known digest of "abc", checks that random tokens are 32
 * lowercase hex characters and differ from call to call, and checks that StorageUtils makes a .jpg
 * file.
 */
package com.oblalio.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	@Test
	public void md5GivesTheDigestAndTheTokensAndPictureFilesThatRestOnIt() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", DeviceUtils.md5("abc"));
		String token = DeviceUtils.getRandomToken();
		assertTrue(token.matches("[0-9a-f]{32}"));
		assertNotEquals(token, DeviceUtils.getRandomToken());
		String path = StorageUtils.createImageFilePath();
		assertTrue(path.endsWith(".jpg"));
		// isFile shows that the file exists on disk, not only that a path with the right name was
		// returned.
		assertTrue(new File(path).isFile());
	}
}
