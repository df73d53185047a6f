/*
 * Tests redeeming a coupon across the customer and merchant sides, which share one fake server. A
 * customer buys two of coupon 1 through CashCouponRunnable on a background thread and opens it on
 * the coupon list, and the test decodes the QR bitmap shown there with zxing. A merchant then logs
 * in, hands the decoded text straight to CaptureActivity.handleDecode, and settles the order on
 * the order screen. Screens pass results to each other as result code 87 through receiveResult, so
 * each step needs the previous screen to have set its result.
 */
package com.pritero.android.ui.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.activity.barcode.CaptureActivity;
import com.pritero.android.ui.activity.user.UserCashContentActivity;
import com.pritero.android.ui.activity.user.UserCashListActivity;
import com.pritero.android.ui.runnable.tradearea.CashCouponRunnable;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The merchant redeems a coupon a customer bought: scans or types its code, sees the order, collects. */
public class UserBusinessCashUseActivityTest extends AppTest {

	/** Logs in as merchant 1 and opens the redeem screen from the merchant centre. */
	private static UserBusinessCashUseActivity openRedeem() {
		// Login type 2 is the merchant; next() builds the merchant centre from the screen the
		// login starts.
		UserBusinessHomeNewActivity home = Robolectric
				.buildActivity(UserBusinessHomeNewActivity.class, next(logIn(2, "lmt_hotpot", "123456"), UserBusinessHomeNewActivity.class)).setup().get();
		waitFor("the shop's info", () -> text(home, R.id.business_name).equals("老码头火锅"));
		home.findViewById(R.id.user_business_cash_use).performClick();
		return Robolectric.buildActivity(UserBusinessCashUseActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** Types a code and sends it; gives the order screen the redeem screen opens, or null. */
	private static Intent typeCode(UserBusinessCashUseActivity use, String code) {
		((EditText) use.findViewById(R.id.cash_coupon_use_input_code)).setText(code);
		use.findViewById(R.id.cash_coupon_use_post_btn).performClick();
		// The redeem screen empties the field once the lookup answers, whether or not an order was
		// found, so the wait covers both outcomes.
		waitFor("the code's order", () -> text(use, R.id.cash_coupon_use_input_code).isEmpty());
		// null when the code found no usable order, since nothing was started.
		return shadowOf(use).getNextStartedActivity();
	}

	/** The customer buys two of coupon 1 through the app's buying call and shows it on 我的现金券; gives the QR code's text. */
	private String customerBuysAndShowsCoupon() throws Exception {
		// Logs in as the customer (type 1), which fills ManageData's sLoginKey that the purchase
		// sends.
		logIn(1, "13800138000", "123456");
		// A one-element array lets the handler lambda report back; it becomes true only for a
		// message with what == 1, and anything else leaves the wait polling.
		boolean[] bought = new boolean[1];
		CashCouponRunnable buy = new CashCouponRunnable(msg -> bought[0] = msg.what == 1);
		// The fields are set before the thread starts because run() reads them.
		buy.mCaseType = 8;
		buy.mId = 1;
		buy.mNum = "2";
		buy.mLoginKey = ManageData.mConfigObject.sLoginKey;
		new Thread(buy).start();
		waitFor("the purchase", () -> bought[0]);

		UserCashListActivity mine = Robolectric.buildActivity(UserCashListActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.common_list_view_show)).getRefreshableView();
		// More than one unused coupon is awaited, so the new purchase is counted along with what
		// the seed already holds.
		waitFor("my unused coupons", () -> list.getAdapter().getCount() - list.getFooterViewsCount() > 1);
		// Row 0 is taken as the new purchase; the check on the code below confirms it is the
		// newest order.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		UserCashContentActivity shown = Robolectric
				.buildActivity(UserCashContentActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		waitFor("the coupon's code", () -> text(shown, R.id.user_cash_content_barcode_tow_code).length() > 0);
		// The code is shown with spaces between groups; they are removed so it matches the stored
		// order code.
		String code = text(shown, R.id.user_cash_content_barcode_tow_code).replace(" ", "");
		assertEquals(code, newOrder().get("code"));

		// The QR image is read back into ARGB pixels and decoded with zxing, giving the same text
		// a camera scan would read.
		Bitmap qr = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.user_cash_content_barcode_img)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
	}

	private Map<String, Object> newOrder() {
		List<Map<String, Object>> orders = server.rows("coupon_orders");
		return orders.get(orders.size() - 1);
	}

	@Test
	public void scanTheCodeOfABoughtCouponAndCollect() throws Exception {
		String qr = customerBuysAndShowsCoupon();
		UserBusinessCashUseActivity use = openRedeem();

		use.findViewById(R.id.cash_coupon_use_barcode_camera).performClick();
		Intent scan = shadowOf(use).getNextStartedActivity();
		// the phone is on silent: the scan screen vibrates instead of beeping
		RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// The camera is skipped: the decoded text goes straight to handleDecode with no barcode
		// bitmap. As in the scanner tests, it sets result 87 when started from the redeem screen.
		capture.handleDecode(new Result(qr, null, null, null), null);
		assertEquals(87, shadowOf(capture).getResultCode());
		shadowOf(use).receiveResult(scan, 87, shadowOf(capture).getResultIntent());
		// The order lookup answers asynchronously, so the test waits until the redeem screen
		// starts the order screen.
		waitFor("the order", () -> shadowOf(use).peekNextStartedActivity() != null);

		UserBusinessCashOrderSubmitActivity order = Robolectric
				.buildActivity(UserBusinessCashOrderSubmitActivity.class, shadowOf(use).getNextStartedActivity()).setup().get();
		assertEquals("50元 现金券", text(order, R.id.business_cash_coupon_dommination_view));
		assertEquals("￥40", text(order, R.id.business_cash_coupon_sale_price_view));
		assertEquals("到店支付", text(order, R.id.business_cash_coupon_order_state_view));
		// a bill typed as ".5" starts with a lone point, which counts as no bill yet
		((EditText) order.findViewById(R.id.business_consume_account_intput_view)).setText(".");
		assertEquals("— —", text(order, R.id.business_cash_coupon_save_view));
		((EditText) order.findViewById(R.id.business_consume_account_intput_view)).setText("120");
		assertEquals("2", text(order, R.id.business_cash_coupon_consume_num_view));
		assertEquals("￥100.00", text(order, R.id.business_cash_coupon_true_pay_view));
		assertEquals("折扣20元", text(order, R.id.business_cash_coupon_save_view));
		order.findViewById(R.id.business_cash_coupon_consume_left_btn).performClick();
		// With one coupon the saving is 10, so 120 - 10 = 110.
		assertEquals("1", text(order, R.id.business_cash_coupon_consume_num_view));
		assertEquals("￥110.00", text(order, R.id.business_cash_coupon_true_pay_view));
		// The count does not go below 1.
		order.findViewById(R.id.business_cash_coupon_consume_left_btn).performClick();
		assertEquals("1", text(order, R.id.business_cash_coupon_consume_num_view));
		// The count goes back up to 2, the number of coupons the customer bought.
		order.findViewById(R.id.business_cash_coupon_consume_right_btn).performClick();
		assertEquals("2", text(order, R.id.business_cash_coupon_consume_num_view));

		order.findViewById(R.id.business_cash_coupon_submit_btn).performClick();
		waitFor("the collection", order::isFinishing);
		assertEquals("恭喜您，本次交易成功！", ShadowToast.getTextOfLatestToast());
		// Collecting marks the newest order with state 3 and records that 2 coupons were spent.
		assertEquals("3", String.valueOf(newOrder().get("state")));
		assertEquals("2", String.valueOf(newOrder().get("expend")));
		List<Map<String, Object>> records = server.rows("expense_records");
		Map<String, Object> record = records.get(records.size() - 1);
		// The spend record ties coupon 1 to customer 1 and keeps the bill as typed, as a string.
		assertEquals("1", String.valueOf(record.get("cid")));
		assertEquals("1", String.valueOf(record.get("uid")));
		assertEquals("120", record.get("cost_price"));

		// Returning the order screen's result makes the redeem screen finish with 87 in turn.
		shadowOf(use).receiveResult(order.getIntent(), shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
		assertTrue(use.isFinishing());
		assertEquals(87, shadowOf(use).getResultCode());
	}

	/** A typed code: none, one nobody bought here, an expired one, a usable one (seed order 1), then the same one once used. */
	@Test
	public void typedCodes() {
		UserBusinessCashUseActivity use = openRedeem();
		// An empty field is refused before any lookup.
		use.findViewById(R.id.cash_coupon_use_post_btn).performClick();
		assertEquals("请输入交易码", ShadowToast.getTextOfLatestToast());
		assertEquals(null, typeCode(use, "999999999999"));
		assertEquals("没有查到订单", ShadowToast.getTextOfLatestToast());
		// This code exists but was not bought at this shop, and it gives the same message as an
		// unknown code.
		assertEquals(null, typeCode(use, "100000000004"));
		assertEquals("没有查到订单", ShadowToast.getTextOfLatestToast());
		assertEquals(null, typeCode(use, "100000000005"));
		assertEquals("很遗憾！现金券过期", ShadowToast.getTextOfLatestToast());

		// Seed order 1 is usable, so the order screen is started.
		Intent found = typeCode(use, "100000000001");
		UserBusinessCashOrderSubmitActivity order = Robolectric.buildActivity(UserBusinessCashOrderSubmitActivity.class, found).setup().get();
		order.findViewById(R.id.business_cash_coupon_submit_btn).performClick();
		// Collecting needs a bill amount.
		assertEquals("请输入消费金额", ShadowToast.getTextOfLatestToast());
		((EditText) order.findViewById(R.id.business_consume_account_intput_view)).setText("200");
		order.findViewById(R.id.business_cash_coupon_submit_btn).performClick();
		waitFor("the collection", order::isFinishing);

		// Once collected, the same code reports that the coupon is used up.
		assertEquals(null, typeCode(use, "100000000001"));
		assertEquals("抱歉，现金券已用完了", ShadowToast.getTextOfLatestToast());
	}
}
