/*
 * Reports a shake when any accelerometer axis exceeds SHAKE_THRESHOLD in magnitude. start
 * registers this object with the sensor service and stop unregisters it, so the two calls have to
 * be paired with the screen's lifecycle. Every qualifying sensor event calls the OnShakeListener
 * given through setOnShakeListener.
 */
package com.pritero.android.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：监听加速度传感器，任一方向加速度超过SHAKE_THRESHOLD即算摇了一次
 * 手机静止时重力只有约9.8，所以不会误报
 */
public class ShakeListener implements SensorEventListener {

	/**
	 * 摇动阈值(m/s²)，约1.5倍重力
	 */
	public static final float SHAKE_THRESHOLD = 15f;

	private SensorManager mSensorManager;
	private OnShakeListener mOnShakeListener;

	public ShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * 开始监听(页面onResume)
	 */
	public void start() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// SENSOR_DELAY_GAME gives frequent samples. Every sample over the threshold calls onShake,
		// with no minimum gap between calls.
		mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * 停止监听(页面onPause/onStop/onDestroy)
	 */
	public void stop() {
		// Unregisters this listener from every sensor it was registered for.
		mSensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mOnShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Raw values include gravity, and the absolute value is taken. For example, z = 9.8 on a
		// phone at rest stays below 15, while a jerk giving x = -16 counts as a shake.
		if (Math.abs(x) > SHAKE_THRESHOLD || Math.abs(y) > SHAKE_THRESHOLD || Math.abs(z) > SHAKE_THRESHOLD) {
			mOnShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 摇一摇回调
	 */
	public interface OnShakeListener {
		public void onShake();
	}
}
