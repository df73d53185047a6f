/*
 * Robolectric tests of my coupons, with user 1 logged in and located before each test: the three
 * state tabs, an unused coupon's codes, a refund, and a complaint with photos. Each test shares
 * one list activity, built in logInAndOpenMyCoupons. tap clicks a row, keeps the intent it started
 * in lastTapped, and returns it, so that the detail screen can be built from it and its result
 * later delivered to the list with that same intent. Outcomes are checked in the UI and also in
 * the rows the server inherited from AppTest records.
 */
package com.pritero.android.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.ui.activity.WebUrlViewActivity;
import com.pritero.android.ui.activity.tradearea.CashCouponShowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My coupons in their three states (unused, refund asked, expired); an unused one shows its
 * code as text, QR and barcode page, is refunded, or complained about with photos.
 */
public class UserCashListActivityTest extends AppTest {

	/**
	 * Built anew before each test; taps and results are routed through this one instance.
	 */
	private UserCashListActivity list;
	/**
	 * The intent of the latest row tapped, reused as the request intent when a result is delivered
	 * back to the list.
	 */
	private Intent lastTapped;

	@Before
	public void logInAndOpenMyCoupons() {
		ManageData.mConfigObject.sCity = "重庆";
		// the phone has been located, as the app does at its start
		locate("29.563,106.551,重庆,500100,重庆市渝中区解放碑");
		logIn(1, "13800138000", "123456");
		list = Robolectric.buildActivity(UserCashListActivity.class).setup().get();
	}

	@Test
	public void threeStatesOfMyCoupons() {
		// The list opens on its first state, the unused coupons.
		waitFor("the unused coupons", () -> titles().equals(Arrays.asList("老码头火锅50元现金券")));
		list.findViewById(R.id.common_radio_group_change_button2).performClick();
		waitFor("the refunds asked", () -> titles().equals(Arrays.asList("星光KTV欢唱100元券")));
		list.findViewById(R.id.common_radio_group_change_button3).performClick();
		waitFor("the expired coupons", () -> titles().equals(Arrays.asList("老码头火锅春节20元券")));

		// an expired one opens its coupon page
		Intent coupon = tap(0);
		assertEquals(CashCouponShowActivity.class.getName(), coupon.getComponent().getClassName());
		// The expired coupon is coupon 6; its id goes to the coupon page as a string extra.
		assertEquals("6", coupon.getStringExtra("id"));
	}

	@Test
	public void unusedCouponShowsItsCodes() {
		UserCashContentActivity content = openUnused("老码头火锅50元现金券");
		// The code is shown in groups of four digits separated by spaces.
		assertEquals("1000 0000 0001", text(content, R.id.user_cash_content_barcode_tow_code));
		assertEquals("￥80", text(content, R.id.user_cash_content_barcode_total));
		assertEquals("到店支付", text(content, R.id.user_cash_content_barcode_pay_state));
		// Only the presence of the barcode image is checked, not its content.
		assertNotNull(((ImageView) content.findViewById(R.id.user_cash_content_barcode_img)).getDrawable());

		content.findViewById(R.id.user_cash_content_barcode_to_one).performClick();
		Intent barcode = shadowOf(content).getNextStartedActivity();
		assertEquals(WebUrlViewActivity.class.getName(), barcode.getComponent().getClassName());
		// The barcode page's URL carries the same code without spaces.
		assertTrue(barcode.getStringExtra("url").endsWith("code=100000000001"));
	}

	@Test
	public void refundAnUnusedCouponButNotOneAlreadyAsked() {
		UserCashContentActivity content = openUnused("老码头火锅50元现金券");
		content.findViewById(R.id.user_cash_content_barcode_delete_order).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The refund goes through only after the dialog's positive button.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the refund", content::isFinishing);
		assertEquals("退订成功", ShadowToast.getTextOfLatestToast());
		// Order 1's state becomes 1 and coupon 1's num reads 102 on the server.
		assertEquals("1", str(row("coupon_orders", 1).get("state")));
		assertEquals("102", str(row("coupons", 1).get("num")));

		// the list reloads: the refunded one has moved to the second state
		shadowOf(list).receiveResult(lastTapped, shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
		// titles() reads nothing while the list is hidden, so the wait is on the list hiding: with
		// no unused coupon left, the no-info view replaces it.
		waitFor("the reloaded list", () -> !listView().isShown());
		assertTrue(list.findViewById(R.id.common_list_view_text_noinfo).isShown());
		list.findViewById(R.id.common_radio_group_change_button2).performClick();
		// The refunded coupon is listed after the one asked earlier, so it is at position 1.
		waitFor("the refunds asked", () -> titles().equals(Arrays.asList("星光KTV欢唱100元券", "老码头火锅50元现金券")));
		UserCashContentActivity asked = Robolectric.buildActivity(UserCashContentActivity.class, tap(1)).setup().get();
		waitFor("the order", () -> text(asked, R.id.user_cash_content_barcode_tow_code).length() > 0);
		// A coupon whose refund was already asked has no refund button.
		assertFalse(asked.findViewById(R.id.user_cash_content_barcode_delete_order).isShown());
	}

	@Test
	public void complainWithPhotos() throws Exception {
		UserCashContentActivity content = openUnused("老码头火锅50元现金券");
		content.findViewById(R.id.common_top_post_btn).performClick();
		UserCashContentRequestActivity complain = Robolectric.buildActivity(UserCashContentRequestActivity.class,
				shadowOf(content).getNextStartedActivity()).setup().get();

		complain.findViewById(R.id.cash_content_request_post_btn).performClick();
		// Posting with no text is refused with a toast and sends nothing.
		assertEquals("投诉不能为空", ShadowToast.getTextOfLatestToast());

		pickPhoto(complain, R.id.cash_content_request_add_img_old);
		pickPhoto(complain, R.id.cash_content_request_add_img_old);
		// Each picked photo adds one child to the image row.
		assertEquals(2, ((LinearLayout) complain.findViewById(R.id.cash_content_request_add_img_linearlayout)).getChildCount());
		((EditText) complain.findViewById(R.id.cash_content_request_add_content)).setText("店家不认这张券");
		complain.findViewById(R.id.cash_content_request_post_btn).performClick();
		waitFor("the complaint", complain::isFinishing);
		assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> rows = server.rows("coupon_comments");
		Map<String, Object> row = rows.get(rows.size() - 1);
		// The comment row holds kind "complaint", order 1, coupon 1 and the typed text.
		assertEquals(Arrays.asList("complaint", "1", "1", "店家不认这张券"),
				Arrays.asList(row.get("kind"), str(row.get("oid")), str(row.get("cid")), row.get("because")));
		assertEquals(2, ((List<?>) row.get("img")).size());
	}

	/** Taps the unused coupon of that title and opens the detail screen it starts. */
	private UserCashContentActivity openUnused(String title) {
		// Waits for the first state to list the title before tapping it.
		waitFor("the unused coupons", () -> titles().contains(title));
		UserCashContentActivity content = Robolectric.buildActivity(UserCashContentActivity.class, tap(titles().indexOf(title)))
				.setup().get();
		// The detail screen is ready once its code text has filled.
		waitFor("the order", () -> text(content, R.id.user_cash_content_barcode_tow_code).length() > 0);
		return content;
	}

	private Intent tap(int position) {
		ListView view = listView();
		// getView with a null convertView makes the row view that performItemClick needs; the
		// position is reused as the id.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		lastTapped = shadowOf(list).getNextStartedActivity();
		return lastTapped;
	}

	private ListView listView() {
		return ((PullToRefreshListView) list.findViewById(R.id.common_list_view_show)).getRefreshableView();
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = listView().getAdapter();
		// A hidden list gives an empty result even if its adapter still holds rows, which is why
		// waits can rely on the list being shown.
		for (int i = 0; listView().isShown() && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof CashCouponObject) {
				titles.add(((CashCouponObject) adapter.getItem(i)).sTitle);
			}
		}
		return titles;
	}

	private Map<String, Object> row(String table, int id) {
		for (Map<String, Object> row : server.rows(table)) {
			// Ids are compared as strings through str, so a numeric id matches whatever its JSON
			// number type.
			if (str(row.get("id")).equals(String.valueOf(id))) {
				return row;
			}
		}
		// A missing row fails the test with the table and id named.
		throw new AssertionError("no row " + id + " in " + table);
	}

	private static String str(Object value) {
		// 1, 1L and 1.0 all read "1"; fractions are truncated.
		return value instanceof Number ? String.valueOf(((Number) value).longValue()) : String.valueOf(value);
	}
}
