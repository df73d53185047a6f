/*
 * Tests drive the launcher splash from window focus to its next screen. A guide counter of 0 sends
 * it to the guide, which stores 120 and leads to the home tabs. 120 goes straight home. An
 * installed version code below the backend's, on Wi-Fi with storage mounted, shows an update
 * dialog and starts nothing. nextStarted polls because the splash decides only after its backend
 * check.
 */
package com.pritero.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.TextView;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.ConfigObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The splash checks the version with the backend, then opens the guide on a first run or the home tabs. */
public class TczssActivityTest extends AppTest {

	/** Starts the splash as the launcher does and gives it the window focus that starts its work. */
	private TczssActivity startSplash() {
		// setup runs create, start and resume as a launch does.
		ActivityController<TczssActivity> controller = Robolectric.buildActivity(TczssActivity.class).setup();
		// The splash starts its check only on gaining window focus, so without this call no screen
		// would ever start.
		controller.windowFocusChanged(true);
		return controller.get();
	}

	private Intent nextStarted(TczssActivity splash) {
		waitFor("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsTheGuideWhichLeadsHome() {
		ManageData.mConfigObject.bStartGuideNum = 0;
		Intent guideIntent = nextStarted(startSplash());
		assertEquals(TczssGuideLoadActivity.class.getName(), guideIntent.getComponent().getClassName());

		TczssGuideLoadActivity guide = Robolectric.buildActivity(TczssGuideLoadActivity.class, guideIntent).setup().get();
		// Entering home from the guide records the guide as seen, the value 120.
		guide.findViewById(R.id.gon_into_home).performClick();
		assertEquals(HomeMainActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertEquals(120, ManageData.mConfigObject.bStartGuideNum);
		// the next start finds the guide seen and still no city chosen
		ConfigObject saved = new ConfigObject(RuntimeEnvironment.getApplication());
		saved.loadData();
		assertEquals(120, saved.bStartGuideNum);
		assertNull(saved.sCity);
	}

	@Test
	public void upToDateAppGoesHome() {
		ManageData.mConfigObject.bStartGuideNum = 120;
		assertEquals(HomeMainActivity.class.getName(), nextStarted(startSplash()).getComponent().getClassName());
	}

	@Test
	public void olderAppOnWifiIsOfferedTheUpdate() throws Exception {
		ManageData.mConfigObject.bStartGuideNum = 120;
		// Version code 100 makes the installed app older than the version the backend reports.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 100;
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// A connected Wi-Fi network and a mounted card give the conditions under which the update
		// is offered.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		TczssActivity splash = startSplash();
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.contains("新增商圈和现金券"));
		assertTrue(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).isShown());
		// While the dialog shows, the splash has started no screen.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}
}
