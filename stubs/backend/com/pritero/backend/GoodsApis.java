/*
 * Stand-in for the app's web API backend (discounted products, bookings, member cards, and the
 * shop and product lists of trade areas), written for this project from the app's runnables
 * (MarketOrderRunnable, MarketOrderUserRunnable, MarketOrderPayRunnable, GetVipRunnable,
 * TradeareaRunnable, TradeareaOrderRunnable); not the real service.
 * A product (goods) is 1 waiting for review (is_pass 0), 2 on sale, 3 ended; a booking
 * (good_orders) is 0 unused, 1 used (the merchant confirmed its code), 2 cancelled.
 * A member card (vip_cards) gives disc percent off at its shop.
 */
package com.pritero.backend;

import static com.pritero.backend.BackendServer.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class GoodsApis {

	private final BackendServer b;
	private final Store store;

	GoodsApis(BackendServer b) {
		this.b = b;
		this.store = b.store;
	}

	void register(Map<String, Api> apis) {
		apis.put("api_business_good/rows", r -> goods(r, r.p("cid"), ""));
		apis.put("api_business_good/special_goods", r -> goods(r, r.p("cid"), r.p("id")));
		apis.put("api_business_good/list", this::ownList);
		apis.put("api_business_good/detail", r -> one(r, false));
		apis.put("api_business_good/info", r -> one(r, true));
		apis.put("api_business_good/topic", this::topic);
		apis.put("api_business_good/add", r -> save(r, false));
		apis.put("api_business_good/edit", r -> save(r, true));
		apis.put("api_business_good/addpic", this::savePic);
		apis.put("api_business_good/order_page", this::orderPage);
		apis.put("api_business_good/order", this::order);
		apis.put("api_business_good/user_order_list", this::userOrders);
		apis.put("api_business_good/cancel_order", this::cancel);
		apis.put("api_business_good/otehr_buyer", this::buyers);
		apis.put("api_business_good/cmp_order_list", this::merchantOrders);
		apis.put("api_business_good/cmp_search_order", this::byCode);
		apis.put("api_business_good/cmp_finish_order", this::finish);
		apis.put("api_business_good/user_card", this::userCard);
		apis.put("api_business_zone/goods_list_u", this::search);
		apis.put("api_business_zone/goods_list", this::zoneShops);
	}

	private static int state(Map<String, Object> g) {
		return Store.num(g.get("is_pass")) != 1 ? 1 : secs(g.get("end_time")) <= now() ? 3 : 2;
	}

	private Map<String, Object> item(Map<String, Object> g) {
		Map<String, Object> m = pick(g, "id", "cid", "name", "img", "num", "price", "cheap_price", "special", "is_pass", "thumb",
				"content");
		int orders = 0;
		for (Map<String, Object> o : b.where("good_orders", "gid", g.get("id"))) {
			orders += Store.num(o.get("state")) != 2 ? 1 : 0;
		}
		m.put("orders", orders);
		m.put("state", state(g));
		m.put("end_time", date(secs(g.get("end_time")), "yyyy-MM-dd HH:mm"));
		return m;
	}

	/** MarketOrderRunnable 4 (rows) and 5 (special_goods, without id): products on sale of merchant cid. */
	private Map<String, Object> goods(Req r, String cid, String except) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : b.where("goods", "cid", cid)) {
			if (state(g) == 2 && !eq(g.get("id"), except)) {
				out.add(item(g));
			}
		}
		return paged(out, r);
	}

	private Map<String, Object> own(Req r, Map<String, Object> biz) {
		Map<String, Object> g = store.find("goods", "id", r.p("id"));
		return g != null && eq(g.get("cid"), Store.str(biz.get("id"))) ? g : null;
	}

	/** MarketOrderRunnable 1: the merchant's products, type 1 waiting, 2 on sale, 3 ended (none: all). */
	private Map<String, Object> ownList(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : b.where("goods", "cid", biz.get("id"))) {
			if (r.i("type", 0) == 0 || state(g) == r.i("type", 0)) {
				out.add(item(g));
			}
		}
		return paged(sortBy(out, "id", true), r);
	}

	/** MarketOrderRunnable 2 (detail, anyone) and 7 (info, the merchant's own). */
	private Map<String, Object> one(Req r, boolean owner) {
		Map<String, Object> g;
		if (owner) {
			Map<String, Object> biz = b.logged(r, "business");
			if (biz == null) {
				return noLogin();
			}
			g = own(r, biz);
		} else {
			g = store.find("goods", "id", r.p("id"));
		}
		if (g == null) {
			return reply(Boolean.FALSE);
		}
		Map<String, Object> m = item(g);
		Map<String, Object> biz = store.find("businesses", "id", g.get("cid"));
		m.put("company", biz == null ? "" : biz.get("name"));
		m.put("cphone", biz == null ? "" : biz.get("phone"));
		return reply(m);
	}

	/** MarketOrderRunnable 6: the merchant recommends (topic 1) or stops recommending a product. */
	private Map<String, Object> topic(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		Map<String, Object> g = own(r, biz);
		if (g == null) {
			return error(3109, "没有找到这个商品");
		}
		g.put("special", r.i("topic", 0));
		return reply(Boolean.TRUE);
	}

	/** MarketOrderRunnable 3/8: publishes a product or edits one, either then waits for review; the reply list is its id. */
	private Map<String, Object> save(Req r, boolean edit) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		Map<String, Object> g = map("cid", biz.get("id"), "img", "", "thumb", new ArrayList<Object>(), "special", 0,
				"push", 0, "time", now());
		if (edit) {
			g = own(r, biz);
			if (g == null) {
				return error(3109, "没有找到这个商品");
			}
		}
		Map<String, Object> v = new LinkedHashMap<String, Object>(g);
		for (String f : new String[] { "name", "price", "cheap_price", "num", "content", "special", "push", "end_time" }) {
			if (r.params.containsKey(f)) {
				v.put(f, r.p(f));
			}
		}
		v.put("is_pass", 0);
		if (Store.str(v.get("name")).isEmpty()) {
			return error(3101, "请填写商品名称");
		}
		if (Store.dbl(v.get("price")) <= 0 || Store.dbl(v.get("cheap_price")) <= 0) {
			return error(3102, "请填写价格");
		}
		if (Store.num(v.get("num")) <= 0) {
			return error(3104, "请填写数量");
		}
		if (secs(v.get("end_time")) <= now()) {
			return error(3105, "结束时间不正确");
		}
		if (edit) {
			g.putAll(v);
		} else {
			g = store.insert("goods", v);
		}
		return reply(g.get("id"));
	}

	/** MarketOrderRunnable pictures: picture serial of product id; the reply list is the product id. */
	private Map<String, Object> savePic(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		Map<String, Object> g = own(r, biz);
		byte[] img = r.files.get("img");
		if (g == null || img == null) {
			return error(9006, "上传图片失败");
		}
		CouponApis.putPic(g, r.i("serial", 1), b.upload("goods", img));
		return reply(g.get("id"));
	}

	/** The member card of a user at a shop; a plain one (no discount) is made on first use. */
	static Map<String, Object> card(BackendServer b, Object uid, Object cid) {
		for (Map<String, Object> c : b.where("vip_cards", "uid", uid)) {
			if (eq(c.get("cid"), Store.str(cid))) {
				return c;
			}
		}
		return b.store.insert("vip_cards", map("uid", uid, "cid", cid, "level", "普通会员", "sum", "0", "disc", "0",
				"card_no", String.format(Locale.ROOT, "62%04d%04d", Store.num(cid), Store.num(uid)), "is_vip", 0));
	}

	private Map<String, Object> cardFields(Map<String, Object> card) {
		Map<String, Object> biz = store.find("businesses", "id", card.get("cid"));
		Map<String, Object> user = store.find("users", "id", card.get("uid"));
		Map<String, Object> m = pick(card, "uid", "level", "sum", "disc", "is_vip", "card_no");
		m.put("cname", biz == null ? "" : biz.get("name"));
		m.put("uname", user == null ? "" : user.get("nickname"));
		m.put("discount", Store.dbl(card.get("disc")) > 0 ? Store.str(card.get("disc")) + "%" : "暂无");
		m.put("dis", card.get("disc"));
		return m;
	}

	/** GetVipRunnable 1: the card of user uid at shop cid. */
	private Map<String, Object> userCard(Req r) {
		if (store.find("users", "id", r.p("uid")) == null || store.find("businesses", "id", r.p("cid")) == null) {
			return reply(Boolean.FALSE);
		}
		return reply(cardFields(card(b, r.i("uid", 0), r.i("cid", 0))));
	}

	/**
	 * GetVipRunnable 2: what booking product id costs the logged-in user, or the user of a phone
	 * (an account is made for a new phone), after the member discount (act_price).
	 */
	private Map<String, Object> orderPage(Req r) {
		Map<String, Object> g = store.find("goods", "id", r.p("id"));
		if (g == null || state(g) != 2) {
			return reply(Boolean.FALSE);
		}
		Map<String, Object> user = b.loggedUser(r);
		if (user == null && isPhone(r.p("phone"))) {
			user = store.find("users", "account", r.p("phone"));
			if (user == null) {
				user = store.insert("users", map("account", r.p("phone"), "password", "", "nickname", r.p("phone"), "city", r.p("city"),
						"bind_phone", 1));
			}
		}
		if (user == null) {
			return noLogin();
		}
		Map<String, Object> m = cardFields(card(b, user.get("id"), g.get("cid")));
		m.putAll(pick(g, "id", "price", "cheap_price", "num", "img"));
		m.put("gname", g.get("name"));
		m.put("act_price", CouponApis.money(Math.round(Store.dbl(g.get("cheap_price")) * (100 - Store.dbl(m.get("disc")))) / 100.0));
		return reply(m);
	}

	/** MarketOrderUserRunnable 1: books num of product id for user uid at act_price; the reply is the booking code. */
	private Map<String, Object> order(Req r) {
		Map<String, Object> g = store.find("goods", "id", r.p("id"));
		if (g == null || state(g) != 2) {
			return error(3106, "这个商品不能预订");
		}
		Map<String, Object> user = store.find("users", "id", r.p("uid"));
		if (user == null) {
			return error(3107, "没有找到这个用户");
		}
		int num = r.i("num", 1);
		if (num < 1 || num > Store.num(g.get("num"))) {
			return error(3108, "预订数量不正确");
		}
		String code;
		do {
			code = String.format(Locale.ROOT, "M%08d", b.random.nextInt(100000000));
		} while (store.find("good_orders", "code", code) != null);
		g.put("num", Store.num(g.get("num")) - num);
		store.insert("good_orders", map("gid", g.get("id"), "cid", g.get("cid"), "uid", user.get("id"), "uname", user.get("nickname"),
				"phone", user.get("account"), "num", num, "act_price", r.p("act_price"),
				"totals", CouponApis.money(Store.dbl(r.p("act_price")) * num), "disc", r.p("disc"), "code", code, "state", 0, "time", now()));
		return reply(map("code", code));
	}

	private Map<String, Object> booking(Map<String, Object> o) {
		Map<String, Object> g = store.find("goods", "id", o.get("gid"));
		Map<String, Object> m = pick(o, "id", "cid", "gid", "uid", "uname", "phone", "num", "act_price", "totals", "code", "state");
		m.putAll(pick(g == null ? map() : g, "img", "price"));
		m.put("gname", g == null ? "" : g.get("name"));
		m.put("time", date(Store.num(o.get("time")), "yyyy-MM-dd HH:mm"));
		m.put("date", date(Store.num(o.get("time")), "yyyy-MM-dd"));
		return m;
	}

	/** MarketOrderUserRunnable 3: the user's bookings, state 0 unused or 1 used. */
	private Map<String, Object> userOrders(Req r) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : b.where("good_orders", "uid", user.get("id"))) {
			if (eq(o.get("state"), r.p("state").isEmpty() ? "0" : r.p("state"))) {
				out.add(booking(o));
			}
		}
		return paged(sortBy(out, "id", true), r);
	}

	/** MarketOrderUserRunnable 6: the user cancels an unused booking (oid); the copies go back. */
	private Map<String, Object> cancel(Req r) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		Map<String, Object> o = store.find("good_orders", "id", r.p("oid"));
		if (o == null || !eq(o.get("uid"), Store.str(user.get("id"))) || Store.num(o.get("state")) != 0) {
			return error(3111, "这个订单不能取消");
		}
		o.put("state", 2);
		Map<String, Object> g = store.find("goods", "id", o.get("gid"));
		if (g != null) {
			g.put("num", Store.num(g.get("num")) + Store.num(o.get("num")));
		}
		return reply(Boolean.TRUE);
	}

	/** MarketOrderUserRunnable 5: who booked product id (phones partly hidden). */
	private Map<String, Object> buyers(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : b.where("good_orders", "gid", r.p("id"))) {
			if (Store.num(o.get("state")) != 2) {
				String phone = Store.str(o.get("phone"));
				out.add(map("name", o.get("uname"), "phone", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone,
						"date", date(Store.num(o.get("time")), "yyyy-MM-dd")));
			}
		}
		return paged(sortBy(out, "date", true), r);
	}

	/** MarketOrderUserRunnable 2: bookings at the merchant (state given or all but cancelled). */
	private Map<String, Object> merchantOrders(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : b.where("good_orders", "cid", biz.get("id"))) {
			if (r.p("state").isEmpty() ? Store.num(o.get("state")) != 2 : eq(o.get("state"), r.p("state"))) {
				out.add(booking(o));
			}
		}
		return paged(sortBy(out, "id", true), r);
	}

	private Map<String, Object> merchantBooking(Req r, Map<String, Object> biz) {
		Map<String, Object> o = store.find("good_orders", "code", r.p("code"));
		return o != null && eq(o.get("cid"), Store.str(biz.get("id"))) ? o : null;
	}

	/** MarketOrderUserRunnable 4: the merchant's booking with that code, with the customer's member card. */
	private Map<String, Object> byCode(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		Map<String, Object> o = merchantBooking(r, biz);
		if (o == null) {
			return reply(Boolean.FALSE);
		}
		Map<String, Object> m = cardFields(card(b, o.get("uid"), o.get("cid")));
		m.putAll(booking(o));
		return reply(m);
	}

	/** MarketOrderPayRunnable: the merchant confirms an unused booking (id and code); it counts on the member card. */
	private Map<String, Object> finish(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		Map<String, Object> o = merchantBooking(r, biz);
		if (o == null || !eq(o.get("id"), r.p("id")) || Store.num(o.get("state")) != 0) {
			return error(3110, "这个订单不能使用");
		}
		o.put("state", 1);
		Map<String, Object> card = card(b, o.get("uid"), o.get("cid"));
		card.put("sum", CouponApis.money(Store.dbl(card.get("sum")) + Store.dbl(o.get("totals"))));
		return reply(Boolean.TRUE);
	}

	/** TradeareaOrderRunnable: products on sale in a city by keywords, merchant type, distance (km) and sort (2 nearest, 3 most booked). */
	private Map<String, Object> search(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : store.table("goods")) {
			Map<String, Object> biz = store.find("businesses", "id", g.get("cid"));
			double km = biz == null ? -1 : km(r, biz);
			if (biz == null || state(g) != 2 || !sameCity(biz.get("city"), r.p("city"))
					|| (!r.p("keys").isEmpty() && !Store.str(g.get("name")).contains(r.p("keys")))
					|| (r.i("type", 0) > 0 && !eq(biz.get("catid"), r.p("type"))) || (r.d("dis") > 0 && km > r.d("dis"))) {
				continue;
			}
			Map<String, Object> m = item(g);
			m.put("address", biz.get("address"));
			m.put("distance", distanceText(km));
			m.put("_km", sortKm(km));
			out.add(m);
		}
		return paged(sorted(out, r.i("sort", 1), "orders"), r);
	}

	private static List<Map<String, Object>> sorted(List<Map<String, Object>> out, int sort, String popular) {
		if (sort == 2) {
			sortBy(out, "_km", false);
		} else if (sort == 3) {
			sortBy(out, popular, true);
		}
		for (Map<String, Object> m : out) {
			m.remove("_km");
			m.remove("pv");
		}
		return out;
	}

	/**
	 * TradeareaRunnable 3: the shops of a trade area, i.e. of the city within range km of the area's
	 * position (zonecoord_x/y), by type, distance from the user (dis km) and sort (2 nearest, 3 most viewed).
	 */
	private Map<String, Object> zoneShops(Req r) {
		double zx = r.d("zonecoord_x"), zy = r.d("zonecoord_y"), range = r.d("range");
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> biz : b.inCity("businesses", r.p("city"))) {
			double km = km(r, biz);
			if ((zx != 0 && zy != 0 && range > 0
					&& km(zx, zy, Store.dbl(biz.get("coord_x")), Store.dbl(biz.get("coord_y"))) > range)
					|| (r.i("type", 0) > 0 && !eq(biz.get("catid"), r.p("type"))) || (r.d("dis") > 0 && km > r.d("dis"))) {
				continue;
			}
			Map<String, Object> m = marketItem(biz, r);
			m.put("_km", sortKm(km));
			m.put("pv", biz.get("pv"));
			out.add(m);
		}
		return paged(sorted(out, r.i("sort", 1), "pv"), r);
	}
}
