/*
 * Stand-in server for every host the app calls (test helper, JDK only). It stands in for the news API
 * (app-api.example/api/wtk), the account server (account.example, passport.example), the camera
 * recognition API (app.example/bodypaint), the upgrade file (updates.example), WeChat sign-in
 * (api.weixin.qq.com), and the pictures, APK and web pages the replies name. Content comes from
 * data.txt beside this file; accounts, tokens, tracks, comments and uploads live in memory.
 * Reached through -Djdk.net.hosts.file=stubs/server/hosts and the trust store stubs/server/stub.jks.
 */
package stubserver;

import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public class StubServer implements HttpHandler {
	static final String DIR = "stubs/server/", IMG = "http://app-api.example/img/", APK = "http://app-api.example/apk/yuzhi.apk";
	static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
	private static boolean started;
	/** While true the recognition is still at work: checkFile answers status 0, as before a result is ready. */
	public static volatile boolean recognising;
	/** While true checkFile closes each connection unanswered, as a network that fails does. */
	public static volatile boolean offline;
	/** While true every request is answered 503, as by a server that is down. */
	public static volatile boolean unavailable;
	// data
	static final Map<String, String[]> people = new LinkedHashMap<>(), articles = new LinkedHashMap<>();
	static final Map<String, String> relates = new HashMap<>();
	static final List<String[]> apps = new ArrayList<>(), menu = new ArrayList<>();
	static String[] biz, version, upgrade, reply;
	static byte[] apk;
	// state
	static final class User { String id, name, passwd, mobile, email, face; Map<String, String> oauth = new HashMap<>(); }
	static final List<User> users = new ArrayList<>();
	static final Map<String, User> sessions = new HashMap<>();
	static final Map<String, String[]> pending = new HashMap<>(); // activating token -> {id, captcha}
	static final Map<String, String> verified = new HashMap<>(), captchas = new HashMap<>(), wxTokens = new HashMap<>();
	static final Map<String, Set<String>> tracks = new HashMap<>();
	static final Map<String, List<String[]>> comments = new HashMap<>();
	static final Map<String, byte[]> uploads = new HashMap<>(), faces = new HashMap<>(), pngs = new HashMap<>();
	static final SecureRandom RND = new SecureRandom();

	public static synchronized void start() {
		if (started) return;
		try {
			load();
			SSLContext ssl = SSLContext.getInstance("TLS");
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(DIR + "stub.jks")) { ks.load(in, "stubpass".toCharArray()); }
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "stubpass".toCharArray());
			ssl.init(kmf.getKeyManagers(), null, null);
			// listen where the hosts file sends the app (127.0.0.1 in stubs/server/hosts)
			InetAddress here = InetAddress.getByName("app-api.example");
			HttpServer http = HttpServer.create(new InetSocketAddress(here, 80), 50);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(here, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer s : new HttpServer[] {http, https}) {
				s.createContext("/", new StubServer());
				s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
			}
			// the dispatcher threads inherit the daemon flag of the thread that starts them
			Thread t = new Thread(() -> { http.start(); https.start(); });
			t.setDaemon(true);
			t.start();
			t.join();
			started = true;
		} catch (Exception e) {
			throw new RuntimeException("stub server failed to start on ports 80/443", e);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("[stub server] listening on " + InetAddress.getByName("app-api.example").getHostAddress() + ":80 and :443");
		Thread.currentThread().join();
	}

	public static synchronized void reset() {
		users.clear(); sessions.clear(); pending.clear(); verified.clear(); captchas.clear(); wxTokens.clear();
		tracks.clear(); comments.clear(); uploads.clear(); faces.clear();
		recognising = false;
		offline = false;
		unavailable = false;
	}

	/** The last captcha sent to this phone or e-mail, as its owner would read it. */
	public static synchronized String lastCaptcha(String phoneOrEmail) { return captchas.get(phoneOrEmail); }

	static void load() throws IOException {
		for (String line : Files.readAllLines(Paths.get(DIR + "data.txt"), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			String[] r = Arrays.copyOfRange(f, 1, f.length);
			switch (f[0]) {
			case "person": people.put(r[0], r); break;
			case "article": articles.put(r[0], r); break;
			case "relate": relates.put(r[0], r[1]); break;
			case "app": apps.add(r); break;
			case "menu": menu.add(r); break;
			case "biz": biz = r; break;
			case "version": version = r; break;
			case "upgrade": upgrade = r; break;
			case "reply": reply = r; break;
			}
		}
		apk = ("yuzhi stand-in apk, version " + version[0] + "\n").repeat(64).getBytes(StandardCharsets.UTF_8);
	}

	// ---- JSON writing ----
	static final class Raw { final String s; Raw(String s) { this.s = s; } public String toString() { return s; } }

	static Raw o(Object... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			if (i > 0) b.append(',');
			q(b, (String) kv[i]);
			b.append(':');
			v(b, kv[i + 1]);
		}
		return new Raw(b.append('}').toString());
	}

	static Raw groups(Map<String, List<Raw>> m) {
		List<Object> kv = new ArrayList<>();
		m.forEach((k, l) -> { kv.add(k); kv.add(l); });
		return o(kv.toArray());
	}

	static void v(StringBuilder b, Object x) {
		if (x == null) b.append("null");
		else if (x instanceof Raw || x instanceof Number || x instanceof Boolean) b.append(x);
		else if (x instanceof Collection) {
			b.append('[');
			int n = 0;
			for (Object e : (Collection<?>) x) { if (n++ > 0) b.append(','); v(b, e); }
			b.append(']');
		} else q(b, x.toString());
	}

	static String text(Object x) { StringBuilder b = new StringBuilder(); v(b, x); return b.toString(); }

	static void q(StringBuilder b, String s) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		b.append('"');
	}

	static Raw env(boolean ok, String msg, Object data) { return o("success", ok, "message", msg, "data", data); }
	static Raw fail(String msg) { return env(false, msg, o()); }

	// ---- HTTP ----
	static final class Reply {
		final int code; final String type; final byte[] body;
		Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
	}

	public void handle(HttpExchange ex) throws IOException {
		if (offline && ex.getRequestURI().getPath().equals("/bodypaint/checkFile.php")) { ex.close(); return; }
		Reply r;
		if (unavailable) {
			ex.sendResponseHeaders(503, -1);
			ex.close();
			return;
		}
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			if (body.length > 1 && body[0] == '-' && body[1] == '-') parseMultipart(body, p, files);
			else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), p);
			// the news API and the account server (account.example, passport.example) answer over TLS only
			if (ex.getRequestURI().getPath().matches(".*passport/.*|/api/wtk") && !(ex instanceof HttpsExchange)) r = new Reply(403, "text/plain", new byte[0]);
			else synchronized (StubServer.class) { r = route(ex.getRequestURI().getPath(), p, files); }
		} catch (Exception e) {
			e.printStackTrace();
			r = json(fail("服务器错误：" + e));
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(r.body); }
	}

	static void parseForm(String s, Map<String, String> p) throws UnsupportedEncodingException {
		if (s == null) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	/** Multipart body; the boundary is taken from its first line, since the camera screen's header names none. */
	static void parseMultipart(byte[] body, Map<String, String> p, Map<String, byte[]> files) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = all.substring(0, all.indexOf("\r\n"));
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), data = part.substring(h + 4);
			if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!m.find()) continue;
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) files.put(m.group(1), bytes);
			else p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
		}
	}

	static Reply json(Object o) { return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8)); }

	static Reply route(String path, Map<String, String> p, Map<String, byte[]> files) throws IOException {
		String[] seg = path.split("/");
		if (path.equals("/api/wtk")) return json(api(p));
		if (path.startsWith("/api/passport/")) return json(passport(seg[3], p, files));
		if (path.startsWith("/passport/platformcall/")) return json(platformcall(seg[3], p));
		if (path.startsWith("/face/") && faces.containsKey(seg[2])) return new Reply(200, "image/jpeg", faces.get(seg[2]));
		if (path.equals("/apk/yuzhi.apk")) return new Reply(200, "application/vnd.android.package-archive", apk);
		if (path.equals("/bodypaint/uploadImage.php")) return json(uploadImage(files));
		if (path.equals("/bodypaint/checkFile.php")) return json(checkFile(p.get("upload_id")));
		if (path.equals("/pet/upgrade.json"))
			return json(o("android", o("version_code", Integer.parseInt(upgrade[0]), "message", upgrade[1], "download_url", APK, "md5", md5(apk))));
		if (path.equals("/sns/oauth2/access_token")) return json(wxToken(p));
		if (path.equals("/sns/userinfo")) return json(wxUser(p));
		if (path.endsWith(".png")) return new Reply(200, "image/png", png(seg[seg.length - 1]));
		if (path.endsWith(".html") || path.endsWith(".php") || path.equals("/")) return page(path);
		return new Reply(404, "application/json; charset=utf-8", fail("找不到 " + path).toString().getBytes(StandardCharsets.UTF_8));
	}

	static Reply page(String path) {
		String title = path;
		for (String[] m : menu) if (m[3].endsWith(path)) title = m[1];
		for (String[] a : apps) if (a[2].endsWith(path)) title = a[0];
		if (biz[2].endsWith(path)) title = biz[1];
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** A solid-colour square, its colour taken from the picture's name. */
	static byte[] png(String name) throws IOException {
		byte[] b = pngs.get(name);
		if (b != null) return b;
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
		g.fillRect(0, 0, 48, 48);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		pngs.put(name, b = out.toByteArray());
		return b;
	}

	static String md5(byte[] b) {
		try {
			StringBuilder s = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", x));
			return s.toString();
		} catch (NoSuchAlgorithmException e) { throw new RuntimeException(e); }
	}

	static String token() { return md5(Long.toString(RND.nextLong()).getBytes()); }

	// ---- news API ----
	static String week(String date) { return WEEK[LocalDate.parse(date).getDayOfWeek().getValue() - 1]; }
	static String key(String date) { return date + "|" + week(date); }
	static String img(String name) { return name.isEmpty() ? "" : IMG + name + ".png"; }
	static List<String> labels(String[] person) { return person[2].isEmpty() ? new ArrayList<>() : Arrays.asList(person[2].split(",")); }
	static List<String> ids(String list) { return Arrays.asList(list.split(",")); }
	static int num(String s, int def) { try { return Integer.parseInt(s); } catch (Exception e) { return def; } }

	/** Articles, newest first, optionally of one person. */
	static List<String[]> news(String personId) {
		List<String[]> l = new ArrayList<>();
		for (String[] a : articles.values()) if (personId == null || ids(a[3]).contains(personId)) l.add(0, a);
		return l;
	}

	static <T> List<T> page(List<T> l, String page, int size) {
		int from = (Math.max(num(page, 1), 1) - 1) * size;
		return from >= l.size() ? new ArrayList<T>() : l.subList(from, Math.min(l.size(), from + size));
	}

	/** Groups a page of articles by day under "date|week" keys, oldest day first as the lists read them back reversed. */
	static Raw byDay(List<String[]> page, java.util.function.Function<String[], Raw> item) {
		TreeMap<String, List<Raw>> m = new TreeMap<>();
		for (String[] a : page) m.computeIfAbsent(key(a[1]), k -> new ArrayList<>()).add(item.apply(a));
		return groups(m);
	}

	static int trackers(String personId) {
		int n = 0;
		for (Set<String> s : tracks.values()) if (s.contains(personId)) n++;
		return n;
	}

	static Raw myItem(String[] pe) {
		List<Raw> titles = new ArrayList<>();
		for (String[] a : page(news(pe[0]), "1", 3)) titles.add(o("title", a[6]));
		return o("id", pe[0], "title", pe[1], "img", img(pe[3]), "label", labels(pe), "notice", "" + news(pe[0]).size(), "articles", titles);
	}

	static Raw api(Map<String, String> p) {
		String m = String.valueOf(p.get("m")), sid = p.get("sid");
		User u = sid == null || sid.isEmpty() ? null : sessions.get(sid);
		if (u == null && sid != null && !sid.isEmpty() && Arrays.asList("track", "my", "tracklist", "comment", "addcomment").contains(m))
			return fail("登录已失效，请重新登录");
		String who = u != null ? "u" + u.id : "d" + p.getOrDefault("deviceid", "0");
		Set<String> mine = tracks.computeIfAbsent(who, k -> new LinkedHashSet<>());
		String id = p.get("id");
		switch (m) {
		case "index":
			TreeSet<String> days = new TreeSet<>(Collections.reverseOrder());
			for (String[] a : articles.values()) days.add(a[1]);
			List<String> shown = page(new ArrayList<>(days), p.get("page"), 2);
			List<String[]> l = new ArrayList<>();
			for (String[] a : news(null)) if (shown.contains(a[1])) l.add(a);
			return env(true, "", o("items", byDay(l, a -> {
				String[] pe = people.get(ids(a[3]).get(0));
				return o("create", a[2], "id", a[0], "rankdate", a[1], "title", a[6],
						"people", o("id", pe[0], "img", img(pe[3]), "label", labels(pe), "name", pe[1]));
			})));
		case "newslist":
			if (!people.containsKey(id)) return fail("没有这个人物");
			return env(true, "", o("items", byDay(page(news(id), p.get("page"), 4), a ->
					o("create", a[2], "id", a[0], "newsdate", a[1], "preview", img(a[5]), "sourcename", a[4], "title", a[6]))));
		case "tag": {
			String[] pe = people.get(id);
			if (pe == null) return fail("没有这个人物");
			String focus = news(id).get(0)[0];
			return env(true, "", o("items", o("people", o("title", pe[1], "subscribe", mine.contains(id) ? "1" : "0", "label", labels(pe), "img", img(pe[3]), "tips", pe[4]),
					"articles", byDay(page(news(id), p.get("page"), 4), a -> o("create", a[2], "id", a[0], "title", a[6], "focus", a[0].equals(focus))))));
		}
		case "article": {
			String[] a = articles.get(id);
			if (a == null) return fail("文章不存在");
			List<String> ps = ids(a[3]);
			String pid = ps.contains(p.get("peopleId")) ? p.get("peopleId") : ps.get(0);
			String[] pe = people.get(pid);
			List<Raw> tags = new ArrayList<>(), rel = new ArrayList<>();
			for (String t : ps) if (!t.equals(pid)) tags.add(o("id", t, "name", people.get(t)[1], "img", img(people.get(t)[3]), "subscribe", mine.contains(t) ? "1" : "0"));
			if (relates.containsKey(id)) for (String r : ids(relates.get(id))) rel.add(o("id", r, "title", articles.get(r)[6], "peopleId", ids(articles.get(r)[3]).get(0)));
			// people.label is a one-element list holding the label array's text, as Act_newContent reads it
			return env(true, "", o("items", o("article", o("content", a[7], "title", a[6], "from", a[4], "create", a[1] + " " + a[2], "preview", img(a[5])),
					"people", o("id", pid, "name", pe[1], "img", img(pe[3]), "label", Collections.singletonList(text(labels(pe))), "subscribe", mine.contains(pid) ? "1" : "0"),
					"tags", tags, "relates", rel)));
		}
		case "track": {
			List<String> ts = ids(p.getOrDefault("tags", p.getOrDefault("tagid", "")));
			for (String t : ts) if (!people.containsKey(t)) return fail("没有这个人物");
			List<Raw> now = new ArrayList<>();
			for (String t : ts) {
				if ("1".equals(p.get("iscancel"))) mine.remove(t); else mine.add(t);
				if (mine.contains(t)) now.add(o("id", t));
			}
			return env(true, "1".equals(p.get("iscancel")) ? "已取消跟踪" : "跟踪成功", o("items", now));
		}
		case "tracklist": {
			String latest = news(null).get(0)[1];
			List<Raw> l2 = new ArrayList<>();
			for (String t : page(new ArrayList<>(mine), "1", num(p.get("size"), 50))) {
				int n = 0;
				for (String[] a : news(t)) if (a[1].equals(latest)) n++;
				l2.add(o("id", t, "title", people.get(t)[1], "notice", "" + n, "valid", "1"));
			}
			return env(true, "", o("items", l2));
		}
		case "my": case "hot": {
			List<String> l2 = new ArrayList<>(m.equals("my") ? mine : people.keySet());
			if (m.equals("hot")) l2.sort((x, y) -> trackers(y) - trackers(x));
			List<Raw> items = new ArrayList<>();
			for (String t : page(l2, p.get("page"), 5)) items.add(myItem(people.get(t)));
			return env(true, "", o("items", items));
		}
		case "search": {
			String k = p.getOrDefault("key", "");
			List<Raw> ps = new ArrayList<>(), as = new ArrayList<>();
			for (String[] pe : people.values())
				if (!k.isEmpty() && (pe[1].contains(k) || pe[2].contains(k)))
					ps.add(o("id", pe[0], "name", pe[1], "img", img(pe[3]), "label", labels(pe), "subscribe", mine.contains(pe[0]) ? "1" : "0"));
			for (String[] a : news(null))
				if (!k.isEmpty() && a[6].contains(k))
					as.add(o("id", a[0], "title", a[6], "sourcename", a[4], "create", a[1] + " " + a[2], "img", img(a[5]), "peopleId", ids(a[3]).get(0)));
			return env(true, "", o("items", o("peoples", ps, "articles", as)));
		}
		case "searchsuggest": {
			List<String> l2 = new ArrayList<>(people.keySet());
			l2.sort((x, y) -> trackers(y) - trackers(x));
			List<Raw> items = new ArrayList<>();
			for (String t : l2) items.add(o("keyword", people.get(t)[1]));
			return env(true, "", o("items", items));
		}
		case "init":
			return env(true, "", o("mynums", "" + mine.size(), "hotnums", "" + people.size(), "bizurl", biz[2], "bizname", biz[1],
					"bizvisiable", Boolean.parseBoolean(biz[0]), "indexCacheInterval", "300", "newsListCacheInterval", "300"));
		case "version":
			return env(true, "", o("id", version[0], "status", version[1], "desc", version[3], "url", APK, "name", version[2]));
		case "menu": {
			List<Raw> items = new ArrayList<>();
			for (String[] e : menu) items.add(o("icon", img(e[2]), "type", num(e[0], 0), "name", e[1], "uri", e[3]));
			return env(true, "", o("items", items));
		}
		case "apps": {
			List<Raw> items = new ArrayList<>();
			for (String[] e : page(apps, p.get("page"), 10)) items.add(o("name", e[0], "desc", e[3], "img", img(e[1]), "url", e[2]));
			return env(true, "", o("items", items));
		}
		case "comment": {
			List<Raw> items = new ArrayList<>();
			List<String[]> l2 = new ArrayList<>(comments.getOrDefault(who, new ArrayList<>()));
			Collections.reverse(l2);
			for (String[] c : page(l2, p.get("page"), 10)) items.add(o("create", c[0], "content", c[1], "reply", Arrays.asList(o("create", c[0], "content", reply[0]))));
			return env(true, "", o("items", items));
		}
		case "addcomment": {
			String c = p.getOrDefault("content", "").trim();
			if (c.isEmpty()) return fail("请输入内容");
			comments.computeIfAbsent(who, k -> new ArrayList<>()).add(new String[] {new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), c});
			return env(true, "提交成功", o());
		}
		}
		return fail("未知的方法 " + m);
	}

	// ---- accounts ----
	static User find(String id) {
		for (User u : users) if (id != null && (id.equals(u.mobile) || id.equals(u.email) || id.equals(u.name))) return u;
		return null;
	}

	static Raw sendCaptcha(String id) {
		String code = String.format("%06d", RND.nextInt(1000000)), t = token();
		captchas.put(id, code);
		pending.put(t, new String[] {id, code});
		System.out.println("[stub server] captcha for " + id + ": " + code);
		return env(true, "验证码已发送至 " + id, o("token", t));
	}

	static Raw passport(String what, Map<String, String> p, Map<String, byte[]> files) {
		String id = p.get("id");
		User u = sessions.get(p.getOrDefault("kdppck", ""));
		switch (what) {
		case "query":
			return find(id) != null ? fail("该账号已被注册") : env(true, "该账号可以注册", o());
		case "activating":
			if (id == null || id.isEmpty()) return fail("请输入手机号或邮箱");
			return sendCaptcha(id);
		case "forget":
			if (find(id) == null) return fail("该账号不存在");
			return sendCaptcha(id);
		case "examine": {
			String[] pend = pending.get(p.getOrDefault("token", ""));
			if (pend == null || !pend[0].equals(id)) return fail("验证码已失效，请重新获取");
			if (!pend[1].equals(p.get("txt"))) return fail("验证码错误");
			pending.remove(p.get("token"));
			String t = token();
			verified.put(t, id);
			return env(true, "验证成功", o("token", t));
		}
		case "register": {
			String acc = p.containsKey("mobile") ? p.get("mobile") : p.get("email");
			if (acc == null || !acc.equals(verified.get(p.getOrDefault("token", "")))) return fail("验证已失效，请重新获取验证码");
			if (find(acc) != null) return fail("该账号已被注册");
			String name = p.getOrDefault("username", "");
			if (name.isEmpty() || find(name) != null) return fail("该昵称已被使用");
			User n = new User();
			n.id = "" + (10001 + users.size());
			n.name = name;
			n.passwd = p.getOrDefault("passwd", "");
			n.mobile = p.get("mobile");
			n.email = p.get("email");
			users.add(n);
			verified.remove(p.get("token"));
			return env(true, "注册成功", o());
		}
		case "authorize": {
			User f = find(p.get("username"));
			if (f == null) return fail("用户不存在");
			if (!f.passwd.equalsIgnoreCase(p.getOrDefault("passwd", ""))) return fail("密码错误");
			String t = token();
			sessions.put(t, f);
			return env(true, "登录成功", o("token", t));
		}
		case "status":
			if (u == null) return fail("登录已失效，请重新登录");
			return env(true, "", o("UserName", u.name, "UserID", u.id, "bindEmail", u.email, "bindMobile", u.mobile, "bindSina", u.oauth.get("sina"),
					"bindQQ", u.oauth.get("qq"), "UserFace", u.face, "bindWeixin", u.oauth.get("weixin")));
		case "reset": {
			User f = find(id);
			if (f == null || !id.equals(verified.get(p.getOrDefault("token", "")))) return fail("验证已失效，请重新获取验证码");
			f.passwd = p.getOrDefault("passwd", "");
			verified.remove(p.get("token"));
			return env(true, "密码已重置", o());
		}
		case "modify": {
			if (u == null) return fail("登录已失效，请重新登录");
			if (files.containsKey("avatar")) { // the avatar upload (passport.example)
				String name = u.id + "-" + (faces.size() + 1) + ".jpg";
				faces.put(name, files.get("avatar"));
				u.face = "http://app-api.example/face/" + name;
				return env(true, "头像已更新", o("UserFace", u.face));
			}
			String acc = verified.get(p.getOrDefault("token", ""));
			if (acc == null || !(acc.equals(u.mobile) || acc.equals(u.email))) return fail("验证已失效，请重新获取验证码");
			if (!u.passwd.equalsIgnoreCase(p.getOrDefault("passwd_old", ""))) return fail("原密码错误");
			u.passwd = p.getOrDefault("passwd", "");
			verified.remove(p.get("token"));
			return env(true, "密码已修改", o());
		}
		case "platform": {
			String plat = p.getOrDefault("platform", ""), oid = p.getOrDefault("oauthid", "");
			if (!Arrays.asList("qq", "sina", "weixin").contains(plat) || oid.isEmpty())
				return o("success", false, "message", "不支持的登录方式", "code", "1", "data", o());
			User f = bound(plat, oid);
			if (f == null) {
				String name = p.getOrDefault("username", "");
				if (name.isEmpty() || find(name) != null) return o("success", false, "message", "该昵称已被使用", "code", "1", "data", o());
				f = new User();
				f.id = "" + (10001 + users.size());
				f.name = name;
				f.passwd = "";
				f.oauth.put(plat, oid);
				users.add(f);
			}
			String t = token();
			sessions.put(t, f);
			return o("success", true, "message", "登录成功", "code", "0", "data", o("token", t));
		}
		}
		return fail("未知的接口 " + what);
	}

	static User bound(String plat, String oid) {
		for (User u : users) if (oid.equals(u.oauth.get(plat))) return u;
		return null;
	}

	static Raw platformcall(String plat, Map<String, String> p) {
		String uid = p.getOrDefault("uid", ""), name = p.getOrDefault("username", "");
		if (uid.isEmpty()) return fail("缺少uid");
		User f = bound(plat, uid);
		String propose = f != null ? f.name : name;
		for (int i = 2; f == null && find(propose) != null; i++) propose = name + i;
		return env(true, "", o("isBindOver", f != null, "proposeUsername", propose));
	}

	// ---- WeChat ----
	static Raw wxToken(Map<String, String> p) {
		String code = p.get("code");
		// Only the code is read. WeChat also checks the appid and secret sent with it and accepts
		// each code only once. Here any non-empty code gets a token, even one that was used
		// before.
		if (code == null || code.isEmpty()) return o("errcode", 41008, "errmsg", "missing code");
		String t = token(), openid = "o" + md5(code.getBytes()).substring(0, 20);
		wxTokens.put(t, openid);
		// The token is kept with no expiry, despite expires_in. The refresh token is not stored,
		// so a request to /sns/oauth2/refresh_token falls through route to the 404 reply. WeChat
		// would renew the token there.
		return o("access_token", t, "expires_in", 7200, "refresh_token", token(), "openid", openid, "scope", "snsapi_userinfo");
	}

	static Raw wxUser(Map<String, String> p) {
		String openid = wxTokens.get(p.getOrDefault("access_token", ""));
		if (openid == null || !openid.equals(p.get("openid"))) return o("errcode", 40014, "errmsg", "invalid access_token");
		// Only openid, nickname, sex and headimgurl are returned. WeChat's userinfo also carries
		// province, city, country and privilege.
		return o("openid", openid, "nickname", "微信用户" + openid.substring(1, 5), "sex", 1, "headimgurl", IMG + "wx_" + openid.substring(1, 7) + ".png");
	}

	// ---- camera recognition ----
	static Raw uploadImage(Map<String, byte[]> files) {
		byte[] f = files.get("tbxFile");
		if (f == null || f.length == 0) return o("status", 0, "message", "没有收到图片");
		String id = "" + (1000 + uploads.size() + 1);
		uploads.put(id, f);
		return o("status", 1, "upload_id", id);
	}

	static Raw checkFile(String id) {
		byte[] f = id == null ? null : uploads.get(id);
		if (f == null) return o("status", 0, "message", "没有找到这张图片");
		if (recognising) return o("status", 0, "message", "正在识别，请稍后");
		String title = "未知图像", msg = "图片大小 " + f.length + " 字节";
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(f));
			if (img != null) {
				long r = 0, g = 0, b = 0, n = (long) img.getWidth() * img.getHeight();
				for (int x = 0; x < img.getWidth(); x++)
					for (int y = 0; y < img.getHeight(); y++) { int c = img.getRGB(x, y); r += c >> 16 & 255; g += c >> 8 & 255; b += c & 255; }
				r /= n; g /= n; b /= n;
				title = r > g && r > b ? "偏红的图像" : g > b ? "偏绿的图像" : "偏蓝的图像";
				msg = img.getWidth() + "×" + img.getHeight() + "，平均颜色 " + String.format("#%02x%02x%02x", r, g, b);
			}
		} catch (IOException e) { /* not a picture ImageIO reads: described by its size */ }
		return o("status", 1, "title", title, "message", msg);
	}
}
