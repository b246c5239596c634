/*
 * Binds to the store's billing service and checks that in-app billing version 3 is supported. It
 * then runs one purchase at a time. launchPurchaseFlow gets a buy intent and starts it, and
 * handleActivityResult, fed the activity's result, turns the outcome into an IabResult after
 * checking the signature. The pending request code, sku and listener live in fields between those
 * two calls. startSetup must have connected before a purchase, and dispose releases the binding.
 */
package com.fp.Billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Talks to the store's in-app billing service, version 3: setup, the purchase flow, and the check
 * of each purchase's signature against the app's public key.
 */
public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_ERROR = -1000;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;

	private static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, String sku);
	}

	private final Context context;
	private final String base64PublicKey;
	private IInAppBillingService service;
	private ServiceConnection serviceConnection;
	private int requestCode;
	private String purchasingSku;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey)
	{
		// The application context is kept, so binding and unbinding never go through the activity
		// that was passed in.
		this.context = context.getApplicationContext();
		this.base64PublicKey = base64PublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When no service answers the bind intent, setup fails synchronously and no connection is
		// made, so dispose later has nothing to unbind.
		if (context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty())
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
			return;
		}
		serviceConnection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try
				{
					response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (Exception e)
				{
					response = IABHELPER_ERROR;
				}
				listener.onIabSetupFinished(new IabResult(response, "Checked in-app billing v3 support."));
			}

			public void onServiceDisconnected(ComponentName name)
			{
				service = null;
			}
		};
		context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		try
		{
			// The empty last argument is the developer payload. If setup never connected, service
			// is null, this call throws, and the catch reports IABHELPER_ERROR.
			Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), sku);
				return;
			}
			PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The pending state is stored only once a buy intent exists and before it starts, so
			// handleActivityResult can match the result to it.
			this.requestCode = requestCode;
			purchasingSku = sku;
			purchaseListener = listener;
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (Exception e)
		{
			// With the listener cleared, a stray result for this request code is ignored.
			purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Failed to launch the purchase: " + e), sku);
		}
	}

	/** Returns false when the result is not the purchase flow's; else tells its listener and returns true. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != this.requestCode || purchaseListener == null)
		{
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// The listener is cleared before the callback, so a repeated result is ignored and a
		// listener that starts a new purchase keeps its own pending state.
		purchaseListener = null;

		IabResult result;
		// Checks run in order: activity result, then the store's code, then the signature. A
		// cancel gives IABHELPER_ERROR (-1000). A missing RESPONSE_CODE reads as 0 and goes on to
		// verification.
		if (resultCode != Activity.RESULT_OK || data == null)
		{
			result = new IabResult(IABHELPER_ERROR, "Purchase cancelled or failed, result code " + resultCode);
		}
		else if (data.getIntExtra("RESPONSE_CODE", 0) != BILLING_RESPONSE_RESULT_OK)
		{
			result = new IabResult(data.getIntExtra("RESPONSE_CODE", 0), "Purchase failed");
		}
		else if (!verifyPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE")))
		{
			result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for " + purchasingSku);
		}
		else
		{
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful");
		}
		listener.onIabPurchaseFinished(result, purchasingSku);
		return true;
	}

	/** SHA1withRSA over the purchase data, with the public key and the signature in base64. */
	private boolean verifyPurchase(String purchaseData, String signature)
	{
		try
		{
			// The key is parsed from base64 on every call. Any exception, including null purchase
			// data or a null signature, counts as not verified.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(purchaseData.getBytes());
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			Log.d("Fluchtpunkt", "Purchase not verified: " + e);
			return false;
		}
	}

	public void dispose()
	{
		// Unbinds only when startSetup actually bound. Both fields are then cleared, so a second
		// dispose does nothing.
		if (serviceConnection != null)
		{
			context.unbindService(serviceConnection);
		}
		serviceConnection = null;
		service = null;
	}
}
