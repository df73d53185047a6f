/*
 * Covers choosing a city in CityActivity, reached from the home title, the home page's city
 * button, a first run with no saved city, or started directly, and covers the home screen's offer
 * to switch to the located city. Each test sets a location through locate and sets the saved city,
 * located city and location-refresh flag through config. It then reads the list rows, taps one,
 * and checks ManageData.mConfigObject and the city text on the calling screen. These fields are
 * static and outlive a test, so every test sets all of them first.
 */
package com.pritero.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Choose or change the city in CityActivity, and the offer to switch to the located city. */
public class CityActivityTest extends AppTest {

	/**
	 * Comma-separated fields; when the located row is tapped, the first two become latitude and
	 * longitude, and the third is the city name shown in the located row.
	 */
	private static final String JIEFANGBEI = "29.563,106.551,重庆,500100,重庆市渝中区解放碑";

	/** The saved city and located city; whether HomeMainActivity checks the located city (the guide turns it off). */
	private static void config(String city, String gpsCity, boolean refreshLocation) {
		HomeMainActivity.mIsRefreshLocation = refreshLocation;
		ManageData.mConfigObject.sCity = city;
		ManageData.mConfigObject.gpsCity = gpsCity;
		// Coordinates start at "0" so a test can tell whether a choice wrote them. Choosing 成都
		// from the list leaves "0", while choosing the located city writes 106.551.
		ManageData.mConfigObject.longitude = "0";
		ManageData.mConfigObject.latitude = "0";
	}

	/** The rows the city list shows, once loaded. */
	private static List<String> rows(ListView list) {
		// The wait also requires no header views, so adapter index i is entry i of the returned
		// list and the positions passed to tap line up with it.
		waitFor("the city list", () -> list.getAdapter().getCount() > 0 && list.getHeaderViewsCount() == 0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView label = (TextView) row.findViewById(R.id.city_name);
			// Heading rows (the located-city heading and the letters) carry their label under a
			// different id from city rows.
			if (label == null) {
				label = (TextView) row.findViewById(R.id.city_group_name);
			}
			rows.add(label.getText().toString());
		}
		return rows;
	}

	private static Context owner(Dialog dialog) {
		Context context = dialog.getContext();
		// A dialog's context may wrap its activity in one or more ContextWrappers. Unwrapping
		// stops at the first Activity, or at a context that is not a wrapper, which is then
		// returned as is.
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context;
	}

	/** Taps a row; gives the row's label. */
	private static TextView tap(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// The click is made on a freshly built row view, with the position also passed as the id.
		list.performItemClick(row, position, position);
		// The result is null for a heading row, which has no city_name label.
		return (TextView) row.findViewById(R.id.city_name);
	}

	private static CityActivity openCity(Intent intent) {
		// The intent the caller started is checked to target CityActivity and is then used to
		// build it, so its extras reach the activity.
		assertEquals(CityActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CityActivity.class, intent).setup().get();
	}

	@Test
	public void homeTitleOpensTheListWhereAnotherCityIsChosen() {
		locate(JIEFANGBEI);
		config("重庆", "重庆", false);
		HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		// With a saved city and the location check off, the home screen starts nothing on its own.
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		home.findViewById(R.id.top_title).performClick();
		Intent cityIntent = shadowOf(home).getNextStartedActivity();
		CityActivity city = openCity(cityIntent);
		ListView list = (ListView) city.findViewById(R.id.city_listview);
		// Index 6 is 成都: 0 located heading, 1 located city, 2 B, 3 北京, 4 C, 5 重庆, 6 成都.
		assertEquals(Arrays.asList("定位城市", "重庆", "B", "北京", "C", "重庆", "成都", "G", "广州", "S", "上海", "深圳"), rows(list));

		tap(list, 6);
		assertTrue(city.isFinishing());
		assertEquals(1, shadowOf(city).getResultCode());
		assertEquals("成都", ManageData.mConfigObject.sCity);
		// A city picked from the list leaves the coordinates untouched, unlike the located row.
		assertEquals("0", ManageData.mConfigObject.longitude);
		// The two activities are built apart, so the result is handed to home by hand, as
		// onActivityResult would receive it.
		shadowOf(home).receiveResult(cityIntent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("成都", ((TextView) home.findViewById(R.id.top_city)).getText().toString());
	}

	@Test
	public void homePageCityButtonTakesTheLocatedCityAndReloads() {
		locate(JIEFANGBEI);
		config("成都", "重庆", false);
		ActivityController<HomeFristPageActivity> tab =
				Robolectric.buildActivity(HomeFristPageActivity.class).setup();
		HomeFristPageActivity page = tab.get();
		assertEquals("成都", ((TextView) page.findViewById(R.id.common_top_frist_page_back_btn)).getText().toString());

		page.findViewById(R.id.common_top_frist_page_back_btn).performClick();
		CityActivity city = openCity(shadowOf(page).getNextStartedActivity());
		ListView list = (ListView) city.findViewById(R.id.city_listview);
		// Row 1 is the located city 重庆, while the saved city is 成都.
		assertEquals("重庆", rows(list).get(1));
		tap(list, 1);
		assertEquals("重庆", ManageData.mConfigObject.sCity);
		assertEquals("106.551", ManageData.mConfigObject.longitude);
		assertEquals("29.563", ManageData.mConfigObject.latitude);

		// The page shows the newly chosen city only once it is paused and resumed.
		tab.pause().resume();
		assertEquals("重庆", ((TextView) page.findViewById(R.id.common_top_frist_page_back_btn)).getText().toString());
		ListView merchants = (ListView) page.findViewById(R.id.home_frist_list_view);
		// Header and footer views are subtracted, so 4 counts merchant rows only.
		waitFor("重庆's merchants", () -> merchants.getAdapter().getCount() - merchants.getHeaderViewsCount()
				- merchants.getFooterViewsCount() == 4);
	}

	@Test
	public void firstRunOpensTheListWhichWantsACityBeforeLeaving() {
		locate(JIEFANGBEI);
		// No saved city and no located city: home opens the city list by itself on startup.
		config(null, "", false);
		HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		CityActivity city = openCity(shadowOf(home).getNextStartedActivity());
		ListView list = (ListView) city.findViewById(R.id.city_listview);
		rows(list);

		// Cleared so the assertion reads the toast from this press only; the same is done before
		// the back key below.
		ShadowToast.reset();
		city.findViewById(R.id.city_back).performClick();
		assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());
		assertFalse(city.isFinishing());
		ShadowToast.reset();
		city.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());
		assertFalse(city.isFinishing());

		// Tapping the located row is enough to let the screen finish.
		tap(list, 1);
		assertTrue(city.isFinishing());
		assertEquals("重庆", ManageData.mConfigObject.sCity);
	}

	@Test
	public void homeOffersToSwitchToTheLocatedCity() {
		locate(JIEFANGBEI);
		// Saved 成都 with refresh on: home locates, finds 重庆 and offers it, since it differs from
		// the saved city.
		config("成都", "", true);
		HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		// (an earlier test's HomeMainActivity may still answer its own location check: wait for this one's)
		waitFor("the switch offer", () -> HomeMainActivity.mCityChangeAlert != null && HomeMainActivity.mCityChangeAlert.isShowing()
				&& owner(HomeMainActivity.mCityChangeAlert) == home);
		// mCityChangeAlert is static and shared by every HomeMainActivity, which is why the wait
		// above also checks the dialog's owner.
		AlertDialog offer = HomeMainActivity.mCityChangeAlert;
		String message = ((TextView) offer.findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.contains("重庆"));
		// The saved city changes only once the offer is accepted.
		assertEquals("成都", ManageData.mConfigObject.sCity);

		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the button click posted to the main looper before the city and title are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("重庆", ManageData.mConfigObject.sCity);
		assertEquals("106.551", ManageData.mConfigObject.longitude);
		assertEquals("重庆", ((TextView) home.findViewById(R.id.top_city)).getText().toString());
	}

	@Test
	public void failedLocationIsRetriedFromItsRow() {
		// With no location, row 1 shows the failure text instead of a city.
		locate(null);
		config("重庆", "", false);
		CityActivity city = Robolectric.buildActivity(CityActivity.class).setup().get();
		ListView list = (ListView) city.findViewById(R.id.city_listview);
		assertEquals("定位失败，点击重新定位", rows(list).get(1));

		// tap returns the label of the row view it clicked, so this reads the text the click set;
		// the screen stays open.
		assertEquals("正在定位...", tap(list, 1).getText().toString());
		assertFalse(city.isFinishing());
		locate(JIEFANGBEI);
		// The location is now available, so the retry succeeds; the wait rebuilds the rows on each
		// check.
		waitFor("the located city", () -> "重庆".equals(rows(list).get(1)));
		assertEquals("重庆", ManageData.mConfigObject.gpsCity);
	}
}
