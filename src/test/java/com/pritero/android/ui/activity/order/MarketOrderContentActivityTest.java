/*
 * Follows a customer through discounted products under Robolectric. It opens a product from a
 * pushed message or from a shop's list, books it with an account or by phone, views the member
 * card, and lists bookings that can or cannot be cancelled. Before each test appRunning logs the
 * app out and empties the static lists the app keeps, so nothing carries over between tests.
 * Screens are chained by building each next activity from the intent the previous one started, and
 * asynchronous loads are awaited with waitFor. onScreen and longPress drive the main looper by
 * hand so layout and a real touch gesture happen on list rows.
 */
package com.pritero.android.ui.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.MarketOrderUserManagerAdapter;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.tools.pushmsg.MsgObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.HomeNearbyContentActivity;
import com.pritero.android.ui.activity.TczssActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.util.CommonUtil;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A customer books a discounted product (from a pushed product message or a shop's product
 * list), sees the member card it is discounted by, and cancels a booking in my bookings.
 */
public class MarketOrderContentActivityTest extends AppTest {

	/** The app is running (started past its splash), nobody is logged in, no bookings or opened products kept. */
	@Before
	public void appRunning() {
		TczssActivity.mStartMain = true;
		ManageData.mConfigObject.bIsLogin = false;
		ManageData.mConfigObject.iLoginType = 0;
		ManageData.mConfigObject.sLoginKey = "";
		ManageData.mConfigObject.sCity = "重庆";
		// Both lists are static, so entries from an earlier test would otherwise still be there.
		MarketOrderUserManagerAdapter.mList.clear();
		BaseActivity.mOrderIdArr.clear();
	}

	/** The product screen as a tapped type-2 message opens it (BaseActivity.setMsgActivity, then the notification's extras). */
	private static MarketOrderContentActivity fromMessage(int productId) {
		MsgObject msg = new MsgObject();
		msg.sType = 2;
		msg.sInfoId = productId;
		// setMsgActivity fills in the target screen for the message type, checked just below
		// before the intent is used.
		msg = BaseActivity.setMsgActivity(msg);
		Intent intent = new Intent().putExtra("id", String.valueOf(msg.sInfoId)).putExtra("msg", msg);
		assertEquals(MarketOrderContentActivity.class, msg.sActivty);
		return Robolectric.buildActivity(MarketOrderContentActivity.class, intent).setup().get();
	}

	private static <T extends Activity> T openNext(Activity from, Class<T> type) {
		// Builds the screen of the given type from what next gives for it, with create, start and
		// resume run.
		return Robolectric.buildActivity(type, next(from, type)).setup().get();
	}

	private static String text(View v, int id) {
		// Takes any view, so it serves row views built from adapters as well as screens' views.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int rows(ListView list) {
		// Adapter count less footers and headers, leaving only data rows.
		return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
	}

	/** Brings a row of the list on screen and gives its view. */
	private static View onScreen(ListView list, int position) {
		// setSelection only asks for the row. Idling the main looper runs the layout that gives it
		// a child view, whose index is then shifted by the first visible position.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Submits the booking; gives the code its success dialog shows. */
	private static String book(MarketOrderPlaceActivity place) {
		place.findViewById(R.id.post_submit).performClick();
		// The dialog must be showing and hold the code view, so only the success dialog counts.
		waitFor("the booking code", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.order_make_success_code) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.order_make_success_code)).getText().toString();
	}

	/** A finger held on the row past the long-press time, then lifted. */
	private static void longPress(ListView list, View row) {
		// Both events share the down time. x is the row's middle, and y is measured from the row's
		// top in list coordinates.
		long down = SystemClock.uptimeMillis();
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the looper 200 ms past the long-press timeout lets the pending long-press
		// check fire while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		// Lifting the finger ends the gesture, and idling then runs whatever the long press
		// posted.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A logged-in customer opens product 1 from a message and books three at the gold-card
	 * discount. The customer then checks the card's QR code and cancels that booking by
	 * long-pressing it.
	 */
	@Test
	public void bookFromAMessageSeeTheCardAndCancelInMyBookings() throws Exception {
		logIn(1, "13800138000", "123456");
		MarketOrderContentActivity product = fromMessage(1);
		waitFor("the product", () -> text(product, R.id.market_order_content_title).length() > 0);
		assertEquals("老码头招牌锅底", text(product, R.id.market_order_content_title));
		assertEquals("￥58", text(product, R.id.market_order_content_new_price));
		assertEquals("限量：50份", text(product, R.id.market_order_content_num));
		// One booking already exists for this product, matching the one buyer listed below.
		assertEquals("1人已预订", text(product, R.id.market_order_sail_num));
		ListView buyers = (ListView) product.findViewById(R.id.market_order_content_user_list);
		waitFor("who booked", () -> buyers.getAdapter() != null && buyers.getAdapter().getCount() == 1);

		product.findViewById(R.id.post_submit).performClick();
		MarketOrderPlaceActivity place = openNext(product, MarketOrderPlaceActivity.class);
		waitFor("the member discount", () -> text(place, R.id.market_order_place_total_money).length() > 0);
		assertEquals("老码头火锅", text(place, R.id.market_order_place_business_title));
		assertEquals("金卡会员", text(place, R.id.market_order_place_vip_type));
		assertEquals("已消费1280元，可享受12%优惠", text(place, R.id.market_order_place_down));
		// A gold card takes 12% off 58: 58 × 0.88 = 51.04 per item.
		assertEquals("￥51.04 x 1", text(place, R.id.market_order_place_make_total));
		place.findViewById(R.id.market_order_place_exchange_low).performClick();
		// The count starts at 1, so lowering it is refused.
		assertEquals("购买数量不能小于1！", ShadowToast.getTextOfLatestToast());
		place.findViewById(R.id.market_order_place_exchange_add).performClick();
		place.findViewById(R.id.market_order_place_exchange_add).performClick();
		// Two raises bring the count to 3: 3 × 51.04 = 153.12.
		assertEquals("153.12", text(place, R.id.market_order_place_total_money));

		place.findViewById(R.id.market_order_place_vip_layout).performClick();
		MarketUserVipCardActivity card = openNext(place, MarketUserVipCardActivity.class);
		waitFor("the member card", () -> text(card, R.id.market_order_user_vip_number).length() > 0);
		assertEquals("NO.6200010001", text(card, R.id.market_order_user_vip_number));
		assertEquals("已消费1280元", text(card, R.id.market_order_user_vip_totalcost));
		// The card's code image is read back as pixels and decoded with ZXing's QR reader.
		Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.market_order_user_vip_barcode)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String shop = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		// The text after rand= goes through the app's NumberDecode and must give 1.
		assertEquals("1", CommonUtil.NumberDecode(shop.substring(shop.indexOf("rand=") + 5)));

		String code = book(place);
		List<Map<String, Object>> bookings = server.rows("good_orders");
		// The new booking is the last row and holds the count and discounted total chosen above.
		Map<String, Object> booked = bookings.get(bookings.size() - 1);
		assertEquals("3", String.valueOf(booked.get("num")));
		assertEquals("153.12", String.valueOf(booked.get("totals")));
		assertEquals(booked.get("code"), code);

		// The success dialog's link to my bookings starts the list screen from the place screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.order_make_success_userordlist).performClick();
		MarketOrderUserListActivity mine = openNext(place, MarketOrderUserListActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.order_user_list_view);
		// Two bookings: the new one, at row 0, and an older one.
		waitFor("my bookings", () -> rows(list) == 2);
		View newest = onScreen(list, 0);
		assertEquals("优惠码：" + booked.get("code"), text(newest, R.id.market_order_user_manage_code));
		longPress(list, newest);
		// A long press starts no screen; it asks to cancel instead.
		assertEquals(null, shadowOf(mine).getNextStartedActivity());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the cancel", () -> rows(list) == 1);
		bookings = server.rows("good_orders");
		// Cancelling sets the booking's state to 2 and drops it from the unused list.
		assertEquals("2", String.valueOf(bookings.get(bookings.size() - 1).get("state")));
		// The product's stock reads 50 again, the limit shown before booking.
		assertEquals("50", String.valueOf(server.rows("goods").get(0).get("num")));
	}

	/** A shop without products, its list opened from elsewhere than its page: the note shows for a second, then the shop's page opens. */
	@Test
	public void aShopWithoutProductsGoesOnToItsPage() {
		MarketObject noodles = new MarketObject();
		noodles.sId = "2";
		// Shop 2 arrives as a MarketObject with no fromActivity extra, unlike the next test.
		MarketOrderListActivity shop = start(MarketOrderListActivity.class, new Intent().putExtra("item", noodles));
		waitFor("the note", () -> text(shop, R.id.order_list_text_noinfo).equals("暂无订单推荐产品，自动跳转到商铺..."));
		// Nothing is started while the note shows.
		assertEquals(null, shadowOf(shop).getNextStartedActivity());
		// After one second of looper time, the shop's page is started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(HomeNearbyContentActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
	}

	/** A shop's product list (as the shop's page opens it), a product and its shop's other offers, booked by phone without an account. */
	@Test
	public void shopProductsBookedByPhone() {
		// The fromActivity extra marks the list as opened from the shop's page.
		MarketOrderListActivity shop = Robolectric.buildActivity(MarketOrderListActivity.class,
				new Intent().putExtra("id", "1").putExtra("fromActivity", "HomeNearbyContentActivity")).setup().get();
		ListView products = (ListView) shop.findViewById(R.id.order_list_list);
		waitFor("the shop's products", () -> rows(products) == 2);
		assertEquals("老码头火锅", text(shop, R.id.market_order_business_title));
		// Row 1 is built from the adapter and also passed to performItemClick.
		View second = products.getAdapter().getView(1, null, products);
		assertEquals("毛肚拼盘", text(second, R.id.market_order_show_title));
		assertEquals("数量：30", text(second, R.id.market_order_show_num));
		products.performItemClick(second, 1, 1);

		MarketOrderContentActivity product = openNext(shop, MarketOrderContentActivity.class);
		ListView more = (ListView) product.findViewById(R.id.market_order_content_more_list);
		// The other-offers list shows only the shop's remaining product, not the one opened.
		waitFor("the shop's other offers", () -> more.getAdapter() != null && more.getAdapter().getCount() == 1);
		assertEquals("老码头招牌锅底", text(more.getAdapter().getView(0, null, more), R.id.market_order_content_more_item_title));
		waitFor("the product", () -> text(product, R.id.market_order_content_title).equals("毛肚拼盘"));

		// With nobody logged in, booking first asks for a phone number in a dialog.
		product.findViewById(R.id.post_submit).performClick();
		CustomProgressDialog askPhone = (CustomProgressDialog) ShadowDialog.getLatestDialog();
		EditText phone = (EditText) askPhone.findViewById(R.id.user_put_phonenumber);
		// An empty number and a seven-digit one are both refused and start nothing; the
		// eleven-digit number after the loop is accepted.
		for (String wrong : new String[] { "", "1390013" }) {
			phone.setText(wrong);
			askPhone.findViewById(R.id.user_submit_phone).performClick();
			assertEquals("请输入正确的电话", ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(product).getNextStartedActivity());
		}
		phone.setText("13900139000");
		askPhone.findViewById(R.id.user_submit_phone).performClick();
		MarketOrderPlaceActivity place = openNext(product, MarketOrderPlaceActivity.class);
		waitFor("the member discount", () -> text(place, R.id.market_order_place_total_money).length() > 0);
		// A phone booking gets an ordinary card with no discount: 45.6 each.
		assertEquals("普通会员", text(place, R.id.market_order_place_vip_type));
		assertEquals("￥45.6 x 1", text(place, R.id.market_order_place_make_total));
		// From 1, the first 29 raises reach the stock of 30; the 30th is refused with the toast
		// and the count stays at 30.
		for (int i = 0; i < 30; i++) {
			place.findViewById(R.id.market_order_place_exchange_add).performClick();
		}
		assertEquals("数量不能大于存货量！", ShadowToast.getTextOfLatestToast());
		assertEquals("30", text(place, R.id.market_order_place_set_num));

		String code = book(place);
		// Row 2 of good_orders is this booking, stored under uid 2.
		Map<String, Object> booked = server.rows("good_orders").get(2);
		assertEquals(code, booked.get("code"));
		assertEquals("2", String.valueOf(booked.get("uid")));
		// 30 × 45.6 = 1368.
		assertEquals("1368", String.valueOf(booked.get("totals")));
		// Booking all 30 leaves the product's stock at 0.
		assertEquals("0", String.valueOf(server.rows("goods").get(1).get("num")));
	}

	/** My bookings of a user with only a used one: the unused tab is empty, the used one lists it and offers no cancel; a missing product closes. */
	@Test
	public void usedBookingsCannotBeCancelled() throws Exception {
		// Logs in as a user whose only booking is used.
		logIn(1, "13900139000", "654321");
		MarketOrderUserListActivity mine = Robolectric.buildActivity(MarketOrderUserListActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.order_user_list_view);
		// The unused tab is empty: the list hides and the no-result note shows.
		waitFor("my unused bookings", () -> list.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.order_user_list_text_noinfo).getVisibility());
		// The second tab lists used bookings.
		mine.findViewById(R.id.order_user_list_change_radio_button2).performClick();
		waitFor("my used bookings", () -> list.getVisibility() == View.VISIBLE && rows(list) == 1);
		View used = onScreen(list, 0);
		assertEquals("优惠码：M10000002", text(used, R.id.market_order_user_manage_code));
		// A long press on a used booking opens no dialog, so the latest dialog stays the same
		// object.
		Object before = ShadowDialog.getLatestDialog();
		longPress(list, used);
		assertEquals(before, ShadowDialog.getLatestDialog());

		MarketOrderContentActivity none = Robolectric.buildActivity(MarketOrderContentActivity.class,
				new Intent().putExtra("id", "0")).setup().get();
		// Product id 0 finds nothing, and the screen finishes during setup.
		assertTrue(none.isFinishing());
	}
}
