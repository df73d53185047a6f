/*
 * Drives the coupon tab and the coupon screens through Robolectric against the test server that
 * AppTest provides, with waitFor, text, pick and server.rows coming from that base class. Each
 * test builds its activities itself, polls the list adapter, button text or latest toast until the
 * asynchronous load settles, then checks the order rows the server recorded. freshProcess resets
 * the shared ManageData config and the tab's static fields before every test, because statics
 * outlive a single activity and would carry one test's filters into the next. Robolectric starts
 * no activity on its own, so the purchase tests rebuild each started screen from its captured
 * intent and feed results back with receiveResult.
 */
package com.pritero.android.ui.activity.tradearea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.ui.activity.HomeFristPageActivity;
import com.pritero.android.ui.activity.HomeMainActivity;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.activity.user.UserCashListActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tab 1 lists the city's cash coupons (type, area and sort filters; the home page's VIP
 * button), a coupon opens, a free one is claimed, a bought one goes through two steps into my
 * coupons.
 */
public class HomeYouHuiActivityTest extends AppTest {

	@Before
	public void freshProcess() throws Exception {
		// The tab loads coupons for this city, and clearing the login fields makes every test
		// start logged out with no VIP status.
		ManageData.mConfigObject.sCity = "重庆";
		ManageData.mConfigObject.gpsCity = "";
		ManageData.mConfigObject.bIsLogin = false;
		ManageData.mConfigObject.sLoginKey = "";
		ManageData.mConfigObject.iLoginType = 0;
		ManageData.mConfigObject.sUserIs_Vip = 0;
		// the tab's statics as a new process starts them
		Field city = HomeYouHuiActivity.class.getDeclaredField("sCity");
		city.setAccessible(true);
		city.set(null, "");
		// These public statics can be set from outside the tab, for example by the home page's VIP
		// button, and a leftover value could narrow the list that a later test expects to hold
		// four coupons.
		HomeYouHuiActivity.bTypeSkip = false;
		HomeYouHuiActivity.choiceType = 0;
		HomeYouHuiActivity.needVip = 0;
		HomeYouHuiActivity.iTypeCatVal = 0;
	}

	@Test
	public void browseWithTypeAreaAndSortFilters() {
		// setup() runs create, start and resume, but the coupons arrive asynchronously, so every
		// check on the list goes through waitFor.
		HomeYouHuiActivity tab = Robolectric.buildActivity(HomeYouHuiActivity.class).setup().get();
		ListView list = list(tab);
		// The city has four coupons, and three of them are checked by title; the fourth only has
		// to exist.
		waitFor("the coupons", () -> titles(list).size() == 4);
		assertTrue(titles(list).containsAll(Arrays.asList("老码头火锅50元现金券", "花市豌杂面10元现金券", "星光KTV欢唱100元券")));

		// Choosing 娱乐 leaves only the KTV coupon, and the header label switches to the chosen
		// type.
		pick(tab, R.id.layout_select_type, "娱乐");
		waitFor("the type filter", () -> titles(list).equals(Arrays.asList("星光KTV欢唱100元券")));
		assertEquals("娱乐", text(tab, R.id.layout_select_type_textview));

		// Choosing 全部 puts back the header's default label 类型 instead of showing the word 全部.
		pick(tab, R.id.layout_select_type, "全部");
		assertEquals("类型", text(tab, R.id.layout_select_type_textview));
		waitFor("all types again", () -> titles(list).size() == 4);
		// The area filter drops the one coupon outside 解放碑, which leaves three.
		pick(tab, R.id.layout_select_distance, "解放碑商圈");
		waitFor("the area filter", () -> titles(list).size() == 3 && !titles(list).contains("星光KTV欢唱100元券"));

		// The sort applies on top of the area filter: among the three, the 10-yuan coupon comes
		// first and the 50-yuan one last.
		pick(tab, R.id.layout_select_sort, "价格最低");
		waitFor("the sort", () -> titles(list).size() == 3 && titles(list).get(0).equals("花市豌杂面10元现金券"));
		assertEquals("老码头火锅50元现金券", titles(list).get(2));

		// Switching areas keeps the sort, and adding the 生活 type to that area matches nothing, so
		// the no-info view is shown instead of an empty list.
		pick(tab, R.id.layout_select_distance, "观音桥商圈");
		waitFor("the other area", () -> titles(list).equals(Arrays.asList("星光KTV欢唱100元券")));
		pick(tab, R.id.layout_select_type, "生活");
		waitFor("no coupon of that kind", () -> tab.findViewById(R.id.common_list_view_text_noinfo).isShown());
		// Clearing the type brings the area's coupon back and hides the no-info view again.
		pick(tab, R.id.layout_select_type, "全部");
		waitFor("the area's coupons again", () -> titles(list).equals(Arrays.asList("星光KTV欢唱100元券")));
		assertFalse(tab.findViewById(R.id.common_list_view_text_noinfo).isShown());
	}

	@Test
	public void vipButtonOnHomePageListsVipCouponsOnly() {
		// The main activity owns the static mTabHost that tabIntent reads and that the VIP button
		// switches, so it has to exist before either is used.
		Robolectric.buildActivity(HomeMainActivity.class).setup();
		HomeMainActivity.mTabHost.setCurrentTab(1);
		// The tab is built from the tab spec's own content intent, so it starts as the tab host
		// would start it.
		ActivityController<HomeYouHuiActivity> tab1 = Robolectric.buildActivity(HomeYouHuiActivity.class, tabIntent()).setup();
		ListView list = list(tab1.get());
		waitFor("the coupons", () -> titles(list).size() == 4);

		// Going to tab 0 and pausing tab 1 mimics the user leaving the tab, so the later resume
		// runs the reload on return.
		HomeMainActivity.mTabHost.setCurrentTab(0);
		tab1.pause();
		HomeFristPageActivity first = Robolectric.buildActivity(HomeFristPageActivity.class, tabIntent()).setup().get();
		first.findViewById(R.id.home_page_vip_enter_btn).performClick();
		assertEquals(1, HomeMainActivity.mTabHost.getCurrentTab());
		// On resume the tab reloads with the VIP choice from the home page, which keeps two of the
		// four coupons.
		tab1.resume();
		waitFor("the VIP coupons", () -> titles(list).equals(Arrays.asList("老码头火锅50元现金券", "星光KTV欢唱100元券")));
	}

	@Test
	public void openAndClaimAFreeCoupon() {
		CashCouponShowActivity show = openFromList("花市豌杂面10元现金券");
		Button claim = (Button) show.findViewById(R.id.post_submit);
		// The free coupon's button reads 免费领取 only after the details have loaded, so this wait
		// also waits for the price and description.
		waitFor("the coupon", () -> "免费领取".equals(claim.getText().toString()));
		assertEquals("￥10", text(show, R.id.cash_coupon_show_price_now));
		assertTrue(text(show, R.id.cash_coupon_show_discript).contains("1、每人限领一张"));
		assertTrue(text(show, R.id.cash_coupon_show_discript).contains("3、饮品享9折（省10%）"));

		// not logged in: the login screen opens; user 2 logs in there and claims
		claim.performClick();
		// While logged out, the first tap opens the login screen instead of claiming.
		Intent login = shadowOf(show).getNextStartedActivity();
		assertEquals(UserLoginNewActivity.class.getName(), login.getComponent().getClassName());
		// The login uses the intent the coupon screen started, as the user would from that prompt.
		logIn(login, "13900139000", "654321");
		claim.performClick();
		waitFor("the claim", () -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful claim the button turns off, so the same user cannot tap to claim
		// again.
		assertFalse(claim.isEnabled());
		Map<String, Object> order = last(server.rows("coupon_orders"));
		// The recorded order holds user 2, coupon 2 and buy value 2; str makes a numeric 2 and a
		// text "2" compare the same.
		assertEquals(Arrays.asList("2", "2", "2"), Arrays.asList(str(order.get("uid")), str(order.get("gid")), str(order.get("buy"))));

		// a coupon already claimed opens with its button off
		CashCouponShowActivity again = Robolectric.buildActivity(CashCouponShowActivity.class, coupon(2)).setup().get();
		waitFor("the coupon again", () -> "￥10".equals(text(again, R.id.cash_coupon_show_price_now)));
		assertFalse(again.findViewById(R.id.post_submit).isEnabled());
	}

	@Test
	public void buyInTwoStepsLandsInMyCoupons() {
		// Logging in first means the buy button goes straight to the order screen rather than to
		// login.
		logIn(new Intent(RuntimeEnvironment.getApplication(), UserLoginNewActivity.class), "13800138000", "123456");
		CashCouponShowActivity show = openFromList("老码头火锅50元现金券");
		waitFor("the coupon", () -> "￥40".equals(text(show, R.id.cash_coupon_show_price_to_shop)));
		show.findViewById(R.id.post_submit).performClick();
		// The order screen is started for a result, which is why the test later hands that result
		// back to this screen.
		Intent step1 = shadowOf(show).getNextStartedActivityForResult().intent;
		assertEquals(CashCouponSubmitActivity.class.getName(), step1.getComponent().getClassName());

		CashCouponSubmitActivity submit = Robolectric.buildActivity(CashCouponSubmitActivity.class, step1).setup().get();
		// Add raises the count from 1 to 2, and the total becomes 2 × 40 = 80.00, shown with two
		// decimals.
		submit.findViewById(R.id.cash_coupon_submit_exchange_add).performClick();
		assertEquals("2", text(submit, R.id.cash_coupon_submit_num));
		assertEquals("80.00", text(submit, R.id.cash_coupon_submit_total));
		submit.findViewById(R.id.cash_coupon_submit_post_btn).performClick();
		Intent step2 = shadowOf(submit).getNextStartedActivityForResult().intent;

		CashCouponSubmitConfriActivity confirm = Robolectric.buildActivity(CashCouponSubmitConfriActivity.class, step2).setup().get();
		assertEquals("80.00", text(confirm, R.id.cash_coupon_submit_confri_total));
		// The confirm screen posts the order and finishes only on success, so isFinishing marks
		// the server's answer.
		confirm.findViewById(R.id.cash_coupon_submit_confri_post_btn).performClick();
		waitFor("the order", confirm::isFinishing);
		assertEquals("订购成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> order = last(server.rows("coupon_orders"));
		// The order row holds user 1, coupon 1, count 2 and total 80, which matches the 80.00 the
		// screens showed.
		assertEquals(Arrays.asList("1", "1", "2", "80"),
				Arrays.asList(str(order.get("uid")), str(order.get("gid")), str(order.get("num")), str(order.get("total"))));

		// each step hands the result back; the coupon page then opens my coupons
		shadowOf(submit).receiveResult(step2, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		assertTrue(submit.isFinishing());
		// When the order screen's result reaches the coupon screen, the coupon screen opens the
		// user's coupon list.
		shadowOf(show).receiveResult(step1, shadowOf(submit).getResultCode(), shadowOf(submit).getResultIntent());
		assertEquals(UserCashListActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buyRefusesZeroCouponsAndTheVipPriceToOthers() {
		logIn(new Intent(RuntimeEnvironment.getApplication(), UserLoginNewActivity.class), "13800138000", "123456");
		CashCouponShowActivity show = Robolectric.buildActivity(CashCouponShowActivity.class, coupon(1)).setup().get();
		waitFor("the coupon", () -> "￥40".equals(text(show, R.id.cash_coupon_show_price_to_shop)));
		show.findViewById(R.id.post_submit).performClick();
		CashCouponSubmitActivity submit = Robolectric.buildActivity(CashCouponSubmitActivity.class,
				shadowOf(show).getNextStartedActivityForResult().intent).setup().get();
		// Minus at a count of 1 is refused with a toast, and the count stays at the lower bound of
		// 1.
		submit.findViewById(R.id.cash_coupon_submit_exchange_low).performClick();
		assertEquals("购买数量不能小于1！", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(submit, R.id.cash_coupon_submit_num));

		submit.findViewById(R.id.cash_coupon_submit_post_btn).performClick();
		CashCouponSubmitConfriActivity confirm = Robolectric.buildActivity(CashCouponSubmitConfriActivity.class,
				shadowOf(submit).getNextStartedActivityForResult().intent).setup().get();
		// Choosing the third pay type as a non-VIP user brings up the no-VIP dialog with a phone
		// button, and the unit price stays at the normal 40.
		assertTrue(confirm.findViewById(R.id.cash_coupon_submit_confri_pay_type_three_layout).isShown());
		confirm.findViewById(R.id.cash_coupon_submit_confri_pay_type_three_radio).performClick();
		Dialog noVip = ShadowDialog.getLatestDialog();
		assertTrue(noVip.isShowing());
		assertEquals("023-63811111", ((Button) noVip.findViewById(R.id.cash_order_no_vip_phone_btn)).getText().toString());
		assertEquals("40", text(confirm, R.id.cash_coupon_submit_confri_price));
		// Going back to the second pay type gives a total of 1 × 40 = 40.00.
		confirm.findViewById(R.id.cash_coupon_submit_confri_pay_type_tow_radio).performClick();
		assertEquals("40.00", text(confirm, R.id.cash_coupon_submit_confri_total));
	}

	/** Tab 1's list as a user opens it; taps the coupon of that title and opens the screen it starts. */
	private CashCouponShowActivity openFromList(String title) {
		HomeYouHuiActivity tab = Robolectric.buildActivity(HomeYouHuiActivity.class).setup().get();
		ListView list = list(tab);
		waitFor("the coupons", () -> titles(list).contains(title));
		int position = titles(list).indexOf(title);
		// performItemClick needs a row view, so the adapter builds one for that position; the
		// position is also passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// The list starts the coupon screen with a plain startActivity, so it is read with
		// getNextStartedActivity rather than the for-result variant.
		Intent intent = shadowOf(tab).getNextStartedActivity();
		return Robolectric.buildActivity(CashCouponShowActivity.class, intent).setup().get();
	}

	private static Intent coupon(int id) {
		// The coupon screen gets its id as a string extra named "id".
		return new Intent(RuntimeEnvironment.getApplication(), CashCouponShowActivity.class).putExtra("id", String.valueOf(id));
	}

	private static Intent tabIntent() {
		// The tab host's current tab decides which spec's intent comes back, so callers set the
		// current tab first.
		return shadowOf(shadowOf(HomeMainActivity.mTabHost).getCurrentTabSpec()).getContentAsIntent();
	}

	/** Logs in as a personal user through the login screen. */
	private static void logIn(Intent intent, String account, String password) {
		// Setting this before the login screen is built makes the screen open as the personal-user
		// login.
		ManageData.mConfigObject.mLastLoginType = 1;
		UserLoginNewActivity login = Robolectric.buildActivity(UserLoginNewActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.user_account)).setText(account);
		((EditText) login.findViewById(R.id.user_pwd)).setText(password);
		login.findViewById(R.id.user_login_new_btn).performClick();
		// The login screen finishes only after the server accepts the credentials, so the caller
		// returns logged in.
		waitFor("the login", login::isFinishing);
	}

	private static ListView list(Activity screen) {
		// The pull-to-refresh widget wraps the ListView that holds the adapter.
		return ((PullToRefreshListView) screen.findViewById(R.id.common_list_view_show)).getRefreshableView();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Before the first load the adapter may be null, and then the result is an empty list;
		// items that are not coupons are skipped, so the size counts coupons only.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof CashCouponObject) {
				titles.add(((CashCouponObject) adapter.getItem(i)).sTitle);
			}
		}
		return titles;
	}

	private static Map<String, Object> last(List<Map<String, Object>> rows) {
		// This expects at least one row; an empty list makes get(-1) throw.
		return rows.get(rows.size() - 1);
	}

	private static String str(Object value) {
		// Numbers reduce to their long value, so 80.0 and 80 both give "80"; anything else goes
		// through String.valueOf, and null gives "null".
		return value instanceof Number ? String.valueOf(((Number) value).longValue()) : String.valueOf(value);
	}
}
