/*
 * Lifecycle calls do nothing; showInterstitial only records the location, and onBackPressed clears
 * it, returning true only when one was set.
 */
package com.chartboost.sdk;

import android.app.Activity;

/**
 * Plain stand-in for the Chartboost ads SDK, which no registry here serves: only the calls the app
 * makes. It shows nothing; it keeps the location of the interstitial now "on screen".
 */
public class Chartboost
{
	/** The location of the interstitial on screen, or null. */
	public static String interstitial;

	public static void startWithAppId(Activity activity, String appId, String appSignature)
	{
	}

	public static void setImpressionsUseActivities(boolean useActivities)
	{
	}

	public static void onCreate(Activity activity)
	{
	}

	public static void onStart(Activity activity)
	{
	}

	public static void onResume(Activity activity)
	{
	}

	public static void onPause(Activity activity)
	{
	}

	public static void onStop(Activity activity)
	{
	}

	public static void onDestroy(Activity activity)
	{
	}

	public static void showInterstitial(String location)
	{
		interstitial = location;
	}

	/** Closes an interstitial on screen and returns true; returns false when none shows. */
	public static boolean onBackPressed()
	{
		if (interstitial == null)
		{
			return false;
		}
		interstitial = null;
		return true;
	}
}
