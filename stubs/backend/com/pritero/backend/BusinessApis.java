/*
 * Stand-in for the app's web API backend (merchant and public accounts: registration, profile,
 * members, notices, product gallery), written for this project from the app's runnables
 * (UserBusinessRegisterRunnable, UserBusinessesInfoRunnable, UserBusinessInfoCommitmentRunable,
 * GongZhongRunnable, NoticeRunnable, ProductRunnable, ProductTypeRunnable); not the real service.
 * Gallery categories and pictures (lower_cats, lowers) belong to a merchant or a public account
 * (kind and uid): the owner's loginkey reaches its own, a uid a public account's.
 */
package com.pritero.backend;

import static com.pritero.backend.BackendServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class BusinessApis {

	private final BackendServer b;
	private final Store store;

	BusinessApis(BackendServer b) {
		this.b = b;
		this.store = b.store;
	}

	void register(Map<String, Api> apis) {
		apis.put("api_business/reg", this::register);
		apis.put("api_business/info", this::info);
		apis.put("api_business/edit_info", this::editInfo);
		apis.put("api_business/info_edit", this::edit);
		apis.put("api_business/user_search", this::members);
		apis.put("api_trade/qualification", this::qualification);
		apis.put("api_business_notice/notice", this::notices);
		apis.put("api_business_notice/read", this::notice);
		apis.put("api_business_notice/del", this::deleteNotice);
		apis.put("api_business_lower/list_cat", this::categories);
		apis.put("api_business_lower/add_cat", this::saveCategory);
		apis.put("api_business_lower/list", this::pictures);
		apis.put("api_business_lower/add", this::savePicture);
	}

	/** UserBusinessRegisterRunnable: a new merchant account, logged in at once. */
	private Map<String, Object> register(Req r) {
		if (r.p("account").isEmpty() || r.p("password").isEmpty() || r.p("name").isEmpty()) {
			return error(1608, "数据提交错误");
		}
		if (store.find("businesses", "account", r.p("account")) != null) {
			return error(1609, "该用户名已经存在");
		}
		if (!r.p("mobile").isEmpty() && !isPhone(r.p("mobile"))) {
			return error(1611, "注册信息错误");
		}
		Map<String, Object> biz = store.insert("businesses", map("city", r.p("city"), "zone", 0, "catid", 0, "spreadid", 0,
				"name", r.p("name"), "account", r.p("account"), "password", r.p("password"), "phone", r.p("mobile"),
				"pyphone", r.p("pyphone"), "img", "", "address", "", "descript", "", "info", "", "coord_x", "", "coord_y", "",
				"star", 0, "pv", 0, "use_pwd", "", "credit", "0", "qual", 0, "audit", 0, "state", 0, "time", now(),
				"is_vip", 0, "own_price", 0));
		return reply(map("id", biz.get("id"), "loginkey", b.newLoginKey("business", biz.get("id"))));
	}

	private List<Map<String, Object>> noticesOf(Map<String, Object> biz) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : store.table("business_notices")) {
			if (Store.num(n.get("bid")) == 0 || eq(n.get("bid"), Store.str(biz.get("id")))) {
				out.add(n);
			}
		}
		return out;
	}

	/** UserBusinessesInfoRunnable info and GongZhongRunnable 3: the logged-in merchant's or public account's profile. */
	private Map<String, Object> info(Req r) {
		Object[] s = b.session(r);
		Map<String, Object> row = s == null ? null : b.logged(r, (String) s[0]);
		if (row == null || "user".equals(s[0])) {
			return noLogin();
		}
		Map<String, Object> m = pick(row, "id", "name", "img", "phone", "address", "descript", "info", "coord_x", "coord_y", "aid",
				"down", "lower_state", "sort", "state", "url", "companyid", "credit", "qual", "audit", "own_price", "is_vip", "week",
				"server_start", "server_end");
		m.put("time", Store.num(row.get("time")) > 0 ? date(Store.num(row.get("time")), "yyyy-MM-dd") : "");
		m.put("notice", "business".equals(s[0]) ? noticesOf(row).size() : 0);
		m.put("user_num", b.where("vip_cards", "cid", row.get("id")).size());
		// the largest face value the merchant may issue a coupon with (the coupon form checks it)
		m.put("zone_count", Store.num(row.get("coupon_max")));
		return reply(m);
	}

	/** UserBusinessesInfoRunnable editInfo: the merchant's profile as the profile screen edits it. */
	private Map<String, Object> editInfo(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		return reply(pick(biz, "id", "name", "phone", "coord_x", "coord_y", "descript", "state", "credit", "qual", "gps_addr", "img"));
	}

	/** UserBusinessesInfoRunnable edit (form post): name, description, phone, position, address and picture of a merchant or public account. */
	private Map<String, Object> edit(Req r) {
		Object[] s = b.session(r);
		Map<String, Object> row = s == null ? null : b.logged(r, (String) s[0]);
		if (row == null || "user".equals(s[0])) {
			return noLogin();
		}
		boolean changed = false;
		String[][] fields = { { "name", "name" }, { "descript", "public".equals(s[0]) ? "info" : "descript" }, { "phone", "phone" },
				{ "gps_addr", "gps_addr" }, { "coord_x", "coord_x" }, { "coord_y", "coord_y" }, { "address", "address" } };
		for (String[] f : fields) {
			if (r.params.containsKey(f[0])) {
				row.put(f[1], r.p(f[0]));
				changed = true;
			}
		}
		byte[] img = r.files.get("img");
		if (img != null) {
			row.put("img", b.upload(Store.str(s[0]), img));
			changed = true;
		}
		if (!changed) {
			return error(1304, "没有要编辑的内容");
		}
		return reply(Boolean.TRUE);
	}

	/** UserBusinessesInfoRunnable member: the shop's members (users with a member card there). */
	private Map<String, Object> members(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : b.where("vip_cards", "cid", biz.get("id"))) {
			Map<String, Object> user = store.find("users", "id", c.get("uid"));
			if (user != null) {
				Map<String, Object> m = pick(user, "id", "nickname", "head", "signatrue");
				m.put("phone", user.get("account"));
				out.add(m);
			}
		}
		return paged(out, r);
	}

	/** UserBusinessInfoCommitmentRunable: the merchant's service commitment picture; it unlocks the coupon entries (qual 1). */
	private Map<String, Object> qualification(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		byte[] img = r.files.get("img");
		if (img == null) {
			return error(9007, "店铺图片上传失败");
		}
		biz.put("qual_img", b.upload("qual", img));
		biz.put("qual", 1);
		return reply(Boolean.TRUE);
	}

	/** NoticeRunnable list: notices for the merchant, type 0 pushed or 1 announcements, newest first; img is how many pictures. */
	private Map<String, Object> notices(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : noticesOf(biz)) {
			if (r.p("type").isEmpty() || eq(n.get("type"), r.p("type"))) {
				out.add(map("id", n.get("id"), "title", n.get("title"), "time", date(Store.num(n.get("time")), "yyyy-MM-dd HH:mm"),
						"img", ((List<?>) n.get("thumb")).size(), "_t", n.get("time")));
			}
		}
		sortBy(out, "_t", true);
		for (Map<String, Object> m : out) {
			m.remove("_t");
		}
		return paged(out, r);
	}

	/** NoticeRunnable one: one notice with its pictures. */
	private Map<String, Object> notice(Req r) {
		Map<String, Object> n = store.find("business_notices", "id", r.p("id"));
		if (n == null) {
			return reply(Boolean.FALSE);
		}
		Map<String, Object> m = pick(n, "id", "title", "content", "thumb", "img");
		m.put("time", date(Store.num(n.get("time")), "yyyy-MM-dd HH:mm"));
		return reply(m);
	}

	/** NoticeRunnable delete: the merchant removes one of its own notices (not a platform one). */
	private Map<String, Object> deleteNotice(Req r) {
		Map<String, Object> biz = b.logged(r, "business");
		if (biz == null) {
			return noLogin();
		}
		Map<String, Object> n = store.find("business_notices", "id", r.p("id"));
		if (n == null || !eq(n.get("bid"), Store.str(biz.get("id")))) {
			return error(1306, "编辑修改失败");
		}
		store.table("business_notices").remove(n);
		return ok(n.get("id"));
	}

	// ---- gallery ----

	/** {kind, id} of the gallery a request is about: the logged-in owner's, or public account uid's; null for a bad loginkey. */
	private String[] owner(Req r) {
		if (r.p("loginkey").isEmpty() || r.p("loginkey").equals("null")) {
			return new String[] { "public", r.p("uid") };
		}
		Object[] s = b.session(r);
		return s == null || "user".equals(s[0]) ? null : new String[] { (String) s[0], Store.str(s[1]) };
	}

	private List<Map<String, Object>> ownRows(String table, String[] owner) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : b.where(table, "uid", owner[1])) {
			if (eq(row.get("kind"), owner[0])) {
				out.add(row);
			}
		}
		return out;
	}

	private Map<String, Object> ownRow(String table, String[] owner, String id) {
		for (Map<String, Object> row : ownRows(table, owner)) {
			if (eq(row.get("id"), id)) {
				return row;
			}
		}
		return null;
	}

	/** ProductTypeRunnable list: the gallery's categories. */
	private Map<String, Object> categories(Req r) {
		String[] owner = owner(r);
		if (owner == null) {
			return noLogin();
		}
		return reply(CouponApis.pickAll(ownRows("lower_cats", owner), "id", "name"));
	}

	/** ProductTypeRunnable add/edit (id) and delete (id, state=1, with its pictures). */
	private Map<String, Object> saveCategory(Req r) {
		String[] owner = owner(r);
		if (owner == null || r.p("loginkey").isEmpty()) {
			return noLogin();
		}
		Map<String, Object> cat = null;
		if (r.i("id", 0) > 0) {
			cat = ownRow("lower_cats", owner, r.p("id"));
			if (cat == null) {
				return error(1502, "没有权限");
			}
			if (r.i("state", 0) == 1) {
				store.table("lowers").removeAll(b.where("lowers", "pid", cat.get("id")));
				store.table("lower_cats").remove(cat);
				return ok(cat.get("id"));
			}
		}
		String name = r.p("name");
		if (name.isEmpty()) {
			return error(1501, "没有填写内容");
		}
		List<Map<String, Object>> cats = ownRows("lower_cats", owner);
		for (Map<String, Object> c : cats) {
			if (eq(c.get("name"), name) && c != cat) {
				return error(1402, "分类已经存在");
			}
		}
		if (cat == null && cats.size() >= 10) {
			return error(1403, "分类数量已达上限");
		}
		if (cat == null) {
			cat = store.insert("lower_cats", map("kind", owner[0], "uid", Store.num(owner[1])));
		}
		cat.put("name", name);
		return ok(cat.get("id"));
	}

	/** ProductRunnable list: pictures of the gallery, of one category (pid) or all. */
	private Map<String, Object> pictures(Req r) {
		String[] owner = owner(r);
		if (owner == null) {
			return noLogin();
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : ownRows("lowers", owner)) {
			if (r.i("pid", 0) <= 0 || eq(p.get("pid"), r.p("pid"))) {
				Map<String, Object> m = pick(p, "id", "title", "descript", "img", "pid", "sale_type");
				m.put("thumb", p.get("img"));
				out.add(m);
			}
		}
		return paged(out, r);
	}

	/** ProductRunnable add (form post with img into category pid) and delete (id, state=1). */
	private Map<String, Object> savePicture(Req r) {
		String[] owner = owner(r);
		if (owner == null || r.p("loginkey").isEmpty()) {
			return noLogin();
		}
		if (r.i("state", 0) == 1) {
			Map<String, Object> p = ownRow("lowers", owner, r.p("id"));
			if (p == null) {
				return error(1502, "没有权限");
			}
			store.table("lowers").remove(p);
			return ok(p.get("id"));
		}
		if (ownRow("lower_cats", owner, r.p("pid")) == null) {
			return error(1502, "没有权限");
		}
		byte[] img = r.files.get("img");
		if (r.p("title").isEmpty() || img == null) {
			return error(1501, "没有填写内容");
		}
		if (r.p("title").length() > 50) {
			return error(1503, "内容太长");
		}
		return ok(store.insert("lowers", map("kind", owner[0], "uid", Store.num(owner[1]), "pid", r.i("pid", 0), "title", r.p("title"),
				"descript", r.p("descript"), "img", b.upload("lower", img), "sale_type", 0)).get("id"));
	}
}
