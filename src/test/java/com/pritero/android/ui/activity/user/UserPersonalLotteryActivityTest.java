/*
 * Covers my prizes in its not-yet-redeemed and redeemed tabs, a prize's page where it is redeemed
 * with the shop's password, and the redemption-request screen. The @Before method places the
 * device in Chongqing, both through locate() and directly in ManageData's config, then logs in.
 * The tests then check rows in the server's prize_wins and prize_complaints tables. start() builds
 * the next screen from the intent that the previous one started, so each test walks screen to
 * screen the way a user taps. rows() and row() read the list through its adapter, with footers
 * excluded. One test wins a fresh prize by shaking the draw page with a registered fake
 * accelerometer.
 */
package com.pritero.android.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.UserLotteryPondAdapter;
import com.pritero.android.ui.activity.lottery.HomeLotteryContentActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * My prizes, not yet redeemed and redeemed; redeeming one at the shop with the shop's redeem
 * password (8888 for merchant 1); a redemption request with a reason.
 */
public class UserPersonalLotteryActivityTest extends AppTest {

	@Before
	public void inChongqing() {
		// A fresh process starts with the list's static rows empty.
		UserLotteryPondAdapter.mlist.clear();
		locate("29.5600,106.5780,重庆市,132,重庆市渝中区");
		// getMapGpsX is compared to the longitude, 106.578, so the wait ends once the located fix
		// is stored.
		waitFor("the location", () -> Double.parseDouble(ManageData.getMapGpsX()) == 106.578);
		// The config's city and coordinates are set to the same values as the located fix.
		ManageData.mConfigObject.sCity = "重庆";
		ManageData.mConfigObject.gpsCity = "重庆";
		ManageData.mConfigObject.longitude = "106.5780";
		ManageData.mConfigObject.latitude = "29.5600";

		logIn(1, "13800138000", "123456");
	}

	/**
	 * Takes and consumes the next started intent and checks that it targets screen; if nothing was
	 * started, intent is null and this throws.
	 */
	private static <T extends Activity> T start(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static ListView list(UserPersonalLotteryActivity prizes) {
		return prizes.findViewById(R.id.user_lottery_list_view);
	}

	private static int rows(UserPersonalLotteryActivity prizes) {
		// Footer views count in the adapter's total, so they are subtracted: for example, 3
		// adapter items with 1 footer give 2 prize rows.
		return list(prizes).getAdapter().getCount() - list(prizes).getFooterViewsCount();
	}

	private static View row(UserPersonalLotteryActivity prizes, int position) {
		// A fresh row view is built from the adapter each time, so it reflects the adapter's
		// current data rather than what is on screen.
		return list(prizes).getAdapter().getView(position, null, list(prizes));
	}

	private static String rowText(UserPersonalLotteryActivity prizes, int position, int id) {
		return ((TextView) row(prizes, position).findViewById(id)).getText().toString();
	}

	/** Taps a prize and waits for its page to show the draw and its shop. */
	private static UserPersonalLotteryDuiJiangActivity open(UserPersonalLotteryActivity prizes, int position) {
		// The row's position is passed as both position and id.
		list(prizes).performItemClick(row(prizes, position), position, position);
		UserPersonalLotteryDuiJiangActivity prize = start(prizes, UserPersonalLotteryDuiJiangActivity.class);
		// The prize page loads its shop asynchronously; a non-empty shop title marks it as ready.
		waitFor("the prize", () -> text(prize, R.id.lottery_content_business_title).length() > 0);
		return prize;
	}

	private static UserPersonalLotteryActivity myPrizes() {
		UserPersonalLotteryActivity prizes = Robolectric.buildActivity(UserPersonalLotteryActivity.class).setup().get();
		// Waits only for at least one row, so callers that need an exact count wait again.
		waitFor("my prizes", () -> rows(prizes) > 0);
		return prizes;
	}

	/** Opens the reasons (once the server's list is in) and picks one; returns how many there are. */
	private static int chooseReason(UserPersonLotteryDuiJiangRequestActivity request, int position) {
		// The tap is repeated on each poll because the menu only opens once the server's reasons
		// have arrived; polling stops when a popup is showing.
		waitFor("the reasons", () -> {
			request.findViewById(R.id.user_duijiang_request_reason_chose).performClick();
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return menu != null && menu.isShowing();
		});
		ListView reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		reasons.performItemClick(reasons.getAdapter().getView(position, null, reasons), position, position);
		// The count returned is the number of reasons in the popup's list.
		return reasons.getAdapter().getCount();
	}

	private Map<String, Object> win(int id) {
		for (Map<String, Object> w : server.rows("prize_wins")) {
			// Ids are compared as strings, so numeric and string ids in the row both match; an
			// unknown id gives null.
			if (String.valueOf(w.get("id")).equals("" + id)) {
				return w;
			}
		}
		return null;
	}

	@Test
	public void aPrizeJustWonIsRedeemedAtTheShop() {
		// The draw page needs an accelerometer to listen to, so one is registered with the shadow
		// sensor manager before the page is built.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
		HomeLotteryContentActivity draw = Robolectric.buildActivity(HomeLotteryContentActivity.class,
				new Intent().putExtra("id", "1")).setup().get();
		waitFor("the draw", () -> text(draw, R.id.lottery_content_business_title).length() > 0);
		// Tapping shake starts listening; the single reading sent next must count as a shake.
		draw.findViewById(R.id.lottery_content_shake_btn).performClick();
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 19f, 1f, 9.8f }).build());
		// The win dialog's button only exists once the server has returned a win; tapping it opens
		// my prizes from the draw page.
		waitFor("the win", () -> ShadowDialog.getLatestDialog().findViewById(R.id.lottery_shaked_win_button) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.lottery_shaked_win_button).performClick();

		UserPersonalLotteryActivity prizes = start(draw, UserPersonalLotteryActivity.class);
		// The fresh win joins the prize already held, giving 2 unredeemed rows, the newest first,
		// labelled with an end time.
		waitFor("my prizes", () -> rows(prizes) == 2);
		assertEquals("老码头火锅双人套餐", rowText(prizes, 0, R.id.user_lottery_item_title));
		assertEquals("结束时间：", rowText(prizes, 0, R.id.user_lottery_item_time_for_state));
		assertEquals("2030-12-31 20:00", rowText(prizes, 0, R.id.user_lottery_item_end_day));
		assertEquals("星光KTV三小时欢唱券", rowText(prizes, 1, R.id.user_lottery_item_title));

		UserPersonalLotteryDuiJiangActivity prize = open(prizes, 0);
		assertEquals("老码头火锅双人套餐", text(prize, R.id.lottery_content_title));
		assertEquals("老码头火锅", text(prize, R.id.lottery_content_business_title));
		// An empty password gets a prompt toast, 1234 is refused, and 8888 redeems; each answer is
		// awaited because the check goes through the server.
		prize.findViewById(R.id.user_lottery_duijiang_passbtn).performClick();
		waitFor("the answer", () -> "请输入兑奖密码".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) prize.findViewById(R.id.user_lottery_duijiang_pass_word)).setText("1234");
		prize.findViewById(R.id.user_lottery_duijiang_passbtn).performClick();
		waitFor("the answer", () -> "兑奖密码错误".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) prize.findViewById(R.id.user_lottery_duijiang_pass_word)).setText("8888");
		prize.findViewById(R.id.user_lottery_duijiang_passbtn).performClick();
		waitFor("the redemption", prize::isFinishing);
		assertEquals("兑奖成功", ShadowToast.getTextOfLatestToast());
		// The fresh win is id 4, and redeeming it sets its state to 1.
		assertEquals(1L, ((Number) win(4).get("state")).longValue());

		// The prize page's result goes back to the list by hand, which then reloads to the one
		// prize left.
		shadowOf(prizes).receiveResult(prize.getIntent(), shadowOf(prize).getResultCode(),
				shadowOf(prize).getResultIntent());
		waitFor("the prizes left", () -> rows(prizes) == 1);
		assertEquals("星光KTV三小时欢唱券", rowText(prizes, 0, R.id.user_lottery_item_title));

		prizes.findViewById(R.id.user_lottery_list_change_radio_button2).performClick();
		// The count alone could match stale rows, so the wait also requires the redeemed label
		// 开奖时间 before reading titles.
		waitFor("the redeemed prizes", () -> rows(prizes) == 2
				&& "开奖时间：".equals(rowText(prizes, 0, R.id.user_lottery_item_time_for_state)));
		assertEquals("老码头火锅双人套餐", rowText(prizes, 0, R.id.user_lottery_item_title));
		assertEquals("老码头火锅新春福袋", rowText(prizes, 1, R.id.user_lottery_item_title));
		UserPersonalLotteryDuiJiangActivity redeemed = open(prizes, 1);
		// A redeemed prize's page hides both the password button and the request button.
		assertEquals(View.GONE, redeemed.findViewById(R.id.user_lottery_duijiang_passbtn).getVisibility());
		assertEquals(View.GONE, redeemed.findViewById(R.id.user_lottery_duijiang_request_btn).getVisibility());
	}

	@Test
	public void aRedemptionRequestNeedsAReasonAndAText() {
		UserPersonalLotteryActivity prizes = myPrizes();
		UserPersonalLotteryDuiJiangActivity prize = open(prizes, 0);
		prize.findViewById(R.id.user_lottery_duijiang_request_btn).performClick();
		UserPersonLotteryDuiJiangRequestActivity request = start(prize, UserPersonLotteryDuiJiangRequestActivity.class);
		View post = request.findViewById(R.id.user_duijiang_request_post_btn);
		// Posting without a reason is refused before anything is sent.
		post.performClick();
		assertEquals("请选择申请兑奖的理由", ShadowToast.getTextOfLatestToast());

		// The server offers 4 reasons; position 1 is 奖品与描述不符, which then shows on the screen.
		assertEquals(4, chooseReason(request, 1));
		assertEquals("奖品与描述不符", text(request, R.id.user_duijiang_request_reason));
		post.performClick();
		// A reason with no explanation is refused next.
		assertEquals("请填写申请说明", ShadowToast.getTextOfLatestToast());

		((EditText) request.findViewById(R.id.user_duijiang_request_about)).setText("到店后说券只能周末用");
		post.performClick();
		waitFor("the request", request::isFinishing);
		assertEquals("申请已提交，请等待商家处理", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> stored = server.rows("prize_complaints");
		assertEquals(1, stored.size());
		// The stored request records win 3, the first row in the list, and reason id 2, for the
		// second reason.
		assertEquals("3", String.valueOf(stored.get(0).get("wid")));
		assertEquals("2", String.valueOf(stored.get(0).get("rid")));
		assertEquals("奖品与描述不符", stored.get(0).get("title"));
		assertEquals("到店后说券只能周末用", stored.get(0).get("content"));

		// A second request for the same prize is refused by the server: no new row, and the screen
		// stays open.
		prize.findViewById(R.id.user_lottery_duijiang_request_btn).performClick();
		UserPersonLotteryDuiJiangRequestActivity again = start(prize, UserPersonLotteryDuiJiangRequestActivity.class);
		chooseReason(again, 0);
		((EditText) again.findViewById(R.id.user_duijiang_request_about)).setText("再问一次");
		again.findViewById(R.id.user_duijiang_request_post_btn).performClick();
		waitFor("the answer", () -> "这个奖品您已经申请过兑奖了".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!again.isFinishing());
		assertEquals(1, server.rows("prize_complaints").size());
	}
}
