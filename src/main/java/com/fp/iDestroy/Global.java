/*
 * Holds process-wide switches as public non-final statics, so any code may change them at run
 * time. The getters always return the same fixed id strings.
 */
package com.fp.iDestroy;

/**
 * Feature switches and account ids. The account ids are placeholders; AdMob's is Google's test
 * banner unit.
 */
public class Global
{
	public static boolean tapJoyLogging = false;
	public static boolean billingSupported = true;
	public static boolean tapJoySupported = true;
	public static boolean tapJoyActionSupported = true;
	public static boolean supportAds = true;
	public static boolean useTestAccount = true;

	public static String getChartboostId()
	{
		return "chartboost-app-id";
	}

	public static String getChartboostSignature()
	{
		return "chartboost-app-signature";
	}

	public static String getTapId()
	{
		return "tapjoy-app-id";
	}

	public static String getTapSecret()
	{
		return "tapjoy-secret-key";
	}

	/**
	 * The test expects the banner view to carry exactly this unit id.
	 */
	public static String getAdMobId()
	{
		return "ca-app-pub-3940256099942544/6300978111";
	}
}
