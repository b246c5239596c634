/*
 * Only a local interface comes back from asInterface, so a binder from another process yields null
 * here, unlike AIDL-generated stubs, which wrap it in a proxy.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the store's in-app billing service interface (version 3), as the app calls it. It is
 * in-process only: the Stub hands its local interface on and marshals nothing across processes.
 */
public interface IInAppBillingService extends IInterface
{
	/** Returns the response code: 0 when the type is supported at that API version. */
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/** Returns RESPONSE_CODE and, when that is 0, BUY_INTENT: a PendingIntent for the buy screen. */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService
	{
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder binder)
		{
			return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder()
		{
			return this;
		}
	}
}
