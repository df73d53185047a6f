/*
 * Robolectric tests drive the merchant page through each screen that opens it: the home list, a
 * coupon, a QR scan, a product page, the saved-shops list, and bare intents carrying "id" or
 * "item". Each test starts a screen and polls with waitFor until backend answers reach the views.
 * It then checks toasts, dialogs, the intents the screen started and the rows the test server
 * stored, read through server.rows. The setup fixes the location and city and logs out, so tests
 * that need an account call logIn themselves. awaitNext takes started intents off a queue one at a
 * time, so each test must consume screens in the order they were launched.
 */
package com.pritero.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.data.object.tradearea.CommentObject;
import com.pritero.android.ui.activity.barcode.CaptureActivity;
import com.pritero.android.ui.activity.lottery.HomeNearbyContentCostActivity;
import com.pritero.android.ui.activity.tradearea.CashCouponShowActivity;
import com.pritero.android.ui.activity.order.MarketOrderContentActivity;
import com.pritero.android.ui.activity.order.MarketOrderListActivity;
import com.pritero.android.ui.activity.tradearea.MarketCommentListActivity;
import com.pritero.android.ui.activity.user.UserCashSpeakAddActivity;
import com.pritero.android.ui.activity.user.UserPersonalCollectActivity;
import com.pritero.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A merchant's page (details, coupons, call, save, route, member pay, reviews), opened from
 * tab 0's list and from each of its other callers.
 */
public class HomeNearbyContentActivityTest extends AppTest {

	/** The phone is in 重庆 (the location stand-in reports it) and 重庆 is the chosen city; nobody is logged in. */
	@Before
	public void chongqing() {
		// The location fields are latitude, longitude, city, area code and address; the route test
		// later shows the first two back in reverse order.
		locate("29.563,106.551,重庆,500100,重庆市渝中区解放碑");
		// The location arrives asynchronously, and ManageData's GPS x equals the second field,
		// 106.551. Waiting for it keeps any screen from reading an empty position.
		waitFor("the location", () -> "106.551".equals(ManageData.getMapGpsX()));
		// Both cities are set equal because the route test offers a route only while the located
		// city matches the chosen one, then breaks that match on purpose.
		ManageData.mConfigObject.sCity = "重庆";
		ManageData.mConfigObject.gpsCity = "重庆";
		// ManageData's config is static and outlives a test, so the login state left by an earlier
		// test's logIn is cleared here.
		ManageData.mConfigObject.bIsLogin = false;
		ManageData.mConfigObject.iLoginType = 0;
		ManageData.mConfigObject.sLoginKey = "";
		ManageData.mConfigObject.sLoginId = 0;
	}

	/**
	 * peekNextStartedActivity only looks, so the poll can repeat. getNextStartedActivity then
	 * removes the intent, and the assertion fails if an earlier unconsumed start is still queued.
	 */
	private static Intent awaitNext(Activity from, Class<?> screen) {
		waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens a merchant page and waits for its details and review count. */
	private static HomeNearbyContentActivity open(Intent intent) {
		HomeNearbyContentActivity page = start(HomeNearbyContentActivity.class, intent);
		// All three must hold: the coupon title view exists, the description is non-empty, and the
		// review button carries the full-width bracket that the count adds, e.g. "商铺评价（3）".
		waitFor("the merchant and its reviews", () -> page.findViewById(R.id.nearby_content_cash_title) != null
				&& text(page, R.id.content_info).length() > 0
				&& text(page, R.id.nearby_content_comment_btn).contains("（"));
		return page;
	}

	@Test
	public void homeListOpensTheMerchantWithItsCouponsAndReviews() {
		HomeFristPageActivity home = start(HomeFristPageActivity.class, new Intent());
		ListView list = (ListView) home.findViewById(R.id.home_frist_list_view);
		// row returns -1 until the nearby answer fills the adapter, so this also waits for the
		// list to load.
		waitFor("the nearby merchants", () -> row(list, "老码头火锅") >= 0);
		int position = row(list, "老码头火锅");
		// No row view is passed; the position serves as both position and id.
		list.performItemClick(null, position, position);
		HomeNearbyContentActivity page = open(awaitNext(home, HomeNearbyContentActivity.class));

		assertEquals("老码头火锅", text(page, R.id.content_title));
		assertEquals("地址：渝中区解放碑八一路12号", text(page, R.id.content_address));
		assertEquals("电话：023-63811111", text(page, R.id.content_phone_textview));
		assertEquals("牛油锅底，毛肚鸭肠", text(page, R.id.content_info));
		assertEquals("商铺评价（3）", text(page, R.id.nearby_content_comment_btn));
		ListView coupons = (ListView) page.findViewById(R.id.nearby_content_list);
		// The first coupon is read at adapter position 1, not 0.
		waitFor("the coupons", () -> coupons.getAdapter().getCount() == 4);
		assertEquals(View.VISIBLE, page.findViewById(R.id.nearby_content_cash_title).getVisibility());
		View first = coupons.getAdapter().getView(1, null, coupons);
		assertEquals("价值50元现金券", ((TextView) first.findViewById(R.id.nearby_content_cash_old_price)).getText().toString());

		coupons.performItemClick(first, 1, 1);
		// The coupon screen gets the shop's coupon id as a string extra.
		assertEquals("1", awaitNext(page, CashCouponShowActivity.class).getStringExtra("id"));

		page.findViewById(R.id.content_phone_textview).performClick();
		// The dial intent is read without waiting, so the phone tap starts it synchronously.
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The shown number "023-63811111" reaches the dialer with its dash dropped, giving
		// "tel:02363811111".
		assertEquals("tel:02363811111", dial.getDataString());

		page.findViewById(R.id.nearby_content_comment_btn).performClick();
		Intent reviews = awaitNext(page, MarketCommentListActivity.class);
		assertEquals("1", reviews.getStringExtra("id"));
		// Besides the id, the review list receives the shop object under "item".
		assertNotNull(reviews.getSerializableExtra("item"));
	}

	/** Reviews opened without a shop close and load nothing (a load's answer would find no list). */
	@Test
	public void reviewsWithoutAShopClose() {
		MarketCommentListActivity reviews = start(MarketCommentListActivity.class, new Intent());
		assertTrue(reviews.isFinishing());
		// Running 1000 ms of pending work keeps any late callback inside this test, where an
		// exception fails it.
		settle(1000);
	}

	/**
	 * Only MarketObject items are compared by title; other adapter items are skipped. -1 means the
	 * shop is not listed yet.
	 */
	private static int row(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MarketObject && title.equals(((MarketObject) item).sTitle)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void saveNeedsALoginThenStoresTheShop() {
		// Only an id is passed, so the page loads shop 4 itself.
		Intent intent = new Intent().putExtra("id", "4");
		HomeNearbyContentActivity page = open(intent);
		page.findViewById(R.id.save_market_btn).performClick();
		// A logged-out save shows this toast at once and then opens the login screen.
		assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());
		awaitNext(page, UserLoginNewActivity.class);

		logIn(1, "13800138000", "123456");
		page.findViewById(R.id.save_market_btn).performClick();
		// The save is sent to the backend, so the result toast is polled rather than read at once.
		waitFor("the save", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, Object>> saved = server.rows("user_collects");
		// The newest saved row is last. String.valueOf compares the cid whatever type the server
		// row holds.
		assertEquals("4", String.valueOf(saved.get(saved.size() - 1).get("cid")));
	}

	@Test
	public void routeIsOfferedInTheLocatedCityOnly() {
		HomeNearbyContentActivity page = open(new Intent().putExtra("id", "2"));
		page.findViewById(R.id.content_line_query).performClick();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		// The route chooser lists three entries; entry 1 opens the driving route.
		assertEquals(3, choose.getListView().getCount());
		shadowOf(choose).clickOnItem(1);
		Intent routeIntent = awaitNext(page, HomeNearbyContentRouteActivity.class);
		HomeNearbyContentRouteActivity route = start(HomeNearbyContentRouteActivity.class, routeIntent);
		assertEquals("驾车路线", text(route, R.id.common_top_title));
		// Start coordinates print longitude first, 106.551 then 29.563, the reverse of the locate
		// string.
		assertEquals("起点：我的位置（106.551，29.563）", text(route, R.id.nearby_content_route_start));
		assertEquals("终点：商家位置（106.5801，29.5602）", text(route, R.id.nearby_content_route_end));

		// A located city differing from the chosen 重庆 must block the route.
		ManageData.mConfigObject.gpsCity = "成都";
		// Clearing the dialog record lets the null check below prove that this tap opened no
		// chooser.
		ShadowDialog.reset();
		page.findViewById(R.id.content_line_query).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("您不在当前选择的城市，无法查询路线", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void memberPaysWithTheCardDiscountAndTheShopPassword() {
		HomeNearbyContentActivity page = open(new Intent().putExtra("id", "1"));
		// The cost button writes 1 here when it sends a logged-out user to login, as the next
		// assertion checks.
		ManageData.mConfigObject.mLastLoginType = 2;
		page.findViewById(R.id.nearby_content_cost_btn).performClick();
		awaitNext(page, UserLoginNewActivity.class);
		assertEquals(1, ManageData.mConfigObject.mLastLoginType);

		logIn(1, "13800138000", "123456");
		page.findViewById(R.id.nearby_content_cost_btn).performClick();
		HomeNearbyContentCostActivity cost = start(HomeNearbyContentCostActivity.class, awaitNext(page, HomeNearbyContentCostActivity.class));
		// The member card section appears only after the card data loads; its discount starts at
		// 12%.
		waitFor("the member card", () -> cost.findViewById(R.id.vipcard_layout).getVisibility() == View.VISIBLE);
		assertEquals("12%", text(cost, R.id.cost_dialog_down_string));
		EditText amount = (EditText) cost.findViewById(R.id.cost_dialog_write_cost_moeny);
		EditText password = (EditText) cost.findViewById(R.id.cost_dialog_marketpasswords);
		// The count taken now marks where the new spend row will appear.
		int spends = server.rows("expense_records").size();

		cost.findViewById(R.id.cost_dialog_post_buy).performClick();
		assertEquals("请输入消费金额", ShadowToast.getTextOfLatestToast());
		amount.setText("200");
		// 200 at 12% off is 200 × 0.88 = 176.0, computed as the amount is typed.
		assertEquals("176.0", text(cost, R.id.cost_dialog_write_post_moeny));
		// Lowering at 12% leaves 12%, so the shown rate does not go below its start.
		cost.findViewById(R.id.cost_dialog_change_down_btn).performClick();
		assertEquals("12%", text(cost, R.id.cost_dialog_down_string));
		cost.findViewById(R.id.cost_dialog_change_up_btn).performClick();
		// One step up gives 13%: 200 × 0.87 = 174.0.
		assertEquals("174.0", text(cost, R.id.cost_dialog_write_post_moeny));

		cost.findViewById(R.id.cost_dialog_post_buy).performClick();
		assertEquals("请输入商家密码", ShadowToast.getTextOfLatestToast());
		// Without a password the latest dialog is not showing, and no spend row is written.
		assertFalse("nothing is sent without the password", ShadowDialog.getLatestDialog().isShowing());
		password.setText("1234");
		cost.findViewById(R.id.cost_dialog_post_buy).performClick();
		waitFor("the wrong password", () -> "商家密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected password leaves the spend count unchanged.
		assertEquals(spends, server.rows("expense_records").size());

		password.setText("8888");
		cost.findViewById(R.id.cost_dialog_post_buy).performClick();
		waitFor("the spend", () -> cost.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The new row sits at the index counted before any submit. Its prices are stored without
		// decimals and the rate as the 13 chosen.
		Map<String, Object> spend = server.rows("expense_records").get(spends);
		assertEquals("200", spend.get("cost_price"));
		assertEquals("174", spend.get("dis_price"));
		assertEquals("13", spend.get("discount"));
	}

	@Test
	public void reviewsFilterByGoodMediumAndPoorAndTakeANewOne() {
		HomeNearbyContentActivity page = open(new Intent().putExtra("id", "1"));
		page.findViewById(R.id.nearby_content_comment_btn).performClick();
		MarketCommentListActivity reviews = start(MarketCommentListActivity.class, awaitNext(page, MarketCommentListActivity.class));
		waitFor("all reviews", () -> reviewTexts(reviews).size() == 3);
		assertEquals("1", text(reviews, R.id.common_comments_type_1_num));
		assertEquals("1", text(reviews, R.id.common_comments_type_2_num));
		assertEquals("1", text(reviews, R.id.common_comments_type_3_num));
		assertEquals("33", ((TextView) ((PullToRefreshListView) reviews.findViewById(R.id.common_list_view_show)).getRefreshableView()
				.findViewById(R.id.show_bar_chart_all_about)).getText().toString());
		// The write button stays hidden while logged out; it shows in the logged-in list further
		// down.
		assertEquals(View.GONE, reviews.findViewById(R.id.common_top_post_btn).getVisibility());

		reviews.findViewById(R.id.common_comments_type_1).performClick();
		waitFor("good reviews", () -> reviewTexts(reviews).size() == 1);
		assertEquals("服务员很热情，上菜快。", reviewTexts(reviews).get(0));
		reviews.findViewById(R.id.common_comments_type_2).performClick();
		// The text check is needed because the previous filter also left exactly one review, so
		// size alone could pass on the old list.
		waitFor("medium reviews", () -> reviewTexts(reviews).size() == 1 && reviewTexts(reviews).get(0).startsWith("味道"));
		reviews.findViewById(R.id.common_comments_type_3).performClick();
		waitFor("poor reviews", () -> reviewTexts(reviews).size() == 1 && reviewTexts(reviews).get(0).startsWith("包间"));
		// a filter tapped while another's page is loading: its reviews alone
		reviews.findViewById(R.id.common_comments_type_2).performClick();
		// Good is tapped before medium's page answers; only good reviews may remain once both
		// loads finish.
		reviews.findViewById(R.id.common_comments_type_1).performClick();
		waitFor("good reviews again", () -> reviewTexts(reviews).contains("服务员很热情，上菜快。"));
		// The extra 500 ms lets the earlier medium answer arrive, so the assertion sees whether it
		// replaced the list.
		settle(500);
		assertEquals(Arrays.asList("服务员很热情，上菜快。"), reviewTexts(reviews));

		// Shop 4 has no reviews, so the list shows its empty-state text.
		MarketCommentListActivity empty = start(MarketCommentListActivity.class, new Intent().putExtra("id", "4"));
		waitFor("no reviews", () -> empty.findViewById(R.id.common_list_view_text_noinfo).getVisibility() == View.VISIBLE);

		logIn(1, "13800138000", "123456");
		// A new list is started after login because the write button's visibility comes from the
		// login state at start.
		MarketCommentListActivity mine = start(MarketCommentListActivity.class, new Intent().putExtra("id", "1"));
		waitFor("all reviews", () -> reviewTexts(mine).size() == 3);
		mine.findViewById(R.id.common_top_post_btn).performClick();
		Intent writeIntent = awaitNext(mine, UserCashSpeakAddActivity.class);
		UserCashSpeakAddActivity write = start(UserCashSpeakAddActivity.class, writeIntent);
		((RatingBar) write.findViewById(R.id.cash_can_speak_ratingbar)).setRating(4);
		((EditText) write.findViewById(R.id.cash_can_speak_add_content)).setText("毛肚新鲜。");
		write.findViewById(R.id.cash_can_speak_post_btn).performClick();
		waitFor("the review", () -> write.isFinishing());
		// Robolectric does not return results between activities, so the writer's result code and
		// intent are handed back by hand to trigger the reload.
		shadowOf(mine).receiveResult(writeIntent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		// A 4-star review counts as good, raising that count from 1 to 2.
		waitFor("the new review", () -> reviewTexts(mine).size() == 4 && "2".equals(text(mine, R.id.common_comments_type_1_num)));
		// The newest review is listed first.
		assertEquals("毛肚新鲜。", reviewTexts(mine).get(0));
	}

	/**
	 * The list sits inside the pull-to-refresh wrapper. Only CommentObject items are read; each
	 * row view is built to read its text.
	 */
	private static List<String> reviewTexts(MarketCommentListActivity reviews) {
		ListView list = ((PullToRefreshListView) reviews.findViewById(R.id.common_list_view_show)).getRefreshableView();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof CommentObject) {
				View row = list.getAdapter().getView(i, null, list);
				texts.add(((TextView) row.findViewById(R.id.market_comment_list_item_because)).getText().toString());
			}
		}
		return texts;
	}

	/** The callers' extras: "item" null with "id" (and "fromActvity"), "id" alone, "item" from a shop's product list. */
	@Test
	public void eachCallerHandsTheExtrasThePageReads() {
		CashCouponShowActivity coupon = start(CashCouponShowActivity.class, new Intent().putExtra("id", "3"));
		// The tap is repeated inside the poll because the button opens the shop only once the
		// coupon has loaded.
		waitFor("the coupon", () -> {
			coupon.findViewById(R.id.cash_coupon_show_to_company).performClick();
			return shadowOf(coupon).peekNextStartedActivity() != null;
		});
		assertEquals("星光KTV", text(open(awaitNext(coupon, HomeNearbyContentActivity.class)), R.id.content_title));

		// The camera is not run: the scanner gets the text of a shop's QR poster as zxing decodes it.
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).create().get();
		// The scanner gets shop 2's id encoded into the rand parameter, the same form the shop's
		// poster holds.
		scan.handleDecode(new Result("http://www.app-host.example/download/app?rand=" + CommonUtil.NumberEncode("2"), null, null,
				BarcodeFormat.QR_CODE), null);
		assertEquals("花市豌杂面", text(open(awaitNext(scan, HomeNearbyContentActivity.class)), R.id.content_title));

		// An explicit null "item" next to "id" must still load the shop by its id.
		Bundle noItem = new Bundle();
		noItem.putSerializable("item", null);
		assertEquals("洁净洗衣", text(open(new Intent().putExtras(noItem).putExtra("id", "4")), R.id.content_title));
		MarketOrderContentActivity product = start(MarketOrderContentActivity.class, new Intent().putExtra("id", "6")
				.putExtra("mCid", "5").putExtra("from_user", "MarketOrderUserListActivity"));
		// The company name is tapped only after the product loads its shop.
		waitFor("the product", () -> text(product, R.id.market_order_content_company_name).length() > 0);
		product.findViewById(R.id.market_order_content_company_name).performClick();
		assertEquals("冒椒火辣串串香", text(open(awaitNext(product, HomeNearbyContentActivity.class)), R.id.content_title));

		// With "fromActvity" set to the product list, the order button finishes this page instead
		// of opening another product list.
		HomeNearbyContentActivity fromProducts = open(new Intent().putExtra("item", shop("1", "老码头火锅"))
				.putExtra("fromActvity", "MarketOrderListActivity"));
		fromProducts.findViewById(R.id.nearby_content_order_btn).performClick();
		assertTrue(fromProducts.isFinishing());
		HomeNearbyContentActivity fromList = open(new Intent().putExtra("item", shop("1", "老码头火锅")));
		fromList.findViewById(R.id.nearby_content_order_btn).performClick();
		// Without that extra the button opens the product list, passing the shop id and naming
		// this page as the caller.
		Intent products = awaitNext(fromList, MarketOrderListActivity.class);
		assertEquals("1", products.getStringExtra("id"));
		assertEquals("HomeNearbyContentActivity", products.getStringExtra("fromActivity"));

		// Id "0" names no shop, and the page finishes at once.
		HomeNearbyContentActivity none = start(HomeNearbyContentActivity.class, new Intent().putExtra("id", "0"));
		assertTrue(none.isFinishing());
	}

	/**
	 * Only id and title are set; open still waits for the details, so the page fetches the rest
	 * itself.
	 */
	private static MarketObject shop(String id, String title) {
		MarketObject item = new MarketObject();
		item.sId = id;
		item.sTitle = title;
		return item;
	}

	@Test
	public void savedShopsOpenTheirPage() {
		// The saved-shops list belongs to a logged-in user.
		logIn(1, "13800138000", "123456");
		UserPersonalCollectActivity saved = start(UserPersonalCollectActivity.class, new Intent());
		ListView list = (ListView) saved.findViewById(R.id.user_market_saved_list);
		// Both saved shops must be listed before a row position is taken.
		waitFor("the saved shops", () -> row(list, "星光KTV") >= 0 && row(list, "老码头火锅") >= 0);
		int position = row(list, "星光KTV");
		list.performItemClick(null, position, position);
		assertEquals("地址：江北区观音桥步行街5号", text(open(awaitNext(saved, HomeNearbyContentActivity.class)), R.id.content_address));
	}
}
