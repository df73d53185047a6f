/*
 * Finishes the given activity once five minutes pass with no call to onActivity. The constructor
 * starts the countdown, and shutdown cancels it.
 */
package com.pritero.android.tools.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫描页面无操作5分钟后关闭页面，以免相机一直开着耗电
 */
public final class InactivityTimer {

	/**
	 * 5 * 60 * 1000 = 300000 ms.
	 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	/**
	 * Bound to the main looper, so finish always runs on the UI thread, whichever thread created
	 * the timer.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishRunnable;

	public InactivityTimer(final Activity activity) {
		finishRunnable = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	/**
	 * 有操作(如扫到结果)时重新计时
	 */
	public void onActivity() {
		// Removing first leaves only one finish pending, so each call restarts the full delay.
		handler.removeCallbacks(finishRunnable);
		handler.postDelayed(finishRunnable, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finishRunnable);
	}
}
