/*
 * Opens the market tab of HomeMainActivity as an activity of its own. It checks the two-level
 * category lists, the merchant screen that a second-level item opens, and that screen's paging.
 * tab2 writes the city into shared static config before the main activity is built. It then reads
 * the tab's content Intent from the tab host and builds HomeMainHotActivity from it. rows and
 * merchants render each adapter row with getView to read its text, and openSecond finds an item by
 * name, clicks it and builds HomeMarketActivity from the started Intent. Because all lists fill
 * asynchronously, every check on their contents polls with waitFor.
 */
package com.pritero.android.ui.activity.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.MarketHotObject;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.ui.activity.HomeMainActivity;
import com.pritero.android.ui.activity.HomeMarketActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Tab 2, market categories in two levels, then a category's merchants in HomeMarketActivity. */
public class HomeMainHotActivityTest extends AppTest {

	/** Tab 2 as HomeMainActivity holds it. */
	private static HomeMainHotActivity tab2(String city) {
		// These shared values are set before HomeMainActivity is built so its tabs start with
		// them; gpsCity is emptied so nothing from an earlier test is carried in it.
		HomeMainActivity.mIsRefreshLocation = false;
		ManageData.mConfigObject.sCity = city;
		ManageData.mConfigObject.gpsCity = "";
		Robolectric.buildActivity(HomeMainActivity.class).setup();
		// Robolectric does not run a tab's activity, so the content Intent of tab 2 is read from
		// its tab spec and built by hand.
		HomeMainActivity.mTabHost.setCurrentTab(2);
		Intent tab = shadowOf(shadowOf(HomeMainActivity.mTabHost).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(HomeMainHotActivity.class, tab).setup().get();
	}

	/** The rows of a list: the text of the given view in each, and of the second one if given. */
	private static List<String> rows(ListView list, int id, int secondId) {
		// Each row is built with getView and no recycled view, so rows outside the visible area
		// are read too.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String text = ((TextView) row.findViewById(id)).getText().toString();
			// With secondId 0 only the first text is kept; otherwise the two are joined with a
			// space, e.g. title 美食 and description 火锅/小面/川菜 give "美食 火锅/小面/川菜".
			rows.add(secondId == 0 ? text : text + " " + ((TextView) row.findViewById(secondId)).getText());
		}
		return rows;
	}

	/** Taps a second-level item; gives the category screen it opens. */
	private static HomeMarketActivity openSecond(HomeMainHotActivity tab, String name) {
		ListView second = (ListView) tab.findViewById(R.id.home_hot_main_second_list);
		// Waits for the name to appear, then takes its current index in the list to click it.
		waitFor("the second level", () -> rows(second, R.id.home_hot_second_cat_titleview, 0).contains(name));
		click(second, rows(second, R.id.home_hot_second_cat_titleview, 0).indexOf(name));
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(HomeMarketActivity.class.getName(), intent.getComponent().getClassName());
		// The clicked item travels in the serializable extra "item", and its sTitle must be the
		// name clicked.
		assertEquals(name, ((MarketHotObject) intent.getSerializableExtra("item")).sTitle);
		return Robolectric.buildActivity(HomeMarketActivity.class, intent).setup().get();
	}

	private static List<String> merchants(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows whose adapter item is not a MarketObject are skipped, so the result holds
			// merchant names only.
			if (list.getAdapter().getItem(i) instanceof MarketObject) {
				View row = list.getAdapter().getView(i, null, list);
				names.add(((TextView) row.findViewById(R.id.nearby_title)).getText().toString());
			}
		}
		return names;
	}

	@Test
	public void categoriesOpenTheirItemsAndAnItemItsMerchants() {
		HomeMainHotActivity tab = tab2("重庆");
		ListView first = (ListView) tab.findViewById(R.id.home_hot_main_list);
		// The first-level list is filled in the background, so its count is polled.
		waitFor("the categories", () -> first.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("美食 火锅/小面/川菜", "休闲娱乐 KTV/茶馆/足浴", "生活服务 洗衣/家政/维修"),
				rows(first, R.id.hot_main_title, R.id.hot_main_discrip));

		// Clicking a category fills the second-level list with that category's items.
		click(first, 0);
		ListView second = (ListView) tab.findViewById(R.id.home_hot_main_second_list);
		waitFor("美食's items", () -> second.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("火锅", "小面", "川菜"), rows(second, R.id.home_hot_second_cat_titleview, 0));

		HomeMarketActivity hotpot = openSecond(tab, "火锅");
		assertEquals("火锅", ((TextView) hotpot.findViewById(R.id.common_top_title)).getText().toString());
		ListView merchants = (ListView) hotpot.findViewById(R.id.home_market_list);
		waitFor("火锅's merchants", () -> merchants(merchants).equals(Arrays.asList("老码头火锅")));

		// Switching category replaces the second list rather than appending to it, so 休闲娱乐 shows
		// only KTV.
		click(first, 1);
		waitFor("休闲娱乐's items", () -> rows(second, R.id.home_hot_second_cat_titleview, 0).equals(Arrays.asList("KTV")));
		// Back to the first category, whose 川菜 item has no merchants.
		click(first, 0);
		HomeMarketActivity sichuan = openSecond(tab, "川菜");
		// With no merchants the list is hidden and the no-info text is shown in its place.
		waitFor("the no-merchant text", () -> sichuan.findViewById(R.id.home_market_no_info).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, sichuan.findViewById(R.id.home_market_list).getVisibility());
	}

	@Test
	public void aCategoryWithoutItemsSaysSoUnderTheItems() {
		HomeMainHotActivity tab = tab2("重庆");
		ListView first = (ListView) tab.findViewById(R.id.home_hot_main_list);
		waitFor("the categories", () -> first.getAdapter().getCount() == 3);
		// the city changed under the open tab: 成都 has no 生活服务 items
		ManageData.mConfigObject.sCity = "成都";
		// The click comes after the city change, so the item request for this category uses 成都.
		click(first, 2);
		waitFor("the items' note", () -> tab.findViewById(R.id.home_hot_second_cat_no_info).getVisibility() == View.VISIBLE);
		// The first level's no-info view stays hidden, since the categories themselves loaded.
		assertEquals(View.GONE, tab.findViewById(R.id.home_hot_no_info).getVisibility());
	}

	@Test
	public void aCategorysMerchantsComePageByPage() {
		HomeMainHotActivity tab = tab2("广州");
		ListView first = (ListView) tab.findViewById(R.id.home_hot_main_list);
		// For 广州 there is a single category, so the wait counts exactly one.
		waitFor("the categories", () -> first.getAdapter().getCount() == 1);
		click(first, 0);
		HomeMarketActivity teahouses = openSecond(tab, "茶餐厅");
		ListView list = (ListView) teahouses.findViewById(R.id.home_market_list);
		// The first page holds ten merchants, and the eleventh only comes after more is clicked.
		waitFor("the first page", () -> merchants(list).size() == 10);

		View more = teahouses.findViewById(R.id.nearby_more_btn);
		// The more button's parent row is what is shown or hidden, so its visibility is checked
		// rather than the button's.
		assertEquals(View.VISIBLE, ((View) more.getParent()).getVisibility());
		more.performClick();
		waitFor("the second page", () -> merchants(list).size() == 11);
		assertEquals("宝华面店茶餐厅", merchants(list).get(10));
		// After the second page, which brought only one more merchant, the more row is hidden.
		assertEquals(View.GONE, ((View) more.getParent()).getVisibility());
	}
}
