/*
 * Checks that a camera preview frame holding a QR code comes back from DecodeThread as the encoded
 * text. The test opens the camera through CameraManager and starts a HandlerThread whose handler
 * receives the decode thread's answer. It asks CameraManager to route the next preview frame to
 * the decode thread's handler as DECODE, then fires the shadow camera's preview callback with a
 * synthetic NV21 frame. The result handler copies the message and releases a latch, which the test
 * waits on for up to 10 seconds. The test then checks the message kind and text, sends QUIT and
 * closes everything it opened.
 */
package com.pritero.android.tools.zxing.decoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pritero.android.tools.zxing.camera.CameraManager;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Scanning a merchant's QR code: a camera preview frame holding the code goes from the camera's
 * preview callback to the decode thread, which must hand back the code's text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@SuppressWarnings("deprecation")
public class DecodeThreadTest {

	private static final String TEXT = "http://www.app-host.example/download/app?rand=12345";

	/**
	 * Written on the result thread and read on the test thread; the latch countdown also orders
	 * the write before the await returns.
	 */
	private volatile Message result;

	@Test
	public void previewFrameWithAQrCodeIsDecoded() throws Exception {
		// init must run before get(); the application context and the 1.0 argument go to
		// CameraManager's setup.
		CameraManager.init(RuntimeEnvironment.getApplication(), 1.0);
		CameraManager cameraManager = CameraManager.get();
		cameraManager.openDriver(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
		cameraManager.startPreview();

		final CountDownLatch done = new CountDownLatch(1);
		HandlerThread resultThread = new HandlerThread("result");
		resultThread.start();
		Handler resultHandler = new Handler(resultThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles msg once handleMessage returns, so a copy is kept for the
				// assertions that run afterwards.
				result = Message.obtain(msg);
				done.countDown();
			}
		};
		DecodeThread decodeThread = new DecodeThread(resultHandler, null, "ISO-8859-1", null);
		decodeThread.start();
		// The request is made before the callback is fired below, so the frame that callback
		// delivers is the one routed to the decode thread.
		cameraManager.requestPreviewFrame(decodeThread.getHandler(), DecodeHandler.DECODE);

		// The shadow has to act on the Camera instance that CameraManager itself opened, which is
		// held in its private field.
		Camera camera = camera(cameraManager);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The frame uses the camera's own preview size, so its byte count matches what the decoder
		// expects for that size; the code is 200 px square.
		shadowOf(camera).invokePreviewCallback(frameWithQrCode(size.width, size.height, 200));

		assertTrue("no answer from the decode thread", done.await(10, TimeUnit.SECONDS));
		assertEquals(DecodeHandler.DECODE_SUCCEEDED, result.what);
		assertEquals(TEXT, ((Result) result.obj).getText());

		// QUIT stops the decode thread's loop, and join waits up to a second for it to end. The
		// result thread and the camera are then released so nothing from this test is left
		// running.
		Message.obtain(decodeThread.getHandler(), DecodeHandler.QUIT).sendToTarget();
		decodeThread.join(1000);
		resultThread.quit();
		cameraManager.closeDriver();
	}

	/** An NV21 preview frame: white, with the QR code (side px) in the middle of the Y plane. */
	private static byte[] frameWithQrCode(int width, int height, int side) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, side, side);
		// NV21 takes width*height luminance bytes plus half as many chroma bytes: 480x320 gives
		// 153600 + 76800 = 230400.
		byte[] frame = new byte[width * height * 3 / 2];
		// All 0xff makes the luminance plane white; only the first width*height bytes carry the
		// code.
		java.util.Arrays.fill(frame, (byte) 0xff);
		// Centres the code: width 480 and side 200 give left = 140. A side larger than width or
		// height would give a negative offset and write outside the frame.
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (matrix.get(x, y)) {
					// Row-major index into the Y plane; a set module becomes a black pixel.
					frame[(top + y) * width + left + x] = 0;
				}
			}
		}
		return frame;
	}

	private static Camera camera(CameraManager cameraManager) throws Exception {
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(cameraManager);
	}
}
