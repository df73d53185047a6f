/*
 * Drives the merchant centre through Robolectric against the server field inherited from AppTest.
 * Each test logs in as a seeded merchant and builds the centre from the intent the login screen
 * started. Assertions compare view text and enabled state with what that server holds. The logo
 * test follows a fixed order: open the picker dialog, answer the album intent with a real JPEG,
 * write the crop output file, answer the crop intent, then wait for the server row to change.
 * Login state lives in the static ManageData.mConfigObject, which the logout tests read after the
 * screen finishes.
 */
package com.pritero.android.ui.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.tools.pushmsg.MsgObject;
import com.pritero.android.tools.pushmsg.PushMsgModel;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The merchant centre after a merchant login: the shop and its counts, a new logo, logging out; the older centre. */
public class UserBusinessHomeNewActivityTest extends AppTest {

	/** Logs in on the login screen's merchant type and opens the centre it starts. */
	private UserBusinessHomeNewActivity loginAs(String account) {
		// The login screen must have started the centre itself. Asserting the class of the next
		// started intent catches a login that failed or went elsewhere, and reusing that intent
		// gives the centre the same extras the login sent.
		UserLoginNewActivity login = logIn(2, account, "123456");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(UserBusinessHomeNewActivity.class.getName(), next.getComponent().getClassName());
		// setup() runs the lifecycle up to resume, so the centre's load starts here but may not
		// have arrived on return. Callers wait for the shop name before asserting anything else.
		return Robolectric.buildActivity(UserBusinessHomeNewActivity.class, next).setup().get();
	}

	/**
	 * The shop name is the sign that the centre's load has arrived; checks on counts, tags or
	 * enabled entries mean nothing before it shows the expected name.
	 */
	private static void waitForName(Activity a, int id, String name) {
		waitFor("the shop's name", () -> name.equals(text(a, id)));
	}

	/** An unread push message as the push receiver stores it, for merchant uid. */
	private static void message(String uid) {
		// Only these fields are set. sType and sUtype are the same for every message, so tests
		// vary only the uid and how many messages are stored.
		MsgObject msg = new MsgObject();
		msg.sTitle = "新评论";
		msg.sType = 4;
		msg.sUtype = 2;
		msg.sUid = uid;
		// Seconds, not milliseconds, as decimal text: a clock reading of 1234567 ms is stored as
		// "1234".
		msg.sTime = String.valueOf(System.currentTimeMillis() / 1000);
		PushMsgModel.addMsg(msg);
	}

	@Test
	public void centreShowsTheShopWithItsCounts() {
		// Two messages go to uid "1" and one to "3". The message count is asserted as "2", which
		// matches the two for "1" only if deleteMsg(1) leaves no earlier message behind.
		PushMsgModel.deleteMsg(1);
		message("1");
		message("1");
		message("3");
		UserBusinessHomeNewActivity centre = loginAs("lmt_hotpot");
		waitForName(centre, R.id.business_name, "老码头火锅");
		assertEquals("诚信度：120", text(centre, R.id.business_tag));
		assertEquals("3", text(centre, R.id.user_business_notice_list_num));
		assertEquals("2", text(centre, R.id.user_business_member));
		assertEquals("2", text(centre, R.id.user_business_message_list_num));
		// This shop's coupon entries stay enabled, unlike the shop in the next test, which has no
		// service pledge.
		assertTrue(centre.findViewById(R.id.user_business_cash_add).isEnabled());

		// The profile is started for a result. Here only its class is checked;
		// UserBusinessInfoActivityTest follows it further.
		centre.findViewById(R.id.user_business_edit_info).performClick();
		ShadowActivity.IntentForResult info = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals(UserBusinessInfoActivity.class.getName(), info.intent.getComponent().getClassName());
	}

	@Test
	public void shopWithoutServicePledgeHasItsCouponEntriesLocked() {
		UserBusinessHomeNewActivity centre = loginAs("hs_noodle");
		waitForName(centre, R.id.business_name, "花市豌杂面");
		// The toast is read as soon as the name appears, so it must have been raised by the same
		// load that filled the name.
		assertEquals("您还未上传现服务承诺书", ShadowToast.getTextOfLatestToast());
		// A single entry left enabled fails the loop at that id, so every coupon entry and the
		// collect list must be locked.
		for (int id : new int[] { R.id.user_business_cash_use, R.id.user_business_cash_now, R.id.user_business_cash_history,
				R.id.user_business_cash_add, R.id.user_business_collect_list }) {
			assertFalse(centre.findViewById(id).isEnabled());
		}
	}

	@Test
	public void newLogoIsPickedCroppedAndUploaded() throws Exception {
		// The picked and cropped files below are written under Constants.SDCARD_IMG_PATH. Storage
		// must read as mounted, and CommonUtil.builderSdcardDirectory() must run, before any file
		// is written there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CommonUtil.builderSdcardDirectory();
		UserBusinessHomeNewActivity centre = loginAs("lmt_hotpot");
		waitForName(centre, R.id.business_name, "老码头火锅");
		// The old logo value is how the upload is detected: the wait below passes only once the
		// first businesses row's img differs from it.
		Object oldLogo = server.rows("businesses").get(0).get("img");

		centre.findViewById(R.id.business_header).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		picker.findViewById(R.id.custom_image_dialog_album).performClick();
		ShadowActivity.IntentForResult album = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());

		// The album result carries only a file Uri, so a real JPEG must exist at that path before
		// the result is delivered.
		File picked = jpeg(new File(Constants.SDCARD_IMG_PATH + "picked.jpg"));
		shadowOf(centre).callOnActivityResult(album.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop intent names its own output Uri. No crop activity runs, so the test writes a
		// JPEG there itself and then delivers a result with no data. The screen must read the
		// cropped picture from that path.
		Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(new File(cropped.getPath()));
		shadowOf(centre).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, null);

		// The upload and the success toast are waited for separately because they need not land
		// together. By then the picker dialog must also be closed.
		waitFor("the upload", () -> !oldLogo.equals(server.rows("businesses").get(0).get("img")));
		waitFor("the success message", () -> centre.getString(R.string.User_Business_Update_Info_Sucess).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(picker.isShowing());
	}

	@Test
	public void logoutClearsTheLoginAndReturnsToTheLoginScreen() {
		UserBusinessHomeNewActivity centre = loginAs("lmt_hotpot");
		waitForName(centre, R.id.business_name, "老码头火锅");
		centre.findViewById(R.id.business_exit).performClick();

		// The config is static, so these checks see the same object the screen changed. The next
		// test sets it directly for the same reason.
		assertTrue(centre.isFinishing());
		assertFalse(ManageData.mConfigObject.bIsLogin);
		assertEquals("", ManageData.mConfigObject.sLoginKey);
		assertEquals(0, ManageData.mConfigObject.iLoginType);
		assertEquals(UserLoginNewActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void expiredLoginLeadsBackToTheLoginScreen() {
		// Puts the shared config into a logged-in merchant state with a key named expired, without
		// using the login screen. That is why the centre is built with no intent.
		ManageData.mConfigObject.bIsLogin = true;
		ManageData.mConfigObject.iLoginType = 2;
		ManageData.mConfigObject.sLoginKey = "expired";
		UserBusinessHomeNewActivity centre = Robolectric.buildActivity(UserBusinessHomeNewActivity.class).setup().get();
		// The centre finishes only after its load answers, not on creation, so the test waits
		// before checking the flag.
		waitFor("the logout", centre::isFinishing);
		assertFalse(ManageData.mConfigObject.bIsLogin);
		assertEquals(UserLoginNewActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void olderCentreStartedByIntentShowsTheShopAndLogsOut() {
		UserBusinessHomeNewActivity centre = loginAs("lmt_hotpot");
		waitForName(centre, R.id.business_name, "老码头火锅");
		// The older centre is built with no intent. It must find the logged-in merchant in the
		// state the login left, and it shows the shop's description under user_tag.
		UserBusinessHomeActivity older = Robolectric.buildActivity(UserBusinessHomeActivity.class).setup().get();
		waitForName(older, R.id.user_name, "老码头火锅");
		assertEquals("正宗重庆老火锅", text(older, R.id.user_tag));

		older.findViewById(R.id.user_business_management_product).performClick();
		assertEquals(UserBussinessProductListActivity.class.getName(), shadowOf(older).getNextStartedActivity().getComponent().getClassName());
		older.findViewById(R.id.user_exit).performClick();
		assertFalse(ManageData.mConfigObject.bIsLogin);
		assertEquals(UserLoginNewActivity.class.getName(), shadowOf(older).getNextStartedActivity().getComponent().getClassName());
	}
}
