/*
 * Exercises the today's-picks coupon list: loading a city's coupons, opening one, narrowing the
 * list through the sort, type and area popups, and a city that has no coupons. Each test sets
 * sCity, builds the activity and waits for titles to reach the expected rows, because rows arrive
 * only after loading. The adapter sits on the inner ListView of the PullToRefreshListView, not on
 * the pull-to-refresh wrapper.
 */
package com.pritero.android.ui.activity.tradearea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.tradearea.CashCouponObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Today's picks (from 我的) list the city's coupons on sale; one opens its coupon page. */
public class CashCouponListActivityTest extends AppTest {

	@Test
	public void todaysPicksListTheCitysCoupons() {
		ManageData.mConfigObject.sCity = "重庆";
		CashCouponListActivity picks = Robolectric.buildActivity(CashCouponListActivity.class).setup().get();
		// getRefreshableView gives the plain ListView whose adapter holds the coupons.
		ListView list = ((PullToRefreshListView) picks.findViewById(R.id.common_list_view_show)).getRefreshableView();
		waitFor("the coupons", () -> titles(list).size() == 4);
		assertEquals("今日推荐", ((TextView) picks.findViewById(R.id.common_top_title)).getText().toString());
		assertTrue(titles(list).contains("星光KTV欢唱100元券"));

		// The position is looked up by title, so the click does not depend on the order of the
		// four coupons. The coupon with id 3 opens.
		int position = titles(list).indexOf("星光KTV欢唱100元券");
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent coupon = shadowOf(picks).getNextStartedActivity();
		assertEquals(CashCouponShowActivity.class.getName(), coupon.getComponent().getClassName());
		assertEquals("3", coupon.getStringExtra("id"));
	}

	@Test
	public void todaysPicksBySortTypeAndArea() {
		ManageData.mConfigObject.sCity = "重庆";
		CashCouponListActivity picks = Robolectric.buildActivity(CashCouponListActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) picks.findViewById(R.id.common_list_view_show)).getRefreshableView();
		waitFor("the coupons", () -> titles(list).size() == 4);
		// 价格最低 reorders the same four coupons: the 10 yuan one comes first and the 100 yuan KTV
		// coupon last.
		pick(picks, R.id.layout_select_sort, "价格最低");
		waitFor("the cheapest first", () -> titles(list).size() == 4 && titles(list).get(0).equals("花市豌杂面10元现金券"));
		assertEquals("星光KTV欢唱100元券", titles(list).get(3));
		pick(picks, R.id.layout_select_type, "美食");
		// 全部 and one entry a type name, though each city has its own types
		assertEquals(6, ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView)).getAdapter().getCount());
		// The three 美食 coupons remain, still cheapest first, so the chosen sort is kept while
		// filtering.
		waitFor("the type's coupons", () -> titles(list).equals(
				Arrays.asList("花市豌杂面10元现金券", "老码头火锅双人餐30元券", "老码头火锅50元现金券")));
		// The 观音桥商圈 area is added on top of the type filter, which leaves no coupon, so the
		// no-info text shows.
		pick(picks, R.id.layout_select_distance, "观音桥商圈");
		waitFor("none of that type in the area", () -> picks.findViewById(R.id.common_list_view_text_noinfo).isShown());
	}

	@Test
	public void aCityWithoutCouponsSaysSo() {
		ManageData.mConfigObject.sCity = "北京";
		CashCouponListActivity picks = Robolectric.buildActivity(CashCouponListActivity.class).setup().get();
		// For 北京 the list view is hidden, and the no-info text takes its place.
		waitFor("the empty list", () -> !picks.findViewById(R.id.common_list_view_show).isShown());
		assertTrue(picks.findViewById(R.id.common_list_view_text_noinfo).isShown());
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A null adapter, which is possible before loading, yields an empty result instead of
		// throwing. Only CashCouponObject rows are collected.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof CashCouponObject) {
				titles.add(((CashCouponObject) adapter.getItem(i)).sTitle);
			}
		}
		return titles;
	}
}
