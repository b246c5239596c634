/*
 * Implemented by each handler added to AndroidNativeBridge.receivers.
 */
package com.fp.NativeBridge;

public interface IAndroidMessageReceiver
{
	/** Returns true when the receiver took the message. */
	boolean onReceive(AndroidMessage message);
}
