/*
 * Drives a logged-in public account through its screens under Robolectric. Each test starts from
 * the home screen that logIn reaches, clicks real views, waits on asynchronous loads with waitFor,
 * and then checks both the text shown and the rows the server holds. openProfile, pickTime and
 * contextMenu hold the gestures the tests share. They open the profile once its values have
 * loaded, set a time in a picker, and choose an item from a row's long-press menu.
 */
package com.pritero.android.ui.activity.gongzhong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.ProductObject;
import com.pritero.android.data.object.user.NoticeObject;
import com.pritero.android.ui.activity.UserLoginNewActivity;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

/** A public account logged in: its profile with open days and hours, its notices, its album. */
public class GongZhongAccountTest extends AppTest {

	/**
	 * Home screen reached by logIn before each test; most tests open their screens from its
	 * entries.
	 */
	private GongZhongHomeActivity home;

	/** Logs in as jfb_gz on the login screen, with the public-account choice made there before. */
	@Before
	public void logIn() {
		// Set before the login screen starts so that it opens in public-account mode, which the
		// title check confirms.
		ManageData.mConfigObject.mLastLoginType = 3;
		UserLoginNewActivity login = start(UserLoginNewActivity.class, null);
		assertEquals("公众号登录", text(login, R.id.common_top_title));
		((EditText) login.findViewById(R.id.user_account)).setText("jfb_gz");
		((EditText) login.findViewById(R.id.user_pwd)).setText("123456");
		login.findViewById(R.id.user_login_new_btn).performClick();
		// The login request answers asynchronously, and the next screen is started only after
		// that, so the started intent is awaited before next reads it.
		waitFor("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
		home = start(GongZhongHomeActivity.class, next(login, GongZhongHomeActivity.class));
		// After login the config records login type 3, the same value chosen before the screen
		// opened.
		assertEquals(3, ManageData.mConfigObject.iLoginType);
		// The title is filled by a later load of the account, so an empty title means that load
		// has not arrived yet.
		waitFor("the account", () -> text(home, R.id.gong_zhong_home_title).length() > 0);
		assertEquals("解放碑商圈管委会", text(home, R.id.gong_zhong_home_title));
		assertEquals("营业时间：09:00-17:30", text(home, R.id.gong_zhong_home_open_time));
	}

	/**
	 * Edits the open days and hours, saves them and checks the stored row. It then reopens the
	 * profile to see the saved values come back, including where the time picker opens.
	 */
	@Test
	public void profileKeepsOpenDaysAndHours() {
		GongZhongInfoActivity info = openProfile();
		assertEquals("解放碑商圈管委会", text(info, R.id.gong_zhong_info_title));
		// The start time shows as HH:mm before any picking, while it is saved as HH:mm:ss below.
		assertEquals("09:00", text(info, R.id.gong_zhong_info_select_start_time));

		// Open days: Monday off, Saturday on.
		info.findViewById(R.id.gong_zhong_info_select_day).performClick();
		Dialog days = ShadowDialog.getLatestDialog();
		ListView dayList = (ListView) days.findViewById(R.id.custom_choice_day_listview);
		// The dialog's rows are added after it shows, and all seven, one per weekday, must exist
		// before rows 0 and 5 can be clicked.
		waitFor("the days", () -> dayList.getChildCount() == 7);
		// A click toggles a day. Starting from Monday to Friday open, toggling row 0 (Monday) and
		// row 5 (Saturday) leaves Tuesday to Saturday, as the next assert expects.
		dayList.getChildAt(0).findViewById(R.id.custom_choice_day_layout).performClick();
		dayList.getChildAt(5).findViewById(R.id.custom_choice_day_layout).performClick();
		days.findViewById(R.id.custom_choice_day_post_btn).performClick();
		assertEquals("周二,周三,周四,周五,周六", text(info, R.id.gong_zhong_info_select_day));

		// Hours, from pickers that open at the hours shown.
		pickTime(info, R.id.gong_zhong_info_select_start_time, 9, 0, 8, 30);
		pickTime(info, R.id.gong_zhong_info_select_end_time, 17, 30, 20, 0);
		// After a pick the field shows seconds, in the same HH:mm:ss form the server stores.
		assertEquals("08:30:00", text(info, R.id.gong_zhong_info_select_start_time));
		info.findViewById(R.id.common_top_post_btn).performClick();
		// The profile closes itself once the save request has answered.
		waitFor("the saved profile", info::isFinishing);
		assertEquals("修改成功，等待审核后生效", ShadowToast.getTextOfLatestToast());
		// The saved values reach row 0 of publics as the comma-joined day names and HH:mm:ss
		// times.
		Map<String, Object> row = server.rows("publics").get(0);
		assertEquals("周二,周三,周四,周五,周六", row.get("week"));
		assertEquals("08:30:00", row.get("server_start"));
		assertEquals("20:00:00", row.get("server_end"));

		// Reopened after the save, the profile must show the saved days.
		GongZhongInfoActivity again = openProfile();
		assertEquals("周二,周三,周四,周五,周六", text(again, R.id.gong_zhong_info_select_day));
		// Picking 8:30 again only checks where the picker opens: the stored 08:30:00 must come
		// back as hour 8, minute 30.
		pickTime(again, R.id.gong_zhong_info_select_start_time, 8, 30, 8, 30);
	}

	/** On a short screen the day list shows only some rows; confirming keeps every open day. */
	@Test
	@Config(qualifiers = "w470dp-h200dp-land")
	public void openDaysAreReadInFullOnAShortScreen() {
		GongZhongInfoActivity info = openProfile();
		// Monday to Friday is the account's starting set of open days.
		assertEquals("周一,周二,周三,周四,周五", text(info, R.id.gong_zhong_info_select_day));
		info.findViewById(R.id.gong_zhong_info_select_day).performClick();
		Dialog days = ShadowDialog.getLatestDialog();
		ListView dayList = (ListView) days.findViewById(R.id.custom_choice_day_listview);
		waitFor("the days", () -> dayList.getChildCount() > 0);
		// Fewer than seven row views exist on a 200dp-high screen, so the text set on confirm has
		// to cover days whose rows have no view. The count is the assert's message.
		assertTrue(String.valueOf(dayList.getChildCount()), dayList.getChildCount() < 7);
		days.findViewById(R.id.custom_choice_day_post_btn).performClick();
		assertEquals("周一,周二,周三,周四,周五", text(info, R.id.gong_zhong_info_select_day));
	}

	/**
	 * Adds a notice after an empty one is refused, lists the account's own notices, edits one
	 * through its context menu and deletes another.
	 */
	@Test
	public void noticesAreAddedEditedAndDeleted() {
		home.findViewById(R.id.gong_zhong_home_gonggao_add_layout).performClick();
		GongZhongNoticeAddActivity add = start(GongZhongNoticeAddActivity.class, next(home, GongZhongNoticeAddActivity.class));
		assertEquals("发布公告", text(add, R.id.common_top_title));
		// Posting with no content gets the toast that asks for it.
		add.findViewById(R.id.common_top_post_btn).performClick();
		assertEquals("请输入公告内容", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.notice_add_content)).setText("周末商圈停车场免费开放。");
		add.findViewById(R.id.common_top_post_btn).performClick();
		waitFor("the new notice", add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The table holds four rows while the list below shows three notices, so it also holds a
		// row the account's list leaves out.
		assertEquals(4, server.rows("public_notices").size());

		// The account's own notices, newest first.
		home.findViewById(R.id.gong_zhong_home_gonggao_manage_layout).performClick();
		GongZhongNoticeListActivity notices = start(GongZhongNoticeListActivity.class, next(home, GongZhongNoticeListActivity.class));
		ListView list = (ListView) notices.findViewById(R.id.common_list_view_show).findViewById(android.R.id.list);
		// Waiting for more than one item skips the state where only the footer is there.
		waitFor("the own notices", () -> list.getAdapter().getCount() > 1);
		assertEquals(4, list.getAdapter().getCount()); // three notices and the footer
		assertEquals("周末商圈停车场免费开放。", content(list, 0));

		// Row 1 is the older notice about office hours, and item 0 of its menu opens the edit
		// screen for it.
		contextMenu(list, 1, 0); // edit
		GongZhongNoticeAddActivity edit = start(GongZhongNoticeAddActivity.class, next(notices, GongZhongNoticeAddActivity.class));
		assertEquals("修改公告", text(edit, R.id.common_top_title));
		// The edit screen loads the notice's content asynchronously after it opens.
		waitFor("the notice to edit", () -> text(edit, R.id.notice_add_content).length() > 0);
		assertEquals("管委会办公时间调整为工作日9:00至17:30。", text(edit, R.id.notice_add_content));
		((EditText) edit.findViewById(R.id.notice_add_content)).setText("管委会办公时间调整为工作日8:30至17:30。");
		edit.findViewById(R.id.common_top_post_btn).performClick();
		waitFor("the edited notice", edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The list reloads after the edit: it still has four items, with the new text at row 1.
		waitFor("the list again", () -> list.getAdapter().getCount() == 4
				&& "管委会办公时间调整为工作日8:30至17:30。".equals(content(list, 1)));

		// Row 2 holds the notice with id 1, and item 1 of its menu deletes it; the toast marks the
		// end of the request.
		contextMenu(list, 2, 1); // delete
		waitFor("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, server.rows("public_notices").size());
		// Checks by id that the deleted notice is the one gone, not just that the count dropped.
		// Ids are compared as text.
		for (Map<String, Object> notice : server.rows("public_notices")) {
			assertFalse(notice.toString(), "1".equals(String.valueOf(notice.get("id"))));
		}
		// Two notices and the footer remain.
		waitFor("the list without it", () -> list.getAdapter().getCount() == 3);
	}

	/** An edit whose notice could not be loaded still modifies that notice and posts no new one. */
	@Test
	public void anEditWhoseNoticeFailedToLoadStillModifiesIt() throws Exception {
		// With http.proxyPort pointed at a port whose socket the try block has already closed, the
		// notice's load is expected to fail, as the toast wait below shows.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		// The screen is started straight from an intent with only the id extra; the id alone puts
		// it in edit mode, as the title shows.
		GongZhongNoticeAddActivity edit = start(GongZhongNoticeAddActivity.class, new Intent().putExtra("id", "2"));
		assertEquals("修改公告", text(edit, R.id.common_top_title));
		waitFor("the failed load", () -> ShadowToast.getTextOfLatestToast() != null);
		// Called after the failed load so the post below reaches the server and succeeds.
		server.proxyOn();
		((EditText) edit.findViewById(R.id.notice_add_content)).setText("管委会办公时间调整为工作日8:30至17:30。");
		edit.findViewById(R.id.common_top_post_btn).performClick();
		waitFor("the edited notice", edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Still three rows: the post changed notice 2, at index 1, instead of adding a fourth.
		assertEquals(3, server.rows("public_notices").size());
		assertEquals("管委会办公时间调整为工作日8:30至17:30。", server.rows("public_notices").get(1).get("content"));
	}

	/**
	 * Opens the album from home, deletes the first of its two pictures through its context menu
	 * and checks the one left.
	 */
	@Test
	public void albumPictureIsDeleted() {
		home.findViewById(R.id.gong_zhong_home_image_manage_layout).performClick();
		// The album's start intent appears asynchronously, so it is awaited before next reads it.
		waitFor("the album", () -> shadowOf(home).peekNextStartedActivity() != null);
		GongZhongImageActivity album = start(GongZhongImageActivity.class, next(home, GongZhongImageActivity.class));
		assertEquals("管理图库", text(album, R.id.common_top_title));
		GridView pictures = (GridView) album.findViewById(R.id.user_business_product_manage_gridview);
		waitFor("the pictures", () -> pictures.getChildCount() == 2);
		assertEquals(View.VISIBLE, album.findViewById(R.id.user_business_product_all_info).getVisibility());
		// Item 1 of the picture's menu deletes it; the deletion shows as the lowers table reaching
		// four rows.
		contextMenu(pictures, 0, 1); // delete
		waitFor("the deletion", () -> server.rows("lowers").size() == 4);
		waitFor("the album without it", () -> pictures.getCount() == 1);
		// Grid items are ProductObject entries, and the one left must be 服务大厅.
		assertEquals("服务大厅", ((ProductObject) pictures.getItemAtPosition(0)).sTitle);
	}

	/**
	 * With a login key the server refuses, opening the profile closes it, logs the app out and
	 * leaves the stored start time at 09:00.
	 */
	@Test
	public void expiredLoginClosesTheProfile() {
		// Replacing the key after login makes the profile's first request carry a key the server
		// answers as expired.
		ManageData.mConfigObject.sLoginKey = "expired";
		home.findViewById(R.id.gong_zhong_home_info_layout).performClick();
		GongZhongInfoActivity info = start(GongZhongInfoActivity.class, next(home, GongZhongInfoActivity.class));
		waitFor("the refusal", info::isFinishing);
		assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(ManageData.mConfigObject.bIsLogin);
		assertEquals("09:00", server.rows("publics").get(0).get("server_start"));
	}

	/**
	 * Returns the profile once its end-time field is filled, which the tests take as the sign that
	 * the account's values have loaded.
	 */
	private GongZhongInfoActivity openProfile() {
		home.findViewById(R.id.gong_zhong_home_info_layout).performClick();
		GongZhongInfoActivity info = start(GongZhongInfoActivity.class, next(home, GongZhongInfoActivity.class));
		waitFor("the profile", () -> text(info, R.id.gong_zhong_info_select_end_time).length() > 0);
		return info;
	}

	/** Opens a time picker, checks where it starts, picks a time and confirms it. */
	private static void pickTime(Activity screen, int field, int hour, int minute, int newHour, int newMinute) {
		screen.findViewById(field).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		ShadowTimePickerDialog shown = shadowOf(picker);
		// Hour and minute are compared as unpadded text, so 9:00 is passed as 9, 0 and reads 9:0
		// on both sides.
		assertEquals(hour + ":" + minute, shown.getHourOfDay() + ":" + shown.getMinute());
		// updateTime changes the picker's values, and the positive button hands them to the
		// screen, whose field the callers then read.
		picker.updateTime(newHour, newMinute);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static String content(ListView list, int position) {
		// Reads the content from the adapter's item, not a row view, so it works for any position.
		return ((NoticeObject) list.getAdapter().getItem(position)).sContent;
	}

	/** Long-presses a row and picks an item of its context menu. */
	private static void contextMenu(AbsListView list, int position, int item) {
		// getChildAt counts only rows that have views, from the first visible one. For example,
		// position 2 with row 1 first on screen is child 1.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// showContextMenuForChild gives true only when a menu was opened for the row; here that
		// menu is an AlertDialog.
		assertTrue(list.showContextMenuForChild(row));
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView items = ((AlertDialog) menu).getListView();
		// A fresh view of the menu item is built only to pass to performItemClick, with position
		// and id both set to the item index.
		items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
	}
}
