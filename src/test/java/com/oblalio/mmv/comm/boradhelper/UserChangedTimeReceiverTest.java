/*
 * Sends the system's time-changed broadcast and checks that the app resyncs with the stub server.
 * It waits for the effective flag in the comm preferences, then requires TimeSync's server time to
 * be within 5 seconds of the real clock.
 */
package com.oblalio.mmv.comm.boradhelper;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.aini.Await;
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
		// untilDue keeps the looper clock still, so only the broadcast and the server's answer
		// move things forward.
		Await.untilDue(() -> "true".equals(PrefsHelper.getComm(app, "effective")));
		assertTrue(Math.abs(TimeSync.getInstance(app).getServerTime() - Instant.now().toEpochMilli()) < 5000);
	}
}
