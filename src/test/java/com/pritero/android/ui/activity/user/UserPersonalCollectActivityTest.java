/*
 * Tests the 个人收藏 screen reached from 我的. Its first tab lists the saved shops from the backend, two
 * on the first page with a footer row for more. Tapping a shop opens it and a long press removes
 * it. The second tab lists the local search history ten entries at a time with a more button;
 * tapping an entry reruns the search and a long press deletes it. Setup empties the local history
 * after reopening the database so that it reads the current file. Two helpers read the items an
 * adapter holds and drive the long-press context menu.
 */
package com.pritero.android.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.model.SearchHistoryModel;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.data.object.SearchHistoryObject;
import com.pritero.android.ui.activity.HomeMarketSearchActivity;
import com.pritero.android.ui.activity.HomeNearbyContentActivity;
import com.pritero.android.ui.util.ApplicationUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的 → 个人收藏: the saved shops (backend) and the search history (local), each paged and deletable. */
public class UserPersonalCollectActivityTest extends AppTest {

	@Before
	public void emptyHistory() throws Exception {
		ManageData.mConfigObject.mNeedReflesh = false;
		// A handle kept open from an earlier test may hold a file since replaced: the app's next
		// open then reads the file there is now.
		ApplicationUtil.getManageData().openSqlite();
		ApplicationUtil.getManageData().closeSqlite();
		SearchHistoryModel.clearAllHistory(-1);
	}

	private static UserPersonalCollectActivity openFromMine() {
		// The screen is opened through 我的's row so it gets the Intent the app really sends.
		// visible() attaches its window, which the long-press helper needs.
		UserHomeNewActivity mine = Robolectric.buildActivity(UserHomeNewActivity.class).setup().get();
		mine.findViewById(R.id.user_notic_show).performClick();
		Intent intent = shadowOf(mine).getNextStartedActivity();
		return Robolectric.buildActivity(UserPersonalCollectActivity.class, intent).setup().visible().get();
	}

	/** The titles a list shows (shops or history entries), in order. */
	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Items of other types, such as header or footer rows, add nothing.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof MarketObject) {
				out.add(((MarketObject) item).sTitle);
			} else if (item instanceof SearchHistoryObject) {
				out.add(((SearchHistoryObject) item).sTitle);
			}
		}
		return out;
	}

	/** Long-presses the row at a position and chooses the context menu's only entry. */
	private static void longPressAndChoose(ListView list, int position, String entry) {
		// The list has no size in the test, so it is measured and laid out at 480 by 4000 pixels
		// to create its row views. getChildAt then finds the row by its offset from the first
		// visible position.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView entries = menu.getListView();
		// The menu's first entry must be the expected one, and clicking position 0 chooses it.
		assertEquals(entry, entries.getAdapter().getItem(0).toString());
		entries.performItemClick(null, 0, 0);
	}

	@Test
	public void savedShopsArePagedOpenedAndDeleted() throws Exception {
		logIn(1, "13800138000", "123456");
		// Saving one more shop through the API before opening gives the user three saved shops,
		// one more than the first page shows.
		new URL("http://www.api-host.example/api.php?h=api_user_collect/add&companyid=2&loginkey="
				+ ManageData.mConfigObject.sLoginKey).openStream().close();
		UserPersonalCollectActivity collect = openFromMine();
		ListView shops = (ListView) collect.findViewById(R.id.user_market_saved_list);
		waitFor("the first page", () -> titles(shops).size() == 2);
		assertEquals(Arrays.asList("老码头火锅", "星光KTV"), titles(shops));
		// The notice count follows the saved shops and is 3 after the addition.
		assertEquals(3, ManageData.mConfigObject.sUserNotice);

		// The list's footer loads the next page of saved shops.
		shops.getAdapter().getView(shops.getAdapter().getCount() - 1, null, shops).performClick();
		waitFor("the second page", () -> titles(shops).size() == 3);
		assertEquals(Arrays.asList("老码头火锅", "星光KTV", "花市豌杂面"), titles(shops));

		// Position 1 is the first shop because the item before it is no shop, which titles skips.
		shops.performItemClick(null, 1, 0);
		Intent shop = shadowOf(collect).getNextStartedActivity();
		assertEquals(HomeNearbyContentActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("老码头火锅", ((MarketObject) shop.getSerializableExtra("item")).sTitle);

		// With the same offset, position 2 is the second shop, so the first and third remain.
		longPressAndChoose(shops, 2, "取消收藏");
		waitFor("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("老码头火锅", "花市豌杂面"), titles(shops));
		List<String> saved = new ArrayList<String>();
		for (Map<String, Object> row : server.rows("user_collects")) {
			saved.add(row.get("cid").toString());
		}
		// The stored rows confirm the deletion on the backend, not only in the list.
		assertEquals(Arrays.asList("1", "2"), saved);
	}

	@Test
	public void searchHistoryIsPagedReusedAndDeleted() {
		// Twelve entries are added oldest first, so the screen shows them newest first.
		for (int i = 1; i <= 12; i++) {
			SearchHistoryObject entry = new SearchHistoryObject();
			entry.sTitle = "火锅" + i;
			entry.sUrl = "";
			entry.sIcon = "";
			entry.sType = "1";
			SearchHistoryModel.addHistory(entry);
		}
		logIn(1, "13800138000", "123456");
		UserPersonalCollectActivity collect = openFromMine();
		RadioGroup tabs = (RadioGroup) collect.findViewById(R.id.user_act_change_group);
		waitFor("the saved shops", () -> titles((ListView) collect.findViewById(R.id.user_market_saved_list)).size() == 2);
		tabs.getChildAt(1).performClick();
		ListView history = (ListView) collect.findViewById(R.id.user_search_listview);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(View.GONE, collect.findViewById(R.id.user_market_saved_list).getVisibility());
		List<String> newest = new ArrayList<String>();
		// The first page holds ten entries: 火锅12 down to 火锅3.
		for (int i = 12; i >= 3; i--) {
			newest.add("火锅" + i);
		}
		assertEquals(newest, titles(history));

		View more = collect.findViewById(R.id.nearby_more_btn);
		assertEquals(View.VISIBLE, more.getVisibility());
		// More appends the last two entries and hides itself, since nothing is left to load.
		more.performClick();
		newest.add("火锅2");
		newest.add("火锅1");
		assertEquals(newest, titles(history));
		assertEquals(View.GONE, more.getVisibility());

		// Here position 0 is the newest entry, because the history list has no leading row. Its
		// title goes to the search screen as the url extra.
		history.performItemClick(null, 0, 0);
		Intent search = shadowOf(collect).getNextStartedActivity();
		assertEquals(HomeMarketSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("火锅12", search.getStringExtra("url"));

		// Counting from 火锅12, positions 0 to 7 run 12, 11, 10, 9, 8, 7, 6, 5, so the entry deleted
		// is 火锅5.
		longPressAndChoose(history, 7, "删除该浏览记录");
		assertEquals(11, titles(history).size());
		assertTrue(!titles(history).contains("火锅5"));
		List<String> stored = new ArrayList<String>();
		// One page of 20 covers all the remaining entries, and the stored order must match the
		// shown order.
		for (SearchHistoryObject entry : SearchHistoryModel.getAllList(1, 20)) {
			stored.add(entry.sTitle);
		}
		assertEquals(titles(history), stored);
	}

	@Test
	public void emptyListsShowTheirNotices() {
		// This account has no saved shops, so the shop tab shows its empty notice instead of the
		// list.
		logIn(1, "13900139000", "654321");
		UserPersonalCollectActivity collect = openFromMine();
		waitFor("the empty notice", () -> collect.findViewById(R.id.market_no_info).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, collect.findViewById(R.id.user_market_saved_list).getVisibility());

		((RadioGroup) collect.findViewById(R.id.user_act_change_group)).getChildAt(1).performClick();
		assertEquals(View.VISIBLE, collect.findViewById(R.id.search_no_info).getVisibility());
		assertEquals(View.GONE, collect.findViewById(R.id.user_search_listview).getVisibility());
		// Switching tabs also hides the other tab's notice.
		assertEquals(View.GONE, collect.findViewById(R.id.market_no_info).getVisibility());
	}
}
