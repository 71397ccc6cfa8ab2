package com.oblalio.sdk.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherUtilTest {

	@Test
	public void decryptUndoesEncryptOnlyWithTheSameKey() throws Exception {
		String json = "{\"status\":0,\"content\":\"中文 & =\"}";
		String sealed = CipherUtil.encrypt("k1", json);
		assertFalse(sealed.contains("status"));
		assertEquals(json, CipherUtil.decrypt("k1", sealed));
		String other;
		try {
			other = CipherUtil.decrypt("k2", sealed);
		} catch (Exception e) {
			other = null;
		}
		assertNotEquals(json, other);
	}
}
