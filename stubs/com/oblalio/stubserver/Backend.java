// Stand-in for the app's backend rules (dispatch.php v_class/v_cmd), kept in memory; called with the db map locked.
package com.oblalio.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
class Backend {
	/** A failed call: the reply carries this id ("108.2", ...) and description. */
	static class Fail extends RuntimeException {
		final String id;

		Fail(String id, String description) {
			super(description);
			this.id = id;
		}
	}

	interface Cmd {
		Object run(Map<String, Object> db, Map<String, String> p, Map<String, Object> me);
	}

	/** Commands that answer without a signed-in user. */
	private static final Set<String> OPEN = new LinkedHashSet<>(java.util.Arrays.asList(
			"100/100", "100/101", "100/104", "100/106", "100/109", "100/110", "100/119", "0/119", "700/700",
			"300/300", "300/301", "300/302", "300/303", "300/304", "300/305"));
	/** Fields kept by the server only. */
	private static final Set<String> PRIVATE = new LinkedHashSet<>(java.util.Arrays.asList(
			"account", "tokens", "wy_token", "photos", "covers", "created", "unionid"));
	private static final Map<String, Cmd> CMDS = new HashMap<>();
	/** The RSA key (PKCS#8, Base64) handed out with orders; the app signs Alipay order text with it. */
	private static final String RSA_KEY = rsaKey();

	private static String rsaKey() {
		try {
			java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			return java.util.Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, Object> seed(String json) {
		Map<String, Object> s = (Map<String, Object>) Json.parse(json);
		Map<String, Object> db = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
		Map<String, Object> users = new LinkedHashMap<>();
		for (Object o : (List<Object>) s.get("users")) {
			Map<String, Object> u = newUser((Map<String, Object>) o);
			u.put("covers", urls((List<Object>) u.get("covers")));
			u.put("photos", urls((List<Object>) u.get("photos")));
			// a seeded user's first token is "tk-<userid>", so a run may start signed in
			((List<Object>) u.get("tokens")).add("tk-" + u.get("userid"));
			users.put((String) u.get("userid"), u);
		}
		db.put("users", users);
		for (String k : new String[] {"banners", "gifts", "recharge", "reward"}) {
			for (Object o : (List<Object>) s.get(k)) {
				Map<String, Object> m = (Map<String, Object>) o;
				if (m.get("icon") instanceof String && !((String) m.get("icon")).startsWith("http")) m.put("icon", StubServer.HOST + m.get("icon"));
			}
			db.put(k, s.get(k));
		}
		Map<String, Object> v = (Map<String, Object>) s.get("version");
		v.put("apk_url", StubServer.HOST + v.get("apk_url"));
		db.put("version", v);
		db.put("sensitive", s.get("sensitive"));
		db.put("call_time_limit", s.get("call_time_limit"));
		for (String k : new String[] {"requests", "calls", "trades", "scores", "feedback", "reports", "screenshots", "uploads"}) {
			db.put(k, new ArrayList<Object>());
		}
		for (String k : new String[] {"follows", "blacklist"}) {
			db.put(k, new LinkedHashSet<String>());
		}
		for (String k : new String[] {"orders", "files", "stats", "signs"}) {
			db.put(k, new LinkedHashMap<String, Object>());
		}
		db.put("seq", 20000L);
		return db;
	}

	private static List<Object> urls(List<Object> l) {
		List<Object> r = new ArrayList<>();
		for (Object o : l) r.add(StubServer.HOST + o);
		return r;
	}

	/** A user with every field the app reads, defaults first, the given values on top. */
	private static Map<String, Object> newUser(Map<String, Object> given) {
		Map<String, Object> u = new LinkedHashMap<>();
		for (String k : new String[] {"userid", "avatar", "nickname", "signature", "gender", "introduction", "official_cert_info", "channel_id",
				"xz", "answer_rate", "height", "weight", "country", "province", "city", "xx_tag", "account", "unionid"}) {
			u.put(k, "");
		}
		for (String k : new String[] {"user_type", "official_cert_status", "total_treasure", "charm_value", "consume_value", "total_consume",
				"user_status", "m_fee", "open_close_status", "official_status", "nodisturb_status", "age", "star_number"}) {
			u.put(k, 0L);
		}
		u.put("covers", new ArrayList<Object>());
		u.put("photos", new ArrayList<Object>());
		u.put("tokens", new ArrayList<Object>());
		u.put("wy_token", "");
		u.put("last_login_time", System.currentTimeMillis());
		u.put("created", System.currentTimeMillis());
		for (Map.Entry<String, Object> e : given.entrySet()) {
			u.put(e.getKey(), e.getValue() instanceof Integer ? Long.valueOf((Integer) e.getValue()) : e.getValue());
		}
		String id = (String) u.get("userid");
		u.put("wy_accid", "wy" + id);
		u.put("idx", id);
		if ("".equals(u.get("avatar"))) u.put("avatar", StubServer.HOST + "img/avatar-" + id + ".png");
		return u;
	}

	static Object dispatch(Map<String, Object> db, String cmd, Map<String, String> p) {
		Map<String, Object> r = new LinkedHashMap<>();
		try {
			Cmd c = CMDS.get(cmd);
			if (c == null) throw new Fail(cmd.replace('/', '.') + ".0", "unknown command");
			if (cmd.equals("3700/3709")) {
				// the withdrawal form sends these four Base64-encoded
				for (String k : new String[] {"userid", "cash", "name", "ali_account"}) {
					p.put(k, p.get(k) == null ? "" : new String(java.util.Base64.getDecoder().decode(p.get(k)), java.nio.charset.StandardCharsets.UTF_8));
				}
			}
			Map<String, Object> me = user(db, p.get("userid"));
			boolean tokenOk = me != null && (!p.containsKey("token_id") || ((List<Object>) me.get("tokens")).contains(p.get("token_id")));
			if (!tokenOk && !OPEN.contains(cmd)) throw new Fail("100.5", "please sign in again");
			Object content = c.run(db, p, tokenOk ? me : null);
			r.put("status", 0);
			r.put("id", Integer.valueOf(cmd.substring(cmd.indexOf('/') + 1)));
			r.put("content", content == null ? new LinkedHashMap<String, Object>() : content);
			r.put("description", "");
		} catch (Fail f) {
			r.put("status", -1);
			// the statistics uploader looks for the raw text "id":700.1
			r.put("id", f.id.equals("700.1") ? (Object) Double.valueOf(700.1) : f.id);
			r.put("content", new LinkedHashMap<String, Object>());
			r.put("description", f.getMessage());
		}
		return r;
	}

	// ---- helpers ----

	static Map<String, Object> user(Map<String, Object> db, String id) {
		return id == null ? null : (Map<String, Object>) ((Map<String, Object>) db.get("users")).get(id);
	}

	private static Map<String, Object> need(Map<String, Object> db, String id, String failId) {
		Map<String, Object> u = user(db, id);
		if (u == null) throw new Fail(failId, "no such user");
		return u;
	}

	private static long num(Object o) {
		if (o instanceof Number) return ((Number) o).longValue();
		try {
			return o == null || o.toString().isEmpty() ? 0 : (long) Double.parseDouble(o.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The balance in the app's unit, coins: total_treasure counts hundredths of a coin (Mine shows it / 100). */
	private static long coins(Map<String, Object> u) {
		return num(u.get("total_treasure")) / 100;
	}

	private static int page(Map<String, String> p, String k, int def) {
		long v = num(p.get(k));
		return v > 0 ? (int) v : def;
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static long next(Map<String, Object> db) {
		long n = num(db.get("seq")) + 1;
		db.put("seq", n);
		return n;
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	private static Set<String> set(Map<String, Object> db, String k) {
		return (Set<String>) db.get(k);
	}

	private static List<Map<String, Object>> list(Map<String, Object> db, String k) {
		return (List<Map<String, Object>>) db.get(k);
	}

	private static <T> List<T> slice(List<T> all, Map<String, String> p, int limit) {
		int lim = page(p, "limit", limit), from = (page(p, "page", 1) - 1) * lim;
		return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + lim, all.size())));
	}

	private static int count(Map<String, Object> db, String k, String side, String id) {
		int n = 0;
		for (String f : set(db, k)) {
			if (side.equals("to") ? f.endsWith(">" + id) : f.startsWith(id + ">")) n++;
		}
		return n;
	}

	private static boolean camgirl(Map<String, Object> u) {
		long t = num(u.get("user_type"));
		return t == 2 || t == 7;
	}

	/** What a viewer may see of a user, with the counts and relations computed now. */
	static Map<String, Object> pub(Map<String, Object> db, Map<String, Object> u, Map<String, Object> viewer) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : u.entrySet()) {
			if (!PRIVATE.contains(e.getKey())) m.put(e.getKey(), e.getValue());
		}
		String id = (String) u.get("userid"), vid = viewer == null ? "" : (String) viewer.get("userid");
		m.put("covers", Json.write(u.get("covers")));
		m.put("fans_sum", count(db, "follows", "to", id));
		m.put("attention_sum", count(db, "follows", "from", id));
		m.put("attention_status", set(db, "follows").contains(vid + ">" + id) ? 1 : 0);
		m.put("blacklist_status", set(db, "blacklist").contains(vid + ">" + id) ? 1 : 0);
		long week = 0, since = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
		for (Map<String, Object> t : list(db, "trades")) {
			if (id.equals(t.get("userid")) && num(t.get("coin")) > 0 && !"recharge".equals(t.get("kind")) && num(t.get("time")) > since) week += num(t.get("coin"));
		}
		m.put("week_treasure", week);
		if (num(u.get("nodisturb_status")) == 1 && num(u.get("user_status")) == 1) m.put("user_status", 3L);
		return m;
	}

	/** Moves coins (positive: in) and writes the movement for the income/expenditure/pay lists. */
	private static Map<String, Object> move(Map<String, Object> db, Map<String, Object> u, long coin, String kind, String other, String ref) {
		long bal = num(u.get("total_treasure")) + coin;
		if (bal < 0) throw new Fail("", "not enough coins");
		u.put("total_treasure", bal);
		if (coin > 0) u.put("charm_value", num(u.get("charm_value")) + coin);
		if (coin < 0 && !kind.equals("withdraw")) {
			u.put("consume_value", num(u.get("consume_value")) - coin);
			u.put("total_consume", num(u.get("total_consume")) - coin);
		}
		Map<String, Object> t = obj("id", String.valueOf(next(db)), "userid", u.get("userid"), "coin", coin, "kind", kind, "other", other,
				"ref", ref, "time", System.currentTimeMillis(), "read", 0, "hidden", false);
		list(db, "trades").add(t);
		return t;
	}

	private static void checkWords(Map<String, Object> db, String text, String failId) {
		for (Object w : (List<Object>) db.get("sensitive")) {
			if (text.toLowerCase().contains(String.valueOf(w))) throw new Fail(failId, "sensitive word");
		}
	}

	private static Map<String, Object> call(Map<String, Object> db, Map<String, String> p, Map<String, Object> me) {
		for (Map<String, Object> c : list(db, "calls")) {
			if (c.get("videocall_uuid").equals(p.get("videocall_uuid"))
					&& (me.get("userid").equals(c.get("caller")) || me.get("userid").equals(c.get("callee")))) return c;
		}
		throw new Fail("501.1", "no such call");
	}

	/** Pays an order once: its coins go to the buyer (its price in fen, in hundredths of a coin). */
	static boolean pay(Map<String, Object> db, String uuid) {
		Map<String, Object> o = (Map<String, Object>) ((Map<String, Object>) db.get("orders")).get(uuid);
		if (o == null || "1".equals(o.get("order_status"))) return false;
		o.put("order_status", "1");
		Map<String, Object> u = user(db, (String) o.get("userid"));
		u.put("total_treasure", num(u.get("total_treasure")) + num(o.get("order_price")));
		for (Map<String, Object> t : list(db, "trades")) {
			if (uuid.equals(t.get("ref"))) t.put("coin", num(o.get("order_price")));
		}
		return true;
	}

	static Object upload(Map<String, Object> db, byte[] file, Map<String, String> q) {
		if (file == null) return obj("status", -1, "cmd", "-1", "content", obj(), "description", "no file");
		String name = "f" + next(db) + ".jpg";
		((Map<String, Object>) db.get("files")).put(name, file);
		Map<String, Object> up = obj("url", StubServer.HOST + "files/" + name, "size", file.length);
		up.putAll(q);
		list(db, "uploads").add(up);
		return obj("status", 0, "cmd", "0", "content", obj("url", up.get("url")), "description", "");
	}

	private static Map<String, Object> login(Map<String, Object> db, Map<String, String> p) {
		String account = p.get("type") + ":" + p.get("account");
		if (p.get("account") == null || p.get("account").isEmpty() || p.get("type") == null) throw new Fail("100.1", "no account");
		Map<String, Object> u = null;
		for (Object o : ((Map<String, Object>) db.get("users")).values()) {
			if (account.equals(((Map<String, Object>) o).get("account"))) u = (Map<String, Object>) o;
		}
		if (u == null) {
			String gender = "1".equals(p.get("gender")) ? "1" : "0";
			u = newUser(obj("userid", String.valueOf(next(db)), "account", account, "nickname", p.get("nickname"),
					"gender", gender, "signature", p.get("signature") == null ? "" : p.get("signature"),
					"avatar", p.get("avatar") == null ? "" : p.get("avatar"), "unionid", p.get("unionid"), "channel_id", String.valueOf(p.getOrDefault("channel_id", ""))));
			((Map<String, Object>) db.get("users")).put((String) u.get("userid"), u);
		}
		String token = "tk" + next(db) + "u" + u.get("userid");
		((List<Object>) u.get("tokens")).add(token);
		u.put("wy_token", "wyt" + next(db));
		u.put("last_login_time", System.currentTimeMillis());
		if (!camgirl(u)) u.put("user_status", 1L);
		Map<String, Object> info = pub(db, u, u);
		info.put("token_id", token);
		info.put("wy_token", u.get("wy_token"));
		return obj("user_info", info);
	}

	private static Map<String, Object> videos(Map<String, Object> db, Map<String, String> p, Map<String, Object> me, String cmd) {
		List<Map<String, Object>> all = new ArrayList<>();
		String vid = me == null ? "" : (String) me.get("userid");
		for (Object o : ((Map<String, Object>) db.get("users")).values()) {
			Map<String, Object> u = (Map<String, Object>) o;
			// 300 followed, 301 recommended, 302 new, 303 charm, 304 consume, 305 wealth
			boolean fit = cmd.equals("300") ? set(db, "follows").contains(vid + ">" + u.get("userid"))
					: cmd.equals("304") ? num(u.get("consume_value")) > 0 : cmd.equals("305") ? num(u.get("total_treasure")) > 0 : camgirl(u);
			if (fit && !set(db, "blacklist").contains(vid + ">" + u.get("userid"))) all.add(u);
		}
		final String key = cmd.equals("301") ? "star_number" : cmd.equals("302") ? "created" : cmd.equals("303") ? "charm_value"
				: cmd.equals("304") ? "consume_value" : cmd.equals("305") ? "total_treasure" : "last_login_time";
		Collections.sort(all, (a, b) -> Long.compare(num(b.get(key)), num(a.get(key))));
		if (cmd.equals("301")) Collections.sort(all, (a, b) -> Long.compare(num(b.get("user_status")) == 1 ? 1 : 0, num(a.get("user_status")) == 1 ? 1 : 0));
		int lim = page(p, "limit", 10);
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> u : slice(all, p, lim)) rows.add(pub(db, u, me));
		Map<String, Object> c = obj("user_info", rows, "base_info", obj("is_more", page(p, "page", 1) * lim < all.size() ? 1 : 0));
		if (cmd.equals("301")) c.put("banner_info", db.get("banners"));
		return c;
	}

	private static Map<String, Object> photos(Map<String, Object> db, Map<String, Object> u, Map<String, String> p) {
		List<Object> all = new ArrayList<>();
		int i = 0;
		for (Object url : (List<Object>) u.get("photos")) all.add(obj("id", ++i, "icon", url, "remark", obj("width", 64, "height", 64)));
		return obj("photo_info", slice(all, p, 16), "base_info", obj("photo_sum", all.size()));
	}

	/** Whether a movement is an income (in) or expenditure row: withdrawals and unpaid orders are neither. */
	private static boolean inOrOut(Map<String, Object> t, boolean in) {
		String k = (String) t.get("kind");
		return !k.equals("withdraw") && !(k.equals("recharge") && num(t.get("coin")) == 0) && (num(t.get("coin")) > 0) == in;
	}

	/**
	 * Income (in) or expenditure rows, newest first, in coins, of the kinds CallRecordViewHolder shows:
	 * 1 call, 3 gift or reward, 4 Alipay and 5 WeChat recharge (paid).
	 */
	private static Map<String, Object> records(Map<String, Object> db, Map<String, String> p, Map<String, Object> me, boolean in) {
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> t : list(db, "trades")) {
			String k = (String) t.get("kind");
			if (!me.get("userid").equals(t.get("userid")) || Boolean.TRUE.equals(t.get("hidden")) || !inOrOut(t, in)) continue;
			Map<String, Object> other = user(db, (String) t.get("other"));
			Map<String, Object> row = other == null ? obj() : pub(db, other, me);
			Map<String, Object> o = (Map<String, Object>) ((Map<String, Object>) db.get("orders")).get(t.get("ref"));
			row.put("adate", t.get("time"));
			row.put("type", k.equals("recharge") ? (num(o.get("order_pay_type")) == 1 ? 4 : 5) : k.startsWith("call") ? 1 : 3);
			row.put("guda_coin", String.valueOf(Math.abs(num(t.get("coin"))) / 100));
			row.put("order_uuid", t.get("ref"));
			rows.add(0, row);
		}
		return obj("record_info", slice(rows, p, 20));
	}

	/** A pay-history row: 1 recharge, 2 reward given, 3 reward got, 4 withdrawal. */
	private static Map<String, Object> trade(Map<String, Object> db, Map<String, Object> t) {
		String k = (String) t.get("kind");
		int type = k.equals("recharge") ? 1 : k.equals("withdraw") ? 4 : num(t.get("coin")) < 0 ? 2 : 3;
		Map<String, Object> o = (Map<String, Object>) ((Map<String, Object>) db.get("orders")).get(t.get("ref"));
		Map<String, Object> remark = obj("order_uuid", t.get("ref"), "pay_type", o == null ? 0 : o.get("order_pay_type"));
		if (type == 4) remark.putAll((Map<String, Object>) t.get("cash"));
		return obj("id", t.get("id"), "adate", time(num(t.get("time"))), "cost", o == null ? "0" : o.get("order_price"),
				"guda_coin", type == 1 ? o.get("coin") : String.valueOf(Math.abs(num(t.get("coin"))) / 100), "type", type, "status", type == 1 ? o.get("order_status") : "0",
				"description", type == 1 ? o.get("order_name") : type == 4 ? "提现" : "打赏", "remark", Json.write(remark), "read_status", t.get("read"));
	}

	private static Map<String, Object> giftInfo(Map<String, Object> db, Map<String, Object> me) {
		return obj("base_info", obj("coin", coins(me), "surplus_coin", coins(me)), "gift_conf", db.get("gifts"));
	}

	private static String sign(Map<String, Object> db, Map<String, Object> me, Map<String, String> p) {
		Object s = ((Map<String, Object>) db.get("signs")).remove(me.get("userid"));
		return s != null && s.equals(p.get("token")) ? null : "bad sign";
	}

	private static Map<String, Object> byId(Map<String, Object> db, Map<String, String> p) {
		Map<String, Object> me = user(db, p.get("userid"));
		if (me == null) throw new Fail("100.5", "please sign in again");
		return me;
	}

	static {
		CMDS.put("100/100", (db, p, me) -> login(db, p));
		CMDS.put("100/101", (db, p, me) -> obj("base_info", obj("version", ((Map<String, Object>) db.get("version")).get("app_version_inner"),
				"call_time_limit", db.get("call_time_limit"))));
		CMDS.put("100/104", (db, p, me) -> obj("file_svr_url", StubServer.HOST + "upload"));
		CMDS.put("100/106", (db, p, me) -> {
			checkWords(db, String.valueOf(p.get("bug_info")) + p.get("contact"), "106.2");
			Map<String, Object> f = new LinkedHashMap<String, Object>(p);
			list(db, "feedback").add(f);
			return null;
		});
		CMDS.put("100/107", (db, p, me) -> {
			if (p.get("avatar") == null || !p.get("avatar").startsWith("http")) throw new Fail("107.1", "bad avatar");
			me.put("avatar", p.get("avatar"));
			return obj("user_info", pub(db, me, me));
		});
		CMDS.put("100/108", (db, p, me) -> {
			String n = p.get("nickname") == null ? "" : p.get("nickname").trim();
			if (n.isEmpty()) throw new Fail("108.1", "empty name");
			checkWords(db, n, "108.3");
			for (Object o : ((Map<String, Object>) db.get("users")).values()) {
				if (o != me && n.equalsIgnoreCase(String.valueOf(((Map<String, Object>) o).get("nickname")))) throw new Fail("108.2", "name taken");
			}
			me.put("nickname", n);
			return obj("user_info", pub(db, me, me));
		});
		CMDS.put("100/112", (db, p, me) -> {
			String s = p.get("signature") == null ? "" : p.get("signature");
			checkWords(db, s, "112.2");
			me.put("signature", s);
			return obj("user_info", pub(db, me, me));
		});
		CMDS.put("100/109", (db, p, me) -> {
			Map<String, Object> u = need(db, p.get("vuserid"), "109.1");
			Map<String, Object> c = photos(db, u, obj2(p, "page", "1"));
			c.put("user_info", pub(db, u, me));
			return c;
		});
		CMDS.put("100/110", (db, p, me) -> photos(db, need(db, p.get("vuserid"), "110.1"), p));
		CMDS.put("100/111", (db, p, me) -> obj("user_info", pub(db, need(db, p.get("other_userid"), "111.1"), me)));
		CMDS.put("100/113", (db, p, me) -> {
			Map<String, Object> u = need(db, p.get("vuserid"), "113.1");
			if (u == me) throw new Fail("113.2", "cannot follow oneself");
			String k = me.get("userid") + ">" + u.get("userid");
			if ("1".equals(p.get("flag"))) set(db, "follows").add(k);
			else set(db, "follows").remove(k);
			return obj("base_info", obj("fans_sum", count(db, "follows", "to", (String) u.get("userid")), "attention_status", set(db, "follows").contains(k) ? 1 : 0));
		});
		CMDS.put("100/114", (db, p, me) -> {
			me.put("nodisturb_status", "1".equals(p.get("status")) ? 1L : 0L);
			return obj("user_info", pub(db, me, me));
		});
		CMDS.put("100/115", (db, p, me) -> {
			for (Object o : ((Map<String, Object>) db.get("users")).values()) {
				if (String.valueOf(((Map<String, Object>) o).get("wy_accid")).equals(p.get("wy_accid"))) return obj("user_info", pub(db, (Map<String, Object>) o, me));
			}
			throw new Fail("115.1", "no such user");
		});
		Cmd version = (db, p, me) -> {
			Map<String, Object> v = new LinkedHashMap<>((Map<String, Object>) db.get("version"));
			if (num(v.get("app_version_inner")) < num(p.get("app_version_inner"))) throw new Fail("119.1", "no newer version");
			for (Map.Entry<String, Object> e : v.entrySet()) e.setValue(String.valueOf(e.getValue()));
			return obj("base_info", v);
		};
		CMDS.put("100/119", version);
		CMDS.put("0/119", version);
		CMDS.put("100/122", (db, p, me) -> {
			need(db, p.get("vuserid"), "122.1");
			checkWords(db, String.valueOf(p.get("content")), "122.2");
			list(db, "reports").add(obj("from", me.get("userid"), "vuserid", p.get("vuserid"), "type", p.get("type"), "mobile", p.get("mobile"), "content", p.get("content")));
			return null;
		});
		CMDS.put("100/123", (db, p, me) -> {
			need(db, p.get("vuserid"), "123.1");
			list(db, "reports").add(obj("from", me.get("userid"), "vuserid", p.get("vuserid"), "wy_videocall_uuid", p.get("wy_videocall_uuid"), "type", "call"));
			return null;
		});
		CMDS.put("100/124", (db, p, me) -> {
			Map<String, Object> u = need(db, p.get("vuserid"), "124.1");
			String k = me.get("userid") + ">" + u.get("userid");
			if ("1".equals(p.get("type"))) set(db, "blacklist").add(k);
			else set(db, "blacklist").remove(k);
			return obj("base_info", obj("blacklist_status", set(db, "blacklist").contains(k) ? 1 : 0));
		});
		for (String c : new String[] {"300", "301", "302", "303", "304", "305"}) {
			CMDS.put("300/" + c, (db, p, me) -> videos(db, p, me, c));
		}
		// ---- pay ----
		CMDS.put("400/400", (db, p, me) -> {
			// a coin a yuan: the price in fen is what total_treasure (hundredths of a coin) gains once paid
			long price = num(p.get("order_price")), coin = price / 100;
			if (price <= 0) throw new Fail("400.1", "no amount");
			String uuid = "OD" + System.currentTimeMillis() + next(db);
			Map<String, Object> o = obj("order_uuid", uuid, "order_name", p.get("order_name"), "order_description", p.get("order_description"),
					"order_status", "0", "coin", String.valueOf(coin), "order_time", time(System.currentTimeMillis()),
					"order_price", p.get("order_price"), "order_pay_type", num(p.get("order_pay_type")), "userid", me.get("userid"));
			((Map<String, Object>) db.get("orders")).put(uuid, o);
			// listed in the pay history at once, unpaid; its coins come with the payment
			list(db, "trades").add(obj("id", String.valueOf(next(db)), "userid", me.get("userid"), "coin", 0L, "kind", "recharge", "other", "",
					"ref", uuid, "time", System.currentTimeMillis(), "read", 0, "hidden", false));
			Map<String, Object> info = new LinkedHashMap<>(o);
			info.remove("userid");
			info.putAll(obj("order_param", "out_trade_no=" + uuid + "&total_fee=" + p.get("order_price"), "rsa_private", RSA_KEY, "appid", "stub-app",
					"partnerid", "stub-partner", "prepayid", "pp" + uuid, "noncestr", Long.toHexString(next(db) * 7919), "timestamp",
					String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay", "sign", Integer.toHexString(uuid.hashCode())));
			return obj("order_info", info);
		});
		CMDS.put("400/403", (db, p, me) -> obj("base_info", obj("total_coin", String.valueOf(coins(me)), "chit_info", ""),
				"recharge_conf", db.get("recharge")));
		CMDS.put("400/405", (db, p, me) -> records(db, p, me, true));
		CMDS.put("400/406", (db, p, me) -> records(db, p, me, false));
		CMDS.put("400/407", (db, p, me) -> giftInfo(db, me));
		CMDS.put("400/408", (db, p, me) -> {
			Map<String, Object> to = need(db, p.get("vuserid"), "408.1"), gift = null;
			for (Object o : (List<Object>) db.get("gifts")) {
				if (String.valueOf(((Map<String, Object>) o).get("id")).equals(p.get("gift_id"))) gift = (Map<String, Object>) o;
			}
			if (gift == null) throw new Fail("408.2", "no such gift");
			if (to == me) throw new Fail("408.3", "cannot send to oneself");
			long coin = num(gift.get("coin"));
			if (coins(me) < coin) throw new Fail("408.4", "not enough coins");
			move(db, me, -coin * 100, "gift_out", (String) to.get("userid"), p.get("videocall_uuid"));
			move(db, to, coin * 100, "gift_in", (String) me.get("userid"), p.get("videocall_uuid"));
			return giftInfo(db, me);
		});
		CMDS.put("400/409", (db, p, me) -> {
			Map<String, Object> o = (Map<String, Object>) ((Map<String, Object>) db.get("orders")).get(p.get("order_uuid"));
			if (o == null || !me.get("userid").equals(o.get("userid"))) throw new Fail("409.1", "no such order");
			Map<String, Object> info = new LinkedHashMap<>(o);
			info.remove("userid");
			return obj("recharge_info", info);
		});
		Cmd balance = (db, p, me) -> obj("base_info", obj("surplus_guda_coin", coins(me)));
		CMDS.put("400/410", balance);
		CMDS.put("400/411", balance);
		CMDS.put("400/412", (db, p, me) -> {
			for (Map<String, Object> t : list(db, "trades")) {
				if (me.get("userid").equals(t.get("userid")) && inOrOut(t, "1".equals(p.get("type")))) t.put("hidden", true);
			}
			return null;
		});
		// ---- calls ----
		CMDS.put("500/501", (db, p, me) -> {
			int type = (int) num(p.get("type"));
			if (type == 1) {
				Map<String, Object> to = need(db, p.get("call_userid"), "501.1");
				if (to == me || !camgirl(to)) throw new Fail("501.2", "this user takes no calls");
				if (set(db, "blacklist").contains(to.get("userid") + ">" + me.get("userid"))) throw new Fail("501.9", "blocked");
				if (num(to.get("open_close_status")) != 1 || num(to.get("nodisturb_status")) == 1 || num(to.get("user_status")) != 1)
					throw new Fail("501.8", "busy");
				// m_fee is hundredths of a coin a minute, like total_treasure; the camgirl's price shows it / 100
				if (num(me.get("total_treasure")) < num(to.get("m_fee"))) throw new Fail("501.3", "not enough coins");
				String uuid = "VC" + next(db);
				list(db, "calls").add(obj("videocall_uuid", uuid, "caller", me.get("userid"), "callee", to.get("userid"), "m_fee", to.get("m_fee"),
						"start_time", System.currentTimeMillis(), "end_time", 0L, "connect_time", 0L, "type", 1, "hidden", ""));
				return obj("base_info", obj("videocall_uuid", uuid, "surplus_total_treasure", coins(me), "customer_channel_id",
						p.getOrDefault("customer_channel_id", ""), "m_fee", to.get("m_fee"), "timeout", 30), "user_info", pub(db, to, me));
			}
			if (type < 2 || type > 5) return null;
			Map<String, Object> c = call(db, p, me);
			Map<String, Object> caller = user(db, (String) c.get("caller")), callee = user(db, (String) c.get("callee"));
			long now = System.currentTimeMillis(), ctype = num(c.get("type"));
			if (ctype >= 3) throw new Fail("501.4", "call already ended");
			if (type == 2) {
				c.put("type", 2);
				c.put("connect_time", now);
				c.put("wy_videocall_uuid", p.get("wy_videocall_uuid"));
				caller.put("user_status", 2L);
				callee.put("user_status", 2L);
			} else {
				c.put("type", type == 3 && ctype == 2 ? 3 : type == 3 ? 5 : type);
				c.put("end_time", now);
				if (ctype == 2) {
					long minutes = Math.max(1, (now - num(c.get("connect_time")) + 59999) / 60000);
					long cost = Math.min(minutes * num(c.get("m_fee")), num(caller.get("total_treasure")));
					move(db, caller, -cost, "call_out", (String) callee.get("userid"), (String) c.get("videocall_uuid"));
					move(db, callee, cost, "call_in", (String) caller.get("userid"), (String) c.get("videocall_uuid"));
					caller.put("user_status", 1L);
					callee.put("user_status", 1L);
				}
			}
			Map<String, Object> other = me == caller ? callee : caller;
			return obj("base_info", obj("videocall_uuid", c.get("videocall_uuid"), "surplus_total_treasure", coins(me),
					"customer_channel_id", "", "m_fee", c.get("m_fee"), "timeout", 30), "user_info", pub(db, other, me));
		});
		CMDS.put("500/500", (db, p, me) -> {
			Map<String, Object> u = need(db, p.get("userid_b"), "500.1");
			long stars = num(p.get("star_number"));
			if (stars < 1 || stars > 5) throw new Fail("500.2", "stars out of range");
			list(db, "scores").add(obj("from", me.get("userid"), "to", u.get("userid"), "stars", stars, "wy_videocall_uuid", p.get("wy_videocall_uuid")));
			long sum = 0, n = 0;
			for (Map<String, Object> s : list(db, "scores")) {
				if (u.get("userid").equals(s.get("to"))) {
					sum += num(s.get("stars"));
					n++;
				}
			}
			u.put("star_number", Math.round((double) sum / n));
			return null;
		});
		CMDS.put("500/502", (db, p, me) -> {
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> c : list(db, "calls")) {
				boolean out = me.get("userid").equals(c.get("caller"));
				if (num(c.get("type")) < 3 || !(out || me.get("userid").equals(c.get("callee"))) || String.valueOf(c.get("hidden")).contains("," + me.get("userid") + ",")) continue;
				Map<String, Object> row = pub(db, user(db, (String) c.get(out ? "callee" : "caller")), me);
				long from = num(c.get("connect_time")) > 0 ? num(c.get("connect_time")) : num(c.get("start_time"));
				row.putAll(obj("start_time", c.get("start_time"), "end_time", c.get("end_time"), "total_time", num(c.get("type")) == 3 ? (num(c.get("end_time")) - from) / 1000 : 0,
						"way", out ? 1 : 2, "type", c.get("type"), "videocall_uuid", c.get("videocall_uuid")));
				rows.add(0, row);
			}
			return obj("videocall_info", slice(rows, p, 20));
		});
		CMDS.put("500/503", (db, p, me) -> {
			for (Map<String, Object> c : list(db, "calls")) c.put("hidden", c.get("hidden") + "," + me.get("userid") + ",");
			return null;
		});
		CMDS.put("500/504", (db, p, me) -> {
			// the whole minutes left on one's open call: the caller's hundredths at the callee's fee
			List<Map<String, Object>> calls = list(db, "calls");
			for (int i = calls.size() - 1; i >= 0; i--) {
				Map<String, Object> c = calls.get(i);
				if (num(c.get("type")) < 3 && (me.get("userid").equals(c.get("caller")) || me.get("userid").equals(c.get("callee"))))
					return obj("time", num(user(db, (String) c.get("caller")).get("total_treasure")) / num(c.get("m_fee")));
			}
			throw new Fail("504.1", "no call");
		});
		CMDS.put("500/505", (db, p, me) -> {
			if (p.get("pic_url") == null || !p.get("pic_url").startsWith("http")) throw new Fail("505.1", "no picture");
			list(db, "screenshots").add(new LinkedHashMap<String, Object>(p));
			return null;
		});
		// ---- statistics: each record is id^...^subAction (20 fields), records end with '|' ----
		CMDS.put("700/700", (db, p, me) -> {
			List<Object> ok = new ArrayList<>(), bad = new ArrayList<>();
			for (String rec : String.valueOf(p.get("batch_tracker")).split("\\|")) {
				if (rec.isEmpty()) continue;
				String[] f = rec.split("\\^", -1);
				if (f.length == 20 && !f[0].isEmpty() && !f[8].isEmpty()) {
					((Map<String, Object>) db.get("stats")).put(f[3] + "/" + f[0], rec);
					ok.add(f[0]);
				} else {
					bad.add(f[0]);
				}
			}
			if (!bad.isEmpty()) throw new Fail("700.1", Json.write(bad));
			return ok;
		});
		// ---- rewards and withdrawals (userid only; 3706/3709 need the one-time sign from 3704) ----
		CMDS.put("3700/3704", (db, p, me) -> {
			me = byId(db, p);
			String s = "sg" + Long.toHexString(next(db) * 104729L);
			((Map<String, Object>) db.get("signs")).put((String) me.get("userid"), s);
			return obj("base_info", obj("token", s));
		});
		CMDS.put("3700/3705", (db, p, me) -> {
			me = byId(db, p);
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> t : list(db, "trades")) {
				String k = (String) t.get("kind");
				if (me.get("userid").equals(t.get("userid")) && (k.equals("recharge") || k.equals("withdraw") || k.startsWith("reward"))) rows.add(0, trade(db, t));
			}
			List<Object> page = slice(rows, p, 24);
			for (Map<String, Object> t : list(db, "trades")) {
				for (Object r : page) if (t.get("id").equals(((Map<String, Object>) r).get("id"))) t.put("read", 1);
			}
			return obj("trade_info", page);
		});
		CMDS.put("3700/3711", (db, p, me) -> {
			me = byId(db, p);
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> t : list(db, "trades")) {
				if (me.get("userid").equals(t.get("userid")) && String.valueOf(p.get("order_uuid")).equals(t.get("ref"))) rows.add(trade(db, t));
			}
			return obj("trade_info", rows);
		});
		CMDS.put("3700/3707", (db, p, me) -> {
			me = byId(db, p);
			long want = num(p.get("guda_coin")), bal = coins(me);
			if (want < 0) throw new Fail("3707.0", "bad amount");
			if (want > bal) throw new Fail("3707.1", "not enough coins");
			long choose = want;
			for (Object o : (List<Object>) db.get("reward")) {
				long a = num(((Map<String, Object>) o).get("amount"));
				if (choose == 0 && a <= bal) choose = a;
			}
			return obj("base_info", obj("choose_guda_coin", choose, "surplus_guda_coin", bal), "reward_conf", db.get("reward"));
		});
		CMDS.put("3700/3706", (db, p, me) -> {
			me = byId(db, p);
			Map<String, Object> to = need(db, p.get("up_userid"), "3706.0");
			if (sign(db, me, p) != null) throw new Fail("3706.1", "bad sign");
			long coin = num(p.get("guda_coin"));
			if (coin <= 0 || to == me) throw new Fail("3706.0", "bad reward");
			if (coin > coins(me)) throw new Fail("3706.2", "not enough coins");
			move(db, me, -coin * 100, "reward_out", (String) to.get("userid"), p.get("video_id"));
			move(db, to, coin * 100, "reward_in", (String) me.get("userid"), p.get("video_id"));
			return obj("base_info", obj("surplus_guda_coin", String.valueOf(coins(me))));
		});
		CMDS.put("3700/3709", (db, p, me) -> {
			me = byId(db, p);
			if (sign(db, me, p) != null) throw new Fail("3709.2", "bad sign");
			double cash;
			try {
				cash = Double.parseDouble(p.get("cash"));
			} catch (Exception e) {
				throw new Fail("3709.3", "bad amount");
			}
			long coin = Math.round(cash);
			if (coin <= 0 || String.valueOf(p.get("ali_account")).isEmpty() || String.valueOf(p.get("name")).isEmpty()) throw new Fail("3709.3", "bad withdrawal");
			if (coin > coins(me)) throw new Fail("3709.1", "more than the balance");
			Map<String, Object> t = move(db, me, -coin * 100, "withdraw", "", "WD" + next(db));
			t.put("cash", obj("status", 1, "cash_description", "审核中", "cash", String.format("%.2f", cash), "account", p.get("ali_account"),
					"name", p.get("name"), "cash_start_time", time(num(t.get("time"))), "cash_end_time", "", "reason", ""));
			return obj("base_info", obj("surplus_guda_coin", coins(me)));
		});
	}

	private static Map<String, String> obj2(Map<String, String> p, String k, String v) {
		Map<String, String> m = new HashMap<>(p);
		m.put(k, v);
		return m;
	}
}
