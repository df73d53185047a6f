/*
 * Drives the VIP balance screens end to end under Robolectric, starting each test from the 我的
 * screen built in the @Before method. Each step follows the intent that a click starts and builds
 * the next activity from that same intent, so the extras the app put in reach the new screen. The
 * helpers open, clicked and transfer read the next started intent from the shadow activity, so
 * each must run right after the click that starts the screen. Results are checked both on screen
 * (view texts, toasts, the success dialog) and in the server's users rows, which start at cash 100
 * and 25.5.
 */
package com.pritero.android.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.tradearea.CostVipObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的's balance rows: the VIP balance, its changes, and a transfer to a friend picked from the contacts. */
public class UserVipMoneyActivityTest extends AppTest {

	/**
	 * The 我的 screen that every test starts from; its balance and change-list rows start the
	 * screens under test.
	 */
	private UserHomeNewActivity mine;

	/** Logs in as user 1 through the login screen and shows 我的 with the profile loaded. */
	@Before
	public void mine() throws Exception {
		// These fields sit on the static shared config object, so they are set before logging in,
		// whatever an earlier test left there.
		ManageData.mConfigObject.mNeedReflesh = false;
		ManageData.mConfigObject.iUserRegisterSendSmsTime = 0;
		logIn(1, "13800138000", "123456");
		mine = Robolectric.buildActivity(UserHomeNewActivity.class).setup().get();
		// The cash row shows 100元 only once the profile has arrived, so later lookups see loaded
		// data.
		waitFor("the profile", () -> "100元".equals(text(mine, R.id.user_select_cost_cash)));
	}

	/**
	 * Clicks a view, asserts that the next started intent targets the expected class, and builds
	 * that screen from this very intent. getNextStartedActivity consumes the intent, so a second
	 * call would read the next one.
	 */
	private static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
		from.findViewById(view).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Types the friend's phone and the amount and taps 转账; returns the confirm screen, if one opens. */
	private static UserVipTransferSureActivity transfer(UserVipTransferActivity screen, String phone, String money) {
		((EditText) screen.findViewById(R.id.user_vip_transfer_phone_edit)).setText(phone);
		((EditText) screen.findViewById(R.id.user_vip_transfer_money_edit)).setText(money);
		// The wait below ends on any toast, so old toasts are cleared and intents left by earlier
		// taps (such as the picker) are drained first; only this tap's answer can then end it.
		ShadowToast.reset();
		while (shadowOf(screen).getNextStartedActivity() != null) {
			// screens started before this tap (the contact picker) are not the answer
		}
		screen.findViewById(R.id.user_vip_transfer_psot_btn).performClick();
		// peekNextStartedActivity leaves the intent in place for the next line; a toast with no
		// started screen is how a refusal shows.
		waitFor("the check", () -> shadowOf(screen).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
		Intent sure = shadowOf(screen).getNextStartedActivity();
		// A null return means the tap was refused, which refusedTransfersMoveNoMoney checks with
		// assertNull.
		return sure == null ? null : Robolectric.buildActivity(UserVipTransferSureActivity.class, sure).setup().get();
	}

	/**
	 * Renders each CostVipObject row as "type cash cashAfter", e.g. 转出 -30 70. Adapter items of
	 * other types are skipped, so the count holds change rows only.
	 */
	private static List<String> changes(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof CostVipObject) {
				CostVipObject change = (CostVipObject) adapter.getItem(i);
				out.add(change.sType + " " + change.sCash + " " + change.sCashAfter);
			}
		}
		return out;
	}

	@Test
	public void transfersToAFriendPickedFromTheContacts() {
		// Kept as a controller, not just the activity, so the screen can be paused and resumed
		// later to show the new balance.
		ActivityController<UserVipMoneyActivity> balance = Robolectric.buildActivity(UserVipMoneyActivity.class,
				clicked(mine, R.id.user_select_vip_cost_layout_money)).setup();
		waitFor("the balance", () -> "余额：100元".equals(text(balance.get(), R.id.user_vip_money_cash)));
		assertEquals("米卡：5", text(balance.get(), R.id.user_vip_money_cash_earn));

		UserVipTransferActivity screen = open(balance.get(), R.id.user_vip_money_transfer_btn, UserVipTransferActivity.class);
		screen.findViewById(R.id.user_vip_transfer_phone_btn).performClick();
		// The phone button starts the contact picker for a result, and the test answers it in
		// place of a real picker.
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(UserAskGetBookActivity.class.getName(), picker.intent.getComponent().getClassName());
		// The contact picker answers with the chosen contact's number, as it is stored.
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("phone", "+86 139-0013-9000"));
		// The screen is expected to strip the country code, spaces and dashes: +86 139-0013-9000
		// becomes 13900139000.
		assertEquals("13900139000", text(screen, R.id.user_vip_transfer_phone_edit));

		UserVipTransferSureActivity sure = transfer(screen, "13900139000", "30");
		// The number is expected to be resolved to the recipient's uid, 2, before the confirm
		// screen opens.
		assertEquals("2", sure.getIntent().getStringExtra("uid"));
		assertEquals("13900139000", text(sure, R.id.user_vip_transfer_sure_phone_num));
		assertEquals("30", text(sure, R.id.user_vip_transfer_sure_money));
		sure.findViewById(R.id.user_vip_transfer_phone_code_btn).performClick();
		// The code goes to the user's own phone.
		waitFor("the SMS code", () -> !sure.findViewById(R.id.user_vip_transfer_phone_code_btn).isEnabled());
		((EditText) sure.findViewById(R.id.user_vip_transfer_sure_phone_code)).setText(server.smsCode("13800138000"));
		sure.findViewById(R.id.user_vip_transfer_post_btn).performClick();
		// Success is detected by the toast; the dialog shown with it is checked next.
		waitFor("the transfer", () -> "转账成功".equals(ShadowToast.getTextOfLatestToast()));
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("30", ((TextView) done.findViewById(R.id.custom_transfer_success_money)).getText().toString());
		assertEquals("13900139000", ((TextView) done.findViewById(R.id.custom_transfer_success_phone)).getText().toString());
		// Worked numbers: the sender goes from 100 - 30 = 70 and the friend from 25.5 + 30 = 55.5.
		// Rows are read by index, so the order of the seeded users matters.
		assertEquals("70", server.rows("users").get(0).get("cash"));
		assertEquals("55.5", server.rows("users").get(1).get("cash"));

		// The balance is expected to reload on resume; without this the 100元 shown at the start
		// would stay.
		balance.pause().resume();
		waitFor("the new balance", () -> "余额：70元".equals(text(balance.get(), R.id.user_vip_money_cash)));
		UserVipMoneyChangeActivity list = open(balance.get(), R.id.user_vip_money_change_btn, UserVipMoneyChangeActivity.class);
		ListView changes = (ListView) list.findViewById(R.id.user_vip_money_change_list);
		waitFor("the changes", () -> changes(changes).size() == 3);
		// Newest first: the transfer out (-30, leaving 70) sits above the seeded spend (-20,
		// leaving 100) and top-up (120, leaving 120).
		assertEquals(Arrays.asList("转出 -30 70", "消费 -20 100", "充值 120 120"), changes(changes));
		assertEquals("当前余额：70元", text(list, R.id.user_vip_money_change_cash));
	}

	@Test
	public void changesRowListsTheBalanceChanges() {
		// Opened straight from the 我的 list row, with no transfer made, so only the two seeded
		// changes show.
		UserVipMoneyChangeActivity list = Robolectric.buildActivity(UserVipMoneyChangeActivity.class,
				clicked(mine, R.id.user_select_vip_cost_layout_list)).setup().get();
		ListView changes = (ListView) list.findViewById(R.id.user_vip_money_change_list);
		waitFor("the changes", () -> changes(changes).size() == 2);
		assertEquals(Arrays.asList("消费 -20 100", "充值 120 120"), changes(changes));
	}

	@Test
	public void refusedTransfersMoveNoMoney() {
		UserVipTransferActivity screen = Robolectric.buildActivity(UserVipTransferActivity.class).setup().get();
		// Each refusal gives null plus a toast. The screen rejects an empty phone and the amounts
		// 0 and ".", while the last two carry server error codes: 100.5, above the 100 balance,
		// gives 6004.
		assertNull(transfer(screen, "", "30"));
		assertEquals("请输入电话", ShadowToast.getTextOfLatestToast());
		assertNull(transfer(screen, "13900139000", "0"));
		assertEquals("转账金额错误", ShadowToast.getTextOfLatestToast());
		assertNull(transfer(screen, "13900139000", "."));
		assertEquals("转账金额错误", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertNull(transfer(screen, "13700137000", "30"));
		assertEquals("会员卡操作失败（错误码6002）", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertNull(transfer(screen, "13900139000", "100.5"));
		assertEquals("会员卡操作失败（错误码6004）", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		UserVipTransferSureActivity sure = transfer(screen, "13900139000", "30");
		// Submitting with no code is checked at once, with no wait, so the toast is already there
		// when the assert runs.
		sure.findViewById(R.id.user_vip_transfer_post_btn).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		sure.findViewById(R.id.user_vip_transfer_phone_code_btn).performClick();
		waitFor("the SMS code", () -> !sure.findViewById(R.id.user_vip_transfer_phone_code_btn).isEnabled());
		String code = server.smsCode("13800138000");
		((EditText) sure.findViewById(R.id.user_vip_transfer_sure_phone_code)).setText(code.equals("000000") ? "111111" : "000000");
		sure.findViewById(R.id.user_vip_transfer_post_btn).performClick();
		waitFor("the refusal", () -> "验证码验证失败".equals(ShadowToast.getTextOfLatestToast()));
		// Neither refusal moved cash: the seeded 100 and 25.5 are unchanged.
		assertEquals("100", server.rows("users").get(0).get("cash"));
		assertEquals("25.5", server.rows("users").get(1).get("cash"));
	}

	/**
	 * Clicks a row and returns the intent it started, without checking its target; the result is
	 * null if the click started nothing.
	 */
	private static Intent clicked(Activity from, int row) {
		from.findViewById(row).performClick();
		return shadowOf(from).getNextStartedActivity();
	}
}
