package com.pritero.android.tools.face;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Display-unit helpers for the indicator views.
 */
public class Util {

	/** Converts a value in DP to its equivalent value in pixel resolution. */
	public static int dpToPx(Resources res, int dp) {

		// Scales by the screen density; the cast truncates, so 1 dp at density 1.5 gives 1 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}
}
