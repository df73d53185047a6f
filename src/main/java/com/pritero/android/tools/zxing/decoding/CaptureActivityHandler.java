/*
 * Drives the scan loop. One frame at a time goes to the decode thread: a failure requests the next
 * frame, and a success hands the Result to CaptureActivity and requests no more. A second loop
 * asks for autofocus again after each focus message, but only while the state is PREVIEW. The
 * state field coordinates both loops, and quitSynchronously ends them.
 */
package com.pritero.android.tools.zxing.decoding;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pritero.android.tools.zxing.camera.CameraManager;
import com.pritero.android.ui.activity.barcode.CaptureActivity;
import com.pritero.android.ui.component.CustomViewFinderResultPointCallback;

import java.util.Vector;

/**
 * 扫描页面的Handler：开始预览，把预览帧交给解码线程，解码成功后交给CaptureActivity.handleDecode；
 * 解码失败则取下一帧继续，直到成功或quitSynchronously
 */
public final class CaptureActivityHandler extends Handler {

	/** 消息：再次自动对焦(解码用的消息见DecodeHandler) */
	private static final int AUTO_FOCUS = 1;

	/**
	 * PREVIEW while frames are being decoded, SUCCESS after a result or before the first start,
	 * and DONE after quitSynchronously. Only PREVIEW keeps autofocus going.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		decodeThread = new DecodeThread(this, decodeFormats, characterSet,
				new CustomViewFinderResultPointCallback(activity.getViewfinderView()));
		decodeThread.start();
		// Set to SUCCESS first because restartPreviewAndDecode acts only from that state, and it
		// starts the first cycle.
		state = State.SUCCESS;
		// 开始预览和解码
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case AUTO_FOCUS:
			// 只在扫描中继续对焦
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
			}
			break;
		case DecodeHandler.DECODE_SUCCEEDED:
			state = State.SUCCESS;
			// No new frame is requested here, so decoding stops after the first result.
			activity.handleDecode((Result) message.obj, null);
			break;
		case DecodeHandler.DECODE_FAILED:
			// 取下一帧继续解码
			state = State.PREVIEW;
			// Asking again after each failure keeps exactly one frame in flight. The decode thread
			// answers each one with a single reply.
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DecodeHandler.DECODE);
			break;
		}
	}

	/**
	 * 停止预览并等待解码线程结束(最多0.5秒)，丢弃未处理的解码结果
	 */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		// getHandler blocks until the decode thread has built its handler, and QUIT then stops
		// that thread's looper.
		Message.obtain(decodeThread.getHandler(), DecodeHandler.QUIT).sendToTarget();
		try {
			// Waits at most 500 ms. A thread still decoding after that is left to finish on its
			// own.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Results the decode thread has already posted would otherwise reach the activity after
		// shutdown.
		removeMessages(DecodeHandler.DECODE_SUCCEEDED);
		removeMessages(DecodeHandler.DECODE_FAILED);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			// The frame goes to the decode thread's handler as DECODE, while focus results come
			// back to this handler as AUTO_FOCUS; the two message sets must not share values.
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DecodeHandler.DECODE);
			CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
			activity.drawViewfinder();
		}
	}
}
