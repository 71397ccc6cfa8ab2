// Stand-in for the WeChat, QQ and Weibo sign-in HTTP APIs (token and profile), scheme in StubServer's header.
package com.oblalio.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

class Providers {

	/** N from a code: the text after "-code-", else the whole code. */
	static String nameOfCode(String code) {
		int i = code == null ? -1 : code.indexOf("-code-");
		return i < 0 ? code : code.substring(i + 6);
	}

	/** N from "P-kind-N", or null when the value is not of that form. */
	static String nameOf(String value, String prefix) {
		return value != null && value.startsWith(prefix) && value.length() > prefix.length() ? value.substring(prefix.length()) : null;
	}

	static boolean female(String n) {
		return (n.hashCode() & 1) == 0;
	}

	static String answer(String host, String path, Map<String, String> q) {
		Map<String, Object> r = new LinkedHashMap<>();
		if (host.equals("api.weixin.qq.com")) {
			// The name N from the code decides the tokens and openid, so any code containing
			// "-code-" signs in, unlike WeChat, which accepts only codes it issued itself.
			String n = path.endsWith("/access_token") ? nameOfCode(q.get("code"))
					: path.endsWith("/refresh_token") ? nameOf(q.get("refresh_token"), "wx-refresh-")
					: path.endsWith("/userinfo") ? nameOf(q.get("access_token"), "wx-token-") : null;
			if (n == null || n.isEmpty() || path.endsWith("/userinfo") && !("wx-" + n).equals(q.get("openid"))) {
				r.put("errcode", 40001);
				r.put("errmsg", "invalid credential");
			} else if (path.endsWith("/userinfo")) {
				r.put("openid", "wx-" + n);
				r.put("nickname", n);
				r.put("sex", female(n) ? 2 : 1);
				r.put("headimgurl", StubServer.HOST + "img/wx-" + n + ".png");
				r.put("unionid", "union-" + n);
			} else {
				r.put("access_token", "wx-token-" + n);
				r.put("expires_in", 7200);
				r.put("refresh_token", "wx-refresh-" + n);
				r.put("openid", "wx-" + n);
				r.put("scope", "snsapi_userinfo");
				r.put("unionid", "union-" + n);
			}
			return Json.write(r);
		}
		if (host.equals("graph.qq.com")) {
			String n = nameOf(q.get("access_token"), "qq-token-");
			if (path.endsWith("/oauth2.0/me")) {
				if (n == null) return "callback( {\"error\":100016,\"error_description\":\"access token check failed\"} );";
				// client_id is always empty here, whereas QQ's me endpoint returns the app's id in
				// that field.
				r.put("client_id", "");
				r.put("openid", "qq-" + n);
				r.put("unionid", "union-" + n);
				return "callback( " + Json.write(r) + " );";
			}
			if (path.endsWith("/user/get_simple_userinfo") || path.endsWith("/user/get_user_info")) {
				if (n == null || !("qq-" + n).equals(q.get("openid"))) {
					r.put("ret", 100016);
					r.put("msg", "access token check failed");
				} else {
					r.put("ret", 0);
					r.put("msg", "");
					r.put("nickname", n);
					r.put("gender", female(n) ? "女" : "男");
					r.put("figureurl_qq_2", StubServer.HOST + "img/qq-" + n + ".png");
				}
				return Json.write(r);
			}
			return null;
		}
		if (host.equals("api.weibo.com")) {
			if (path.endsWith("/oauth2/default.html")) return "<html><body>weibo</body></html>";
			String n = path.endsWith("/oauth2/access_token") ? nameOfCode(q.get("code"))
					: path.endsWith("/2/users/show.json") ? nameOf(q.get("access_token"), "wb-token-") : null;
			if (n == null || n.isEmpty() || path.endsWith("/show.json") && !("wb-" + n).equals(q.get("uid"))) {
				r.put("error", "invalid_access_token");
				r.put("error_code", 21332);
			} else if (path.endsWith("/show.json")) {
				r.put("idstr", "wb-" + n);
				r.put("screen_name", n);
				r.put("gender", female(n) ? "f" : "m");
				r.put("description", "");
				r.put("avatar_hd", StubServer.HOST + "img/wb-" + n + ".png");
			} else {
				r.put("access_token", "wb-token-" + n);
				r.put("expires_in", 157679999);
				r.put("uid", "wb-" + n);
			}
			return Json.write(r);
		}
		if (host.equals("www.licence.example")) {
			return "<html><body><h1>Licence agreement</h1><p>Test server copy.</p></body></html>";
		}
		return null;
	}
}
