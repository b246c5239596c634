/*
 * Receives the point balance or a failure message.
 */
package com.tapjoy;

/** Stand-in for the Tapjoy SDK's callback for the player's points; no registry here serves the SDK. */
public interface TapjoyNotifier
{
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
