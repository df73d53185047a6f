/*
 * Checks SystemRunnable's version operation against a BackendServer that is started, with its
 * proxy on, before each test. check runs the runnable on its own thread, waits for it, then idles
 * the main looper so the posted message is delivered, and expects exactly one. The expected values
 * are read from the server's versions rows, so the tests follow the seed data rather than fixed
 * numbers.
 */
package com.pritero.android.ui.runnable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.pritero.android.data.object.VersionObject;
import com.pritero.backend.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The splash screen's version check (api_version/check) through HttpUrl against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SystemRunnableTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start().proxyOn();
	}

	@After
	public void tearDown() {
		// proxyOff is static, so it is undone before stopping the server; the next test then
		// starts without it.
		BackendServer.proxyOff();
		server.stop();
	}

	/** Runs the check for a version code and returns the one message it posts to the main thread. */
	private Message check(long versionCode) throws Exception {
		final List<Message> posted = new ArrayList<Message>();
		// Copied with Message.obtain so its fields survive if the original is recycled after
		// handling.
		SystemRunnable runnable = new SystemRunnable(msg -> posted.add(Message.obtain(msg)));
		// The operation and the app's version code are set as fields before the thread starts,
		// since run takes no arguments.
		runnable.mOperation = "version";
		runnable.mCurrorVersion = String.valueOf(versionCode);
		Thread thread = new Thread(runnable);
		thread.start();
		// The ten-second limit keeps a hung request from blocking the suite; the assert below then
		// fails instead.
		thread.join(10000);
		assertFalse("version check still running", thread.isAlive());
		// The result is posted to the main looper, which Robolectric runs only when idled, so
		// without this the list would still be empty.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, posted.size());
		return posted.get(0);
	}

	/** The newest type-0 version of the seed data. */
	private Map<String, Object> newest() {
		// Keeps the highest code among type-0 rows. For example, type-0 codes 3 and 5 and a type-1
		// code 7 give 5. assertNotNull fails if no type-0 row exists.
		Map<String, Object> newest = null;
		for (Map<String, Object> v : server.rows("versions")) {
			long code = ((Number) v.get("code")).longValue();
			if (((Number) v.get("type")).longValue() == 0
					&& (newest == null || code > ((Number) newest.get("code")).longValue())) {
				newest = v;
			}
		}
		assertNotNull(newest);
		return newest;
	}

	@Test
	public void olderAppIsOfferedTheNewestVersion() throws Exception {
		Map<String, Object> newest = newest();
		// One below the newest code, so the server must offer that version.
		Message msg = check(((Number) newest.get("code")).longValue() - 1);

		assertEquals(BaseRunnable.RESULT_SUCCESS, msg.what);
		VersionObject version = (VersionObject) msg.obj;
		assertEquals(String.valueOf(newest.get("id")), version.sId);
		assertEquals(newest.get("name"), version.sName);
		assertEquals(newest.get("descript"), version.sDescript);
		// a relative download path gets the server's host
		assertEquals("http://www.appserver.example" + newest.get("url"), version.sUrl);
		// "must" 0 means a forced update
		assertEquals(((Number) newest.get("must")).longValue() == 0, version.sMust);
	}

	@Test
	public void newestAppIsToldNoUpdate() throws Exception {
		// Exactly the newest code counts as current, giving RESULT_VERSION_NEWS instead of a
		// version object.
		Message msg = check(((Number) newest().get("code")).longValue());

		assertEquals(BaseRunnable.RESULT_VERSION_NEWS, msg.what);
	}
}
