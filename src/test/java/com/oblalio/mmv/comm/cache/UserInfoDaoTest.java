/*
 * Saves a user without a signature through UserInfoDao and reads the user back by id. The missing
 * signature must come back as an empty string, not null.
 */
package com.oblalio.mmv.comm.cache;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.oblalio.mmv.aini.Await;
import com.oblalio.mmv.comm.bean.UserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInfoDaoTest {

	@Test
	public void aUserWithoutASignatureIsReadBackWithAnEmptyOne() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		UserInfoBean bean = new UserInfoBean();
		bean.setUserId("4301");
		bean.setNickname("plain");
		bean.setHeadSmallUrl("");
		UserInfoDao.saveUserInfo(context, bean, 1);
		// The test polls until the row can be read, rather than reading right after the save,
		// before it checks any field.
		Await.until("the user's row", () -> UserInfoDao.getUserInfo(context, "4301") != null);
		assertEquals("", UserInfoDao.getUserInfo(context, "4301").getSignature());
	}
}
