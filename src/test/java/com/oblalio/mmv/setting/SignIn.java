/*
 * Shared helpers for tests: they sign a user in through the app's own request path, read and
 * change the stub server's data and request log, read toasts and strings, and put pictures on the
 * device. as() sends the login request through the app's request helper, stores the reply the way
 * the app does and waits until the user's row can be read back, so later code finds a signed-in
 * user. sent() and lastCall() filter the server's request log by class and command. pictures()
 * writes PNG files and backs them with the Media provider, whose static path list is rewritten on
 * each call.
 */
package com.oblalio.mmv.setting;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.Await;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.cache.UserInfoDao;
import com.oblalio.mmv.comm.util.HttpRequestHelper;
import com.oblalio.mmv.comm.util.UrlUtils;
import com.oblalio.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Test session: a WeChat account signed in the way the login reply is stored, and what the server and toasts show. */
public final class SignIn {

	/**
	 * Starts the server if needed, because tests may call this before any other setup.
	 */
	public static UserInfoBean as(String account) throws Exception {
		StubServer.ensureStarted();
		final Context context = RuntimeEnvironment.getApplication();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("type", "1");
		// The nickname is the account with its first three characters dropped, so "wx-rich"
		// becomes "rich".
		params.put("nickname", account.substring(3));
		final UserInfoBean me = UserInfoBean.getUserInfoBenaJson(context, send(100, 100, params), "", true);
		UserInfoDao.saveUserInfo(context, me, 1);
		// The save completes asynchronously; returning before the row exists would leave screens
		// without a signed-in user.
		Await.until("the user's row", () -> UserInfoDao.getUserInfo(context, me.getUserId()) != null);
		return me;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> serverUser(String userId) {
		// Returns the server's live map, so a put on it changes what the server answers next.
		return (Map<String, Object>) ((Map<String, Object>) StubServer.db().get("users")).get(userId);
	}

	/** The params of each dispatch call "C/N" the server got, oldest first. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> sent(String cmd) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, Object> r : StubServer.requests()) {
			// Builds "class/cmd" from the logged request, so "3700/3704" matches class 3700,
			// command 3704.
			if (cmd.equals(r.get("v_class") + "/" + r.get("v_cmd"))) {
				found.add((Map<String, String>) r.get("params"));
			}
		}
		return found;
	}

	/** The params of the last dispatch call C/N the server got, or null. */
	public static Map<String, String> lastCall(String c, String n) {
		List<Map<String, String>> found = sent(c + "/" + n);
		// The last entry in the list is the newest call.
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	/** Sends a request as the app's helpers do and returns the reply. */
	public static String send(int vClass, int vCmd, HashMap<String, Object> params) {
		// Goes through the same URL builder and helper as the app, so the server logs the call
		// like any other.
		return HttpRequestHelper.sendRequest(null, UrlUtils.buildDispatchUrl(vClass, vCmd), params);
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	public static String toast() {
		// The toast text lives in the custom layout's R.id.toast_txt; null when no toast or no
		// view has been shown.
		View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
		return view == null ? null : ((TextView) view.findViewById(R.id.toast_txt)).getText().toString();
	}

	/** Puts n pictures (PNG, 64 x 48) on the device and in the media store, newest last; returns their paths. */
	public static ArrayList<String> pictures(int n) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
		dir.mkdirs();
		// The list is static and shared with the provider, so each call first drops the paths of
		// earlier calls.
		Media.paths.clear();
		for (int i = 0; i < n; i++) {
			File file = new File(dir, "p" + i + ".png");
			javax.imageio.ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
			// Inserting at the front keeps the list newest first: for n = 3 it ends as p2, p1, p0.
			Media.paths.add(0, file.getPath());
		}
		// Registers the provider under the "media" authority so the app's picture queries reach
		// it.
		Robolectric.setupContentProvider(Media.class, "media");
		// A copy, so the caller cannot change what the provider serves.
		return new ArrayList<String>(Media.paths);
	}

	/** The device's media store: the pictures' paths, newest first. */
	public static class Media extends ContentProvider {
		/**
		 * Filled by pictures() and read by the provider instance that Robolectric creates, hence
		 * static.
		 */
		static final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each row carries only the path, so the caller's projection must name exactly one
			// column.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String path : paths) {
				// With selection args, only paths starting with the first arg with its "%"
				// wildcards removed are returned; without args every path is.
				if (args == null || path.startsWith(args[0].replace("%", ""))) {
					cursor.addRow(new Object[] {path});
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
