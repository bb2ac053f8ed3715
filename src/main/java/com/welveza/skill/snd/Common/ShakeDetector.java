package com.welveza.skill.snd.Common;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Counts shakes from accelerometer readings and reports the running count to the listener.
 */
public class ShakeDetector implements SensorEventListener {

	/*
	 * The gForce that is necessary to register as shake. Must be greater than 1G
	 * (one earth gravity unit).
	 */
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.2f;
	private static final int SHAKE_SLOP_TIME_MS = 200;
	private static final int SHAKE_COUNT_RESET_TIME_MS = 4000;

	private OnShakeListener mListener;
	private long mShakeTimestamp;
	private int mShakeCount;

	public void setOnShakeListener(OnShakeListener listener) {
		this.mListener = listener;
	}

	public interface OnShakeListener {
		public void onShake(int count);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// ignore
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Without a listener, readings are ignored and the count does not advance.
		if (mListener != null) {
			float xAccel = event.values[0];
			float yAccel = event.values[1];
			float zAccel = event.values[2];
			float g_x = xAccel / SensorManager.GRAVITY_EARTH;
			float g_y = yAccel / SensorManager.GRAVITY_EARTH;
			float g_z = zAccel / SensorManager.GRAVITY_EARTH;

			// gForce will be close to 1 when there is no movement.
			double gForce = Math.sqrt(g_x * g_x + g_y * g_y + g_z * g_z);

			// gForce is the acceleration in units of g. It is about 1 at rest, so 2.2 needs a
			// clear jolt.
			if (gForce > SHAKE_THRESHOLD_GRAVITY) {
				final long now = System.currentTimeMillis();
				// ignore shake events too close to each other (200ms)
				if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
					return;
				}

				// reset the shake count after 4 seconds of no shakes
				if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
					// The reset only happens on a new shake. The count keeps its value until a
					// shake arrives more than 4 s after the last one, and that shake is reported
					// as 1.
					mShakeCount = 0;
				}

				// Only accepted shakes move the timestamp, so dropped readings do not extend the
				// 200 ms window.
				mShakeTimestamp = now;
				mShakeCount++;

				mListener.onShake(mShakeCount);
			}
		}
	}
}
