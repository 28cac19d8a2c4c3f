/*
 * Stands in for the app's backend (KChartAPIClient.BASE_URL): its data, held in memory and loaded from
 * stubs/server/seed.json, and the answer of every endpoint the app calls.
 */
package com.quavivel.kchartapp.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** State of the replacement backend and its answers. All times are epoch seconds, days are days in Japan. */
class Store {
	static final ZoneId JST = ZoneId.of("Asia/Tokyo");
	static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
	static final String[] SCALARS = {"title", "name", "name_ka", "subtitle", "description", "born_date", "born_from",
			"blood_type", "job", "label", "genre", "company", "casting", "staff", "member_info", "single_info",
			"album_info", "more_info"};
	static final String[] KINDS = {"photo", "movie", "goods", "link"};

	static class Profile {
		int id, cat;
		Double height;
		long created, updated;
		final Map<String, String> f = new HashMap<String, String>();
	}

	/** A photo, movie, goods, link or news item (text = caption/description/content, image = media key). */
	static class Item {
		int id, profile, gcat, price;
		String kind, title = "", text = "", url = "", image = "";
		long date;
	}

	static class User {
		int id;
		String email, password, nickname, username, apiKey, sex, area, ageGroup, identifier;
		long joined;
	}

	static class Vote {
		int profile, cat;
		String voter;
		long at;
	}

	final JSONObject seed;
	final long launch;
	final List<JSONObject> cats = new ArrayList<JSONObject>();
	final Map<Integer, JSONObject> goodsCats = new TreeMap<Integer, JSONObject>();
	final Map<Integer, Profile> profiles = new TreeMap<Integer, Profile>();
	final List<Item> items = new ArrayList<Item>();
	final List<User> users = new ArrayList<User>();
	final List<Vote> votes = new ArrayList<Vote>();
	final List<JSONObject> contacts = new ArrayList<JSONObject>();
	final Map<String, byte[]> media = new HashMap<String, byte[]>();
	final Random random = new Random();
	int nextId = 1, nextUser = 1, nextProfile = 1;

	Store() throws IOException, JSONException {
		seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
		launch = today() - 86400L * seed.getInt("launch_days_ago");
		JSONArray a = seed.getJSONArray("categories");
		for (int i = 0; i < a.length(); i++) {
			cats.add(a.getJSONObject(i));
		}
		Collections.sort(cats, (x, y) -> x.optInt("sequence") - y.optInt("sequence"));
		a = seed.getJSONArray("goods_categories");
		for (int i = 0; i < a.length(); i++) {
			goodsCats.put(a.getJSONObject(i).getInt("id"), a.getJSONObject(i).put("pub_date", fmt(launch))
					.put("update_date", fmt(launch)).put("resource_uri", "/api/v1/goods_category/" + a.getJSONObject(i).getInt("id") + "/"));
		}
		a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject u = a.getJSONObject(i);
			addUser(u.getString("email"), u.getString("password"), u.getString("nickname"), u.getString("sex"),
					u.getString("area"), u.getString("age_group"), u.getString("username"), u.getString("api_key"));
		}
		int count = seed.getInt("news_count");
		a = seed.getJSONArray("news");
		for (int i = count - 1; i >= 0; i--) {
			Item n = newItem("news", 0, today() - 86400L * (i + 1) + 36000);
			n.title = i < a.length() ? a.getJSONArray(i).getString(0) : "お知らせ No." + (count - i);
			n.text = i < a.length() ? a.getJSONArray(i).getString(1) : "お知らせの本文です。(" + (count - i) + ")";
			n.image = i % 2 == 0 ? image("news" + n.id, n.id) : "";
		}
		seedProfiles();
	}

	/** Profiles, their photos/movies/goods/links and the vote log made from the seed parameters. */
	private void seedProfiles() throws JSONException {
		JSONArray a = seed.getJSONArray("profiles");
		Random rnd = new Random(seed.getLong("vote_seed"));
		int days = seed.getInt("vote_days"), jitter = seed.getInt("vote_jitter");
		long today = today(), now = now();
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.getJSONObject(i);
			Profile p = new Profile();
			p.id = nextProfile++;
			p.cat = s.getInt("c");
			p.created = p.updated = launch + 3600L * p.id;
			for (String k : SCALARS) {
				p.f.put(k, s.optString(k, ""));
			}
			p.f.put("title", s.optString("title", s.getString("name")));
			p.height = s.has("height") ? s.getDouble("height") : null;
			profiles.put(p.id, p);
			JSONArray kids = s.optJSONArray("kids");
			for (int k = 0; kids != null && k < KINDS.length; k++) {
				for (int n = 1; n <= kids.getInt(k); n++) {
					seedItem(p, KINDS[k], n);
				}
			}
			JSONArray v = s.optJSONArray("v");
			for (int d = 0; v != null && d <= days; d++) {
				int n = d == days ? v.getInt(2) : Math.max(0, v.getInt(0) + Math.floorDiv(v.getInt(1) * d, 10)
						+ (p.id * 7919 + d * 104729 + p.id * d * 31) % (2 * jitter + 1) - jitter);
				for (int j = 0; j < n; j++) {
					vote(p, "seed", d == days ? today + (long) (rnd.nextDouble() * Math.max(1, now - today))
							: today - 86400L * (days - d) + rnd.nextInt(86400));
				}
			}
		}
	}

	private void seedItem(Profile p, String kind, int n) throws JSONException {
		Item it = newItem(kind, p.id, launch + 86400 + 60L * nextId);
		String name = p.f.get("name");
		if (kind.equals("photo")) {
			it.text = name + " 写真" + n;
		} else if (kind.equals("movie")) {
			it.title = name + " 動画" + n;
			it.url = "http://www.youtube.com/watch?v=seed" + it.id;
		} else if (kind.equals("goods")) {
			it.title = name + " グッズ" + n;
			it.text = name + "の公式グッズです。";
			it.price = 1000 + 500 * (n % 5);
			it.gcat = new ArrayList<Integer>(goodsCats.keySet()).get(n % goodsCats.size());
			it.url = n % 3 == 0 ? "" : "http://example.com/goods/" + it.id;
		} else {
			it.title = name + " 公式サイト" + n;
			it.url = "http://example.com/link/" + it.id;
		}
		it.image = kind.equals("link") ? "" : image(kind + it.id, it.id);
	}

	// ---- time, media, helpers

	static long now() {
		return Instant.now().getEpochSecond();
	}

	/** Start of today in Japan. */
	static long today() {
		return LocalDate.now(JST).atStartOfDay(JST).toEpochSecond();
	}

	static String fmt(long t) {
		return Instant.ofEpochSecond(t).atZone(JST).format(TS);
	}

	static JSONObject ok(boolean success) throws JSONException {
		return new JSONObject().put("success", success ? "true" : "false");
	}

	/** A small solid-colour PNG stored under /media/img/NAME.png; returns its media key. */
	String image(String name, int n) {
		String key = "img/" + name + ".png";
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((n * 0.137f) % 1f, 0.45f, 0.9f);
		for (int x = 0; x < 32; x++) {
			for (int y = 0; y < 32; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", bos);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		media.put(key, bos.toByteArray());
		return key;
	}

	/** Stores an uploaded file under /media/upload/; returns its media key ("" for none). */
	String upload(byte[] b) {
		if (b == null || b.length == 0) {
			return "";
		}
		String key = "upload/" + nextId++ + (b[0] == (byte) 0xff ? ".jpg" : b[0] == (byte) 0x89 ? ".png" : "");
		media.put(key, b);
		return key;
	}

	static String url(KChartServer.Req r, String key) {
		return key.isEmpty() ? "" : "http://" + r.host + "/media/" + key;
	}

	Item newItem(String kind, int profile, long date) {
		Item it = new Item();
		it.id = nextId++;
		it.kind = kind;
		it.profile = profile;
		it.date = date;
		items.add(it);
		return it;
	}

	/** Items of a kind, newest first, of a profile (0: any) and goods category (0: any). */
	List<JSONObject> items(KChartServer.Req r, String kind, int profile, int gcat) throws JSONException {
		List<JSONObject> ret = new ArrayList<JSONObject>();
		for (int i = items.size() - 1; i >= 0; i--) {
			Item it = items.get(i);
			if (it.kind.equals(kind) && (profile == 0 || it.profile == profile) && (gcat == 0 || it.gcat == gcat)) {
				JSONObject o = new JSONObject().put("id", it.id).put("pub_date", fmt(it.date)).put("update_date", fmt(it.date))
						.put("resource_uri", "/api/v1/" + kind + "/" + it.id + "/");
				String img = url(r, it.image);
				if (kind.equals("photo")) {
					o.put("caption", it.text).put("image", img).put("image_medium", img).put("image_square", img).put("image_thumbnail", img);
				} else if (kind.equals("movie")) {
					o.put("title", it.title).put("url", it.url).put("image_thumbnail_url", img);
				} else if (kind.equals("goods")) {
					JSONObject gc = goodsCats.get(it.gcat);
					o.put("title", it.title).put("description", it.text).put("category", gc == null ? "" : gc.getString("category"))
							.put("price", it.price).put("image", img).put("image_thumbnail", img).put("related_url", it.url);
				} else if (kind.equals("link")) {
					o.put("title", it.title).put("url", it.url);
				} else {
					o.put("title", it.title).put("content", it.text).put("image_thumbnail", img).put("rel_date", fmt(it.date));
				}
				ret.add(o);
			}
		}
		return ret;
	}

	/** {meta, objects} of one page: ?limit= (default 20) and ?offset=; next/previous keep the rest of the query. */
	static JSONObject page(KChartServer.Req r, List<JSONObject> all) throws JSONException {
		int limit = r.num("limit", 20), offset = Math.max(0, r.num("offset", 0));
		limit = limit > 0 ? limit : 20;
		return new JSONObject().put("meta", meta(r, limit, offset, all.size()))
				.put("objects", new JSONArray(all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()))));
	}

	static JSONObject meta(KChartServer.Req r, int limit, int offset, int total) throws JSONException {
		StringBuilder q = new StringBuilder(r.rawPath).append('?');
		for (String pair : r.rawQuery.split("&")) {
			if (!pair.isEmpty() && !pair.startsWith("limit=") && !pair.startsWith("offset=")) {
				q.append(pair).append('&');
			}
		}
		q.append("limit=").append(limit).append("&offset=");
		return new JSONObject().put("limit", limit).put("offset", offset).put("total_count", total)
				.put("next", offset + limit < total ? q.toString() + (offset + limit) : JSONObject.NULL)
				.put("previous", offset > 0 ? q.toString() + Math.max(0, offset - limit) : JSONObject.NULL);
	}

	// ---- votes and ranks

	void vote(Profile p, String voter, long at) {
		Vote v = new Vote();
		v.profile = p.id;
		v.cat = p.cat;
		v.voter = voter;
		v.at = at;
		votes.add(v);
	}

	/** Vote counts of the category's profiles before a time. */
	Map<Integer, Integer> counts(int cat, long until) {
		Map<Integer, Integer> c = new HashMap<Integer, Integer>();
		for (Profile p : profiles.values()) {
			if (p.cat == cat) {
				c.put(p.id, 0);
			}
		}
		for (Vote v : votes) {
			if (v.cat == cat && v.at < until && c.containsKey(v.profile)) {
				c.put(v.profile, c.get(v.profile) + 1);
			}
		}
		return c;
	}

	/** The category's profile ids by rank: most votes first, ties by id. */
	static List<Integer> order(final Map<Integer, Integer> counts) {
		List<Integer> ids = new ArrayList<Integer>(counts.keySet());
		Collections.sort(ids, (x, y) -> counts.get(x).equals(counts.get(y)) ? x - y : counts.get(y) - counts.get(x));
		return ids;
	}

	/** Ranking objects of a category by rank; condition compares with the rank at the end of yesterday. */
	List<JSONObject> ranking(int cat) throws JSONException {
		long today = today();
		Map<Integer, Integer> now = counts(cat, Long.MAX_VALUE);
		List<Integer> ids = order(now), before = order(counts(cat, today));
		List<JSONObject> ret = new ArrayList<JSONObject>();
		for (int i = 0; i < ids.size(); i++) {
			Profile p = profiles.get(ids.get(i));
			int was = before.indexOf(p.id) + 1;
			ret.add(new JSONObject().put("id", p.id).put("title", p.f.get("title")).put("rank", i + 1)
					.put("vote_count", now.get(p.id)).put("rel_date", fmt(p.created))
					.put("condition", p.created >= today ? "new" : was > i + 1 ? "up" : was < i + 1 ? "down" : "stay")
					.put("resource_uri", "/api/v1/profile/" + p.id + "/"));
		}
		return ret;
	}

	/** Vote counts and end-of-slot ranks of a profile for n slots of step seconds from start (the last slot runs to now). */
	void graph(Profile p, String key, long start, long step, int n, JSONObject rank, JSONObject vote) throws JSONException {
		JSONArray ranks = new JSONArray(), counts = new JSONArray();
		int total = 0;
		for (int i = 0; i < n; i++) {
			long s = start + i * step, e = i == n - 1 ? Long.MAX_VALUE : s + step;
			int c = 0;
			for (Vote v : votes) {
				c += v.profile == p.id && v.at >= s && v.at < e ? 1 : 0;
			}
			counts.put(c);
			total += c;
			ranks.put(order(counts(p.cat, e)).indexOf(p.id) + 1);
		}
		rank.put(key, ranks);
		vote.put(key, counts).put(key + "_total", total);
	}

	// ---- users

	User addUser(String email, String password, String nickname, String sex, String area, String ageGroup, String username, String apiKey) {
		User u = new User();
		u.id = nextUser++;
		u.email = email;
		u.password = password;
		u.nickname = nickname;
		u.sex = sex;
		u.area = area;
		u.ageGroup = ageGroup;
		u.username = username == null ? "u" + u.id : username;
		u.apiKey = apiKey == null ? UUID.randomUUID().toString().replace("-", "") : apiKey;
		u.joined = username == null ? now() : launch;
		users.add(u);
		return u;
	}

	/** The user of an "ApiKey username:key" header, or null. */
	User auth(String header) {
		if (header == null || !header.startsWith("ApiKey ") || header.indexOf(':') < 0) {
			return null;
		}
		String v = header.substring(7).trim();
		for (User u : users) {
			if (v.equals(u.username + ":" + u.apiKey)) {
				return u;
			}
		}
		return null;
	}

	/** Whether a user other than me holds the email (ignoring case) or nickname. */
	boolean taken(String field, String value, User me) {
		for (User u : users) {
			if (u != me && !value.isEmpty() && (field.equals("email") ? u.email.equalsIgnoreCase(value) : u.nickname.equals(value))) {
				return true;
			}
		}
		return false;
	}

	// ---- endpoints

	/** The answer to a signed request: a JSONObject or JSONArray, or null for an unknown path or profile. */
	Object answer(KChartServer.Req r) throws JSONException {
		String path = r.path;
		if (path.startsWith("/api/v1/profile_register")) {
			return profileRegister(r, path.substring("/api/v1/profile_register".length()).replace("/", ""));
		}
		if (path.matches("/api/v1/profile/\\d+")) {
			Profile p = profiles.get(Integer.parseInt(path.substring(16)));
			return p == null ? null : profile(r, p);
		}
		switch (path) {
		case "/api/v1/home":
			return home(r);
		case "/api/v1/ranking":
			return r.params.containsKey("q") ? search(r, r.p("q")) : page(r, ranking(r.num("category", 0)));
		case "/api/v1/news":
			return page(r, items(r, "news", 0, 0));
		case "/api/v1/photo":
		case "/api/v1/movie":
		case "/api/v1/link":
		case "/api/v1/goods":
			return page(r, items(r, path.substring(8), r.num("profile", -1), r.num("category_id", 0)));
		case "/api/v1/goods_category":
			List<JSONObject> gc = new ArrayList<JSONObject>(goodsCats.values());
			return new JSONObject().put("meta", meta(r, gc.size(), 0, gc.size())).put("objects", new JSONArray(gc));
		case "/api/v1/accounts/user_check":
			return ok(r.user != null);
		case "/api/v1/accounts/login":
			for (User u : users) {
				if (u.email.equalsIgnoreCase(r.p("email")) && u.password.equals(r.p("password"))) {
					u.identifier = r.p("identifier");
					return ok(true).put("api_key", u.apiKey).put("username", u.username).put("nickname", u.nickname);
				}
			}
			return ok(false);
		case "/api/v1/accounts/register":
			boolean mail = taken("email", r.p("email"), null), nick = taken("nickname", r.p("nickname"), null);
			if (mail || nick || r.p("email").isEmpty() || r.p("nickname").isEmpty() || r.p("password").isEmpty()) {
				return ok(false).put("email_exists", mail ? "true" : "false").put("nickname_exists", nick ? "true" : "false");
			}
			addUser(r.p("email"), r.p("password"), r.p("nickname"), r.p("sex"), r.p("area"), r.p("age_group"), null, null).identifier = r.p("identifier");
			return ok(true);
		case "/api/v1/accounts/user":
			return mypage(r.user);
		case "/api/v1/accounts/user_update":
			return userUpdate(r);
		case "/api/v1/accounts/reset_password":
			User who = r.user;
			for (User u : users) {
				who = who == null && u.username.equals(r.p("username")) ? u : who;
			}
			if (who != null) {
				who.password = "pw" + String.format("%04d", random.nextInt(10000));
			}
			return ok(who != null);
		case "/api/v1/accounts/unregister":
			return ok(r.user != null && users.remove(r.user));
		case "/api/vote":
			return vote(r);
		case "/api/qna":
			if (r.p("email").isEmpty() || r.p("name").isEmpty() || r.p("content").isEmpty()) {
				return ok(false).put("message", "入力内容を確認してください。");
			}
			contacts.add(new JSONObject(r.params).put("created_at", fmt(now())));
			return ok(true).put("message", "お問い合わせを受け付けました。");
		case "/api/get_qna":
			return seed.getJSONArray("qna");
		case "/api/get_about":
			return new JSONObject().put("about", seed.getJSONArray("about")).put("info", seed.getJSONObject("info"));
		default:
			return null;
		}
	}

	JSONObject home(KChartServer.Req r) throws JSONException {
		JSONArray ranks = new JSONArray(), categories = new JSONArray();
		for (JSONObject c : cats) {
			int id = c.getInt("id");
			JSONArray top = new JSONArray();
			for (JSONObject o : ranking(id)) {
				if (top.length() < 5) {
					top.put(new JSONObject().put("pk", o.get("id")).put("model", "kchart.rank").put("fields", new JSONObject()
							.put("profile", o.get("id")).put("category", id).put("title", o.get("title")).put("rank", o.get("rank"))
							.put("vote_count", o.get("vote_count")).put("rel_date", o.get("rel_date")).put("condition", o.get("condition"))));
				}
			}
			ranks.put(new JSONObject().put(c.getString("category"), top));
			categories.put(new JSONObject(c.toString()).put("pub_date", fmt(launch)).put("update_date", fmt(launch))
					.put("resource_uri", "/api/v1/category/" + id + "/"));
		}
		List<JSONObject> news = items(r, "news", 0, 0);
		return new JSONObject().put("ranks", ranks).put("category", categories)
				.put("published", fmt(launch).substring(0, 10)).put("published_ago", (today() - launch) / 86400)
				.put("news", new JSONArray(news.subList(0, Math.min(5, news.size()))));
	}

	/** Search: profiles whose title, name or reading contains q (ignoring case), grouped by category name. */
	JSONObject search(KChartServer.Req r, String q) throws JSONException {
		List<JSONObject> hits = new ArrayList<JSONObject>();
		List<String> names = new ArrayList<String>();
		for (JSONObject c : cats) {
			for (JSONObject o : ranking(c.getInt("id"))) {
				Profile p = profiles.get(o.getInt("id"));
				if ((p.f.get("title") + "\n" + p.f.get("name") + "\n" + p.f.get("name_ka")).toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) {
					hits.add(o);
					names.add(c.getString("category"));
				}
			}
		}
		int limit = r.num("limit", 20), offset = Math.max(0, r.num("offset", 0));
		limit = limit > 0 ? limit : 20;
		JSONObject res = new JSONObject();
		for (int i = offset; i < Math.min(offset + limit, hits.size()); i++) {
			if (!res.has(names.get(i))) {
				res.put(names.get(i), new JSONArray());
			}
			res.getJSONArray(names.get(i)).put(hits.get(i));
		}
		return new JSONObject().put("meta", meta(r, limit, offset, hits.size())).put("search_results", res);
	}

	JSONObject profile(KChartServer.Req r, Profile p) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : SCALARS) {
			o.put(k, p.f.get(k));
		}
		JSONObject c = null;
		for (JSONObject x : cats) {
			c = x.getInt("id") == p.cat ? x : c;
		}
		o.put("id", p.id).put("height", p.height == null ? JSONObject.NULL : p.height).put("category", c.getString("category"))
				.put("category_id", p.cat).put("template", c.getString("template")).put("can_edit", r.user != null ? "true" : "false")
				.put("pub_date", fmt(p.created)).put("rel_date", fmt(p.created)).put("update_date", fmt(p.updated))
				.put("resource_uri", "/api/v1/profile/" + p.id + "/");
		for (String k : KINDS) {
			o.put(k.equals("goods") ? k : k + "s", new JSONArray(items(r, k, p.id, 0)));
		}
		long today = today();
		LocalDate day = LocalDate.now(JST);
		int weekday = day.getDayOfWeek().getValue() % 7;
		JSONObject rank = new JSONObject(), vote = new JSONObject();
		graph(p, "hourly", today, 3600, (int) ((now() - today) / 3600) + 1, rank, vote);
		graph(p, "weekly", today - 86400L * weekday, 86400, weekday + 1, rank, vote);
		graph(p, "monthly", today - 86400L * (day.getDayOfMonth() - 1), 86400, day.getDayOfMonth(), rank, vote);
		Map<Integer, Integer> counts = counts(p.cat, Long.MAX_VALUE);
		rank.put("recent_rank", order(counts).indexOf(p.id) + 1).put("max_rank", counts.size());
		return o.put("rank_graph_data", rank).put("vote_graph_data", vote);
	}

	/** One vote per voter (the user, else the uniqueId) and category a day. */
	JSONObject vote(KChartServer.Req r) throws JSONException {
		String voter = r.user != null ? "user:" + r.user.id : "device:" + r.p("uniqueId");
		long today = today();
		int counted = 0;
		boolean already = false;
		for (String t : r.p("itemIds").split(",")) {
			Profile p = profiles.get(t.trim().matches("\\d+") ? Integer.parseInt(t.trim()) : 0);
			boolean dup = false;
			for (Vote v : votes) {
				dup |= p != null && v.cat == p.cat && v.at >= today && v.voter.equals(voter);
			}
			already |= dup;
			if (p != null && !dup) {
				vote(p, voter, now());
				counted++;
			}
		}
		return counted > 0 ? ok(true).put("message", "投票しました。")
				: ok(false).put("message", already ? "本日はすでに投票済みです。投票は一日一回です。" : "投票するスターを選んでください。");
	}

	JSONObject mypage(User u) throws JSONException {
		if (u == null) {
			return ok(false);
		}
		long today = today();
		int total = 0, todays = 0;
		List<Integer> voted = new ArrayList<Integer>();
		for (Vote v : votes) {
			if (v.voter.equals("user:" + u.id)) {
				total++;
				if (v.at >= today) {
					todays++;
					voted.add(v.cat);
				}
			}
		}
		JSONArray can = new JSONArray();
		for (JSONObject c : cats) {
			if (!voted.contains(c.getInt("id"))) {
				can.put(new JSONObject(c.toString()).put("template_display", c.getString("category")));
			}
		}
		return ok(true).put("pk", u.id).put("username", u.username).put("nickname", u.nickname).put("email", u.email)
				.put("area", u.area).put("sex", u.sex).put("age_group", u.ageGroup).put("date_joined", fmt(u.joined))
				.put("total_vote_count", total).put("today_vote_count", todays).put("point", total)
				.put("category_count", can.length()).put("can_vote_categories", can);
	}

	JSONObject userUpdate(KChartServer.Req r) throws JSONException {
		User u = r.user;
		if (u == null) {
			return ok(false);
		}
		boolean mail = taken("email", r.p("email"), u), nick = taken("nickname", r.p("nickname"), u);
		if (mail || nick) {
			return ok(false).put("email_exists", mail ? "true" : "false").put("nickname_exists", nick ? "true" : "false");
		}
		boolean changed = !r.p("email").isEmpty() && !r.p("email").equalsIgnoreCase(u.email) || !r.p("password").isEmpty();
		u.email = r.p("email").isEmpty() ? u.email : r.p("email");
		u.nickname = r.p("nickname").isEmpty() ? u.nickname : r.p("nickname");
		u.password = r.p("password").isEmpty() ? u.password : r.p("password");
		u.area = r.params.containsKey("area") ? r.p("area") : u.area;
		return ok(true).put("password_email", changed ? "true" : "false");
	}

	/**
	 * profile_register: a new profile (no pk), an edit of its scalars (pk), or on the sub-paths photo, movie,
	 * goods and link only appending the formset items to the profile (pk or KIND-0-profile).
	 */
	JSONObject profileRegister(KChartServer.Req r, String sub) throws JSONException {
		if (r.user == null) {
			return ok(false);
		}
		String pid = r.p("pk");
		for (String k : KINDS) {
			pid = pid.isEmpty() ? r.p(k + "-0-profile") : pid;
		}
		Profile p = pid.matches("\\d+") ? profiles.get(Integer.parseInt(pid)) : null;
		if (sub.isEmpty() && pid.isEmpty()) {
			boolean known = false;
			for (JSONObject c : cats) {
				known |= c.getInt("id") == r.num("category", 0);
			}
			if (!known) {
				return ok(false);
			}
			p = new Profile();
			p.id = nextProfile++;
			p.cat = r.num("category", 0);
			p.created = now();
			profiles.put(p.id, p);
		}
		if (p == null) {
			return ok(false);
		}
		if (sub.isEmpty()) {
			for (String k : SCALARS) {
				p.f.put(k, r.p(k));
			}
			p.f.put("title", r.p("title").isEmpty() ? r.p("name") : r.p("title"));
			String[] d = r.p("born_date").split("-");
			if (d.length == 3 && (d[0] + d[1] + d[2]).matches("\\d+")) {
				p.f.put("born_date", String.format("%04d-%02d-%02d", Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2])));
			}
			p.height = r.p("height").matches("\\d+(\\.\\d*)?") ? Double.valueOf(r.p("height")) : null;
		}
		p.updated = now();
		for (String k : KINDS) {
			for (int i = 0; i < r.num(k + "-TOTAL_FORMS", 0); i++) {
				String pre = k + "-" + i + "-";
				Item it = newItem(k, p.id, now());
				it.title = r.p(pre + "title");
				it.text = k.equals("photo") ? r.p(pre + "caption") : r.p(pre + "description");
				it.url = k.equals("movie") ? r.p(pre + "full_url") : k.equals("goods") ? r.p(pre + "related_url") : r.p(pre + "url");
				it.price = r.num(pre + "price", 0);
				it.gcat = r.num(pre + "category", 0);
				it.image = k.equals("movie") ? image("movie" + it.id, it.id) : upload(r.files.get(pre + "image"));
			}
		}
		return ok(true).put("id", p.id);
	}
}
