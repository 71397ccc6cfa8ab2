/*
 * Drives HttpHelper's text fetch, encrypted post and file download, first against a port where
 * requests fail and then against the stub server. Every callback appends a ';'-terminated entry to
 * calls. Each step waits until the number of entries grows, so the final string fixes both which
 * hook ran and the order of the hooks.
 */
package com.oblalio.device;

import static org.junit.Assert.assertEquals;

import com.oblalio.callback.ErrorListener;
import com.oblalio.callback.ResultListener;
import com.oblalio.callback.StatusListener;
import com.oblalio.mmv.aini.Await;
import com.oblalio.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

/** A request that fails reaches the hook each listener's implementers treat as the failure. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
	/**
	 * Nothing is expected to listen on port 1 of localhost, so every request sent there ends in
	 * its failure hook.
	 */
	private static final String DOWN = "http://localhost:1/";
	private final StringBuilder calls = new StringBuilder();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void failedRequestsReachTheFailureHooks() throws Exception {
		HttpHelper.getTextAsync(DOWN + "version.txt", new ErrorListener() {
			public void onError() {
				calls.append("text failed;");
			}

			public void onResponse(String body) {
				calls.append("text " + body + ";");
			}
		});
		awaitCalls(1);
		HttpHelper.SecureHttp.postEncryptedAsync("https://localhost:1/dispatch.php", new HashMap<String, Object>(), null, new StatusListener() {
			public void onError() {
				calls.append("post failed;");
			}

			public void onStatus(String body) {
				calls.append("post " + body + ";");
			}
		});
		awaitCalls(2);
		download(DOWN + "a.apk", tmp.getRoot() + "/a.apk", false);
		awaitCalls(3);
		assertEquals("text failed;post failed;download failed;", calls.toString());
	}

	@Test
	public void cancelledDownloadFailsAndTheNextOneFetchesTheWholeFile() throws Exception {
		StubServer.ensureStarted();
		String path = tmp.getRoot() + "/b.apk";
		// This listener reports cancelled, so this download must end in onFailure. The next run,
		// not cancelled, must then write the whole body rather than build on what the first run
		// left.
		download(StubServer.HOST + "apk/b.apk", path, true);
		awaitCalls(1);
		download(StubServer.HOST + "apk/b.apk", path, false);
		awaitCalls(2);
		assertEquals("download failed;download done;", calls.toString());
		// The stub's body names the path it served, so matching the body shows the file came from
		// this URL in full.
		assertEquals("stub apk /1.0.0/apk/b.apk", new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
	}

	private void download(String url, String path, final boolean cancelled) {
		HttpHelper.downloadFile(url, path, new ResultListener() {
			public void onFailure() {
				calls.append("download failed;");
			}

			public void onProgress(long progress, long totalSize) {
			}

			public void onResult(String path) {
				calls.append("download done;");
			}

			public boolean isCancelled() {
				return cancelled;
			}
		});
	}

	private void awaitCalls(int n) throws Exception {
		// split with limit -1 keeps the trailing empty piece, so k entries give k+1 pieces. After
		// "text failed;" the length is 2 > 1, so awaitCalls(1) returns. untilDue runs only
		// main-looper work that is already due.
		Await.untilDue(() -> calls.toString().split(";", -1).length > n);
	}
}
