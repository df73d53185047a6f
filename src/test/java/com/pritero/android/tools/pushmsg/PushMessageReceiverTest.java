/*
 * Feeds JSON push messages through PushManager.deliverMessage into the app's receiver, then checks
 * the row stored in push_msg_table, the notification posted and the screen its content intent
 * names, and what the inbox screen HomeMorePushMsgActivity lists. Each test logs in first through
 * logInAndLeave, because which messages are kept and which screen a notification opens depend on
 * the login type, the member and the city. freshDatabase runs after AppTest's own setup and copies
 * the database from the assets once more. isNew reads the stored read flag over its own connection
 * to the file, so the checks see what the app wrote.
 */
package com.pritero.android.tools.pushmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.activity.HomeMainActivity;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.activity.user.UserNoticeContentActivity;
import com.pritero.android.ui.util.ApplicationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A pushed message is stored and notified, its notification opens the screen of its type, the inbox lists, opens and deletes. */
public class PushMessageReceiverTest extends AppTest {

	/**
	 * The application Robolectric made for this test, set in freshDatabase before any test uses
	 * it.
	 */
	private Application app;

	@Before
	public void freshDatabase() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// a fresh process: no screen listens for messages yet, the database is the one TczssActivity copies from the assets
		PushMessageReceiver.ehList.clear();
		// Closing the connection ManageData holds makes the app open the newly written file on its
		// next query, instead of the file it already had open.
		SQLiteDatabase open = ApplicationUtil.getManageData().mSQLiteDatabase;
		if (open != null && open.isOpen()) {
			open.close();
		}
		// Copies the asset in 8 KB chunks, stopping at end of stream, when read returns -1.
		try (InputStream in = app.getAssets().open("tczss.db");
				FileOutputStream out = new FileOutputStream(new File(DATABASES, "tczss.db"))) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		}
		// With 重庆 as the chosen city and no located city, the messages sent for 重庆 pass the city
		// match and those for 成都 fail it, as the assertions expect.
		ManageData.mConfigObject.sCity = "重庆";
		ManageData.mConfigObject.gpsCity = "";
		ManageData.mConfigObject.mLastMsgTime = "0";
	}

	/**
	 * Message 12 is a type 8 notice for 重庆 with infoid 2; it must be stored unread ("0") and raise
	 * exactly one notification carrying its title.
	 */
	@Test
	public void aCityMessageIsStoredNotifiedAndItsNotificationOpensTheNotice() throws Exception {
		logInAndLeave(1, "13800138000", "123456");
		deliver(message(12, 2, 8, 1, "重庆", 1, "0", "城市通知"));

		assertEquals("0", isNew(12));
		List<Notification> shown = shadowOf(notifications()).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("城市通知", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));

		// the tap starts the notice screen in a new process: it brings up the home screen, then the notice, marked read
		shown.get(0).contentIntent.send();
		// The PendingIntent starts its activity through the application, so the started intent is
		// taken from the application's shadow.
		Intent tapped = shadowOf(app).getNextStartedActivity();
		UserNoticeContentActivity notice = Robolectric.buildActivity(UserNoticeContentActivity.class, tapped).setup().get();
		// Built alone, the notice screen starts itself again with the message's infoid ("2") and
		// then HomeMainActivity, read here in that order.
		Intent again = shadowOf(notice).getNextStartedActivity();
		assertEquals(UserNoticeContentActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("2", again.getStringExtra("id"));
		assertEquals(HomeMainActivity.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
		// Opening the notice turns row 12's flag from "0" to "1".
		assertEquals("1", isNew(12));
		TextView content = (TextView) notice.findViewById(R.id.notice_content_content);
		// The notice text comes from the backend after the screen is built, so the test waits for
		// it.
		waitFor("the notice", () -> content.getText().toString().equals("本市将于周六举行马拉松比赛，部分道路临时管制。"));
	}

	@Test
	public void theScreenAMessageOpensFollowsItsTypeAndTheLogin() throws Exception {
		// As a user (login type 1), type 1 opens the lottery and type 2 addressed to revid "1"
		// opens the order; revid "2", another city and type 3 show nothing.
		logInAndLeave(1, "13800138000", "123456");
		assertEquals("HomeLotteryContentActivity", opens(message(31, 1, 1, 0, "", 0, "0", "摇奖开始了")));
		assertEquals("MarketOrderContentActivity", opens(message(32, 1, 2, 2, "", 1, "1", "您的订购已确认")));
		// another member's message, another city's message, a merchant's type
		assertEquals(null, opens(message(33, 1, 2, 2, "", 1, "2", "别人的订购")));
		assertEquals(null, opens(message(34, 2, 8, 1, "成都", 1, "0", "成都通知")));
		assertEquals(null, opens(message(35, 1, 3, 0, "", 0, "0", "新评价")));

		// As a merchant (login type 2), types 3 and 4 open the merchant screens, while type 1,
		// which a user gets, shows nothing.
		logInAndLeave(2, "lmt_hotpot", "123456");
		assertEquals("SpeakContentActivity", opens(message(36, 1, 3, 2, "", 2, "1", "有人评价了您的店")));
		assertEquals("UserBusinessNoticeContentActivity", opens(message(37, 2, 4, 0, "", 0, "0", "平台公告")));
		assertEquals(null, opens(message(38, 1, 1, 0, "", 0, "0", "摇奖开始了")));
	}

	@Test
	public void theInboxListsOpensMarksReadAndDeletes() throws Exception {
		logInAndLeave(1, "13800138000", "123456");
		// With nothing stored, the inbox shows its no-info text and hides the list; it is
		// destroyed before the messages are sent.
		ActivityController<HomeMorePushMsgActivity> emptyInbox = Robolectric.buildActivity(HomeMorePushMsgActivity.class).setup();
		assertEquals(View.VISIBLE, emptyInbox.get().findViewById(R.id.push_msg_text_noinfo).getVisibility());
		assertEquals(View.GONE, emptyInbox.get().findViewById(R.id.push_msg_list).getVisibility());
		emptyInbox.pause().stop().destroy();

		// The single quotes in this title must be stored and come back unchanged in the list.
		deliver(message(21, 1, 7, 1, "重庆", 1, "0", "老码头火锅 'Happy Weekend' 八折"));
		deliver(message(22, 2, 8, 1, "重庆", 3, "0", "城市通知"));
		deliver(message(23, 1, 2, 2, "", 1, "1", "您的订购已确认"));
		// not for this member: another city, another member, merchants
		deliver(message(24, 2, 8, 1, "成都", 1, "0", "成都通知"));
		deliver(message(25, 1, 2, 2, "", 1, "2", "别人的订购"));
		deliver(message(26, 1, 4, 1, "重庆", 2, "0", "商户公告"));

		// Only messages 21 to 23 are for this member, so only they are listed.
		HomeMorePushMsgActivity inbox = Robolectric.buildActivity(HomeMorePushMsgActivity.class).setup().get();
		ListView list = (ListView) inbox.findViewById(R.id.push_msg_list);
		// Listed in the reverse of the order they were delivered: 23, 22, 21.
		assertEquals(Arrays.asList("您的订购已确认", "城市通知", "老码头火锅 'Happy Weekend' 八折"), titles(list));

		// row() gives the laid-out child, so the colour the click sets can be read back from the
		// same view.
		View row = row(list, 1);
		// Tapping row 1 (message 22) opens the notice with its infoid "2" and marks only 22 read;
		// 21 stays "0".
		list.performItemClick(row, 1, 1);
		Intent opened = shadowOf(inbox).getNextStartedActivity();
		assertEquals(UserNoticeContentActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("2", opened.getStringExtra("id"));
		assertEquals("1", isNew(22));
		assertEquals("0", isNew(21));
		int read = inbox.getResources().getColor(R.color.push_msg_have_read);
		assertEquals(read, ((TextView) row.findViewById(R.id.push_msg_title)).getCurrentTextColor());
		// bound again, as when it is scrolled off and back, the row stays read
		View again = list.getAdapter().getView(1, null, list);
		assertEquals(read, ((TextView) again.findViewById(R.id.push_msg_title)).getCurrentTextColor());

		// A long press on row 2 (message 21) asks first; after the confirm, the list drops it and
		// the row leaves the table, so isNew gives null.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 2), 2, 2);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("您的订购已确认", "城市通知"), titles(list));
		assertEquals(null, isNew(21));
	}

	/**
	 * Builds the payload the receiver parses: utype goes into "revtype", revid into "revid", the
	 * time is now in whole seconds as a string, and the content is the title plus a fixed suffix.
	 */
	private static JSONObject message(int id, int infoid, int type, int msgtype, String city, int utype, String revid, String title)
			throws Exception {
		JSONObject m = new JSONObject();
		m.put("id", id).put("infoid", infoid).put("title", title).put("content", title + "，详情请查看").put("type", type);
		m.put("cityname", city).put("time", String.valueOf(System.currentTimeMillis() / 1000));
		m.put("revid", revid).put("revtype", utype).put("msgtype", msgtype);
		return m;
	}

	private void deliver(JSONObject message) {
		// Null is passed as the third argument; the idle then runs what the receiver posted to the
		// main looper.
		PushManager.deliverMessage(app, message.toString(), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen the notification of a message opens, or null when none is shown. */
	private String opens(JSONObject message) {
		// Cancelling first leaves only this message's notification to count; at most one may
		// appear.
		notifications().cancelAll();
		deliver(message);
		List<Notification> shown = shadowOf(notifications()).getAllNotifications();
		assertTrue(shown.size() <= 1);
		// The regex keeps what follows the last dot, e.g.
		// ".ui.activity.HomeLotteryContentActivity" gives "HomeLotteryContentActivity".
		return shown.isEmpty() ? null : shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getShortClassName()
				.replaceAll(".*\\.", "");
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Like AppTest.logIn, but it also checks that the login type took hold and destroys the login
	 * screen.
	 */
	private void logInAndLeave(int type, String account, String password) {
		ManageData.mConfigObject.mLastLoginType = type;
		ActivityController<UserLoginNewActivity> screen = Robolectric.buildActivity(UserLoginNewActivity.class).setup();
		UserLoginNewActivity login = screen.get();
		((EditText) login.findViewById(R.id.user_account)).setText(account);
		((EditText) login.findViewById(R.id.user_pwd)).setText(password);
		login.findViewById(R.id.user_login_new_btn).performClick();
		waitFor("the login", login::isFinishing);
		assertEquals(type, ManageData.mConfigObject.iLoginType);
		// The login screen is taken through pause, stop and destroy, as happens once it has
		// finished.
		screen.pause().stop().destroy();
		// the screen the login goes on to is left
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	/** The read flag the app stored for a message, or null when it is not stored. */
	private static String isNew(int id) {
		// A read-only connection opened and closed on every call; "0" means unread, "1" read, null
		// not stored or deleted.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(DATABASES, "tczss.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("SELECT isnew FROM push_msg_table WHERE id = ?", new String[] { String.valueOf(id) })) {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}

	private static View row(ListView list, int position) {
		// Measuring and laying out at 480×2000 makes the list create child views for its rows; the
		// child index is relative to the first visible position.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Only MsgObject entries are counted, so any other adapter entries are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MsgObject) {
				titles.add(((MsgObject) item).sTitle);
			}
		}
		return titles;
	}
}
