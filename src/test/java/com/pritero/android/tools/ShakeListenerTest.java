/*
 * Adds a shadow accelerometer, starts a ShakeListener whose callback counts into shakes, and feeds
 * it three readings: a still phone, a jolt, and the same jolt after stop(). The count must go 0,
 * 1, 1.
 */
package com.pritero.android.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The prize draw starts on a shake: a phone lying still (gravity only) must not count, a jolt above
 * the threshold must, and nothing counts once the screen has stopped the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ShakeListenerTest {

	/**
	 * Number of onShake calls. JUnit builds a new test instance for each test method, so it starts
	 * at zero.
	 */
	private int shakes;

	@Test
	public void onlyAJoltAboveTheThresholdIsAShake() {
		Context context = RuntimeEnvironment.getApplication();
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sensorManager);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before the listener is created and started, so a sensor of
		// that type is there when it registers.
		shadow.addSensor(accelerometer);

		ShakeListener shakeListener = new ShakeListener(context);
		shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				shakes++;
			}
		});
		shakeListener.start();

		// Magnitude sqrt(0.3² + 0.2² + 9.8²) ≈ 9.81, about gravity alone.
		shadow.sendSensorEventToListeners(event(accelerometer, 0.3f, 0.2f, 9.8f));
		assertEquals("lying still", 0, shakes);

		// Magnitude sqrt(18² + 3² + 9.8²) ≈ 20.7, well above gravity.
		shadow.sendSensorEventToListeners(event(accelerometer, 18f, 3f, 9.8f));
		assertEquals("shaken", 1, shakes);

		shakeListener.stop();
		shadow.sendSensorEventToListeners(event(accelerometer, 18f, 3f, 9.8f));
		assertEquals("after stop", 1, shakes);
	}

	private static android.hardware.SensorEvent event(Sensor sensor, float x, float y, float z) {
		return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { x, y, z }).build();
	}
}
