/*
 * Sets up an app in the background on Wi-Fi, then drives WifiService through the broadcasts that
 * ask for it. It watches the notifications shown, the visits rows on the server, and the static
 * pushTask and WifiRunnable.mContent fields. One test joins the city's gateway while logged in and
 * expects a notice and a posted visit. The other expects nothing from a mobile network and neither
 * effect from another gateway at boot.
 */
package com.pritero.android.tools.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.tools.pushmsg.PushMessageReceiver;
import com.pritero.android.ui.activity.TczssActivity;
import com.pritero.android.ui.activity.UserLoginNewActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * On joining a Wi-Fi, or at boot, WifiService asks the wifidog gateway that the DHCP lease names; when it
 * leads to the city's portal the phone is told and the visit is posted. The lease names this machine
 * (127.0.0.x), whose gateways the backend stand-in plays.
 */
public class WifiServiceTest extends AppTest {

	private Application app;

	/**
	 * Runs before each test, so no screen registered for messages or started service survives from
	 * an earlier test.
	 */
	@Before
	public void onWifiWithTheAppInTheBackground() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// a fresh process: no screen of the app open, the launcher in front, the service not started yet
		PushMessageReceiver.ehList.clear();
		Field started = BootReceiver.class.getDeclaredField("service");
		started.setAccessible(true);
		// Clears the static BootReceiver.service field through reflection, giving the state a
		// fresh process would have.
		started.set(null, null);
		ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
		launcher.baseActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(launcher));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
		// the gateway address goes to the stand-in like every other request
		System.setProperty("http.nonProxyHosts", "");
		ManageData.mConfigObject.mLastMsgTime = "0";
	}

	/**
	 * Undoes the property set before the test, so it does not leak into other tests in the same
	 * JVM.
	 */
	@After
	public void localAddressesDirectAgain() {
		System.clearProperty("http.nonProxyHosts");
	}

	/**
	 * mNoticeWifi starts false. The Wi-Fi connectivity broadcast must set it to true and ask for
	 * WifiService, which startService then creates.
	 */
	@Test
	public void joiningTheCityWifiNotifiesAndPostsTheVisit() throws Exception {
		logIn();
		gateway(1);
		ManageData.mConfigObject.mNoticeWifi = false;
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network(ConnectivityManager.TYPE_WIFI)));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ManageData.mConfigObject.mNoticeWifi);
		startService();

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notice", () -> shadowOf(notifications).getAllNotifications().size() == 1);
		Notification notice = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("已连上同城免费wifi", String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TITLE)));
		// The notice opens TczssActivity, and the visit is posted under uid 1, the account logged
		// in above.
		assertEquals(TczssActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
		waitFor("the visit", () -> server.rows("visits").size() == 1);
		assertEquals(1L, ((Number) server.rows("visits").get(0).get("uid")).longValue());
	}

	/**
	 * A mobile network broadcast starts no service even with mNoticeWifi already true.
	 */
	@Test
	public void anotherWifidogOrAMobileNetworkGivesNoNotice() throws Exception {
		ManageData.mConfigObject.mNoticeWifi = true;
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network(ConnectivityManager.TYPE_MOBILE)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(app).getNextStartedService());

		// at boot the phone is on a hotel's Wi-Fi, whose gateway leads to the hotel's own portal
		gateway(2);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		startService();
		// pushTask is read as a static field through reflection; null means the repeating probe
		// has stopped.
		Field task = WifiService.class.getDeclaredField("pushTask");
		task.setAccessible(true);
		// the probe repeats every minute, so within the wait only the gateway's answer stops it (and is taken once)
		waitFor("the gateway's answer", () -> get(task) == null && WifiRunnable.mContent == null);
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
		assertEquals(0, server.rows("visits").size());
	}

	/** Android creates the service that BootReceiver asked for. */
	private void startService() {
		Intent service = shadowOf(app).getNextStartedService();
		// The started intent may be implicit, so one without a component is resolved through the
		// package manager. Either way it must name WifiService.
		assertEquals(WifiService.class.getName(), service.getComponent() != null ? service.getComponent().getClassName()
				: app.getPackageManager().resolveService(service, 0).serviceInfo.name);
		Robolectric.buildService(WifiService.class, service).create();
	}

	/** The DHCP lease names 127.0.0.host as the gateway. */
	private void gateway(int host) {
		DhcpInfo lease = new DhcpInfo();
		// DhcpInfo keeps the IPv4 address with its first octet in the lowest byte: host 1 gives
		// 0x0100007F, read as 127.0.0.1.
		lease.gateway = (host << 24) | 127;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(lease);
	}

	private static NetworkInfo network(int type) {
		// A connected, available network of the given type, as the connectivity broadcast carries
		// it.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	private void logIn() {
		// Logs in with login type 1 through the login screen, waits for it to finish and destroys
		// it. The started-activity queue is left as it is.
		ManageData.mConfigObject.mLastLoginType = 1;
		ActivityController<UserLoginNewActivity> screen = Robolectric.buildActivity(UserLoginNewActivity.class).setup();
		((EditText) screen.get().findViewById(R.id.user_account)).setText("13800138000");
		((EditText) screen.get().findViewById(R.id.user_pwd)).setText("123456");
		screen.get().findViewById(R.id.user_login_new_btn).performClick();
		waitFor("the login", screen.get()::isFinishing);
		// the user leaves the app
		screen.pause().stop().destroy();
	}

	/**
	 * Reads a static field and turns IllegalAccessException into an AssertionError, so the call
	 * can sit inside a waitFor condition.
	 */
	private static Object get(Field field) {
		try {
			return field.get(null);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
