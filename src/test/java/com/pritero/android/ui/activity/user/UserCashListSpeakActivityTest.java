/*
 * Drives the used-coupon list from start to review. Setup logs in and opens the list, and the test
 * waits for the coupons not yet reviewed. It opens the review screen for one coupon, checks that
 * an empty post is refused, then posts a rating, text and a photo and reads the stored row back
 * from the test server. The review's result is then handed back to the list, which reloads. The
 * second tab shows the reviewed coupons, and tapping one starts the coupon page with its id. The
 * helpers all read the list field, so they work only after setup has built it.
 */
package com.pritero.android.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.ui.activity.tradearea.CashCouponShowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Used coupons wait for a review; one is reviewed with stars, text and a photo, and moves to the reviewed ones. */
public class UserCashListSpeakActivityTest extends AppTest {

	/**
	 * The list screen, built once per test in setup; tap, listView and titles all read their views
	 * from it.
	 */
	private UserCashListSpeakActivity list;

	@Before
	public void logInAndOpenTheList() {
		// The config object is static and outlives each test, so the city is set again before
		// every one.
		ManageData.mConfigObject.sCity = "重庆";
		// the phone has been located, as the app does at its start
		locate("29.563,106.551,重庆,500100,重庆市渝中区解放碑");
		logIn(1, "13800138000", "123456");
		// setup() runs the activity through create, start and resume, so its views exist before
		// the test body begins.
		list = Robolectric.buildActivity(UserCashListSpeakActivity.class).setup().get();
	}

	@Test
	public void reviewAUsedCouponWithAPhoto() throws Exception {
		// The list fills only after its load returns, so the test waits for the exact titles in
		// order instead of asserting at once.
		waitFor("the used coupons", () -> titles().equals(Arrays.asList("老码头火锅50元现金券", "星光KTV欢唱100元券")));
		// Position 1 is the second coupon. The returned Intent is used twice: to build the review
		// screen and, later, as the request the review's result answers.
		Intent open = tap(1);
		UserCashSpeakAddActivity review = Robolectric.buildActivity(UserCashSpeakAddActivity.class, open).setup().get();
		assertEquals("星光KTV欢唱100元券", ((TextView) review.findViewById(R.id.common_top_title)).getText().toString());

		// Posting before anything is filled in must be refused with a toast while the screen stays
		// open.
		review.findViewById(R.id.cash_can_speak_post_btn).performClick();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());

		((RatingBar) review.findViewById(R.id.cash_can_speak_ratingbar)).setRating(4);
		// A rating of 4 shows 好评 as its label.
		assertEquals("好评", ((TextView) review.findViewById(R.id.cash_can_speak_get_score_str)).getText().toString());
		// One picked photo adds exactly one child to the image row.
		pickPhoto(review, R.id.cash_can_speak_add_img_old);
		assertEquals(1, ((LinearLayout) review.findViewById(R.id.cash_can_speak_add_img_linearlayout)).getChildCount());
		((EditText) review.findViewById(R.id.cash_can_speak_add_content)).setText("包房很干净，音响好");
		review.findViewById(R.id.cash_can_speak_post_btn).performClick();
		// The post completes asynchronously; the screen finishing is the sign that it has.
		waitFor("the review", review::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The newest row is the last one, so the test reads index size - 1 rather than assuming
		// the table held nothing before.
		List<Map<String, Object>> rows = server.rows("coupon_comments");
		Map<String, Object> row = rows.get(rows.size() - 1);
		// Ids and star go through str because stored numbers may come back as Integer, Long or
		// Double. str turns 4.0 into "4", so everything is compared as text.
		assertEquals(Arrays.asList("comment", "2", "3", "4", "包房很干净，音响好"),
				Arrays.asList(row.get("kind"), str(row.get("oid")), str(row.get("cid")), str(row.get("star")), row.get("because")));
		assertEquals(1, ((List<?>) row.get("img")).size());

		// the list reloads; the reviewed coupon is now among the reviewed ones, which open the coupon page
		shadowOf(list).receiveResult(open, shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
		waitFor("the reloaded list", () -> titles().equals(Arrays.asList("老码头火锅50元现金券")));
		// The second radio button switches the list to the reviewed coupons.
		list.findViewById(R.id.common_radio_group_change_button2).performClick();
		waitFor("the reviewed coupons", () -> titles().equals(Arrays.asList("花市豌杂面10元现金券", "星光KTV欢唱100元券")));
		Intent coupon = tap(0);
		assertEquals(CashCouponShowActivity.class.getName(), coupon.getComponent().getClassName());
		// The coupon page receives the coupon id as a string extra, not a number.
		assertEquals("2", coupon.getStringExtra("id"));
	}

	/**
	 * Builds the row's view from the adapter and passes it to performItemClick, so the list's item
	 * click listener runs as for a real tap. Returns the next activity the list started, or null
	 * if it started none.
	 */
	private Intent tap(int position) {
		ListView view = listView();
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		return shadowOf(list).getNextStartedActivity();
	}

	/**
	 * The pull-to-refresh widget wraps a plain ListView, whose adapter holds the coupon rows.
	 */
	private ListView listView() {
		return ((PullToRefreshListView) list.findViewById(R.id.common_list_view_show)).getRefreshableView();
	}

	/**
	 * Collects the titles of the CashCouponObject items and skips any other item. The isShown
	 * check sits in the loop condition, so a hidden list yields an empty list and a wait on titles
	 * cannot match it.
	 */
	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = listView().getAdapter();
		for (int i = 0; listView().isShown() && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof CashCouponObject) {
				titles.add(((CashCouponObject) adapter.getItem(i)).sTitle);
			}
		}
		return titles;
	}

	/**
	 * longValue drops any fraction, so 3.0 and 3L both give "3". Anything else, null included,
	 * goes through String.valueOf, which gives "null" for null.
	 */
	private static String str(Object value) {
		return value instanceof Number ? String.valueOf(((Number) value).longValue()) : String.valueOf(value);
	}
}
