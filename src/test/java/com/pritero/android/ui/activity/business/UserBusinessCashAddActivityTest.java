/*
 * Tests the merchant's coupon screens against AppTest's fake server, whose tables are read through
 * server.rows. Each test logs in as the merchant and opens a screen by clicking an entry in the
 * merchant centre. It then fills the form or acts on list rows, and checks both the views and the
 * stored rows. The list helpers reach the ListView inside the pull-to-refresh view and leave out
 * its "more" footer. Stored coupons are found by id (coupon) or as the last row (newest); newest
 * assumes an issued coupon is appended to the table.
 */
package com.pritero.android.ui.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.activity.tradearea.CashCouponShowActivity;
import com.pritero.android.ui.util.Constants;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The merchant issues coupons with photos, lists, edits, recommends and clones them. */
public class UserBusinessCashAddActivityTest extends AppTest {

	/** Logs in as merchant 1 on the login screen and opens the merchant centre it starts. */
	private UserBusinessHomeNewActivity logIn() {
		// logIn comes from AppTest and returns the login screen; login type 2 is the merchant
		// path. The merchant centre is built from the intent that screen starts.
		UserLoginNewActivity login = logIn(2, "lmt_hotpot", "123456");
		UserBusinessHomeNewActivity home = Robolectric
				.buildActivity(UserBusinessHomeNewActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// The shop's info arrives from the server after setup, so the test waits until the name is
		// filled in.
		waitFor("the shop's info", () -> text(home, R.id.business_name).equals("老码头火锅"));
		return home;
	}

	/**
	 * Clicks the entry, checks which screen it starts and builds that screen from the same intent,
	 * so the intent's extras reach it.
	 */
	private static <T extends Activity> T open(Activity from, int entry, Class<T> screen) {
		from.findViewById(entry).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.common_list_view_show)).getRefreshableView();
	}

	/** The rows of a list, without its "more" footer. */
	private static int rows(Activity a) {
		ListView list = list(a);
		// The adapter's count includes the footer. For example, 3 items with 1 footer gives 2
		// rows.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static View row(Activity a, int position) {
		ListView list = list(a);
		// Passing null as the convertView makes the adapter build a fresh row view. A row is
		// therefore read at the moment of the call and must be fetched again after the data
		// changes.
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(Activity a, int position, int id) {
		return ((TextView) row(a, position).findViewById(id)).getText().toString();
	}

	private static void clickRow(Activity a, int position) {
		ListView list = list(a);
		// The position is passed again as the id; the click listeners here go by position.
		list.performItemClick(row(a, position), position, position);
	}

	private Map<String, Object> coupon(Object id) {
		for (Map<String, Object> c : server.rows("coupons")) {
			// Both ids are compared as strings, so an Integer 1 and the String "1" match.
			if (String.valueOf(c.get("id")).equals(String.valueOf(id))) {
				return c;
			}
		}
		// null for an unknown id. Callers dereference the result, so a missing coupon fails with a
		// NullPointerException rather than an assertion.
		return null;
	}

	private Map<String, Object> newest() {
		List<Map<String, Object>> coupons = server.rows("coupons");
		// Throws on an empty table; these tests call it only after a coupon has been issued.
		return coupons.get(coupons.size() - 1);
	}

	@Test
	public void issueCouponWithPhotosThenSeeItAmongTheCurrentOnes() throws Exception {
		// Storage is marked as mounted and the image directory is created so the picked photos
		// have somewhere to be written before upload.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Constants.SDCARD_IMG_PATH).mkdirs();
		UserBusinessHomeNewActivity home = logIn();
		UserBusinessCashAddActivity add = open(home, R.id.user_business_cash_add, UserBusinessCashAddActivity.class);
		// The form shows a maximum face value of 200, which issueFormRules checks against with
		// 300.
		assertEquals("您当前能发行的最大面额200元", text(add, R.id.cash_coupon_add_zone_count_descript));
		type(add, R.id.cash_coupon_add_oldprice, "60");
		type(add, R.id.cash_coupon_add_newprice, "45");
		type(add, R.id.cash_coupon_add_num, "20");
		type(add, R.id.cash_coupon_add_onece_use_num, "2");
		type(add, R.id.cash_coupon_use_starttime, "9");
		type(add, R.id.cash_coupon_use_endtime, "21");
		type(add, R.id.cash_coupon_add_before_order_time, "1");
		((CheckBox) add.findViewById(R.id.cash_coupon_recommmend)).setChecked(true);
		// The form shows the month without zero padding, but the server stores only the
		// zero-padded date; the time of day is not sent.
		chooseDateAndTime(add, R.id.cash_coupon_add_last_time, 2031, 1, 15, 20, 30);
		assertEquals("2031-1-15 20:30:00", text(add, R.id.cash_coupon_add_last_time));
		// The same picker is used twice; each photo adds one thumbnail, giving the two children
		// and two uploaded thumbs checked below.
		pickPhotoCutToTemp(add, R.id.cash_coupon_add_img_old);
		pickPhotoCutToTemp(add, R.id.cash_coupon_add_img_old);
		add.findViewById(R.id.cash_coupon_post_btn).performClick();
		waitFor("the coupon to be issued", add::isFinishing);
		// Issuing sets result code 87 before finishing.
		assertEquals(87, shadowOf(add).getResultCode());

		Map<String, Object> issued = newest();
		assertEquals("60", issued.get("price"));
		assertEquals("45", issued.get("cheap_price"));
		assertEquals("20", issued.get("num"));
		assertEquals("2", issued.get("zone_user"));
		assertEquals("9", issued.get("use_start"));
		assertEquals("21", issued.get("use_end"));
		// special is "1" because the recommend box was ticked.
		assertEquals("1", issued.get("special"));
		assertEquals("2031-01-15", issued.get("end_time"));
		assertEquals(2, ((List<?>) issued.get("thumb")).size());
		assertEquals(2, ((ViewGroup) add.findViewById(R.id.cash_coupon_add_img_linearlayout)).getChildCount());

		UserBusinessCashListActivity now = open(home, R.id.user_business_cash_now, UserBusinessCashListActivity.class);
		// The two seeded current coupons plus the new one; the new one is listed first.
		waitFor("the current coupons", () -> rows(now) == 3);
		assertEquals("￥60", rowText(now, 0, R.id.cash_coupon_business_item_old_price));
		assertEquals("还剩 20张", rowText(now, 0, R.id.cash_coupon_business_item_num));
		assertEquals("￥30", rowText(now, 1, R.id.cash_coupon_business_item_old_price));
		assertEquals("￥50", rowText(now, 2, R.id.cash_coupon_business_item_old_price));
	}

	@Test
	public void editACurrentCoupon() {
		UserBusinessCashListActivity now = open(logIn(), R.id.user_business_cash_now, UserBusinessCashListActivity.class);
		waitFor("the current coupons", () -> rows(now) == 2);
		assertEquals("￥50", rowText(now, 1, R.id.cash_coupon_business_item_old_price));
		// A row click opens an action dialog; item 1 of that dialog starts the form in edit mode,
		// as the cashEdit extra shows.
		clickRow(now, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent editIntent = shadowOf(now).getNextStartedActivity();
		assertTrue(editIntent.getBooleanExtra("cashEdit", false));
		UserBusinessCashAddActivity edit = Robolectric.buildActivity(UserBusinessCashAddActivity.class, editIntent).setup().get();
		// The edit form fills itself from the server after setup, so the test waits for the old
		// price to appear.
		waitFor("the stored coupon", () -> text(edit, R.id.cash_coupon_add_oldprice).length() > 0);
		assertEquals("40", text(edit, R.id.cash_coupon_add_newprice));
		assertEquals("100", text(edit, R.id.cash_coupon_add_num));
		assertEquals("10", text(edit, R.id.cash_coupon_use_starttime));
		assertEquals("22", text(edit, R.id.cash_coupon_use_endtime));
		assertEquals(2, ((ViewGroup) edit.findViewById(R.id.cash_coupon_add_img_linearlayout)).getChildCount());

		// Counted before saving to prove the edit changes coupon 1 in place rather than adding a
		// row.
		int coupons = server.rows("coupons").size();
		type(edit, R.id.cash_coupon_add_num, "80");
		edit.findViewById(R.id.cash_coupon_post_btn).performClick();
		waitFor("the edit to be saved", edit::isFinishing);
		// num may come back as a number after the update, so it is compared through
		// String.valueOf.
		assertEquals("80", String.valueOf(coupon(1).get("num")));
		assertEquals("50", coupon(1).get("price"));
		assertEquals(coupons, server.rows("coupons").size());
	}

	@Test
	public void recommendAStoppedCoupon() {
		UserBusinessCashListActivity now = open(logIn(), R.id.user_business_cash_now, UserBusinessCashListActivity.class);
		waitFor("the current coupons", () -> rows(now) == 2);
		// The second radio button switches the list to stopped coupons; the list reloads, so the
		// count is awaited again.
		now.findViewById(R.id.common_radio_group_change_button2).performClick();
		waitFor("the stopped coupons", () -> rows(now) == 1);
		assertEquals("￥100", rowText(now, 0, R.id.cash_coupon_business_item_old_price));
		ListView list = list(now);
		// The long-click listener is called directly with the row's view; item 0 of the dialog it
		// opens is the recommend action.
		list.getOnItemLongClickListener().onItemLongClick(list, row(now, 0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The stopped coupon at row 0 is coupon 5 in the store; recommending sets its special to
		// 1.
		waitFor("the recommendation", () -> "1".equals(String.valueOf(coupon(5).get("special"))));
		waitFor("its message", () -> "恭喜您，设置推荐成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void historyShowsEndedAndPendingCouponsAndClonesOne() {
		UserBusinessHomeNewActivity home = logIn();
		UserBusinessCashListHistoryActivity history = open(home, R.id.user_business_cash_history, UserBusinessCashListHistoryActivity.class);
		// Two history rows: one that failed review and one that has ended.
		waitFor("the history", () -> rows(history) == 2);
		assertEquals("未通过审核", rowText(history, 0, R.id.cash_coupon_business_history_item_statestr));
		assertEquals("￥20", rowText(history, 1, R.id.cash_coupon_business_history_item_old_price));
		assertEquals("已结束", rowText(history, 1, R.id.cash_coupon_business_history_item_statestr));

		clickRow(history, 1);
		Intent show = shadowOf(history).getNextStartedActivity();
		assertEquals(CashCouponShowActivity.class.getName(), show.getComponent().getClassName());
		// The coupon id travels as a String extra, here "6" for the ended coupon.
		assertEquals("6", show.getStringExtra("id"));

		// The clone button inside the row starts the add form filled from that coupon.
		row(history, 1).findViewById(R.id.cash_coupon_business_history_item_clone).performClick();
		Intent cloneIntent = shadowOf(history).getNextStartedActivity();
		UserBusinessCashAddActivity clone = Robolectric.buildActivity(UserBusinessCashAddActivity.class, cloneIntent).setup().get();
		// Price and sale price come from coupon 6; only the amount and last date are changed
		// before issuing.
		waitFor("the old coupon's values", () -> text(clone, R.id.cash_coupon_add_oldprice).equals("20"));
		type(clone, R.id.cash_coupon_add_num, "30");
		chooseDateAndTime(clone, R.id.cash_coupon_add_last_time, 2032, 2, 1, 22, 0);
		clone.findViewById(R.id.cash_coupon_post_btn).performClick();
		waitFor("the clone to be issued", clone::isFinishing);
		Map<String, Object> copy = newest();
		assertEquals("20", copy.get("price"));
		assertEquals("15", copy.get("cheap_price"));
		assertEquals("30", copy.get("num"));
		assertEquals("2032-02-01", copy.get("end_time"));
		// The ended original is not touched: it stays in the store with num 0 while the clone is a
		// new row.
		assertEquals("0", String.valueOf(coupon(6).get("num")));
	}

	/** The form refuses, one at a time, what the merchant may not issue; nothing reaches the shop's coupons. */
	@Test
	public void issueFormRules() {
		UserBusinessCashAddActivity add = open(logIn(), R.id.user_business_cash_add, UserBusinessCashAddActivity.class);
		// Counted first to show that no refused attempt adds a coupon.
		int coupons = server.rows("coupons").size();
		type(add, R.id.cash_coupon_add_oldprice, "300");
		// Each press stops at the first rule broken, so the fields are fixed one at a time to
		// reach the next message. Here 300 is above the 200 maximum.
		assertRefused(add, "现金券面值已经超过发行范围!");
		type(add, R.id.cash_coupon_add_oldprice, "50");
		type(add, R.id.cash_coupon_add_onece_use_num, "2");
		// With no sale price typed yet, the coupon counts as free, and a free coupon may be used
		// only one at a time.
		assertRefused(add, "免费优惠券单次使用量只能是1张");
		type(add, R.id.cash_coupon_add_newprice, "40");
		assertRefused(add, "请输入使用时段开始时间");
		type(add, R.id.cash_coupon_use_starttime, "12");
		assertRefused(add, "请输入使用时段结束时间");
		type(add, R.id.cash_coupon_use_endtime, "12");
		// Start and end are both 12; the end must be strictly greater than the start.
		assertRefused(add, "时段结束时间必须大于开始时间");
		type(add, R.id.cash_coupon_use_endtime, "20");
		// The amount field is still empty, which counts as less than 1.
		assertRefused(add, "数量不能小于1");
		assertEquals(coupons, server.rows("coupons").size());
	}

	private static void assertRefused(UserBusinessCashAddActivity add, String message) {
		add.findViewById(R.id.cash_coupon_post_btn).performClick();
		// Only the latest toast is read, so each call checks the message of its own press.
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());
	}
}
