// Stand-in for Google Play's in-app billing service, which can't be had here.
// It answers unpaid: billing is supported, nothing is for sale, and nothing is owned.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final IInAppBillingService sAnswerer = new IInAppBillingService() {
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 0; // BILLING_RESPONSE_RESULT_OK
            }

            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) {
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", 4); // BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE
                return b;
            }

            public Bundle getPurchases(int apiVersion, String packageName, String type,
                    String continuationToken) {
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", 0);
                b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                return b;
            }

            public IBinder asBinder() {
                return null;
            }
        };

        public IBinder asBinder() {
            return this;
        }

        /** A service that the binding handed in answers for itself; any other binder (null included) gets the unpaid answers. */
        public static IInAppBillingService asInterface(IBinder obj) {
            return obj instanceof IInAppBillingService ? (IInAppBillingService) obj : sAnswerer;
        }
    }
}
