/*
 * Keeps the balance in memory and answers at once: spending more than the balance fails, otherwise
 * it is deducted and the remainder reported; requestTapjoyConnect makes a fresh instance, so
 * counts reset.
 */
package com.tapjoy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the Tapjoy offer wall SDK, which no registry here serves: only the calls the
 * app makes, with the player's balance kept here instead of on Tapjoy's servers.
 */
public class TapjoyConnect
{
	private static final String CURRENCY = "Destruction Points";
	private static TapjoyConnect instance;

	/** The player's balance: what the offer wall earned and was not spent yet. */
	public int points;
	public int offerWallShown;
	public final List<String> completedActions = new ArrayList<String>();
	public boolean paused;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey)
	{
		instance = new TapjoyConnect();
	}

	/** Null before requestTapjoyConnect. */
	public static TapjoyConnect getTapjoyConnectInstance()
	{
		return instance;
	}

	public void enableDisplayAdAutoRefresh(boolean enable)
	{
	}

	public void appPause()
	{
		paused = true;
	}

	public void appResume()
	{
		paused = false;
	}

	public void getTapPoints(TapjoyNotifier notifier)
	{
		notifier.getUpdatePoints(CURRENCY, points);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier)
	{
		if (amount > points)
		{
			notifier.getSpendPointsResponseFailed("Balance too low: " + points);
			return;
		}
		points -= amount;
		notifier.getSpendPointsResponse(CURRENCY, points);
	}

	public void showOffers()
	{
		offerWallShown++;
	}

	public void actionComplete(String actionId)
	{
		completedActions.add(actionId);
	}
}
