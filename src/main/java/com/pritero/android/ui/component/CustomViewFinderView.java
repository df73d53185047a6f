/*
 * Overlay for a camera preview. Each draw dims everything outside the framing rectangle taken from
 * CameraManager and marks candidate points reported since earlier draws. A decoding thread adds
 * points through addPossibleResultPoint. onDraw swaps the lists under the same lock, so the
 * current points become the faded "last" set on the next draw and a fresh list collects new ones.
 * drawViewfinder only requests a redraw.
 */
package com.pritero.android.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.pritero.android.tools.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描框：盖在相机预览上，扫描框外变暗，框内画出解码时找到的可能定位点
 */
public final class CustomViewFinderView extends View {

	/**
	 * Black at alpha 0x60, a translucent shade over the area outside the frame.
	 */
	private static final int MASK_COLOR = 0x60000000;
	private static final int POINT_COLOR = 0xc0ffff00;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();
	private List<ResultPoint> lastPossibleResultPoints = new ArrayList<ResultPoint>();

	public CustomViewFinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// 相机管理未初始化时(扫描页面之外)不画
		if (CameraManager.get() == null) {
			return;
		}
		Rect frame = CameraManager.get().getFramingRect();
		int width = getWidth();
		int height = getHeight();

		// 框外变暗
		paint.setColor(MASK_COLOR);
		// Four bands cover the top, left, right and bottom. The +1 offsets treat the frame's right
		// and bottom edges as inside, so those pixels stay undimmed.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		// 可能的定位点：本次的实心，上次的半透明
		List<ResultPoint> currentPossible;
		List<ResultPoint> currentLast;
		// The swap is made under the same lock addPossibleResultPoint uses, so the loops below
		// iterate lists the decoding thread no longer writes to.
		synchronized (this) {
			currentPossible = possibleResultPoints;
			currentLast = lastPossibleResultPoints;
			// The capacity of 5 is only an initial size; the list grows as points arrive.
			possibleResultPoints = new ArrayList<ResultPoint>(5);
			lastPossibleResultPoints = currentPossible;
		}
		paint.setColor(POINT_COLOR);
		for (ResultPoint point : currentPossible) {
			// Fresh points are drawn at 6dp and full opacity, and last draw's points at 3dp and
			// half alpha.
			drawPoint(canvas, frame, point, 6.0f * density, 0xff);
		}
		for (ResultPoint point : currentLast) {
			drawPoint(canvas, frame, point, 3.0f * density, 0x80);
		}
	}

	/**
	 * 定位点是相对扫描框的坐标，超出框的不画
	 */
	private void drawPoint(Canvas canvas, Rect frame, ResultPoint point, float radius, int alpha) {
		float x = frame.left + point.getX();
		float y = frame.top + point.getY();
		// Points are offset by the frame's origin, e.g. frame.left 100 plus point x 50 gives 150.
		// Only points past the right or bottom edge are skipped.
		if (x <= frame.right && y <= frame.bottom) {
			paint.setAlpha(alpha);
			canvas.drawCircle(x, y, radius, paint);
		}
	}

	/**
	 * 开始扫描时重画扫描框
	 */
	public void drawViewfinder() {
		invalidate();
	}

	/**
	 * 解码线程报告的可能定位点，下次绘制时画出
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (this) {
			possibleResultPoints.add(point);
		}
	}
}
