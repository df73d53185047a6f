/*
 * Runs on the decode thread and turns each DECODE message into a DECODE_SUCCEEDED or DECODE_FAILED
 * message for the result handler. CameraManager.buildLuminanceSource crops and orients the frame,
 * HybridBinarizer binarizes it, and a single MultiFormatReader reads it. That reader gets the
 * hints from DecodeThread once, when the handler is built.
 */
package com.pritero.android.tools.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pritero.android.tools.zxing.camera.CameraManager;

import java.util.Hashtable;

/**
 * 解码线程上的Handler：解一帧预览数据，成功发DECODE_SUCCEEDED(obj为Result)，失败发DECODE_FAILED
 */
final class DecodeHandler extends Handler {

	/** 消息：解码一帧，arg1、arg2为预览宽高，obj为预览数据 */
	static final int DECODE = 2;
	/** 消息：解码成功，obj为Result(发给结果Handler) */
	static final int DECODE_SUCCEEDED = 3;
	/** 消息：这一帧没有解出条码(发给结果Handler) */
	static final int DECODE_FAILED = 4;
	/** 消息：结束解码线程 */
	static final int QUIT = 5;

	private final Handler resultHandler;
	/**
	 * Reused for every frame; decodeWithState relies on the hints set once in the constructor.
	 */
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();

	DecodeHandler(Handler resultHandler, Hashtable<DecodeHintType, Object> hints) {
		this.resultHandler = resultHandler;
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case DECODE:
			// arg1 and arg2 carry the preview width and height from CameraManager's frame message.
			decode((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case QUIT:
			// Quitting the looper lets DecodeThread.run return, which ends the thread; messages
			// queued after this one are not handled.
			Looper.myLooper().quit();
			break;
		}
	}

	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			rawResult = multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// 这一帧没有条码
		} finally {
			// Reset after every attempt, whether it succeeds or not, so no state carries into the
			// next frame.
			multiFormatReader.reset();
		}
		if (rawResult != null) {
			Message.obtain(resultHandler, DECODE_SUCCEEDED, rawResult).sendToTarget();
		} else {
			// Every frame gets exactly one reply, and that reply keeps CaptureActivityHandler's
			// frame loop going.
			Message.obtain(resultHandler, DECODE_FAILED).sendToTarget();
		}
	}
}
