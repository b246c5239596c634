/*
 * Declares the native engine's entry points for lifecycle, keys, rendering, sensors and messages.
 * It also holds the Java receivers that messages from the engine are offered to. A receiver's
 * place in the list decides which one gets the first chance.
 */
package com.fp.NativeBridge;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The calls into the game's native engine, and the way back from it.
 */
public class AndroidNativeBridge
{
	static
	{
		// Runs on first use of the class, so the library is loaded before any native method here
		// can be called.
		System.loadLibrary("iDestroy");
	}

	public static ArrayList<IAndroidMessageReceiver> receivers = new ArrayList<IAndroidMessageReceiver>();

	public static native void OnCreateActivity(Activity activity, Object[] appInfo);
	public static native void OnDestroyActivity();
	/** Returns true when the native side handled the key. */
	public static native boolean OnKeyEvent(int keyCode, boolean down);
	public static native String GetBase64PublicKey();
	/** Returns true when the native side accepted the message. */
	public static native boolean SendMessage(Object[] data);

	public static native void OnSurfaceCreated();
	public static native void OnSurfaceChanged(int width, int height);
	public static native void OnDrawFrame();
	public static native void OnAccelerometer(float x, float y, float z);

	/**
	 * Called by the native side, from any thread. The message is offered to the receivers in order
	 * until one takes it.
	 */
	public static boolean ReceiveMessage(Object[] data)
	{
		AndroidMessage message = new AndroidMessage(data);
		for (IAndroidMessageReceiver receiver : receivers)
		{
			if (receiver.onReceive(message))
			{
				return true;
			}
		}
		return false;
	}
}
