/*
 * Records what the activity passes to the native side in static fields for tests to read: messages
 * only while running, key events always reported unhandled, and an empty public key; nothing here
 * clears these fields between tests.
 */
package com.fp.NativeBridge;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's native engine (the library that AndroidNativeBridge loads), which is not
 * rebuilt here. A Robolectric shadow of AndroidNativeBridge (see robolectric.properties): it keeps
 * what reaches it so that tests can read it, handles no key and holds no public key.
 */
@Implements(AndroidNativeBridge.class)
public class NativeEngine
{
	/** The app info from OnCreateActivity, then each message sent. */
	public static final List<AndroidMessage> received = new ArrayList<AndroidMessage>();
	/** From OnCreateActivity to OnDestroyActivity; messages are accepted only meanwhile. */
	public static boolean running;
	/** Each key event, as "keyCode down" or "keyCode up". */
	public static final List<String> keyEvents = new ArrayList<String>();
	public static float[] acceleration;
	/** The surface's size, 0 by 0 from its creation until a size change; null before. */
	public static int[] surfaceSize;
	/** Frames drawn since the surface was created. */
	public static int frames;

	@Implementation
	public static void OnCreateActivity(Activity activity, Object[] appInfo)
	{
		received.add(new AndroidMessage(appInfo));
		running = true;
	}

	@Implementation
	public static void OnDestroyActivity()
	{
		running = false;
	}

	@Implementation
	public static boolean OnKeyEvent(int keyCode, boolean down)
	{
		keyEvents.add(keyCode + (down ? " down" : " up"));
		return false;
	}

	@Implementation
	public static String GetBase64PublicKey()
	{
		return "";
	}

	@Implementation
	public static boolean SendMessage(Object[] data)
	{
		if (running)
		{
			received.add(new AndroidMessage(data));
		}
		return running;
	}

	@Implementation
	public static void OnSurfaceCreated()
	{
		surfaceSize = new int[2];
		frames = 0;
	}

	@Implementation
	public static void OnSurfaceChanged(int width, int height)
	{
		surfaceSize = new int[] { width, height };
	}

	@Implementation
	public static void OnDrawFrame()
	{
		frames++;
	}

	@Implementation
	public static void OnAccelerometer(float x, float y, float z)
	{
		acceleration = new float[] { x, y, z };
	}
}
