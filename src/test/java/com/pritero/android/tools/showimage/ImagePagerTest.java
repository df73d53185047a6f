/*
 * Opens the full-screen viewers on three pictures and drives them with synthetic touch events. It
 * swipes through the pager and the older gallery, and taps the loaded image while reading the zoom
 * from its image matrix. frames() steps the clock for the gallery's animation.
 */
package com.pritero.android.tools.showimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.object.ShowImageObject;
import com.pritero.android.ui.activity.lottery.ShowImageActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Pictures full screen: the counter and texts follow a swipe, a double tap zooms, a tap closes. */
public class ImagePagerTest extends AppTest {

	/**
	 * Each row holds a title, a description and a path that pictures() appends to the host.
	 */
	private static final String[][] PICTURES = { { "跨年活动", "解放碑跨年夜", "/upload/lower/4.jpg" },
			{ "服务大厅", "管委会服务大厅", "/upload/lower/5.jpg" }, { "麻辣毛肚", "鲜切毛肚七上八下", "/upload/lower/1.jpg" } };

	/** Opens the viewer as the album (gongzhong/ItemFragment) does: every picture, at the one tapped. */
	private ImagePagerActivity open(int tapped) {
		// The viewer reads the list from the data extra and the start index from curror.
		Intent intent = new Intent().putExtra("data", pictures()).putExtra("curror", tapped);
		return Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().visible().get();
	}

	private static ArrayList<ShowImageObject> pictures() {
		ArrayList<ShowImageObject> data = new ArrayList<ShowImageObject>();
		for (String[] p : PICTURES) {
			ShowImageObject item = new ShowImageObject();
			item.sTitle = p[0];
			item.sDescript = p[1];
			item.sImg = "http://www.service.example" + p[2];
			data.add(item);
		}
		return data;
	}

	@Test
	public void swipeMovesToTheNextPicture() {
		ImagePagerActivity viewer = open(1);
		// The counter is 1-based: index 1 of 3 shows 2/3.
		assertEquals("2/3", text(viewer, R.id.common_top_title));
		assertEquals("服务大厅", text(viewer, R.id.common_image_title));
		assertEquals("管委会服务大厅", text(viewer, R.id.common_image_descript));

		HackyViewPager pager = (HackyViewPager) viewer.findViewById(R.id.pager);
		// Dragging from 90% to 10% of the width moves forward one picture; the reverse drag below
		// moves back one.
		drag(pager, 0.9f, 0.1f);
		waitFor("the next picture", () -> pager.getCurrentItem() == 2);
		assertEquals("3/3", text(viewer, R.id.common_top_title));
		assertEquals("麻辣毛肚", text(viewer, R.id.common_image_title));
		drag(pager, 0.1f, 0.9f);
		waitFor("the picture before", () -> pager.getCurrentItem() == 1);
		assertEquals("2/3", text(viewer, R.id.common_top_title));
	}

	@Test
	public void doubleTapZoomsAndTapCloses() {
		ImagePagerActivity viewer = open(0);
		ImageView image = (ImageView) viewer.findViewById(R.id.pager).findViewById(R.id.image);
		waitFor("the picture", () -> viewer.findViewById(R.id.loading).getVisibility() == View.GONE && image.getDrawable() != null);
		assertEquals(null, ShadowToast.getTextOfLatestToast()); // no load error
		float fitted = scale(image);
		// The loaded picture starts fitted at a scale above 1.
		assertTrue(fitted > 1);

		// Two taps 100 ms apart in event time form a double tap, which doubles the fitted scale.
		tap(image, 0);
		tap(image, 100);
		assertEquals(2 * fitted, scale(image), 0.01f);
		// Waiting 400 ms lets any delayed single-tap handling run. The viewer is still open, which
		// shows the double tap was not also taken as a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertFalse(viewer.isFinishing());

		tap(image, 0);
		tap(image, 100);
		assertEquals(fitted, scale(image), 0.01f);
		// A tap a second after the last one stands alone, and after the wait it closes the viewer.
		tap(image, 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(viewer.isFinishing());
	}

	/** The older gallery viewer (lottery/ShowImageActivity, started by its host): the counter follows a swipe. */
	@Test
	public void galleryViewerFollowsASwipe() {
		Intent intent = new Intent().putExtra("data", pictures()).putExtra("curror", 1);
		ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().visible().get();
		waitFor("the picture shown", () -> "2/3".equals(text(viewer, R.id.product_curror)));
		assertEquals("服务大厅", text(viewer, R.id.product_title));
		View gallery = viewer.findViewById(R.id.product_image);
		drag(gallery, 0.9f, 0.1f);
		// Up to 60 frames of 16 ms each, about 960 ms of clock, for the gallery to settle.
		frames(60);
		assertEquals("3/3", text(viewer, R.id.product_curror));
		assertEquals("鲜切毛肚七上八下", text(viewer, R.id.product_descript));
	}

	/**
	 * Runs the main looper frame by frame: the gallery animates its move by posting itself until
	 * the clock says it is done, so the clock moves 16 ms before each task.
	 */
	private static void frames(int count) {
		for (int i = 0; i < count && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	private static float scale(ImageView image) {
		// getValues fills the nine entries of the 3x3 matrix; MSCALE_X is the horizontal scale.
		float[] values = new float[9];
		Matrix matrix = image.getImageMatrix();
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** A finger down and up at the middle of the view, after ms. */
	private static void tap(View view, long ms) {
		// Only the event times move ms ahead of now; the clock itself is not advanced, so two taps
		// 100 ms apart read as a double tap. Down and up are 50 ms apart at the view's centre.
		long at = SystemClock.uptimeMillis() + ms;
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger dragged across the view from one fraction of its width to another. */
	private static void drag(View view, float from, float to) {
		long at = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, view.getWidth() * from, y, 0));
		// Ten moves 10 ms apart in equal steps. For a 480-pixel view dragged from 0.9 to 0.1, x
		// goes 432, 393.6 and so on down to 48, then the finger lifts at 110 ms.
		for (int i = 1; i <= 10; i++) {
			float x = view.getWidth() * (from + (to - from) * i / 10);
			view.dispatchTouchEvent(MotionEvent.obtain(at, at + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(at, at + 110, MotionEvent.ACTION_UP, view.getWidth() * to, y, 0));
	}
}
