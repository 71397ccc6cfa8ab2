package com.oblalio.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.junit.BeforeClass;
import org.junit.Test;

/** Server rules that no app screen can drive: malformed statistics rows and per-minute call billing. */
public class StubServerTest {

	@BeforeClass
	public static void start() {
		StubServer.ensureStarted();
	}

	private static String post(int c, int m, String body) throws Exception {
		HttpsURLConnection conn = (HttpsURLConnection) new URL("https://server.example/1.0.0/dispatch.php?v_class=" + c + "&v_cmd=" + m).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(body.getBytes("UTF-8"));
		InputStream in = new GZIPInputStream(conn.getInputStream());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0; ) out.write(b);
		return out.toString("UTF-8");
	}

	@Test
	public void statisticsBatchAcknowledgesWellFormedRowsAndNamesTheRest() throws Exception {
		String good = "3^t^r^did^eq^u^2^9^100^p^o^ok^1.0.0^8^1^^i^m^s^a|";
		assertTrue(post(700, 700, "&batch_tracker=" + URLEncoder.encode(good, "UTF-8")).startsWith("{\"status\":0,\"id\":700,\"content\":[\"3\"]"));
		String reply = post(700, 700, "&batch_tracker=" + URLEncoder.encode(good + "4^broken|", "UTF-8"));
		assertTrue(reply, reply.startsWith("{\"status\":-1,\"id\":700.1,") && reply.contains("\"description\":\"[\\\"4\\\"]\""));
	}

	@Test
	public void callIsBilledPerStartedMinuteAndNeverBeyondTheBalance() throws Exception {
		String rich = "&userid=10010&token_id=tk-10010";
		long before = (Long) Backend.user(StubServer.db(), "10010").get("total_treasure");
		String uuid = post(500, 501, rich + "&type=1&call_userid=10001").replaceAll(".*\"videocall_uuid\":\"([^\"]+)\".*", "$1");
		post(500, 501, rich + "&type=2&call_userid=10001&videocall_uuid=" + uuid + "&wy_videocall_uuid=7&idx=1");
		post(500, 501, rich + "&type=3&call_userid=10001&videocall_uuid=" + uuid + "&wy_videocall_uuid=7");
		assertEquals(before - 200 * 100, (long) (Long) Backend.user(StubServer.db(), "10010").get("total_treasure"));
		assertTrue(post(500, 501, rich + "&type=3&call_userid=10001&videocall_uuid=" + uuid).contains("\"id\":\"501.4\""));
	}
}
