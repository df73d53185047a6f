/*
 * Drives the personal info screen through Robolectric. Before each test, user 1 logs in and info
 * is built from the intent that 我的's edit row starts. Each test then clicks views, builds any
 * activity those clicks start from its intent, and checks both the shown text and the server's
 * users rows. mine and info are shared by all the tests and the edit helper.
 */
package com.pritero.android.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;

import java.net.URL;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** 我的 → personal info: edit nickname, real name and signature, choose the sex. */
public class UserPersonalInfoActivityTest extends AppTest {

	/**
	 * Rebuilt before each test; mine stays alive so tests can check that it picks up edits made in
	 * info.
	 */
	private UserHomeNewActivity mine;
	private UserPersonalInfoActivity info;

	/** Logs in as user 1 through the login screen, then opens 我的's personal info row. */
	@Before
	public void openPersonalInfo() throws Exception {
		ManageData.mConfigObject.mNeedReflesh = false;
		logIn(1, "13800138000", "123456");

		mine = Robolectric.buildActivity(UserHomeNewActivity.class).setup().get();
		// The profile loads asynchronously, so the setup polls until the nickname shows rather
		// than asserting at once.
		waitFor("我的", () -> "小明".equals(text(mine, R.id.user_nick_name)));
		mine.findViewById(R.id.user_home_have_login_edit).performClick();
		ShadowActivity.IntentForResult started = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(87, started.requestCode);
		// Built from the started intent, so info gets whatever extras 我的 put on it.
		info = Robolectric.buildActivity(UserPersonalInfoActivity.class, started.intent).setup().get();
		waitFor("the profile", () -> "小明".equals(text(info, R.id.user_nick_name_textview)));
	}

	/** Taps a row, types into the editor it opens and taps 完成; returns the editor. */
	private UserPersonalInfoEditActivity edit(int row, int type, String was, String title, String typed) {
		info.findViewById(row).performClick();
		Intent intent = shadowOf(info).getNextStartedActivity();
		// getIntExtra gives 0 when the extra is missing, so an editor started without a type fails
		// here; the rows use 1 for nickname, 2 for real name and 3 for signature.
		assertEquals(type, intent.getIntExtra("type", 0));
		UserPersonalInfoEditActivity editor = Robolectric.buildActivity(UserPersonalInfoEditActivity.class, intent).setup().get();
		assertEquals(title, text(editor, R.id.common_top_title));
		EditText input = (EditText) editor.findViewById(R.id.user_personal_info_edit_input);
		assertEquals(was, input.getText().toString());
		input.setText(typed);
		// Returns right after the click without waiting, which lets emptyEntryIsNotSent check
		// isFinishing straight away.
		editor.findViewById(R.id.common_top_post_btn).performClick();
		return editor;
	}

	@Test
	public void editsNicknameRealNameAndSignature() {
		assertEquals("男", text(info, R.id.user_sex_textview));
		assertEquals("13800138000", text(info, R.id.user_bind_phone_textview));

		UserPersonalInfoEditActivity editor = edit(R.id.user_nick_name, 1, "小明", "昵称修改", "明哥");
		// Waiting for the editor to finish puts the checks below after the save has gone through.
		waitFor("the nickname", editor::isFinishing);
		assertEquals("明哥", text(info, R.id.user_nick_name_textview));
		// mine shows the new nickname without being rebuilt.
		assertEquals("明哥", text(mine, R.id.user_nick_name));

		editor = edit(R.id.user_true_name, 2, "王小明", "真实姓名修改", "王明");
		waitFor("the real name", editor::isFinishing);
		assertEquals("王明", text(info, R.id.user_true_name_textview));

		editor = edit(R.id.user_signatrue, 3, "爱吃火锅", "个性签名修改", "爱吃串串");
		waitFor("the signature", editor::isFinishing);
		assertEquals("爱吃串串", text(info, R.id.user_signatrue_textview));
		// Checked again after two more saves, to show that later edits leave the nickname as it
		// was.
		assertEquals("明哥", text(info, R.id.user_nick_name_textview));

		// Row 0 is the logged-in user's row.
		Map<String, Object> user = server.rows("users").get(0);
		assertEquals("明哥", user.get("nickname"));
		assertEquals("王明", user.get("truename"));
		assertEquals("爱吃串串", user.get("signatrue"));
	}

	/** Leaving by the back button hands 我的 result 87, on which it reloads the profile. */
	@Test
	public void leavingAsksMineToReload() {
		info.findViewById(R.id.common_top_back_btn).performClick();
		assertTrue(info.isFinishing());
		assertEquals(87, shadowOf(info).getResultCode());
	}

	@Test
	public void emptyEntryIsNotSent() {
		UserPersonalInfoEditActivity editor = edit(R.id.user_nick_name, 1, "小明", "昵称修改", "");
		// With an empty entry the editor stays open and the stored nickname is unchanged.
		assertFalse(editor.isFinishing());
		assertEquals("小明", server.rows("users").get(0).get("nickname"));
	}

	/** UserInfoObject's sex codes: 0 保密, 1 男, 2 女. */
	@Test
	public void sexIsSavedAsUserInfoObjectsCode() {
		info.findViewById(R.id.user_sex).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = dialog.getListView();
		assertEquals("男", items.getAdapter().getItem(items.getCheckedItemPosition()));
		// The dialog's item order is not fixed here: with items 男, 女 the index is 1; with 女 first
		// it is 0.
		int woman = items.getAdapter().getItem(0).equals("女") ? 0 : 1;
		items.performItemClick(items.getChildAt(woman), woman, woman);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the sex", () -> "女".equals(text(info, R.id.user_sex_textview)));
		// Read as a Number and converted, so the check holds whatever numeric type the row stores.
		assertEquals(2, ((Number) server.rows("users").get(0).get("sex")).intValue());

		// Reopening the dialog shows that the checked item follows the saved value.
		info.findViewById(R.id.user_sex).performClick();
		items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("女", items.getAdapter().getItem(items.getCheckedItemPosition()));
	}

	@Test
	public void sexNeverChosenIsShownAsUndisclosed() throws Exception {
		// Registers a second account that never sets a sex, then logs in as that account.
		new URL("http://www.api-host.example/api.php?h=api_user/reg&account=xiaoli&password=123456&nickname=xl").openStream().close();
		logIn(1, "xiaoli", "123456");
		UserPersonalInfoActivity other = Robolectric.buildActivity(UserPersonalInfoActivity.class).setup().get();
		waitFor("the profile", () -> "xl".equals(text(other, R.id.user_nick_name_textview)));
		assertEquals("保密", text(other, R.id.user_sex_textview));
		other.findViewById(R.id.user_sex).performClick();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// INVALID_POSITION means no item is checked, so an unset sex preselects nothing.
		assertEquals(ListView.INVALID_POSITION, items.getCheckedItemPosition());
	}
}
