/*
 * Checks tab 4, HomeMoreActivity: sending feedback, the version check and clearing the image
 * cache. tab4 builds HomeMainActivity, switches its tab host to tab 4 and starts HomeMoreActivity
 * from that tab's intent. menu taps a row by its text, and post fills the feedback form and
 * submits it after clearing earlier toasts. Answers arrive asynchronously, so toast() and the
 * dialog checks wait. Feedback is checked on the server side through server.rows.
 */
package com.pritero.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.util.Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tab 4, HomeMoreActivity: feedback, version check and clearing the image cache (exit is left out). */
public class HomeMoreActivityTest extends AppTest {

	/** Tab 4 as HomeMainActivity holds it. */
	private static HomeMoreActivity tab4() {
		HomeMainActivity.mIsRefreshLocation = false;
		ManageData.mConfigObject.sCity = "重庆";
		Robolectric.buildActivity(HomeMainActivity.class).setup();
		// The tab must be switched first, so the spec read next is tab 4's.
		HomeMainActivity.mTabHost.setCurrentTab(4);
		Intent tab = shadowOf(shadowOf(HomeMainActivity.mTabHost).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(HomeMoreActivity.class, tab).setup().get();
	}

	/** Taps the menu row with this text. */
	private static void menu(HomeMoreActivity more, String name) {
		ListView list = (ListView) more.findViewById(R.id.home_more_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The menu adapter's items are the row texts themselves.
			if (name.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no menu row " + name);
	}

	private static void post(HomeMoreActivity more, String content, String contact) {
		((EditText) more.findViewById(R.id.home_more_suggest_content)).setText(content);
		((EditText) more.findViewById(R.id.home_more_suggest_contact)).setText(contact);
		// Cleared so toast() waits for this submission's toast rather than an earlier one.
		ShadowToast.reset();
		more.findViewById(R.id.home_more_suggest_post).performClick();
	}

	private static String toast() {
		// Waits because the toast may only come once the request has been answered.
		waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void feedbackIsSentWithItsContactAndCity() {
		HomeMoreActivity more = tab4();
		menu(more, "意见反馈");
		assertEquals(View.VISIBLE, more.findViewById(R.id.home_more_suggest_layout).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.home_more_menu_layout).getVisibility());

		// Content of only spaces is refused before anything is sent.
		post(more, "  ", "");
		assertEquals("请填写意见内容", toast());
		post(more, "希望增加更多火锅店", "13800138000");
		assertEquals("提交成功，感谢您的反馈！", toast());
		// The server stored exactly one feedback row, with the content, contact and saved city.
		List<Map<String, Object>> rows = server.rows("feedback");
		assertEquals(1, rows.size());
		assertEquals("希望增加更多火锅店", rows.get(0).get("content"));
		assertEquals("13800138000", rows.get(0).get("contact"));
		assertEquals("重庆", rows.get(0).get("city"));
		// After success the form closes and the menu shows again.
		assertEquals(View.VISIBLE, more.findViewById(R.id.home_more_menu_layout).getVisibility());
	}

	@Test
	public void feedbackWithABadContactIsRefused() {
		HomeMoreActivity more = tab4();
		menu(more, "意见反馈");
		post(more, "希望增加更多火锅店", "abc");
		assertEquals("联系方式格式错误", toast());
		// Nothing reached the server, and the form stays open with its content kept.
		assertEquals(0, server.rows("feedback").size());
		assertEquals(View.VISIBLE, more.findViewById(R.id.home_more_suggest_layout).getVisibility());
		assertEquals("希望增加更多火锅店", ((TextView) more.findViewById(R.id.home_more_suggest_content)).getText().toString());
	}

	@Test
	public void versionCheckSaysUpToDateOrOffersTheNewVersion() throws Exception {
		HomeMoreActivity more = tab4();
		// Cleared so the first check reads only the version check's toast.
		ShadowToast.reset();
		menu(more, "检查更新");
		assertEquals("当前已是最新版本", toast());

		// The installed package's versionCode is set to 100, which changes the check's answer from
		// the toast to an update dialog.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 100;
		menu(more, "检查更新");
		// The dialog comes once the check is answered, so the test waits for it.
		waitFor("the update offer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = ((TextView) offer.findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.contains("新增商圈和现金券"));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted before looking for the started download.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.appserver.example/download/tczss_1.2.0.apk", download.getDataString());
	}

	@Test
	public void clearCacheEmptiesTheImageCache() throws Exception {
		HomeMoreActivity more = tab4();
		// only this picture in the cache (earlier screens of this run may have cached theirs)
		deleteTree(new File(Constants.IMG_CACHE_PATH));
		// A 1 MiB file: 1024 * 1024 = 1048576 bytes is reported as "1.00M".
		File cached = new File(Constants.IMG_CACHE_PATH, "business/1.jpg");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[1024 * 1024]);

		ShadowToast.reset();
		menu(more, "清除缓存");
		assertEquals("已清除缓存1.00M", toast());
		assertFalse(cached.exists());
	}

	private static void deleteTree(File file) {
		// listFiles gives null for a plain file or a missing path, so recursion stops there. A
		// missing root is a no-op, and failed deletes are ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
