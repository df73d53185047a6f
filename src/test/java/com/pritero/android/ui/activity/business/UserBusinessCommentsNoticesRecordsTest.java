/*
 * Tests merchant screens that read lists from the fake server: comment replies, the member list,
 * notices and spend records filtered by date. Several screens keep their data in static fields
 * (mNeedRefush, NoticeAdapter.mList, BusinessCollectAdapter.mBusinessCollectObjects). logIn
 * therefore resets them before each test; otherwise rows from an earlier test would add to the
 * counts. The helpers click an entry and return the intent it starts, read the ListView inside the
 * pull-to-refresh list, and count rows without its footer. Dates are picked through the shown
 * DatePickerDialog, whose months are zero-based.
 */
package com.pritero.android.ui.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.adapter.BusinessCollectAdapter;
import com.pritero.android.data.adapter.NoticeAdapter;
import com.pritero.android.tools.showimage.ImagePagerActivity;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.activity.lottery.UserBusinessCollectActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The merchant replies to comments, sees its members, reads notices and looks up spend records by date. */
public class UserBusinessCommentsNoticesRecordsTest extends AppTest {

	/** Logs in as merchant 1 on the login screen and opens the merchant centre it starts. */
	private UserBusinessHomeNewActivity logIn() {
		// a fresh process: the screens' shared lists are empty and the comments load on first show
		UserBusinessCommentManagementActivity.mNeedRefush = true;
		NoticeAdapter.mList.clear();
		BusinessCollectAdapter.mBusinessCollectObjects.clear();
		// Merchant login (type 2); the merchant centre is built from the screen the login starts.
		UserLoginNewActivity login = logIn(2, "lmt_hotpot", "123456");
		UserBusinessHomeNewActivity home = Robolectric
				.buildActivity(UserBusinessHomeNewActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		waitFor("the shop's info", () -> text(home, R.id.business_name).equals("老码头火锅"));
		return home;
	}

	private static Intent click(Activity from, int entry) {
		from.findViewById(entry).performClick();
		// null when the click started nothing.
		return shadowOf(from).getNextStartedActivity();
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.common_list_view_show)).getRefreshableView();
	}

	private static int rows(Activity a) {
		// The adapter's count includes the "more" footer, which is taken off.
		return list(a).getAdapter().getCount() - list(a).getFooterViewsCount();
	}

	private static View row(Activity a, int position) {
		// A null convertView makes a fresh row view, so a row reflects the data at the time of the
		// call.
		return list(a).getAdapter().getView(position, null, list(a));
	}

	private static String rowText(Activity a, int position, int id) {
		return ((TextView) row(a, position).findViewById(id)).getText().toString();
	}

	/** Whether a comment row shows its reply button (it and every view around it in the row visible). */
	private static boolean replyShown(View row) {
		// Walks up from the reply button until it reaches the row. Any hidden view on the way
		// means the button is not shown, while the row's own visibility is not checked. The button
		// must sit inside the row, or the walk runs past it.
		for (View v = row.findViewById(R.id.market_comment_list_item_btn); v != row; v = (View) v.getParent()) {
			if (v.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void replyToAComment() {
		ActivityController<UserBusinessCommentManagementActivity> screen = Robolectric
				.buildActivity(UserBusinessCommentManagementActivity.class, click(logIn(), R.id.user_business_comment_management)).setup();
		UserBusinessCommentManagementActivity comments = screen.get();
		// Three unanswered comments are listed first.
		waitFor("the unanswered comments", () -> rows(comments) == 3);
		assertEquals("包间空调不太凉。", rowText(comments, 1, R.id.market_comment_list_item_because));
		assertTrue(replyShown(row(comments, 1)));

		row(comments, 1).findViewById(R.id.market_comment_list_item_btn).performClick();
		UserBusinessCommentReplyActivity reply = Robolectric
				.buildActivity(UserBusinessCommentReplyActivity.class, shadowOf(comments).getNextStartedActivity()).setup().get();
		// An empty reply is refused with a toast, and the screen stays open.
		reply.findViewById(R.id.common_top_post_btn).performClick();
		assertEquals("请输入您要回复的内容", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.comment_reply_content)).setText("空调已经检修好了，欢迎再来");
		reply.findViewById(R.id.common_top_post_btn).performClick();
		waitFor("the reply", reply::isFinishing);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// The comment at list row 1 is stored at index 2 of coupon_comments, where the answer
		// lands.
		Map<String, Object> answered = server.rows("coupon_comments").get(2);
		assertEquals("空调已经检修好了，欢迎再来", answered.get("answer"));

		// Pausing and resuming reloads the list: the answered comment leaves the unanswered tab,
		// so 3 drops to 2.
		screen.pause().resume();
		waitFor("the comments still unanswered", () -> rows(comments) == 2);
		comments.findViewById(R.id.common_radio_group_change_button2).performClick();
		waitFor("the answered comments", () -> rows(comments) == 1);
		assertEquals("店家回复：空调已经检修好了，欢迎再来", rowText(comments, 0, R.id.market_comment_list_item_answer));
		// Answered rows keep the reply button, or one of its parents, hidden.
		assertFalse(replyShown(row(comments, 0)));
	}

	@Test
	public void membersList() {
		UserBusinessHomeNewActivity home = logIn();
		assertEquals("2", text(home, R.id.user_business_member));
		UserBusinessMemberActivity members = Robolectric
				.buildActivity(UserBusinessMemberActivity.class, click(home, R.id.user_business_member_list_num)).setup().get();
		waitFor("the members", () -> rows(members) == 2);
		assertEquals("小明", rowText(members, 0, R.id.memeber_nick_name));
		assertEquals("13800138000", rowText(members, 0, R.id.memeber_link_phone));
		assertEquals("阿红", rowText(members, 1, R.id.memeber_nick_name));
	}

	@Test
	public void noticesAndANoticesPage() {
		UserBusinessHomeNewActivity home = logIn();
		// The count of 3 is the 2 pushed notices plus 1 announcement, seen on the two tabs below.
		assertEquals("3", text(home, R.id.user_business_notice_list_num));
		UserBusinessNoticeActivity notices = Robolectric
				.buildActivity(UserBusinessNoticeActivity.class, click(home, R.id.user_business_notice_list)).setup().get();
		waitFor("the pushed notices", () -> rows(notices) == 2);
		assertEquals("现金券结算提醒", rowText(notices, 0, R.id.busienss_notice_title));
		assertEquals("会员推送已发送", rowText(notices, 1, R.id.busienss_notice_title));
		// The second radio button switches to announcements, and the list reloads.
		notices.findViewById(R.id.business_notice_list_change_radio_button2).performClick();
		waitFor("the announcements", () -> rows(notices) == 1);

		list(notices).performItemClick(row(notices, 0), 0, 0);
		UserBusinessNoticeContentActivity page = Robolectric
				.buildActivity(UserBusinessNoticeContentActivity.class, shadowOf(notices).getNextStartedActivity()).setup().get();
		waitFor("the notice", () -> text(page, R.id.notice_content_title).equals("平台公告：商户资质审核升级"));
		assertEquals("即日起商户资质审核流程升级，请各商户及时上传服务承诺书。", text(page, R.id.notice_content_content));
		assertEquals("发布时间：2024-05-30 00:26", text(page, R.id.notice_content_time));
		// The picture count text matches the two thumbnails added to the layout.
		assertEquals("共2张", text(page, R.id.speak_content_img_num));
		ViewGroup pictures = page.findViewById(R.id.notice_content_img_linearlayout);
		assertEquals(2, pictures.getChildCount());
		// Tapping the second thumbnail opens the pager at index 1, passed as "curror".
		pictures.getChildAt(1).performClick();
		Intent pager = shadowOf(page).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getExtras().get("curror"));
	}

	@Test
	public void spendRecordsByDate() {
		UserBusinessCollectActivity records = Robolectric
				.buildActivity(UserBusinessCollectActivity.class, click(logIn(), R.id.user_business_collect_list)).setup().get();
		waitFor("the records", () -> rows(records) == 2);
		assertEquals("2", text(records, R.id.business_collect_total_num));
		// The total is the sum of both records; the first is 285, so the other is 176, and 285 +
		// 176 = 461.
		assertEquals("461", text(records, R.id.business_collect_total_number));
		assertEquals("阿红", rowText(records, 0, R.id.business_collect_item_user_name));
		assertEquals("285", rowText(records, 0, R.id.business_collect_item_money));

		// The top button shows the date search panel.
		records.findViewById(R.id.common_top_post_btn).performClick();
		assertEquals(View.VISIBLE, records.findViewById(R.id.business_collect_layout).getVisibility());
		pickDate(records, R.id.business_collect_start_time, 2024, 6, 1);
		pickDate(records, R.id.business_collect_end_time, 2024, 6, 30);
		assertEquals("2024-06-01", text(records, R.id.business_collect_start_time));
		records.findViewById(R.id.business_collect_search_btn).performClick();
		waitFor("the records of June", () -> rows(records) == 1);
		assertEquals("1", text(records, R.id.business_collect_total_num));
		// Only the 285 record falls in the range, so the count and the total shrink to it.
		assertEquals("285", text(records, R.id.business_collect_total_number));

		// The start is moved past the end; the search is refused and the list keeps its one row.
		pickDate(records, R.id.business_collect_start_time, 2024, 7, 1);
		records.findViewById(R.id.business_collect_search_btn).performClick();
		assertEquals("开始时间不能大于结束时间！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(records));
	}

	private static void pickDate(Activity screen, int field, int year, int month, int day) {
		screen.findViewById(field).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so the 1-based month is lowered by one; for example, 6
		// becomes 5.
		date.updateDate(year, month - 1, day);
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Runs the work the confirm button posts, so the field shows the picked date before the
		// test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
