/*
 * Stand-in for the app's web API backend (trade areas and public service accounts), written for
 * this project from the app's runnables (TradeareaRunnable, GetNearTradeareaRunnable,
 * TradeareaAdRunable, TradeareaNoticeRunable, TradeareaSpotsRunable, TradeareaCommitteeRunable,
 * GetSelectCatRunnable, GongZhongCatRunnable, GongZhongRunnable, GongZhongNoticeRunnable,
 * WebUrlRunnable); not the real service. A trade area (zones) has a committee (committees, bid =
 * area), adverts, notices and sights; a public account (publics) has a category (public_cats),
 * notices and web menus (public_urls, whose pid is a public account's or a committee's id).
 */
package com.pritero.backend;

import static com.pritero.backend.BackendServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ZoneApis {

	private final BackendServer b;
	private final Store store;

	ZoneApis(BackendServer b) {
		this.b = b;
		this.store = b.store;
	}

	void register(Map<String, Api> apis) {
		apis.put("api_business_zone/zone_list", this::zones);
		apis.put("api_business_zone/near_zone", this::nearest);
		apis.put("api_business_zone/zone_info", r -> one("zones", r.p("bid"), "id", "mid", "name", "city", "address", "info", "img", "thumb"));
		apis.put("api_business_zone/zone_manage_info", r -> committee(r.p("bid")));
		apis.put("api_business_zone/adv_list", r -> paged(CouponApis.pickAll(b.where("zone_adverts", "bid", r.p("bid")), "name", "img", "url"), r));
		apis.put("api_business_zone/scenic_list", r -> paged(CouponApis.pickAll(b.where("scenics", "bid", r.p("bid")), "id", "name", "bid",
				"info", "img", "thumb"), r));
		apis.put("api_business_zone/notice_list", this::zoneNotices);
		apis.put("api_business_zone/notice_info", this::zoneNotice);
		apis.put("api_business_zone/type_list", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : store.table("trade_cats")) {
				out.add(map("id", c.get("id"), "name", c.get("title")));
			}
			return reply(out);
		});
		apis.put("api_business_zone/dis_list", r -> reply(CouponApis.pickAll(store.table("distances"), "id", "name")));
		apis.put("api_business_zone/sort_list", r -> reply(CouponApis.pickAll(store.table("zone_sorts"), "id", "name")));
		apis.put("api_business_zone/public_list", r -> publicCats(r, r.p("tradareaId")));
		apis.put("api_business_public/public_list", r -> publicCats(r, r.p("tradeid")));
		apis.put("api_business_public/other_cat", r -> publicCats(r, ""));
		apis.put("api_business_public/other_list", this::publics);
		apis.put("api_business_public/other_info", this::publicInfo);
		apis.put("api_business_public/edit_public", this::editPublic);
		apis.put("api_business_public/notice_list", this::publicNotices);
		apis.put("api_business_public/notice_info", r -> publicNotice(store.find("public_notices", "id", r.p("id"))));
		apis.put("api_business_public/new_notice", r -> {
			List<Map<String, Object>> list = sortBy(b.where("public_notices", "pid", r.p("pid")), "time", true);
			return publicNotice(list.isEmpty() ? null : list.get(0));
		});
		apis.put("api_business_public/add_notice", this::saveNotice);
		apis.put("api_business_public/del_notice", this::deleteNotice);
		apis.put("api_business_public/public_url", this::webMenus);
	}

	private Map<String, Object> one(String table, String id, String... fields) {
		Map<String, Object> row = store.find(table, "id", id);
		return reply(row == null ? Boolean.FALSE : pick(row, fields));
	}

	/** The city's trade areas with their distance, nearest first when the position is known. */
	private List<Map<String, Object>> zoneItems(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> z : b.inCity("zones", r.p("city"))) {
			if (!r.p("search").isEmpty() && !Store.str(z.get("name")).contains(r.p("search"))) {
				continue;
			}
			Map<String, Object> m = pick(z, "id", "mid", "name", "city", "city_id", "coord_x", "coord_y", "address", "range", "info", "img");
			m.put("distance", distanceText(km(r, z)));
			m.put("_km", sortKm(km(r, z)));
			out.add(m);
		}
		sortBy(out, "_km", false);
		for (Map<String, Object> m : out) {
			m.remove("_km");
		}
		return out;
	}

	/** TradeareaRunnable 1: trade areas of a city by keywords (search). */
	private Map<String, Object> zones(Req r) {
		return paged(zoneItems(r), r);
	}

	/** GetNearTradeareaRunnable: the city's nearest trade area. */
	private Map<String, Object> nearest(Req r) {
		List<Map<String, Object>> all = zoneItems(r);
		return reply(all.isEmpty() ? Boolean.FALSE : all.get(0));
	}

	/** TradeareaCommitteeRunable: the committee of trade area bid. */
	private Map<String, Object> committee(String bid) {
		List<Map<String, Object>> rows = b.where("committees", "bid", bid);
		return reply(rows.isEmpty() ? Boolean.FALSE : pick(rows.get(0), "id", "img", "name", "address", "phone", "coord_x", "coord_y",
				"info", "sever_range", "is_webview"));
	}

	private static Map<String, Object> zoneNoticeItem(Map<String, Object> n) {
		Map<String, Object> m = pick(n, "id", "name", "bid", "mid", "img", "time");
		m.put("time_str", date(Store.num(n.get("time")), "yyyy-MM-dd"));
		return m;
	}

	/** TradeareaNoticeRunable 1: notices of trade area bid, newest first. */
	private Map<String, Object> zoneNotices(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : r.p("bid").isEmpty() ? store.table("zone_notices") : b.where("zone_notices", "bid", r.p("bid"))) {
			out.add(zoneNoticeItem(n));
		}
		return paged(sortBy(out, "time", true), r);
	}

	/** TradeareaNoticeRunable 2: one trade-area notice. */
	private Map<String, Object> zoneNotice(Req r) {
		Map<String, Object> n = store.find("zone_notices", "id", r.p("id"));
		if (n == null) {
			return reply(Boolean.FALSE);
		}
		Map<String, Object> m = zoneNoticeItem(n);
		m.putAll(pick(n, "info", "thumb"));
		return reply(m);
	}

	/**
	 * Public account categories that have accounts: in trade area zone (an id), or in a city and,
	 * given the area's position (zonecoord_x/y), within range km of it.
	 */
	private Map<String, Object> publicCats(Req r, String zone) {
		double zx = r.d("zonecoord_x"), zy = r.d("zonecoord_y"), range = r.d("range");
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : store.table("public_cats")) {
			for (Map<String, Object> p : b.where("publics", "catid", c.get("id"))) {
				if ((zone.isEmpty() || eq(p.get("zone"), zone)) && sameCity(p.get("city"), r.p("city"))
						&& (zx == 0 || zy == 0 || range <= 0 || km(zx, zy, Store.dbl(p.get("coord_x")), Store.dbl(p.get("coord_y"))) <= range)) {
					out.add(pick(c, "id", "name", "img"));
					break;
				}
			}
		}
		return paged(out, r);
	}

	private Map<String, Object> publicItem(Map<String, Object> p, Req r) {
		Map<String, Object> m = pick(p, "id", "name", "img", "phone", "address", "coord_x", "coord_y");
		m.put("distance", distanceText(km(r, p)));
		return m;
	}

	/** GongZhongRunnable 1: public accounts of a city by category (type), trade area (area), keywords, distance (dis km) and sort. */
	private Map<String, Object> publics(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : b.inCity("publics", r.p("city"))) {
			double km = km(r, p);
			if ((r.i("type", 0) > 0 && !eq(p.get("catid"), r.p("type"))) || (r.i("area", 0) > 0 && !eq(p.get("zone"), r.p("area")))
					|| (!r.p("keys").isEmpty() && !(Store.str(p.get("name")) + Store.str(p.get("info"))).contains(r.p("keys")))
					|| (r.d("dis") > 0 && km > r.d("dis"))) {
				continue;
			}
			Map<String, Object> m = publicItem(p, r);
			m.put("_km", sortKm(km));
			out.add(m);
		}
		if (r.i("sort", 1) == 2) {
			sortBy(out, "_km", false);
		}
		for (Map<String, Object> m : out) {
			m.remove("_km");
		}
		return paged(out, r);
	}

	/** GongZhongRunnable 2: one public account. */
	private Map<String, Object> publicInfo(Req r) {
		Map<String, Object> p = store.find("publics", "id", r.p("id"));
		if (p == null) {
			return reply(Boolean.FALSE);
		}
		Map<String, Object> m = publicItem(p, r);
		m.putAll(pick(p, "week", "server_start", "server_end", "thumb", "info", "is_webview"));
		m.put("imgnum", ((List<?>) p.get("thumb")).size());
		return reply(m);
	}

	/** GongZhongRunnable 4: the logged-in public account edits its profile. */
	private Map<String, Object> editPublic(Req r) {
		Map<String, Object> p = b.logged(r, "public");
		if (p == null) {
			return noLogin();
		}
		String[][] fields = { { "name", "name" }, { "phone", "phone" }, { "address", "address" }, { "week", "week" },
				{ "server_start", "server_start" }, { "server_end", "server_end" }, { "descript", "info" }, { "coord_x", "coord_x" },
				{ "coord_y", "coord_y" } };
		for (String[] f : fields) {
			if (!r.p(f[0]).isEmpty()) {
				p.put(f[1], r.p(f[0]));
			}
		}
		return ok(p.get("id"));
	}

	private static Map<String, Object> noticeItem(Map<String, Object> n) {
		Map<String, Object> m = pick(n, "id", "content");
		m.put("time_str", date(Store.num(n.get("time")), "yyyy-MM-dd HH:mm"));
		return m;
	}

	/** GongZhongNoticeRunnable 1: notices of public account pid (all without one), newest first. */
	private Map<String, Object> publicNotices(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : sortBy(r.p("pid").isEmpty() ? new ArrayList<Map<String, Object>>(store.table("public_notices"))
				: b.where("public_notices", "pid", r.p("pid")), "time", true)) {
			out.add(noticeItem(n));
		}
		return paged(out, r);
	}

	/** GongZhongNoticeRunnable 3 and 5: one notice, or an account's newest. */
	private static Map<String, Object> publicNotice(Map<String, Object> n) {
		return reply(n == null ? Boolean.FALSE : noticeItem(n));
	}

	private Map<String, Object> ownNotice(Req r, Map<String, Object> p) {
		Map<String, Object> n = store.find("public_notices", "id", r.p("id"));
		return n != null && eq(n.get("pid"), Store.str(p.get("id"))) ? n : null;
	}

	/** GongZhongNoticeRunnable 2: the logged-in public account posts a notice or edits one of its own (id). */
	private Map<String, Object> saveNotice(Req r) {
		Map<String, Object> p = b.logged(r, "public");
		if (p == null) {
			return noLogin();
		}
		if (r.p("content").isEmpty()) {
			return error(1501, "没有填写内容");
		}
		Map<String, Object> n;
		if (r.i("id", 0) > 0) {
			n = ownNotice(r, p);
			if (n == null) {
				return error(1502, "没有权限");
			}
		} else {
			n = store.insert("public_notices", map("pid", p.get("id"), "time", now()));
		}
		n.put("content", r.p("content"));
		return ok(n.get("id"));
	}

	/** GongZhongNoticeRunnable 4: the logged-in public account removes one of its own notices. */
	private Map<String, Object> deleteNotice(Req r) {
		Map<String, Object> p = b.logged(r, "public");
		if (p == null) {
			return noLogin();
		}
		Map<String, Object> n = ownNotice(r, p);
		if (n == null) {
			return error(1502, "没有权限");
		}
		store.table("public_notices").remove(n);
		return ok(n.get("id"));
	}

	/** WebUrlRunnable: the web site menus of public account or committee cid (a menu with a list has sub-pages) and its home page. */
	private Map<String, Object> webMenus(Req r) {
		Map<String, Object> p = store.find("publics", "id", r.p("cid"));
		if (p == null) {
			p = store.find("committees", "id", r.p("cid"));
		}
		Map<String, Object> m = reply(CouponApis.pickAll(b.where("public_urls", "pid", r.p("cid")), "id", "title", "url", "list", "is_url"));
		m.put("index_url", p == null ? "" : Store.str(p.get("index_url")));
		return m;
	}
}
