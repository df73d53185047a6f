/*
 * Stand-in for the app's web API backend (user accounts: phone, shakes and points, VIP balance,
 * saved shops, spend records, pushed messages), written for this project from the app's runnables
 * (UserBindPhoneRunnable, SendMessageRunnable, UserExchangeRunnable, UserPersonalScoreRunnable,
 * UserCostVipRunnable, UserVipTransferRunnable, UserSaveSearchRunnable, UserPersonalSaveSearchRunnable,
 * UserPersonalSaveListRunnable, MarketRunnable, MarketJobInfoRunnable, UserPersonalCostRunnable,
 * UserMarketCostRunnable, UserBusinessCollectRunnable, NoticeRunnable); not the real service.
 */
package com.pritero.backend;

import static com.pritero.backend.BackendServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class UserApis {

	private final BackendServer b;
	private final Store store;

	UserApis(BackendServer b) {
		this.b = b;
		this.store = b.store;
	}

	void register(Map<String, Api> apis) {
		apis.put("api_user/bind_phone", this::bindPhone);
		apis.put("api_user/invite", this::invite);
		apis.put("api_user/prize_chance", this::chances);
		apis.put("api_user/get_change", this::claimDaily);
		apis.put("api_user/exchange", this::exchange);
		apis.put("api_user_cash/log_list", r -> cashLog(r, "cash_logs"));
		apis.put("api_user_cash/earn_log_list", r -> cashLog(r, "earn_logs"));
		apis.put("api_user_cash/check", r -> transfer(r, false));
		apis.put("api_user_cash/pass", r -> transfer(r, true));
		for (String prefix : new String[] { "api_user_collect/", "api_user_collect_tczss/" }) {
			apis.put(prefix + "list", this::collectList);
			apis.put(prefix + "add", this::collectAdd);
			apis.put(prefix + "delete", this::collectDelete);
		}
		apis.put("api_company/list_ids", this::merchantsByIds);
		apis.put("api_company/info_by_id", this::merchant);
		apis.put("api_company/job_by_id", r -> reply(CouponApis.pickAll(b.where("jobs", "bid", r.p("id")), "id", "title", "linker",
				"phone", "content", "end_time")));
		apis.put("api_business_expense_record/add", this::spend);
		apis.put("api_business_expense_record/user_records", r -> spends(r, "user"));
		apis.put("api_business_expense_record/cmp_records", r -> spends(r, "business"));
		apis.put("api_msg/push_msg_info", this::pushMessage);
	}

	/** UserBindPhoneRunnable: binds the phone whose SMS code (api_user/get_check_code type 1) is given. */
	private Map<String, Object> bindPhone(Req r) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		String phone = r.p("phone");
		if (!isPhone(phone)) {
			return error(1818, "手机号码格式不正确");
		}
		String code = b.smsCodes.get(phone);
		if (code == null || !code.equals(r.p("code"))) {
			return error(1820, "验证失败");
		}
		Map<String, Object> other = store.find("users", "account", phone);
		if (other != null && other != user) {
			return error(1833, "手机绑定已被注册");
		}
		b.smsCodes.remove(phone);
		user.put("phone", phone);
		user.put("bind_phone", 1);
		return reply(Boolean.TRUE);
	}

	/** SendMessageRunnable: records an invitation of a friend's phone. */
	private Map<String, Object> invite(Req r) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		if (!isPhone(r.p("phone"))) {
			return error(1842, "手机号码格式不正确");
		}
		if (store.find("users", "account", r.p("phone")) != null) {
			return error(1843, "该好友已经注册");
		}
		return ok(store.insert("invites", map("uid", user.get("id"), "phone", r.p("phone"), "name", r.p("name"), "time", now())).get("id"));
	}

	/** Resets the daily claim (get_state) on a new day. */
	private static void newDay(Map<String, Object> user) {
		String today = date(now(), "yyyy-MM-dd");
		if (!eq(user.get("get_day"), today)) {
			user.put("get_state", 0);
		}
	}

	/** UserPersonalScoreRunnable score: points, shakes (rock_total_num is what is left) and points per shake. */
	private Map<String, Object> chances(Req r) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		newDay(user);
		Map<String, Object> m = map();
		for (String f : new String[] { "rock_num", "rock_get_num", "rock_total_num", "score", "get_state", "per_chance" }) {
			m.put(f, Store.num(user.get(f)));
		}
		return reply(m);
	}

	/** UserPersonalScoreRunnable getNum: today's free shakes (per_get_num of them), once a day. */
	private Map<String, Object> claimDaily(Req r) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		newDay(user);
		if (Store.num(user.get("get_state")) == 1) {
			return error(2800, "今天的摇奖机会已经领取过了");
		}
		long n = Store.num(user.get("per_get_num"));
		user.put("rock_total_num", Store.num(user.get("rock_total_num")) + n);
		user.put("rock_get_num", Store.num(user.get("rock_get_num")) + n);
		user.put("get_state", 1);
		user.put("get_day", date(now(), "yyyy-MM-dd"));
		return reply(map("per_get_num", n));
	}

	/** UserExchangeRunnable: score points become score / per_chance shakes. */
	private Map<String, Object> exchange(Req r) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		long per = Math.max(1, Store.num(user.get("per_chance"))), score = r.i("score", 0);
		if (score <= 0 || score % per != 0) {
			return error(2701, "没有这个金额的消费类别");
		}
		if (Store.num(user.get("score")) < score) {
			return error(2700, "用户积分不够");
		}
		user.put("score", Store.num(user.get("score")) - score);
		user.put("rock_num", Store.num(user.get("rock_num")) + score / per);
		user.put("rock_total_num", Store.num(user.get("rock_total_num")) + score / per);
		return reply(map("score", user.get("score"), "rock_num", user.get("rock_total_num")));
	}

	/** UserCostVipRunnable: the user's balance changes (earnings by type), newest first, with the balance as cash. */
	private Map<String, Object> cashLog(Req r, String table) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> l : b.where(table, "uid", user.get("id"))) {
			if (table.equals("earn_logs") && !r.p("type").isEmpty() && !eq(l.get("state"), r.p("type"))) {
				continue;
			}
			Map<String, Object> m = pick(l, "id", "type", "cash", "cash_after");
			m.put("time", date(Store.num(l.get("time")), "yyyy-MM-dd HH:mm"));
			out.add(m);
		}
		Map<String, Object> m = paged(sortBy(out, "id", true), r);
		m.put("cash", Store.str(user.get(table.equals("earn_logs") ? "earn_cash" : "cash")));
		return m;
	}

	/**
	 * UserVipTransferRunnable: check (mobile, cash) names the receiver (id); pass also needs rid and
	 * the SMS code sent to the sender's own phone (get_check_code type 8), then moves the money
	 * (a cash_logs row on each side).
	 */
	private Map<String, Object> transfer(Req r, boolean pass) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		double cash = r.d("cash");
		Map<String, Object> to = store.find("users", "account", r.p("mobile"));
		if (cash <= 0) {
			return error(6001, "转账金额不正确");
		}
		if (to == null || (pass && !eq(to.get("id"), r.p("rid")))) {
			return error(6002, "该手机号还不是会员");
		}
		if (to == user) {
			return error(6003, "不能转账给自己");
		}
		if (Store.dbl(user.get("cash")) < cash) {
			return error(6004, "余额不足");
		}
		if (!pass) {
			return ok(to.get("id"));
		}
		String phone = null;
		for (String own : new String[] { Store.str(user.get("account")), Store.str(user.get("phone")) }) {
			if (!r.p("code").isEmpty() && r.p("code").equals(b.smsCodes.get(own))) {
				phone = own;
			}
		}
		if (phone == null) {
			return error(1820, "验证失败");
		}
		b.smsCodes.remove(phone);
		long t = now();
		Map<String, Object> log = null;
		for (Object[] side : new Object[][] { { user, -cash, "转出" }, { to, cash, "转入" } }) {
			@SuppressWarnings("unchecked")
			Map<String, Object> u = (Map<String, Object>) side[0];
			String after = CouponApis.money(Store.dbl(u.get("cash")) + (Double) side[1]);
			u.put("cash", after);
			Map<String, Object> l = store.insert("cash_logs", map("uid", u.get("id"), "type", side[2],
					"time", t, "cash", CouponApis.money((Double) side[1]), "cash_after", after));
			log = log == null ? l : log;
		}
		return reply(map("id", log.get("id"), "cash", CouponApis.money(cash), "mobile", r.p("mobile"),
				"time", date(t, "yyyy-MM-dd HH:mm")));
	}

	/** UserSaveSearchRunnable list: the saved shops as one comma-separated id list. */
	private Map<String, Object> collectList(Req r) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		StringBuilder ids = new StringBuilder();
		for (Map<String, Object> c : b.where("user_collects", "uid", user.get("id"))) {
			ids.append(ids.length() == 0 ? "" : ",").append(Store.str(c.get("cid")));
		}
		return reply(ids.length() == 0 ? Boolean.FALSE : map("id", ids.toString()));
	}

	private Map<String, Object> collected(Map<String, Object> user, String cid) {
		for (Map<String, Object> c : b.where("user_collects", "uid", user.get("id"))) {
			if (eq(c.get("cid"), cid)) {
				return c;
			}
		}
		return null;
	}

	/** UserSaveSearchRunnable add: saves a shop (companyid). */
	private Map<String, Object> collectAdd(Req r) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		if (store.find("businesses", "id", r.p("companyid")) == null) {
			return error(1809, "没有这个商家");
		}
		Map<String, Object> c = collected(user, r.p("companyid"));
		if (c == null) {
			c = store.insert("user_collects", map("uid", user.get("id"), "cid", r.i("companyid", 0)));
		}
		return ok(c.get("id"));
	}

	/** UserSaveSearchRunnable delete: forgets a saved shop (id is the shop's). */
	private Map<String, Object> collectDelete(Req r) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		Map<String, Object> c = collected(user, r.p("id"));
		if (c == null) {
			return error(1810, "没有收藏这个商家");
		}
		store.table("user_collects").remove(c);
		return ok(r.p("id"));
	}

	/** UserPersonalSaveListRunnable: the merchants of a comma-separated id list (already one page), in its order. */
	private Map<String, Object> merchantsByIds(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (String id : r.p("ids").split(",")) {
			Map<String, Object> biz = id.trim().isEmpty() ? null : store.find("businesses", "id", id.trim());
			if (biz != null) {
				out.add(marketItem(biz, r));
			}
		}
		return reply(out);
	}

	/** MarketRunnable one: a merchant's page (counts a view), or a trade area committee's. */
	private Map<String, Object> merchant(Req r) {
		Map<String, Object> biz = store.find("businesses", "id", r.p("id"));
		if (biz == null) {
			// a committee is a company too, with ids of its own (its QR code carries them)
			Map<String, Object> c = store.find("committees", "id", r.p("id"));
			if (c == null) {
				return reply(Boolean.FALSE);
			}
			Map<String, Object> m = pick(c, "id", "img", "name", "address", "phone", "coord_x", "coord_y", "info", "is_webview");
			m.put("descript", c.get("sever_range"));
			return reply(m);
		}
		biz.put("pv", Store.num(biz.get("pv")) + 1);
		return reply(pick(biz, "id", "img", "name", "address", "phone", "url", "descript", "down", "coord_x", "coord_y", "info", "star",
				"pv", "qual_img", "is_webview", "is_webview_str", "is_wifi", "is_vip"));
	}

	/**
	 * UserMarketCostRunnable: a member's spend at shop cid, confirmed there with the shop's redeem
	 * password: points for the user, the amount on the member card.
	 */
	private Map<String, Object> spend(Req r) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		if (r.p("cid").isEmpty()) {
			return error(1605, "没有提交商家信息");
		}
		Map<String, Object> biz = store.find("businesses", "id", r.p("cid"));
		if (biz == null) {
			return error(1618, "没有这个商家的信息");
		}
		if (r.p("password").isEmpty()) {
			return error(1617, "没有提交密码");
		}
		if (!eq(biz.get("use_pwd"), r.p("password"))) {
			return error(1619, "密码错误");
		}
		double cost = r.d("cost_price"), dis = r.d("dis_price");
		if (cost <= 0 || dis > cost) {
			return error(1620, "消费金额不正确");
		}
		user.put("score", Store.num(user.get("score")) + Math.round(dis));
		Map<String, Object> card = GoodsApis.card(b, user.get("id"), biz.get("id"));
		card.put("sum", CouponApis.money(Store.dbl(card.get("sum")) + dis));
		return ok(store.insert("expense_records", map("uid", user.get("id"), "cid", biz.get("id"), "cost_price", CouponApis.money(cost),
				"dis_price", CouponApis.money(dis), "discount", r.p("discount"), "score", Math.round(dis), "time", now())).get("id"));
	}

	/**
	 * UserPersonalCostRunnable (a user's) and UserBusinessCollectRunnable alllist (a merchant's):
	 * spend records between start_time and end_time (dates), newest first, with count and sum.
	 */
	private Map<String, Object> spends(Req r, String kind) {
		Map<String, Object> who = b.logged(r, kind);
		if (who == null) {
			return noLogin();
		}
		String from = r.p("start_time"), to = r.p("end_time");
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		double sum = 0;
		for (Map<String, Object> e : b.where("expense_records", kind.equals("user") ? "uid" : "cid", who.get("id"))) {
			String day = date(Store.num(e.get("time")), "yyyy-MM-dd");
			if ((!from.isEmpty() && day.compareTo(date(secs(from), "yyyy-MM-dd")) < 0)
					|| (!to.isEmpty() && day.compareTo(date(secs(to), "yyyy-MM-dd")) > 0)) {
				continue;
			}
			Map<String, Object> biz = store.find("businesses", "id", e.get("cid"));
			Map<String, Object> user = store.find("users", "id", e.get("uid"));
			Map<String, Object> m = pick(e, "id", "cid", "uid", "cost_price", "dis_price", "score");
			m.put("cmp_name", biz == null ? "" : biz.get("name"));
			m.put("nickname", user == null ? "" : user.get("nickname"));
			m.put("time", date(Store.num(e.get("time")), "yyyy-MM-dd HH:mm"));
			sum += Store.dbl(e.get("dis_price"));
			out.add(m);
		}
		Map<String, Object> m = paged(sortBy(out, "id", true), r);
		m.put("sum", CouponApis.money(sum));
		return m;
	}

	/** NoticeRunnable userone: a pushed message; without a title of its own the app shows its default one. */
	private Map<String, Object> pushMessage(Req r) {
		Map<String, Object> msg = store.find("push_msgs", "id", r.p("id"));
		if (msg == null) {
			return reply(Boolean.FALSE);
		}
		Map<String, Object> m = pick(msg, "content", "cid");
		if (!Store.str(msg.get("title")).isEmpty()) {
			m.put("title", msg.get("title"));
		}
		m.put("time", date(Store.num(msg.get("time")), "yyyy-MM-dd HH:mm"));
		return reply(m);
	}
}
