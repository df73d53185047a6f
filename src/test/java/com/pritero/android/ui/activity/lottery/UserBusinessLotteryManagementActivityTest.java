/*
 * Tests merchant 1's prize draws from the merchant centre. merchant logs in as that shop and sets
 * its city and position. It also clears the two adapters' static row lists, which would otherwise
 * keep rows from an earlier test, and mounts external storage with the image folder so a photo can
 * be picked. draws opens the management list and waits for the open tab's rows. tap, tab, back and
 * valueAndRadius drive the list, its tabs, the result hand-back and the add form's radius menu.
 * The tests check both the list and the server's prizes rows.
 */
package com.pritero.android.ui.activity.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.BusinessLotteryWinnerAdapter;
import com.pritero.android.data.adapter.LotteryManagementAdapter;
import com.pritero.android.ui.activity.business.UserBusinessHomeActivity;
import com.pritero.android.ui.util.Constants;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Merchant 1 runs its prize draws from the older merchant centre (started by intent): creates
 * one with a photo, edits a draft (which publishes it), deletes one, and sees a drawn one's winners.
 */
public class UserBusinessLotteryManagementActivityTest extends AppTest {

	@Before
	public void merchant() throws Exception {
		// A fresh process starts with the lists' static rows empty.
		LotteryManagementAdapter.mList.clear();
		BusinessLotteryWinnerAdapter.mList.clear();
		// Photo picking needs mounted external storage and an existing image folder under
		// Constants.SDCARD_IMG_PATH.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Constants.SDCARD_IMG_PATH).mkdirs();
		ManageData.mConfigObject.sCity = "重庆";
		ManageData.mConfigObject.gpsCity = "";
		ManageData.mConfigObject.longitude = "106.5772";
		ManageData.mConfigObject.latitude = "29.5590";

		// Log in as lmt_hotpot with login type 2; the centre must then show that shop's name.
		logIn(2, "lmt_hotpot", "123456");
	}

	/** The merchant centre → 抽奖管理, once the open draws are listed. */
	private static UserBusinessLotteryManagementActivity draws(int open) {
		// The older merchant centre is built without an intent; it is used only once the shop name
		// has loaded, so the shop's data is in place.
		UserBusinessHomeActivity home = Robolectric.buildActivity(UserBusinessHomeActivity.class).setup().get();
		waitFor("the shop", () -> text(home, R.id.user_name).equals("老码头火锅"));
		home.findViewById(R.id.user_business_management_lottery).performClick();
		UserBusinessLotteryManagementActivity draws = start(home, UserBusinessLotteryManagementActivity.class);
		waitFor("the open draws", () -> rows(draws) == open);
		return draws;
	}

	/**
	 * Asserts that the next started activity is the expected screen, then builds that screen from
	 * the same intent.
	 */
	private static <T extends Activity> T start(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.user_business_lottery_list_view);
	}

	private static int rows(Activity a) {
		ListView list = list(a);
		// Footer views are subtracted, so an empty tab counts as 0.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String title(Activity a, int position) {
		ListView list = list(a);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.business_lottery_item_title))
				.getText().toString();
	}

	/** Taps a draw and, in its menu, the entry (0 edit, 1 delete). */
	private static void tap(Activity a, int position, int entry) {
		ListView list = list(a);
		// A tap opens a menu dialog rather than a screen, and the entry is then clicked through
		// the latest alert dialog's shadow.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
	}

	/** Hands a screen's result back to the list, as Android does when the screen closes. */
	private static void back(Activity list, Activity screen) {
		assertTrue(screen.isFinishing());
		// The screen's own intent is passed as the request, so the list receives the result code
		// and data the screen set before finishing.
		shadowOf(list).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static void tab(UserBusinessLotteryManagementActivity draws, int button, int count) {
		draws.findViewById(button).performClick();
		waitFor("the tab's draws", () -> rows(draws) == count);
	}

	/** Types the prize's value and picks a radius from the menu the value's tier gives (once the tiers are in). */
	private static void valueAndRadius(Activity add, String value, int radius) {
		// The whole sequence is retried inside the wait. The price is cleared and retyped on each
		// try, so the menu is rebuilt for the value once the tiers have arrived.
		waitFor("the radius menu", () -> {
			type(add, R.id.business_lottery_add_price, "");
			type(add, R.id.business_lottery_add_price, value);
			add.findViewById(R.id.company_lottey_edit_destance_view).performClick();
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return menu != null && menu.isShowing();
		});
		ListView radii = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		// The radius index selects a row in the popup's list: 4 gives 1000米 for the value 88, as
		// the first test asserts.
		radii.performItemClick(radii.getAdapter().getView(radius, null, radii), radius, radius);
	}

	private Map<String, Object> prize(int id) {
		for (Map<String, Object> p : server.rows("prizes")) {
			if (String.valueOf(p.get("id")).equals("" + id)) {
				return p;
			}
		}
		return null;
	}

	@Test
	public void createADrawWithAPhoto() throws Exception {
		UserBusinessLotteryManagementActivity draws = draws(1);
		assertEquals("老码头火锅双人套餐", title(draws, 0));
		draws.findViewById(R.id.business_lottery_list_add_btn).performClick();
		UserBusinessLotteryAddActivity add = start(draws, UserBusinessLotteryAddActivity.class);
		pickPhotoCutToTemp(add, R.id.business_lottery_add_img_old);
		type(add, R.id.business_lottery_add_title, "老码头火锅毛肚一份");
		valueAndRadius(add, "88", 4);
		assertEquals("1000米", text(add, R.id.company_lottey_edit_destance_view));
		type(add, R.id.business_lottery_add_num, "8");
		chooseDateAndTime(add, R.id.business_lottery_add_end_time, 2031, 1, 15, 20, 30);
		// The chosen date is shown without zero padding and with seconds, and it is stored in that
		// same form.
		assertEquals("2031-1-15 20:30:00", text(add, R.id.business_lottery_add_end_time));
		type(add, R.id.business_lottery_add_discript, "到店出示中奖记录兑换毛肚一份。");
		((CheckBox) add.findViewById(R.id.business_check_read)).setChecked(true);
		add.findViewById(R.id.business_add_lottery_post_btn).performClick();
		waitFor("the new draw", add::isFinishing);
		// The add screen finishes with result code 5, which back later hands to the list.
		assertEquals(5, shadowOf(add).getResultCode());

		// Prize ids up to 5 already exist, so the first new draw is expected to get id 6; the last
		// test relies on that id being absent.
		Map<String, Object> created = prize(6);
		assertEquals("老码头火锅毛肚一份", created.get("title"));
		assertEquals("88", created.get("price"));
		assertEquals("8", created.get("num"));
		assertEquals("1000", created.get("distance"));
		assertEquals("2031-1-15 20:30:00", created.get("end_time"));
		assertEquals("1", String.valueOf(created.get("bid")));
		assertEquals("渝中区解放碑八一路12号", created.get("address")); // the shop's, as the screen sends none
		// The one picked photo is stored as a one-element thumb list.
		assertEquals(1, ((List<?>) created.get("thumb")).size());

		back(draws, add);
		// After the result is handed back the list reloads, with the new draw first, ahead of the
		// older open one.
		waitFor("the open draws", () -> rows(draws) == 2);
		assertEquals("老码头火锅毛肚一份", title(draws, 0));
		assertEquals("老码头火锅双人套餐", title(draws, 1));
	}

	@Test
	public void editingADraftPublishesItAndAnOpenDrawCanBeDeleted() {
		UserBusinessLotteryManagementActivity draws = draws(1);
		// The third tab lists drafts; the only draft is prize 3.
		tab(draws, R.id.business_lottery_list_change_radio_button3, 1);
		assertEquals("老码头火锅代金券50元（草稿）", title(draws, 0));
		tap(draws, 0, 0);
		UserBusinessLotteryEditActivity edit = start(draws, UserBusinessLotteryEditActivity.class);
		waitFor("the draft", () -> text(edit, R.id.business_lottery_add_title).length() > 0);
		assertEquals("1000米", text(edit, R.id.company_lottey_edit_destance_view));
		// A draft's fields stay editable, unlike the open draw checked below.
		assertTrue("a draft's prize can still change", edit.findViewById(R.id.business_lottery_add_title).isEnabled());
		type(edit, R.id.business_lottery_add_title, "老码头火锅代金券50元");
		type(edit, R.id.business_lottery_add_num, "30");
		edit.findViewById(R.id.business_add_lottery_post_btn).performClick();
		waitFor("the saved draft", edit::isFinishing);
		assertEquals("老码头火锅代金券50元", prize(3).get("title"));
		assertEquals("30", prize(3).get("num"));
		// Saving an edited draft sets draft to 0, which moves prize 3 out of the drafts tab and
		// leaves that tab empty.
		assertEquals(0L, ((Number) prize(3).get("draft")).longValue());
		back(draws, edit);
		waitFor("no drafts left", () -> draws.findViewById(R.id.user_business_lottery_no_info).getVisibility() == View.VISIBLE);

		// The open tab now lists two draws: the published draft first, then prize 1 at position 1.
		tab(draws, R.id.business_lottery_list_change_radio_button1, 2);
		tap(draws, 1, 0);
		UserBusinessLotteryEditActivity running = start(draws, UserBusinessLotteryEditActivity.class);
		waitFor("the open draw", () -> text(running, R.id.business_lottery_add_title).length() > 0);
		assertFalse("an open draw's prize is fixed", running.findViewById(R.id.business_lottery_add_title).isEnabled());
		assertFalse(running.findViewById(R.id.business_lottery_add_price).isEnabled());

		// Entry 1 deletes, but only after the confirmation dialog naming the draw.
		tap(draws, 1, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除抽奖“老码头火锅双人套餐”吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the deletion only the published draft remains, and prize 1 is gone from the
		// server.
		waitFor("the deletion", () -> rows(draws) == 1 && title(draws, 0).equals("老码头火锅代金券50元"));
		assertNull(prize(1));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDrawnDrawShowsItsWinners() {
		UserBusinessLotteryManagementActivity draws = draws(1);
		// The second tab lists the one draw that has already been drawn.
		tab(draws, R.id.business_lottery_list_change_radio_button2, 1);
		ListView list = list(draws);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		UserBusinessLotteryWinnerActivity winners = start(draws, UserBusinessLotteryWinnerActivity.class);
		ListView people = winners.findViewById(R.id.user_business_lottery_winner_list_view);
		// The wait is on the adapter's static list, filled as the winners load; rows are then
		// built past any header views.
		waitFor("the winners", () -> BusinessLotteryWinnerAdapter.mList.size() == 2);
		View first = people.getAdapter().getView(people.getHeaderViewsCount(), null, people);
		View second = people.getAdapter().getView(people.getHeaderViewsCount() + 1, null, people);
		assertEquals("小明", ((TextView) first.findViewById(R.id.user_business_lottery_winner_uname)).getText().toString());
		assertEquals("13800138000", ((TextView) first.findViewById(R.id.user_business_lottery_winner_phone)).getText().toString());
		assertEquals("2024-02-05 10:26", ((TextView) first.findViewById(R.id.user_business_lottery_winner_del_time)).getText().toString());
		assertEquals("阿红", ((TextView) second.findViewById(R.id.user_business_lottery_winner_uname)).getText().toString());
		// The second winner has an empty time, so the field shows an empty string.
		assertEquals("", ((TextView) second.findViewById(R.id.user_business_lottery_winner_del_time)).getText().toString());
		assertEquals("老码头火锅新春福袋", ((TextView) winners.findViewById(R.id.business_lottery_winner_list_title)).getText().toString());
	}

	@Test
	public void aDrawNeedsAPhotoAValueUpTo50000AndToRunADay() throws Exception {
		UserBusinessLotteryManagementActivity draws = draws(1);
		draws.findViewById(R.id.business_lottery_list_add_btn).performClick();
		UserBusinessLotteryAddActivity add = start(draws, UserBusinessLotteryAddActivity.class);
		type(add, R.id.business_lottery_add_title, "老码头火锅毛肚一份");
		View post = add.findViewById(R.id.business_add_lottery_post_btn);
		post.performClick();
		// Without a photo the post is refused first, even though a title was typed.
		assertEquals("请至少添加一张奖品图片", ShadowToast.getTextOfLatestToast());
		pickPhotoCutToTemp(add, R.id.business_lottery_add_img_old);
		type(add, R.id.business_lottery_add_price, "60000");
		post.performClick();
		// A value over 50000 is refused once a photo is present.
		assertEquals("奖品价值不能超过50000元", ShadowToast.getTextOfLatestToast());
		// Radius index 0 is enough here, since only the end-time checks follow.
		valueAndRadius(add, "88", 0);
		type(add, R.id.business_lottery_add_num, "8");
		post.performClick();
		assertEquals("请设置抽奖结束时间", ShadowToast.getTextOfLatestToast());
		java.util.Calendar soon = java.util.Calendar.getInstance();
		// Calendar months count from 0 while the chooser takes 1 to 12, hence the plus one. Today
		// at 23:59 is always less than a day away.
		chooseDateAndTime(add, R.id.business_lottery_add_end_time, soon.get(java.util.Calendar.YEAR), soon.get(java.util.Calendar.MONTH) + 1,
				soon.get(java.util.Calendar.DAY_OF_MONTH), 23, 59);
		type(add, R.id.business_lottery_add_discript, "毛肚一份");
		post.performClick();
		// Unlike the earlier messages, this one is waited for rather than read right after the
		// click.
		waitFor("the answer", () -> "抽奖结束时间至少要在一天以后".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		// No prize 6 exists, so every refused post left the server unchanged.
		assertNull(prize(6));
	}
}
