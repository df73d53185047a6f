/*
 * Registers a user through the three step screens reached from the login screen, against AppTest's
 * test server. Step one checks the phone and inviter locally, then asks the server whether the
 * phone is taken. Step two requests an SMS code as it opens, and step three compares the two
 * passwords, then registers and logs in. Registering sends a close broadcast that ends every step
 * and the login screen. For that to work, the ReceiverContext shadow gives each receiver the
 * activity that registered it, which needs per-activity contexts switched on in @Before and off in
 * @After. openNext() waits for each screen's intent, since the next screen is often started only
 * after a server answer.
 */
package com.pritero.android.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.activity.UserLoginNewActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Register a user in three steps (phone, SMS code, password) from the login screen. */
@Config(shadows = UserRegisterTest.ReceiverContext.class)
public class UserRegisterTest extends AppTest {

	/**
	 * Android hands a receiver that an activity registered the activity itself as onReceive's
	 * context (BoradcastUserRegisterClose casts it to Activity); Robolectric hands it the sender's
	 * context. This host hands it the registering activity, as Android does (each activity with its
	 * own ContextImpl, robolectric.createActivityContexts, whose outer context it is).
	 */
	@Implements(BroadcastReceiver.class)
	public static class ReceiverContext extends ShadowBroadcastReceiver {
		/**
		 * The receiver this shadow belongs to, compared by identity against the registrations.
		 */
		@RealObject
		private BroadcastReceiver receiver;

		@Override
		public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
			for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
				if (registered.getBroadcastReceiver() == receiver) {
					context = ReflectionHelpers.callInstanceMethod(registered.getContext(), "getOuterContext");
				}
			}
			super.onReceive(context, intent, abort);
		}
	}

	private static final String PHONE = "13700137000";

	private UserLoginNewActivity login;

	@Before
	public void fromTheUserLogin() throws Exception {
		// The property is read when activities are built, so it must be set before the login
		// screen is built below.
		System.setProperty("robolectric.createActivityContexts", "true");
		// Each test starts logged out, with login type 1 and no SMS send time on record.
		ManageData.mConfigObject.bIsLogin = false;
		ManageData.mConfigObject.mLastLoginType = 1;
		ManageData.mConfigObject.iUserRegisterSendSmsTime = 0;
		login = Robolectric.buildActivity(UserLoginNewActivity.class).setup().get();
	}

	@After
	public void sharedContexts() {
		// Cleared so later test classes get shared contexts again.
		System.clearProperty("robolectric.createActivityContexts");
	}

	private static <T extends Activity> T openNext(Activity from, Class<T> screen) {
		// peek leaves the intent in place until it appears; get then consumes it so the next call
		// sees the following screen.
		waitFor(screen.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Step one with a phone and an inviter, the terms ticked as the screen starts: tap next. */
	private UserRegisterOneActivity stepOne(String phone, String inviter) {
		login.findViewById(R.id.user_login_new_regist).performClick();
		// peek, not get, so openNext can still take the same intent; the login screen starts step
		// one for result with code 89.
		ShadowActivity.IntentForResult started = shadowOf(login).peekNextStartedActivityForResult();
		assertEquals(89, started.requestCode);
		UserRegisterOneActivity one = openNext(login, UserRegisterOneActivity.class);
		type(one, R.id.user_regist_one_account, phone);
		type(one, R.id.user_regist_one_ask_person, inviter);
		// The terms box is ticked and next is enabled as step one opens.
		assertTrue(((CheckBox) one.findViewById(R.id.user_regist_one_protocol_checkbox)).isChecked());
		assertTrue(one.findViewById(R.id.user_regist_one_next_btn).isEnabled());
		one.findViewById(R.id.user_regist_one_next_btn).performClick();
		return one;
	}

	@Test
	public void registersInThreeStepsAndIsLoggedIn() {
		UserRegisterOneActivity one = stepOne(PHONE, "13800138000");
		UserRegisterTwoActivity two = openNext(one, UserRegisterTwoActivity.class);
		// Step two asks for the SMS code as it opens (next is ignored until the answer is in).
		waitFor("the SMS code", () -> !two.findViewById(R.id.common_top_post_btn).isEnabled());
		// The code is the one the test server sent to this phone.
		type(two, R.id.user_regist_two_code_text, server.smsCode(PHONE));
		two.findViewById(R.id.user_regist_two_next_btn).performClick();
		UserRegisterThreeActivity three = openNext(two, UserRegisterThreeActivity.class);
		// The password holds + and &, which mean something in a URL query; the stored row must
		// match exactly, so they survive the request intact.
		type(three, R.id.user_regist_three_pwd_1, "ab+c&12");
		type(three, R.id.user_regist_three_pwd_2, "ab+c&12");
		three.findViewById(R.id.user_regist_three_submit).performClick();

		waitFor("the login", () -> ManageData.mConfigObject.bIsLogin);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ManageData.mConfigObject.iLoginType);
		assertEquals(PHONE, ManageData.mConfigObject.sLoginAccountUser);
		// Row 2 is the new user, after the two users already there; its pyphone is the inviter's
		// number.
		Map<String, Object> user = server.rows("users").get(2);
		assertEquals(PHONE, user.get("account"));
		assertEquals("ab+c&12", user.get("password"));
		assertEquals("13800138000", user.get("pyphone"));
		// The logged-in id is the new row's id.
		assertEquals(((Number) user.get("id")).intValue(), ManageData.mConfigObject.sLoginId);
		// The registered-close broadcast closes every step and the login screen.
		waitFor("the steps to close", three::isFinishing);
		assertTrue(two.isFinishing());
		assertTrue(one.isFinishing());
		assertTrue(login.isFinishing());
	}

	@Test
	public void takenPhoneAndBadInputAreRefusedAtStepOne() {
		// A 10-digit phone is refused locally, then a 7-digit inviter is refused, each with its
		// own toast.
		UserRegisterOneActivity one = stepOne("1380013800", "");
		assertEquals("请输入正确的11位手机号码", ShadowToast.getTextOfLatestToast());
		type(one, R.id.user_regist_one_account, PHONE);
		type(one, R.id.user_regist_one_ask_person, "1380013");
		one.findViewById(R.id.user_regist_one_next_btn).performClick();
		assertEquals("请输入正确的邀请人手机号码", ShadowToast.getTextOfLatestToast());

		// 13900139000 already belongs to a user; only the server knows that, so the refusal is
		// awaited, and no step two starts and no user is added.
		type(one, R.id.user_regist_one_account, "13900139000");
		type(one, R.id.user_regist_one_ask_person, "");
		one.findViewById(R.id.user_regist_one_next_btn).performClick();
		waitFor("the refusal", () -> "该手机号已经绑定了用户".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(one).getNextStartedActivity());
		assertEquals(2, server.rows("users").size());
	}

	@Test
	public void wrongCodeAndUnequalPasswordsAreRefused() {
		UserRegisterTwoActivity two = openNext(stepOne(PHONE, ""), UserRegisterTwoActivity.class);
		waitFor("the SMS code", () -> !two.findViewById(R.id.common_top_post_btn).isEnabled());
		String code = server.smsCode(PHONE);
		// Picks a code certain to differ from the real one.
		type(two, R.id.user_regist_two_code_text, code.equals("000000") ? "111111" : "000000");
		two.findViewById(R.id.user_regist_two_next_btn).performClick();
		waitFor("the refusal", () -> "验证码验证失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(two).getNextStartedActivity());

		// With the real code, step two moves on.
		type(two, R.id.user_regist_two_code_text, code);
		two.findViewById(R.id.user_regist_two_next_btn).performClick();
		UserRegisterThreeActivity three = openNext(two, UserRegisterThreeActivity.class);
		type(three, R.id.user_regist_three_pwd_1, "abc123");
		type(three, R.id.user_regist_three_pwd_2, "abc124");
		three.findViewById(R.id.user_regist_three_submit).performClick();
		// Unequal passwords are refused locally: step three stays open, no user is created, and
		// nobody is logged in.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(three.isFinishing());
		assertEquals(2, server.rows("users").size());
		assertFalse(ManageData.mConfigObject.bIsLogin);
	}
}
