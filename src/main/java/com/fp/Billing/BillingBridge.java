/*
 * Registers one receiver with AndroidNativeBridge that takes only messages whose first parameter
 * is "Purchase". It moves the purchase onto the activity's UI thread and runs it through the
 * activity's IabHelper. The outcome goes back to the native side under the same sku. When billing
 * is unsupported, the answer is PurchaseFailed at once.
 */
package com.fp.Billing;

import com.fp.Billing.util.IabHelper;
import com.fp.Billing.util.IabResult;
import com.fp.NativeBridge.AndroidMessage;
import com.fp.NativeBridge.AndroidMessageBuilder;
import com.fp.NativeBridge.AndroidNativeBridge;
import com.fp.NativeBridge.IAndroidMessageReceiver;
import com.fp.iDestroy.DestroyActivity;

/**
 * Makes in-app billing reachable from the native side: "Purchase sku" starts the purchase flow, and
 * the native side is answered "PurchaseSucceeded sku" or "PurchaseFailed sku".
 */
public class BillingBridge
{
	/** Apart from the activity's own request codes. */
	static final int PURCHASE_REQUEST = 10001;
	private static IAndroidMessageReceiver receiver;

	public static void Init(final DestroyActivity activity)
	{
		// Removing the earlier receiver first means a second Init, for a new activity, leaves no
		// receiver still bound to the old one. On the first call receiver is null, so nothing is
		// removed.
		AndroidNativeBridge.receivers.remove(receiver);
		receiver = new IAndroidMessageReceiver()
		{
			public boolean onReceive(AndroidMessage message)
			{
				if (!message.getString(0).equals("Purchase"))
				{
					return false;
				}
				final String sku = message.getString(1);
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						Purchase(activity, sku);
					}
				});
				// Returns true as soon as the work is queued, so receivers later in the list never
				// see a Purchase message.
				return true;
			}
		};
		AndroidNativeBridge.receivers.add(receiver);
	}

	private static void Purchase(DestroyActivity activity, String sku)
	{
		if (!activity.IsInAppBillingSupported())
		{
			Answer(false, sku);
			return;
		}
		activity.GetIABHelper().launchPurchaseFlow(activity, sku, PURCHASE_REQUEST,
				new IabHelper.OnIabPurchaseFinishedListener()
				{
					public void onIabPurchaseFinished(IabResult result, String sku)
					{
						Answer(result.isSuccess(), sku);
					}
				});
	}

	private static void Answer(boolean succeeded, String sku)
	{
		AndroidMessageBuilder amb = new AndroidMessageBuilder();
		amb.Add(succeeded ? "PurchaseSucceeded" : "PurchaseFailed");
		amb.Add(sku);
		amb.Send();
	}
}
