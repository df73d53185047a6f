/*
 * Covers merchant search in HomeMarketSearchActivity, opened from tab 0's search bar and from tab
 * 2, and the search dialog in tab 1. search reopens the folded search bar when needed, types a key
 * and taps search. results waits until the list holds the expected number of merchants, because
 * the searches answer asynchronously. History lives in the app's database and is read back by a
 * second search screen. Voice input is driven by RecognizerDialog.setNextResult before each voice
 * button press.
 */
package com.pritero.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.ui.RecognizerDialog;
import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.ui.activity.market.HomeMainHotActivity;
import com.pritero.android.ui.activity.tradearea.HomeYouHuiActivity;
import com.pritero.android.ui.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Merchant search (HomeMarketSearchActivity) from tab 0 and tab 2, with its history and voice
 * input through the recognizer stand-in; and BaseSearchActivity's search dialog on tab 1.
 */
public class HomeMarketSearchActivityTest extends AppTest {

	/**
	 * No search history: the app's database handle, left open by an earlier test, still reads the
	 * tczss.db that AppTest has just replaced with a fresh one; it is closed so the app opens that.
	 * A city not located here.
	 */
	@Before
	public void freshStart() {
		if (ApplicationUtil.getManageData().mSQLiteDatabase != null) {
			ApplicationUtil.getManageData().mSQLiteDatabase.close();
		}
		ManageData.mConfigObject.sCity = "重庆";
		ManageData.mConfigObject.gpsCity = "";
		ManageData.mConfigObject.bIsVoice = false;
	}

	private static HomeMarketSearchActivity open(Intent intent) {
		assertEquals(HomeMarketSearchActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(HomeMarketSearchActivity.class, intent).setup().get();
	}

	/** The search screen as tab 0's search bar opens it. */
	private static HomeMarketSearchActivity openFromHomePage() {
		// The page is built on its own; only its search bar is used.
		HomeFristPageActivity page = Robolectric.buildActivity(HomeFristPageActivity.class).setup().get();
		page.findViewById(R.id.common_top_frist_page_title).performClick();
		return open(shadowOf(page).getNextStartedActivity());
	}

	/** Types the key into the search bar (opening it from the key shown, if folded) and taps search. */
	private static void search(HomeMarketSearchActivity screen, String key) {
		// After a search the bar folds into search_def_text, which shows the last key; tapping
		// that opens the bar again.
		if (!shown(screen.findViewById(R.id.search_main_layout))) {
			screen.findViewById(R.id.search_def_text).performClick();
		}
		((EditText) screen.findViewById(R.id.search_main_text)).setText(key);
		screen.findViewById(R.id.search_main_btn).performClick();
	}

	private static List<String> merchants(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof MarketObject) {
				View row = list.getAdapter().getView(i, null, list);
				// Search result rows carry the name under nearby_title, not the home page's row
				// id.
				names.add(((TextView) row.findViewById(R.id.nearby_title)).getText().toString());
			}
		}
		return names;
	}

	private static List<String> results(HomeMarketSearchActivity screen, int count) {
		ListView list = (ListView) screen.findViewById(R.id.home_market_search_listview);
		// The count goes into the wait's message, so a timeout names the count that was expected.
		waitFor(count + " results", () -> merchants(list).size() == count);
		return merchants(list);
	}

	private static List<String> history(HomeMarketSearchActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.search_main_list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.search_history_title)).getText().toString());
		}
		return titles;
	}

	private static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	@Test
	public void searchFromTheHomePageFindsMerchantsPageByPage() {
		// Set after @Before's 重庆, because this city has more than one page of tea restaurants.
		ManageData.mConfigObject.sCity = "广州";
		HomeMarketSearchActivity screen = openFromHomePage();
		assertTrue(shown(screen.findViewById(R.id.search_main_layout)));

		search(screen, "茶餐厅");
		// A page holds 10 results.
		assertEquals(10, results(screen, 10).size());
		// After a search the bar folds and shows the key.
		assertEquals("茶餐厅", ((TextView) screen.findViewById(R.id.search_def_text)).getText().toString());
		View more = screen.findViewById(R.id.nearby_more_btn);
		// The more button's row is visible while more pages remain, and hidden once the last one
		// (11 results) is in.
		assertTrue(shown((View) more.getParent()));
		more.performClick();
		assertEquals("宝华面店茶餐厅", results(screen, 11).get(10));
		assertTrue(!shown((View) more.getParent()));
	}

	@Test
	public void pastSearchesAreSuggestedAndSearchedAgain() {
		HomeMarketSearchActivity first = openFromHomePage();
		search(first, "火锅");
		assertEquals(Arrays.asList("老码头火锅"), results(first, 1));
		search(first, "小面");
		assertEquals(Arrays.asList("花市豌杂面"), results(first, 1));

		// A new screen reads the saved keys, newest first.
		HomeMarketSearchActivity again = openFromHomePage();
		assertEquals(Arrays.asList("小面", "火锅"), history(again));
		((EditText) again.findViewById(R.id.search_main_text)).setText("火");
		// Typing narrows the suggestions to past keys that match what was typed.
		assertEquals(Arrays.asList("火锅"), history(again));
		ListView suggestions = (ListView) again.findViewById(R.id.search_main_list);
		// Tapping a suggestion searches it at once and folds the bar.
		suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
		assertEquals(Arrays.asList("老码头火锅"), results(again, 1));
		assertTrue(!shown(again.findViewById(R.id.search_main_layout)));
	}

	@Test
	public void emptyKeyIsNotSearchedAndUnknownOneFindsNothing() {
		HomeMarketSearchActivity screen = openFromHomePage();
		// A key of spaces is not searched: the bar stays open and nothing is saved to history.
		search(screen, "  ");
		assertTrue(shown(screen.findViewById(R.id.search_main_layout)));
		assertEquals(0, history(screen).size());

		search(screen, "不存在的店");
		// An unknown key shows the no-result view and hides the list.
		waitFor("the no-result text", () -> shown(screen.findViewById(R.id.home_market_search_no_info)));
		assertTrue(!shown(screen.findViewById(R.id.home_market_search_listview)));
	}

	@Test
	public void voiceSearchesFromTab2AndFromTheSearchScreen() {
		HomeMainHotActivity tab2 = Robolectric.buildActivity(HomeMainHotActivity.class).setup().get();
		tab2.findViewById(R.id.common_search_def_text).performClick();
		HomeMarketSearchActivity typed = open(shadowOf(tab2).getNextStartedActivity());
		assertTrue(shown(typed.findViewById(R.id.search_main_layout)));

		// The recognized text ends in a full stop, and the search it starts still finds the one 小面
		// merchant.
		RecognizerDialog.setNextResult("小面。");
		tab2.findViewById(R.id.common_search_btn_voice2).performClick();
		// The voice result arrives later; peek leaves the intent in place for the getNext below.
		waitFor("the spoken search", () -> shadowOf(tab2).peekNextStartedActivity() != null);
		HomeMarketSearchActivity spoken = open(shadowOf(tab2).getNextStartedActivity());
		assertEquals(Arrays.asList("花市豌杂面"), results(spoken, 1));

		RecognizerDialog.setNextResult("火锅");
		// Voice on the search screen itself searches in place, without a new screen, and the
		// folded bar shows the new key.
		spoken.findViewById(R.id.search_btn_voice2).performClick();
		waitFor("the second spoken search", () -> merchants((ListView) spoken.findViewById(R.id.home_market_search_listview))
				.equals(Arrays.asList("老码头火锅")));
		assertEquals("火锅", ((TextView) spoken.findViewById(R.id.search_def_text)).getText().toString());
	}

	@Test
	public void tab1SearchDialogSearchesByTypingAndByVoice() {
		// no category handed over from tab 0 (a fresh process)
		HomeYouHuiActivity.bTypeSkip = false;
		// The other tab 1 statics are reset too, so the list is not filtered by anything an
		// earlier test left.
		HomeYouHuiActivity.iTypeCatVal = 0;
		HomeYouHuiActivity.needVip = 0;
		HomeYouHuiActivity tab1 = Robolectric.buildActivity(HomeYouHuiActivity.class).setup().get();
		// a search is taken only once a list load in progress (a city change loads all) is over
		waitFor("tab 1 to settle", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		tab1.findViewById(R.id.common_top_post_btn).performClick();
		// The same dialog object is shown again by the second tap below, so this reference still
		// works.
		Dialog dialog = tab1.mCustomDialogSearch;
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.search_main_text)).setText("火锅");
		dialog.findViewById(R.id.search_main_btn).performClick();
		// The dialog closes once a search is sent.
		assertTrue(!dialog.isShowing());
		// At least two coupons, since allContain alone would hold for an empty list.
		waitFor("the coupons of 火锅", () -> coupons(tab1).size() >= 2 && allContain(coupons(tab1), "火锅"));

		tab1.findViewById(R.id.common_top_post_btn).performClick();
		RecognizerDialog.setNextResult("星光");
		dialog.findViewById(R.id.search_btn_voice2).performClick();
		waitFor("the coupons of 星光", () -> coupons(tab1).equals(Arrays.asList("星光KTV欢唱100元券")));
		// A voice search keeps its recognized text as the key.
		assertEquals("星光", tab1.mSearchKey);
	}

	private static List<String> coupons(HomeYouHuiActivity tab1) {
		// The pull-to-refresh view wraps the ListView that holds the coupons.
		ListView list = ((PullToRefreshListView) tab1.findViewById(R.id.common_list_view_show)).getRefreshableView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only CashCouponObject items count; other items in the adapter are skipped.
			if (list.getAdapter().getItem(i) instanceof CashCouponObject) {
				names.add(((CashCouponObject) list.getAdapter().getItem(i)).sTitle);
			}
		}
		return names;
	}

	/**
	 * Returns true for an empty list.
	 */
	private static boolean allContain(List<String> names, String key) {
		for (String name : names) {
			if (!name.contains(key)) {
				return false;
			}
		}
		return true;
	}
}
