/*
 * Exercises the 我的 screen with Robolectric against AppTest's test server: the logged-in summary,
 * the login prompts, replacing the avatar from the camera or the album with crop and upload, and
 * binding a phone to an account that has none. loggedOut resets the shared config before each
 * test, and the tests log in through AppTest's logIn before they build UserHomeNewActivity from
 * scratch. Robolectric runs no camera, gallery or crop app, so the test writes the files those
 * apps would write with jpeg and sends their results back with receiveResult. In the camera test
 * MediaScan is registered as the media provider, and its static scanned field reports the photo
 * path the activity asked it to scan.
 */
package com.pritero.android.ui.activity.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.Constants;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 我的 — the account summary, the avatar from camera or album (crop, upload), binding a phone. */
public class UserHomeNewActivityTest extends AppTest {

	/**
	 * Stands in for Android's media provider, which a camera intent of this app (targetSdk 19) asks
	 * to scan the photo's file (Intent.maybeConvertFileToContentUri); Robolectric has none.
	 */
	public static class MediaScan extends ContentProvider {
		/**
		 * This is static so the test can read it after the framework's provider instance has
		 * handled the call; every call overwrites it, and it is null until the first one.
		 */
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// For a scan request, arg holds the path of the file being scanned, which the camera
			// test treats as the photo's location.
			scanned = arg;
			Bundle out = new Bundle();
			// The caller receives a content URI with id 1 under external files as the scan result.
			out.putParcelable(MediaStore.EXTRA_URI, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 1));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Only call is exercised, so queries return null and changes report zero rows.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void loggedOut() throws Exception {
		// Clearing these config fields means each test starts logged out, with no SMS send time
		// left by an earlier bind test and no pending refresh.
		ManageData.mConfigObject.bIsLogin = false;
		ManageData.mConfigObject.iLoginType = 0;
		ManageData.mConfigObject.iUserRegisterSendSmsTime = 0;
		ManageData.mConfigObject.mNeedReflesh = false;
	}

	private static UserHomeNewActivity mine() {
		UserHomeNewActivity mine = Robolectric.buildActivity(UserHomeNewActivity.class).setup().get();
		// Before the profile loads, the score reads "0", so a nonzero score marks the load as
		// done; this helper only suits accounts whose score is not 0.
		waitFor("the profile", () -> !text(mine, R.id.user_nick_name).isEmpty() && !"0".equals(text(mine, R.id.user_have_score)));
		return mine;
	}

	private static void jpeg(File file, Color color) throws Exception {
		// This writes a small 40×40 JPEG at the path and creates the missing folders, because the
		// activity and the upload only need a real image file there.
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().setColor(color);
		image.getGraphics().fillRect(0, 0, 40, 40);
		ImageIO.write(image, "jpg", file);
	}

	@Test
	public void mineShowsTheAccountSummary() {
		// Login type 1 is a user login, and rowsAskForAUserLogin shows that type 2, a merchant,
		// does not count as one.
		logIn(1, "13800138000", "123456");
		UserHomeNewActivity mine = mine();
		assertEquals("小明", text(mine, R.id.user_nick_name));
		assertEquals("120", text(mine, R.id.user_have_score));
		assertEquals("100元", text(mine, R.id.user_select_cost_cash));
		assertEquals("5", text(mine, R.id.user_select_cost_cash_earn));
		assertEquals("0", text(mine, R.id.user_have_message));
		// counting no unread messages closes what it opened
		assertFalse(ApplicationUtil.getManageData().mSQLiteDatabase.isOpen());
		// the counters of its orders (unused; used, not reviewed), spend records and saved shops
		assertArrayEquals(new String[] { "1", "2", "2", "2" }, new String[] { text(mine, R.id.user_select_can_use_cash_num),
				text(mine, R.id.user_select_can_speak_num), text(mine, R.id.user_select_cost_collect_num), text(mine, R.id.user_have_notice) });
		assertEquals(View.VISIBLE, mine.findViewById(R.id.user_home_have_login).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.user_select_cost_collect).getVisibility());
		// The avatar is shown, and tapping it is how it is changed.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.user_home_head).getVisibility());
		// Loading the profile also copies the account's phone into the shared config.
		assertEquals("13800138000", ManageData.mConfigObject.sUserPhone);
		// A bound phone: 我的 opens no bind screen.
		assertNull(shadowOf(mine).getNextStartedActivity());
	}

	@Test
	public void rowsAskForAUserLogin() {
		// While logged out, tapping a row opens the login screen instead of the row's own screen.
		UserHomeNewActivity mine = Robolectric.buildActivity(UserHomeNewActivity.class).setup().get();
		mine.findViewById(R.id.user_notic_show).performClick();
		assertEquals(UserLoginNewActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

		// A merchant's login is no user login: 我的 shows the logged-out state and its rows ask for one.
		logIn(2, "lmt_hotpot", "123456");
		// bIsLogin stays true after the merchant login, yet the login button shows, so the screen
		// decides by login type and not by that flag alone.
		mine = Robolectric.buildActivity(UserHomeNewActivity.class).setup().get();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.user_btn_login).getVisibility());
		mine.findViewById(R.id.user_notic_show).performClick();
		assertEquals(UserLoginNewActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ManageData.mConfigObject.bIsLogin);
	}

	@Test
	public void avatarFromTheCameraIsCroppedAndUploaded() throws Exception {
		// The camera path needs mounted storage and an existing image folder, and the media
		// provider has to be registered before the tap that builds the camera intent.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Constants.SDCARD_IMG_PATH).mkdirs();
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		logIn(1, "13800138000", "123456");
		ActivityController<UserHomeNewActivity> controller = Robolectric.buildActivity(UserHomeNewActivity.class).setup();
		UserHomeNewActivity mine = controller.get();
		waitFor("the profile", () -> "小明".equals(text(mine, R.id.user_nick_name)));

		mine.findViewById(R.id.user_home_head).performClick();
		Dialog choice = ShadowDialog.getLatestDialog();
		assertTrue(choice.isShowing());
		assertEquals("上传图片", ((TextView) choice.findViewById(R.id.custom_image_dialog_title)).getText().toString());
		// The camera option starts a capture for a result, and building its intent is what
		// triggers MediaScan's call.
		choice.findViewById(R.id.custom_image_dialog_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File photo = new File(MediaScan.scanned);
		// The photo path that was handed to the scan lies directly inside the app's image folder.
		assertEquals(new File(Constants.SDCARD_IMG_PATH), photo.getParentFile());
		jpeg(photo, Color.RED);
		// The result carries no data, so the activity has to find the photo through the path it
		// chose itself.
		shadowOf(mine).receiveResult(camera.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult crop = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(photo), crop.intent.getData());
		// Crop writes its output to the EXTRA_OUTPUT URI, so the test creates the cropped file at
		// that path before returning OK.
		Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File croppedFile = new File(cropped.getPath());
		jpeg(croppedFile, Color.BLUE);
		shadowOf(mine).receiveResult(crop.intent, Activity.RESULT_OK, null);

		waitFor("the upload", () -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));
		String head = (String) server.rows("users").get(0).get("head");
		// The server stores the avatar under a path that begins with user 1's id.
		assertTrue(head, head.startsWith("/upload/head/1_"));
		try (InputStream in = new URL("http://www.api-host.example" + head).openStream()) {
			// Fetching the stored avatar gives back the cropped file's bytes, which shows the crop
			// output was uploaded rather than the raw photo.
			assertArrayEquals(Files.readAllBytes(croppedFile.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void avatarFromTheAlbumGoesToTheCropAndNeedsAnSdCard() {
		logIn(1, "13800138000", "123456");
		UserHomeNewActivity mine = mine();
		// Storage is removed only after the profile has loaded, so just the album tap is affected:
		// it toasts and starts nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		mine.findViewById(R.id.user_home_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_image_dialog_album).performClick();
		assertEquals("没有检测到SD卡", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mine).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Constants.SDCARD_IMG_PATH).mkdirs();
		// The choice dialog is still the latest dialog, so the second tap reuses it once storage
		// is mounted.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_image_dialog_album).performClick();
		ShadowActivity.IntentForResult album = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picked item's URI comes back as the result's data, and the crop receives it
		// unchanged as its input, with 500 as outputX.
		shadowOf(mine).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		assertEquals(500, crop.intent.getIntExtra("outputX", 0));
	}

	@Test
	public void unboundAccountBindsItsPhone() throws Exception {
		// An account made by the one-page registration has no phone.
		new URL("http://www.api-host.example/api.php?h=api_user/reg&account=xiaoli&password=123456&nickname=xl").openStream().close();
		logIn(1, "xiaoli", "123456");
		UserHomeNewActivity mine = Robolectric.buildActivity(UserHomeNewActivity.class).setup().get();
		// The bind screen opens only once the profile shows there is no phone, so the test peeks
		// without consuming until an intent appears.
		waitFor("the bind screen", () -> shadowOf(mine).peekNextStartedActivity() != null);
		Intent bind = shadowOf(mine).getNextStartedActivity();
		assertEquals(UserBindPhoneActivity.class.getName(), bind.getComponent().getClassName());
		UserBindPhoneActivity screen = Robolectric.buildActivity(UserBindPhoneActivity.class, bind).setup().get();
		EditText phone = (EditText) screen.findViewById(R.id.user_bindphone_text);
		EditText code = (EditText) screen.findViewById(R.id.user_bindphone_auth_code);

		phone.setText("1370013700");
		screen.findViewById(R.id.user_bindphone_get_code_btn).performClick();
		// A 10-digit number is refused on the device with a toast.
		assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());

		// Another account's phone gets a code but cannot be bound.
		phone.setText("13900139000");
		screen.findViewById(R.id.user_bindphone_get_code_btn).performClick();
		waitFor("the code", () -> "短信已发送".equals(ShadowToast.getTextOfLatestToast()));
		// server.smsCode returns the code the server sent to that number, which gets this far
		// before the server refuses the binding.
		code.setText(server.smsCode("13900139000"));
		screen.findViewById(R.id.user_bindphone_btn).performClick();
		waitFor("the refusal", () -> "该手机号码已被绑定".equals(ShadowToast.getTextOfLatestToast()));

		// The number is locked once its code is sent: the user opens the screen again for another.
		UserBindPhoneActivity again = Robolectric.buildActivity(UserBindPhoneActivity.class, bind).setup().get();
		phone = (EditText) again.findViewById(R.id.user_bindphone_text);
		code = (EditText) again.findViewById(R.id.user_bindphone_auth_code);
		phone.setText("13700137001");
		again.findViewById(R.id.user_bindphone_get_code_btn).performClick();
		waitFor("the code", () -> "短信已发送".equals(ShadowToast.getTextOfLatestToast()));
		String sent = server.smsCode("13700137001");
		code.setText("12345");
		again.findViewById(R.id.user_bindphone_btn).performClick();
		// A 5-digit code is refused at once without a server call, which is why no waitFor is
		// needed here.
		assertEquals("请输入6位验证码", ShadowToast.getTextOfLatestToast());
		// Any six-digit code other than the one sent gets past the local check and is rejected by
		// the server; 111111 is used when the sent code happens to be 000000.
		code.setText(sent.equals("000000") ? "111111" : "000000");
		again.findViewById(R.id.user_bindphone_btn).performClick();
		waitFor("the refusal", () -> "验证码验证失败".equals(ShadowToast.getTextOfLatestToast()));

		code.setText(sent);
		again.findViewById(R.id.user_bindphone_btn).performClick();
		waitFor("the binding", again::isFinishing);
		assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());
		// Index 2 is the third user row, which the test reads as the account registered at the
		// start of this test.
		Map<String, Object> user = server.rows("users").get(2);
		assertEquals("13700137001", user.get("phone"));
		// Besides storing the number, the server sets bind_phone to 1 for the account.
		assertEquals(1, ((Number) user.get("bind_phone")).intValue());
	}
}
