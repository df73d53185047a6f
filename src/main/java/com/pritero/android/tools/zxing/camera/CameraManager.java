/*
 * Owns the single camera used for barcode scanning and hands frames and focus results to handlers
 * on request. A screen calls init once, then openDriver and startPreview. requestPreviewFrame and
 * requestAutoFocus each arm a one-shot callback that posts a single message to the given handler
 * and then forgets that handler. buildLuminanceSource turns a posted frame into a zxing source
 * that is cropped to the framing square and turned to match the screen.
 */
package com.pritero.android.tools.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 二维码扫描的相机管理：打开/关闭相机、预览、取一帧预览数据、自动对焦，
 * 以及把扫描框内的预览数据交给zxing解码
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	/**
	 * 扫描框边长(dp)，不超过屏幕短边的7/8
	 */
	private static final int FRAME_SIZE_DP = 240;
	/**
	 * 对焦完成后隔多久再次对焦(ms)
	 */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	/**
	 * The process-wide instance created by init. get returns null until init has run, and every
	 * init replaces the instance with a fresh manager whose camera is closed.
	 */
	private static CameraManager cameraManager;

	private final int screenWidth;
	private final int screenHeight;
	private final double density;
	private Camera camera;
	private Rect framingRect;
	private boolean previewing;
	/**
	 * 竖屏时预览画面旋转90度显示，解码前预览数据也要旋转
	 */
	private boolean portrait;
	private int previewWidth;
	private int previewHeight;

	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	/**
	 * 按屏幕尺寸和dp密度初始化(扫描页面onCreate时调用)
	 */
	public static void init(Context context, double density) {
		cameraManager = new CameraManager(context, density);
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context, double density) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
		this.density = density;
	}

	/**
	 * 打开相机并把预览显示到holder；相机已打开时只换显示
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open returns null when there is no back-facing camera; that case is turned
			// into an IOException.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			// Orientation is judged from the screen's pixel size. A screen taller than it is wide
			// rotates the display by 90 degrees, and later the frame data in buildLuminanceSource.
			portrait = screenHeight > screenWidth;
			if (portrait) {
				camera.setDisplayOrientation(90);
			}
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();
			// The preview size is read once, when the camera opens, and then travels with every
			// frame as the message's arg1 and arg2.
			previewWidth = size.width;
			previewHeight = size.height;
		}
		// This runs on every call, so calling again with a new surface only moves the existing
		// camera's preview to that surface.
		camera.setPreviewDisplay(holder);
	}

	public void closeDriver() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clearing the callback and both handlers means a frame or focus result that arrives
			// after the stop is posted nowhere.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewHandler = null;
			autoFocusHandler = null;
			previewing = false;
		}
	}

	/**
	 * 取下一帧预览数据，以message(what, 宽, 高, byte[])发给handler
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			// One-shot: only the next frame is delivered, so the decode loop has to ask again for
			// each frame.
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * 自动对焦，完成后延时AUTO_FOCUS_INTERVAL_MS把message发给handler
	 */
	public void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusHandler = handler;
			autoFocusMessage = message;
			try {
				// Cameras without autofocus throw here. The exception is dropped, no focus message
				// follows, and so the focus loop stops.
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				// 定焦相机不支持对焦
			}
		}
	}

	/**
	 * 扫描框在屏幕上的位置：屏幕中央的正方形
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			// Computed once and cached. Example: density 2.0 gives 480 px; on a 720 x 1280 screen
			// the cap is 720 * 7 / 8 = 630, so the size stays 480, left = 120 and top = 400.
			int size = (int) (FRAME_SIZE_DP * density);
			int max = Math.min(screenWidth, screenHeight) * 7 / 8;
			if (size > max) {
				size = max;
			}
			int left = (screenWidth - size) / 2;
			int top = (screenHeight - size) / 2;
			framingRect = new Rect(left, top, left + size, top + size);
		}
		return framingRect;
	}

	/**
	 * 把一帧预览数据中扫描框对应的部分交给zxing。
	 * 竖屏时先把亮度数据(Y)旋转90度，使其与屏幕方向一致
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		if (portrait) {
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Rotates the luminance plane 90 degrees clockwise: source pixel (x, y) lands
					// in row x, column height - 1 - y, of an image height pixels wide. For width 4
					// and height 2, pixel (0, 0) moves to index 1. Only the first width * height
					// bytes, the Y plane, are read.
					rotated[x * height + height - 1 - y] = data[y * width + x];
				}
			}
			data = rotated;
			int tmp = width;
			width = height;
			height = tmp;
		}
		// 扫描框从屏幕坐标换算到预览坐标
		Rect frame = getFramingRect();
		// Screen coordinates are scaled in proportion to the frame size. Example: a 1280 x 720
		// preview rotated to 720 x 1280 on a 720 x 1280 screen keeps the 480 px square at 120, 400
		// unchanged.
		int left = frame.left * width / screenWidth;
		int top = frame.top * height / screenHeight;
		int frameWidth = frame.width() * width / screenWidth;
		int frameHeight = frame.height() * height / screenHeight;
		// The final false asks zxing not to mirror the image horizontally.
		return new PlanarYUVLuminanceSource(data, width, height, left, top, frameWidth, frameHeight, false);
	}

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (previewHandler != null) {
				// Posts what = previewMessage, arg1 and arg2 = preview size and obj = the frame
				// bytes. It then drops the handler, so a repeated callback posts nothing.
				previewHandler.obtainMessage(previewMessage, previewWidth, previewHeight, data).sendToTarget();
				previewHandler = null;
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (autoFocusHandler != null) {
				// The success flag travels as a Boolean in obj. The delay spaces focus attempts
				// AUTO_FOCUS_INTERVAL_MS apart.
				autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
				autoFocusHandler = null;
			}
		}
	};
}
