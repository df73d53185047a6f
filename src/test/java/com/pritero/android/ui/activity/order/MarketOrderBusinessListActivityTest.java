/*
 * Exercises the merchant's side of discounted products under Robolectric. It covers looking up and
 * redeeming a booking code, recommending a product, sorting products by review state, editing one
 * and publishing a new one. Most tests start at the logIn helper and move on through open, which
 * clicks an entry, checks the class of the started intent and builds that screen from it. The row
 * helpers read lists through fresh adapter views and read the server's tables through server.rows,
 * matching ids as text. Asynchronous requests are awaited with waitFor before each check.
 */
package com.pritero.android.ui.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.activity.business.UserBusinessHomeActivity;
import com.pritero.android.ui.runnable.order.MarketOrderUserRunnable;
import com.pritero.android.ui.util.Constants;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The merchant's discounted products and their bookings, from the older merchant centre. */
public class MarketOrderBusinessListActivityTest extends AppTest {

	/** Logs in as merchant 1, then Android starts the older merchant centre (it has no route in the app). */
	private UserBusinessHomeActivity logIn() {
		// Logs in through the login screen with the shop's account as login type 2.
		UserLoginNewActivity login = logIn(2, "lmt_hotpot", "123456");
		// Takes the login's started intent off the queue, so open later reads only the merchant
		// centre's own intents.
		shadowOf(login).getNextStartedActivity();
		// setup runs create, start and resume; the shop's info then arrives asynchronously, hence
		// the wait.
		UserBusinessHomeActivity home = Robolectric.buildActivity(UserBusinessHomeActivity.class).setup().get();
		waitFor("the shop's info", () -> text(home, R.id.user_name).equals("老码头火锅"));
		return home;
	}

	/**
	 * Builds the screen from the very intent the entry started, so it gets the extras the app put
	 * in.
	 */
	private static <T extends Activity> T open(Activity from, int entry, Class<T> screen) {
		from.findViewById(entry).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static int rows(ListView list) {
		// Adapter items less footers, so only data rows are counted; headers are not removed here.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String rowText(ListView list, int position, int id) {
		// Builds a new row view from the adapter instead of reading a child, so rows not laid out
		// on screen can be read too.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void clickRow(ListView list, int position) {
		// Clicks a row through a fresh adapter view, with position and id both set to the
		// position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * Finds a row of a server table by id. Both sides go through String.valueOf, so 2 and "2"
	 * match, and null means no row has the id.
	 */
	private Map<String, Object> row(String table, Object id) {
		for (Map<String, Object> r : server.rows(table)) {
			if (String.valueOf(r.get("id")).equals(String.valueOf(id))) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Finds a booking by its code in good_orders, or gives null.
	 */
	private Map<String, Object> booking(String code) {
		for (Map<String, Object> r : server.rows("good_orders")) {
			if (code.equals(r.get("code"))) {
				return r;
			}
		}
		return null;
	}

	/** Types a booking code and looks it up. */
	private static void lookUp(MarketOrderBusinessListActivity orders, String code) {
		((EditText) orders.findViewById(R.id.order_business_search_edittext)).setText(code);
		// An empty code only gets a toast. A known code starts the confirm screen and an unknown
		// one shows the no-result view, as the first test checks.
		orders.findViewById(R.id.order_business_search_btn).performClick();
	}

	/** Looks a booking code up and opens the confirm screen it leads to. */
	private static MarketOrderPayActivity confirm(MarketOrderBusinessListActivity orders, String code) {
		lookUp(orders, code);
		// The lookup answers asynchronously, and the confirm screen's intent appears only then.
		waitFor("the booking", () -> shadowOf(orders).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(MarketOrderPayActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
	}

	/** A customer (user 2) books one 毛肚拼盘 through the app's booking call; gives the booking code the app shows. */
	private static String customerBooks() {
		// One-slot array so the handler lambda can store the code; null means no answer yet.
		String[] code = new String[1];
		// A reply with what == 1 carries the code in obj. Any other reply stores an empty string,
		// which still ends the wait below, but with no code.
		MarketOrderUserRunnable book = new MarketOrderUserRunnable(msg -> code[0] = msg.what == 1 ? (String) msg.obj : "");
		book.mCaseType = 1;
		book.mId = "2";
		book.mUid = "2";
		book.mActPrice = "45.6";
		book.mNum = "1";
		book.mDisc = "5";
		// The booking call runs on its own thread and reports back through the handler.
		new Thread(book).start();
		waitFor("the booking", () -> code[0] != null);
		return code[0];
	}

	/**
	 * A customer books; the merchant sees the booking first in the list, redeems its code once and
	 * then sees it marked as used. An unknown code finds nothing.
	 */
	@Test
	public void bookingsAndRedeemingACode() {
		String code = customerBooks();
		MarketOrderBusinessListActivity orders = open(logIn(), R.id.user_business_add_dinggou, MarketOrderBusinessListActivity.class);
		ListView bookings = orders.findViewById(R.id.order_business_search_list_list);
		// Two bookings: the customer's new one first, then 小明's, already there.
		waitFor("the bookings", () -> rows(bookings) == 2);
		assertEquals("阿红", rowText(bookings, 0, R.id.market_order_have_username));
		assertEquals("毛肚拼盘", rowText(bookings, 0, R.id.market_order_have_usertitle));
		assertEquals("小明", rowText(bookings, 1, R.id.market_order_have_username));

		orders.findViewById(R.id.order_business_search_btn).performClick();
		// Searching with the field empty is refused with a toast.
		assertEquals("请输入订单优惠码", ShadowToast.getTextOfLatestToast());

		MarketOrderPayActivity pay = confirm(orders, code);
		assertEquals("本次优惠码：" + code, text(pay, R.id.market_order_business_pay_ordercode));
		assertEquals("毛肚拼盘", text(pay, R.id.market_order_pay_title));
		assertEquals("订购量：1", text(pay, R.id.market_order_pay_num));
		assertEquals("￥45.6", text(pay, R.id.market_order_pay_total_money));
		assertEquals("阿红", text(pay, R.id.market_order_pay_nick_name));
		// The customer's card shows 300 spent before this booking.
		assertEquals("已消费300元，可享受5%优惠", text(pay, R.id.market_order_pay_down));
		pay.findViewById(R.id.market_order_pay_post_btn).performClick();
		waitFor("the booking to be used", pay::isFinishing);
		assertEquals("消费成功", ShadowToast.getTextOfLatestToast());
		// State 1 marks the booking used.
		assertEquals("1", String.valueOf(booking(code).get("state")));
		// Redeeming adds the booking's 45.6 to the card's spend, stored as text on card row 3: 300
		// + 45.6 = 345.6.
		assertEquals("345.6", row("vip_cards", 3).get("sum"));

		// A second lookup of the same code still opens the confirm screen, but its button now
		// reads as used.
		MarketOrderPayActivity again = confirm(orders, code);
		assertEquals("已使用", text(again, R.id.market_order_pay_post_btn));

		lookUp(orders, "M99999999");
		// An unknown code shows the no-result view and starts no screen.
		waitFor("no such booking", () -> orders.findViewById(R.id.order_business_search_list_layout_noinfo).getVisibility() == View.VISIBLE);
		assertEquals(null, shadowOf(orders).getNextStartedActivity());
	}

	@Test
	public void theConfirmScreenWithoutACodeCloses() {
		// Without an intent there is no code, so the screen finishes during setup.
		ActivityController<MarketOrderPayActivity> pay = Robolectric.buildActivity(MarketOrderPayActivity.class).setup();
		assertTrue(pay.get().isFinishing());
		// Runs the rest of the lifecycle so the finished screen is torn down.
		pay.pause().stop().destroy();
	}

	/**
	 * Recommends the third product of the products tab and waits for the stored flag, the toast
	 * and the reloaded list.
	 */
	@Test
	public void recommendAProduct() {
		MarketOrderBusinessListActivity orders = open(logIn(), R.id.user_business_add_dinggou, MarketOrderBusinessListActivity.class);
		ListView bookings = orders.findViewById(R.id.order_business_search_list_list);
		// With no booking made in this test, one booking is listed.
		waitFor("the bookings", () -> rows(bookings) == 1);
		orders.findViewById(R.id.order_business_list_change_radio_button2).performClick();
		ListView products = orders.findViewById(R.id.order_business_list_list);
		// Four products in this tab; row 2 is 毛肚拼盘, goods id 2.
		waitFor("the products", () -> rows(products) == 4);
		assertEquals("毛肚拼盘", rowText(products, 2, R.id.market_order_title));
		clickRow(products, 2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认推荐 毛肚拼盘", shadowOf(confirm).getMessage().toString());
		confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The flag is read from the goods row as text, since its stored type may vary.
		waitFor("the recommendation", () -> "1".equals(String.valueOf(row("goods", 2).get("special"))));
		waitFor("its message", () -> "设置推荐成功".equals(ShadowToast.getTextOfLatestToast()));
		// The list reloads after the recommendation with the same four products.
		waitFor("the products again", () -> rows(products) == 4);
	}

	/**
	 * Checks the three review tabs, then edits a product on sale and sees it move to the waiting
	 * tab.
	 */
	@Test
	public void manageProductsAndEditOne() {
		MarketOrderBusinessManageListActivity manage = open(logIn(), R.id.user_business_add_dinggou_list,
				MarketOrderBusinessManageListActivity.class);
		ListView products = manage.findViewById(R.id.order_business_list_list);
		// The first tab lists products waiting for review, one here.
		waitFor("the products waiting for review", () -> rows(products) == 1);
		assertEquals("冰粉（待审核）", rowText(products, 0, R.id.market_order_title));
		manage.findViewById(R.id.order_business_list_change_radio_button3).performClick();
		// Waiting on the title as well ensures the row read comes from the ended tab and not the
		// first one.
		waitFor("the ended products", () -> rows(products) == 1 && rowText(products, 0, R.id.market_order_title).equals("春节年夜饭套餐"));
		manage.findViewById(R.id.order_business_list_change_radio_button2).performClick();
		waitFor("the products on sale", () -> rows(products) == 2);
		assertEquals("毛肚拼盘", rowText(products, 0, R.id.market_order_title));
		assertEquals("￥48", rowText(products, 0, R.id.market_order_price));

		clickRow(products, 0);
		// Item 0 of the row's dialog is edit, which starts the edit screen for the product.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent editIntent = shadowOf(manage).getNextStartedActivity();
		// Built from the exact intent so the result below can be matched to it.
		MarketOrderBusinessEditActivity edit = Robolectric.buildActivity(MarketOrderBusinessEditActivity.class, editIntent).setup().get();
		waitFor("the product's values", () -> text(edit, R.id.market_order_add_title).equals("毛肚拼盘"));
		assertEquals("68", text(edit, R.id.market_order_add_oldprice));
		assertEquals("30", text(edit, R.id.market_order_add_num));
		assertEquals("2030-12-31 22:00", text(edit, R.id.market_order_add_last_time));
		((EditText) edit.findViewById(R.id.market_order_add_newprice)).setText("80");
		edit.findViewById(R.id.market_order_post_btn).performClick();
		assertEquals("优惠价不能大于原价", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.market_order_add_newprice)).setText("42");
		((EditText) edit.findViewById(R.id.market_order_add_num)).setText("40");
		edit.findViewById(R.id.market_order_post_btn).performClick();
		waitFor("the edit to be saved", edit::isFinishing);
		assertEquals("修改成功，等待审核", ShadowToast.getTextOfLatestToast());
		assertEquals("42", row("goods", 2).get("cheap_price"));
		assertEquals("40", row("goods", 2).get("num"));

		// Hands the edit screen's result code and data back to the list screen, as Android does
		// when a screen started for a result closes; the list reloads on it.
		shadowOf(manage).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// edited, it waits for review again
		waitFor("the product off sale", () -> rows(products) == 1);
		manage.findViewById(R.id.order_business_list_change_radio_button1).performClick();
		// The edited product joins the waiting tab second, after 冰粉.
		waitFor("the product waiting", () -> rows(products) == 2 && rowText(products, 1, R.id.market_order_title).equals("毛肚拼盘"));
	}

	@Test
	public void publishAProductWithPhotos() throws Exception {
		// Mounts external storage and creates the app's image folder, which the photo steps use.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Constants.SDCARD_IMG_PATH).mkdirs();
		MarketOrderBusinessManageListActivity manage = open(logIn(), R.id.user_business_add_dinggou_list,
				MarketOrderBusinessManageListActivity.class);
		MarketOrderAddActivity add = open(manage, R.id.common_top_post_btn, MarketOrderAddActivity.class);
		int before = server.rows("goods").size();
		// The refusals walk the fields in turn: photos, price, quantity, title, description, then
		// end date.
		assertRefused(add, "至少上传一张图片");
		// Two pictures are picked, and the published row keeps them as two thumbs.
		pickPhotoCutToTemp(add, R.id.market_order_add_img_old);
		pickPhotoCutToTemp(add, R.id.market_order_add_img_old);
		type(add, R.id.market_order_add_oldprice, "128");
		type(add, R.id.market_order_add_newprice, "168");
		assertRefused(add, "优惠价不能大于原价");
		type(add, R.id.market_order_add_newprice, "98");
		assertRefused(add, "数量不能小于1");
		type(add, R.id.market_order_add_num, "20");
		assertRefused(add, "产品标题不能为空");
		type(add, R.id.market_order_add_title, "鸳鸯锅套餐");
		assertRefused(add, "描述不能为空");
		type(add, R.id.market_order_add_discript, "两人份鸳鸯锅底加四荤四素。");
		assertRefused(add, "请选择截止日期");
		// None of the refused posts stored a product.
		assertEquals(before, server.rows("goods").size());

		// a day already past, written as the picker writes it ("2026-9-1 0:0:00"), is refused
		Calendar now = Calendar.getInstance();
		// Calendar months start at 0, so +1 gives this month's number, capped at 9. In May that
		// gives May 1, 0:00, and in November it gives September 1.
		chooseDateAndTime(add, R.id.market_order_add_last_time, now.get(Calendar.YEAR), Math.min(now.get(Calendar.MONTH) + 1, 9), 1, 0, 0);
		assertRefused(add, "日期不能小于今天");
		// Turns on the recommendation flag, which is stored as special 1.
		add.findViewById(R.id.market_order_add_special_textview).performClick();
		// The picker writes fields unpadded, so 2031, March 1, 21:30 is stored as 2031-3-1
		// 21:30:00.
		chooseDateAndTime(add, R.id.market_order_add_last_time, 2031, 3, 1, 21, 30);
		add.findViewById(R.id.market_order_post_btn).performClick();
		waitFor("the product to be published", add::isFinishing);
		// Result code 5 is what the add screen returns after publishing.
		assertEquals(5, shadowOf(add).getResultCode());
		List<Map<String, Object>> goods = server.rows("goods");
		Map<String, Object> published = goods.get(goods.size() - 1);
		assertEquals("鸳鸯锅套餐", published.get("name"));
		assertEquals("128", published.get("price"));
		assertEquals("98", published.get("cheap_price"));
		assertEquals("20", published.get("num"));
		assertEquals("1", published.get("special"));
		// A new product waits for review, with is_pass 0.
		assertEquals("0", String.valueOf(published.get("is_pass")));
		assertEquals("2031-3-1 21:30:00", published.get("end_time"));
		assertEquals(2, ((List<?>) published.get("thumb")).size());
	}

	private static void assertRefused(MarketOrderAddActivity add, String message) {
		// Posts, then expects the given refusal toast with the screen still open.
		add.findViewById(R.id.market_order_post_btn).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());
	}
}
