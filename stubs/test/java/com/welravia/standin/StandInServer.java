package com.welravia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server (own code, written from the app's callers; see /work/shared/server-api.md) for
 * everything the app reaches over HTTP, all on one port: the app backend (/shs/app/*.action:
 * accounts and sessions, registration, welcome/heart, template library, share apps and records,
 * award cards, secure-SMS users, backups, notices, version, voice notices), the volunteer site
 * (/android/...), the feedback service (/jforum/...) and the analytics service (/tss/api/...,
 * /component/api/...). State lives in memory; every answer is computed from what was sent and
 * what is stored. Icon/captcha/APK URLs point back at the host the client used; images are plain
 * placeholders, the captcha draws its code. The signature check and the secure-SMS cipher match stubs/cryptsms/cryptsms.c.
 * Start: new StandInServer(port).start(), or main() (port argument or -Dstandin.port, default
 * 8080; it adds account 13300000000 and volunteer "volunteer", both password 123456, and starts the
 * UDP push stand-in on the same port number); point the app at it with -Dsmshelper.server=127.0.0.1:PORT.
 */
public class StandInServer {
	private static final long FNV_OFFSET = 0xcbf29ce484222325L, FNV_PRIME = 0x100000001b3L;
	private static final byte[] GIF = { 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
			-1, -1, -1, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';' };
	private static final byte[] PNG = png(48, 48, (x, y) -> 0x3c8cdc);
	// captcha digits 0-9 as 3x5 cells, row by row
	private static final String[] GLYPHS = { "111101101101111", "010110010010111", "111001111100111", "111001111001111",
			"101101111001001", "111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111" };

	private final HttpServer server;
	private final Random random = new Random();
	private long nextId = 1;

	// accounts and sessions
	private final Map<String, String> passwords = new HashMap<>(); // account -> md5(password)
	private final Map<String, String> validateCodes = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>(); // JSESSIONID -> account
	private final Map<String, String> imsiAccounts = new HashMap<>();
	private final Map<String, JSONObject> devices = new HashMap<>(); // imsi -> install info, heart
	private final Map<String, String> business = new HashMap<>();
	// template library, apps
	private final List<JSONObject> categories = new ArrayList<>(), contents = new ArrayList<>(),
			mmsContents = new ArrayList<>(), apps = new ArrayList<>(), shareContents = new ArrayList<>();
	// shares, awards, captchas
	private final List<JSONObject> shareRecords = new ArrayList<>(), cards = new ArrayList<>();
	private final Map<String, String> captchas = new HashMap<>();
	// secure SMS: account -> {isRegist, saveType, status}, users
	private final Map<String, JSONObject> secureUsers = new HashMap<>();
	private final List<JSONObject> secureLists = new ArrayList<>();
	// backups: opId -> record (with the zip kept aside)
	private final Map<Long, JSONObject> backups = new LinkedHashMap<>();
	private final Map<Long, byte[]> backupData = new HashMap<>();
	private final List<JSONObject> notices = new ArrayList<>(), voiceNotices = new ArrayList<>();
	private int versionCode = 1;
	private final byte[] apk = "placeholder apk".getBytes(StandardCharsets.UTF_8);
	// volunteer site
	private final Map<String, String> volunteers = new HashMap<>(); // username -> password
	private final Map<String, String> volunteerSessions = new HashMap<>();
	private final List<JSONObject> activities = new ArrayList<>();
	private final Map<String, List<String>> joined = new HashMap<>(); // username -> activity ids
	// feedback, analytics
	private final Map<String, List<JSONObject>> opinions = new HashMap<>();
	private final Map<String, List<JSONObject>> analytics = new HashMap<>();

	public StandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		seed();
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 8080));
		s.addAccount("13300000000", "123456");
		s.addVolunteer("volunteer", "123456");
		s.start();
		// the UDP push stand-in on the same port number, with the login MsgPushService sends
		new UdpPushServer(s.getPort(), "CHANGEME").start().addUser("13300000000", "PASSWORD");
		System.out.println("stand-in server: -Dsmshelper.server=127.0.0.1:" + s.getPort());
	}

	public StandInServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	// ---- calls for tests and main()

	public synchronized void addAccount(String account, String password) {
		passwords.put(account, md5(password));
	}

	public synchronized void addVolunteer(String username, String password) {
		volunteers.put(username, password);
	}

	/** A volunteer activity; contacts is the volunteer who launched it. Region and dates spread by its id. */
	public synchronized void addActivity(String title, String contacts) {
		addActivity(title, contacts, "059" + (1 + nextId % 9), (int) (nextId % 7), 1);
	}

	/** A volunteer activity in regionId (0591-0599) that starts in startsIn days and lasts days days. */
	public synchronized void addActivity(String title, String contacts, String regionId, int startsIn, int days) {
		String id = String.valueOf(nextId++);
		LocalDate start = LocalDate.now().plusDays(startsIn);
		activities.add(json("id", id, "title", title, "category", "助老", "startDate", start.toString(),
				"endDate", start.plusDays(days - 1).toString(), "regionId", regionId,
				"contacts", contacts, "actionCoutent", title, "activeAddress", "社区", "state", "1",
				"joinNum", 0, "needNumber", 10, "icon", "/img/act_" + id + ".png"));
	}

	/** The site forgets every volunteer login, as when its sessions time out. */
	public synchronized void expireVolunteerSessions() {
		volunteerSessions.clear();
	}

	public synchronized String validateCode(String account) {
		return validateCodes.get(account);
	}

	public synchronized String captcha(String account) {
		return captchas.get(account);
	}

	public synchronized void addNotice(String type, String content) {
		notices.add(json("opId", nextId++, "type", type, "content", content, "time", now()));
	}

	/** A share of appId to friends ("num" or "num;name"): a record per friend and one award card. */
	public synchronized JSONArray share(String account, String appId, String content, List<String> friends) {
		JSONArray details = new JSONArray();
		List<String> sharedTo = new ArrayList<>();
		for (String friend : friends) {
			String num = friend.split(";")[0];
			String invite = digits(6);
			shareRecords.add(json("opId", nextId++, "account", account, "friendNumber", num, "time", now(),
					"appId", appId, "status", "NEW", "code", invite, "content", content));
			details.put(json("num", num, "code", invite));
			sharedTo.add(num);
		}
		if (!sharedTo.isEmpty()) {
			cards.add(json("opId", nextId++, "account", account, "appId", appId, "num", digits(12),
					"password", digits(8), "expireTime", "2027-12-31 23:59:59", "time", now(), "faceVaule", "award_5",
					"extra_01", appId + ";" + String.join(",", sharedTo), "hidden", false));
		}
		return details;
	}

	public synchronized void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/** A product manager's reply to the opinion with this serial. */
	public synchronized void replyOpinion(String serial, String manager, String content) {
		opinions.computeIfAbsent(serial, k -> new ArrayList<>()).add(json("seq_id", nextId++,
				"prod_manager", manager, "opinion_title", "回复", "opinion_content", content,
				"submit_time", now(), "req_serial", serial, "req_type", "1", "statu", "1"));
	}

	/** Analytics requests received, by kind ("onlinepulse", "motionpulse", ...). */
	public synchronized List<JSONObject> analytics(String kind) {
		return new ArrayList<>(analytics.getOrDefault(kind, Collections.emptyList()));
	}

	/** Same as the native JNICryptEverything. */
	public static String sign(String str, String from, String to) {
		long h = fnv(FNV_OFFSET, "cryptsms");
		h = fnv(sep(h), str);
		h = fnv(sep(h), from);
		h = fnv(sep(h), to);
		return String.format("%016x", h);
	}

	/** The secure-SMS service's cipher: the body is the hex of plain ^ key(phone, i). */
	public static String encipherSms(String text, String phone) {
		byte[] plain = text.getBytes(StandardCharsets.UTF_8);
		long h = fnv(sep(fnv(FNV_OFFSET, "cryptsms-sms")), phone);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < plain.length; i++) {
			h = (h ^ i) * FNV_PRIME;
			sb.append(String.format("%02x", (plain[i] ^ (int) (h >>> 32)) & 0xff));
		}
		return sb.toString();
	}

	private static long fnv(long h, String s) {
		for (byte b : (s == null ? "" : s).getBytes(StandardCharsets.UTF_8)) {
			h = (h ^ (b & 0xff)) * FNV_PRIME;
		}
		return h;
	}

	private static long sep(long h) {
		return (h ^ 0x1f) * FNV_PRIME;
	}

	// ---- plumbing

	private static class Req {
		String path, host, session;
		final Map<String, List<String>> params = new HashMap<>();
		final Map<String, List<byte[]>> files = new HashMap<>();

		String p(String name) {
			List<String> v = params.get(name);
			return v == null || v.isEmpty() ? null : v.get(0);
		}

		List<String> all(String name) {
			return params.getOrDefault(name, Collections.emptyList());
		}

		int i(String name, int def) {
			String v = p(name);
			return v == null || v.isEmpty() ? def : Integer.parseInt(v);
		}
	}

	private static class Reply {
		int status = 200;
		String type = "application/json;charset=UTF-8", cookie, fileName;
		byte[] body;
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req r = parse(ex);
			synchronized (this) {
				reply = route(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply();
			reply.status = 400;
			reply.body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		if (reply == null) {
			reply = new Reply();
			reply.status = 404;
			reply.body = new byte[0];
		}
		ex.getResponseHeaders().add("Content-Type", reply.type);
		if (reply.cookie != null) {
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + reply.cookie + "; Path=/");
		}
		if (reply.fileName != null) {
			ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + reply.fileName + "\"");
		}
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.path = ex.getRequestURI().getPath();
		r.host = ex.getRequestHeaders().getFirst("Host");
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null && cookie.contains("JSESSIONID=")) {
			r.session = cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1");
		}
		form(r, ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(r, body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
		} else {
			form(r, new String(body, StandardCharsets.UTF_8));
		}
		return r;
	}

	private static void form(Req r, String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			r.params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
		}
	}

	private static void multipart(Req r, byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2; // skip CRLF (or "--" at the end)
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=")) {
				r.files.computeIfAbsent(name, x -> new ArrayList<>()).add(data);
			} else {
				r.params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static Reply ok(Object json) {
		Reply reply = new Reply();
		reply.body = json.toString().getBytes(StandardCharsets.UTF_8);
		return reply;
	}

	private static Reply bytes(byte[] data, String type, String fileName) {
		Reply reply = new Reply();
		reply.body = data;
		reply.type = type;
		reply.fileName = fileName;
		return reply;
	}

	private static JSONObject json(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	private static JSONObject result(boolean success, String msg) {
		return json("success", success, "msg", msg);
	}

	/** {total, rows} of the page start..start+limit. */
	private static JSONObject page(List<JSONObject> all, int start, int limit) {
		JSONArray rows = new JSONArray();
		for (int i = start; i < Math.min(all.size(), start + limit); i++) {
			rows.put(all.get(i));
		}
		return json("total", all.size(), "rows", rows);
	}

	private static List<JSONObject> where(List<JSONObject> list, String key, Object value) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : list) {
			if (String.valueOf(value).equals(o.opt(key) == null ? null : String.valueOf(o.opt(key)))) {
				out.add(o);
			}
		}
		return out;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/**
	 * auth = sign(who, clientTimeStamp, to); the app stamps auth and clientTimeStamp separately,
	 * so a second either side is accepted. A request without auth passes (the app leaves it out
	 * on some networks); a wrong one is refused.
	 */
	private static boolean authOk(Req r, String who, String to) throws Exception {
		String auth = r.p("auth");
		if (auth == null || auth.isEmpty()) {
			return true;
		}
		String ts = r.p("clientTimeStamp");
		if (ts == null) {
			return false;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		long t = f.parse(ts).getTime();
		for (long d = -1000; d <= 1000; d += 1000) {
			if (auth.equals(sign(who, f.format(new Date(t + d)), to))) {
				return true;
			}
		}
		return false;
	}

	private String base(Req r) {
		return "http://" + r.host;
	}

	/** The captcha picture: the code's digits, 5-pixel cells, dark on white. */
	private static byte[] captchaPng(String code) {
		return png(code.length() * 20 + 15, 41, (x, y) -> {
			int d = (x - 10) / 20, col = (x - 10) % 20 / 5, row = (y - 8) / 5;
			boolean ink = x >= 10 && y >= 8 && d < code.length() && col < 3 && row < 5
					&& GLYPHS[code.charAt(d) - '0'].charAt(row * 3 + col) == '1';
			return ink ? 0x333333 : 0xffffff;
		});
	}

	/** PNG with the colour rgb(x, y) at each pixel. */
	private static byte[] png(int w, int h, java.util.function.IntBinaryOperator rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					int c = rgb.applyAsInt(x, y);
					raw.write(c >> 16);
					raw.write(c >> 8);
					raw.write(c);
				}
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw.toByteArray());
			deflater.finish();
			byte[] buf = new byte[65536];
			byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
			chunk(out, "IDAT", idat);
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---- the library the server starts with

	private void seed() {
		String[][] groups = { { "节日祝福", "生日祝福" }, { "幽默笑话", "经典语录" }, { "问候关怀", "商务短信" } };
		for (int g = 0; g < groups.length; g++) {
			for (String name : groups[g]) {
				long cat = nextId++;
				categories.add(json("id", cat, "group", g, "name", name, "sort", (int) cat, "icon", "/img/cat_" + cat + ".png"));
				for (int k = 1; k <= 3; k++) {
					contents.add(json("id", nextId++, "categoryId", cat, "body", name + "短信" + k, "hot", k));
				}
				mmsContents.add(json("id", nextId++, "categoryId", g, "type", 0, "title", name + "彩信",
						"content", name, "icon", "/img/mms_" + cat + ".gif"));
			}
		}
		String[] names = { "短信助手", "号码百事通" };
		for (int a = 0; a < names.length; a++) {
			long id = nextId++;
			// share type: 短信助手 an app share (0), 号码百事通 a message share (1)
			apps.add(json("id", id, "name", names[a], "content", "推荐" + names[a], "type", a, "info", names[a] + "，分享给好友得话费",
					"sort", a, "url", "/shs/app/d.action", "urlType", 0, "area", "全国", "awardActivityId", "award_5",
					"notifyAwardResultUrl", "", "notifyUrl", "", "open", 1, "queryShareSuccUrl", "", "icon", "/img/app_" + id + ".png"));
			for (int k = 1; k <= 2; k++) {
				shareContents.add(json("id", nextId++, "appId", id, "content", "我在用" + names[a] + "，推荐给你" + k));
			}
		}
		LocalDate today = LocalDate.now();
		activities.add(json("id", "1", "title", "社区环保活动", "category", "环保", "startDate", today.minusDays(7).toString(),
				"endDate", today.plusDays(7).toString(), "regionId", "0591",
				"contacts", "13300000001", "actionCoutent", "清理社区垃圾", "activeAddress", "社区广场", "state", "1",
				"joinNum", 0, "needNumber", 20, "icon", "/img/act_1.png"));
	}

	/** Copies rows, turning an "icon" path into an absolute "iconUrl" on this server. */
	private JSONArray withIcons(Req r, List<JSONObject> rows) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject o : rows) {
			JSONObject c = new JSONObject(o.toString());
			if (c.has("icon")) {
				c.put("iconUrl", base(r) + c.remove("icon"));
			}
			out.put(c);
		}
		return out;
	}

	private JSONObject pageWithIcons(Req r, List<JSONObject> all) throws Exception {
		int start = r.i("start", 0), limit = r.i("limit", 20);
		JSONObject page = page(all, start, limit);
		List<JSONObject> rows = new ArrayList<>();
		JSONArray arr = page.getJSONArray("rows");
		for (int i = 0; i < arr.length(); i++) {
			rows.add(arr.getJSONObject(i));
		}
		page.put("rows", withIcons(r, rows));
		return page;
	}

	// ---- routes

	private Reply route(Req r) throws Exception {
		String path = r.path;
		if (path.startsWith("/img/")) {
			return bytes(path.endsWith(".gif") ? GIF : PNG, path.endsWith(".gif") ? "image/gif" : "image/png", null);
		}
		if (path.equals("/a") || path.equals("/shs/app/d.action")) {
			for (JSONObject rec : where(shareRecords, "code", r.p("code"))) {
				rec.put("status", "DOWNLOAD");
			}
			return bytes(apk, "application/vnd.android.package-archive", "SmsHelper.apk");
		}
		if (path.startsWith("/shs/app/") && path.endsWith(".action")) {
			return backend(r, path.substring("/shs/app/".length(), path.length() - ".action".length()));
		}
		if (path.startsWith("/android/")) {
			return volunteer(r, path);
		}
		if (path.startsWith("/jforum/")) {
			return feedback(r, path);
		}
		if (path.startsWith("/tss/api/") || path.startsWith("/component/api/")) {
			String kind = path.replaceAll(".*/([^/]*)\\.do$", "$1");
			if (r.params.size() != 1) {
				return null;
			}
			JSONObject request = new JSONObject(r.params.values().iterator().next().get(0));
			analytics.computeIfAbsent(kind, k -> new ArrayList<>()).add(request);
			JSONObject answer = json("replycode", "0", "received", analytics.get(kind).size());
			if (kind.equals("getonlineparam")) {
				answer.put("params", new JSONObject());
			}
			return ok(answer);
		}
		return null;
	}

	private Reply backend(Req r, String name) throws Exception {
		String account = r.p("account");
		String sessionAccount = r.session == null ? null : sessions.get(r.session);
		switch (name) {
		case "account!login": {
			String pwd = passwords.get(account);
			if (pwd == null || !pwd.equalsIgnoreCase(r.p("encryptPwd"))) {
				return ok(result(false, "帐号或密码错误"));
			}
			Reply reply = ok(result(true, "登录成功"));
			reply.cookie = UUID.randomUUID().toString().replace("-", "");
			sessions.put(reply.cookie, account);
			return reply;
		}
		case "account!sendValidateCode":
			validateCodes.put(account, digits(6));
			return ok(result(true, "验证码已发送到" + account));
		case "account!register":
			if (!authOk(r, account, "")) {
				return ok(result(false, "校验失败"));
			}
			if (r.p("validateCode") == null || !r.p("validateCode").equals(validateCodes.get(account))) {
				return ok(result(false, "验证码错误"));
			}
			if (passwords.containsKey(account)) {
				return ok(result(false, "该号码已注册"));
			}
			validateCodes.remove(account);
			passwords.put(account, md5(r.p("password")));
			if (r.p("imsi") != null && !r.p("imsi").isEmpty()) {
				imsiAccounts.put(r.p("imsi"), account);
			}
			return ok(result(true, "注册成功"));
		case "account!forgetPwd": // validate code from account!sendValidateCode, new password
			if (r.p("validateCode") == null || !r.p("validateCode").equals(validateCodes.get(account))) {
				return ok(result(false, "验证码错误"));
			}
			if (!passwords.containsKey(account) || r.p("password") == null) {
				return ok(result(false, "该号码未注册"));
			}
			validateCodes.remove(account);
			passwords.put(account, md5(r.p("password")));
			return ok(result(true, "密码已重置"));
		case "account!alterPwd": // encryptPwd = md5(old password), new password
			if (passwords.get(account) == null || !passwords.get(account).equalsIgnoreCase(r.p("encryptPwd"))
					|| r.p("password") == null) {
				return ok(result(false, "原密码错误"));
			}
			passwords.put(account, md5(r.p("password")));
			return ok(result(true, "密码修改成功"));
		case "welcome!welcome": {
			String imsi = r.p("imsi");
			if (!authOk(r, imsi, "")) {
				return ok(result(false, "校验失败"));
			}
			JSONObject device = devices.computeIfAbsent(imsi, k -> new JSONObject());
			for (String key : r.params.keySet()) {
				if (key.startsWith("info.")) {
					device.put(key.substring(5), r.p(key));
				}
			}
			JSONObject answer = result(true, "欢迎使用");
			answer.putOpt("account", imsiAccounts.get(imsi));
			return ok(answer);
		}
		case "welcome!heart":
			devices.computeIfAbsent(r.p("imsi"), k -> new JSONObject()).put("heart", now())
					.put("account", account).put("version", r.p("version"));
			return ok(result(true, ""));
		case "account!openBusiness":
		case "account!closeBusiness":
			business.put(r.p("imsi"), name.endsWith("openBusiness") ? r.p("businessFlag") : "0");
			return ok(result(true, ""));
		case "classicSms!getCategory": {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : where(categories, "group", r.i("groupId", 0))) {
				rows.add(new JSONObject(c.toString()).put("msgCount", where(contents, "categoryId", c.get("id")).size()));
			}
			return ok(json("total", rows.size(), "rows", withIcons(r, rows)));
		}
		case "classicSms!listContent": {
			List<JSONObject> rows = r.p("categoryId") != null ? where(contents, "categoryId", r.p("categoryId")) : new ArrayList<>();
			if (r.p("content") != null) {
				for (JSONObject c : contents) {
					if (c.getString("body").contains(r.p("content"))) {
						rows.add(c);
					}
				}
			}
			return ok(page(rows, r.i("start", 0), r.i("limit", 20)));
		}
		case "classicMms!listContent":
			return ok(pageWithIcons(r, where(mmsContents, "categoryId", r.p("categoryId"))));
		case "appAction!listAppInfos": {
			JSONObject answer = json("total", apps.size(), "rows", withIcons(r, apps));
			if (account != null) {
				JSONArray extras = new JSONArray();
				for (JSONObject app : apps) {
					extras.put(json("appId", app.get("id"), "count", shares(account, app.get("id")).size()));
				}
				answer.put("extras", extras).put("extra", "您已分享" + where(shareRecords, "account", account).size() + "次");
			}
			return ok(answer);
		}
		case "appAction!getAppDetail": {
			List<JSONObject> app = where(apps, "id", r.p("appId"));
			if (app.isEmpty()) {
				return ok(result(false, "应用不存在"));
			}
			List<JSONObject> mine = shares(account, r.p("appId"));
			return ok(json("appInfo", withIcons(r, app).get(0), "shareRule", "每成功分享一位好友奖励5元话费",
					"shareCount", mine.size(), "setupCount", mine.size() - where(mine, "status", "NEW").size(),
					"accumateAwardCount", where(where(cards, "account", account), "appId", r.p("appId")).size()));
		}
		case "securityCodeImage": {
			// one code until a share uses it: the image loader reads the image twice (size, then pixels)
			captchas.putIfAbsent(account, digits(4));
			return bytes(captchaPng(captchas.get(account)), "image/png", null);
		}
		case "share!share": {
			String code = r.p("imageCode");
			if (code != null && !code.equals(captchas.remove(account))) {
				return ok(result(false, "验证码错误"));
			}
			if (!authOk(r, account, code == null ? "" : code)) {
				return ok(result(false, "校验失败"));
			}
			if (where(apps, "id", r.p("appId")).isEmpty()) {
				return ok(result(false, "应用不存在"));
			}
			JSONArray details = share(account, r.p("appId"), r.p("content"), r.all("friendNumAndNames"));
			return ok(json("success", details.length() > 0, "msg", details.length() == 0 ? "请选择好友" : "分享成功",
					"count", details.length(), "url", base(r) + "/shs/app/d.action?code=", "details", details));
		}
		case "share!info":
			return ok(json("info", "已有" + shareRecords.size() + "人次参与分享有礼"));
		case "share!listShareContent":
			return ok(page(where(shareContents, "appId", r.p("appId")), 0, Integer.MAX_VALUE));
		case "shareRecord!listRecord": {
			List<JSONObject> mine = where(shareRecords, "account", r.p("selfNumber"));
			if (r.p("type") != null && !r.p("type").isEmpty()) { // the share type: that of the record's app
				List<JSONObject> ofType = new ArrayList<>();
				for (JSONObject rec : mine) {
					if (!where(where(apps, "id", rec.get("appId")), "type", r.p("type")).isEmpty()) {
						ofType.add(rec);
					}
				}
				mine = ofType;
			}
			JSONObject answer = page(mine, r.i("start", 0), r.i("limit", 20));
			int installed = mine.size() - where(mine, "status", "NEW").size();
			answer.put("extras", new JSONArray().put(installed * 5).put(where(cards, "account", r.p("selfNumber")).size() * 5));
			return ok(answer);
		}
		case "awardCardRecord!listRechargeCard":
			if (!authOk(r, account, "")) {
				return ok(result(false, "校验失败"));
			}
			return ok(page(where(where(cards, "account", account), "hidden", false), r.i("start", 0), r.i("limit", 20)));
		case "awardCardRecord!hideRechargeCard":
			for (String key : String.valueOf(r.p("keys")).split("[,;]")) {
				for (JSONObject card : where(where(cards, "account", account), "opId", key)) {
					card.put("hidden", true);
				}
			}
			return ok(result(true, ""));
		case "backup!backup": {
			if (sessionAccount == null) {
				return ok(result(false, "请先登录"));
			}
			List<byte[]> data = r.files.getOrDefault("data", Collections.emptyList());
			for (int i = 0; i < data.size(); i++) {
				long id = nextId++;
				backups.put(id, json("opId", id, "account", sessionAccount, "recipient", r.p("records[" + i + "].recipient"),
						"count", r.i("records[" + i + "].count", 0), "createdTime", now()));
				backupData.put(id, data.get(i));
			}
			return ok(result(!data.isEmpty(), data.size() + "个备份"));
		}
		case "backup!listBackRecords":
			return ok(page(where(new ArrayList<>(backups.values()), "account", sessionAccount), 0, Integer.MAX_VALUE));
		case "backup!restore": {
			JSONObject rec = backups.get(Long.valueOf(r.i("id", 0)));
			if (sessionAccount == null || rec == null || !sessionAccount.equals(rec.get("account"))) {
				return null;
			}
			return bytes(backupData.get(rec.getLong("opId")), "application/zip", "backup_" + rec.get("opId") + ".zip");
		}
		case "backup!delete":
			for (String key : String.valueOf(r.p("keys")).split(",")) {
				JSONObject rec = backups.get(Long.valueOf(key.trim()));
				if (rec != null && rec.get("account").equals(sessionAccount)) {
					backups.remove(rec.getLong("opId"));
					backupData.remove(rec.getLong("opId"));
				}
			}
			return ok(result(sessionAccount != null, ""));
		case "voiceNotice!notice":
			if (r.p("notice.callNum") == null) {
				return ok(result(false, "缺少被叫号码"));
			}
			voiceNotices.add(json("account", r.p("notice.account"), "callNum", r.p("notice.callNum"),
					"content", r.p("notice.content"), "audioBytes", r.files.containsKey("data") ? r.files.get("data").get(0).length : 0));
			return ok(result(true, "语音通知已提交"));
		case "notice!notice": {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject n : notices) {
				if (n.getLong("opId") > r.i("index", 0)) {
					rows.add(n);
				}
			}
			return ok(page(rows, 0, Integer.MAX_VALUE));
		}
		case "d!version":
			return ok(json("versionCode", versionCode, "versionName", "1." + versionCode, "info",
					"渠道" + r.p("channelId") + "的新版本", "size", apk.length));
		default:
			if (name.startsWith("secureSms!")) {
				return secureSms(r, name.substring("secureSms!".length()), account);
			}
			return null;
		}
	}

	private List<JSONObject> shares(String account, Object appId) {
		return where(where(shareRecords, "account", account), "appId", appId);
	}

	private Reply secureSms(Req r, String op, String account) throws Exception {
		JSONObject user = secureUsers.computeIfAbsent(account, k -> json("isRegist", "0", "saveType", "0", "status", "1"));
		List<JSONObject> mine = where(secureLists, "owner", account);
		switch (op) {
		case "checkUser":
			return ok(new JSONObject(user.toString()).put("success", true).put("msg", ""));
		case "open":
			user.put("isRegist", "1").put("status", "0"); // status 0: open
			return ok(result(true, "加密短信已开启"));
		case "cancel":
			user.put("isRegist", "0").put("status", "1");
			return ok(result(true, "加密短信已关闭"));
		case "switchMode":
		case "switchSecure":
			user.put("saveType", r.p("mode"));
			return ok(result(true, "已切换"));
		case "addBlackOrWhites":
			for (String num : String.valueOf(r.p("prefix")).split(";")) {
				if (!num.isEmpty() && where(mine, "account", num).isEmpty()) {
					secureLists.add(json("id", String.valueOf(nextId++), "owner", account, "account", num,
							"matchMode", r.p("matchMode")));
				}
			}
			return ok(result(true, "已添加"));
		case "listUser":
			return ok(page(mine, 0, Integer.MAX_VALUE).put("msg", ""));
		case "delUsers":
			for (String id : String.valueOf(r.p("seqIds")).split(";")) {
				secureLists.removeAll(where(mine, "id", id));
			}
			return ok(result(true, "已删除"));
		default:
			return null;
		}
	}

	private Reply volunteer(Req r, String path) throws Exception {
		String user = r.session == null ? null : volunteerSessions.get(r.session);
		if (path.endsWith("/volunteerinfo/login.shtml")) {
			String username = r.p("username");
			if (username == null || !String.valueOf(r.p("password")).equals(volunteers.get(username))) {
				return ok(json("resultCode", 2, "message", "用户名或密码错误"));
			}
			String session = UUID.randomUUID().toString().replace("-", "");
			volunteerSessions.put(session, username);
			int times = joined.getOrDefault(username, Collections.emptyList()).size();
			Reply reply = ok(json("resultCode", 0, "session", session, "volunteerInfo", json("PHONE", username,
					"LEVEL_TITLE", times >= 5 ? "资深志愿者" : "志愿者", "CH_SURE", "1", "STAFF_TIMES", times,
					"STAFF_SCORE", times * 10, "MOBILE", username)));
			reply.cookie = session;
			return reply;
		}
		if (path.endsWith("/activity/androidQueryActivity.shtml")) {
			String my = r.p("myActive");
			boolean mine = "myjion".equals(my) || "mylaunch".equals(my);
			if (mine && user == null) {
				return ok(json("resultCode", 1, "rows", new JSONArray()));
			}
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : activities) {
				String title = r.p("active_title"), region = r.p("regionId");
				if ((title == null || a.getString("title").contains(title)) && (region == null || region.equals(a.getString("regionId")))
						&& during(a, r.p("active_week"))
						&& (!mine || ("myjion".equals(my) ? joined.getOrDefault(user, Collections.emptyList()).contains(a.getString("id"))
								: a.getString("contacts").equals(user)))) {
					rows.add(a);
				}
			}
			// currentPage: the row offset (the app sends the count of rows it has)
			int size = r.i("pageSize", 10), offset = Math.max(0, r.i("currentPage", 0));
			return ok(json("resultCode", 0, "total", rows.size(), "rows",
					withIcons(r, rows.subList(Math.min(rows.size(), offset), Math.min(rows.size(), offset + size)))));
		}
		if (path.endsWith("/activity/applyForJoin.shtml")) {
			if (user == null) {
				return ok(json("resultCode", 1, "message", "登录已过期"));
			}
			List<JSONObject> found = where(activities, "id", r.p("activeid"));
			List<String> mine = joined.computeIfAbsent(user, k -> new ArrayList<>());
			if (found.isEmpty() || mine.contains(r.p("activeid"))) {
				return ok(json("resultCode", 2, "message", found.isEmpty() ? "活动不存在" : "您已报名"));
			}
			mine.add(r.p("activeid"));
			found.get(0).put("joinNum", found.get(0).getInt("joinNum") + 1);
			return ok(json("resultCode", 0, "message", "报名成功"));
		}
		return null;
	}

	/** active_week: 2 today, 3 tomorrow, 1 within the coming seven days, each by the activity's start and end dates. */
	private static boolean during(JSONObject a, String week) throws Exception {
		if (week == null) {
			return true;
		}
		LocalDate today = LocalDate.now(), first = "3".equals(week) ? today.plusDays(1) : today;
		LocalDate last = "1".equals(week) ? today.plusDays(6) : first;
		return !LocalDate.parse(a.getString("startDate")).isAfter(last) && !LocalDate.parse(a.getString("endDate")).isBefore(first);
	}

	private Reply feedback(Req r, String path) throws Exception {
		String serial = r.p("req_serial");
		if (path.endsWith("/opinion_resp")) {
			List<JSONObject> datas = opinions.getOrDefault(serial, Collections.emptyList());
			return ok(json("resp_code", "0", "resp_desc", "", "req_serial", serial,
					"status", datas.size() > 1 ? "1" : "0", "datas", new JSONArray(datas)));
		}
		// submit: opinion_sumbit (the app's method name) with the request's fields
		if (serial == null || r.p("opinion_content") == null) {
			return ok(json("resp_code", "1", "resp_desc", "缺少内容"));
		}
		opinions.computeIfAbsent(serial, k -> new ArrayList<>()).add(json("seq_id", nextId++, "prod_manager", "",
				"opinion_title", r.p("opinion_title"), "opinion_content", r.p("opinion_content"),
				"submit_time", r.p("submit_time"), "req_serial", serial, "req_type", r.p("req_type"), "statu", "0"));
		return ok(json("resp_code", "0", "resp_desc", "提交成功"));
	}
}
