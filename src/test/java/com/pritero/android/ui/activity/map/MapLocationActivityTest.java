/*
 * Drives the merchant profile's location row into MapLocationActivity and checks two outcomes. A
 * tapped point that is then named in the dialog must reach both the profile text and the server's
 * businesses row, and an empty name must be refused. openMap builds the chain of login, merchant
 * centre, profile and map by handing each started Intent to a new Robolectric controller. It keeps
 * the profile controller in a field, so the tests can read the profile after the map finishes and
 * closeProfile can tear it down. pickPoint relies on openMap having already waited for the start
 * address, because it waits for an address that differs from START.
 */
package com.pritero.android.ui.activity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.activity.business.UserBusinessHomeNewActivity;
import com.pritero.android.ui.activity.business.UserBusinessInfoActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shop's place picked on the map from its profile, named, and sent back to the profile and the backend. */
public class MapLocationActivityTest extends AppTest {

	/** The address the geocoder stand-in gives for the shop's stored point. */
	private static final String START = "纬度29.559000 经度106.577200";

	/**
	 * Set only inside openMap, so it stays null when a test fails before the profile is built,
	 * which closeProfile checks for.
	 */
	private ActivityController<UserBusinessInfoActivity> profile;

	@After
	public void closeProfile() {
		if (profile != null) {
			// Takes the profile through pause, stop and destroy so its lifecycle ends before the
			// next test builds its own activities.
			profile.pause().stop().destroy();
		}
	}

	/** Merchant 1 logged in, its profile open, and the map its location row starts. */
	private MapLocationActivity openMap() {
		// The point is written to the shared config before login so the map opens on it; START is
		// this point with six decimal places, and the assertion in openMap requires exactly that
		// text.
		ManageData.mConfigObject.latitude = "29.5590";
		ManageData.mConfigObject.longitude = "106.5772";
		// Robolectric starts no activity by itself, so each started Intent is taken from the
		// shadow and built into a real controller by hand.
		UserLoginNewActivity login = logIn(2, "lmt_hotpot", "123456");
		UserBusinessHomeNewActivity centre = Robolectric.buildActivity(UserBusinessHomeNewActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		centre.findViewById(R.id.user_business_edit_info).performClick();
		profile = Robolectric.buildActivity(UserBusinessInfoActivity.class, shadowOf(centre).getNextStartedActivity()).setup();
		TextView gps = (TextView) profile.get().findViewById(R.id.user_business_info_gps);
		// The location row is filled after the profile loads, so the wait holds the click below
		// until it has text.
		waitFor("the profile", () -> gps.getText().length() > 0);

		gps.performClick();
		Intent mapIntent = shadowOf(profile.get()).getNextStartedActivity();
		// Confirms the row targets MapLocationActivity before building the map from that same
		// Intent, so its extras reach the map.
		assertEquals(MapLocationActivity.class.getName(), mapIntent.getComponent().getClassName());
		MapLocationActivity map = Robolectric.buildActivity(MapLocationActivity.class, mapIntent).setup().get();
		// infoWindow gives null until the map view has a child, so this waits for the start
		// point's address to be shown.
		waitFor("the address of the start point", () -> infoWindow(map) != null);
		assertEquals(START, infoWindow(map).getText().toString());
		return map;
	}

	private static Button infoWindow(MapLocationActivity map) {
		MapView view = (MapView) map.findViewById(R.id.content_route_map);
		// The info window is taken as the map view's first child, cast to Button; null while the
		// map has no children.
		return view.getChildCount() == 0 ? null : (Button) view.getChildAt(0);
	}

	/** A finger put down and lifted on the map at (x, y). */
	private static void tap(View view, float x, float y) {
		// Both events share the down time, and the up comes 50 ms later, so the pair forms a short
		// tap on one spot.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the map away from its centre, waits for that point's address, and opens the naming dialog. */
	private AlertDialog pickPoint(MapLocationActivity map) {
		View view = map.findViewById(R.id.content_route_map);
		// The map must already be laid out; a zero width or height would put the tap at (0, 0).
		assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
		// A quarter of the width and three quarters of the height, e.g. (200, 600) on an 800 by
		// 800 view, lands away from the centre, so the new address differs from START.
		tap(view, view.getWidth() / 4f, view.getHeight() * 3 / 4f);
		// Both conditions are needed: the text must be a coordinate address and no longer the
		// start one, so the click below acts on the tapped point.
		waitFor("the tapped point's address", () -> infoWindow(map).getText().toString().startsWith("纬度")
				&& !infoWindow(map).getText().toString().equals(START));
		infoWindow(map).performClick();
		// Clicking the info window shows the naming dialog, and the latest dialog Robolectric
		// recorded is taken to be that one.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void tappedPlaceIsNamedAndSavedAsTheShopLocation() {
		MapLocationActivity map = openMap();
		AlertDialog dialog = pickPoint(map);
		String address = infoWindow(map).getText().toString();
		EditText name = findEdit(dialog);
		// The dialog's field starts filled with the info window's address text.
		assertEquals(address, name.getText().toString());
		name.setText("渝中区解放碑八一路14号");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming a non-empty name finishes the map; the profile then shows the name and the
		// server row is updated.
		waitFor("the map to close", map::isFinishing);

		TextView gps = (TextView) profile.get().findViewById(R.id.user_business_info_gps);
		waitFor("the new place on the profile", () -> "渝中区解放碑八一路14号".equals(gps.getText().toString()));
		Map<String, Object> shop = server.rows("businesses").get(0);
		assertEquals("渝中区解放碑八一路14号", shop.get("gps_addr"));
		// Text such as 纬度29.559000 经度106.577200 becomes [29.559000, 106.577200] after the first
		// prefix is dropped and the text is split at the second.
		String[] point = address.replace("纬度", "").split(" 经度");
		// Latitude is stored as coord_y and longitude as coord_x; both are compared to a
		// millionth, since the text carries six decimals.
		assertEquals(Double.parseDouble(point[0]), Double.parseDouble((String) shop.get("coord_y")), 1e-6);
		assertEquals(Double.parseDouble(point[1]), Double.parseDouble((String) shop.get("coord_x")), 1e-6);
	}

	@Test
	public void emptyNameIsAskedForAgain() {
		MapLocationActivity map = openMap();
		AlertDialog dialog = pickPoint(map);
		// Clears the prefilled address so the name sent is empty.
		findEdit(dialog).setText("");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the message", () -> "请输入地址".equals(ShadowToast.getTextOfLatestToast()));
		// The map stays open, and the businesses row keeps the address it held before.
		assertFalse(map.isFinishing());
		assertEquals("渝中区解放碑八一路12号", server.rows("businesses").get(0).get("gps_addr"));
	}

	private static EditText findEdit(AlertDialog dialog) {
		// Searches the dialog's whole view tree, since the field is not looked up by id.
		return findEdit(dialog.getWindow().getDecorView());
	}

	/**
	 * Depth first in child order, returning the first EditText met, or null when the tree has
	 * none.
	 */
	private static EditText findEdit(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText found = findEdit(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
