/*
 * Stand-in replacement for the app's own HTTP server (the real one cannot be had). JDK only
 * (com.sun.net.httpserver), all state in memory, seeded from seed.txt beside this file.
 * It answers every path AppHttpApiV1, UpdateManager and ImageEffectActivity call, in the shapes
 * the app's parsers read, and serves the files its replies name (pictures, uploads, the apk),
 * with "Range: bytes=N-" answered by 206.
 *
 * Start on its own: java -cp <classes> apiserver.ApiServer [port [apkVersion [apkType]]]
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ApiServer {

	static final String OK = "000000";
	static final String NO_DATA = "200001";       // the app shows infotext for it on the talk
	static final String OP_FAILED = "200006";     // the app shows infotext for it on send / edit password
	static final String WRONG_PASSWORD = "200101";
	static final String NO_PERMISSION = "200102";
	static final String PARAMS_MISSING = "200112";
	static final String NO_USER = "200113";
	static final int PAGE_SIZE = 10;
	static final int TALK_PAGE_SIZE = 20;
	static final int REG_LIST_SIZE = 6;

	static class City { String id, dir, name; double lat, lon; }
	static class Area { String[] row; String pid; double lat, lon; }
	static class User {
		String id, username, password, nickname, sex, age, height, cityId;
		final List<String> pics = new ArrayList<>();   // file names under files/
		final List<String> shown = new ArrayList<>();  // ids of the users reg/ showed
	}
	static class Msg { String from, to, content, url = ""; long postDate; boolean read; }
	static class Blob { final byte[] data; final String type; Blob(byte[] d, String t) { data = d; type = t; } }

	private final HttpServer server;
	private final ExecutorService executor;
	private final SecureRandom random = new SecureRandom();
	private final List<City> cities = new ArrayList<>();
	private final List<Area> areas = new ArrayList<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final List<Msg> msgs = new ArrayList<>();
	private final Map<String, Blob> files = new HashMap<>();
	private final List<Map<String, String>> analysis = new ArrayList<>();
	private String areaVer = "1";
	private String splashName;
	private String apkVersion = "1.1";
	private String apkType = "0";
	private int nextUserId = 1001;
	private long lastPostDate;

	private ApiServer(String host, int port) throws IOException {
		loadSeed();
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "apiserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on host:port (port 0 = an ephemeral one). */
	public static ApiServer start(String host, int port) throws IOException {
		return new ApiServer(host, port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** "http://host:port/": the value for UtilLibConstant.HTTP_API_DOMAIN (paths are appended to it). */
	public String baseUrl() {
		return "http://" + server.getAddress().getHostString() + ":" + port() + "/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The version appupdate/ and info/productor/ offer; type "1" = forced, "0" = optional. */
	public synchronized void setApkVersion(String version, String type) {
		apkVersion = version;
		apkType = type;
	}

	public static void main(String[] args) throws IOException {
		ApiServer s = start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		if (args.length > 1) {
			s.setApkVersion(args[1], args.length > 2 ? args[2] : "0");
		}
		System.out.println("apiserver listening on " + s.baseUrl());
	}

	// ---- seed data ----

	private void loadSeed() throws IOException {
		String text;
		try (InputStream in = ApiServer.class.getResourceAsStream("seed.txt")) {
			if (in != null) {
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} else {
				Path p = Paths.get(System.getProperty("apiserver.seed", "stubs/apiserver/seed.txt"));
				text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
			}
		}
		for (String line : text.split("\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "city": {
				City c = new City();
				c.id = f[1]; c.dir = f[2]; c.name = f[3];
				c.lat = Double.parseDouble(f[4]); c.lon = Double.parseDouble(f[5]);
				cities.add(c);
				break;
			}
			case "areaver":
				areaVer = f[1];
				break;
			case "area": {
				Area a = new Area();
				a.row = new String[] { f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8] };
				a.pid = f[3];
				a.lat = Double.parseDouble(f[9]); a.lon = Double.parseDouble(f[10]);
				areas.add(a);
				break;
			}
			case "splash":
				splashName = "splash-" + f[1] + ".png";
				files.put(splashName, new Blob(png(320, 480, Integer.parseInt(f[1], 16)), "image/png"));
				break;
			case "user": {
				User u = newUser(f[1], f[2], f[3], f[4], f[5], f[6], f[7]);
				for (String colour : f[8].split(",")) {
					addPic(u, png(120, 160, Integer.parseInt(colour.trim(), 16)), "png");
				}
				break;
			}
			default:
				break;
			}
		}
	}

	private User newUser(String username, String password, String nickname, String sex, String age,
			String height, String cityId) {
		User u = new User();
		u.id = String.valueOf(nextUserId++);
		u.username = username; u.password = password; u.nickname = nickname;
		u.sex = sex; u.age = age; u.height = height; u.cityId = cityId;
		users.put(u.id, u);
		return u;
	}

	private String addPic(User u, byte[] data, String ext) {
		String name = "u" + u.id + "-" + (u.pics.size() + 1) + "." + ext;
		files.put(name, new Blob(data, ext.equalsIgnoreCase("png") ? "image/png"
				: ext.equalsIgnoreCase("gif") ? "image/gif" : "image/jpeg"));
		u.pics.add(name);
		return name;
	}

	// ---- HTTP plumbing ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String p = path.startsWith("/") ? path.substring(1) : path;
			if (p.startsWith("files/")) {
				serveFile(ex, p.substring("files/".length()));
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> q = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), q);
			String route = p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
			Object reply;
			if (ctype != null && ctype.toLowerCase().startsWith("multipart/form-data")) {
				reply = "uploadphoto".equals(route) ? uploadPhoto(parseMultipart(body, ctype)) : route(route, q);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), q);
				reply = route(route, q);
			}
			if (reply == null) {
				sendJson(ex, 404, fail(PARAMS_MISSING, "没有这个接口: " + path));
			} else {
				sendJson(ex, 200, reply);
			}
		} catch (Exception e) {
			sendJson(ex, 500, fail("100001", "服务器出错: " + e));
		} finally {
			ex.close();
		}
	}

	private synchronized Object route(String p, Map<String, String> q) {
		switch (p) {
		case "reg": return reg(q);
		case "login": return login(q);
		case "vnication": return sayHello(q);
		case "messagecount": return messageCount(q);
		case "messagecount_new.jsp": return clientNotification(q);
		case "call": return sayHelloToOne(q);
		case "messages_detail_new.jsp": return talk(q);
		case "sendmessage": return sendMessage(q);
		case "editpassword.jsp": return editPassword(q);
		case "loading": return loading(q);
		case "otherinfopics": return otherInfoPics(q);
		case "userlist": return userList(q);
		case "app/addanalysis": return addAnalysis(q);
		case "unity/locate": return locate(q);
		case "appupdate": return appUpdate(q);
		case "uploadphoto": return fail(PARAMS_MISSING, "上传需要 multipart/form-data");
		default:
			if (p.startsWith("info/productor/")) {
				return productor(p.substring("info/productor/".length()).split("/", -1));
			}
			if (p.startsWith("info/city/1/")) {
				return areaTable(p.substring("info/city/1/".length()).split("/", -1));
			}
			return null;
		}
	}

	private void sendJson(HttpExchange ex, int code, Object reply) throws IOException {
		byte[] b = json(reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		Blob blob;
		synchronized (this) {
			blob = files.get(name);
		}
		if (blob == null) {
			sendJson(ex, 404, fail(NO_DATA, "没有这个文件: " + name));
			return;
		}
		int total = blob.data.length;
		int from = 0, to = total - 1, code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
			String[] r = range.substring(6).trim().split("-", -1);
			try {
				if (r[0].isEmpty()) {                  // bytes=-N: the last N bytes
					from = Math.max(0, total - Integer.parseInt(r[1]));
				} else {
					from = Integer.parseInt(r[0]);
					if (!r[1].isEmpty()) {
						to = Math.min(to, Integer.parseInt(r[1]));
					}
				}
				code = 206;
			} catch (NumberFormatException e) {
				from = 0;                              // an unreadable Range is ignored
			}
			if (code == 206 && (from >= total || from > to)) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			if (code == 206) {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
			}
		}
		ex.getResponseHeaders().set("Content-Type", blob.type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		int len = to - from + 1;
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, len);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(blob.data, from, len);
		}
	}

	private static void parseForm(String s, Map<String, String> out) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Parts of a multipart/form-data body: field name -> {filename or null, bytes}. */
	private static Map<String, Object[]> parseMultipart(byte[] body, String ctype) {
		Map<String, Object[]> parts = new HashMap<>();
		int bi = ctype.indexOf("boundary=");
		if (bi < 0) {
			return parts;
		}
		String boundary = ctype.substring(bi + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;                                 // closing delimiter
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			// headers end at the first blank line; the part's data ends before the CRLF ahead of the delimiter
			int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int dataStart = hEnd + 4;
			if (hEnd < 0 || hEnd > next) {
				hEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
				dataStart = hEnd + 2;
			}
			if (hEnd >= 0 && hEnd < next) {
				String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
				int dataEnd = next;
				if (dataEnd > dataStart && body[dataEnd - 1] == '\n') dataEnd--;
				if (dataEnd > dataStart && body[dataEnd - 1] == '\r') dataEnd--;
				String name = headerParam(headers, "name");
				if (name != null) {
					byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
					System.arraycopy(body, dataStart, data, 0, data.length);
					parts.put(name, new Object[] { headerParam(headers, "filename"), data });
				}
			}
			pos = next;
		}
		return parts;
	}

	private static String headerParam(String headers, String key) {
		for (String line : headers.split("\r?\n")) {
			if (!line.toLowerCase().startsWith("content-disposition")) {
				continue;
			}
			for (String item : line.split(";")) {
				String t = item.trim();
				if (t.startsWith(key + "=")) {
					return t.substring(key.length() + 1).replace("\"", "");
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	// ---- the protocol ----

	private Object reg(Map<String, String> q) {
		String sex = q.getOrDefault("sex", "");
		if (!"1".equals(sex) && !"2".equals(sex)) {
			return fail(PARAMS_MISSING, "请选择性别");
		}
		String age = q.getOrDefault("age", "");
		if (!age.matches("\\d{1,3}")) {
			return fail(PARAMS_MISSING, "年龄不正确");
		}
		City city = nearestCity(q.get("lat"), q.get("lon"));
		if (city == null && !cities.isEmpty()) {
			city = cities.get(0);                      // no fix: the app's default city (the first seeded)
		}
		String username;
		do {
			username = "u" + (100000 + random.nextInt(900000));
		} while (byUsername(username) != null);
		String password = randomPassword();
		User u = newUser(username, password, username, sex, age, "", city != null ? city.id : "");
		// other users of the other sex, those of the new user's city first
		List<User> others = new ArrayList<>();
		for (User o : users.values()) {
			if (o != u && !o.sex.equals(sex) && !o.pics.isEmpty()) {
				others.add(o);
			}
		}
		others.sort(Comparator.comparing((User o) -> !o.cityId.equals(u.cityId)));
		List<String> list = new ArrayList<>();
		for (User o : others.subList(0, Math.min(REG_LIST_SIZE, others.size()))) {
			u.shown.add(o.id);
			list.add(fileUrl(o.pics.get(0)));
		}
		return ok("注册成功", obj("username", u.username, "userid", u.id, "password", u.password, "list", list));
	}

	private Object login(Map<String, String> q) {
		String name = q.getOrDefault("username", "");
		String pwd = q.getOrDefault("password", "");
		if (name.isEmpty() || pwd.isEmpty()) {
			return fail(PARAMS_MISSING, "用户名和密码不能为空");
		}
		User u = byUsername(name);
		if (u == null) {
			return fail(NO_USER, "用户不存在");
		}
		if (!u.password.equals(pwd)) {
			return fail(WRONG_PASSWORD, "密码不正确");
		}
		Msg last = lastMessageTo(u.id);
		User seeme = last == null ? null : users.get(last.from);
		return ok("登录成功", obj("username", u.username, "userid", u.id, "password", u.password,
				"messagecount", unread(u.id).size(),
				"seemeid", seeme == null ? "" : seeme.id, "seemename", seeme == null ? "" : seeme.nickname));
	}

	private Object sayHello(Map<String, String> q) {
		User u = auth(q.get("username"), q.get("password"));
		if (u == null) {
			return fail(WRONG_PASSWORD, "用户名或密码错误");
		}
		int sent = 0;
		for (String id : u.shown) {
			if (users.containsKey(id)) {
				addMsg(u.id, id, greeting(u));
				sent++;
			}
		}
		u.shown.clear();
		return ok(sent > 0 ? "已向" + sent + "位用户打招呼" : "没有可以打招呼的用户", obj("status", sent));
	}

	private Object messageCount(Map<String, String> q) {
		User u = authWithId(q);
		if (u == null) {
			return fail(WRONG_PASSWORD, "用户名或密码错误");
		}
		List<Msg> unread = unread(u.id);
		Msg last = unread.isEmpty() ? null : unread.get(unread.size() - 1);
		User from = last == null ? null : users.get(last.from);
		return ok(unread.isEmpty() ? "没有新消息" : "有新消息", obj("sendUserid", from == null ? "" : from.id,
				"face", from == null ? "" : face(from), "count", unread.size(),
				"sendUserNickname", from == null ? "" : from.nickname));
	}

	private Object clientNotification(Map<String, String> q) {
		User u = authWithId(q);
		if (u == null) {
			return fail(WRONG_PASSWORD, "用户名或密码错误");
		}
		List<Msg> unread = unread(u.id);
		if (unread.isEmpty()) {
			return ok("没有新消息", obj("content", "", "url", "", "icon", ""));
		}
		User from = users.get(unread.get(unread.size() - 1).from);
		return ok("有新消息", obj("content", "您有" + unread.size() + "条新消息，最新来自" + from.nickname,
				"url", "message", "icon", face(from)));
	}

	private Object sayHelloToOne(Map<String, String> q) {
		User u = auth(q.get("username"), q.get("password"));
		if (u == null) {
			return fail(WRONG_PASSWORD, "用户名或密码错误");
		}
		if (!u.id.equals(q.get("sid"))) {
			return fail(NO_PERMISSION, "只能以自己的身份打招呼");
		}
		User to = users.get(q.getOrDefault("rid", ""));
		if (to == null || to == u) {
			return fail(NO_USER, "对方用户不存在");
		}
		addMsg(u.id, to.id, greeting(u));
		return ok("打招呼成功", "已向" + to.nickname + "打招呼");
	}

	/**
	 * The talk between rid (the reader) and sid, oldest first, its newest page of TALK_PAGE_SIZE
	 * per cpage (1 = newest). mark is the newest postDate the app already shows: when nothing is
	 * newer, the list is empty (the app then keeps its list); otherwise the page is answered whole,
	 * since the app replaces its list with it. Reading marks sid's messages to rid read. name is
	 * sid's name on every row: the app titles the talk with it.
	 */
	private Object talk(Map<String, String> q) {
		User me = users.get(q.getOrDefault("rid", ""));
		User other = users.get(q.getOrDefault("sid", ""));
		if (me == null || other == null) {
			return fail(NO_DATA, "用户不存在");
		}
		List<Msg> talk = new ArrayList<>();
		for (Msg m : msgs) {
			if ((m.from.equals(me.id) && m.to.equals(other.id)) || (m.from.equals(other.id) && m.to.equals(me.id))) {
				talk.add(m);
				if (m.to.equals(me.id)) {
					m.read = true;
				}
			}
		}
		long mark = -1;
		try {
			mark = Long.parseLong(q.getOrDefault("mark", "").trim());
		} catch (NumberFormatException e) {
			// no mark: the app has nothing yet
		}
		List<Object> result = new ArrayList<>();
		if (!talk.isEmpty() && talk.get(talk.size() - 1).postDate > mark) {
			int page = Math.max(1, parseInt(q.get("cpage"), 1));
			int end = Math.max(0, talk.size() - (page - 1) * TALK_PAGE_SIZE);
			for (Msg m : talk.subList(Math.max(0, end - TALK_PAGE_SIZE), end)) {
				User from = users.get(m.from);
				result.add(obj("name", other.nickname, "userId", from.id, "postDate", String.valueOf(m.postDate),
						"content", m.content, "pic", face(from), "url", m.url));
			}
		}
		return ok(result.isEmpty() ? "没有新消息" : "", result);
	}

	/** The app sends its user id (or name) as username, its own id as sid, the other user as rid. */
	private Object sendMessage(Map<String, String> q) {
		User u = auth(q.get("username"), q.get("password"));
		if (u == null) {
			return fail(OP_FAILED, "用户名或密码错误，发送失败");
		}
		if (!u.id.equals(q.get("sid"))) {
			return fail(OP_FAILED, "发送者与登录用户不符");
		}
		User to = users.get(q.getOrDefault("rid", ""));
		if (to == null || to == u) {
			return fail(OP_FAILED, "收信用户不存在");
		}
		String c = q.getOrDefault("c", "").trim();
		if (c.isEmpty()) {
			return fail(OP_FAILED, "消息内容不能为空");
		}
		addMsg(u.id, to.id, c);
		return ok("发送成功", "发送成功");
	}

	private Object editPassword(Map<String, String> q) {
		User u = authWithId(q);
		if (u == null) {
			return fail(OP_FAILED, "用户名或密码错误");
		}
		if (!u.password.equals(q.get("oldpass"))) {
			return fail(OP_FAILED, "旧密码不正确");
		}
		String np = q.getOrDefault("newpass", "");
		if (np.isEmpty()) {
			return fail(OP_FAILED, "新密码不能为空");
		}
		u.password = np;
		return ok("修改成功", np);
	}

	/** The splash picture and its token (the app sends back the token it last got as market). */
	private Object loading(Map<String, String> q) {
		if (splashName == null) {
			return fail(NO_DATA, "没有启动图片");
		}
		CRC32 crc = new CRC32();
		crc.update(files.get(splashName).data);
		return ok("", obj("pic", fileUrl(splashName), "market", Long.toHexString(crc.getValue())));
	}

	private Object otherInfoPics(Map<String, String> q) {
		User u = users.get(q.getOrDefault("uid", ""));
		if (u == null) {
			return fail(NO_USER, "用户不存在");
		}
		List<String> urls = new ArrayList<>();
		for (String p : u.pics) {
			urls.add(fileUrl(p));
		}
		return ok(urls.isEmpty() ? "还没有照片" : "", urls);
	}

	/** city may be a city id, dir name or name; userid (the viewer) is left out of the list. */
	private Object userList(Map<String, String> q) {
		String key = q.getOrDefault("city", "");
		City city = null;
		for (City c : cities) {
			if (c.id.equals(key) || c.dir.equals(key) || c.name.equals(key)) {
				city = c;
			}
		}
		if (city == null) {
			return fail(PARAMS_MISSING, "没有这个城市");
		}
		List<User> list = new ArrayList<>();
		for (User u : users.values()) {
			if (u.cityId.equals(city.id) && !u.id.equals(q.get("userid"))) {
				list.add(u);
			}
		}
		int page = Math.max(1, parseInt(q.get("cpage"), 1));
		List<Object> items = new ArrayList<>();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
			User u = list.get(i);
			items.add(obj("userid", u.id, "height", u.height, "face", face(u), "age", u.age,
					"url", baseUrl() + "otherinfopics/?uid=" + u.id));
		}
		return ok("", obj("totalcount", list.size(), "list", items));
	}

	private Object addAnalysis(Map<String, String> q) {
		analysis.add(new HashMap<>(q));
		return ok("已记录", obj("count", analysis.size()));
	}

	private Object locate(Map<String, String> q) {
		City city = nearestCity(q.get("lat"), q.get("lon"));
		if (city == null) {
			return fail(PARAMS_MISSING, "经纬度不正确");
		}
		double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
		Area best = null;
		for (Area a : areas) {
			if (a.pid.equals(city.id) && (best == null || dist(a.lat, a.lon, lat, lon) < dist(best.lat, best.lon, lat, lon))) {
				best = a;
			}
		}
		Map<String, Object> r = obj("city", List.of(city.id, city.dir, city.name));
		if (best != null) {
			r.put("area", List.of(best.row[0], best.row[1], best.row[4]));
		}
		return r;
	}

	/** The area table of a city: rows only when the app's ver differs from the server's. */
	private Object areaTable(String[] verDir) {
		String ver = verDir[0], dir = verDir.length > 1 ? verDir[1] : "";
		City city = null;
		for (City c : cities) {
			if (c.dir.equals(dir)) {
				city = c;
			}
		}
		if (city == null) {
			return fail(NO_DATA, "没有这个城市");
		}
		List<Object> table = new ArrayList<>();
		if (!areaVer.equals(ver)) {
			List<Object> rows = new ArrayList<>();
			for (Area a : areas) {
				if (a.pid.equals(city.id)) {
					rows.add(List.of((Object[]) a.row));
				}
			}
			table.add(List.of("id", "dirname", "pid", "pinyin", "name", "proid", "hot", "sort"));
			table.add(rows);
		}
		Map<String, Object> r = ok(table.isEmpty() ? "已是最新" : "", obj("ver", areaVer, "area", table));
		r.put("valve", "1");
		return r;
	}

	/** result: [[column names], [[path, versionnumber, isForce, promptText]]], or "" when v is current. */
	private Object productor(String[] vpc) {
		if (compareVersions(vpc[0], apkVersion) >= 0) {
			return ok("已是最新版本", "");
		}
		return ok("发现新版本", List.of(List.of("path", "versionnumber", "isForce", "promptText"),
				List.of(List.of(fileUrl(apk()), apkVersion, apkType, "发现新版本 " + apkVersion + "，是否更新？"))));
	}

	/** result: {url, type}, or "" when v is current. */
	private Object appUpdate(Map<String, String> q) {
		if (compareVersions(q.getOrDefault("v", ""), apkVersion) >= 0) {
			return ok("您当前使用的是最新版本", "");
		}
		return ok("发现新版本 " + apkVersion, obj("url", fileUrl(apk()), "type", apkType));
	}

	private Object uploadPhoto(Map<String, Object[]> parts) {
		synchronized (this) {
			Object[] uid = parts.get("userid");
			User u = uid == null ? null : users.get(new String((byte[]) uid[1], StandardCharsets.UTF_8).trim());
			if (u == null) {
				return fail(NO_USER, "用户不存在，上传失败");
			}
			Object[] file = parts.get("album1");
			if (file == null || ((byte[]) file[1]).length == 0) {
				return fail(PARAMS_MISSING, "没有收到图片");
			}
			Object[] t = parts.get("a1type");
			String ext = t == null ? "" : new String((byte[]) t[1], StandardCharsets.UTF_8).trim().toLowerCase();
			if (!ext.matches("[a-z0-9]{1,5}")) {
				ext = "jpg";
			}
			String name = addPic(u, (byte[]) file[1], ext);
			return ok("上传成功", fileUrl(name));
		}
	}

	// ---- state helpers ----

	private User byUsername(String name) {
		for (User u : users.values()) {
			if (u.username.equals(name)) {
				return u;
			}
		}
		return null;
	}

	/** The user named by username (or by user id, as sendmessage/ sends it) whose password matches. */
	private User auth(String name, String pwd) {
		if (name == null || pwd == null) {
			return null;
		}
		User u = byUsername(name);
		if (u == null) {
			u = users.get(name);
		}
		return u != null && u.password.equals(pwd) ? u : null;
	}

	private User authWithId(Map<String, String> q) {
		User u = auth(q.get("username"), q.get("password"));
		return u != null && u.id.equals(q.get("userid")) ? u : null;
	}

	/** A message carrying a url (as the service's own notices do), from user id from to user id to. */
	public synchronized void addMessage(String from, String to, String content, String url) {
		addMsg(from, to, content);
		msgs.get(msgs.size() - 1).url = url;
	}

	private void addMsg(String from, String to, String content) {
		Msg m = new Msg();
		m.from = from; m.to = to; m.content = content;
		m.postDate = lastPostDate = Math.max(System.currentTimeMillis(), lastPostDate + 1);
		msgs.add(m);
	}

	private List<Msg> unread(String userId) {
		List<Msg> r = new ArrayList<>();
		for (Msg m : msgs) {
			if (m.to.equals(userId) && !m.read) {
				r.add(m);
			}
		}
		return r;
	}

	/** The newest message to userId: its sender is the one who last "saw" the user. */
	private Msg lastMessageTo(String userId) {
		Msg last = null;
		for (Msg m : msgs) {
			if (m.to.equals(userId)) {
				last = m;
			}
		}
		return last;
	}

	private static String greeting(User from) {
		return "你好，我是" + from.nickname + "，很高兴认识你！";
	}

	private String face(User u) {
		return u.pics.isEmpty() ? "" : fileUrl(u.pics.get(0));
	}

	private String fileUrl(String name) {
		return baseUrl() + "files/" + name;
	}

	private String randomPassword() {
		String chars = "abcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private City nearestCity(String lat, String lon) {
		double la, lo;
		try {
			la = Double.parseDouble(lat);
			lo = Double.parseDouble(lon);
		} catch (RuntimeException e) {
			return null;
		}
		if (Math.abs(la) < 1e-9 && Math.abs(lo) < 1e-9) {
			return null;                               // (0, 0): a failed fix, not a place
		}
		City best = null;
		for (City c : cities) {
			if (best == null || dist(c.lat, c.lon, la, lo) < dist(best.lat, best.lon, la, lo)) {
				best = c;
			}
		}
		return best;
	}

	private static double dist(double la1, double lo1, double la2, double lo2) {
		return (la1 - la2) * (la1 - la2) + (lo1 - lo2) * (lo1 - lo2);
	}

	private static int parseInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	/** Compares dotted versions part by part as numbers ("1.10" > "1.9"); "" is older than any. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int xi = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
			int yi = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (xi != yi) {
				return Integer.compare(xi, yi);
			}
		}
		return a.isEmpty() && !b.isEmpty() ? -1 : 0;
	}

	/** The apk file of the offered version, built on first use (a zip holding its version). */
	private String apk() {
		// The zip holds only version.txt, with no AndroidManifest.xml or code, so Android's
		// package installer will refuse it, unlike a real app's APK. Download, Range resume and
		// the version checks still see a file named for the offered version.
		String name = "update-" + apkVersion + ".apk";
		if (!files.containsKey(name)) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bos)) {
				zip.putNextEntry(new ZipEntry("version.txt"));
				zip.write(("versionName=" + apkVersion + "\n").getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			files.put(name, new Blob(bos.toByteArray(), "application/vnd.android.package-archive"));
		}
		return name;
	}

	// ---- replies, JSON and PNG ----

	private static Map<String, Object> ok(String text, Object result) {
		return obj("infocode", OK, "infotext", text, "result", result);
	}

	private static Map<String, Object> fail(String code, String text) {
		return obj("infocode", code, "infotext", text);
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		writeJson(sb, v);
		return sb.toString();
	}

	private static void writeJson(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				writeJson(sb, String.valueOf(e.getKey()));
				sb.append(':');
				writeJson(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<?>) v) {
				if (!first) sb.append(',');
				first = false;
				writeJson(sb, o);
			}
			sb.append(']');
		} else {
			String s = v.toString();
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20 || c == 0x2028 || c == 0x2029) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
				}
			}
			sb.append('"');
		}
	}

	/** A w x h PNG of one colour (RGB, 8 bits a channel). */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] row = new byte[1 + w * 3];               // filter byte 0, then the pixels
				for (int x = 0; x < w; x++) {
					row[1 + x * 3] = (byte) (rgb >> 16);
					row[2 + x * 3] = (byte) (rgb >> 8);
					row[3 + x * 3] = (byte) rgb;
				}
				for (int y = 0; y < h; y++) {
					z.write(row);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			byte[] ihdr = { (byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
					(byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 };
			chunk(out, "IHDR", ihdr);
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		writeInt(out, data.length);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
