/*
 * Hosts the GL surface and forwards each renderer callback and each accelerometer reading to
 * AndroidNativeBridge. EnableSensor attaches or detaches the accelerometer listener at the game
 * rate.
 */
package com.fp.iDestroy;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;

import com.fp.NativeBridge.AndroidNativeBridge;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's view. Rendering and sensor readings go to the native side under the renderer's lock,
 * which the activity holds around its own calls into the native side.
 */
public class DestroyView extends GLSurfaceView
{
	/**
	 * The synchronized methods lock this Renderer object itself, the same monitor the sensor
	 * listener takes. So a reading never reaches the engine while a frame or a surface change is
	 * running.
	 */
	public final Renderer renderer = new Renderer()
	{
		public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			AndroidNativeBridge.OnSurfaceCreated();
		}

		public synchronized void onSurfaceChanged(GL10 gl, int width, int height)
		{
			AndroidNativeBridge.OnSurfaceChanged(width, height);
		}

		public synchronized void onDrawFrame(GL10 gl)
		{
			AndroidNativeBridge.OnDrawFrame();
		}
	};

	private final SensorEventListener sensorListener = new SensorEventListener()
	{
		public void onSensorChanged(SensorEvent event)
		{
			synchronized(renderer)
			{
				AndroidNativeBridge.OnAccelerometer(event.values[0], event.values[1], event.values[2]);
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}
	};

	public DestroyView(Context context)
	{
		super(context);
		// setRenderer starts the GL thread, so the renderer field must already be set, and it may
		// be called only once per view.
		setRenderer(renderer);
	}

	public void EnableSensor(boolean enable)
	{
		SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		if (enable)
		{
			sensorManager.registerListener(sensorListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		}
		else
		{
			sensorManager.unregisterListener(sensorListener);
		}
	}
}
