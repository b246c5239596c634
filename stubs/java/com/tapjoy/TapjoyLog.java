/*
 * Ignores its argument.
 */
package com.tapjoy;

/** Plain stand-in for the Tapjoy SDK's log switch; no registry here serves the SDK. */
public class TapjoyLog
{
	public static void enableLogging(boolean enable)
	{
	}
}
