package com.solriren.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * A small working replacement of the app's backend, for tests and the README's start command.
 * Serves the endpoints the app calls on 127.0.0.1 in the JSON shapes the app reads. Content comes
 * from server-data.json next to it; accounts, tokens, XP, rounds, winners, wallets, withdrawals,
 * passes, trials and beats live in memory while it runs.
 *
 * Session: header "auth-token". A call that needs a session and has none, or an unknown or expired
 * one, gets HTTP 401 with {"result":401,"result_text":"session expired"}.
 * Facebook: the access token travels in header FACEBOOK_TOKEN_HEADER ("facebook-token"); the
 * Facebook account is keyed by that value (Facebook sign-in, e-mail sign-up carrying it, linking).
 * E-mail sign-up that carries a guest's auth-token turns that guest account into a member.
 *
 * Paths chosen here for calls whose path the app's code does not name (new screens):
 *   GET  user/profile                  also carries the new ProfileItem fields (id, thumbnail, beat, trial, voucher...)
 *   GET  ranking/topranker/rounds      leaderboard rows also carry RankingItem.top_ranking
 *   GET  contents/courses/{course_no}/lessons?service_code&language_code     LessonGroup
 *   GET  contents/lessons/{learning_no}/key-expressions                       KeyExpressionGroupItem list
 *   GET  user/purchase/history         PurchaseGroupItem {history}
 *   GET  user/refund/{order_no}        RefundAmountItem;   POST user/refund/{order_no}   RefundResultItem
 *   GET  promotion/{code}              check;              POST promotion/{code}         redeem
 *   POST user/trial                    UseTrialItem;       POST user/beat/{lesson_id}, GET user/beat   UseBeatItem
 *   GET  payment/allpay/products       billing.common.ProductGroup (store page)
 *   POST payment/allpay/transaction (platform, company_code, store_id)       AllPayResponseItem {data {tn}}
 *   POST payment/allpay/result (platform, pay_result); GET payment/allpay/transaction?tn=   PurchaseResultItem
 * Files: GET files/profile/{user_no} (uploaded photo), files/subtitles/{video_no}/{all|en|ko}.srt, and a placeholder
 * clip, video or image (resources/media) at each files/{audio|video|image}/... URL handed out in lesson content.
 * Web pages: GET web/terms, web/compensation, web/withdraw?auth-token= (plain HTML).
 */
public class ApiServer {
	public static final String AUTH_TOKEN_HEADER = "auth-token";
	public static final String FACEBOOK_TOKEN_HEADER = "facebook-token";
	static final long DAY = 86400000L;

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final JsonObject data;
	private HttpServer http;
	private String base = "http://127.0.0.1/";

	// content indexes: lesson no -> lesson / its category / its course; category no -> category / course
	private final Map<Integer, JsonObject> lessons = new HashMap<>(), lessonCat = new HashMap<>(),
			categories = new LinkedHashMap<>(), catCourse = new HashMap<>(), videos = new HashMap<>();

	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final Map<String, User> tokens = new HashMap<>();
	private final List<Win> wins = new ArrayList<>();
	private final List<Withdrawal> withdrawals = new ArrayList<>();
	private final Map<Integer, long[]> rounds = new HashMap<>();
	private final Map<String, Integer> promoUses = new HashMap<>();
	private final Set<String> recorded = new HashSet<>();
	private final Map<String, String> payloads = new HashMap<>();
	private final Map<String, String[]> transactions = new HashMap<>();
	private final Set<String> media = new HashSet<>();
	private final List<Route> routes = new ArrayList<>();
	private int round = 1, seq = 100;

	static class User {
		int no, xp, cash, beats, joinedRound;
		String email, password, tempPassword, name, country = "", deviceId, fbKey, regType, currentSvc, lastTn;
		byte[] photo;
		long xpDate, trialStart, beatCharge;
		Map<Integer, Map<String, Integer>> weekly = new HashMap<>();
		Set<String> done = new HashSet<>(), unlocked = new HashSet<>(), days = new HashSet<>(), promos = new HashSet<>();
		Map<String, String> hashKeys = new HashMap<>(), lastLesson = new HashMap<>();
		Map<String, Integer> currentCat = new HashMap<>();
		Set<Integer> confirmedRounds = new HashSet<>();
		List<Pass> passes = new ArrayList<>();
	}

	static class Pass {
		String order, svc, name, type, currency = "USD";
		int days;
		long start, end;
		double price;
		boolean refundable;
	}

	static class Win {
		int round, userNo, rank, cash, xp;
		String svc, comment = "";
		long date, confirmDate;
	}

	static class Withdrawal {
		int no, userNo, cash;
		String code, comment;
		long date;
	}

	/** One request as the handlers see it: params from query, form and multipart text parts. */
	static class Req {
		String method, path, token, fbToken;
		Map<String, String> p = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		Matcher m;
		User u;

		String p(String k) {
			return p.containsKey(k) ? p.get(k) : "";
		}

		String g(int i) {
			return m.group(i);
		}
	}

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	interface Fn {
		Object of(JsonObject o);
	}

	interface Score {
		int of(User u);
	}

	static class Route {
		String method;
		Pattern pattern;
		boolean open;
		Handler h;
	}

	static class Reply {
		int status;
		String type;
		byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	public ApiServer() {
		InputStream in = ApiServer.class.getResourceAsStream("/server-data.json");
		data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement c : data.getAsJsonArray("courses")) {
			for (JsonElement cat : c.getAsJsonObject().getAsJsonArray("categories")) {
				int no = i(cat.getAsJsonObject(), "no");
				categories.put(no, cat.getAsJsonObject());
				catCourse.put(no, c.getAsJsonObject());
				for (JsonElement sec : cat.getAsJsonObject().getAsJsonArray("sections")) {
					for (JsonElement l : sec.getAsJsonObject().getAsJsonArray("lessons")) {
						lessonCat.put(l.getAsInt(), cat.getAsJsonObject());
					}
				}
			}
		}
		for (JsonElement l : data.getAsJsonArray("lessons")) {
			lessons.put(i(l.getAsJsonObject(), "no"), l.getAsJsonObject());
			for (JsonElement v : l.getAsJsonObject().getAsJsonArray("videos")) {
				videos.put(i(v.getAsJsonObject(), "no"), v.getAsJsonObject());
			}
		}
		// Made-up members: last week's XP goes into the closed past round(s), this week's into the current one.
		int past = i(data, "past_rounds");
		rounds.put(1, new long[]{now() - past * roundLength(), now() - (past - 1) * roundLength()});
		for (JsonElement e : data.getAsJsonArray("members")) {
			JsonObject m = e.getAsJsonObject();
			User u = newUser("em");
			u.email = s(m, "email");
			u.password = s(m, "password");
			u.name = s(m, "name");
			u.country = s(m, "country");
			u.xp = i(m, "xp");
			u.xpDate = now();
			seedWeekly(u, m, "last_week");
		}
		for (int k = 0; k < past; k++) {
			closeRound();
		}
		for (JsonElement e : data.getAsJsonArray("members")) {
			JsonObject m = e.getAsJsonObject();
			User u = byEmail(s(m, "email"));
			seedWeekly(u, m, "weekly");
			if (m.has("review") && u.cash >= 10) {
				withdraw(u, 10, "ewallet", s(m, "review"));
			}
		}
		routes();
	}

	private void seedWeekly(User u, JsonObject m, String key) {
		for (Map.Entry<String, JsonElement> w : m.getAsJsonObject(key).entrySet()) {
			weekly(u, round).put(w.getKey(), w.getValue().getAsInt());
		}
	}

	/** Starts a server on a free port of 127.0.0.1. */
	public static ApiServer start() {
		try {
			ApiServer s = new ApiServer();
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			s.http.createContext("/", s::exchange);
			s.http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "api-server");
				t.setDaemon(true);
				return t;
			}));
			// Started from a daemon thread, so the server's dispatcher thread is a daemon too and never holds the JVM open.
			Thread starter = new Thread(s.http::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			s.base = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/";
			return s;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String baseUrl() {
		return base;
	}

	/*---------------------------------------------
	 * test hooks
	 ---------------------------------------------*/

	/** Records a paid purchase of productId (Play SKU / store id); a null token matches any purchase token or AllPay tn once. */
	public synchronized void recordPurchase(String productId, String purchaseToken) {
		recorded.add(productId + "|" + (purchaseToken == null ? "*" : purchaseToken));
	}

	/** Creates an e-mail member and returns an auth token for it. */
	public synchronized String signUp(String email, String password, String name) {
		User u = newUser("em");
		u.email = email;
		u.password = password;
		u.name = name;
		return token(u);
	}

	public synchronized void addCash(String token, int cash) {
		tokens.get(token).cash += cash;
	}

	/** Forgets a token, as an expired session. */
	public synchronized void expire(String token) {
		tokens.remove(token);
	}

	/** The temporary password handed out by forgot-password, or null. */
	public synchronized String tempPassword(String email) {
		User u = byEmail(email);
		return u == null ? null : u.tempPassword;
	}

	/** Runs one call in-process as the app would send it; returns {HTTP status, body text}. */
	public String[] request(String method, String pathWithQuery, String token, Map<String, String> form) {
		Req r = new Req();
		r.method = method;
		String[] pq = pathWithQuery.split("\\?", 2);
		r.path = pq[0];
		if (pq.length > 1) {
			parseForm(pq[1], r.p);
		}
		if (form != null) {
			r.p.putAll(form);
		}
		r.token = token;
		Reply reply = dispatch(r);
		return new String[]{n(reply.status), new String(reply.body, StandardCharsets.UTF_8)};
	}

	/*---------------------------------------------
	 * HTTP plumbing
	 ---------------------------------------------*/

	private void exchange(HttpExchange ex) {
		Reply reply;
		try {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getRawPath();
			r.token = ex.getRequestHeaders().getFirst(AUTH_TOKEN_HEADER);
			r.fbToken = ex.getRequestHeaders().getFirst(FACEBOOK_TOKEN_HEADER);
			if (ex.getRequestURI().getRawQuery() != null) {
				parseForm(ex.getRequestURI().getRawQuery(), r.p);
			}
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) {
				parseMultipart(body, type, r);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), r.p);
			}
			reply = dispatch(r);
		} catch (Exception e) {
			reply = json(500, res(500, n(e)));
		}
		try {
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.sendResponseHeaders(reply.status, reply.body.length);
			ex.getResponseBody().write(reply.body);
		} catch (Exception ignored) {
		} finally {
			ex.close();
		}
	}

	private synchronized Reply dispatch(Req r) {
		String path = r.path.replaceAll("^/+|/+$", "").replaceAll("/{2,}", "/");
		boolean known = false;
		for (Route route : routes) {
			Matcher m = route.pattern.matcher(path);
			if (!m.matches()) {
				continue;
			}
			known = true;
			if (!route.method.contains(r.method)) {
				continue;
			}
			r.m = m;
			r.u = r.token == null ? null : tokens.get(r.token);
			if (!route.open && r.u == null) {
				return json(401, res(401, "session expired"));
			}
			if (r.u != null) {
				r.u.days.add(fmt(now()).substring(0, 10));
			}
			while (now() >= rounds.get(round)[1]) {
				closeRound();
			}
			try {
				Object out = route.h.handle(r);
				return out instanceof Reply ? (Reply) out : json(200, out);
			} catch (Exception e) {
				return json(400, res(1, n(e)));
			}
		}
		return json(known ? 405 : 404, res(known ? 405 : 404, "no route " + r.method + " " + path));
	}

	private Reply json(int status, Object body) {
		return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void parseForm(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			String[] kv = pair.split("=", 2);
			try {
				if (!pair.isEmpty()) {
					into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
				}
			} catch (Exception ignored) {
			}
		}
	}

	/** multipart/form-data: text parts become params, parts with a filename become files. */
	private static void parseMultipart(byte[] body, String type, Req r) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!bm.find()) {
			return;
		}
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
			if (!name.find()) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4).replaceAll("\r\n$", "");
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				r.files.put(name.group(1), bytes);
			} else {
				r.p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private void route(String method, String regex, boolean open, Handler h) {
		Route r = new Route();
		r.method = method;
		r.pattern = Pattern.compile(regex);
		r.open = open;
		r.h = h;
		routes.add(r);
	}

	/*---------------------------------------------
	 * endpoints
	 ---------------------------------------------*/

	private void routes() {
		// auth: 2-element answers [{result, result_text}, {"access-token"}]
		route("POST", "user/auth/email/sign-in", true, r -> {
			User u = byEmail(r.p("email"));
			String pw = r.p("password");
			if (u == null) {
				return auth(1, "unknown e-mail", null);
			}
			if (!pw.equals(u.password) && !pw.equals(u.tempPassword)) {
				return auth(2, "wrong password", null);
			}
			u.password = pw;
			u.tempPassword = null;
			u.deviceId = r.p("device_id");
			return auth(0, "", u);
		});
		route("POST", "user/auth/facebook/sign-in", true, r -> {
			User u = byFacebook(r.fbToken);
			return u == null ? auth(1, "no account for this Facebook user", null) : auth(0, "", u);
		});
		route("POST", "user/auth/guest/sign-in", true, r -> {
			for (User x : users.values()) {
				if ("gs".equals(x.regType) && !r.p("device_id").isEmpty() && r.p("device_id").equals(x.deviceId)) {
					return auth(0, "", x);
				}
			}
			User u = newUser("gs");
			u.name = "Guest " + u.no;
			u.deviceId = r.p("device_id");
			return auth(0, "", u);
		});
		route("POST", "user/auth/email/sign-up", true, r -> {
			String email = r.p("email").trim();
			boolean fb = r.fbToken != null && !r.fbToken.isEmpty();
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || r.p("password").length() < 6) {
				return auth(1, "invalid e-mail or password", null);
			}
			if (byEmail(email) != null || fb && byFacebook(r.fbToken) != null) {
				return auth(2, "already registered", null);
			}
			User u = r.token == null ? null : tokens.get(r.token);
			if (u == null || !"gs".equals(u.regType)) {
				u = newUser("em");
			}
			u.regType = fb ? "fb" : "em";
			u.fbKey = fb ? r.fbToken : null;
			u.email = email;
			u.password = r.p("password");
			u.name = r.p("name");
			u.country = r.p("country");
			u.deviceId = r.p("device_id");
			setPhoto(u, r);
			return auth(0, "", u);
		});
		route("GET POST", "user/auth/email/is-exist", true, r ->
				o("result", 0, "code", 0, "exist", n(byEmail(r.p("email")) != null), "message", ""));
		route("POST", "user/auth/email/forgot-password", true, r -> {
			User u = byEmail(r.p("email"));
			if (u == null) {
				return res(1, "unknown e-mail");
			}
			if (u.tempPassword != null) {
				return res(2, "temporary password already sent");
			}
			u.tempPassword = UUID.randomUUID().toString().substring(0, 8);
			return res(0, "temporary password sent");
		});
		route("POST", "user/auth/email/change-password", false, r -> {
			if (!r.p("old_password").equals(r.u.password) || r.p("new_password").length() < 6) {
				return res(2, "password not changed");
			}
			r.u.password = r.p("new_password");
			return res(0, "");
		});
		route("POST", "user/setting/facebook", false, r -> {
			User other = byFacebook(r.fbToken);
			if (r.fbToken == null || r.fbToken.isEmpty() || other != null && other != r.u) {
				return res(r.fbToken == null || r.fbToken.isEmpty() ? 1 : 2, "Facebook user not linked");
			}
			r.u.fbKey = r.fbToken;
			return res(0, "");
		});

		// user, profile, wallet, settings
		route("GET", "user/profile", false, r -> profile(r.u, true));
		route("GET", "user/profile/(\\d+)", false, r -> profile(user(r.g(1)), false));
		route("GET", "user/ranking(?:/(\\d+))?", false, r -> {
			User u = r.g(1) == null ? r.u : user(r.g(1));
			Map<String, Object> weekly = new LinkedHashMap<>();
			for (String svc : services()) {
				weekly.put(svc, rank(weeklyXp(u, round, svc), x -> weeklyXp(x, round, svc)));
			}
			return o("top_ranking", rank(u.xp, x -> x.xp), "weekly_ranking", weekly);
		});
		route("GET", "user/rewards/count(?:/(\\d+))?", false, r -> o("reward_count", winsOf(r.g(1) == null ? r.u : user(r.g(1))).size()));
		route("GET", "user/wallet", false, r -> o("cash", r.u.cash));
		route("GET", "user/setting", false, r -> o("name", r.u.name, "user_email", r.u.email, "country", r.u.country,
				"country_name", nationName(r.u.country), "profile", photoUrl(r.u)));
		route("POST", "user/setting", false, r -> {
			r.u.name = r.p("name").isEmpty() ? r.u.name : r.p("name");
			r.u.country = r.p("country").isEmpty() ? r.u.country : r.p("country");
			setPhoto(r.u, r);
			return res(0, "");
		});
		route("GET", "setting/nation_list", true, r -> each(data.getAsJsonArray("nations"), x ->
				o("country_code", s(x, "code"), "country_name", s(x, "name"))));

		// learning (old screens)
		route("GET", "user/learning/lessons/current", false, r -> {
			String svc = r.u.currentSvc;
			if (svc == null) {
				return new ArrayList<>();
			}
			int cat = r.u.currentCat.get(svc);
			String lesson = r.u.lastLesson.get(svc);
			boolean inCat = lesson != null && i(lessonCat.get(Integer.valueOf(lesson)), "no") == cat;
			return one(o("learning_service_code", svc, "last_learning_no", inCat ? lesson : "",
					"learning_category_no", cat));
		});
		route("GET", "contents/courses", false, r -> {
			List<Object> out = new ArrayList<>();
			for (JsonElement e : data.getAsJsonArray("courses")) {
				JsonObject c = e.getAsJsonObject();
				int[] k = {0};
				if (s(c, "svc").equals(svc(r))) {
					out.add(o("introduction", s(c, "intro"), "learning_category_level_group", s(c, "group"),
							"learning_category_level_group_seq", i(c, "seq"), "service_code", s(c, "svc"),
							"categories", each(c.getAsJsonArray("categories"), x -> o("top_category_no", i(x, "no"),
									"top_category_name", s(x, "name"), "content_type", s(x, "type"), "course_img_path", "",
									"learning_category_seq", ++k[0]))));
				}
			}
			return out;
		});
		route("GET", "contents/courses/categories", false, r -> categoryPage(r, false));
		route("GET", "learning/courses/progress", false, r -> categoryPage(r, true));
		route("GET", "contents/lessons/(\\d+)", false, r -> {
			JsonObject l = lesson(r.g(1)), tabs = data.getAsJsonObject("tabs");
			return one(o("learning_no", r.g(1), "lesson_name", s(l, "name"),
					"lesson_introduction", s(l, "intro"), "lesson_detail_img_path", media("image", r.g(1)), "learning_template_tab_data", s(l, "tabs"),
					"learning_template_tab_count", tabs(l).length, "vocab_text", s(tabs, "vocab"),
					"expressions_text", s(tabs, "expressions"), "videos_text", s(tabs, "videos"), "quizzes_text", s(tabs, "quizzes")));
		});
		route("GET", "learning/lessons/(\\d+)/progress", false, r -> {
			List<Object> out = new ArrayList<>();
			for (String tab : tabs(lesson(r.g(1)))) {
				out.add(o("tab_type", tab, "tab_progress_rate", r.u.done.contains(r.g(1) + "/" + tab) ? 100 : 0,
						"xp", i(data, "tab_xp")));
			}
			return out;
		});
		route("POST", "learning/lessons/(\\d+)/progress/(vocab|expressions|videos|quizzes)/hashkey", false, r -> {
			int no = Integer.parseInt(r.g(1));
			String svc = s(course(no), "svc"), key = UUID.randomUUID().toString().replace("-", "");
			r.u.hashKeys.put(no + "/" + r.g(2), key);
			r.u.currentSvc = svc;
			r.u.currentCat.put(svc, i(lessonCat.get(no), "no"));
			r.u.lastLesson.put(svc, r.g(1));
			return o("result", 0, "hash_key", key);
		});
		// A finished section: the hash key handed out for it must come back; XP goes to total and weekly XP.
		route("POST", "learning/lessons/(\\d+)/progress/(vocab|expressions|videos|quizzes)", false, r -> {
			String k = r.g(1) + "/" + r.g(2), key = r.u.hashKeys.get(k), svc = s(course(Integer.parseInt(r.g(1))), "svc");
			if (key == null || !key.equals(r.p("hashkey"))) {
				return res(1, "hash key does not match");
			}
			r.u.hashKeys.remove(k);
			r.u.done.add(k);
			int xp = i(data, "tab_xp");
			r.u.xp += xp;
			r.u.xpDate = now();
			weekly(r.u, round).put(svc, weeklyXp(r.u, round, svc) + xp);
			return o("result", 0, "xp", xp);
		});
		route("GET", "contents/lessons/(\\d+)/vocab", false, r -> each(lesson(r.g(1)).getAsJsonArray("words"), w ->
				o("word_no", i(w, "no"), "word_name", s(w, "word"), "word_definition", s(w, "definition"),
						"pronunciation_word", s(w, "pron"), "pronunciation_audio_file_path", media("audio", "word-" + i(w, "no")))));
		route("GET", "contents/lessons/(\\d+)/expressions", false, r -> {
			List<Object> lines = new ArrayList<>();
			List<Object> heads = each(lesson(r.g(1)).getAsJsonArray("expressions"), x -> {
				int[] k = {0};
				lines.addAll(each(x.getAsJsonArray("lines"), l -> o("text_content_no", i(x, "no"), "text_content_list_no", ++k[0],
						"text_content_list_example", s(l, "example"), "text_content_list_translation", s(l, "translation"),
						"text_content_list_example_quiz", s(l, "quiz"), "text_content_list_quiz_translation", s(l, "translation"),
						"text_content_list_audio_file_path", media("audio", "line-" + i(x, "no") + "-" + k[0]))));
				return o("text_content_no", i(x, "no"), "text_content_title", s(x, "title"), "text_content_intro", s(x, "intro"));
			});
			return Arrays.asList(heads, lines);
		});
		route("GET", "contents/lessons/(\\d+)/videos", false, r -> {
			int[] k = {0};
			return each(lesson(r.g(1)).getAsJsonArray("videos"), v -> {
				String srt = base + "files/subtitles/" + i(v, "no") + "/";
				return o("lesson_video_no", i(v, "no"), "video_name", media("video", i(v, "no")),
						"lesson_video_seq", ++k[0], "video_hash_tag", s(v, "tag"),
						"video_subtitle_file", v.getAsJsonArray("cues").size() == 0 ? o()
								: o("all", srt + "all.srt", "en", srt + "en.srt", "ko", srt + "ko.srt"));
			});
		});
		route("GET", "contents/lessons/(\\d+)/quizzes", false, r -> each(lesson(r.g(1)).getAsJsonArray("quizzes"), q -> {
			JsonArray a = q.getAsJsonArray("a");
			return o("quiz_data_json", one(o("form1_question", s(q, "q"),
					"form1_answer1", a.get(0).getAsString(), "form1_answer2", a.get(1).getAsString(),
					"form1_answer3", a.get(2).getAsString(), "form1_answer4", a.get(3).getAsString(),
					"form1_correct_answer_number", i(q, "correct"))));
		}));
		route("GET", "contents/lessons/(\\d+)/key-expressions", false, r -> each(lesson(r.g(1)).getAsJsonArray("videos"), v -> {
			List<Object> keys = new ArrayList<>();
			int k = 0;
			for (JsonElement e : v.getAsJsonArray("cues")) {
				JsonObject c = e.getAsJsonObject(), key = c.getAsJsonObject("key");
				k++;
				if (key != null) {
					keys.add(o("expression_id", i(v, "no") * 100 + k, "expression", s(key, "text"), "expression_aud", media("audio", "key-" + (i(v, "no") * 100 + k)),
							"expression_txt_trans", s(key, "trans"), "rich_subtitle", s(c, "en"), "start_time", i(c, "start"),
							"explanations", one(o("title", s(key, "title"), "explanation", s(key, "explain")))));
				}
			}
			return o("tab_type", "videos", "video_type", "lesson", "key_expressions", keys);
		}));
		route("GET", "contents/courses/(\\d+)/lessons", false, r -> {
			JsonObject cat = categories.get(Integer.valueOf(r.g(1))), c = catCourse.get(Integer.valueOf(r.g(1)));
			List<Object> out = new ArrayList<>();
			for (JsonElement sec : cat.getAsJsonArray("sections")) {
				for (JsonElement le : sec.getAsJsonObject().getAsJsonArray("lessons")) {
					int no = le.getAsInt();
					JsonObject l = lessons.get(no);
					out.add(o("id", n(no), "duration", i(l, "minutes") * 60L, "name", s(l, "name"),
							"course_name", s(sec.getAsJsonObject(), "name"), "progress", 100 * doneTabs(r.u, no) / tabs(l).length,
							"thumbnail", "", "locked", locked(r.u, no) ? "Y" : "N", "seq", out.size() + 1,
							"level", o("id", n(i(c, "seq")), "name", s(c, "group"), "seq", i(c, "seq"))));
				}
			}
			return o("name", s(cat, "name"), "intro", s(c, "intro"), "img", "", "lessons", out);
		});
		route("GET", "files/profile/(\\d+)", true, r -> {
			User u = user(r.g(1));
			return u.photo == null ? json(404, res(404, "no photo")) : new Reply(200, "image/jpeg", u.photo);
		});
		// Lesson media: the placeholder of its kind at each URL handed out in lesson content; 404 for any other.
		route("GET", "files/(audio|video|image)/[\\w-]+\\.(wav|mp4|png)", true, r -> media.contains(r.m.group(0))
				? new Reply(200, r.g(1) + "/" + r.g(2), readAll(ApiServer.class.getResourceAsStream("/media/placeholder." + r.g(2))))
				: json(404, res(404, "no file")));
		route("GET", "files/subtitles/(\\d+)/(all|en|ko)\\.srt", true, r -> {
			StringBuilder sb = new StringBuilder();
			int k = 0;
			for (JsonElement e : videos.get(Integer.valueOf(r.g(1))).getAsJsonArray("cues")) {
				JsonObject c = e.getAsJsonObject();
				sb.append(++k).append('\n').append(srtTime(i(c, "start"))).append(" --> ").append(srtTime(i(c, "end"))).append('\n')
						.append("all".equals(r.g(2)) ? s(c, "en") + "\n" + s(c, "ko") : s(c, r.g(2))).append("\n\n");
			}
			return new Reply(200, "text/plain; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
		});

		// Facebook friends: members whose Facebook key is among the "|"-joined ids, on the lessons they study last
		route("GET", "user/friends/facebook", false, r -> friends(r, null));
		route("GET", "user/friends/facebook/(\\d+)", false, r -> {
			List<Map<String, Object>> out = friends(r, r.g(1));
			out.forEach(f -> f.put("total_friend_count", out.size()));
			return o("learning_no", r.g(1), "friends", out);
		});

		// web pages of the in-app web view
		route("GET", "web/terms", true, r -> page("Terms of use", "<p>" + s(data, "terms") + "</p>"));
		route("GET", "web/compensation", true, r -> {
			StringBuilder rows = new StringBuilder();
			for (JsonElement e : data.getAsJsonArray("prizes")) {
				rows.append("<li>Rank ").append(i(e.getAsJsonObject(), "rank")).append(": $").append(i(e.getAsJsonObject(), "prize")).append("</li>");
			}
			return page("Weekly prizes", "<ul>" + rows + "</ul>");
		});
		route("GET", "web/withdraw", true, r -> {
			User u = tokens.get(r.p(AUTH_TOKEN_HEADER));
			return u == null ? json(401, res(401, "session expired")) : page("Withdraw", "<p>" + u.name + ": $" + u.cash + "</p>");
		});

		// rewards, ranking, withdrawal
		// the third array stays empty until the user has confirmed the closed round's popup
		route("GET", "user/rewards/rounds/main", false, r -> {
			int last = round - 1;
			boolean seen = last < 1 || r.u.joinedRound > last || r.u.confirmedRounds.contains(last);
			return Arrays.asList(one(o("reward_end_date", fmt(rounds.get(round)[1]))),
					one(o("reward_round", last, "reward_announcement_yn", last >= 1 ? "Y" : "N")),
					seen ? one(o("confirm_popup_yn", "Y")) : new ArrayList<>());
		});
		route("GET", "user/rewards/rounds/(\\d+)/popup", false, r -> {
			List<Object> winners = new ArrayList<>(), mine = new ArrayList<>();
			for (Win w : wins) {
				if (w.round == Integer.parseInt(r.g(1))) {
					User u = users.get(w.userNo);
					winners.add(plus(who(u), "winner_type", "weekly_" + w.svc, "learning_service_code", w.svc,
							"user_final_xp", w.xp, "user_reward_cash", w.cash));
					if (u == r.u) {
						mine.add(o("winner_type", "weekly_" + w.svc, "reward_round", w.round, "learning_service_code", w.svc,
								"user_no", n(u.no), "ranking_number", w.rank, "user_reward_cash", w.cash,
								"user_confirm_yn", w.confirmDate > 0 ? "Y" : "N", "user_conirm_date", w.confirmDate > 0 ? fmt(w.confirmDate) : null));
					}
				}
			}
			return winners.isEmpty() ? new ArrayList<>() : Arrays.asList(winners, mine);
		});
		route("POST", "user/rewards/rounds/(\\d+)/popup/confirmation", false, r -> {
			r.u.confirmedRounds.add(Integer.parseInt(r.g(1)));
			winsOf(r.u).stream().filter(w -> w.round == Integer.parseInt(r.g(1)) && w.confirmDate == 0).forEach(w -> w.confirmDate = now());
			return res(0, "");
		});
		route("GET", "user/rewards(?:/(\\d+))?", false, r -> list(winsOf(r.g(1) == null ? r.u : user(r.g(1))), w -> true, w ->
				o("date", fmt(w.date), "winner_type", "weekly_" + w.svc, "reward_round", w.round, "learning_service_code", w.svc,
						"user_no", n(w.userNo), "user_comment", w.comment, "ranking_number", w.rank, "user_reward_cash", w.cash)));
		route("GET", "rewards/rounds/current", false, r -> one(o("reward_round", round)));
		route("GET", "ranking/weekly/rounds/(\\d+)", false, r -> {
			int n = Integer.parseInt(r.g(1));
			List<Object> out = new ArrayList<>();
			for (User u : sorted(x -> weeklyXp(x, n, svc(r)))) {
				out.add(prize(plus(who(u), "user_total_weekly_xp", weeklyXp(u, n, svc(r)), "xp_update_date", fmt(u.xpDate)), out.size() + 1));
			}
			return out;
		});
		route("GET", "ranking/topranker/rounds(?:/(\\d+))?", false, r -> {
			List<Object> out = new ArrayList<>();
			for (User u : sorted(x -> x.xp)) {
				out.add(plus(who(u), "user_total_xp", u.xp, "xp_update_date", fmt(u.xpDate), "top_ranking", out.size() + 1));
			}
			return out;
		});
		// Reviews are the comments winners leave with their withdrawals, newest first.
		route("GET", "rewards/review", false, r -> {
			List<Object> out = new ArrayList<>();
			int limit = r.p("limit").isEmpty() ? 20 : Integer.parseInt(r.p("limit"));
			for (int k = withdrawals.size() - 1; k >= 0 && out.size() < limit; k--) {
				Withdrawal w = withdrawals.get(k);
				if (!w.comment.trim().isEmpty()) {
					out.add(o("user_no", n(w.userNo), "user_profile_img_path", photoUrl(users.get(w.userNo)),
							"review_date", fmt(w.date), "cash", w.cash, "user_comment", w.comment));
				}
			}
			return out;
		});
		route("GET", "rewards/winner/rounds/(-?\\d+)", false, r -> {
			int n = Integer.parseInt(r.g(1));
			List<Object> out = new ArrayList<>();
			if (n >= 1 && n < round) {
				out.add(one(o("reward_start_date", fmt(rounds.get(n)[0]),
						"reward_end_date", fmt(rounds.get(n)[1]), "reward_round", n)));
				for (String svc : services()) {
					List<Object> rows = list(wins, w -> w.round == n && w.svc.equals(svc), w -> plus(who(users.get(w.userNo)), "user_reward_cash", n(w.cash)));
					out.add(o("reward_type", "weekly_" + svc, "total_count", rows.size(), "data", rows));
				}
			}
			return out;
		});
		route("GET", "rewards/weekly/rounds/(-?\\d+)", false, r -> list(wins, w -> w.round == Integer.parseInt(r.g(1)) && w.svc.equals(svc(r)),
				w -> plus(who(users.get(w.userNo)), "learning_service_code", w.svc, "reward_round", w.round, "user_reward_cash", w.cash,
						"user_final_xp", w.xp)));
		route("GET", "rewards/prize", false, r -> each(data.getAsJsonArray("prizes"), x ->
				o("reward_type", "weekly", "ranking_number", i(x, "rank"), "prize", i(x, "prize"))));
		route("GET", "user/cash/withdrawal/current", false, r -> list(withdrawals, w -> w.userNo == r.u.no, w -> o("request_no", w.no,
				"request_withdraw_cash", w.cash, "withdraw_status", 1, "request_date", fmt(w.date), "user_no", n(w.userNo),
				"request_prize_type_code", w.code)));
		route("GET", "user/cash/withdrawal/prize", false, r -> {
			JsonObject pay = data.getAsJsonObject("payouts");
			Fn type = x -> o("prize_type_code", s(x, "code"), "prize_type_name", s(x, "name"));
			return Arrays.asList(each(pay.getAsJsonArray("methods"), type), each(pay.getAsJsonArray("gifts"), g ->
					o("prize_country_code", s(g, "country"), "data", each(g.getAsJsonArray("items"), type))));
		});
		route("POST", "user/cash/withdrawal", false, r -> {
			int cash = Integer.parseInt(r.p("request_withdraw_cash").trim());
			Integer min = payoutMin(r.p("request_prize_type_code"));
			if (min == null || cash < min || cash > r.u.cash) {
				return res(2, "withdrawal refused");
			}
			withdraw(r.u, cash, r.p("request_prize_type_code"), r.p("user_comment"));
			return res(0, "");
		});

		// purchase (Play billing): products, payload, receipt validation, history, refunds, promotion codes
		route("GET", "products/groups", false, r -> each(data.getAsJsonArray("products"), g ->
				o("item_group_no", i(g, "group"), "item_group_name", s(g, "name"), "item_group_introduction", s(g, "intro"))));
		route("GET", "products/items/(\\d+)", false, r -> {
			List<Object> out = new ArrayList<>();
			for (JsonElement e : data.getAsJsonArray("products")) {
				JsonObject g = e.getAsJsonObject();
				if (i(g, "group") == Integer.parseInt(r.g(1))) {
					out.addAll(each(g.getAsJsonArray("items"), x -> o("item_group_no", i(g, "group"), "item_no", i(x, "no"),
							"item_price", x.get("price").getAsDouble(), "item_currency", s(x, "currency"),
							"item_period_days", i(x, "days"), "item_app_product_id_android", s(x, "sku"))));
				}
			}
			return out;
		});
		route("GET", "payment/android/payload", false, r -> {
			String id = "pl" + (++seq);
			payloads.put(id, n(r.u.no));
			return o("payload_id", id);
		});
		// Refused unless the payload was handed to this user and a test recorded this purchase (recordPurchase).
		route("POST", "payment/android/receipt-validate", false, r -> {
			JsonObject item = product(r.p("product_id"));
			if (item == null || !n(r.u.no).equals(payloads.get(r.p("payload_id"))) || !paid(r.p("product_id"), r.p("purchase_token"))) {
				return res(1, "receipt not valid");
			}
			payloads.remove(r.p("payload_id"));
			grant(r.u, item, "gp" + (++seq), "subscription", true);
			return res(0, "");
		});
		route("GET", "user/payment/history", false, r -> history(r.u));
		route("GET", "user/purchase/history", false, r -> o("history", history(r.u)));
		route("GET", "user/refund/(\\w+)", false, r -> {
			Pass p = pass(r.u, r.g(1));
			return o("price", Math.round(p.price * refundPercent(p)) / 100f, "percentage", refundPercent(p), "currency", p.currency);
		});
		route("POST", "user/refund/(\\w+)", false, r -> {
			Pass p = pass(r.u, r.g(1));
			return refundPercent(p) == 0 ? res(1, "not refundable") : res(r.u.passes.remove(p) ? 0 : 1, "");
		});
		// 0 valid, 1 unknown, 2 no uses left, 3 expired, 4 not for guests, 5 already used by this user
		route("GET POST", "promotion/(\\w+)", false, r -> {
			JsonObject pr = null;
			for (JsonElement e : data.getAsJsonArray("promotions")) {
				pr = s(e.getAsJsonObject(), "code").equalsIgnoreCase(r.g(1)) ? e.getAsJsonObject() : pr;
			}
			int result = pr == null ? 1 : promoUses.getOrDefault(s(pr, "code"), 0) >= i(pr, "limit") ? 2
					: now() > parse(s(pr, "until")) ? 3 : "gs".equals(r.u.regType) ? 4 : r.u.promos.contains(s(pr, "code")) ? 5 : 0;
			if (result != 0) {
				return o("result", result);
			}
			if ("POST".equals(r.method)) {
				promoUses.merge(s(pr, "code"), 1, Integer::sum);
				r.u.promos.add(s(pr, "code"));
				grant(r.u, pr, "pc" + (++seq), "promotion", false);
			}
			return o("result", 0, "period_day", i(pr, "days"), "item_name", s(pr, "name"));
		});

		// purchase (AllPay store of the new screens): the transaction is paid only when a test recorded it
		route("GET", "payment/allpay/products", false, r -> {
			List<Object> items = new ArrayList<>();
			for (JsonElement e : data.getAsJsonArray("products")) {
				JsonObject g = e.getAsJsonObject();
				items.addAll(each(g.getAsJsonArray("items"), x -> o("id", i(x, "no"), "store_id", s(x, "sku"), "name", s(g, "name"),
						"description", s(g, "intro"), "price", s(x, "price"), "price_micro", Math.round(x.get("price").getAsDouble() * 1e6),
						"currency", s(x, "currency"), "currency_code", s(x, "currency"), "tag_img", "", "discount_rate", 0,
						"price_table", new ArrayList<>(), "type", "subscription", "priceString", "$" + s(x, "price"))));
			}
			return o("event", o("status", "N", "title", "", "description", ""), "items", items);
		});
		route("POST", "payment/allpay/transaction", false, r -> {
			if (product(r.p("store_id")) == null) {
				return res(1, "unknown product");
			}
			r.u.lastTn = "tn" + (++seq);
			transactions.put(r.u.lastTn, new String[]{n(r.u.no), r.p("store_id"), null});
			return plus(res(0, ""), "data", o("tn", r.u.lastTn));
		});
		route("POST", "payment/allpay/result", false, r -> r.u.lastTn == null ? res(1, "no transaction")
				: r.p("pay_result").toLowerCase().contains("cancel") ? res(4, "cancelled") : settle(r.u, r.u.lastTn));
		route("GET", "payment/allpay/transaction", false, r -> settle(r.u, r.p("tn")));

		// trial and beats (new screens)
		route("POST", "user/trial", false, r -> {
			boolean used = r.u.trialStart > 0;
			r.u.trialStart = used ? r.u.trialStart : now();
			return plus(res(used ? 1 : 0, used ? "trial already used" : ""), "trial", trial(r.u));
		});
		// A beat opens one locked lesson; beats refill to the full count charge_minutes after the first use.
		route("POST", "user/beat/(\\d+)", false, r -> {
			charge(r.u);
			lesson(r.g(1));
			if (r.u.beats <= 0) {
				return plus(res(1, "no beat left"), "beat", beat(r.u));
			}
			r.u.beats--;
			r.u.unlocked.add(r.g(1));
			r.u.beatCharge = r.u.beatCharge > 0 ? r.u.beatCharge : now() + i(data.getAsJsonObject("beat"), "charge_minutes") * 60000L;
			return plus(res(0, ""), "beat", beat(r.u));
		});
		route("GET", "user/beat", false, r -> {
			charge(r.u);
			return plus(res(0, ""), "beat", beat(r.u));
		});
	}

	/*---------------------------------------------
	 * state helpers
	 ---------------------------------------------*/

	private User newUser(String regType) {
		User u = new User();
		u.no = users.size() + 1;
		u.regType = regType;
		u.joinedRound = round;
		u.beats = i(data.getAsJsonObject("beat"), "count");
		users.put(u.no, u);
		return u;
	}

	private String token(User u) {
		String t = UUID.randomUUID().toString();
		tokens.put(t, u);
		return t;
	}

	private List<Object> auth(int result, String text, User u) {
		List<Object> out = new ArrayList<>();
		out.add(res(result, text));
		// Always two elements: LoginActivity reads [0].result only when the array has two.
		out.add(u != null ? o("access-token", token(u)) : o());
		return out;
	}

	private User byEmail(String email) {
		for (User u : users.values()) {
			if (u.email != null && u.email.equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	private User byFacebook(String key) {
		for (User u : users.values()) {
			if (key != null && !key.isEmpty() && key.equals(u.fbKey)) {
				return u;
			}
		}
		return null;
	}

	private User user(String no) {
		return need(users.get(Integer.valueOf(no)), "user " + no);
	}

	static <T> T need(T found, String what) {
		if (found == null) {
			throw new IllegalArgumentException("no " + what);
		}
		return found;
	}

	private void setPhoto(User u, Req r) {
		for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
			if (f.getValue().length > 0) {
				u.photo = f.getValue();
			}
		}
	}

	private String photoUrl(User u) {
		return u.photo == null ? "" : base + "files/profile/" + u.no + "?v=" + Arrays.hashCode(u.photo);
	}

	/** URL of a lesson's audio (.wav), video (.mp4) or image (.png); from then on files/ serves it. */
	private String media(String kind, Object id) {
		String path = "files/" + kind + "/" + id + ("audio".equals(kind) ? ".wav" : "video".equals(kind) ? ".mp4" : ".png");
		media.add(path);
		return base + path;
	}

	private static byte[] readAll(InputStream stream) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = stream) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
		}
		return out.toByteArray();
	}

	private Map<String, Object> who(User u) {
		return o("user_no", n(u.no), "user_name", u.name, "user_profile_img_path", photoUrl(u));
	}

	/** Rows of the friends among the request's friend_access_id, on lesson (null: any lesson). */
	private List<Map<String, Object>> friends(Req r, String lesson) {
		List<String> ids = Arrays.asList(r.p("friend_access_id").split("\\|"));
		List<Map<String, Object>> out = new ArrayList<>();
		for (User u : users.values()) {
			for (String no : u.fbKey != null && ids.contains(u.fbKey) ? u.lastLesson.values() : new HashSet<String>()) {
				if (lesson == null || lesson.equals(no)) {
					out.add(o("learning_no", no, "user_no", n(u.no), "friend_user_no", n(u.no),
							"user_profile", photoUrl(u), "friend_user_profile", photoUrl(u)));
				}
			}
		}
		return out;
	}

	private Reply page(String title, String body) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private String nationName(String code) {
		for (JsonElement e : data.getAsJsonArray("nations")) {
			if (s(e.getAsJsonObject(), "code").equals(code)) {
				return s(e.getAsJsonObject(), "name");
			}
		}
		return null;
	}

	private List<String> services() {
		List<String> out = new ArrayList<>();
		for (Object l : each(data.getAsJsonArray("languages"), x -> s(x, "code"))) {
			out.add((String) l);
		}
		return out;
	}

	private String svc(Req r) {
		return r.p("service_code").isEmpty() ? services().get(0) : r.p("service_code");
	}

	/** Old /user/profile fields plus the new ProfileItem ones; another user's profile shows only public fields. */
	private Map<String, Object> profile(User u, boolean self) {
		Map<String, Object> weekly = new LinkedHashMap<>();
		for (String svc : services()) {
			weekly.put(svc, weeklyXp(u, round, svc));
		}
		Map<String, Object> p = o("id", n(u.no), "name", u.name, "profile", photoUrl(u), "thumbnail", photoUrl(u), "xp", u.xp,
				"weekly_xp", weekly);
		if (!self) {
			return p;
		}
		charge(u);
		List<Object> items = new ArrayList<>(), voucher = new ArrayList<>();
		for (Pass pass : active(u)) {
			items.add("al".equals(pass.svc) ? 0 : items.size(), o("item_service_code", pass.svc));
			voucher.add(o("svc_code", pass.svc, "name", pass.name, "period", pass.days,
					"remain_period", (int) ((pass.end - now() + DAY - 1) / DAY), "status", 1, "start_time", fmt(pass.start),
					"end_time", fmt(pass.end), "last_order_id", pass.order, "purchase_type", pass.type,
					"refundable", refundPercent(pass) > 0 ? 1 : 0));
		}
		return plus(p, "ad_initial_time", i(data, "ad_initial_time"), "register_type", u.regType,
				"fb_user_yn", u.fbKey != null ? "Y" : "N", "service_codes", services(), "user_item", items,
				"email", u.email, "svc_code", services(), "beat", beat(u), "trial", trial(u), "voucher", voucher,
				"type", 1, "attendance", u.days.size(), "reg_type", u.regType);
	}

	/** 1-based rank by score; 0 (no rank) when the score is 0. */
	private int rank(int score, Score s) {
		int better = 0;
		for (User u : users.values()) {
			better += s.of(u) > score ? 1 : 0;
		}
		return score <= 0 ? 0 : better + 1;
	}

	private List<User> sorted(Score s) {
		return users.values().stream().filter(u -> s.of(u) > 0).sorted((a, b) -> s.of(b) - s.of(a)).collect(Collectors.toList());
	}

	private Map<String, Integer> weekly(User u, int n) {
		return u.weekly.computeIfAbsent(n, k -> new HashMap<>());
	}

	private int weeklyXp(User u, int n, String svc) {
		return weekly(u, n).getOrDefault(svc, 0);
	}

	private Map<String, Object> prize(Map<String, Object> row, int rank) {
		for (JsonElement e : data.getAsJsonArray("prizes")) {
			if (i(e.getAsJsonObject(), "rank") == rank) {
				row.put("prize", i(e.getAsJsonObject(), "prize"));
			}
		}
		return row;
	}

	private long roundLength() {
		return i(data, "round_days") * DAY;
	}

	/** Fixes the current round's winners per service, credits their prizes to the wallets, opens the next round. */
	private void closeRound() {
		long end = rounds.get(round)[1];
		for (String svc : services()) {
			int k = 0;
			for (User u : sorted(x -> weeklyXp(x, round, svc))) {
				Object cash = prize(new HashMap<>(), ++k).get("prize");
				if (cash != null) {
					Win w = new Win();
					w.round = round;
					w.svc = svc;
					w.userNo = u.no;
					w.rank = k;
					w.cash = (Integer) cash;
					w.xp = weeklyXp(u, round, svc);
					w.date = end;
					wins.add(w);
					u.cash += w.cash;
				}
			}
		}
		rounds.put(++round, new long[]{end, end + roundLength()});
	}

	private List<Win> winsOf(User u) {
		return wins.stream().filter(w -> w.userNo == u.no).collect(Collectors.toList());
	}

	private void withdraw(User u, int cash, String code, String comment) {
		Withdrawal w = new Withdrawal();
		w.no = withdrawals.size() + 1;
		w.userNo = u.no;
		w.cash = cash;
		w.code = code;
		w.comment = comment;
		w.date = now();
		withdrawals.add(w);
		u.cash -= cash;
		// A win's comment is the one its winner leaves with the first withdrawal after it.
		for (Win x : winsOf(u)) {
			x.comment = x.comment.isEmpty() ? comment : x.comment;
		}
	}

	/** Minimum cash of a payout method or gift, null for an unknown code. */
	private Integer payoutMin(String code) {
		JsonObject pay = data.getAsJsonObject("payouts");
		List<JsonElement> all = new ArrayList<>();
		pay.getAsJsonArray("methods").forEach(all::add);
		pay.getAsJsonArray("gifts").forEach(g -> g.getAsJsonObject().getAsJsonArray("items").forEach(all::add));
		for (JsonElement e : all) {
			if (s(e.getAsJsonObject(), "code").equals(code)) {
				return i(e.getAsJsonObject(), "min");
			}
		}
		return null;
	}

	private JsonObject lesson(String no) {
		return need(lessons.get(Integer.valueOf(no)), "lesson " + no);
	}

	private static String[] tabs(JsonObject lesson) {
		return s(lesson, "tabs").split("\\|");
	}

	private JsonObject course(int lesson) {
		return catCourse.get(i(lessonCat.get(lesson), "no"));
	}

	private int doneTabs(User u, int lesson) {
		int n = 0;
		for (String tab : tabs(lessons.get(lesson))) {
			n += u.done.contains(lesson + "/" + tab) ? 1 : 0;
		}
		return n;
	}

	/** Locked unless the lesson is free, a pass for its service (or "al") is active, or a beat opened it. */
	private boolean locked(User u, int lesson) {
		boolean open = lessons.get(lesson).get("free").getAsBoolean() || u.unlocked.contains(n(lesson));
		for (Pass p : active(u)) {
			open |= p.svc.equals(s(course(lesson), "svc")) || "al".equals(p.svc);
		}
		return !open;
	}

	/**
	 * [[top category], [sections with lessons], [progress per lesson]] of one category of a service: the one
	 * asked for (remembered as the user's current one), else the user's current one, else the first.
	 */
	private List<Object> categoryPage(Req r, boolean progress) {
		String svc = svc(r), asked = r.p("learning_category_no");
		JsonObject cat = asked.isEmpty() ? null : categories.get(Integer.valueOf(asked));
		if (cat != null && s(catCourse.get(i(cat, "no")), "svc").equals(svc)) {
			r.u.currentSvc = svc;
			r.u.currentCat.put(svc, i(cat, "no"));
		} else {
			cat = categories.get(r.u.currentCat.get(svc));
			for (JsonObject c : categories.values()) {
				cat = cat == null && s(catCourse.get(i(c, "no")), "svc").equals(svc) ? c : cat;
			}
		}
		List<Object> states = new ArrayList<>();
		List<Object> sections = each(cat.getAsJsonArray("sections"), se -> {
			List<Object> ls = new ArrayList<>();
			for (JsonElement le : se.getAsJsonArray("lessons")) {
				int no = le.getAsInt();
				JsonObject l = lessons.get(no);
				ls.add(o("learning_no", n(no), "lesson_name", s(l, "name"), "lesson_detail_img_path", media("image", no),
						"learning_template_tab_count", tabs(l).length, "learning_template_tab_data", s(l, "tabs")));
				states.add(o("learning_no", n(no), "tab_complete_cnt", doneTabs(r.u, no), "is_lock_yn", locked(r.u, no) ? "Y" : "N"));
			}
			return o("sub_learning_category_name", s(se, "name"), "lesson_json", ls);
		});
		List<Object> out = new ArrayList<>(Arrays.asList(
				one(o("top_category_no", i(cat, "no"), "top_category_name", s(cat, "name"))), sections));
		if (progress) {
			out.add(states);
		}
		return out;
	}

	private List<Pass> active(User u) {
		return u.passes.stream().filter(p -> p.start <= now() && now() < p.end).collect(Collectors.toList());
	}

	private Pass pass(User u, String order) {
		Pass found = null;
		for (Pass p : u.passes) {
			found = p.order.equals(order) ? p : found;
		}
		return need(found, "order " + order);
	}

	/** Unused share of a refundable pass in percent; 0 when not refundable. */
	private int refundPercent(Pass p) {
		return !p.refundable || now() >= p.end ? 0 : (int) (100 * (p.end - now()) / (p.end - p.start));
	}

	private JsonObject product(String sku) {
		for (JsonElement g : data.getAsJsonArray("products")) {
			for (JsonElement e : g.getAsJsonObject().getAsJsonArray("items")) {
				if (s(e.getAsJsonObject(), "sku").equals(sku)) {
					JsonObject item = e.getAsJsonObject().deepCopy();
					item.addProperty("name", s(g.getAsJsonObject(), "name"));
					return item;
				}
			}
		}
		return null;
	}

	private boolean paid(String productId, String token) {
		return recorded.remove(productId + "|" + token) || recorded.remove(productId + "|*");
	}

	/** An AllPay transaction of this user: granted once when paid; 0 when granted, 1 otherwise. */
	private Map<String, Object> settle(User u, String tn) {
		String[] t = transactions.get(tn);
		if (t == null || !t[0].equals(n(u.no)) || t[2] == null && !paid(t[1], tn)) {
			return res(1, "payment not confirmed");
		}
		if (t[2] == null) {
			t[2] = "granted";
			grant(u, product(t[1]), tn, "subscription", true);
		}
		return res(0, "");
	}

	/** Adds a pass for item.svc of item.days; one of the same service already running is extended. */
	private void grant(User u, JsonObject item, String order, String type, boolean refundable) {
		Pass p = new Pass();
		p.order = order;
		p.svc = s(item, "svc");
		p.name = s(item, "name");
		p.type = type;
		p.days = i(item, "days");
		p.price = item.has("price") ? item.get("price").getAsDouble() : 0;
		p.refundable = refundable;
		p.start = now();
		for (Pass x : active(u)) {
			p.start = x.svc.equals(p.svc) ? Math.max(p.start, x.end) : p.start;
		}
		p.end = p.start + p.days * DAY;
		u.passes.add(p);
	}

	private List<Object> history(User u) {
		return list(u.passes, p -> true, p -> o("item_name", p.name, "course_status", active(u).contains(p) ? 1 : 0, "item_period", p.days,
				"available_days", now() >= p.end ? 0 : (int) ((p.end - Math.max(now(), p.start) + DAY - 1) / DAY),
				"start_date", fmt(p.start), "end_date", fmt(p.end), "learning_service_country_code", p.svc, "insert_date", fmt(p.start)));
	}

	private Map<String, Object> trial(User u) {
		JsonObject t = data.getAsJsonObject("trial");
		int member = i(t, "member_minutes") * 60, guest = i(t, "guest_minutes") * 60;
		int duration = "gs".equals(u.regType) ? guest : member;
		boolean used = u.trialStart > 0;
		return o("used", used ? "Y" : "N", "duration", duration, "user_duration", member, "gs_duration", guest,
				"start_time", used ? fmt(u.trialStart) : null, "end_time", used ? fmt(u.trialStart + duration * 1000L) : null,
				"server_time", fmt(now()));
	}

	private void charge(User u) {
		if (u.beatCharge > 0 && now() >= u.beatCharge) {
			u.beats = i(data.getAsJsonObject("beat"), "count");
			u.beatCharge = 0;
		}
	}

	private Map<String, Object> beat(User u) {
		return o("cnt", u.beats, "charge_time", fmt(u.beatCharge > 0 ? u.beatCharge : now()), "server_time", fmt(now()));
	}

	/*---------------------------------------------
	 * small utilities
	 ---------------------------------------------*/

	static long now() {
		return System.currentTimeMillis();
	}

	static SimpleDateFormat format() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	static String fmt(long ms) {
		return format().format(new Date(ms));
	}

	static long parse(String s) throws Exception {
		return format().parse(s).getTime();
	}

	static String srtTime(int ms) {
		return String.format("%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
	}

	static String n(Object o) {
		return String.valueOf(o);
	}

	static String s(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	static int i(JsonObject o, String k) {
		return o.get(k).getAsInt();
	}

	static List<Object> each(JsonArray a, Fn f) {
		List<Object> out = new ArrayList<>();
		for (JsonElement e : a) {
			out.add(f.of(e.getAsJsonObject()));
		}
		return out;
	}

	static <T> List<Object> list(List<T> in, Predicate<T> keep, Function<T, Object> f) {
		return in.stream().filter(keep).map(f).collect(Collectors.toList());
	}

	static List<Object> one(Object item) {
		return Collections.singletonList(item);
	}

	static Map<String, Object> res(int result, String text) {
		return o("result", result, "result_text", text);
	}

	static Map<String, Object> plus(Map<String, Object> m, Object... kv) {
		m.putAll(o(kv));
		return m;
	}

	static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}
}
