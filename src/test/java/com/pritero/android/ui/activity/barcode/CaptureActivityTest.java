/*
 * Drives the QR scanner end to end under Robolectric. scan() builds the scanner from an intent and
 * fires its preview surface's callbacks so the camera opens. show() then paints a QR code into a
 * white NV21 frame and hands it to the shadow camera's preview callback. opened() waits for the
 * screen the scanner starts and builds it, so each test checks which page a given text leads to.
 * The login flags live in the static ManageData config, so @Before clears them; otherwise one
 * test's login would change where the next test's code leads.
 */
package com.pritero.android.ui.activity.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.tools.zxing.camera.CameraManager;
import com.pritero.android.ui.activity.HomeFristPageActivity;
import com.pritero.android.ui.activity.HomeNearbyContentActivity;
import com.pritero.android.ui.activity.business.UserBusinessCashOrderSubmitActivity;
import com.pritero.android.ui.activity.business.UserBusinessCashUseActivity;
import com.pritero.android.ui.activity.business.UserBusinessHomeNewActivity;
import com.pritero.android.ui.activity.tradearea.TradeareaCommitteeActivity;
import com.pritero.android.ui.util.CommonUtil;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The scanner turns the camera on its preview surface, zxing reads the QR code in a preview
 * frame, and the code's text decides what opens: a shop's page, a committee's page, the text
 * itself, or (for the merchant's redeem screen) the coupon code handed back.
 */
@SuppressWarnings("deprecation")
public class CaptureActivityTest extends AppTest {

	/**
	 * The tests append a query to this prefix. rand= carries a NumberEncode'd id, type=1 picks a
	 * committee instead of a shop, and towcode= carries a coupon code.
	 */
	private static final String APP_QR = "http://www.app-host.example/download/app?";

	/** The phone is on silent (the scanner vibrates instead of beeping); nobody is logged in. */
	@Before
	public void silentPhone() {
		RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// Cleared before every test: a towcode scan asks before leaving unless a merchant is
		// logged in, so leftover login state would change its outcome.
		ManageData.mConfigObject.bIsLogin = false;
		ManageData.mConfigObject.iLoginType = 0;
	}

	/** Opens the scanner with the intent, lets the host make its preview surface, and shows the camera a frame with a QR code of text. */
	private static CaptureActivity scan(Intent intent, String text) throws Exception {
		// setup() runs the activity through create, start and resume, so the preview view exists
		// before its surface callbacks are fired.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		SurfaceHolder holder = preview.getHolder();
		// The shadow SurfaceView never creates a surface by itself, so each registered callback is
		// called by hand. show() reads the camera from CameraManager, so this step must come
		// first.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		show(text);
		return capture;
	}

	/** The camera's next preview frame (NV21, white) holds the QR code of text in its middle. */
	private static void show(String text) throws Exception {
		// The camera is a private field of the CameraManager singleton. It is read by reflection
		// so its shadow can be handed a frame and its preview size can be known.
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(CameraManager.get());
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// An NV21 frame holds width*height luminance bytes followed by half as many chroma bytes.
		// For example, 640x480 gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// All bytes start at 0xff, a white background, and only dark modules are written below.
		Arrays.fill(frame, (byte) 0xff);
		// Centres the 200x200 code. At 640x480, left is 220 and top is 140. The preview must be at
		// least 200 pixels each way, or the offsets go negative.
		int left = (size.width - 200) / 2;
		int top = (size.height - 200) / 2;
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				if (matrix.get(x, y)) {
					// A dark module sets the luminance byte at row (top + y) and column (left + x)
					// to black; the chroma bytes are left as filled.
					frame[(top + y) * size.width + left + x] = 0;
				}
			}
		}
		// Fires the preview callback the scanner registered. opened() and asked() poll for the
		// outcome instead of asserting at once.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/** Waits for the scanner to start a screen and builds it. */
	private static <T extends Activity> T opened(Activity from, Class<T> type) {
		// peek leaves the intent in the queue; getNextStartedActivity below consumes it, so a
		// later call sees only newer starts.
		waitFor("the scan's screen", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void shopAndCommitteeCodesOpenTheirPages() throws Exception {
		// The intent from the home screen's scan button is kept and reused for both scans, so both
		// scanners start with the same extras.
		HomeFristPageActivity home = Robolectric.buildActivity(HomeFristPageActivity.class).setup().get();
		home.findViewById(R.id.common_top_frist_page_post_btn).performClick();
		Intent scanButton = shadowOf(home).getNextStartedActivity();

		// Shop id 2 goes through NumberEncode into rand; the scanner opens that shop's page and
		// finishes itself.
		CaptureActivity capture = scan(scanButton, APP_QR + "rand=" + CommonUtil.NumberEncode("2"));
		assertEquals("扫一扫", text(capture, R.id.home_more_barcode_title));
		HomeNearbyContentActivity shop = opened(capture, HomeNearbyContentActivity.class);
		assertTrue(capture.isFinishing());
		waitFor("the shop", () -> text(shop, R.id.content_title).equals("花市豌杂面"));

		// The committee id is read from the server's seed rows, not written in; type=1 sends the
		// same rand parameter to the committee page.
		String committee = String.valueOf(server.rows("committees").get(0).get("id"));
		CaptureActivity again = scan(scanButton, APP_QR + "rand=" + CommonUtil.NumberEncode(committee) + "&type=1");
		TradeareaCommitteeActivity page = opened(again, TradeareaCommitteeActivity.class);
		waitFor("the committee", () -> text(page, R.id.content_title).equals("解放碑商圈管委会"));
		assertEquals("渝中区民权路28号", text(page, R.id.content_address));
	}

	/** Text that is no web address is shown; its UTF-8 bytes arrive as a phone's QR maker writes them (no charset mark). */
	@Test
	public void plainTextIsShown() throws Exception {
		String words = "欢迎光临 WiFi:lmt888";
		// The UTF-8 bytes are reinterpreted one byte per char in ISO-8859-1, so the code carries
		// the raw UTF-8 bytes with no charset mark. The assertion below passes only if the scanner
		// reads them back as UTF-8.
		CaptureActivity capture = scan(new Intent(), new String(words.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
		CaptureShowActivity shown = opened(capture, CaptureShowActivity.class);
		assertEquals(words, text(shown, R.id.capture_show_content));
	}

	/**
	 * Another site's address asks before opening the browser; 取消 scans on. A coupon code read
	 * by someone who is not a logged-in merchant is such an address too.
	 */
	@Test
	public void otherAddressesAskFirst() throws Exception {
		CaptureActivity capture = scan(new Intent(), "http://www.elsewhere.example/menu");
		// With null, any dialog counts as the question.
		AlertDialog ask = asked(null);
		assertEquals("http://www.elsewhere.example/menu", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the click, after which the browser intent is in the started
		// queue.
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(capture).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.elsewhere.example/menu", browser.getDataString());

		// A towcode address scanned with nobody logged in (as @Before leaves it) is treated like
		// any other address and asks first.
		CaptureActivity customer = scan(new Intent(), APP_QR + "towcode=100000000001");
		// getLatestDialog still returns the first dialog until a new one appears, so this waits
		// for one that is a different object.
		AlertDialog again = asked(ask);
		assertEquals(APP_QR + "towcode=100000000001", shadowOf(again).getMessage().toString());
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button only closes the dialog; the scanner keeps running, and the next
		// frame goes to its camera.
		assertFalse(customer.isFinishing());
		show(APP_QR + "rand=" + CommonUtil.NumberEncode("3"));
		HomeNearbyContentActivity shop = opened(customer, HomeNearbyContentActivity.class);
		waitFor("the shop", () -> text(shop, R.id.content_title).equals("星光KTV"));
	}

	/** Waits for a dialog other than the last one. */
	private static AlertDialog asked(AlertDialog before) {
		// Dialogs are compared by identity, so a new dialog with the same message still counts.
		waitFor("the question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void merchantsScanHandsBackTheCouponCode() throws Exception {
		// Logs in as login type 2 with the merchant account; next() builds the merchant centre
		// from the screen the login starts.
		UserBusinessHomeNewActivity home = Robolectric
				.buildActivity(UserBusinessHomeNewActivity.class, next(logIn(2, "lmt_hotpot", "123456"), UserBusinessHomeNewActivity.class)).setup().get();
		home.findViewById(R.id.user_business_cash_use).performClick();
		UserBusinessCashUseActivity use = Robolectric.buildActivity(UserBusinessCashUseActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		use.findViewById(R.id.cash_coupon_use_barcode_camera).performClick();
		Intent scanFor = shadowOf(use).getNextStartedActivity();

		CaptureActivity capture = scan(scanFor, APP_QR + "towcode=100000000001");
		assertEquals("请扫描现金券二维码", text(capture, R.id.home_more_barcode_title));
		// Started from the redeem screen, the scanner does not open a page; it sets a result and
		// finishes, which this waits for.
		waitFor("the scan's result", capture::isFinishing);
		assertEquals(87, shadowOf(capture).getResultCode());
		// The extra holds the digits after towcode= in the scanned text.
		assertEquals("100000000001", shadowOf(capture).getResultIntent().getStringExtra("towcode"));

		// Delivers the scanner's result as the redeem screen's activity result; the screen looks
		// up that code and opens the order screen for it.
		shadowOf(use).receiveResult(scanFor, 87, shadowOf(capture).getResultIntent());
		UserBusinessCashOrderSubmitActivity order = opened(use, UserBusinessCashOrderSubmitActivity.class);
		assertEquals("50元 现金券", text(order, R.id.business_cash_coupon_dommination_view));
	}
}
