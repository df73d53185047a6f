/*
 * Follows the shop profile opened from the merchant centre. Robolectric does not launch started
 * activities, so the test builds each screen from the intent the previous screen started. Results
 * are passed back by hand: the test reads a finished screen's result code and intent and hands
 * them to the caller's callOnActivityResult under the request code the caller used. Every edit is
 * checked twice, once in the server's businesses rows and once in the views after the screens
 * reload. The profile's controller is kept so that the after-test hook can close the profile.
 */
package com.pritero.android.ui.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The shop profile from the merchant centre: its fields, one field edited, the service pledge photo. */
public class UserBusinessInfoActivityTest extends AppTest {

	/**
	 * The test keeps the controller rather than only the activity, so that closeProfile can drive
	 * it through pause, stop and destroy.
	 */
	private ActivityController<UserBusinessInfoActivity> profile;
	/**
	 * The first test delivers the profile's result to this centre and expects the centre's name to
	 * update.
	 */
	private UserBusinessHomeNewActivity centre;

	/** Logs in as a merchant, opens the centre and its profile row, and waits for the profile. */
	private UserBusinessInfoActivity openProfile(String account, String name) {
		UserLoginNewActivity login = logIn(2, account, "123456");
		centre = Robolectric.buildActivity(UserBusinessHomeNewActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		centre.findViewById(R.id.user_business_edit_info).performClick();
		ShadowActivity.IntentForResult started = shadowOf(centre).getNextStartedActivityForResult();
		// The profile is started for a result with code 87. The first test passes that same code
		// back to the centre, so a change to the code affects both places.
		assertEquals(87, started.requestCode);
		profile = Robolectric.buildActivity(UserBusinessInfoActivity.class, started.intent).setup();
		UserBusinessInfoActivity info = profile.get();
		waitFor("the profile", () -> name.equals(text(info, R.id.user_business_info_name)));
		return info;
	}

	/** The profile's receivers live in a static table keyed by screen class: the screen lets them go as it closes. */
	@After
	public void closeProfile() {
		// The field is null when a test fails before openProfile sets it, and then there is
		// nothing to close.
		if (profile != null) {
			profile.pause().stop().destroy();
		}
	}

	@Test
	public void profileShowsTheShopAndSavesAnEditedName() {
		UserBusinessInfoActivity info = openProfile("lmt_hotpot", "老码头火锅");
		assertEquals("120", text(info, R.id.user_business_info_integrity));
		assertEquals("023-63811111", text(info, R.id.user_business_info_phone));
		assertEquals("渝中区解放碑八一路12号", text(info, R.id.user_business_info_gps));
		assertEquals("正宗重庆老火锅", text(info, R.id.user_business_info_product));
		assertEquals(info.getString(R.string.Business_Commintment_Audited), text(info, R.id.user_business_commitment_view));
		// The state view is hidden while nothing has been edited. The same test later expects it
		// visible after a save.
		assertEquals(View.GONE, info.findViewById(R.id.user_business_info_state).getVisibility());

		// Tapping a field row starts the edit screen with that field's current value, and the test
		// checks that value in the input before replacing it.
		info.findViewById(R.id.user_business_info_name).performClick();
		Intent editIntent = shadowOf(info).getNextStartedActivity();
		assertEquals(UserBusinessInfoEditActivity.class.getName(), editIntent.getComponent().getClassName());
		UserBusinessInfoEditActivity edit = Robolectric.buildActivity(UserBusinessInfoEditActivity.class, editIntent).setup().get();
		EditText input = (EditText) edit.findViewById(R.id.user_business_info_edit_input);
		assertEquals("老码头火锅", input.getText().toString());
		input.setText("老码头火锅解放碑店");
		edit.findViewById(R.id.common_top_post_btn).performClick();
		// The edit screen finishing is the sign that its save was accepted. The server row is
		// checked next, and the profile must then show the new name without being rebuilt.
		waitFor("the edit", edit::isFinishing);

		assertEquals("老码头火锅解放碑店", server.rows("businesses").get(0).get("name"));
		waitFor("the new name on the profile", () -> "老码头火锅解放碑店".equals(text(info, R.id.user_business_info_name)));
		assertEquals(View.VISIBLE, info.findViewById(R.id.user_business_info_state).getVisibility());

		// Back sets the profile's result. Handing that result to the centre under code 87 is what
		// makes the centre show the new name.
		info.findViewById(R.id.common_top_back_btn).performClick();
		shadowOf(centre).callOnActivityResult(87, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		waitFor("the new name on the merchant centre", () -> "老码头火锅解放碑店".equals(text(centre, R.id.business_name)));
	}

	@Test
	public void emptyFieldIsNotSent() {
		UserBusinessInfoActivity info = openProfile("lmt_hotpot", "老码头火锅");
		info.findViewById(R.id.user_business_info_phone).performClick();
		UserBusinessInfoEditActivity edit = Robolectric.buildActivity(UserBusinessInfoEditActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.user_business_info_edit_input)).setText("");
		edit.findViewById(R.id.common_top_post_btn).performClick();
		// Nothing observable should change here, so this wait has no real condition. What matters
		// is that the edit screen stays open and the phone column keeps its seeded value.
		waitFor("the screen to settle", () -> true);
		assertFalse(edit.isFinishing());
		assertEquals("023-63811111", server.rows("businesses").get(0).get("phone"));
	}

	@Test
	public void servicePledgePhotoIsUploadedAndAwaitsReview() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CommonUtil.builderSdcardDirectory();
		// This merchant starts with no pledge, so the button is enabled and the view shows the
		// no-pledge text.
		UserBusinessInfoActivity info = openProfile("hs_noodle", "花市豌杂面");
		assertEquals(info.getString(R.string.Business_No_Commintment), text(info, R.id.user_business_commitment_view));
		View pledge = info.findViewById(R.id.user_business_commitment_btn);
		assertTrue(pledge.isEnabled());

		pledge.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_image_dialog_album).performClick();
		ShadowActivity.IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
		File picked = jpeg(new File(Constants.SDCARD_IMG_PATH + "pledge.jpg"));
		shadowOf(info).callOnActivityResult(album.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		// The crop output file must exist before the crop result arrives with no data, because the
		// screen reads the picture from that path.
		jpeg(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(info).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, null);

		waitFor("the pledge shown as under review",
				() -> info.getString(R.string.Business_Commintment_Auditing).equals(text(info, R.id.user_business_commitment_view)));
		// The second businesses row belongs to this shop. Its qual_img only has to be set; the
		// value itself is not checked.
		Map<String, Object> shop = server.rows("businesses").get(1);
		assertNotNull(shop.get("qual_img"));
		// Once a pledge awaits review, the button stays disabled, so no second upload can start
		// from it.
		assertFalse(pledge.isEnabled());
	}
}
