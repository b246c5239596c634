/*
 * Reports support (0) only for "inapp" at API version 3, otherwise 3, and answers every buy
 * request with code 0 whatever the SKU, unlike Google Play, which rejects unknown SKUs.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Plain stand-in for the store's (Google Play's) in-app billing service, which is not rebuilt here.
 * It supports "inapp" at version 3 and hands out a PendingIntent for its buy screen; it charges and
 * signs nothing: what the buy screen returns is only what a test's own call gives it.
 */
public class StoreService extends IInAppBillingService.Stub
{
	public static final String BUY_SCREEN = "com.android.vending.billing.PURCHASE";
	private final Context context;

	public StoreService(Context context)
	{
		this.context = context;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Intent buyScreen = new Intent(BUY_SCREEN).setPackage("com.android.vending").putExtra("sku", sku);
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}
}
