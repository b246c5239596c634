/*
 * Receives the balance left after spending, or a failure message.
 */
package com.tapjoy;

/** Stand-in for the Tapjoy SDK's callback for spent points; no registry here serves the SDK. */
public interface TapjoySpendPointsNotifier
{
	void getSpendPointsResponse(String currencyName, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
