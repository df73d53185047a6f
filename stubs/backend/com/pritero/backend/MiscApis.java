/*
 * Stand-in for the app's web API backend (weather, phone directory, speak posts), written for this
 * project from the app's runnables (WeatherRunnable, PhoneHomeCatRunnable, PhoneCatRunnable,
 * PhoneRunnable, SpeakListRunnable, SpeakAddRunnable, SpeakReplyRunnable, SpeakPraiseRunnable);
 * not the real service.
 */
package com.pritero.backend;

import static com.pritero.backend.BackendServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MiscApis {

	private final BackendServer b;
	private final Store store;

	MiscApis(BackendServer b) {
		this.b = b;
		this.store = b.store;
	}

	void register(Map<String, Api> apis) {
		apis.put("api/weather", this::weather);
		apis.put("api_call/cat_list", r -> phoneCats(r, "0"));
		apis.put("api_call/cat_2", r -> phoneCats(r, r.p("cid")));
		apis.put("api_call/list", this::phones);
		apis.put("api_user_talks/talk_list", this::talks);
		apis.put("api_user_talks/talk_detail", this::talk);
		apis.put("api_user_talks/talk_detail_reply", this::replies);
		apis.put("api_user_talks/write_talk", this::write);
		apis.put("api_user_talks/pic_upload", this::savePic);
		apis.put("api_user_talks/talk_pv", this::praise);
	}

	/** WeatherRunnable: today's weather of a city. */
	private Map<String, Object> weather(Req r) {
		for (Map<String, Object> w : b.inCity("weather", r.p("city"))) {
			return reply(pick(w, "code", "temp", "mw", "lw"));
		}
		return error(1003, "没有这个城市的天气");
	}

	/** PhoneHomeCatRunnable (top categories) and PhoneCatRunnable (sub-categories of cid) of a city's phone directory. */
	private Map<String, Object> phoneCats(Req r, String parent) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : b.inCity("call_cats", r.p("city"))) {
			if (eq(c.get("pid"), parent)) {
				out.add(pick(c, "id", "title", "icon"));
			}
		}
		return paged(out, r);
	}

	/** PhoneRunnable: numbers of category pid in a city, within distance km of a known position, nearest first. */
	private Map<String, Object> phones(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : b.inCity("call_entries", r.p("city"))) {
			double km = km(r, e);
			Map<String, Object> cat = store.find("call_cats", "id", e.get("pid"));
			// a category lists its own numbers and those of its sub-categories
			boolean inCat = eq(e.get("pid"), r.p("pid")) || (cat != null && eq(cat.get("pid"), r.p("pid")));
			if ((r.i("pid", 0) > 0 && !inCat) || (r.d("distance") > 0 && km > r.d("distance"))) {
				continue;
			}
			Map<String, Object> m = pick(e, "title", "address", "phone", "area", "coord_x", "coord_y", "img");
			m.put("c_title", cat == null ? "" : cat.get("title"));
			m.put("distance", distanceText(km));
			m.put("_km", sortKm(km));
			out.add(m);
		}
		sortBy(out, "_km", false);
		for (Map<String, Object> m : out) {
			m.remove("_km");
		}
		return paged(out, r);
	}

	// ---- speak posts ----

	private Map<String, Object> talkItem(Map<String, Object> t, Req r) {
		Map<String, Object> user = store.find("users", "id", t.get("uid"));
		Map<String, Object> m = pick(t, "id", "uid", "city", "title", "content", "img", "pv", "coord_x", "coord_y", "cid", "type",
				"address", "thumb", "aid");
		m.put("nickname", user == null ? "" : user.get("nickname"));
		m.put("head", user == null ? "" : Store.str(user.get("head")));
		m.put("time", date(Store.num(t.get("time")), "yyyy-MM-dd HH:mm"));
		m.put("distance", distanceText(km(r, t)));
		return m;
	}

	/** SpeakListRunnable list: posts of a city (or about shop cid) by keywords, within distance km when located, newest first. */
	private Map<String, Object> talks(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : b.inCity("talks", r.p("city"))) {
			double km = km(r, t);
			if ((r.i("cid", 0) > 0 && !eq(t.get("cid"), r.p("cid"))) || (r.d("distance") > 0 && km > r.d("distance"))
					|| (!r.p("kws").isEmpty() && !(Store.str(t.get("title")) + Store.str(t.get("content"))).contains(r.p("kws")))) {
				continue;
			}
			out.add(talkItem(t, r));
		}
		return paged(sortBy(out, "id", true), r);
	}

	/** SpeakListRunnable one: one post with its pictures. */
	private Map<String, Object> talk(Req r) {
		Map<String, Object> t = store.find("talks", "id", r.p("tid"));
		return reply(t == null ? Boolean.FALSE : talkItem(t, r));
	}

	/** SpeakReplyRunnable 2: replies to post id, oldest first. */
	private Map<String, Object> replies(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : sortBy(b.where("talk_replies", "tid", r.p("id")), "id", false)) {
			Map<String, Object> who = store.find(table(p.get("kind")), "id", p.get("uid"));
			out.add(map("nickname", who == null ? "" : who.get(who.containsKey("nickname") ? "nickname" : "name"), "content", p.get("content"),
					"time", date(Store.num(p.get("time")), "yyyy-MM-dd HH:mm")));
		}
		return paged(out, r);
	}

	/** SpeakAddRunnable (a post: cid, title, content, address, position, city) and SpeakReplyRunnable 1 (a reply to reply_id). */
	private Map<String, Object> write(Req r) {
		Object[] s = b.session(r);
		Map<String, Object> user = s == null ? null : b.logged(r, (String) s[0]);
		if (user == null) {
			return noLogin();
		}
		if (r.i("reply_id", 0) > 0) {
			if (r.p("content").isEmpty()) {
				return error(1920, "回复内容不能为空");
			}
			if (store.find("talks", "id", r.p("reply_id")) == null) {
				return error(1921, "没有找到这条说说");
			}
			return ok(store.insert("talk_replies", map("tid", r.i("reply_id", 0), "uid", user.get("id"), "kind", s[0], "content", r.p("content"),
					"time", now())).get("id"));
		}
		if (r.p("content").isEmpty()) {
			return error(1912, "内容不能为空");
		}
		return ok(store.insert("talks", map("uid", user.get("id"), "cid", r.i("cid", 0), "title", r.p("title"), "content", r.p("content"),
				"img", "", "thumb", new ArrayList<Object>(), "time", now(), "pv", 0, "coord_x", r.p("coord_x"), "coord_y", r.p("coord_y"),
				"city", r.p("city").isEmpty() ? Store.str(user.get("city")) : r.p("city"), "type", 0, "address", r.p("address"),
				"aid", 0)).get("id"));
	}

	/** SpeakAddRunnable pictures: picture serial of the user's post tid; the reply id is the post's. */
	private Map<String, Object> savePic(Req r) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		Map<String, Object> t = store.find("talks", "id", r.p("tid"));
		byte[] img = r.files.get("img");
		if (t == null || !eq(t.get("uid"), Store.str(user.get("id"))) || img == null) {
			return error(1913, "图片上传失败");
		}
		CouponApis.putPic(t, r.i("serial", 1), b.upload("talk", img));
		return ok(t.get("id"));
	}

	/** SpeakPraiseRunnable: a logged-in user praises post tid once; the reply is its new count. */
	private Map<String, Object> praise(Req r) {
		Object[] s = b.session(r);
		Map<String, Object> user = s == null ? null : b.logged(r, (String) s[0]);
		if (user == null) {
			return noLogin();
		}
		Map<String, Object> t = store.find("talks", "id", r.p("tid"));
		if (t == null) {
			return error(1925, "没有找到这条说说");
		}
		for (Map<String, Object> p : b.where("talk_praises", "tid", t.get("id"))) {
			if (eq(p.get("uid"), Store.str(user.get("id"))) && eq(table(p.get("kind")), table(s[0]))) {
				return error(1926, "您已经赞过了");
			}
		}
		store.table("talk_praises").add(map("tid", t.get("id"), "uid", user.get("id"), "kind", s[0]));
		t.put("pv", Store.num(t.get("pv")) + 1);
		return reply(map("id", t.get("id"), "pv", t.get("pv")));
	}

	/** The table of a session kind; rows stored without one are users'. */
	private static String table(Object kind) {
		return "business".equals(kind) ? "businesses" : "public".equals(kind) ? "publics" : "users";
	}
}
