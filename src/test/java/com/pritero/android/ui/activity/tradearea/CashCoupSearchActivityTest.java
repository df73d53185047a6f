/*
 * Drives the coupon keyword search and the product search against the test server, with sCity set
 * in each test to choose which city's data a search covers. The @Before makes sure the app's
 * tczss.db exists in the databases folder before any screen opens. The search helper types into
 * the open panel and presses its button. titles reads back the coupon or product rows held by the
 * result list, which the two screens share by view id.
 */
package com.pritero.android.ui.activity.tradearea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.order.MarketOrderObject;
import com.pritero.android.data.object.tradearea.CashCouponObject;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Coupon keyword search and trade-area product search in the chosen city; a result opens its coupon or product. */
public class CashCoupSearchActivityTest extends AppTest {

	/** The search history lives in tczss.db, which the app copies from its assets at its first start. */
	@Before
	public void appDatabase() throws Exception {
		// The database is copied only when it is missing. Files.copy without a replace option
		// would throw if the target already existed.
		File db = new File(DATABASES, "tczss.db");
		if (!db.exists()) {
			try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("tczss.db")) {
				Files.copy(in, db.toPath());
			}
		}
	}

	@Test
	public void searchCouponsByKeyword() {
		ManageData.mConfigObject.sCity = "重庆";
		CashCoupSearchActivity search = Robolectric.buildActivity(CashCoupSearchActivity.class).setup().get();
		// The search runs for the city set in the line above.
		search(search, "老码头");
		ListView list = (ListView) search.findViewById(R.id.home_market_search_listview);
		waitFor("the coupons found", () -> titles(list).equals(Arrays.asList("老码头火锅50元现金券", "老码头火锅双人餐30元券")));
		// After a search, the default text shows the last keyword.
		assertEquals("老码头", ((TextView) search.findViewById(R.id.search_def_text)).getText().toString());

		// Row 1 is the second coupon, 老码头火锅双人餐30元券. Its id, 7, is passed to the coupon page.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent coupon = shadowOf(search).getNextStartedActivity();
		assertEquals(CashCouponShowActivity.class.getName(), coupon.getComponent().getClassName());
		assertEquals("7", coupon.getStringExtra("id"));
	}

	@Test
	public void couponSearchWithoutKeywordOrMatch() {
		ManageData.mConfigObject.sCity = "重庆";
		CashCoupSearchActivity search = Robolectric.buildActivity(CashCoupSearchActivity.class).setup().get();
		search(search, "");
		// An empty keyword starts no search, and the search panel stays up.
		assertTrue(search.findViewById(R.id.search_main_layout).isShown());

		search(search, "烤鸭");
		TextView none = (TextView) search.findViewById(R.id.nearby_no_info);
		// A keyword with no match shows the no-info text instead of results.
		waitFor("nothing found", none::isShown);
		assertEquals("抱歉，没有找到相关的现金券", none.getText().toString());
	}

	@Test
	public void searchProductsOfTheCity() {
		// The product search follows sCity: 串串 finds two products in 成都 and none in 重庆.
		ManageData.mConfigObject.sCity = "成都";
		ProdouctSearchActivity search = Robolectric.buildActivity(ProdouctSearchActivity.class).setup().get();
		// Tapping the default text opens the search panel that the search helper types into.
		search.findViewById(R.id.search_def_text).performClick();
		search(search, "串串");
		ListView list = (ListView) search.findViewById(R.id.home_market_search_listview);
		waitFor("the products found", () -> titles(list).size() == 2);
		// Only the two titles are checked, not their order.
		assertTrue(titles(list).containsAll(Arrays.asList("招牌串串拼盘", "串串香双人套餐")));

		ManageData.mConfigObject.sCity = "重庆";
		ProdouctSearchActivity other = Robolectric.buildActivity(ProdouctSearchActivity.class).setup().get();
		other.findViewById(R.id.search_def_text).performClick();
		search(other, "串串");
		waitFor("nothing found", other.findViewById(R.id.nearby_no_info)::isShown);
		// When nothing is found, the result list itself is hidden.
		assertFalse(other.findViewById(R.id.home_market_search_listview).isShown());
	}

	/** Types into the open search panel and taps the search button. */
	private static void search(Activity screen, String words) {
		((EditText) screen.findViewById(R.id.search_main_text)).setText(words);
		screen.findViewById(R.id.search_main_btn).performClick();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// The isShown guard turns a hidden list into an empty result. Both coupon rows and product
		// rows are read because both screens fill this same list.
		for (int i = 0; list.isShown() && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof CashCouponObject) {
				titles.add(((CashCouponObject) item).sTitle);
			} else if (item instanceof MarketOrderObject) {
				titles.add(((MarketOrderObject) item).sTitle);
			}
		}
		return titles;
	}
}
