package com.pritero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.ConfigObject;
import com.pritero.android.ui.activity.HomeMainActivity;
import com.pritero.android.ui.activity.TczssActivity;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.boradcast.Boradcast;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.backend.BackendServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Base of the job tests: the backend stand-in as the JVM's HTTP proxy, and what a fresh start of
 * the app's process on Android gives it (its data folder, no screen state kept from an earlier run).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class AppTest {

	/** The folder ManageData opens tczss.db from; Android makes the app's data folder at install. */
	public static final File DATABASES = new File("/data/data/com.pritero.android/databases");

	protected BackendServer server;

	@Before
	public void startHost() throws Exception {
		DATABASES.mkdirs();
		// the database as the first start copies it from the assets, so no test sees another's rows
		// (a handle an earlier test left open would still read the replaced file)
		ManageData data = ManageData.getINTERNAL();
		if (data.mSQLiteDatabase != null && data.mSQLiteDatabase.isOpen()) {
			data.closeSqlite();
		}
		Files.copy(Paths.get("src/main/assets/tczss.db"), new File(DATABASES, "tczss.db").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		TczssActivity.mStartMain = false;
		HomeMainActivity.mTabHost = null;
		// the settings and the last location as a new process has them: loaded from preferences, none
		ManageData.mConfigObject = new ConfigObject(RuntimeEnvironment.getApplication());
		ManageData.mConfigObject.loadData();
		Field place = ManageData.class.getDeclaredField("mMapObject");
		place.setAccessible(true);
		place.set(null, null);
		server = BackendServer.start().proxyOn();
	}

	/**
	 * Android never calls Application.onTerminate on a device, but Robolectric calls it after each
	 * test, and ApplicationUtil's then ends the process while it still holds open screens. The
	 * screens are dropped first, as the end of the process on a device would drop them, and so are
	 * the receivers that Boradcast keeps for them.
	 */
	@After
	public void stopHost() throws Exception {
		BackendServer.proxyOff();
		server.stop();
		System.clearProperty(LocationClient.PROPERTY);
		Field screens = ApplicationUtil.class.getDeclaredField("mActivitys");
		screens.setAccessible(true);
		((List<?>) screens.get(null)).clear();
		// the receivers that screens registered end with the process too
		Field receivers = Boradcast.class.getDeclaredField("data");
		receivers.setAccessible(true);
		((Map<?, ?>) receivers.get(null)).clear();
	}

	/**
	 * The Baidu location stand-in reports this place ("lat,lng,city,cityCode,address"; null: no fix)
	 * to the app's LocationClient, as it does when a screen starts it; the place stays set for the
	 * screens that start it later (until stopHost clears it).
	 */
	public static void locate(String place) {
		if (place == null) {
			System.clearProperty(LocationClient.PROPERTY);
		} else {
			System.setProperty(LocationClient.PROPERTY, place);
		}
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		LocationClient client = ((ApplicationUtil) RuntimeEnvironment.getApplication()).mLocationClient;
		client.setLocOption(option);
		client.start();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background runnables post to it), 15 s at most. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Runs the main looper for this many milliseconds of real time, so answers that are coming arrive and are handled. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor("the time to pass", () -> System.currentTimeMillis() > end);
	}

	/** Starts a screen with the intent, as Android does, and shows it. */
	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().visible().get();
	}

	/** The intent the screen started last, which must be for the given screen. */
	public static Intent next(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Logs in on the login screen as this type (1 user, 2 merchant, 3 public account) and waits for
	 * it to close; gives the screen, whose next started one is the home it opens for the type.
	 */
	public static UserLoginNewActivity logIn(int loginType, String account, String password) {
		ManageData.mConfigObject.mLastLoginType = loginType;
		UserLoginNewActivity login = Robolectric.buildActivity(UserLoginNewActivity.class).setup().get();
		type(login, R.id.user_account, account);
		type(login, R.id.user_pwd, password);
		login.findViewById(R.id.user_login_new_btn).performClick();
		waitFor("the login", login::isFinishing);
		return login;
	}

	/** Opens a filter menu and taps the entry of that name. */
	public static void pick(Activity screen, int bar, String name) {
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		screen.findViewById(bar).performClick();
		waitFor("the menu", () -> {
			PopupWindow now = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return now != null && now != before && now.isShowing();
		});
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (name.equals(menu.getAdapter().getItem(i))) {
				click(menu, i);
				return;
			}
		}
		throw new AssertionError("no menu entry " + name);
	}

	/** Taps the row at that position of a list or grid. */
	public static void click(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The list inside a pull-to-refresh list of the screen. */
	public static ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id).findViewById(android.R.id.list);
	}

	/** Taps the field, then sets the date and the time in the two pickers it opens (month from 1). */
	public static void chooseDateAndTime(Activity screen, int field, int year, int month, int day, int hour, int minute) {
		screen.findViewById(field).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month - 1, day);
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the add button and picks a photo in the album; the cropper writes it where the screen asks. */
	public static void pickPhoto(Activity screen, int addButton) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Constants.SDCARD_IMG_PATH).mkdirs();
		screen.findViewById(addButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_image_dialog_album).performClick();
		ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
		jpeg(picked);
		shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		jpeg(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
	}

	/** Taps the add button and picks a photo in the album, for the screens whose cropper writes to Constants.SDCARD_IMG_CUT_TEMP. */
	public static void pickPhotoCutToTemp(Activity screen, int addButton) throws Exception {
		screen.findViewById(addButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_image_dialog_album).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = jpeg(new File(Constants.SDCARD_PATH, "picked.jpg"));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		jpeg(new File(Constants.SDCARD_IMG_CUT_TEMP));
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/** Writes a small JPEG photo, as the camera or album hands the app one. */
	public static File jpeg(File file) throws Exception {
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
		image.setRGB(3, 4, 0xff0000);
		ImageIO.write(image, "jpg", file);
		return file;
	}
}
