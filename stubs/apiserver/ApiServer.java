/*
 * Stand-in for the app's HTTP API (index.php?s=/...), which can't be had: a small working replacement on the
 * JDK's HTTP server at 127.0.0.1:80, its state in memory, seeded from stubs/apiserver/seed.json (or the file
 * named by -Dapiserver.data). Tests call ApiServer.start(); alone: java -cp <classes>:<android-all> apiserver.ApiServer
 */
package apiserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ApiServer implements HttpHandler {
	static final String NOPIC = "/Application/User/Static/images/nopicture.png";
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
	final JSONObject seed;
	final Map<String, JSONObject> users = new LinkedHashMap<>(), articles = new LinkedHashMap<>(), ads = new LinkedHashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Set<String> favors = new HashSet<>();
	final List<JSONObject> feedback = new ArrayList<>();
	int next = 1000;

	/** Starts the server once per JVM, whichever class loader (each Robolectric sandbox has its own) calls. */
	public static void start() throws Exception {
		synchronized (System.getProperties()) {
			if (System.getProperty("apiserver.started") != null) return;
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			s.createContext("/", new ApiServer(System.getProperty("apiserver.data", "stubs/apiserver/seed.json")));
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
			System.setProperty("apiserver.started", "1");
		}
	}

	/** The version Public/version answers from now on (read per request, so any class loader may set it). */
	public static void setVersion(String ver) {
		System.setProperty("apiserver.ver", ver);
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("apiserver: listening on 127.0.0.1:80");
	}

	ApiServer(String data) throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(Paths.get(data)), UTF_8));
		for (String k : new String[] { "users", "articles", "ads" }) {
			JSONArray l = seed.getJSONArray(k);
			for (int i = 0; i < l.length(); i++) {
				JSONObject o = l.getJSONObject(i);
				if (k.equals("users")) user(o.getString("username"), o.getString("password")).put("nickname", o.optString("nickname")).put("email", o.optString("email"));
				else (k.equals("ads") ? ads : articles).put(o.getString("id"), o);
			}
		}
	}

	/** A refusal: answered as {status 0, msg}. */
	static class No extends Exception {
		No(String msg) {
			super(msg);
		}
	}

	/** One request: query, form or multipart fields in p, uploaded files in up (their names in names). */
	static class Req {
		final Map<String, String> p = new HashMap<>(), names = new HashMap<>();
		final Map<String, byte[]> up = new HashMap<>();
		String host, link = "", page;

		Req(HttpExchange x) throws IOException {
			host = x.getRequestHeaders().getFirst("Host");
			form(x.getRequestURI().getRawQuery(), p);
			String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			byte[] b = x.getRequestBody().readAllBytes();
			if (!ct.startsWith("multipart/")) {
				form(new String(b, UTF_8), p);
				return;
			}
			for (String part : ("\r\n" + new String(b, ISO_8859_1)).split(Pattern.quote("\r\n--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1")))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher m = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
				if (h < 0 || !m.find() || m.start() > h) continue;
				byte[] v = part.substring(h + 4).getBytes(ISO_8859_1);
				if (m.group(3) == null) p.put(m.group(1), new String(v, UTF_8));
				else {
					up.put(m.group(1), v);
					names.put(m.group(1), m.group(3));
				}
			}
		}

		String get(String k) {
			return p.getOrDefault(k, "");
		}

		/** A stored path ("/Uploads/1.png") as an absolute URL on the host the request was sent to. */
		String abs(String path) {
			return path.startsWith("/") ? "http://" + host + path : path;
		}
	}

	static Map<String, String> form(String q, Map<String, String> m) {
		if (q != null) for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
		return m;
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	public void handle(HttpExchange x) throws IOException {
		Object o;
		int code = 200;
		try {
			Req r = new Req(x);
			String path = x.getRequestURI().getRawPath(), s = r.get("s").replaceAll("^/(Api/)?|/$", "");
			if (s.equals("UserArticle/get_url_info")) {
				try {
					r.link = new String(Base64.getMimeDecoder().decode(r.get("url")), UTF_8).trim();
				} catch (IllegalArgumentException e) {
				}
				if (!r.link.contains("Article/detail")) r.page = fetch(r.link);
			}
			synchronized (this) {
				o = path.equals("/index.php") ? route(s, r) : path.startsWith("/_uaid=") ? article(articles.get(path.substring(7))) : file(path);
			}
		} catch (No e) {
			o = new JSONObject(Map.of("status", 0, "msg", e.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			o = e.toString();
			code = 500;
		}
		if (o == null) {
			o = "not found";
			code = 404;
		}
		String type = o instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
		if (o instanceof byte[]) type = Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(x.getRequestURI().getPath()), "application/octet-stream");
		byte[] b = o instanceof byte[] ? (byte[]) o : o.toString().getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	Object route(String s, Req r) throws Exception {
		JSONObject u = users.get(r.get("uid")), v;
		switch (s) {
		case "Public/version":
			return ok("").put("ver", System.getProperty("apiserver.ver", seed.getString("version")));
		case "Public/login":
			v = byName(r.get("username"));
			if (v == null) throw new No("用户不存在");
			if (!v.getString("password").equals(r.get("password"))) throw new No("密码错误");
			return login(v.put("channelId", r.get("channelId")), "登录成功");
		case "Public/register":
			if (r.get("username").trim().isEmpty() || r.get("password").isEmpty()) throw new No("手机号和密码不能为空");
			if (!r.get("password").equals(r.get("repassword"))) throw new No("两次输入的密码不一致");
			if (byName(r.get("username").trim()) != null) throw new No("该手机号已注册");
			user(r.get("username").trim(), r.get("password"));
			return ok("注册成功");
		case "Public/get_code":
			if (byName(r.get("phone")) == null) throw new No("该手机号未注册");
			codes.put(r.get("phone"), String.format("%06d", new Random().nextInt(1000000)));
			System.out.println("apiserver: code for " + r.get("phone") + ": " + codes.get(r.get("phone")));
			return ok("验证码已发送");
		case "Public/check_code":
			if (r.get("code").isEmpty() || !r.get("code").equals(codes.get(r.get("phone")))) throw new No("验证码错误");
			codes.remove(r.get("phone"));
			return login(byName(r.get("phone")), "验证成功");
		case "ArticleClass/get_class_list":
			return seed.getJSONArray("articleClasses");
		case "AdClass/get_class_list":
			return seed.getJSONArray("adClasses");
		case "Article/get_article_list":
			return list(u, articles, r.get("articleClassId"), "articleClassId", "title", r);
		case "Ad/get_ad_list":
			return list(u, ads, r.get("adClassId"), "adClassId", "text", r);
		case "Article/get_favor_update":
			return favor(need(u), "a", articles, r.get("id"));
		case "Ad/get_favor_update":
			return favor(need(u), "ad", ads, r.get("id"));
		case "User/get_user_info":
			return ok("").put("username", need(u).getString("username")).put("nickname", u.optString("nickname")).put("email", u.optString("email"));
		case "User/post_edit_update":
			need(u);
			for (String k : new String[] { "email", "nickname" })
				if (r.p.containsKey(k)) u.put(k, r.get(k));
			if (!r.get("password").isEmpty()) u.put("password", r.get("password"));
			return ok("修改成功");
		case "User/get_score":
			return ok("").put("score", "" + score(need(u)));
		case "User/post_share":
			need(u).put("share", r.get("share"));
			return ok("设置成功");
		case "User/post_feedback":
			need(u);
			if (r.get("content").trim().isEmpty()) throw new No("反馈内容不能为空");
			feedback.add(new JSONObject().put("uid", u.getString("uid")).put("content", r.get("content").trim()).put("time", now()));
			return ok("感谢您的反馈");
		case "UserArticle/get_url_info":
			return urlInfo(need(u), r);
		case "UserArticle/post_update_2":
			return saveArticle(need(u), r);
		case "UserAd/post_update":
			return saveAd(need(u), r);
		case "UserArticle/del":
			return del(need(u), articles, r.get("id"));
		case "UserAd/del":
			return del(need(u), ads, r.get("id"));
		case "Info/Index/protocol":
			return page("服务协议", seed.getString("protocol"));
		case "Info/Index/index":
			return messages(u);
		case "Info/Stat/index":
			return stat(u);
		case "User/Index/index":
			return article(articles.get(r.get("id")));
		case "Article/detail":
			return article(articles.get(r.get("_uaid").isEmpty() ? r.get("_aid") : r.get("_uaid")));
		case "AppAd/forward":
			return forward(ads.get(r.get("id")));
		case "UserArticle/textview":
			return editor(u, r);
		}
		throw new No("未知接口: " + s);
	}

	// ---- state

	String id() {
		return "" + next++;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static JSONObject ok(String msg) throws JSONException {
		return new JSONObject().put("status", 1).put("msg", msg);
	}

	JSONObject user(String name, String password) throws JSONException {
		String id = id();
		JSONObject u = new JSONObject().put("uid", id).put("username", name).put("password", password).put("publicId", "pub" + id).put("share", "0");
		users.put(id, u);
		return u;
	}

	JSONObject byName(String name) throws JSONException {
		for (JSONObject u : users.values())
			if (u.getString("username").equals(name)) return u;
		return null;
	}

	static JSONObject need(JSONObject u) throws No {
		if (u == null) throw new No("请先登录");
		return u;
	}

	/** The user's own article or ad with that id, else null. */
	static JSONObject own(JSONObject u, Map<String, JSONObject> m, String id) {
		JSONObject o = m.get(id);
		return o != null && u != null && u.optString("uid").equals(o.optString("uid")) ? o : null;
	}

	JSONObject login(JSONObject u, String msg) throws JSONException {
		return ok(msg).put("uid", u.getString("uid")).put("username", u.getString("username")).put("publicId", u.getString("publicId"))
				.put("share", u.getString("share")).put("score", "" + score(u));
	}

	/** The user's articles, their reads, the user's ads, their clicks. */
	int[] figures(JSONObject u) {
		int[] f = new int[4];
		for (int i = 0; i < 2; i++)
			for (JSONObject a : (i == 0 ? articles : ads).values())
				if (u.optString("uid").equals(a.optString("uid"))) {
					f[2 * i]++;
					f[2 * i + 1] += a.optInt("click");
				}
		return f;
	}

	/** A point for each read of the user's articles and each click on the user's ads. */
	int score(JSONObject u) {
		int[] f = figures(u);
		return f[1] + f[3];
	}

	Object fav(JSONObject u, String kind, String id) {
		return u != null && favors.contains(u.optString("uid") + "/" + kind + "/" + id) ? "1" : JSONObject.NULL;
	}

	JSONObject favor(JSONObject u, String kind, Map<String, JSONObject> m, String id) throws Exception {
		if (!m.containsKey(id)) throw new No("收藏失败");
		String k = u.getString("uid") + "/" + kind + "/" + id;
		boolean on = favors.add(k) || !favors.remove(k);
		return ok(on ? "收藏成功" : "已取消收藏").put("favor", on ? "1" : JSONObject.NULL);
	}

	JSONObject del(JSONObject u, Map<String, JSONObject> m, String id) throws Exception {
		if (own(u, m, id) == null) throw new No("删除失败");
		m.remove(id);
		return ok("删除成功");
	}

	/**
	 * Articles or ads, newest first: cls "-1" the user's own, "0" (or "-3", the latest) all shared ones, else the shared
	 * ones of that class; ads also by position ("0" any); keywords in the title/text; pageNumber and pageSize.
	 */
	JSONArray list(JSONObject u, Map<String, JSONObject> m, String cls, String clsKey, String textKey, Req r) throws Exception {
		if (cls.equals("-1")) need(u);
		String pos = r.get("position");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : m.values())
			if ((cls.equals("-1") ? own(u, m, o.getString("id")) != null : !o.has("uid") && (cls.matches("0|-3") || cls.equals(o.optString(clsKey))))
					&& o.optString(textKey).contains(r.get("keywords")) && (pos.matches("0?") || pos.equals(o.optString("position"))))
				l.add(0, o);
		int size = r.get("pageSize").isEmpty() ? 20 : Integer.parseInt(r.get("pageSize"));
		int from = Math.max(0, r.get("pageNumber").isEmpty() ? 0 : (Integer.parseInt(r.get("pageNumber")) - 1) * size);
		JSONArray a = new JSONArray();
		for (JSONObject o : l.subList(Math.min(from, l.size()), Math.min(from + size, l.size())))
			a.put(m == ads ? adItem(u, o, r) : articleItem(u, o, r));
		return a;
	}

	JSONObject articleItem(JSONObject u, JSONObject a, Req r) throws JSONException {
		String id = a.getString("id"), about = a.optString("html").replaceAll("<[^>]*>", "").trim();
		int shares = 0;
		for (JSONObject b : articles.values())
			if (id.equals(b.optString("articleId"))) shares++;
		return new JSONObject().put("id", id).put("title", a.getString("title")).put("time", a.optString("time"))
				.put("about", about.substring(0, Math.min(40, about.length()))).put("img", r.abs(a.optString("img"))).put("favor", fav(u, "a", id))
				.put("share", "" + shares).put("contentCanEdit", a.optString("contentCanEdit", "0"))
				.put("articleClassId", a.has("uid") ? "-1" : a.optString("articleClassId")).put("click", "" + a.optInt("click"));
	}

	JSONObject adItem(JSONObject u, JSONObject a, Req r) throws JSONException {
		JSONObject o = new JSONObject(a.toString());
		o.remove("uid");
		return o.put("adId", a.optString("adId", a.getString("id"))).put("img", r.abs(a.optString("img"))).put("img2", r.abs(a.optString("img")))
				.put("click", "" + a.optInt("click")).put("favor", fav(u, "ad", a.getString("id")));
	}

	/** Keeps an uploaded file, served from then on at the path answered. */
	String store(Req r, String name) {
		String n = r.names.get(name), path = "/Uploads/" + id() + (n.contains(".") ? n.substring(n.lastIndexOf('.')) : ".png");
		files.put(path, r.up.get(name));
		return path;
	}

	/** The user's ad: id names one to replace, else a new one, copied from the shared ad adId names if any. */
	JSONObject saveAd(JSONObject u, Req r) throws Exception {
		// img as the list gave it (absolute URL, or "nopic"): keep its path only
		String img = r.get("img").replaceAll("^https?://[^/]*|^[^/].*", "");
		if (r.get("text").trim().isEmpty() && img.isEmpty() && !r.up.containsKey("photo")) throw new No("广告内容不能为空");
		JSONObject a = own(u, ads, r.get("id")), src = ads.get(r.get("adId"));
		if (a == null) {
			if (src == null || src.has("uid")) a = new JSONObject().put("adId", "0").put("position", "5");
			else {
				a = new JSONObject(src.toString()).put("adId", src.getString("id"));
				src.put("click", src.optInt("click") + 1);
			}
			ads.put(a.put("id", id()).put("uid", u.getString("uid")).put("click", 0).put("time", now()).getString("id"), a);
		}
		// a copy whose content can't be edited comes with an empty text: it keeps the source ad's
		if (src != null && r.get("text").isEmpty()) r.p.remove("text");
		for (String k : new String[] { "contact", "phone", "text", "url", "adType", "position", "fontSize", "fontColor" })
			if (r.p.containsKey(k)) a.put(k, r.get(k));
		a.put("img", r.up.containsKey("photo") ? store(r, "photo") : img);
		return ok("保存成功").put("id", a.getString("id")).put("img", a.getString("img")).put("text", a.optString("text"))
				.put("phone", a.optString("phone")).put("url", a.optString("url"));
	}

	/** The user's article: id names one to replace, else a new one, copied from the library article articleId names if any. */
	JSONObject saveArticle(JSONObject u, Req r) throws Exception {
		if (r.get("title").trim().isEmpty()) throw new No("标题不能为空");
		JSONObject a = own(u, articles, r.get("id")), src = articles.get(r.get("articleId"));
		if (a == null) {
			a = src == null || src.has("uid") ? new JSONObject() : new JSONObject(src.toString()).put("articleId", src.getString("id"));
			articles.put(a.put("id", id()).put("uid", u.getString("uid")).put("click", 0).getString("id"), a);
		}
		a.put("title", r.get("title").trim()).put("time", now()).put("html", new String(Base64.getMimeDecoder().decode(r.get("content")), UTF_8));
		if (r.up.containsKey("photo")) a.put("img", store(r, "photo"));
		return ok("保存成功").put("id", a.getString("id")).put("img", a.optString("img"));
	}

	/** The user's newest own ad at a position ("1" top, "3" bottom), else null. */
	JSONObject slot(JSONObject u, String pos) {
		JSONObject s = null;
		for (JSONObject a : ads.values())
			if (own(u, ads, a.optString("id")) != null && pos.equals(a.optString("position"))) s = a;
		return s;
	}

	/**
	 * A link to preview: a library article's detail link answers its _aid, one of the user's own its _uaid; any other
	 * link is read (fetched before the lock) and recorded as the user's article, once per link.
	 */
	JSONObject urlInfo(JSONObject u, Req r) throws Exception {
		Map<String, String> q = form(r.link.substring(r.link.indexOf('?') + 1), new HashMap<>());
		JSONObject a = null;
		if (r.page == null) {
			a = articles.get(q.getOrDefault("_uaid", "").isEmpty() ? q.get("_aid") : q.get("_uaid"));
			if (a == null || a.has("uid") && own(u, articles, a.getString("id")) == null) throw new No(r.link.contains("Article/detail") ? "文章不存在" : "无法读取该网址");
		}
		for (JSONObject b : articles.values())
			if (a == null && own(u, articles, b.getString("id")) != null && r.link.equals(b.optString("link"))) a = b;
		if (a == null) {
			Matcher t = Pattern.compile("(?is)<title>(.*?)</title>").matcher(r.page), b = Pattern.compile("(?is)<body[^>]*>(.*)</body>").matcher(r.page);
			a = new JSONObject().put("id", id()).put("uid", u.getString("uid")).put("link", r.link).put("title", t.find() ? t.group(1).trim() : r.link)
					.put("html", (b.find() ? b.group(1) : r.page).replaceAll("(?is)<script.*?</script>", "")).put("time", now()).put("click", 0);
			articles.put(a.getString("id"), a);
		}
		boolean lib = !a.has("uid");
		JSONArray slots = new JSONArray();
		for (String pos : new String[] { "1", "3" }) {
			JSONObject s = slot(u, pos);
			if (s != null) slots.put(new JSONObject().put("position", pos).put("id", s.getString("id")).put("img", r.abs(s.optString("img"))));
		}
		// the app hands only "ads" on to its preview: the article's own fields travel inside it
		JSONObject ads = new JSONObject().put("title", a.getString("title")).put("img", r.abs(a.optString("img")))
				.put("contentCanEdit", a.optString("contentCanEdit", "0")).put("articleClassId", lib ? a.optString("articleClassId") : "-1").put("ads", slots);
		return ok("").put("_uaid", lib ? "" : a.getString("id")).put("_aid", lib ? a.getString("id") : a.optString("articleId")).put("ads", ads.toString());
	}

	static String fetch(String link) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			return c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes(), UTF_8) : null;
		} catch (Exception e) {
			return null;
		}
	}

	Object file(String path) throws Exception {
		if (path.equals(NOPIC)) return Base64.getDecoder().decode(PNG);
		if (!path.equals(seed.getString("apk"))) return files.get(path);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			z.write(("versionName=" + System.getProperty("apiserver.ver", seed.getString("version"))).getBytes(UTF_8));
		}
		return b.toByteArray();
	}

	// ---- pages the WebViews load

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
				+ "</title><style>body{font-family:sans-serif;margin:12px;color:#333}img,audio{max-width:100%}.m{color:#999;font-size:13px}"
				+ "#t{width:100%;font-size:18px;border:0;border-bottom:1px solid #ddd}#c{min-height:300px;outline:none}</style></head><body>" + body + "</body></html>";
	}

	/** An article with the owner's top and bottom ads; each view counts as a read. */
	String article(JSONObject a) throws JSONException {
		if (a == null) return page("文章", "<p>文章不存在</p>");
		a.put("click", a.optInt("click") + 1);
		String[] slot = new String[2];
		for (int i = 0; i < 2; i++) {
			JSONObject s = slot(users.get(a.optString("uid")), i == 0 ? "1" : "3");
			slot[i] = s == null ? "" : "<a onclick=\"redirect(" + s.getString("id") + ")\"><img src=\"" + esc(s.optString("img")) + "\"></a>";
		}
		String img = a.optString("img");
		return page(a.getString("title"), slot[0] + "<h2>" + esc(a.getString("title")) + "</h2><p class=m>" + a.optString("time") + " 阅读 " + a.getInt("click")
				+ "</p>" + (img.isEmpty() ? "" : "<img src=\"" + esc(img) + "\">") + a.optString("html") + slot[1]
				+ "<script>function redirect(i){location.href='/index.php?s=/Api/AppAd/forward&id='+i}</script>");
	}

	/** An ad's own page; each view counts as a click. */
	String forward(JSONObject a) throws JSONException {
		if (a == null) return page("广告", "<p>广告不存在</p>");
		a.put("click", a.optInt("click") + 1);
		String img = a.optString("img"), phone = a.optString("phone"), url = a.optString("url");
		return page(a.optString("text"), (img.isEmpty() ? "" : "<img src=\"" + esc(img) + "\">") + "<h3>" + esc(a.optString("text")) + "</h3><p>" + esc(a.optString("contact"))
				+ "</p>" + (phone.isEmpty() ? "" : "<p><a href=\"tel:" + esc(phone) + "\">" + esc(phone) + "</a></p>")
				+ (url.isEmpty() ? "" : "<p><a href=\"" + esc(url) + "\">" + esc(url) + "</a></p>"));
	}

	/** The notices of the seed, then the user's feedback. */
	String messages(JSONObject u) throws JSONException {
		StringBuilder b = new StringBuilder();
		JSONArray n = seed.getJSONArray("notices");
		for (int i = 0; i < n.length(); i++)
			b.append("<p>").append(esc(n.getString(i))).append("</p>");
		for (JSONObject f : feedback)
			if (u != null && u.getString("uid").equals(f.getString("uid")))
				b.append("<p class=m>").append(f.getString("time")).append(" 您的反馈已收到：").append(esc(f.getString("content"))).append("</p>");
		return page("我的消息", b.toString());
	}

	String stat(JSONObject u) {
		if (u == null) return page("数据统计", "<p>请先登录</p>");
		int[] f = figures(u);
		int favs = 0;
		for (String k : favors)
			if (k.startsWith(u.optString("uid") + "/")) favs++;
		String[] label = { "文章", "文章阅读", "广告", "广告点击", "收藏", "积分" };
		int[] value = { f[0], f[1], f[2], f[3], favs, f[1] + f[3] };
		StringBuilder b = new StringBuilder("<table>");
		for (int i = 0; i < label.length; i++)
			b.append("<tr><td>").append(label[i]).append("</td><td>").append(value[i]).append("</td></tr>");
		return page("数据统计", b.append("</table>").toString());
	}

	/** The editor AdEditActivity drives: its buttons call these functions, getHtml hands title and HTML to getContent. */
	String editor(JSONObject u, Req r) throws JSONException {
		JSONObject a = own(u, articles, r.get("id"));
		if (a == null && articles.containsKey(r.get("articleId")) && !articles.get(r.get("articleId")).has("uid")) a = articles.get(r.get("articleId"));
		String img = a == null || a.optString("img").isEmpty() ? NOPIC : a.optString("img");
		return page("编辑", "<input id=t placeholder=\"请输入标题\" value=\"" + esc(a == null ? "" : a.getString("title")) + "\"><img id=p src=\"" + esc(img)
				+ "\" onclick=\"getContent.uploadImg()\"><div id=c contenteditable=true>" + (a == null ? "" : a.optString("html")) + "</div><script>"
				+ "var c=document.getElementById('c'),r=null;"
				+ "document.addEventListener('selectionchange',function(){var s=getSelection();if(s.rangeCount&&c.contains(s.anchorNode))r=s.getRangeAt(0)});"
				+ "function at(){c.focus();if(r){var s=getSelection();s.removeAllRanges();s.addRange(r)}}"
				+ "function insertHtml(h,t,id){at();if(t=='4')h='<audio controls src=\"'+h+'\" data-ad=\"'+id+'\"></audio>';"
				+ "document.execCommand(h?'insertHTML':'delete',false,h)}"
				+ "function setImg(b){document.getElementById('p').src='data:image/png;base64,'+b.replace(/\\s/g,'')}"
				+ "function undo(){document.execCommand('undo')}function redo(){document.execCommand('redo')}"
				+ "function deleteBefore(){at();document.execCommand('delete')}function deleteAfter(){at();document.execCommand('forwardDelete')}"
				+ "function musicPause(){var l=document.getElementsByTagName('audio');for(var i=0;i<l.length;i++)l[i].pause()}"
				+ "function getHtml(){getContent.getHtml(document.getElementById('t').value,c.innerHTML)}</script>");
	}
}
