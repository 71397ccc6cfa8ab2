package com.oblalio.mmv.comm.boradhelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.comm.util.TimeSync;
import com.oblalio.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;

@RunWith(RobolectricTestRunner.class)
public class UserChangedTimeReceiverTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Test
	public void clockChangeResyncsWithTheServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		for (int i = 0; i < 200 && !"true".equals(PrefsHelper.getComm(app, "effective")); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("true".equals(PrefsHelper.getComm(app, "effective")));
		assertTrue(Math.abs(TimeSync.getInstance(app).getServerTime() - Instant.now().toEpochMilli()) < 5000);
	}
}
