/*
 * Tests the prize-draw screens against the backend. Before each test, phone registers an
 * accelerometer with the shadow sensor manager and clears the login. The locate helper sets the
 * phone's place and copies it into the shared config; draw builds a draw's page and waits for its
 * details. shake sends one accelerometer reading to every listener. The tests then open draws from
 * the nearby list or by id, press the shake button, and shake. After each shake they read the
 * result dialog and check the server's prize_wins rows and each user's rock_total_num. That count
 * falls by one for each counted shake.
 */
package com.pritero.android.ui.activity.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.activity.user.UserPersonalExchangeActivity;
import com.pritero.android.ui.activity.user.UserPersonalLotteryActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Nearby prize draws, a draw's page, and a shake of the phone that draws: the backend decides
 * from the draw's rate whether it is won (draw 1 always, draw 5 never), and counts the user's shakes.
 */
public class HomeLotteryActivityTest extends AppTest {

	private Sensor accelerometer;

	@Before
	public void phone() {
		// A fresh accelerometer is added before every test, so the screens under test can register
		// for it and shake can reach them.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors().addSensor(accelerometer);
		ManageData.mConfigObject.bIsLogin = false;
		ManageData.mConfigObject.sLoginKey = "";
		ManageData.mConfigObject.iLoginType = 0;
	}

	private static ShadowSensorManager sensors() {
		return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	/** The phone is at this place: the location stand-in reports it, and the city is the one located. */
	private static void locate(String lat, String lng, String city) {
		// Passes the position as one comma-separated string with the city name suffixed by 市, then
		// waits until ManageData reports the same longitude.
		locate(lat + "," + lng + "," + city + "市,132," + city + "市");
		waitFor("the location", () -> Double.parseDouble(ManageData.getMapGpsX()) == Double.parseDouble(lng));
		// The config fields are also set directly, so screens that read them see this place.
		ManageData.mConfigObject.sCity = city;
		ManageData.mConfigObject.gpsCity = city;
		ManageData.mConfigObject.longitude = lng;
		ManageData.mConfigObject.latitude = lat;
	}

	/** A draw's page as the list or a type-1 message opens it, once its details are shown. */
	private static HomeLotteryContentActivity draw(Intent intent) {
		HomeLotteryContentActivity page = Robolectric.buildActivity(HomeLotteryContentActivity.class, intent).setup().get();
		// The business title is filled last, once the draw's details have loaded; callers rely on
		// that before reading the other fields.
		waitFor("the draw", () -> text(page, R.id.lottery_content_business_title).length() > 0);
		return page;
	}

	private static Intent draw(String id) {
		return new Intent(RuntimeEnvironment.getApplication(), HomeLotteryContentActivity.class).putExtra("id", id);
	}

	private void shake(float x) {
		// Only x changes between calls, with y and z held at 2 and 9.8. A value of 3 leaves the
		// shaking dialog open, while 18 triggers the draw, as the first test shows.
		sensors().sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, 2f, 9.8f }).build());
	}

	/** Presses the shake button and shakes the phone; returns the dialog the draw's result opens. */
	private Dialog pressAndShake(HomeLotteryContentActivity page) {
		page.findViewById(R.id.lottery_content_shake_btn).performClick();
		Dialog shaking = ShadowDialog.getLatestDialog();
		assertTrue(shaking.isShowing());
		shake(18f);
		// The shaking dialog closes when the result arrives, and the result dialog is then the
		// latest one.
		waitFor("the draw's result", () -> !shaking.isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		// Rows are built from the adapter, so positions count from the list's first item,
		// independent of scrolling or layout.
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private Map<String, Object> user(int id) {
		for (Map<String, Object> u : server.rows("users")) {
			if (String.valueOf(u.get("id")).equals(String.valueOf(id))) {
				return u;
			}
		}
		return null;
	}

	private int wins(int pid, int uid) {
		int n = 0;
		for (Map<String, Object> w : server.rows("prize_wins")) {
			// Both ids are compared as strings, so numeric and text values in the rows match
			// alike.
			n += String.valueOf(w.get("pid")).equals("" + pid) && String.valueOf(w.get("uid")).equals("" + uid) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void nearbyDrawThenShakeToWin() {
		locate("29.5600", "106.5780", "重庆");
		logIn(1, "13800138000", "123456");
		HomeLotteryActivity nearby = Robolectric.buildActivity(HomeLotteryActivity.class).setup().get();
		ListView list = nearby.findViewById(R.id.home_lottery_list);
		// The footer row is excluded from the count, so exactly two draws must be listed.
		waitFor("the nearby draws", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
		assertEquals("老码头火锅双人套餐", rowText(list, 0, R.id.home_lottery_item_title));
		assertEquals("200米", rowText(list, 0, R.id.home_lottery_item_distance));
		assertEquals("星光KTV三小时欢唱券", rowText(list, 1, R.id.home_lottery_item_title));

		list.performItemClick(row(list, 0), 0, 0);
		Intent open = shadowOf(nearby).getNextStartedActivity();
		assertEquals("1", open.getStringExtra("id"));
		HomeLotteryContentActivity page = draw(open);
		assertEquals("老码头火锅双人套餐", text(page, R.id.lottery_content_title));
		assertEquals("198元", text(page, R.id.lottery_content_price));
		assertEquals("5", text(page, R.id.lottery_content_have_num));
		assertEquals("老码头火锅", text(page, R.id.lottery_content_business_title));

		page.findViewById(R.id.lottery_content_shake_btn).performClick();
		Dialog shaking = ShadowDialog.getLatestDialog();
		shake(3f);
		// Idling the main looper runs anything the weak shake posted before the test asserts that
		// the dialog is still showing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("a phone held still does not draw", shaking.isShowing());
		shake(18f);
		waitFor("the draw's result", () -> !shaking.isShowing());
		Dialog won = ShadowDialog.getLatestDialog();
		assertTrue(won.isShowing());
		assertEquals("老码头火锅双人套餐", text(won, R.id.lottery_shaked_win_title));
		assertEquals(1, wins(1, 1));
		// User 1 ends at 9 after this one counted shake. The third test shows the same user at 10
		// when no shake counts, so one shake took the count from 10 to 9. The app's own copy
		// agrees.
		assertEquals(9L, ((Number) user(1).get("rock_total_num")).longValue());
		assertEquals(9, ManageData.mConfigObject.sUserRockNum);

		won.findViewById(R.id.lottery_shaked_win_button).performClick();
		assertEquals(UserPersonalLotteryActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lostShakesUntilNoneIsLeftLeadToTheExchange() {
		locate("30.6570", "104.0810", "成都");
		logIn(1, "13900139000", "654321");
		// The first draw overload builds the intent with id 5; the second builds the page from it.
		// Logging in with this phone makes user 2 the shaker, as the assertions below show.
		HomeLotteryContentActivity page = draw(draw("5"));

		Dialog lost = pressAndShake(page);
		assertEquals("很遗憾，没有摇中！您还有1次摇奖机会", text(lost, R.id.lottery_shaked_lost_title));
		assertEquals("再试一次", text(lost, R.id.lottery_shaked_lost_button_again));
		lost.findViewById(R.id.lottery_shaked_lost_button_again).performClick();
		Dialog shaking = ShadowDialog.getLatestDialog();
		shake(18f);
		waitFor("the second result", () -> !shaking.isShowing());
		// The text is read from the first lost dialog, so the second result updates that dialog
		// rather than opening another. User 2's count goes 2, 1, 0: it is 1 after the first shake,
		// as the message says, and 0 now.
		assertEquals("很遗憾，没有摇中！您的摇奖机会已用完，可以用积分兑换摇奖机会", text(lost, R.id.lottery_shaked_lost_title));
		assertEquals(0, wins(5, 2));
		assertEquals(0L, ((Number) user(2).get("rock_total_num")).longValue());
		// With no shakes left, the same button opens the exchange screen instead of trying again.
		lost.findViewById(R.id.lottery_shaked_lost_button_again).performClick();
		assertEquals(UserPersonalExchangeActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// Pressing shake with a count of zero still gives a result dialog, and its exchange button
		// also opens the exchange screen.
		Dialog none = pressAndShake(page);
		assertTrue(none.isShowing());
		none.findViewById(R.id.lottery_shaked_exchange_btn).performClick();
		assertEquals(UserPersonalExchangeActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aShakeCountsOnlyForALoggedInUserInRangeWhoHasNotWonThatDraw() {
		locate("29.5755", "106.5330", "重庆");
		HomeLotteryContentActivity page = draw(draw("1"));
		page.findViewById(R.id.lottery_content_shake_btn).performClick();
		// phone cleared the login, so the shake button sends the user to the login screen instead
		// of opening the shaking dialog.
		assertEquals(UserLoginNewActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		logIn(1, "13800138000", "123456");
		shake(18f);
		// A shake before the button is pressed opens no dialog.
		assertFalse("a shake draws only after the shake button", ShadowDialog.getLatestDialog().isShowing());
		pressAndShake(page);
		// From this position, farther from draw 1 than in the first test, the backend refuses with
		// code 2410 and no win is recorded.
		assertEquals("摇奖失败（错误码2410）", ShadowToast.getTextOfLatestToast());
		assertEquals(0, wins(1, 1));

		HomeLotteryContentActivity ktv = draw(draw("2"));
		pressAndShake(ktv);
		assertEquals("您已经摇过奖，请参与其他店铺", ShadowToast.getTextOfLatestToast());
		assertEquals(1, wins(2, 1));
		// The one existing win on draw 2 is unchanged, and the count stays at 10 after both
		// refusals.
		assertEquals(10L, ((Number) user(1).get("rock_total_num")).longValue());
	}

	@Test
	public void aCityWithoutOpenDrawsShowsNoList() {
		locate("39.9087", "116.3975", "北京");
		HomeLotteryActivity nearby = Robolectric.buildActivity(HomeLotteryActivity.class).setup().get();
		// 北京 has no open draws, so the no-info view replaces the list and no screen is started.
		waitFor("the empty answer", () -> nearby.findViewById(R.id.home_lottery_no_info).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, nearby.findViewById(R.id.home_lottery_list).getVisibility());
		assertNull(shadowOf(nearby).getNextStartedActivity());
		assertFalse(nearby.isFinishing());
	}
}
