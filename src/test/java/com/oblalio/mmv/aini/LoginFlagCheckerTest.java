package com.oblalio.mmv.aini;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.oblalio.device.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginFlagCheckerTest {
	@Test
	public void loginFlagZeroMeansSignedIn() {
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(LoginFlagChecker.isLoggedOut(context));
		PrefsHelper.saveInit(context, "login_flag", "0");
		assertTrue(LoginFlagChecker.isLoggedOut(context));
		PrefsHelper.saveInit(context, "login_flag", "1");
		assertFalse(LoginFlagChecker.isLoggedOut(context));
	}
}
