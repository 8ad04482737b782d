// Stand-in for the app's servers (stubs/server), written for this build; the class comment says what it serves.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for every host the app names: HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443 (keystore from the
 * system properties standin.keystore / standin.keystore.password). Virtual hosts by the Host header; files
 * from dataDir/www/&lt;host&gt;/&lt;path&gt;, the services from the JSON files in dataDir. Every request is logged,
 * and posted or reported data is recorded as JSON lines in runDir (requests, posts, receivelog, track,
 * regappinfo .jsonl).
 */
public final class StandInServer {
	private static final String[] APP_KEYS = {"AppName", "AppVersion", "DeviceToken", "DeviceModel", "DeviceName", "DeviceVersion"};

	private static final Object FILE_LOCK = new Object();
	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService pool;
	private static File data;
	private static File run;
	private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private static final Map<String, List<String>> records = new ConcurrentHashMap<>();
	private static final Map<String, Map<String, Object>> apps = new ConcurrentHashMap<>();

	private StandInServer() {
	}

	/** Starts both listeners once per JVM; later calls do nothing. */
	public static synchronized void start(File dataDir, File runDir) throws Exception {
		if (http != null) {
			return;
		}
		data = dataDir;
		run = runDir;
		run.mkdirs();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin");
			t.setDaemon(true);
			return t;
		});
		SSLContext ctx = null;
		String ks = System.getProperty("standin.keystore");
		if (ks != null) {
			char[] pw = System.getProperty("standin.keystore.password", "changeit").toCharArray();
			KeyStore store = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(ks)) {
				store.load(in, pw);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, pw);
			ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
		}
		InetAddress lo = InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1"));
		HttpServer h = HttpServer.create(new InetSocketAddress(lo, 80), 50);
		h.createContext("/", StandInServer::handle);
		h.setExecutor(pool);
		if (ctx != null) {
			HttpsServer s = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
			s.setHttpsConfigurator(new HttpsConfigurator(ctx));
			s.createContext("/", StandInServer::handle);
			s.setExecutor(pool);
			s.start();
			https = s;
		} else {
			System.err.println("standin: no standin.keystore set, HTTPS not started");
		}
		h.start();
		http = h;
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
		if (https != null) {
			https.stop(0);
			https = null;
		}
		if (pool != null) {
			pool.shutdownNow();
			pool = null;
		}
	}

	/** Request lines so far, "METHOD host path?query" (query as sent). */
	public static List<String> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	/** JSON lines recorded so far of one kind: posts, receivelog, track, regappinfo. */
	public static List<String> records(String kind) {
		List<String> l = records.get(kind);
		if (l == null) {
			return new ArrayList<>();
		}
		synchronized (l) {
			return new ArrayList<>(l);
		}
	}

	/** The last RegAppInfo object registered for a DeviceToken, or null. */
	public static Map<String, Object> registeredApp(String deviceToken) {
		return apps.get(deviceToken);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			requests.add(method + " " + host + " " + path + (query != null ? "?" + query : ""));
			append("requests", obj("method", method, "host", host, "path", path, "query", query), false);
			byte[] body = ex.getRequestBody().readAllBytes();
			if (method.equals("POST")) {
				append("posts", obj("host", host, "path", path, "contentType", ex.getRequestHeaders().getFirst("Content-Type"),
						"body", new String(body, StandardCharsets.UTF_8)), true);
			}
			Map<String, String> q = params(query);
			switch (host + path) {
			case "api.newsportal.example/event/API/EventService.asmx/CurrentEventStatus":
				if (need(ex, "GET")) json(ex, 200, currentEvent());
				break;
			case "api.newsportal.example/event/API/EventService.asmx/MemberEventStatus":
				if (need(ex, "GET")) json(ex, 200, memberEvent(q.get("EventNo"), q.get("UUID")));
				break;
			case "ws.newsapp.example/WS/DevicePhone.asmx/Getfreegeoip":
				if (need(ex, "GET")) json(ex, 200, geoip(ex.getRemoteAddress().getAddress()));
				break;
			case "ws.newsportal.example/WS/iphone-app/ReceiveLog.aspx":
				if (need(ex, "GET")) report(ex, "receivelog", q, "ProductID", "LogID", "SourceID", "uuid");
				break;
			case "ws.newsportal.example/WS/iphone-app/Track.aspx":
				if (need(ex, "GET")) report(ex, "track", q, "type");
				break;
			case "ws.newsportal.example/WS/iphone-app/QueryMedia.aspx":
				if (need(ex, "GET")) json(ex, 200, media(q.get("Date"), q.get("PageId"), q.get("PageRef")));
				break;
			case "ws.news.example/WS/DeviceApnsService.asmx/PushHistorySNS":
				if (need(ex, "GET")) json(ex, 200, push(q.get("appid"), q.get("category")));
				break;
			case "ebook.news.example/publisher/api/authvalid":
				if (need(ex, "POST")) json(ex, 200, authvalid(params(new String(body, StandardCharsets.UTF_8))));
				break;
			case "ebook.news-portal.example/newsportal/api/GetUserAuthItem":
				if (need(ex, "GET")) json(ex, 200, userList(q.get("userId"), "rights", "right"));
				break;
			case "ebook.news-portal.example/newsportal/api/GetUserBuyHistory":
				if (need(ex, "GET")) json(ex, 200, userList(q.get("userId"), "history", "history"));
				break;
			case "ws.example/API/RegAppInfo.ashx":
				if (need(ex, "POST")) json(ex, 200, regAppInfo(new String(body, StandardCharsets.UTF_8)));
				break;
			default:
				if (need(ex, "GET")) file(ex, host, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", ("error: " + e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static boolean need(HttpExchange ex, String method) throws IOException {
		if (ex.getRequestMethod().equals(method)) {
			return true;
		}
		ex.getResponseHeaders().set("Allow", method);
		send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
		return false;
	}

	/** Decodes a query or form body (UTF-8); the first value of a name wins. */
	private static Map<String, String> params(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return m;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			m.putIfAbsent(k, v);
		}
		return m;
	}

	private static Object load(String name) throws IOException {
		return Json.parse(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> loadList(String name) throws IOException {
		return (List<Map<String, Object>>) load(name);
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}

	private static String str(Object o) {
		return o == null ? null : String.valueOf(o);
	}

	/** First event of events.json running today (dates yyyy/MM/dd compare as text), or null. */
	private static Object currentEvent() throws IOException {
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
		for (Map<String, Object> e : loadList("events.json")) {
			if (str(e.get("StartDate")).compareTo(today) <= 0 && today.compareTo(str(e.get("EndDate"))) <= 0) {
				return e;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Object memberEvent(String eventNo, String uuid) throws IOException {
		Map<String, Object> members = (Map<String, Object>) ((Map<String, Object>) load("event-members.json")).get(eventNo);
		return members == null || uuid == null ? null : members.get(uuid);
	}

	private static Object geoip(InetAddress client) throws IOException {
		byte[] a = client.getAddress();
		for (String ln : Files.readAllLines(new File(data, "geoip.tsv").toPath(), StandardCharsets.UTF_8)) {
			String[] f = ln.trim().split("\t");
			if (f.length < 2 || f[0].startsWith("#")) continue;
			String[] cidr = f[0].split("/");
			byte[] net = InetAddress.getByName(cidr[0]).getAddress();
			int bits = cidr.length > 1 ? Integer.parseInt(cidr[1]) : net.length * 8;
			if (net.length == a.length && prefixMatch(net, a, bits)) {
				Map<String, Object> d = obj("ip", client.getHostAddress(), "country_code", f[1].trim());
				return obj("status", "success", "data", d);
			}
		}
		return obj("status", "fail", "data", obj("country_code", ""));
	}

	private static boolean prefixMatch(byte[] net, byte[] a, int bits) {
		for (int k = 0; k < bits; k++) {
			int mask = 0x80 >> (k % 8);
			if ((net[k / 8] & mask) != (a[k / 8] & mask)) return false;
		}
		return true;
	}

	/** Records the parameters of a log/tracking hit; 400 when a required one is missing or empty. */
	private static void report(HttpExchange ex, String kind, Map<String, String> q, String... required) throws IOException {
		for (String r : required) {
			String v = q.get(r);
			if (v == null || v.isEmpty()) {
				send(ex, 400, "text/plain; charset=utf-8", ("missing " + r).getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		append(kind, new LinkedHashMap<String, Object>(q), true);
		send(ex, 200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
	}

	private static Object media(String date, String pageId, String pageRef) throws IOException {
		List<Object> docs = new ArrayList<>();
		for (Map<String, Object> m : loadList("media.json")) {
			if (str(m.get("Date")).equals(date) && str(m.get("PageId")).equals(pageId) && str(m.get("ItemId")).equals(pageRef)) {
				Map<String, Object> d = new LinkedHashMap<>(m);
				d.remove("Date");
				d.remove("PageId");
				docs.add(d);
			}
		}
		return obj("Returncode", docs.isEmpty() ? 0 : 1, "Total", docs.size(), "QueryDocs", docs);
	}

	/** push.json entries of that appid and category, newest sent_time first, without appid. */
	private static Object push(String appid, String category) throws IOException {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> p : loadList("push.json")) {
			if (str(p.get("appid")).equals(appid) && str(p.get("category")).equals(category)) {
				Map<String, Object> c = new LinkedHashMap<>(p);
				c.remove("appid");
				out.add(c);
			}
		}
		out.sort((x, y) -> str(y.get("sent_time")).compareTo(str(x.get("sent_time"))));
		return out;
	}

	private static Map<String, Object> user(String mail) throws IOException {
		for (Map<String, Object> u : loadList("users.json")) {
			if (str(u.get("mail")).equals(mail)) return u;
		}
		return null;
	}

	private static Object authvalid(Map<String, String> form) throws IOException {
		Map<String, Object> u = user(form.get("mail"));
		if (u != null && str(u.get("password")).equals(form.get("password"))) {
			return obj("status", "success", "token", u.get("token"));
		}
		return obj("status", "fail");
	}

	/** {"status":"success", key: that user's list} or {"status":"fail"} for an unknown user. */
	private static Object userList(String mail, String field, String key) throws IOException {
		Map<String, Object> u = user(mail);
		if (u == null) {
			return obj("status", "fail");
		}
		return obj("status", "success", key, u.get(field));
	}

	@SuppressWarnings("unchecked")
	private static Object regAppInfo(String body) throws IOException {
		Object v;
		try {
			v = Json.parse(body);
		} catch (IllegalArgumentException e) {
			return obj("Result", false);
		}
		if (!(v instanceof List) || ((List<?>) v).isEmpty()) {
			return obj("Result", false);
		}
		for (Object o : (List<?>) v) {
			if (!(o instanceof Map)) return obj("Result", false);
			Map<String, Object> m = (Map<String, Object>) o;
			for (String k : APP_KEYS) {
				if (!m.containsKey(k)) return obj("Result", false);
			}
			String token = str(m.get("DeviceToken"));
			if (token == null || token.isEmpty()) return obj("Result", false);
		}
		for (Object o : (List<?>) v) {
			Map<String, Object> m = (Map<String, Object>) o;
			apps.put(str(m.get("DeviceToken")), m);
			append("regappinfo", m, true);
		}
		return obj("Result", true);
	}

	private static void file(HttpExchange ex, String host, String path) throws IOException {
		File root = new File(data, "www").getCanonicalFile();
		File f = new File(root, host + path).getCanonicalFile();
		if (f.isDirectory()) {
			f = new File(f, "index.html");
		}
		if (host.isEmpty() || !f.toPath().startsWith(new File(root, host).toPath()) || !f.isFile()) {
			send(ex, 404, "text/plain; charset=utf-8", ("not found: " + host + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
	}

	private static String contentType(String name) {
		int dot = name.lastIndexOf('.');
		switch (dot < 0 ? "" : name.substring(dot + 1).toLowerCase()) {
		case "xml": return "text/xml; charset=utf-8";
		case "json": return "application/json; charset=utf-8";
		case "jpg": case "jpeg": return "image/jpeg";
		case "png": return "image/png";
		case "mp4": return "video/mp4";
		case "txt": return "text/plain; charset=utf-8";
		default: return "text/html; charset=utf-8"; // html, aspx and extension-less pages
		}
	}

	private static void json(HttpExchange ex, int code, Object v) throws IOException {
		send(ex, code, "application/json; charset=utf-8", Json.write(v).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Appends one JSON line to runDir/&lt;kind&gt;.jsonl (and to memory when keep). */
	private static void append(String kind, Map<String, Object> v, boolean keep) throws IOException {
		String line = Json.write(v);
		if (keep) {
			List<String> l = records.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<>()));
			l.add(line);
		}
		synchronized (FILE_LOCK) {
			Files.write(new File(run, kind + ".jsonl").toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
	}
}
