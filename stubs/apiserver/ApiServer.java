/*
 * Replacement of the app's own API server: a small HTTP server on 127.0.0.1 that answers the
 * app's calls (POST form field "json", urlencoded or multipart) from the catalogue in data.json.
 * Sessions, collections, follows, comments, reports, products, sign-ups and profile changes are
 * kept in memory while it runs; every fresh start begins again from data.json. It also serves the
 * media its data names: placeholder images /img/*.png, sounds /media/*.mp3 (a short WAV tone),
 * uploaded files /upload/* and article pages /article/<id>.html.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer implements HttpHandler {

	public static final int PORT = 18642;

	/** Record keys whose relative image URL goes out as a PHOTO {thumb, small, url}. */
	private static final Set<String> PHOTOS = Set.of("photo", "album_img", "music_img", "actor_img", "cat_img", "channel_img", "adver_img", "product_img");
	/** Per-user id lists: followed actors, collected albums and songs, recommended songs, reports ("coll_type:target_id"). */
	private static final String[] USER_SETS = {"follows", "albums", "musics", "favors", "reported"};

	private static ApiServer running;

	private final int port;
	private final String base;
	private final HttpServer http;
	private final JSONObject db;
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	private final Random random = new Random();

	/** A refused request: answered with status succeed 0, error_code and error_desc. */
	private static class Fail extends Exception {
		final int code;
		Fail(int code, String desc) { super(desc); this.code = code; }
	}

	private interface Fn { Object apply(JSONObject o) throws Exception; }

	private ApiServer(int port) throws Exception {
		try (InputStream in = ApiServer.class.getResourceAsStream("/apiserver/data.json")) {
			db = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		for (String k : new String[] {"comments", "reports", "sysmsgs", "products"}) if (!db.has(k)) db.put(k, new JSONArray());
		for (String k : new String[] {"idcodes", "sessions"}) if (!db.has(k)) db.put(k, new JSONObject());
		for (JSONObject u : list("users")) for (String k : USER_SETS) if (!u.has(k)) u.put(k, new JSONArray());
		this.port = port;
		base = "http://127.0.0.1:" + port;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this);
		http.start();
	}

	/** Starts the server on the port, or returns the one already running there. */
	public static synchronized ApiServer start(int port) {
		if (running != null && running.port == port) return running;
		if (running != null) running.stop();
		try {
			running = new ApiServer(port);
		} catch (Exception e) {
			throw new IllegalStateException("API server can't start on port " + port, e);
		}
		return running;
	}

	public void stop() {
		synchronized (ApiServer.class) {
			if (running == this) running = null;
		}
		http.stop(0);
	}

	/** The live data (catalogue plus everything written while running), for tests to read. */
	public synchronized JSONObject state() {
		return db;
	}

	public static void main(String[] a) {
		ApiServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : PORT);
		System.out.println("API server on " + s.base);
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			String article = path.matches("/article/\\w+\\.html") ? db.getJSONObject("articles").optString(path.substring(9, path.length() - 5), null) : null;
			if (path.startsWith("/img/")) send(ex, 200, "image/png", png(path));
			else if (path.startsWith("/media/")) send(ex, 200, "audio/wav", wav(path));
			else if (uploads.containsKey(path)) send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", uploads.get(path));
			else if (article != null) send(ex, 200, "text/html; charset=utf-8", article.getBytes(StandardCharsets.UTF_8));
			else {
				JSONObject reply = call(path, form(ex));
				send(ex, reply.getJSONObject("status").optInt("error_code") == 404 ? 404 : 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(code, head ? -1 : body.length);
		if (!head) ex.getResponseBody().write(body);
		ex.close();
	}

	/** Form fields of the query and body: text fields as String, file parts as byte[]. */
	private static Map<String, Object> form(HttpExchange ex) throws IOException {
		Map<String, Object> f = new HashMap<>();
		byte[] body = ex.getRequestBody().readAllBytes();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) urlencoded(query, f);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		if (type.toLowerCase().startsWith("multipart/") && b >= 0) multipart(body, type.substring(b + 9).split(";")[0].replace("\"", "").trim(), f);
		else urlencoded(new String(body, StandardCharsets.UTF_8), f);
		return f;
	}

	private static void urlencoded(String s, Map<String, Object> f) {
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, Object> f) {
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(body, Arrays.copyOfRange(next, 2, next.length), 0);
		while (i >= 0) {
			int s = i + next.length - 2;
			if (s + 1 >= body.length || (body[s] == '-' && body[s + 1] == '-')) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), s);
			int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
			if (end < 0) break;
			String head = new String(body, s, headEnd - s, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
			if (name.find()) f.put(name.group(1), head.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
			i = end + 2;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** Runs one API call and wraps its answer as {status, data, ...}. */
	private synchronized JSONObject call(String path, Map<String, Object> form) throws Exception {
		JSONObject r = new JSONObject();
		try {
			Object json = form.get("json");
			JSONObject q;
			try {
				q = new JSONObject(json instanceof String && !((String) json).isEmpty() ? (String) json : "{}");
			} catch (JSONException e) {
				throw new Fail(101, "请求格式错误");
			}
			Object data = answer(path, q, form, r);
			if (data != null) r.put("data", data);
			r.put("status", status(1, 0, ""));
		} catch (Fail e) {
			r.remove("data");
			r.remove("paginated");
			if (path.equals("/collect_del")) r.put("data", 0);
			r.put("status", status(0, e.code, e.getMessage()));
		}
		return r;
	}

	private static JSONObject status(int succeed, int code, String desc) throws JSONException {
		return new JSONObject().put("succeed", succeed).put("error_code", code).put("error_desc", desc);
	}

	// ---- API ----

	/** The data of the reply to one call; may add top-level keys (paginated, coll_type) to r. */
	private Object answer(String path, JSONObject q, Map<String, Object> form, JSONObject r) throws Exception {
		JSONObject me = me(q);
		String kw = q.optString("keyword");
		switch (path) {
		case "/common": {
			JSONObject d = new JSONObject(), c = db.getJSONObject("common");
			for (Iterator<String> it = c.keys(); it.hasNext();) {
				String k = it.next();
				JSONArray a = new JSONArray();
				for (int i = 0; i < c.getJSONArray(k).length(); i++) a.put(new JSONObject().put("c_name", c.getJSONArray(k).getString(i)));
				d.put(k, a);
			}
			return d;
		}
		case "/top_searchkey":
			return db.getJSONArray("top_keys");
		case "/main_page": {
			List<JSONObject> albums = where("albums", a -> a.optInt("is_bell") == 0);
			Fn album = a -> album(a, me);
			return new JSONObject().put("banner_list", map(list("banners"), this::out))
					.put("new_list", map(top(albums, a -> a.optInt("album_id"), 3), album))
					.put("top_list", map(top(albums, a -> a.optInt("play_cnt"), 6), album))
					.put("best_list", map(top(albums, a -> songsOf(a).stream().mapToInt(m -> m.optInt("favorite_cnt")).sum(), 6), album));
		}
		case "/album_main": {
			JSONArray d = new JSONArray();
			for (JSONObject c : list("album_cates")) {
				List<JSONObject> albums = where("albums", a -> a.optInt("is_bell") == 0 && a.optString("cat_id").equals(c.optString("cat_id")));
				if (!albums.isEmpty()) d.put(new JSONObject().put("cat_name", c.optString("cat_name")).put("album_list", map(albums, a -> album(a, me))));
			}
			return d;
		}
		case "/album_category":
			return map(list("album_cates"), this::out);
		case "/album_list": {
			String cat = q.optString("cat_id"), actor = q.optString("actor_id");
			int bell = q.optInt("is_bell");
			return page(r, q, where("albums", a -> (cat.isEmpty() || cat.equals("0") || cat.equals(a.optString("cat_id")))
					&& a.optInt("is_bell") == bell && (actor.isEmpty() || actor.equals(a.optString("actor_id")))
					&& contains(kw, a.optString("album_name"), actorName(a))), a -> album(a, me));
		}
		case "/album_info": {
			JSONObject a = get("albums", "album_id", need(q, "album_id"));
			if (pageNo(q) == 1) a.put("play_cnt", a.optInt("play_cnt") + 1);
			return new JSONObject().put("album_info", album(a, me)).put("music_list", page(r, q, songsOf(a), m -> music(m, me)));
		}
		case "/music_list": {
			String actor = q.optString("actor_id");
			int hot = q.optInt("is_hot"), bell = q.optInt("is_bell"), type = q.optInt("search_type");
			List<JSONObject> songs = where("musics", m -> (actor.isEmpty() || actor.equals(m.optString("actor_id")))
					&& (hot == 0 || m.optInt("is_hot") == 1) && bell(m) == bell
					&& (type == 0 ? contains(kw, m.optString("music_name")) : contains(kw, m.optString("music_name"), actorName(m), m.optString("music_lyric"))));
			return page(r, q, hot == 1 ? top(songs, m -> m.optInt("favorite_cnt"), songs.size()) : songs, m -> music(m, me));
		}
		case "/music_info":
		case "/music_info_download": {
			JSONObject m = get("musics", "music_id", need(q, "music_id"));
			if (path.equals("/music_info_download")) {
				if (m.optInt("is_down") == 0) throw new Fail(108, "该歌曲不允许下载");
				m.put("download_cnt", m.optInt("download_cnt") + 1);
			}
			JSONObject o = music(m, me);
			return o.put("music_lyric", m.optString("music_lyric")).put("collected", o.getInt("is_collected"));
		}
		case "/music_recommend": {
			JSONObject m = get("musics", "music_id", need(q, "music_id"));
			m.put("favorite_cnt", m.optInt("favorite_cnt") + 1);
			if (me != null) add(me, "favors", m.getString("music_id"));
			return null;
		}
		case "/comments": {
			JSONObject m = get("musics", "music_id", need(q, "music_id"));
			List<JSONObject> comments = where("comments", c -> c.optString("music_id").equals(m.optString("music_id")));
			Collections.reverse(comments);
			return new JSONObject().put("comments", page(r, q, comments, this::comment)).put("music", new JSONArray().put(music(m, me)));
		}
		case "/comment_write": {
			must(me);
			JSONObject m = get("musics", "music_id", need(q, "music_id"));
			String text = need(q, "content");
			try {
				text = URLDecoder.decode(text, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				// already plain text
			}
			if (text.trim().isEmpty()) throw new Fail(101, "评论内容不能为空");
			db.getJSONArray("comments").put(new JSONObject().put("music_id", m.getString("music_id")).put("uid", me.getString("id"))
					.put("content", text).put("time", System.currentTimeMillis()));
			return null;
		}
		case "/collect_proc":
		case "/collect_del": {
			int type = q.optInt("coll_type");
			r.put("coll_type", type);
			must(me);
			need(q, "coll_type");
			if (type < 0 || type > 3) throw new Fail(101, "收藏类型错误");
			String set = type == 0 ? "albums" : type == 3 ? "follows" : "musics";
			int n = 0;
			for (String id : need(q, "target_id").split(",")) {
				if ((id = id.trim()).isEmpty()) continue;
				if (path.equals("/collect_del")) n += del(me, set, id) ? 1 : 0;
				else {
					if (type == 0) get("albums", "album_id", id);
					else if (type == 3) get("actors", "actor_id", id);
					else get("musics", "music_id", id);
					n += add(me, set, id) ? 1 : 0;
				}
			}
			return path.equals("/collect_del") ? n : null;
		}
		case "/collect_music":
			return page(r, q, mine(must(me), "musics", "musics", "music_id"), m -> music(m, me));
		case "/collect_album":
			return page(r, q, mine(must(me), "albums", "albums", "album_id"), a -> album(a, me));
		case "/collect_actor":
			return page(r, q, mine(must(me), "follows", "actors", "actor_id"), a -> actor(a, me, false));
		case "/actor_list": {
			String kind = q.optString("kind");
			return page(r, q, where("actors", a -> musician(a) && (kind.isEmpty() || kind.equals("0") || kind.equals(a.optString("actor_kind")) || a.optInt("actor_kind") == 8)
					&& contains(kw, a.optString("actor_name"), a.optString("aa_artname"))), a -> actor(a, me, false));
		}
		case "/actor_info":
			return actor(get("actors", "actor_id", need(q, "actor_id")), me, true);
		case "/music_page": {
			Predicate<JSONObject> hit = a -> musician(a) && contains(kw, a.optString("actor_name"), a.optString("aa_kind"), a.optString("aa_group"), a.optString("aa_address"));
			return new JSONObject()
					.put("power_list", map(top(where("actors", a -> hit.test(a) && a.optInt("actor_kind") != 7), a -> 0, 4), a -> actor(a, me, false)))
					.put("gold_list", map(top(where("actors", a -> hit.test(a) && a.optInt("actor_kind") != 1), a -> 0, 4), a -> actor(a, me, false)))
					.put("product_list", map(top(products(kw, p -> true), p -> 0, 5), p -> product(p, me)));
		}
		case "/channel_list": {
			String cat = q.optString("cat_id");
			return page(r, q, where("channels", c -> cat.isEmpty() || cat.equals("0") || cat.equals(c.optString("cat_id"))), this::channel);
		}
		case "/channel_info": {
			JSONObject c = get("channels", "channel_id", need(q, "channel_id"));
			List<JSONObject> songs = new ArrayList<>();
			for (int i = 0; i < c.getJSONArray("music_ids").length(); i++) songs.add(find("musics", "music_id", c.getJSONArray("music_ids").getString(i)));
			songs.removeIf(m -> m == null);
			return new JSONObject().put("music_list", page(r, q, songs, m -> music(m, me))).put("channel_info", channel(c));
		}
		case "/adver_list":
			return page(r, q, list("advers"), a -> {
				JSONObject o = out(a);
				o.remove("adver_content");
				return o;
			});
		case "/adver_info": {
			JSONObject a = get("advers", "adver_id", need(q, "adver_id"));
			return new JSONObject().put("adver_name", a.optString("adver_name")).put("adver_content", a.optString("adver_content"));
		}
		case "/article": {
			String html = db.getJSONObject("articles").optString(need(q, "article_id"), null);
			if (html == null) throw new Fail(108, "文章不存在");
			return html;
		}
		case "/product_list": {
			int sell = q.optInt("is_buy_sell", -1);
			return page(r, q, products(kw, p -> sell < 0 || p.optInt("is_buy_sell") == sell), p -> product(p, me));
		}
		case "/product_my_list": {
			must(me);
			int sell = q.optInt("is_buy_sell");
			return page(r, q, products(kw, p -> owns(me, p) && p.optInt("is_buy_sell") == sell), p -> product(p, me));
		}
		case "/product_info":
			return product(get("products", "product_id", need(q, "product_id")), me);
		case "/expire_product": {
			must(me);
			JSONObject p = get("products", "product_id", need(q, "product_id"));
			if (!owns(me, p)) throw new Fail(109, "无权操作");
			JSONArray all = db.getJSONArray("products");
			for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i) == p) all.remove(i);
			return null;
		}
		case "/req_product": {
			must(me);
			JSONObject actor = find("actors", "actor_id", me.optString("actor_id"));
			if (actor == null || actor.optInt("auth_level") < 90) throw new Fail(109, "请先通过音乐人认证");
			String img = upload(form.get("file"));
			JSONObject p = new JSONObject().put("product_id", nextId("products", "product_id")).put("uid", me.getString("id"))
					.put("actor_id", actor.getString("actor_id")).put("is_buy_sell", q.optInt("is_buy_sell"))
					.put("product_kind", q.optString("req_kind")).put("product_price", need(q, "req_price")).put("product_type", q.optString("req_type"))
					.put("product_desc", q.optString("req_desc")).put("product_summary", q.optString("req_summary"))
					.put("product_img", img == null ? "/img/product.png" : img);
			db.getJSONArray("products").put(p);
			return product(p, me);
		}
		case "/report": {
			must(me);
			String coll = need(q, "coll_type"), target = need(q, "target_id");
			JSONArray images = new JSONArray();
			for (int i = -1; i < 10; i++) {
				String img = upload(form.get(i < 0 ? "file" : "file" + i));
				if (img != null) images.put(base + img);
			}
			db.getJSONArray("reports").put(new JSONObject().put("uid", me.getString("id")).put("report_type", q.optString("report_type"))
					.put("coll_type", coll).put("target_id", target).put("report_contents", q.optString("report_contents")).put("images", images));
			add(me, "reported", coll + ":" + target);
			message(me, String.valueOf(q.optInt("coll_type") + 1), target, "举报已受理", "感谢您的举报，我们会尽快处理。");
			return null;
		}
		case "/system_msg": {
			must(me);
			List<JSONObject> msgs = where("sysmsgs", m -> visible(me, m));
			Collections.reverse(msgs);
			me.put("msg_read", db.getJSONArray("sysmsgs").length());
			return map(msgs, this::out);
		}
		case "/user/info":
			return user(must(me));
		case "/user/modify": {
			must(me);
			if (!q.optString("user_fullname").isEmpty()) me.put("nickname", q.getString("user_fullname"));
			if (q.has("sex")) me.put("sex", q.optInt("sex"));
			if (q.has("overview")) me.put("overview", q.optString("overview"));
			String img = upload(form.get("file"));
			if (img != null) me.put("user_img", img);
			return user(me);
		}
		case "/user/modifyPassword":
			must(me).put("password", need(q, "new_passwd"));
			return null;
		case "/user/auth_realname": {
			JSONObject a = myActor(must(me));
			a.put("aa_realname", need(q, "realname")).put("auth_no", need(q, "auth_no")).put("expire_date", q.optString("expire_date"));
			if (!q.optString("chat_userid").isEmpty()) a.put("chat_userid", q.getString("chat_userid")).put("chat_password", q.optString("chat_password"));
			if (a.optInt("auth_level") < 50) a.put("auth_level", 40);
			message(me, "0", a.getString("actor_id"), "实名认证已提交", "您的实名认证正在审核中。");
			return user(me);
		}
		case "/user/auth_actor": {
			JSONObject a = myActor(must(me));
			String art = q.optString("artname"), name = art.isEmpty() ? q.optString("uname") : art;
			a.put("aa_realname", need(q, "realname")).put("aa_artname", art).put("actor_name", name.isEmpty() ? me.optString("nickname") : name)
					.put("aa_kind", q.optString("arrkind")).put("aa_group", q.optString("arrgroup")).put("aa_address", q.optString("arraddress"))
					.put("aa_overview", q.optString("overview")).put("auth_level", 80);
			for (String k : new String[] {"cname", "cmobile", "cphone", "caddress"}) a.put(k, q.optString(k));
			String img = upload(form.get("file"));
			if (img != null) a.put("actor_img", img);
			message(me, "0", a.getString("actor_id"), "音乐人认证已提交", "您的音乐人认证正在审核中。");
			return user(me);
		}
		case "/user/req_idcode": {
			String phone = need(q, "phone");
			if (!phone.matches("1\\d{10}")) throw new Fail(101, "手机号格式不正确");
			boolean known = find("users", "mobile_phone", phone) != null;
			if (q.optInt("join_check") == 1 && known) throw new Fail(105, "该手机号已注册");
			if (q.optInt("join_check") != 1 && !known) throw new Fail(106, "该手机号未注册");
			String code = String.format("%06d", random.nextInt(1000000));
			db.getJSONObject("idcodes").put(phone, code);
			return new JSONObject().put("idcode", code);
		}
		case "/user/check_idcode":
			checkCode(q);
			return null;
		case "/user/signup": {
			String name = need(q, "name"), password = need(q, "password"), phone = need(q, "phone");
			checkCode(q);
			if (find("users", "name", name) != null || find("users", "mobile_phone", name) != null) throw new Fail(107, "用户名已存在");
			if (find("users", "mobile_phone", phone) != null) throw new Fail(105, "该手机号已注册");
			JSONObject u = new JSONObject().put("id", nextId("users", "id")).put("name", name).put("password", password).put("nickname", name)
					.put("sex", 0).put("mobile_phone", phone).put("overview", "").put("user_img", "/img/user.png").put("user_background", "/img/user_bg.png")
					.put("rank_level", 1).put("rank_name", "新手").put("email", "").put("actor_id", "");
			for (String k : USER_SETS) u.put(k, new JSONArray());
			db.getJSONArray("users").put(u);
			db.getJSONObject("idcodes").remove(phone);
			return new JSONObject().put("session", session(u)).put("user", user(u));
		}
		case "/user/signin": {
			String name = need(q, "name"), password = need(q, "password");
			JSONObject u = find("users", "name", name);
			if (u == null) u = find("users", "mobile_phone", name);
			if (u == null) throw new Fail(103, "用户不存在");
			if (!u.optString("password").equals(password)) throw new Fail(102, "密码错误");
			return new JSONObject().put("session", session(u)).put("user", user(u));
		}
		case "/user/findpassword": {
			String phone = need(q, "phone"), password = need(q, "new_passwd");
			JSONObject u = find("users", "mobile_phone", phone);
			if (u == null || (!q.optString("name").isEmpty() && !q.optString("name").equals(u.optString("name")))) throw new Fail(106, "该手机号未注册");
			checkCode(q);
			u.put("password", password);
			db.getJSONObject("idcodes").remove(phone);
			return null;
		}
		default:
			throw new Fail(404, "接口不存在");
		}
	}

	// ---- requests, sessions, users ----

	private static String need(JSONObject q, String key) throws Fail {
		String v = q.optString(key);
		if (v.isEmpty()) throw new Fail(101, "缺少参数：" + key);
		return v;
	}

	private static int pageNo(JSONObject q) {
		JSONObject p = q.optJSONObject("pagination");
		return p == null ? 1 : Math.max(1, p.optInt("page", 1));
	}

	/** The signed-in user named by the request's session {uid, sid}, or null. */
	private JSONObject me(JSONObject q) {
		JSONObject s = q.optJSONObject("session");
		if (s == null) return null;
		String uid = db.optJSONObject("sessions").optString(s.optString("sid"), null);
		return uid != null && uid.equals(s.optString("uid")) ? find("users", "id", uid) : null;
	}

	private static JSONObject must(JSONObject me) throws Fail {
		if (me == null) throw new Fail(100, "请先登录");
		return me;
	}

	private JSONObject session(JSONObject u) throws JSONException {
		String sid = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
		db.getJSONObject("sessions").put(sid, u.getString("id"));
		return new JSONObject().put("uid", u.getString("id")).put("sid", sid);
	}

	private void checkCode(JSONObject q) throws Fail {
		if (!need(q, "idcode").equals(db.optJSONObject("idcodes").optString(need(q, "phone"), null))) throw new Fail(104, "验证码错误");
	}

	/** The user's own actor record, made (kind 0, not yet a musician) when the user has none. */
	private JSONObject myActor(JSONObject u) throws Exception {
		JSONObject a = find("actors", "actor_id", u.optString("actor_id"));
		if (a != null) return a;
		String id = nextId("actors", "actor_id");
		a = new JSONObject().put("actor_id", id).put("actor_name", u.optString("nickname")).put("actor_sex", u.optInt("sex")).put("actor_kind", 0)
				.put("actor_img", u.optString("user_img")).put("auth_level", 0).put("chat_userid", "zc" + id).put("chat_password", "chat" + id).put("followed", 0);
		db.getJSONArray("actors").put(a);
		u.put("actor_id", id);
		return a;
	}

	private void message(JSONObject u, String type, String target, String title, String content) throws JSONException {
		db.getJSONArray("sysmsgs").put(new JSONObject().put("uid", u.getString("id")).put("msg_type", type).put("target_id", target)
				.put("msg_title", title).put("msg_content", content).put("msg_addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
	}

	private static boolean visible(JSONObject u, JSONObject msg) {
		return msg.optString("uid").isEmpty() || msg.optString("uid").equals(u.optString("id"));
	}

	/** Keeps an uploaded file and returns its relative URL, or null when the part is no file. */
	private String upload(Object file) {
		if (!(file instanceof byte[]) || ((byte[]) file).length == 0) return null;
		byte[] b = (byte[]) file;
		String path = "/upload/" + (uploads.size() + 1) + (b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G' ? ".png" : ".jpg");
		uploads.put(path, b);
		return path;
	}

	// ---- records ----

	private List<JSONObject> list(String table) {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = db.optJSONArray(table);
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	private List<JSONObject> where(String table, Predicate<JSONObject> p) {
		List<JSONObject> l = list(table);
		l.removeIf(p.negate());
		return l;
	}

	private JSONObject find(String table, String key, String value) {
		for (JSONObject o : list(table)) if (o.optString(key).equals(value) && !value.isEmpty()) return o;
		return null;
	}

	private JSONObject get(String table, String key, String value) throws Fail {
		JSONObject o = find(table, key, value);
		if (o == null) throw new Fail(108, "内容不存在");
		return o;
	}

	private String nextId(String table, String key) {
		int max = 0;
		for (JSONObject o : list(table)) max = Math.max(max, o.optInt(key));
		return String.valueOf(max + 1);
	}

	/** The records a user's id list names, newest first. */
	private List<JSONObject> mine(JSONObject u, String set, String table, String key) {
		List<JSONObject> l = new ArrayList<>();
		JSONArray ids = u.optJSONArray(set);
		for (int i = ids.length() - 1; i >= 0; i--) {
			JSONObject o = find(table, key, ids.optString(i));
			if (o != null) l.add(o);
		}
		return l;
	}

	private static boolean has(JSONObject u, String set, String id) {
		JSONArray a = u == null ? null : u.optJSONArray(set);
		for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(id)) return true;
		return false;
	}

	private static boolean add(JSONObject u, String set, String id) {
		if (has(u, set, id)) return false;
		u.optJSONArray(set).put(id);
		return true;
	}

	private static boolean del(JSONObject u, String set, String id) {
		JSONArray a = u.optJSONArray(set);
		for (int i = 0; i < a.length(); i++) if (a.optString(i).equals(id)) {
			a.remove(i);
			return true;
		}
		return false;
	}

	/** How many users hold the id in the set. */
	private int count(String set, String id) {
		int n = 0;
		for (JSONObject u : list("users")) n += has(u, set, id) ? 1 : 0;
		return n;
	}

	private static boolean contains(String keyword, String... texts) {
		if (keyword.trim().isEmpty()) return true;
		for (String t : texts) if (t.toLowerCase().contains(keyword.trim().toLowerCase())) return true;
		return false;
	}

	private static boolean musician(JSONObject a) {
		int kind = a.optInt("actor_kind");
		return a.optInt("auth_level") >= 90 && (kind == 1 || kind == 7 || kind == 8);
	}

	private static boolean owns(JSONObject u, JSONObject p) {
		return u.optString("id").equals(p.optString("uid")) || (!u.optString("actor_id").isEmpty() && u.optString("actor_id").equals(p.optString("actor_id")));
	}

	private List<JSONObject> songsOf(JSONObject album) {
		return where("musics", m -> m.optString("album_id").equals(album.optString("album_id")));
	}

	private int bell(JSONObject music) {
		JSONObject a = find("albums", "album_id", music.optString("album_id"));
		return a == null ? 0 : a.optInt("is_bell");
	}

	private String actorName(JSONObject o) {
		JSONObject a = find("actors", "actor_id", o.optString("actor_id"));
		return a == null ? "" : a.optString("actor_name");
	}

	/** Products matching the keyword (in the product or its actor's name, group, address) and the test, newest first. */
	private List<JSONObject> products(String kw, Predicate<JSONObject> p) {
		List<JSONObject> l = where("products", o -> {
			JSONObject a = find("actors", "actor_id", o.optString("actor_id"));
			return p.test(o) && contains(kw, o.optString("product_kind"), o.optString("product_type"), o.optString("product_summary"), o.optString("product_desc"),
					a == null ? "" : a.optString("actor_name") + " " + a.optString("aa_group") + " " + a.optString("aa_address"));
		});
		Collections.reverse(l);
		return l;
	}

	/** The first n records by key, highest first (stable). */
	private static List<JSONObject> top(List<JSONObject> l, ToIntFunction<JSONObject> key, int n) {
		List<JSONObject> s = new ArrayList<>(l);
		s.sort(Comparator.comparingInt(key).reversed());
		return s.subList(0, Math.min(n, s.size()));
	}

	private static JSONArray map(List<JSONObject> l, Fn f) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject o : l) a.put(f.apply(o));
		return a;
	}

	/** One page of the list as requested by pagination {page, count}; puts paginated {total, count, more} into r. */
	private static JSONArray page(JSONObject r, JSONObject q, List<JSONObject> all, Fn f) throws Exception {
		JSONObject p = q.optJSONObject("pagination");
		int count = p == null || p.optInt("count") <= 0 ? 10 : p.optInt("count");
		int from = Math.min(all.size(), (pageNo(q) - 1) * count), to = Math.min(all.size(), from + count);
		r.put("paginated", new JSONObject().put("total", all.size()).put("count", to - from).put("more", to < all.size() ? 1 : 0));
		return map(all.subList(from, to), f);
	}

	// ---- answers ----

	private String url(String path) {
		return path.startsWith("/") ? base + path : path;
	}

	private JSONObject photo(String path) throws JSONException {
		String u = url(path);
		return new JSONObject().put("thumb", u).put("small", u).put("url", u);
	}

	/** A copy of the record with its relative URLs made absolute and its image keys as PHOTOs. */
	private JSONObject out(JSONObject rec) throws JSONException {
		JSONObject o = new JSONObject(rec.toString());
		for (Iterator<String> it = rec.keys(); it.hasNext();) {
			String k = it.next();
			Object v = rec.get(k);
			if (PHOTOS.contains(k)) o.put(k, photo(String.valueOf(v)));
			else if (v instanceof String && ((String) v).startsWith("/")) o.put(k, base + v);
		}
		return o;
	}

	private JSONObject music(JSONObject m, JSONObject me) throws Exception {
		JSONObject o = out(m);
		o.remove("music_lyric");
		String id = m.getString("music_id"), actorId = m.optString("actor_id");
		JSONObject album = find("albums", "album_id", m.optString("album_id")), actor = find("actors", "actor_id", actorId);
		if (!m.has("music_img")) o.put("music_img", photo(album == null ? "/img/music.png" : album.optString("album_img")));
		o.put("actor_name", actorName(m)).put("is_bell", bell(m))
				.put("is_followed", has(me, "follows", actorId) ? 1 : 0).put("is_collected", has(me, "musics", id) ? 1 : 0)
				.put("is_favorited", has(me, "favors", id) ? 1 : 0).put("is_reported", has(me, "reported", "0:" + id) ? 1 : 0)
				.put("follow_cnt", String.valueOf(actor == null ? 0 : actor.optInt("followed") + count("follows", actorId)))
				.put("favorite_cnt", m.optString("favorite_cnt")).put("recommend_cnt", m.optString("favorite_cnt"))
				.put("collect_cnt", String.valueOf(m.optInt("collect_cnt") + count("musics", id)))
				.put("download_cnt", m.optString("download_cnt")).put("share_cnt", m.optString("share_cnt"));
		return o;
	}

	private JSONObject album(JSONObject a, JSONObject me) throws Exception {
		List<JSONObject> songs = songsOf(a);
		JSONObject o = out(a);
		o.put("actor_name", actorName(a)).put("play_cnt", a.optString("play_cnt")).put("play_count", a.optString("play_cnt"))
				.put("collected", has(me, "albums", a.getString("album_id")) ? 1 : 0)
				.put("is_down", songs.stream().anyMatch(m -> m.optInt("is_down") == 1) ? 1 : 0)
				.put("music_list", map(songs, m -> music(m, me)));
		return o;
	}

	private JSONObject actor(JSONObject a, JSONObject me, boolean songs) throws Exception {
		String id = a.getString("actor_id");
		JSONObject o = out(a);
		o.put("actor_follow", has(me, "follows", id) ? 1 : 0).put("actor_followed_count", a.optInt("followed") + count("follows", id))
				.put("is_reported", has(me, "reported", "1:" + id) ? 1 : 0);
		if (songs) o.put("music_list", map(where("musics", m -> m.optString("actor_id").equals(id)), m -> music(m, me)));
		return o;
	}

	private JSONObject product(JSONObject p, JSONObject me) throws Exception {
		JSONObject actor = find("actors", "actor_id", p.optString("actor_id"));
		return out(p).put("chat_userid", actor == null ? "" : actor.optString("chat_userid"))
				.put("is_reported", has(me, "reported", "2:" + p.getString("product_id")) ? 1 : 0);
	}

	private JSONObject channel(JSONObject c) throws Exception {
		JSONObject o = out(c);
		o.remove("music_ids");
		return o;
	}

	private JSONObject comment(JSONObject c) throws Exception {
		JSONObject u = find("users", "id", c.optString("uid"));
		long time = c.optLong("time");
		return new JSONObject().put("content", c.optString("content")).put("nickname", u == null ? "" : u.optString("nickname"))
				.put("difftime", (int) Math.max(0, (System.currentTimeMillis() - time) / 1000)).put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)))
				.put("user_img", photo(u == null ? "/img/user.png" : u.optString("user_img")));
	}

	private JSONObject user(JSONObject u) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : new String[] {"id", "name", "nickname", "overview", "sex", "mobile_phone", "rank_level", "rank_name", "email"}) o.put(k, u.opt(k));
		int unread = 0;
		JSONArray msgs = db.getJSONArray("sysmsgs");
		for (int i = u.optInt("msg_read"); i < msgs.length(); i++) unread += visible(u, msgs.getJSONObject(i)) ? 1 : 0;
		JSONObject a = find("actors", "actor_id", u.optString("actor_id"));
		return o.put("user_img", url(u.optString("user_img"))).put("user_background", url(u.optString("user_background")))
				.put("collection_num", String.valueOf(u.getJSONArray("musics").length())).put("unread_msg_count", String.valueOf(unread))
				.put("actor", a == null ? new JSONObject().put("actor_id", "").put("auth_level", 0) : actor(a, u, false))
				.put("order_num", new JSONObject());
	}

	// ---- generated media ----

	/** A 64x64 PNG of one colour taken from the name. */
	private static byte[] png(String name) throws IOException {
		int h = name.hashCode(), w = 64;
		byte[] raw = new byte[w * (1 + w * 3)];
		for (int y = 0; y < w; y++) for (int x = 0; x < w; x++) {
			int i = y * (1 + w * 3) + 1 + x * 3;
			raw[i] = (byte) (80 + (h & 0x7f));
			raw[i + 1] = (byte) (80 + ((h >> 8) & 0x7f));
			raw[i + 2] = (byte) (80 + ((h >> 16) & 0x7f));
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
			z.write(raw);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(png, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(png);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
		crc.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	/** An 8-second WAV (8 kHz, 8-bit mono) sine tone whose pitch comes from the name. */
	private static byte[] wav(String name) throws IOException {
		int rate = 8000, n = rate * 8;
		double freq = 220 + Math.abs(name.hashCode() % 440);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeBytes("RIFF");
		d.writeInt(Integer.reverseBytes(36 + n));
		d.writeBytes("WAVEfmt ");
		d.writeInt(Integer.reverseBytes(16));
		d.writeShort(Short.reverseBytes((short) 1));
		d.writeShort(Short.reverseBytes((short) 1));
		d.writeInt(Integer.reverseBytes(rate));
		d.writeInt(Integer.reverseBytes(rate));
		d.writeShort(Short.reverseBytes((short) 1));
		d.writeShort(Short.reverseBytes((short) 8));
		d.writeBytes("data");
		d.writeInt(Integer.reverseBytes(n));
		for (int i = 0; i < n; i++) d.write(128 + (int) (40 * Math.sin(2 * Math.PI * freq * i / rate)));
		return b.toByteArray();
	}
}
