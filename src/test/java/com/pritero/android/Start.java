package com.pritero.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.data.ManageData;
import com.pritero.android.ui.activity.CityActivity;
import com.pritero.android.ui.activity.HomeMainActivity;
import com.pritero.android.ui.activity.TczssActivity;
import com.pritero.android.ui.activity.TczssGuideLoadActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): Robolectric as the app's host launches TczssActivity the way
 * Android would, against the backend stand-in, goes through the guide of a first run into
 * HomeMainActivity, then shows each of its five tabs, writes a picture of it to
 * target/tab-N.png and prints the text it shows. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		System.setProperty("baidu.location", "29.563,106.551,重庆,500100,重庆市渝中区解放碑");
		new File(DATABASES, "tczss.db").delete();
		ManageData.mConfigObject.bBuilderDataBase = true;
		ManageData.mConfigObject.bStartGuideNum = 0;

		ActivityController<TczssActivity> splash = Robolectric.buildActivity(TczssActivity.class).setup();
		splash.windowFocusChanged(true);
		waitFor("the guide", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
		Intent guideIntent = shadowOf(splash.get()).getNextStartedActivity();
		TczssGuideLoadActivity guide = Robolectric.buildActivity(TczssGuideLoadActivity.class, guideIntent).setup().get();
		guide.findViewById(R.id.gon_into_home).performClick();
		Intent homeIntent = shadowOf(guide).getNextStartedActivity();

		HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class, homeIntent).setup().visible().get();
		chooseCity(home, "重庆");
		for (int tab = 0; tab < 5; tab++) {
			// Robolectric's TabHost keeps each tab's intent but runs no activity in it: the host
			// starts the chosen tab's activity itself, as the TabActivity does on a device.
			HomeMainActivity.mTabHost.setCurrentTab(tab);
			Intent content = shadowOf(shadowOf(HomeMainActivity.mTabHost).getCurrentTabSpec()).getContentAsIntent();
			Class<? extends Activity> screen = Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class);
			Activity shown = Robolectric.buildActivity(screen, content).setup().visible().get();
			settle(3000);
			File png = new File("target/tab-" + tab + ".png");
			save(shown.getWindow().getDecorView(), png);
			StringBuilder text = new StringBuilder();
			collectText(shown.getWindow().getDecorView(), text);
			System.out.println("== tab " + tab + " " + screen.getSimpleName() + " -> " + png);
			System.out.println(text);
		}
	}

	/** A first run has no city: HomeMainActivity opens CityActivity, where the user taps one. */
	private static void chooseCity(HomeMainActivity home, String name) {
		Intent cityIntent = shadowOf(home).getNextStartedActivity();
		CityActivity city = Robolectric.buildActivity(CityActivity.class, cityIntent).setup().visible().get();
		ListView list = (ListView) city.findViewById(R.id.city_listview);
		waitFor("the city list", () -> position(list, name) >= 0);
		int position = position(list, name);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(home).receiveResult(cityIntent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		System.out.println("city: " + ManageData.mConfigObject.sCity);
	}

	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView label = (TextView) row.findViewById(R.id.city_name);
			if (label != null && name.equals(label.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	private static void save(View root, File png) throws Exception {
		int width = 480, height = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collectText(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectText(group.getChildAt(i), text);
			}
		}
	}
}
