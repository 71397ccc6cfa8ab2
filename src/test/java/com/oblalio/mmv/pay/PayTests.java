package com.oblalio.mmv.pay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.util.HttpRequestHelper;
import com.oblalio.mmv.comm.util.UrlUtils;
import com.oblalio.stubserver.StubServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the pay tests. */
final class PayTests {

	/** Signs in the seeded customer "Rich" (user 10010) the way the login reply is cached. */
	static Context signIn() {
		Context context = RuntimeEnvironment.getApplication();
		StubServer.ensureStarted();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account", "wx-rich");
		params.put("type", "1");
		UserInfoBean.getUserInfoBenaJson(context, HttpRequestHelper.sendRequest(null, UrlUtils.buildDispatchUrl(100, 100), params), "", true);
		return context;
	}

	/** Sends a request as the app's helpers do and returns the reply. */
	static String send(int vClass, int vCmd, HashMap<String, Object> params) {
		return HttpRequestHelper.sendRequest(null, UrlUtils.buildDispatchUrl(vClass, vCmd), params);
	}

	static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Runs the main looper until the condition holds (the server answers on other threads). */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_txt)).getText().toString();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The params of each dispatch request v_class/v_cmd the server got, oldest first. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> sent(String cmd) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : StubServer.requests()) {
			if (cmd.equals(r.get("v_class") + "/" + r.get("v_cmd"))) {
				found.add((Map<String, Object>) r.get("params"));
			}
		}
		return found;
	}
}
