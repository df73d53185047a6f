/*
 * Stand-in for the app's web API backend (cash coupons), written for this project from the app's
 * runnables (CashCouponRunnable, CashCouponUseRunnable, CashCouponRequestRunnable, CommentRunnable,
 * GetSelectCatRunnable); not the real service. Coupons ("cid" in a coupon is its merchant), the
 * orders customers get by buying or claiming them ("cid" merchant, "gid" coupon, "code" the code the
 * merchant scans or types to redeem), reviews and complaints.
 * Order states: 0 unused, 1 refund asked, 2 expired (computed), 3 used and waiting for a review,
 * 4 reviewed. Coupon states: 0 stopped, 1 on sale, 2 ended, 3 waiting for review, 4 rejected.
 */
package com.pritero.backend;

import static com.pritero.backend.BackendServer.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CouponApis {

	private final BackendServer b;
	private final Store store;

	CouponApis(BackendServer b) {
		this.b = b;
		this.store = b.store;
	}

	void register(Map<String, Api> apis) {
		apis.put("api_business_coupon/search_coupon", this::search);
		apis.put("api_business_coupon/one_coupon", this::ofMerchant);
		apis.put("api_business_coupon/coupon_info", this::info);
		apis.put("api_business_coupon/free_coupon", r -> get(r, true));
		apis.put("api_business_coupon/buy_coupon", r -> get(r, false));
		apis.put("api_business_coupon/all_coupon", this::merchantList);
		apis.put("api_business_coupon/add_coupon", this::save);
		apis.put("api_business_coupon/add_coupon_pic", this::savePic);
		apis.put("api_business_coupon/add_coupon_star", this::recommend);
		apis.put("api_business_coupon/area_list", r -> reply(pickAll(b.inCity("zones", r.p("cityname")), "id", "name")));
		apis.put("api_business_coupon/sort_list", r -> reply(pickAll(store.table("coupon_sorts"), "id", "name")));
		apis.put("api_business_coupon/order_list_coupon", this::orderList);
		apis.put("api_business_coupon/getone_coupon", this::orderOne);
		apis.put("api_business_coupon/order_back_coupon", this::orderBack);
		apis.put("api_business_coupon/twocode_coupon", this::byCode);
		apis.put("api_business_coupon/receivables_coupon", this::receive);
		apis.put("api_business_coupon/comment", r -> comment(r, "comment"));
		apis.put("api_business_coupon/complaints", r -> comment(r, "complaint"));
		apis.put("api_business_coupon/complaints_addpic", this::commentPic);
		apis.put("api_business_coupon/total_comment_list", this::commentList);
		apis.put("api_business_coupon/total_comment", this::commentCount);
		apis.put("api_business_coupon/re_complain", this::commentReply);
	}

	static List<Map<String, Object>> pickAll(List<Map<String, Object>> rows, String... fields) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			out.add(pick(row, fields));
		}
		return out;
	}

	// ---- coupons ----

	private Map<String, Object> merchant(Map<String, Object> c) {
		Map<String, Object> m = store.find("businesses", "id", c.get("bid"));
		return m == null ? map() : m;
	}

	private long end(Map<String, Object> c) {
		return secs(c.get("end_time")) + 86399;
	}

	private boolean onSale(Map<String, Object> c) {
		return Store.num(c.get("state")) == 1 && end(c) > now();
	}

	/** Days left until the coupon can no longer be used. */
	private long daysLeft(Map<String, Object> c) {
		return Math.max(0, (end(c) - now() + 86399) / 86400);
	}

	private String hours(Map<String, Object> c) {
		return String.format(Locale.ROOT, "%02d:00-%02d:00", Store.num(c.get("use_start")), Store.num(c.get("use_end")));
	}

	/** The fields every coupon list shows. */
	private Map<String, Object> item(Map<String, Object> c, Req r) {
		Map<String, Object> biz = merchant(c);
		Map<String, Object> m = pick(c, "id", "name", "img", "price", "cheap_price", "price_pay_line", "vip_price", "is_vip", "num",
				"sell", "pv", "state");
		List<Map<String, Object>> orders = b.where("coupon_orders", "gid", c.get("id"));
		int valid = 0;
		double totals = 0;
		for (Map<String, Object> o : orders) {
			if (Store.num(o.get("state")) != 1) {
				valid++;
				totals += Store.dbl(o.get("total"));
			}
		}
		m.put("cid", c.get("bid"));
		m.put("orders", orders.size());
		m.put("value_orders", valid);
		m.put("totals", money(totals));
		m.put("distance", distanceText(km(r, biz)));
		m.put("address", Store.str(biz.get("address")));
		m.put("cphone", Store.str(biz.get("phone")));
		m.put("bus_descript", Store.str(biz.get("descript")));
		m.put("end_time", date(end(c), "yyyy-MM-dd"));
		m.put("end_time_str", date(end(c), "yyyy-MM-dd"));
		m.put("over_time", daysLeft(c));
		m.put("enable_time", hours(c));
		m.put("time", date(Store.num(c.get("time")), "yyyy-MM-dd"));
		m.put("catid", c.get("type"));
		m.put("own_send", Store.num(c.get("special")));
		return m;
	}

	/** A coupon type's name: the types of each city share names. */
	private String typeName(Object id) {
		Map<String, Object> t = store.find("coupon_types", "id", id);
		return t == null ? "" : Store.str(t.get("name"));
	}

	/** An amount as text, to the fen and without trailing zeros: "80", "35.5", "51.04". */
	static String money(double v) {
		return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** CashCouponRunnable 1: coupons on sale in a city by area (trade area), type, keywords and vip, sorted as asked. */
	private Map<String, Object> search(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : b.inCity("coupons", r.p("city"))) {
			if (!onSale(c) || (r.i("area", 0) > 0 && !eq(c.get("zone"), r.p("area")))
					|| (r.i("type", 0) > 0 && !typeName(c.get("type")).equals(typeName(r.p("type"))))
					|| (r.i("vip", 0) == 1 && Store.num(c.get("is_vip")) != 1)
					|| (!r.p("keys").isEmpty() && !(Store.str(c.get("name")) + Store.str(merchant(c).get("name"))).contains(r.p("keys")))) {
				continue;
			}
			Map<String, Object> m = item(c, r);
			m.put("_km", sortKm(km(r, merchant(c))));
			m.put("_time", c.get("time"));
			out.add(m);
		}
		switch (r.i("sort", 1)) {
		case 2: sortBy(out, "_km", false); break;
		case 3: sortBy(out, "pv", true); break;
		case 4: sortBy(out, "cheap_price", false); break;
		case 5: sortBy(out, "_time", true); break;
		default: break;
		}
		for (Map<String, Object> m : out) {
			m.remove("_km");
			m.remove("_time");
		}
		return paged(out, r);
	}

	/** CashCouponRunnable 9: the coupons on sale of one merchant (cid). */
	private Map<String, Object> ofMerchant(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : b.where("coupons", "bid", r.p("cid"))) {
			if (onSale(c)) {
				out.add(item(c, r));
			}
		}
		return paged(out, r);
	}

	/** CashCouponRunnable 2: one coupon (counts a view); free_own tells whether the logged-in user has claimed it. */
	private Map<String, Object> info(Req r) {
		Map<String, Object> c = store.find("coupons", "id", r.p("id"));
		if (c == null) {
			return reply(Boolean.FALSE);
		}
		c.put("pv", Store.num(c.get("pv")) + 1);
		Map<String, Object> m = item(c, r);
		Map<String, Object> user = b.loggedUser(r);
		m.putAll(pick(c, "thumb", "goods_catid", "zone_user", "reserve", "use_msg"));
		m.put("end_time", end(c));
		m.put("now", now());
		m.put("enable_time_num", Store.num(c.get("use_start")) + "," + Store.num(c.get("use_end")));
		m.put("qual_img", Store.str(merchant(c).get("qual_img")));
		m.put("vip_apply_phone", Store.str(merchant(c).get("phone")));
		m.put("free_own", user != null && ownOrder(user, c) != null ? 1 : 0);
		return reply(m);
	}

	private Map<String, Object> ownOrder(Map<String, Object> user, Map<String, Object> c) {
		for (Map<String, Object> o : b.where("coupon_orders", "gid", c.get("id"))) {
			if (eq(o.get("uid"), Store.str(user.get("id")))) {
				return o;
			}
		}
		return null;
	}

	/**
	 * CashCouponRunnable 3 (free claim) and 8 (buy num at the pay type buy: 0 shop price, 1 line
	 * price, 3 VIP price): a new order with its redeem code; the stock goes down.
	 */
	private Map<String, Object> get(Req r, boolean free) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		Map<String, Object> c = store.find("coupons", "id", r.p("id"));
		int num = free ? 1 : r.i("num", 1);
		if (c == null || !onSale(c) || Store.num(c.get("goods_catid")) != (free ? 2 : 1) || Store.num(c.get("num")) < num || num < 1) {
			return error(5135, "这张现金券暂时不能购买");
		}
		if (free && ownOrder(user, c) != null) {
			return error(5026, "您已经领取过这张现金券");
		}
		if (Store.num(c.get("zone_user")) > 0 && num > Store.num(c.get("zone_user"))) {
			return error(5027, "超过单次最多购买数量");
		}
		int buy = free ? 2 : r.i("buy", 0);
		if (buy == 3 && Store.num(user.get("is_vip")) != 1) {
			return error(1801, "您还不是VIP会员");
		}
		String price = free ? "0" : Store.str(c.get(buy == 1 ? "price_pay_line" : buy == 3 ? "vip_price" : "cheap_price"));
		c.put("num", Store.num(c.get("num")) - num);
		c.put("sell", Store.num(c.get("sell")) + num);
		long t = now();
		Map<String, Object> o = store.insert("coupon_orders", map("uid", user.get("id"), "cid", c.get("bid"), "gid", c.get("id"),
				"num", num, "expend", 0, "buy", buy, "state", 0, "code", newCode(), "act_price", price,
				"total", money(Store.dbl(price) * num), "number", "C" + date(t, "yyyyMMddHHmmss"), "time", t));
		return ok(o.get("id"));
	}

	/** A 12-digit redeem code no order has yet. */
	private String newCode() {
		while (true) {
			String code = String.format(Locale.ROOT, "%06d%06d", 100000 + b.random.nextInt(900000), b.random.nextInt(1000000));
			if (store.find("coupon_orders", "code", code) == null) {
				return code;
			}
		}
	}

	/** CashCouponRunnable 4: the merchant's coupons by state; state 3 is the history (ended, waiting or rejected). */
	private Map<String, Object> merchantList(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		int state = r.i("state", -1);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : b.where("coupons", "bid", biz.get("id"))) {
			long s = Store.num(c.get("state"));
			if (s == 1 && end(c) <= now()) {
				s = 2;
			}
			if (state < 0 || s == state || (state == 3 && s >= 2)) {
				out.add(item(c, r));
			}
		}
		return paged(sortBy(out, "id", true), r);
	}

	/** CashCouponRunnable 5/6: issues a coupon (on sale at once) or edits one of the merchant's (id). */
	private Map<String, Object> save(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		Map<String, Object> c = null;
		if (r.i("id", 0) > 0) {
			c = store.find("coupons", "id", r.p("id"));
			if (c == null || !eq(c.get("bid"), Store.str(biz.get("id")))) {
				return error(5005, "没有找到这张现金券");
			}
		}
		if (c == null && (r.p("price").isEmpty() || Store.dbl(r.p("price")) <= 0)) {
			return error(5001, "请填写现金券面值");
		}
		if (c == null && r.p("cheap_price").isEmpty()) {
			return error(5002, "请填写售价");
		}
		if (c == null && r.i("num", 0) <= 0) {
			return error(5003, "请填写数量");
		}
		if (c == null && secs(r.p("end_time")) == 0) {
			return error(5004, "请填写过期时间");
		}
		if (c == null) {
			c = store.insert("coupons", map("bid", biz.get("id"), "city", biz.get("city"), "type", biz.get("catid"), "zone", biz.get("zone"),
					"img", biz.get("img"), "sell", 0, "pv", 0, "is_vip", 0, "state", 1, "thumb", new ArrayList<Object>(),
					"use_msg", new ArrayList<Object>(), "time", now(), "use_start", 0, "use_end", 24));
		}
		String[][] fields = { { "price", "price" }, { "cheap_price", "cheap_price" }, { "vip_price", "vip_price" }, { "num", "num" },
				{ "special", "special" }, { "zone_user", "zone_user" }, { "reserve", "reserve" }, { "enable_time", "use_start" },
				{ "disable_time", "use_end" }, { "end_time", "end_time" } };
		for (String[] f : fields) {
			if (r.params.containsKey(f[0])) {
				c.put(f[1], f[1].equals("end_time") ? date(secs(r.p(f[0])), "yyyy-MM-dd") : r.p(f[0]));
			}
		}
		if (r.params.containsKey("content")) {
			List<Object> msg = new ArrayList<Object>();
			for (String line : r.p("content").split("\n")) {
				if (!line.trim().isEmpty()) {
					msg.add(line.trim());
				}
			}
			c.put("use_msg", msg);
		}
		c.put("goods_catid", Store.dbl(c.get("cheap_price")) > 0 ? 1 : 2);
		c.put("price_pay_line", Store.str(c.get("price")));
		c.put("name", r.p("name").isEmpty() ? Store.str(biz.get("name")) + Store.str(c.get("price")) + "元现金券" : r.p("name"));
		return ok(c.get("id"));
	}

	/** CashCouponRunnable pictures: picture serial of coupon id; the reply is the coupon id. */
	private Map<String, Object> savePic(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		Map<String, Object> c = store.find("coupons", "id", r.p("id"));
		byte[] img = r.files.get("img");
		if (c == null || !eq(c.get("bid"), Store.str(biz.get("id"))) || img == null) {
			return error(9006, "上传图片失败");
		}
		String path = b.upload("coupon", img);
		putPic(c, r.i("serial", 1), path);
		return reply(c.get("id"));
	}

	/** Puts a picture at position serial (from 1) of the row's thumb list; the first is also its img. */
	@SuppressWarnings("unchecked")
	static void putPic(Map<String, Object> row, int serial, String path) {
		List<Object> thumb = row.get("thumb") instanceof List ? (List<Object>) row.get("thumb") : new ArrayList<Object>();
		int at = Math.max(0, Math.min(serial - 1, thumb.size()));
		if (at < thumb.size()) {
			thumb.set(at, path);
		} else {
			thumb.add(path);
		}
		row.put("thumb", thumb);
		if (at == 0) {
			row.put("img", path);
		}
	}

	/** CashCouponRunnable 10: the merchant recommends one of its coupons (gid). */
	private Map<String, Object> recommend(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		Map<String, Object> c = store.find("coupons", "id", r.p("gid"));
		if (c == null || !eq(c.get("bid"), Store.str(biz.get("id")))) {
			return error(5005, "没有找到这张现金券");
		}
		c.put("special", r.i("special", 1));
		return ok(c.get("id"));
	}

	// ---- orders ----

	long orderState(Map<String, Object> o) {
		long s = Store.num(o.get("state"));
		Map<String, Object> c = store.find("coupons", "id", o.get("gid"));
		return s == 0 && c != null && end(c) <= now() ? 2 : s;
	}

	/** The fields the order screens read. */
	private Map<String, Object> order(Map<String, Object> o) {
		Map<String, Object> c = store.find("coupons", "id", o.get("gid"));
		if (c == null) {
			c = map();
		}
		Map<String, Object> biz = merchant(c);
		Map<String, Object> m = pick(o, "id", "cid", "gid", "uid", "num", "buy", "code", "act_price", "number", "expend");
		m.putAll(pick(c, "name", "img", "price", "cheap_price", "price_pay_line", "vip_price", "is_vip", "zone_user"));
		long t = Store.num(o.get("time"));
		m.put("state", orderState(o));
		m.put("total", o.get("total"));
		m.put("address", Store.str(biz.get("address")));
		m.put("end_time", end(c));
		m.put("end_time_str", date(end(c), "yyyy-MM-dd"));
		m.put("over_time", daysLeft(c));
		m.put("time", date(t, "yyyy-MM-dd HH:mm"));
		m.put("reserve", t + Store.num(c.get("reserve")) * 3600);
		m.put("now", now());
		m.put("enable_time", hours(c));
		m.put("over", Store.num(o.get("num")) - Store.num(o.get("expend")));
		return m;
	}

	private Map<String, Object> userOrder(Req r, Map<String, Object> user, String field) {
		Map<String, Object> o = store.find("coupon_orders", "id", r.p(field));
		return o != null && eq(o.get("uid"), Store.str(user.get("id"))) ? o : null;
	}

	/** CashCouponRunnable 7: the user's orders in one state. */
	private Map<String, Object> orderList(Req r) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : b.where("coupon_orders", "uid", user.get("id"))) {
			if (r.p("state").isEmpty() || orderState(o) == r.i("state", 0)) {
				out.add(order(o));
			}
		}
		return paged(sortBy(out, "id", true), r);
	}

	/** CashCouponUseRunnable 2: one order of the user (oid), with its code and whether it can be refunded. */
	private Map<String, Object> orderOne(Req r) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		Map<String, Object> o = userOrder(r, user, "oid");
		if (o == null) {
			return reply(Boolean.FALSE);
		}
		Map<String, Object> m = order(o);
		m.put("in", "0");
		m.put("is_back", canRefund(o) ? 1 : 0);
		return reply(m);
	}

	private boolean canRefund(Map<String, Object> o) {
		return orderState(o) == 0 && Store.num(o.get("buy")) != 2 && Store.num(o.get("expend")) == 0;
	}

	/** CashCouponUseRunnable 4: asks a refund of an unused bought order; the coupons go back to the stock. */
	private Map<String, Object> orderBack(Req r) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		Map<String, Object> o = userOrder(r, user, "oid");
		if (o == null || !canRefund(o)) {
			return error(5030, "该订单不能退款");
		}
		o.put("state", 1);
		Map<String, Object> c = store.find("coupons", "id", o.get("gid"));
		if (c != null) {
			c.put("num", Store.num(c.get("num")) + Store.num(o.get("num")));
			c.put("sell", Math.max(0, Store.num(c.get("sell")) - Store.num(o.get("num"))));
		}
		return ok(o.get("id"));
	}

	/**
	 * CashCouponUseRunnable 1: the merchant's order with that code. State as the redeem screen reads
	 * it: 0 usable (reserve_str 1 once the booking hours have passed), 1 used up, 2 expired.
	 */
	private Map<String, Object> byCode(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		Map<String, Object> o = store.find("coupon_orders", "code", r.p("twocode"));
		if (o == null || !eq(o.get("cid"), Store.str(biz.get("id")))) {
			return reply(Boolean.FALSE);
		}
		Map<String, Object> m = order(o);
		long s = orderState(o);
		m.put("state", s == 2 ? 2 : s == 0 ? 0 : 1);
		m.put("reserve_str", now() >= Store.num(m.get("reserve")) ? 1 : 0);
		return reply(m);
	}

	/**
	 * CashCouponUseRunnable 3: the merchant takes num coupons of order id against a bill paid with
	 * cost; the order is used once all its coupons are, and the spend is recorded with the bill as sent
	 * (cost_price and dis_price; see api_business_expense_record/cmp_records). The reply id is the record's.
	 */
	private Map<String, Object> receive(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		Map<String, Object> o = store.find("coupon_orders", "id", r.p("id"));
		if (o == null || !eq(o.get("cid"), Store.str(biz.get("id"))) || orderState(o) != 0) {
			return error(5020, "该现金券不能使用");
		}
		int num = r.i("num", 1);
		long left = Store.num(o.get("num")) - Store.num(o.get("expend"));
		if (num < 1 || num > left) {
			return error(5021, "使用数量不正确");
		}
		o.put("expend", Store.num(o.get("expend")) + num);
		if (num == left) {
			o.put("state", 3);
		}
		double cost = r.d("cost");
		Map<String, Object> user = store.find("users", "id", o.get("uid"));
		if (user != null) {
			user.put("score", Store.num(user.get("score")) + Math.round(cost));
		}
		Map<String, Object> rec = store.insert("expense_records", map("uid", o.get("uid"), "cid", biz.get("id"),
				"cost_price", money(cost), "dis_price", money(cost), "discount", "", "score", Math.round(cost), "time", now()));
		return ok(rec.get("id"));
	}

	// ---- reviews and complaints ----

	/**
	 * CashCouponRequestRunnable 1 (review: order id or, without one, the shop cid) and 2 (complaint
	 * about order oid): a reviewed order moves to state 4.
	 */
	private Map<String, Object> comment(Req r, String kind) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		boolean review = kind.equals("comment");
		Map<String, Object> o = null;
		if (!r.p(review ? "id" : "oid").isEmpty()) {
			o = userOrder(r, user, review ? "id" : "oid");
			if (o == null) {
				return error(5011, "没有找到这个订单");
			}
			if (review && orderState(o) != 3) {
				return error(5012, "这个订单现在不能评价");
			}
		} else if (!review || store.find("businesses", "id", r.p("cid")) == null) {
			return error(5011, "没有找到这个订单");
		}
		if (r.p("because").isEmpty()) {
			return error(5013, "请填写内容");
		}
		Map<String, Object> row = store.insert("coupon_comments", map("kind", kind, "oid", o == null ? 0 : o.get("id"),
				"cid", o == null ? r.i("cid", 0) : o.get("cid"), "uid", user.get("id"), "type", Math.max(1, r.i("type", 1)),
				"star", r.i("star", 5), "because", r.p("because"), "answer", "", "img", new ArrayList<Object>(), "time", now()));
		if (review && o != null) {
			o.put("state", 4);
		}
		return ok(row.get("id"));
	}

	/** CashCouponRequestRunnable pictures of a review or complaint (id); the reply id is the record's. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> commentPic(Req r) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		Map<String, Object> row = store.find("coupon_comments", "id", r.p("id"));
		byte[] img = r.files.get("img");
		if (row == null || !eq(row.get("uid"), Store.str(user.get("id"))) || img == null) {
			return error(9006, "上传图片失败");
		}
		((List<Object>) row.get("img")).add(b.upload("comment", img));
		return ok(row.get("id"));
	}

	private static int rating(Map<String, Object> c) {
		long star = Store.num(c.get("star"));
		return star >= 4 ? 1 : star >= 2 ? 2 : 3;
	}

	private List<Map<String, Object>> comments(String cid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : b.where("coupon_comments", "cid", cid)) {
			if (eq(c.get("kind"), "comment")) {
				out.add(c);
			}
		}
		return out;
	}

	/**
	 * CommentRunnable 1: reviews of a shop (cid), newest first; level is the list's filter as both
	 * callers send it: 1-3 good, medium, poor (the shop's review tabs), 4 unanswered, 5 answered
	 * (the merchant's tabs); cat 1-3 one kind (goods, service, surroundings).
	 */
	private Map<String, Object> commentList(Req r) {
		int level = r.i("level", 0), cat = r.i("cat", 0);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : comments(r.p("cid"))) {
			boolean answered = !Store.str(c.get("answer")).isEmpty();
			if ((level >= 1 && level <= 3 && rating(c) != level) || (level == 4 && answered) || (level == 5 && !answered)
					|| (cat > 0 && Store.num(c.get("type")) != cat)) {
				continue;
			}
			Map<String, Object> user = store.find("users", "id", c.get("uid"));
			Map<String, Object> m = pick(c, "id", "cid", "star", "because", "answer", "img");
			m.put("uname", user == null ? "" : user.get("nickname"));
			m.put("time", date(Store.num(c.get("time")), "yyyy-MM-dd HH:mm"));
			out.add(m);
		}
		return paged(sortBy(out, "id", true), r);
	}

	/** CommentRunnable 2: how many good, medium and poor reviews a shop has. */
	private Map<String, Object> commentCount(Req r) {
		int[] n = new int[4];
		List<Map<String, Object>> all = comments(r.p("cid"));
		for (Map<String, Object> c : all) {
			n[rating(c)]++;
		}
		return reply(map("good", n[1], "medium", n[2], "poor", n[3], "count", all.size()));
	}

	/** CommentRunnable 3: the merchant answers a review (id) of its shop. */
	private Map<String, Object> commentReply(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		Map<String, Object> c = store.find("coupon_comments", "id", r.p("id"));
		if (c == null || !eq(c.get("cid"), Store.str(biz.get("id")))) {
			return error(5016, "没有找到这条评价");
		}
		if (r.p("answer").isEmpty()) {
			return error(5015, "请填写回复内容");
		}
		c.put("answer", r.p("answer"));
		return ok(c.get("id"));
	}
}
