/*
 * Runs StatisticsServices against the stub server. Recorded analytics events are uploaded when the
 * immediate-report broadcast arrives and are removed from the SQLite store once acknowledged. A
 * rejected batch loses only its bad rows. The hourly alarm announces a newer version that was
 * cached earlier. Every wait uses untilDue, so only work already due and the server's answers move
 * the test forward.
 */
package com.oblalio.mmv.comm.statistics.services;

import static com.oblalio.mmv.aini.Await.untilDue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.comm.statistics.model.StatisticsRecord;
import com.oblalio.mmv.comm.statistics.store.sqlite.SqliteStatisticsStore;
import com.oblalio.mmv.comm.util.Analytics;
import com.oblalio.mmv.setting.update.CappUpdate;
import com.oblalio.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatisticsServicesTest {

	private Application app;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		// CappUpdate.versionBean is static; clearing it before each test keeps one test's version
		// info out of the next.
		CappUpdate.versionBean = null;
	}

	@Test
	public void recordedEventsAreUploadedAndAcknowledgedRowsDeleted() throws Exception {
		Analytics.recordEvent(app, "402", "10001", "501.8");
		// The service is created before the broadcast so it exists to receive it.
		Robolectric.buildService(StatisticsServices.class).create();
		app.sendBroadcast(new Intent("com.oblalio.mmv.immediately_report_ation"));
		untilDue(() -> SqliteStatisticsStore.getInstance().load(app).isEmpty());
		boolean stored = false;
		// The recorded id, action and value must appear together in one stored record, in that
		// order, with null in the field recordEvent was not given.
		for (Object rec : ((Map<?, ?>) StubServer.db().get("stats")).values()) {
			stored |= String.valueOf(rec).contains("^402^null^10001^501.8^");
		}
		assertTrue(stored);
	}

	@Test
	public void rejectedBatchDropsBadRowsAndLaterUploadsTheRest() throws Exception {
		// The row with the empty event id goes in first, then a valid one, so the batch holds both
		// a bad row and a good one.
		Analytics.onEvent(app, "");
		Analytics.onEvent(app, "300");
		Robolectric.buildService(StatisticsServices.class).create();
		app.sendBroadcast(new Intent("com.oblalio.mmv.immediately_report_ation"));
		// Once the empty-id row is gone, the valid 300 row must still be in the store, and the
		// second report then uploads it.
		untilDue(() -> !actionIds().contains(""));
		assertTrue(actionIds().contains("300"));
		app.sendBroadcast(new Intent("com.oblalio.mmv.immediately_report_ation"));
		untilDue(() -> SqliteStatisticsStore.getInstance().load(app).isEmpty());
	}

	@Test
	public void hourlyAlarmAnnouncesAKnownNewVersion() throws Exception {
		PrefsHelper.saveComm(app, "server_version_code", "139");
		PrefsHelper.saveComm(app, "139_new_version_json", "{\"status\":0,\"content\":{\"base_info\":{\"app_version_inner\":\"139\",\"status\":\"0\"}}}");
		PrefsHelper.saveHome(app, "alarm_first_time", "" + (System.currentTimeMillis() - 2 * 3600 * 1000));
		Robolectric.buildService(StatisticsServices.class).create();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
		assertEquals(3600 * 1000, alarm.getIntervalMs());
		// The alarm repeats every hour on elapsed realtime, and its first trigger is more than 11
		// hours ahead. The test fires it directly instead of moving the clock.
		assertTrue(alarm.getTriggerAtMs() > SystemClock.elapsedRealtime() + 11 * 3600 * 1000);
		alarm.operation.send();
		untilDue(() -> {
			for (Intent sent : shadowOf(app).getBroadcastIntents()) {
				if ("update_app_broadcast".equals(sent.getAction())) return true;
			}
			return false;
		});
		// Handling the alarm also marks the update check as done with "ok".
		assertEquals("ok", PrefsHelper.getHome(app, "check_cappupdate_flag"));
	}

	/**
	 * Lists the action ids of the rows still in the store, in load order.
	 */
	private List<String> actionIds() {
		List<String> ids = new ArrayList<String>();
		for (StatisticsRecord record : SqliteStatisticsStore.getInstance().load(app)) {
			ids.add(record.getActionId());
		}
		return ids;
	}

}
