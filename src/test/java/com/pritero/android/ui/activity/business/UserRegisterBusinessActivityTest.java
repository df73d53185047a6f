/*
 * Drives merchant registration end to end, starting from the login screen. openForm puts the
 * shared static config into a logged-out merchant state with a set city, clicks the register link,
 * and builds the form from the intent the login screen started for request 89. One test submits a
 * valid form and checks three things: the stored business row, the login flags, and that handing
 * the result back makes the login screen open the merchant centre. The other test submits one
 * mistake at a time, checks each message, and checks that nothing was stored and nobody is logged
 * in.
 */
package com.pritero.android.ui.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.activity.UserLoginNewActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A merchant registers from the login screen (merchant type) and lands in the merchant centre. */
public class UserRegisterBusinessActivityTest extends AppTest {

	private UserLoginNewActivity login;

	/** The login screen on the merchant type, its register link, and the form it opens for result 89. */
	private UserRegisterBusinessActivity openForm() {
		// Type 2 is also the value expected in iLoginType after registering, so the login screen
		// opens on the variant whose register link starts this form.
		ManageData.mConfigObject.mLastLoginType = 2;
		ManageData.mConfigObject.bIsLogin = false;
		// gpsCity is cleared and sCity set so that the stored row's city can be asserted as 重庆.
		ManageData.mConfigObject.gpsCity = "";
		ManageData.mConfigObject.sCity = "重庆";
		login = Robolectric.buildActivity(UserLoginNewActivity.class).setup().get();
		login.findViewById(R.id.user_login_new_regist).performClick();
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(89, started.requestCode);
		assertEquals(UserRegisterBusinessActivity.class.getName(), started.intent.getComponent().getClassName());
		UserRegisterBusinessActivity form = Robolectric.buildActivity(UserRegisterBusinessActivity.class, started.intent).setup().get();
		((CheckBox) form.findViewById(R.id.user_check_read)).setChecked(true);
		return form;
	}

	/**
	 * Sets only the four fields every case needs; the phone is typed separately in the one test
	 * that stores a row.
	 */
	private static void fill(UserRegisterBusinessActivity form, String account, String name, String pwd1, String pwd2) {
		((EditText) form.findViewById(R.id.user_business_account)).setText(account);
		((EditText) form.findViewById(R.id.user_business_name)).setText(name);
		((EditText) form.findViewById(R.id.user_business_password1)).setText(pwd1);
		((EditText) form.findViewById(R.id.user_business_password2)).setText(pwd2);
	}

	private String submitForToast(UserRegisterBusinessActivity form) {
		// Resetting first makes the returned text come from this click and not from a toast left
		// by the previous submission.
		ShadowToast.reset();
		form.findViewById(R.id.user_business_register_btn).performClick();
		waitFor("a message", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void newMerchantIsRegisteredAndOpensTheMerchantCentre() {
		UserRegisterBusinessActivity form = openForm();
		fill(form, "cq_bakery", "山城面包坊", "654321", "654321");
		((EditText) form.findViewById(R.id.user_business_phone)).setText("13800138000");
		form.findViewById(R.id.user_business_register_btn).performClick();
		waitFor("the registration", form::isFinishing);

		// The form answers with 89, the same number as the request code; the same value is later
		// passed to the login screen as both request and result code.
		assertEquals(89, shadowOf(form).getResultCode());
		List<Map<String, Object>> rows = server.rows("businesses");
		// The new business is read as the last row, so this relies on rows being appended in
		// insert order.
		Map<String, Object> added = rows.get(rows.size() - 1);
		assertEquals("cq_bakery", added.get("account"));
		assertEquals("山城面包坊", added.get("name"));
		assertEquals("重庆", added.get("city"));
		assertEquals("13800138000", added.get("phone"));
		assertTrue(ManageData.mConfigObject.bIsLogin);
		assertEquals(2, ManageData.mConfigObject.iLoginType);

		// The form's result is delivered to the login screen by hand, as the platform would
		// deliver it; the login screen's next started activity must then be the merchant centre.
		shadowOf(login).callOnActivityResult(89, 89, shadowOf(form).getResultIntent());
		Intent centreIntent = shadowOf(login).getNextStartedActivity();
		assertEquals(UserBusinessHomeNewActivity.class.getName(), centreIntent.getComponent().getClassName());
		UserBusinessHomeNewActivity centre = Robolectric.buildActivity(UserBusinessHomeNewActivity.class, centreIntent).setup().get();
		TextView name = (TextView) centre.findViewById(R.id.business_name);
		waitFor("the new merchant's name", () -> "山城面包坊".equals(name.getText().toString()));
	}

	@Test
	public void mistakesAreAnsweredAndNothingIsStored() {
		UserRegisterBusinessActivity form = openForm();
		int before = server.rows("businesses").size();

		// Each fill overwrites all four fields, so every case differs from a valid entry in one
		// field only. The last case uses an account that already exists and expects the duplicate
		// message.
		fill(form, "", "山城面包坊", "654321", "654321");
		assertEquals(form.getString(R.string.User_Prompt_NoAccount), submitForToast(form));
		fill(form, "cq_bakery", "", "654321", "654321");
		assertEquals(form.getString(R.string.User_Register_Business_Name), submitForToast(form));
		fill(form, "cq_bakery", "山城面包坊", "654321", "");
		assertEquals(form.getString(R.string.User_Register_No_Pass2), submitForToast(form));
		fill(form, "cq_bakery", "山城面包坊", "654321", "654322");
		assertEquals(form.getString(R.string.User_Register_Error_Pass), submitForToast(form));
		fill(form, "lmt_hotpot", "山城面包坊", "654321", "654321");
		assertEquals(form.getString(R.string.User_Register_Have_In), submitForToast(form));

		// After five refusals the form is still open, the table has its old size, and the login
		// flag is still false as set in openForm.
		assertFalse(form.isFinishing());
		assertEquals(before, server.rows("businesses").size());
		assertFalse(ManageData.mConfigObject.bIsLogin);
	}
}
