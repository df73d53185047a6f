/*
 * Tests the login screen for its three login types. Type 1 starts from 我的, finishes the login
 * screen and shows the profile once 我的 resumes. Types 2 and 3 are reached through the type
 * chooser, which restarts the screen with a new Intent, and each then starts its own home. The
 * tests also cover empty fields refused locally, wrong passwords refused by the server, logging
 * out from 我的, and the forgotten-password page. All state passes through the static ManageData
 * config. Setup resets it so each test starts logged out, with type 1 as the type last used.
 */
package com.pritero.android.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.activity.WebUrlViewActivity;
import com.pritero.android.ui.activity.business.UserBusinessHomeNewActivity;
import com.pritero.android.ui.activity.gongzhong.GongZhongHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Log in from 我的 as a user, a merchant or a public account, each landing on its own home; log out; forgotten password. */
public class UserLoginTest extends AppTest {

	@Before
	public void loggedOut() throws Exception {
		ManageData.mConfigObject.bIsLogin = false;
		ManageData.mConfigObject.iLoginType = 0;
		ManageData.mConfigObject.sLoginKey = "";
		// A login screen opened with no Intent starts on the type last used, so setting 1 makes it
		// open as the user login.
		ManageData.mConfigObject.mLastLoginType = 1;
		ManageData.mConfigObject.mNeedReflesh = false;
	}

	/**
	 * A null Intent builds the screen as a direct launch, with no extras.
	 */
	private static UserLoginNewActivity loginScreen(Intent intent) {
		return Robolectric.buildActivity(UserLoginNewActivity.class, intent).setup().get();
	}

	private static void typeAndLogIn(UserLoginNewActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.user_account)).setText(account);
		((EditText) login.findViewById(R.id.user_pwd)).setText(password);
		login.findViewById(R.id.user_login_new_btn).performClick();
	}

	/** Opens the type chooser and taps a type: the screen starts itself again for that type. */
	private static UserLoginNewActivity chooseType(UserLoginNewActivity login, int typeView) {
		login.findViewById(R.id.user_login_type_change_layout).performClick();
		login.findViewById(typeView).performClick();
		// The chooser finishes this screen and starts a new one. The helper builds that new
		// instance from the started Intent, and callers use it from then on.
		assertTrue(login.isFinishing());
		return loginScreen(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void userLogsInFromMineAndOut() {
		ActivityController<UserHomeNewActivity> mine = Robolectric.buildActivity(UserHomeNewActivity.class).setup();
		// While logged out, 我的 shows a login button, and the Intent it starts opens the login
		// screen.
		mine.get().findViewById(R.id.user_btn_login).performClick();
		UserLoginNewActivity login = loginScreen(shadowOf(mine.get()).getNextStartedActivity());
		assertEquals("用户登录", text(login, R.id.common_top_title));

		typeAndLogIn(login, "13800138000", "123456");
		// A user login closes the screen instead of starting a home, and the config then holds
		// type 1 and the account.
		waitFor("the login", login::isFinishing);
		assertTrue(ManageData.mConfigObject.bIsLogin);
		assertEquals(1, ManageData.mConfigObject.iLoginType);
		assertEquals(1, ManageData.mConfigObject.sLoginId);
		assertEquals("13800138000", ManageData.mConfigObject.sLoginAccountUser);

		// Pausing and resuming 我的 makes it reload, now with the logged-in profile.
		mine.pause().resume();
		waitFor("the profile", () -> "小明".equals(text(mine.get(), R.id.user_nick_name)));
		assertEquals(View.VISIBLE, mine.get().findViewById(R.id.user_btn_exit).getVisibility());
		assertEquals(View.GONE, mine.get().findViewById(R.id.user_btn_login).getVisibility());

		// Logging out is local: the flag, the key and the views change at once, with no waiting.
		mine.get().findViewById(R.id.user_btn_exit).performClick();
		assertFalse(ManageData.mConfigObject.bIsLogin);
		assertEquals("", ManageData.mConfigObject.sLoginKey);
		assertEquals("您还未登录哦~", text(mine.get(), R.id.user_nick_name));
		assertEquals(View.VISIBLE, mine.get().findViewById(R.id.user_btn_login).getVisibility());
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void merchantAndPublicAccountLandOnTheirHomes() {
		UserLoginNewActivity login = chooseType(loginScreen(null), R.id.user_login_type_company_textview);
		assertEquals("商户登录", text(login, R.id.common_top_title));
		typeAndLogIn(login, "lmt_hotpot", "123456");
		// A merchant login starts the merchant home instead of finishing, so the test waits until
		// something has been started.
		waitFor("the merchant home", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent home = shadowOf(login).getNextStartedActivity();
		assertEquals(UserBusinessHomeNewActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(2, ManageData.mConfigObject.iLoginType);
		UserBusinessHomeNewActivity business = Robolectric.buildActivity(UserBusinessHomeNewActivity.class, home).setup().get();
		waitFor("the merchant's name", () -> "老码头火锅".equals(text(business, R.id.business_name)));

		// The login screen opens on the type last used; the chooser leads to the public accounts.
		UserLoginNewActivity gz = chooseType(loginScreen(null), R.id.user_login_type_gongzhong_textview);
		assertEquals("公众号登录", text(gz, R.id.common_top_title));
		typeAndLogIn(gz, "jfb_gz", "123456");
		waitFor("the public account home", () -> shadowOf(gz).peekNextStartedActivity() != null);
		home = shadowOf(gz).getNextStartedActivity();
		assertEquals(GongZhongHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(3, ManageData.mConfigObject.iLoginType);
		GongZhongHomeActivity publicHome = Robolectric.buildActivity(GongZhongHomeActivity.class, home).setup().get();
		// The public-account home loads its own name from the backend.
		waitFor("the account's name", () -> "解放碑商圈管委会".equals(text(publicHome, R.id.gong_zhong_home_title)));
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() {
		UserLoginNewActivity login = loginScreen(null);
		// Empty fields are checked before any request, so the toast is already there when
		// performClick returns.
		typeAndLogIn(login, "", "123456");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		typeAndLogIn(login, "13800138000", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		// A wrong password does reach the server, so the refusal arrives later as a toast and the
		// screen stays open.
		typeAndLogIn(login, "13800138000", "000000");
		waitFor("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(ManageData.mConfigObject.bIsLogin);

		// Refused merchant passwords too: the screen stays, nothing opens.
		UserLoginNewActivity business = chooseType(login, R.id.user_login_type_company_textview);
		// The earlier refusal left the same toast text, which would satisfy the wait at once;
		// resetting it makes the wait see this login's answer.
		ShadowToast.reset();
		typeAndLogIn(business, "lmt_hotpot", "654321");
		waitFor("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(business).getNextStartedActivity());
		assertFalse(ManageData.mConfigObject.bIsLogin);
	}

	@Test
	public void forgottenPasswordOpensTheRecoveryPage() {
		UserLoginNewActivity login = loginScreen(null);
		login.findViewById(R.id.user_login_password_fogert).performClick();
		Intent page = shadowOf(login).getNextStartedActivity();
		assertEquals(WebUrlViewActivity.class.getName(), page.getComponent().getClassName());
		// The recovery page is a web screen that gets its address through the url extra.
		assertEquals("http://www.portal.example/api/user_pwd_find", page.getStringExtra("url"));
		WebUrlViewActivity web = Robolectric.buildActivity(WebUrlViewActivity.class, page).setup().get();
		assertFalse(web.isFinishing());
		// The page opens without finishing itself and shows the personal-user recovery title.
		assertEquals("个人用户密码找回", text(web, R.id.web_url_title));
	}
}
