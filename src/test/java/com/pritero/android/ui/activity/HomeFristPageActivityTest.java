/*
 * Builds tab 0, HomeFristPageActivity, the way HomeMainActivity hosts it: the located place and
 * the city are set, the host is built, and tab 0's intent starts the page. The tests then wait for
 * what the page loads from the backend: the merchants in the list, and the adverts, hot words and
 * coupon categories in its header. They also follow taps to tab 1 and to a merchant's screen,
 * count timer threads across a destroy, and use a local socket to count advert retries.
 */
package com.pritero.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.ui.activity.tradearea.HomeYouHuiActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Tab 0, the home page: adverts, coupon categories, hot words and the nearby merchants, page by page. */
public class HomeFristPageActivityTest extends AppTest {

	/** Tab 1 would take the category handed over; no later test should find it waiting. */
	@After
	public void noCategory() {
		// Resetting these matters because the category tap below changes them.
		HomeYouHuiActivity.bTypeSkip = false;
		HomeYouHuiActivity.iTypeCatVal = 0;
	}

	/** Tab 0 as HomeMainActivity holds it, in a city that is also the located one. */
	private static HomeFristPageActivity homePage(String city, String place) {
		return homePageScreen(city, place).get();
	}

	private static ActivityController<HomeFristPageActivity> homePageScreen(String city, String place) {
		// The place is set before HomeMainActivity is built; mIsRefreshLocation is turned off at
		// the same point.
		locate(place);
		HomeMainActivity.mIsRefreshLocation = false;
		ManageData.mConfigObject.sCity = city;
		ManageData.mConfigObject.gpsCity = city;
		Robolectric.buildActivity(HomeMainActivity.class).setup();
		// Building the host sets mTabHost, and tab 0 is its current tab, so its intent is the one
		// the page gets.
		Intent tab0 = shadowOf(shadowOf(HomeMainActivity.mTabHost).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(HomeFristPageActivity.class, tab0).setup().visible();
	}

	/** The live java.util.Timer threads (the adverts turn on one). */
	private static int timers() {
		// java.util.Timer names its threads "Timer-" followed by a number; this counts every such
		// thread in the JVM, so callers compare counts taken before and after.
		int n = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.isAlive() && thread.getName().startsWith("Timer-")) {
				n++;
			}
		}
		return n;
	}

	/** The merchants' rows: "name distance". */
	private static List<String> merchants(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only MarketObject entries are rows of merchants; headers and the footer are skipped.
			if (list.getAdapter().getItem(i) instanceof MarketObject) {
				View row = list.getAdapter().getView(i, null, list);
				rows.add(text(row, R.id.tradearea_market_list_title) + " " + text(row, R.id.tradearea_market_list_distance));
			}
		}
		return rows;
	}

	/** The page's own header in the list (above the merchants). */
	private static View header(ListView list) {
		// Only header positions are searched, and the header is the one holding the advert
		// gallery.
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			View view = list.getAdapter().getView(i, null, list);
			if (view.findViewById(R.id.advertgallery) != null) {
				return view;
			}
		}
		throw new AssertionError("no header");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Collects the text of every TextView, depth first, whether visible or not.
	 */
	private static void texts(View view, List<String> into) {
		if (view instanceof TextView) {
			into.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}

	/**
	 * Returns the first TextView whose text matches exactly, depth first, or null.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void homePageShowsAdvertsCategoriesHotWordsAndNearbyMerchants() {
		HomeFristPageActivity page = homePage("重庆", "29.563,106.551,重庆,500100,重庆市渝中区解放碑");
		ListView list = (ListView) page.findViewById(R.id.home_frist_list_view);
		// With the place at 解放碑, four merchants come back, listed nearest first.
		waitFor("the nearby merchants", () -> merchants(list).size() == 4);
		assertEquals(Arrays.asList("星光KTV <2.2公里", "洁净洗衣 <2.3公里", "老码头火锅 <2.6公里", "花市豌杂面 <2.8公里"), merchants(list));

		View header = header(list);
		Gallery adverts = (Gallery) header.findViewById(R.id.advertgallery);
		waitFor("the adverts", () -> adverts.getAdapter() != null);
		// Three adverts, with one hint view for each.
		assertEquals(3, adverts.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) header.findViewById(R.id.adverthintlayout)).getChildCount());
		waitFor("the hot words", () -> "火锅".equals(text(header, R.id.button_select_type_gz_btn)));
		assertEquals("麻辣鲜香", text(header, R.id.button_select_type_gz_text));
		assertEquals("小面", text(header, R.id.button_select_type_sq_btn));
		assertEquals("早餐首选", text(header, R.id.button_select_type_sq_text));

		ViewPager categories = (ViewPager) header.findViewById(R.id.frist_cash_cat_viewpager);
		waitFor("the coupon categories", () -> find(categories, "娱乐") != null);
		List<String> shown = new ArrayList<String>();
		texts(categories, shown);
		// Only the categories the backend sends are shown, so 购物 must not be among them.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("美食", "娱乐", "生活")) && !shown.contains("购物"));
		View category = find(categories, "娱乐");
		GridView grid = (GridView) categories.findViewById(R.id.market_hot_group_gridview);
		int position = grid.getPositionForView(category);
		// The grid child is indexed relative to its first visible position.
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
		// The tap switches the host to tab 1 and hands over the category name and value through
		// HomeYouHuiActivity's static fields.
		assertEquals(1, HomeMainActivity.mTabHost.getCurrentTab());
		assertEquals("娱乐", HomeYouHuiActivity.sTypeCatName);
		assertEquals(2, HomeYouHuiActivity.iTypeCatVal);

		// The first position after the headers is the first merchant, which starts
		// HomeNearbyContentActivity with that MarketObject as "item".
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(HomeNearbyContentActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("星光KTV", ((MarketObject) detail.getSerializableExtra("item")).sTitle);
	}

	@Test
	public void closingThePageStopsTheAdvertsTurning() {
		ActivityController<HomeFristPageActivity> screen = homePageScreen("重庆", "29.563,106.551,重庆,500100,重庆市渝中区解放碑");
		Gallery adverts = (Gallery) header((ListView) screen.get().findViewById(R.id.home_frist_list_view)).findViewById(R.id.advertgallery);
		waitFor("the adverts", () -> adverts.getAdapter() != null);
		// Counted once the adverts are loaded, so their timer is running; destroying the page must
		// end exactly that one.
		int turning = timers();
		screen.pause().stop().destroy();
		waitFor("the turning to stop", () -> timers() == turning - 1);
	}

	/** A server that answers nothing usable: each failed advert load is tried again two seconds later, four times, while the page stays free. */
	@Test
	public void failedAdvertsAreRetriedTwoSecondsApart() throws Exception {
		AtomicInteger tries = new AtomicInteger();
		// Listens on a free loopback port; the thread counts each advert list request and answers
		// it with an empty 200.
		try (ServerSocket broken = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try {
					while (true) {
						try (Socket request = broken.accept()) {
							String line = new BufferedReader(new InputStreamReader(request.getInputStream())).readLine();
							if (line != null && line.contains("h=api_advert/list")) {
								tries.incrementAndGet();
							}
							request.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
						}
					}
				} catch (IOException closed) {
				}
			}).start();
			// The app's HTTP requests go to this socket instead of the backend.
			System.setProperty("http.proxyPort", String.valueOf(broken.getLocalPort()));
			homePage("重庆", "29.563,106.551,重庆,500100,重庆市渝中区解放碑");
			// n = 1 is the first load and n = 2 to 5 are the four retries: half a second of real
			// time shows no extra try came early, then two seconds of looper time release the next
			// one.
			for (int n = 1; n <= 5; n++) {
				int expected = n;
				waitFor("try " + n, () -> tries.get() >= expected);
				settle(500);
				assertEquals(n, tries.get());
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			}
			// After the fifth try and two more looper seconds, there is no sixth.
			settle(500);
			assertEquals(5, tries.get());
		}
	}

	/** With no city chosen yet, the refresh button loads nothing, and the page stays. */
	@Test
	public void refreshWithoutACityLoadsNothing() {
		// With no city and no fix, a refresh neither closes the page nor fills the list.
		HomeFristPageActivity page = homePage(null, null);
		ListView list = (ListView) page.findViewById(R.id.home_frist_list_view);
		header(list).findViewById(R.id.home_frist_refresh_btn).performClick();
		settle(500);
		assertFalse(page.isFinishing());
		assertEquals(0, merchants(list).size());
	}

	@Test
	public void theListFooterLoadsTheNextPage() {
		// 广州 gives ten merchants on the first page and one more on the second.
		HomeFristPageActivity page = homePage("广州", "23.14,113.32,广州,440100,广州市天河区体育西路");
		ListView list = (ListView) page.findViewById(R.id.home_frist_list_view);
		waitFor("the first page", () -> merchants(list).size() == 10);
		assertTrue(merchants(list).get(0), merchants(list).get(0).startsWith("点都德茶餐厅 "));

		// The footer is the last adapter item; clicking it asks for the next page.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// a load-more while the list reloads is dropped, and the next one still loads page two
		page.onRefresh();
		footer.performClick();
		waitFor("the first page again", () -> merchants(list).size() == 10);
		// and a refresh while page two loads is dropped too, so no page comes twice
		footer.performClick();
		page.onRefresh();
		waitFor("the second page", () -> merchants(list).size() == 11);
		assertTrue(merchants(list).get(10), merchants(list).get(10).startsWith("宝华面店茶餐厅 "));
		// With every page loaded, a further click adds nothing.
		footer.performClick();
		settle(500);
		assertEquals(11, merchants(list).size());
	}
}
