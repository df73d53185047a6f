/*
 * Drives the points-exchange screen and the friend-invite flow under Robolectric against the test
 * server from AppTest, then checks both what the screens show and what landed in the server's rows
 * and in ManageData's config. exchange() only hands the screen over once the per-shake unit reads
 * "3", so every test's arithmetic rests on that unit. A local ContentProvider answers the contacts
 * queries that the address-book picker makes. pick() links the invite screen to the picker, and
 * because each activity is built on its own, it passes the picker's result back by hand. user()
 * and userNum() read a user's server row by id.
 */
package com.pritero.android.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Points become shakes (per_chance points each), today's free shakes are claimed once, and a
 * friend picked from the phone's contacts is invited by SMS.
 */
public class UserPersonalExchangeActivityTest extends AppTest {

	/** The phone's address book: 李娜, 张伟 (with a country code) and 王芳, who has no number. */
	private static class Contacts extends ContentProvider {
		/**
		 * Returning true reports the provider as loaded, so Robolectric will route queries to it.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * Two kinds of query are told apart by URI: the contacts list gets all three people, and
		 * any other URI is answered as a phone-number lookup for one of them.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor people = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				// Ids 1 to 3 in this order; the third person has HAS_PHONE_NUMBER 0, so the
				// picker's list holds four rows: two contacts, each under its letter.
				people.addRow(new Object[] { 1, "张伟", 1 });
				people.addRow(new Object[] { 2, "李娜", 1 });
				people.addRow(new Object[] { 3, "王芳", 0 });
				return people;
			}
			MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			// The number depends only on whether the selection ends in "1", the first contact's
			// id: id 1 gets the formatted number with country code and dashes, and any other id
			// gets the plain 11-digit one.
			phones.addRow(new Object[] { selection.endsWith("1") ? "+86 139-0000-1111" : "13900139000" });
			return phones;
		}

		/**
		 * Only query serves data; the type, insert, delete and update calls answer null or zero.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The exchange screen as the prize draw's page opens it, once the points are in. */
	private static UserPersonalExchangeActivity exchange() {
		// setup() runs the screen through create, start and resume, so its loading has already
		// begun when the wait starts.
		UserPersonalExchangeActivity exchange = Robolectric.buildActivity(UserPersonalExchangeActivity.class).setup().get();
		waitFor("the points", () -> text(exchange, R.id.user_exchange_unit).equals("3"));
		return exchange;
	}

	/** Opens the contacts, waits for 李娜 and 张伟 under their letters, and taps the row at position. */
	private static void pick(UserAskPhoneFriendActivity invite, int position) {
		invite.findViewById(R.id.user_ask_friend_choice_btn).performClick();
		// Tapping choose has to start the address-book screen; its intent is what the result is
		// later matched against.
		Intent bookIntent = next(invite, UserAskGetBookActivity.class);
		UserAskGetBookActivity book = Robolectric.buildActivity(UserAskGetBookActivity.class, bookIntent).setup().get();
		ListView contacts = book.findViewById(R.id.ask_phone_book_list);
		// Four adapter rows means the list has loaded; position 1 is checked as the second contact
		// so that the positions callers pass are known.
		waitFor("the contacts", () -> contacts.getAdapter().getCount() == 4);
		assertEquals("李娜", ((TextView) contacts.getAdapter().getView(1, null, contacts).findViewById(R.id.ask_book_name)).getText().toString());
		contacts.performItemClick(contacts.getAdapter().getView(position, null, contacts), position, position);
		// A tap on a row must close the picker at once, with its result already set.
		assertTrue(book.isFinishing());
		// The two activities are not linked, so the picker's result code and intent are delivered
		// to the invite screen manually, as if it returned.
		shadowOf(invite).receiveResult(bookIntent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
	}

	private static void click(Activity a, int id, int times) {
		for (int i = 0; i < times; i++) {
			a.findViewById(id).performClick();
		}
	}

	/**
	 * Ids are compared by their string form, so a row whose id is stored as Integer, Long or
	 * String still matches; an unknown id gives null.
	 */
	private Map<String, Object> user(int id) {
		for (Map<String, Object> u : server.rows("users")) {
			if (String.valueOf(u.get("id")).equals("" + id)) {
				return u;
			}
		}
		return null;
	}

	private long userNum(int id, String field) {
		// The cast to Number accepts whatever numeric type the server row holds; for an absent
		// user it throws, because user() returned null.
		return ((Number) user(id).get(field)).longValue();
	}

	@Test
	public void claimTodaysShakesThenExchangePoints() {
		logIn(1, "13800138000", "123456");
		UserPersonalExchangeActivity exchange = exchange();
		assertEquals("120", text(exchange, R.id.user_exchange_money));

		// Claiming today's free shakes hides the claim button, and the wait uses that as the sign
		// that the server answered.
		exchange.findViewById(R.id.user_exchange_get).performClick();
		waitFor("the claim", () -> exchange.findViewById(R.id.user_exchange_get).getVisibility() == View.GONE);
		assertEquals(13L, userNum(1, "rock_total_num"));
		// The claim must reach both the server row and the cached ManageData count.
		assertEquals(13, ManageData.mConfigObject.sUserRockNum);

		// Three increments and one decrement leave 2 shakes; at 3 points each, 120 − 2 × 3 = 114
		// points remain on screen.
		click(exchange, R.id.user_exchange_add, 3);
		click(exchange, R.id.user_exchange_low, 1);
		assertEquals("2", text(exchange, R.id.user_exchange_num));
		assertEquals("114", text(exchange, R.id.user_exchange_money));
		exchange.findViewById(R.id.user_exchange_exchange).performClick();
		// A successful exchange closes the screen, and the wait uses that as the sign it finished.
		waitFor("the exchange", exchange::isFinishing);
		assertEquals("兑换成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(114L, userNum(1, "score"));
		// The shake total goes from 13 to 15, the 2 just bought.
		assertEquals(15L, userNum(1, "rock_total_num"));
		assertEquals(114, ManageData.mConfigObject.sUserScore);
		assertEquals(15, ManageData.mConfigObject.sUserRockNum);
	}

	@Test
	public void onlyWholeShakesThePointsCoverAreExchanged() {
		logIn(1, "13900139000", "654321");
		UserPersonalExchangeActivity exchange = exchange();
		// With the count at 0, exchanging is refused with a toast.
		exchange.findViewById(R.id.user_exchange_exchange).performClick();
		assertEquals("至少兑换一次！", ShadowToast.getTextOfLatestToast());
		// Clearing the toasts makes the next assertion prove that decrementing at 0 shows its own
		// toast, not the old one.
		ShadowToast.reset();
		click(exchange, R.id.user_exchange_low, 1);
		assertEquals("至少兑换一次！", ShadowToast.getTextOfLatestToast());
		// The count stays at 0 and never goes negative.
		assertEquals("0", text(exchange, R.id.user_exchange_num));

		// This user has 30 points, so at 3 each the 10th add spends them all; the 11th is refused
		// with a toast and the count stays at 10 with 0 points left.
		click(exchange, R.id.user_exchange_add, 11);
		assertEquals("没有更多积分！", ShadowToast.getTextOfLatestToast());
		assertEquals("10", text(exchange, R.id.user_exchange_num));
		assertEquals("0", text(exchange, R.id.user_exchange_money));
		// Adding only moves the on-screen count; the server's score is untouched until an exchange
		// is posted.
		assertEquals(30L, userNum(2, "score"));
		assertTrue(!exchange.isFinishing());
	}

	@Test
	public void inviteAFriendPickedFromTheContactsBySms() {
		// The provider must be registered under the contacts authority before any screen queries
		// it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		logIn(1, "13800138000", "123456");
		UserPersonalExchangeActivity exchange = exchange();
		exchange.findViewById(R.id.user_exchange_sendmessagell).performClick();
		Intent inviteIntent = next(exchange, UserAskPhoneFriendActivity.class);
		UserAskPhoneFriendActivity invite = Robolectric.buildActivity(UserAskPhoneFriendActivity.class, inviteIntent).setup().get();
		waitFor("the profile", () -> text(invite, R.id.user_ask_friend_name).equals("王小明"));
		// The invite text is prefilled from the logged-in user's profile, name and account, so it
		// is only checked after the profile is in.
		assertTrue(text(invite, R.id.user_ask_friend_message).startsWith("【王小明】13800138000 我正在使用同城折扣"));

		// With no number, posting is refused; a 7-digit typed number is then refused as malformed,
		// both checked before any request.
		invite.findViewById(R.id.user_ask_friend_post_btn).performClick();
		assertEquals("请选择被邀请人的手机号码！", ShadowToast.getTextOfLatestToast());
		((EditText) invite.findViewById(R.id.user_ask_friend_phonenum)).setText("1390000");
		invite.findViewById(R.id.user_ask_friend_post_btn).performClick();
		assertEquals("请选择正确的手机号码！", ShadowToast.getTextOfLatestToast());

		// Position 1 is the second contact, whose lookup yields the plain number.
		pick(invite, 1);
		assertEquals("13900139000", text(invite, R.id.user_ask_friend_phonenum));
		invite.findViewById(R.id.user_ask_friend_post_btn).performClick();
		// The SMS screen is started before the server's answer; here the server refuses the number
		// with error 1843, and the invite screen stays open.
		assertEquals("smsto:13900139000", shadowOf(invite).getNextStartedActivity().getDataString());
		waitFor("the answer", () -> "邀请好友失败（错误码1843）".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!invite.isFinishing());

		// Position 3 is the first contact; its "+86 139-0000-1111" shows as 13900001111, so the
		// country code and dashes are dropped before display.
		pick(invite, 3);
		assertEquals("13900001111", text(invite, R.id.user_ask_friend_phonenum));
		invite.findViewById(R.id.user_ask_friend_post_btn).performClick();
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900001111", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("【王小明】13800138000"));
		// On an accepted invitation the screen closes with result code 87 after a success toast.
		waitFor("the invitation", invite::isFinishing);
		assertEquals("邀请成功！", ShadowToast.getTextOfLatestToast());
		// The last invites row is the newest, so earlier rows do not affect the check.
		List<Map<String, Object>> invites = server.rows("invites");
		assertEquals("13900001111", invites.get(invites.size() - 1).get("phone"));
		assertEquals("王小明", invites.get(invites.size() - 1).get("name"));
		assertEquals(87, shadowOf(invite).getResultCode());
	}
}
