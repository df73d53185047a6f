/*
 * Tests cover the merchant's QR poster. A merchant logs in and reaches the poster from the newer
 * centre's profile or from the older centre. The poster's bitmap is decoded with ZXing, and
 * CaptureActivity.getShopID must map the text back to shop 1. Saving through the top menu writes a
 * JPEG named after the shop when storage is mounted, and fails with a toast when it is not.
 * Without an intent the poster finishes at once. The profile controller is kept in a field so the
 * After method can pause, stop and destroy it after each test that opened one.
 */
package com.pritero.android.ui.activity.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.activity.business.UserBusinessHomeActivity;
import com.pritero.android.ui.activity.business.UserBusinessHomeNewActivity;
import com.pritero.android.ui.activity.business.UserBusinessInfoActivity;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The shop's QR poster from its profile: it scans back to the shop by the scanner's rule, and is saved. */
public class BusinessBuildeCostActivityTest extends AppTest {

	/**
	 * Set by openPoster only. Tests that never open the profile leave it null, and closeProfile
	 * skips it.
	 */
	private ActivityController<UserBusinessInfoActivity> profile;

	@After
	public void closeProfile() {
		if (profile != null) {
			profile.pause().stop().destroy();
		}
	}

	/** Merchant 1 logged in, its profile open, and the poster its QR row starts. */
	private BusinessBuildeCostActivity openPoster() {
		// Merchant login starts the merchant centre, whose intent is taken from the login screen
		// below.
		UserLoginNewActivity login = logIn(2, "lmt_hotpot", "123456");
		UserBusinessHomeNewActivity centre = Robolectric.buildActivity(UserBusinessHomeNewActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		centre.findViewById(R.id.user_business_edit_info).performClick();
		profile = Robolectric.buildActivity(UserBusinessInfoActivity.class, shadowOf(centre).getNextStartedActivity()).setup();
		UserBusinessInfoActivity info = profile.get();
		// The QR row is tapped only after the profile loads, since the poster needs the shop's
		// data.
		waitFor("the profile", () -> ((TextView) info.findViewById(R.id.user_business_info_name)).getText().length() > 0);

		info.findViewById(R.id.user_business_info_bar_code).performClick();
		Intent posterIntent = shadowOf(info).getNextStartedActivity();
		assertEquals(BusinessBuildeCostActivity.class.getName(), posterIntent.getComponent().getClassName());
		return Robolectric.buildActivity(BusinessBuildeCostActivity.class, posterIntent).setup().get();
	}

	/** Picks an entry of the poster's top-button menu. */
	private static void menu(BusinessBuildeCostActivity poster, int position) {
		poster.findViewById(R.id.common_top_post_btn).performClick();
		// The top button opens a popup; the application shadow records the latest one.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView().findViewById(R.id.listView);
		// A real row view is passed so the menu's click handler sees the entry it would in use.
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
	}

	@Test
	public void posterScansBackToTheShopAndIsSaved() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The image directory must exist on the mounted card before the poster saves into it.
		CommonUtil.builderSdcardDirectory();
		BusinessBuildeCostActivity poster = openPoster();
		assertEquals(poster.getString(R.string.More_Bar_Code_Builde_My),
				((TextView) poster.findViewById(R.id.common_top_title)).getText().toString());
		assertEquals(View.VISIBLE, poster.findViewById(R.id.business_cost_barcode_builde_about_str).getVisibility());

		// The bitmap is read pixel by pixel into ARGB ints for ZXing's luminance source.
		Bitmap image = ((BitmapDrawable) ((ImageView) poster.findViewById(R.id.business_cost_barcode_builde_image)).getDrawable()).getBitmap();
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		// HybridBinarizer turns luminance into black and white. TRY_HARDER lets the reader spend
		// more effort finding the code in the poster image.
		String text = new QRCodeReader().decode(
				new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))),
				Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
		assertTrue(text, text.startsWith("http://www.app-host.example/download/app?rand="));
		// The decoded text resolves to shop 1, the logged-in merchant's own id.
		assertEquals("1", CaptureActivity.getShopID(text));

		// Menu entry 1 saves the poster.
		menu(poster, 1);
		// The file is named after the shop's title.
		File saved = new File(Constants.SDCARD_IMG_PATH + "老码头火锅.jpg");
		assertTrue(saved.length() > 0);
		assertEquals("保存到：" + saved.getPath(), ShadowToast.getTextOfLatestToast());
		// a JPEG, as its name and the shared type say
		byte[] head = Files.readAllBytes(saved.toPath());
		// The first two bytes, read as a big-endian 16-bit value, must be 0xFFD8, the JPEG
		// start-of-image marker.
		assertEquals(0xFFD8, (head[0] & 0xff) << 8 | (head[1] & 0xff));
	}

	@Test
	public void theCentresPosterIsTheShopsOwn() {
		logIn(2, "lmt_hotpot", "123456");
		// the older centre, as Android starts it
		UserBusinessHomeActivity centre = Robolectric.buildActivity(UserBusinessHomeActivity.class).setup().get();
		waitFor("the shop", () -> "老码头火锅".equals(text(centre, R.id.user_name)));
		centre.findViewById(R.id.user_business_bar_code_builde).performClick();
		BusinessBuildeCostActivity poster = Robolectric.buildActivity(BusinessBuildeCostActivity.class,
				next(centre, BusinessBuildeCostActivity.class)).setup().get();
		assertEquals(poster.getString(R.string.More_Bar_Code_Builde_My), text(poster, R.id.common_top_title));
	}

	@Test
	public void withoutTheShopThePosterCloses() {
		// Built with no intent, the poster has no shop and finishes during setup; the controller
		// is torn down here because the field is unused.
		ActivityController<BusinessBuildeCostActivity> poster = Robolectric.buildActivity(BusinessBuildeCostActivity.class).setup();
		assertTrue(poster.get().isFinishing());
		poster.pause().stop().destroy();
	}

	@Test
	public void posterIsNotSavedWithoutAnSdCard() {
		// A removed card must make the save fail.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		File saved = new File(Constants.SDCARD_IMG_PATH + "老码头火锅.jpg");
		// Any file left by an earlier test is deleted, so the exists check reflects this run only.
		saved.delete();
		BusinessBuildeCostActivity poster = openPoster();
		menu(poster, 1);
		assertEquals("保存失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(saved.exists());
	}
}
