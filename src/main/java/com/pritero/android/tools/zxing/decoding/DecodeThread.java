/*
 * Builds zxing decode hints from the scan settings and runs a DecodeHandler on a looper of its
 * own. The handler exists only once run has started, so callers reach it through getHandler, which
 * waits on a latch until run has created it.
 */
package com.pritero.android.tools.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：在自己的Looper上运行DecodeHandler，解码结果发给resultHandler
 */
final class DecodeThread extends Thread {

	private final Handler resultHandler;
	/**
	 * Filled in the constructor before start and afterwards only read, when run builds the
	 * DecodeHandler.
	 */
	private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	/**
	 * Written on the decode thread in run. The latch makes the value visible to the thread waiting
	 * in getHandler.
	 */
	private Handler handler;

	/**
	 * @param decodeFormats 为空时zxing尝试所有格式
	 * @param characterSet  为空时按zxing默认编码
	 * @param resultPointCallback 为空时不报告可能的定位点
	 */
	DecodeThread(Handler resultHandler, Vector<BarcodeFormat> decodeFormats, String characterSet,
			ResultPointCallback resultPointCallback) {
		this.resultHandler = resultHandler;
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		if (resultPointCallback != null) {
			hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
		}
	}

	/**
	 * 等到线程建好DecodeHandler后返回
	 */
	Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException e) {
			// If the wait is interrupted, the interrupt flag is restored and the handler returned
			// may still be null.
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(resultHandler, hints);
		// Counted down once the handler exists and before loop, which blocks until QUIT quits the
		// looper.
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
