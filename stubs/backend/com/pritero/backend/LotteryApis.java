/*
 * Stand-in for the app's web API backend (prize draws), written for this project from the app's
 * runnables (LotteryRunnable, LotteryShakedRunnable, LotteryEditRunnable, LotteryDistancePriceRunnable,
 * UserLotteryPondRunnable, UserDuiJiang*Runnable, UserBusinessCollectRunnable); not the real service.
 * A draw (table prizes) is one prize of a merchant in num copies, open until end_time, won on a
 * shake with rate percent; its radius "distance" is in metres. Wins (prize_wins) are redeemed at
 * the shop with the merchant's redeem password (use_pwd). A user's remaining shakes are
 * rock_total_num (what the app shows); replies that report them call it rock_num.
 */
package com.pritero.backend;

import static com.pritero.backend.BackendServer.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LotteryApis {

	private final BackendServer b;
	private final Store store;

	LotteryApis(BackendServer b) {
		this.b = b;
		this.store = b.store;
	}

	void register(Map<String, Api> apis) {
		apis.put("api_user/near_prize", this::near);
		apis.put("api_business_prize/prize_info", this::info);
		apis.put("api_user/rock", this::rock);
		apis.put("api_user/prize_list", this::wins);
		apis.put("api_user/use_prize", this::use);
		apis.put("api_user/complain_tag", r -> reply(CouponApis.pickAll(store.table("complain_tags"), "id", "title")));
		apis.put("api_user/complain", this::complain);
		apis.put("api_business_prize/dis_price_list", r -> reply(CouponApis.pickAll(store.table("prize_tiers"), "distance", "min", "max", "diff")));
		apis.put("api_business_prize/own_list", this::ownList);
		apis.put("api_business_prize/save", this::save);
		apis.put("api_business_prize/pic_upload", this::savePic);
		apis.put("api_business_prize/del", this::delete);
		apis.put("api_business_prize/deal_prize_list", this::winners);
	}

	private List<Map<String, Object>> winsOf(Map<String, Object> p) {
		return b.where("prize_wins", "pid", p.get("id"));
	}

	private long left(Map<String, Object> p) {
		return Math.max(0, Store.num(p.get("num")) - winsOf(p).size());
	}

	/** 1 open, 2 drawn (ended or all won), 3 draft. */
	private int cmd(Map<String, Object> p) {
		if (Store.num(p.get("draft")) == 1) {
			return 3;
		}
		return secs(p.get("end_time")) <= now() || left(p) == 0 ? 2 : 1;
	}

	/** The fields every draw list shows. */
	private Map<String, Object> item(Map<String, Object> p, Req r) {
		Map<String, Object> m = pick(p, "id", "img", "title", "address", "num", "price", "join_num", "coord_x", "coord_y", "thumb",
				"distance", "info");
		List<Map<String, Object>> wins = winsOf(p);
		int used = 0;
		for (Map<String, Object> w : wins) {
			used += Store.num(w.get("state")) == 1 ? 1 : 0;
		}
		m.put("left_num", left(p));
		m.put("win_num", wins.size());
		m.put("use_num", used);
		m.put("dis", distanceText(km(r, p)));
		m.put("end_time", date(secs(p.get("end_time")), "yyyy-MM-dd HH:mm"));
		return m;
	}

	/** LotteryRunnable list: open draws of a city, within distance km of a known position, nearest first. */
	private Map<String, Object> near(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : b.inCity("prizes", r.p("city"))) {
			double km = km(r, p);
			if (cmd(p) != 1 || (r.d("distance") > 0 && km > r.d("distance"))
					|| (!r.p("kws").isEmpty() && !(Store.str(p.get("title")) + Store.str(p.get("info"))).contains(r.p("kws")))) {
				continue;
			}
			Map<String, Object> m = item(p, r);
			m.put("_km", sortKm(km));
			out.add(m);
		}
		sortBy(out, "_km", false);
		for (Map<String, Object> m : out) {
			m.remove("_km");
		}
		return paged(out, r);
	}

	/** LotteryRunnable one, LotteryEditRunnable one: a draw with its countdown (seconds) and, with cmpinfo=1, its merchant. */
	private Map<String, Object> info(Req r) {
		Map<String, Object> p = store.find("prizes", "id", r.p("id"));
		if (p == null) {
			return reply(Boolean.FALSE);
		}
		Map<String, Object> m = item(p, r);
		m.put("end_times", secs(p.get("end_time")));
		m.put("now_times", now());
		m.put("end_time_ext", m.get("end_time"));
		if (r.i("cmpinfo", 0) == 1) {
			Map<String, Object> biz = store.find("businesses", "id", p.get("bid"));
			m.put("cmpinfo", pick(biz == null ? map() : biz, "id", "name", "address", "coord_x", "coord_y", "phone"));
		}
		return reply(m);
	}

	/**
	 * LotteryShakedRunnable: one shake of a logged-in user at an open draw. It costs a shake; the
	 * prize is won with the draw's rate (server Random) while copies are left, once per user.
	 * target is "true" on a win; rock_num is the shakes left.
	 */
	private Map<String, Object> rock(Req r) {
		if (r.p("id").isEmpty()) {
			return error(2400, "没提交要获取内容的ID");
		}
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		Map<String, Object> p = store.find("prizes", "id", r.p("id"));
		if (p == null || cmd(p) == 3) {
			return error(2403, "没有找到你要摇奖的店铺信息");
		}
		if (Store.num(p.get("num")) <= 0) {
			return error(2404, "这个店铺抽奖中没有设置奖品");
		}
		if (cmd(p) == 2) {
			return error(2405, "这个店铺的奖品已经抽完，请参与其他店铺");
		}
		for (Map<String, Object> w : winsOf(p)) {
			if (eq(w.get("uid"), Store.str(user.get("id")))) {
				return error(2407, "您已经摇过奖，请参与其他店铺");
			}
		}
		double km = km(r, p);
		if (km >= 0 && km * 1000 > Store.dbl(p.get("distance"))) {
			return error(2410, "您不在这个抽奖的范围内");
		}
		long shakes = Store.num(user.get("rock_total_num"));
		if (shakes <= 0) {
			return error(2402, "用户已经没有摇一摇次数了");
		}
		user.put("rock_total_num", --shakes);
		p.put("join_num", Store.num(p.get("join_num")) + 1);
		boolean win = b.random.nextInt(100) < Store.num(p.get("rate"));
		if (win) {
			store.insert("prize_wins", map("pid", p.get("id"), "uid", user.get("id"), "state", 0, "time", now(), "deal_time", 0));
		}
		return reply(map("target", win ? "true" : "false", "rock_num", shakes));
	}

	private Map<String, Object> userWin(Req r, Map<String, Object> user) {
		Map<String, Object> w = store.find("prize_wins", "id", r.p("id"));
		return w != null && eq(w.get("uid"), Store.str(user.get("id"))) ? w : null;
	}

	/** UserLotteryPondRunnable: the user's wins, state 0 not redeemed, 1 redeemed; id is the win, pid the draw. */
	private Map<String, Object> wins(Req r) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> w : b.where("prize_wins", "uid", user.get("id"))) {
			Map<String, Object> p = store.find("prizes", "id", w.get("pid"));
			if (p == null || (!r.p("state").isEmpty() && !eq(w.get("state"), r.p("state")))) {
				continue;
			}
			Map<String, Object> m = item(p, r);
			m.put("id", w.get("id"));
			m.put("pid", p.get("id"));
			m.put("distance", m.get("dis"));
			m.put("now_time", now());
			m.put("time", date(Store.num(w.get("time")), "yyyy-MM-dd HH:mm"));
			m.put("deal_time", Store.num(w.get("deal_time")) > 0 ? date(Store.num(w.get("deal_time")), "yyyy-MM-dd HH:mm") : "");
			out.add(m);
		}
		return paged(sortBy(out, "id", true), r);
	}

	/** UserDuiJiangRunnable: redeems a win (id) with the shop's redeem password. */
	private Map<String, Object> use(Req r) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		if (r.p("id").isEmpty()) {
			return error(2500, "奖品无法找到");
		}
		Map<String, Object> w = userWin(r, user);
		if (w == null) {
			return error(2501, "无法找到这个抽奖记录");
		}
		if (Store.num(w.get("state")) == 1) {
			return error(2502, "这个抽奖你已经兑换过");
		}
		if (r.p("pwd").isEmpty()) {
			return error(2503, "没提交密码");
		}
		Map<String, Object> p = store.find("prizes", "id", w.get("pid"));
		Map<String, Object> biz = p == null ? null : store.find("businesses", "id", p.get("bid"));
		if (biz == null || !eq(biz.get("use_pwd"), r.p("pwd"))) {
			return error(2504, "密码兑换错误");
		}
		w.put("state", 1);
		w.put("deal_time", now());
		return reply(Boolean.TRUE);
	}

	/** UserDuiJiangRequestRunnable: a redemption request about a win (id) with a reason (rid, title), text and picture. */
	private Map<String, Object> complain(Req r) {
		Map<String, Object> user = b.loggedUser(r);
		if (user == null) {
			return noLogin();
		}
		if (r.p("id").isEmpty()) {
			return error(2600, "奖品无法找到");
		}
		Map<String, Object> w = userWin(r, user);
		if (w == null) {
			return error(2601, "无法找到这个抽奖记录");
		}
		if (Store.num(w.get("state")) == 1) {
			return error(2605, "这个抽奖你已经兑换过");
		}
		if (r.p("title").isEmpty()) {
			return error(2602, "申请兑奖理由不能为空");
		}
		if (r.p("content").length() > 255) {
			return error(2606, "内容太长");
		}
		if (!b.where("prize_complaints", "wid", w.get("id")).isEmpty()) {
			return error(2603, "这个抽奖你已经申请过兑奖");
		}
		byte[] img = r.files.get("img");
		store.insert("prize_complaints", map("wid", w.get("id"), "uid", user.get("id"), "rid", r.p("rid"), "title", r.p("title"),
				"content", r.p("content"), "img", img == null ? "" : b.upload("complain", img), "time", now()));
		return reply(Boolean.TRUE);
	}

	private Map<String, Object> own(Req r, Map<String, Object> biz) {
		Map<String, Object> p = store.find("prizes", "id", r.p("id"));
		return p != null && eq(p.get("bid"), Store.str(biz.get("id"))) ? p : null;
	}

	/** LotteryEditRunnable list: the merchant's draws by cmd (1 open, 2 drawn, 3 draft). */
	private Map<String, Object> ownList(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : b.where("prizes", "bid", biz.get("id"))) {
			if (r.p("cmd").isEmpty() || cmd(p) == r.i("cmd", 0)) {
				out.add(item(p, r));
			}
		}
		return paged(sortBy(out, "id", true), r);
	}

	/** LotteryEditRunnable add: creates a draw or edits one of the merchant's (id); the reply list is its id. */
	private Map<String, Object> save(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		if (Store.num(biz.get("audit")) != 1) {
			return error(2216, "公司还没有审核");
		}
		Map<String, Object> p = map("bid", biz.get("id"), "city", biz.get("city"), "img", "", "thumb", new ArrayList<Object>(),
				"join_num", 0, "rate", 50, "draft", 0, "time", now(), "coord_x", biz.get("coord_x"), "coord_y", biz.get("coord_y"));
		if (!r.p("id").isEmpty()) {
			p = own(r, biz);
			if (p == null) {
				return error(2200, "没提交要抽奖的抽奖信息ID");
			}
		}
		Map<String, Object> v = new LinkedHashMap<String, Object>(p);
		for (String f : new String[] { "title", "type", "price", "num", "distance", "address", "info", "coord_x", "coord_y", "city",
				"end_time" }) {
			if (r.params.containsKey(f)) {
				v.put(f, r.p(f));
			}
		}
		if (Store.str(v.get("address")).isEmpty()) {
			v.put("address", biz.get("address"));
		}
		String title = Store.str(v.get("title"));
		if (title.isEmpty()) {
			return error(2201, "抽奖标题不可以为空");
		}
		if (title.length() > 30) {
			return error(2214, "抽奖标题太长");
		}
		if (Store.str(v.get("info")).length() > 255) {
			return error(2202, "抽奖描述不允许超过255字符");
		}
		if (Store.num(v.get("num")) <= 0) {
			return error(2203, "抽奖数量不能为0");
		}
		if (secs(v.get("end_time")) == 0) {
			return error(2204, "抽奖结束时间不能为空");
		}
		if (secs(v.get("end_time")) < now() + 86400) {
			return error(2215, "抽奖至少要进行一天");
		}
		if (Store.num(v.get("distance")) <= 0) {
			return error(2205, "商家设定的距离错误");
		}
		if (Store.dbl(v.get("price")) <= 0) {
			return error(2206, "抽奖的价格不能为0");
		}
		v.put("draft", 0);
		if (p.get("id") == null) {
			p = store.insert("prizes", v);
		} else {
			p.putAll(v);
		}
		return reply(p.get("id"));
	}

	/** LotteryEditRunnable pictures: picture serial of draw id; the reply list is the draw id. */
	private Map<String, Object> savePic(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		Map<String, Object> p = own(r, biz);
		byte[] img = r.files.get("img");
		if (p == null || img == null) {
			return error(2208, "奖品上传图片失败");
		}
		CouponApis.putPic(p, r.i("serial", 1), b.upload("prize", img));
		return reply(p.get("id"));
	}

	/** LotteryEditRunnable delete: removes one of the merchant's draws and its wins. */
	private Map<String, Object> delete(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		Map<String, Object> p = own(r, biz);
		if (p == null) {
			return error(2200, "没提交要抽奖的抽奖信息ID");
		}
		store.table("prize_wins").removeAll(winsOf(p));
		store.table("prizes").remove(p);
		return ok(p.get("id"));
	}

	/** UserBusinessCollectRunnable onelist: winners of one of the merchant's draws (pid), by state. */
	private Map<String, Object> winners(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		Map<String, Object> p = store.find("prizes", "id", r.p("pid"));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (p != null && eq(p.get("bid"), Store.str(biz.get("id")))) {
			for (Map<String, Object> w : winsOf(p)) {
				if (!r.p("state").isEmpty() && !eq(w.get("state"), r.p("state"))) {
					continue;
				}
				Map<String, Object> user = store.find("users", "id", w.get("uid"));
				long deal = Store.num(w.get("deal_time"));
				out.add(map("id", w.get("id"), "uid", w.get("uid"), "uname", user == null ? "" : user.get("nickname"),
						"phone", user == null ? "" : user.get("account"), "deal_time", deal > 0 ? date(deal, "yyyy-MM-dd HH:mm") : ""));
			}
		}
		return paged(out, r);
	}
}
