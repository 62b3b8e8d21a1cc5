// Stand-in for Google Play's in-app billing service, which can't be had here.
// It answers unpaid: billing is supported, nothing is for sale, and nothing is owned
// unless a test puts an owned purchase in.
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
        // Owned purchases, parallel lists as getPurchases() returns them
        private static final ArrayList<String> sSkus = new ArrayList<String>();
        private static final ArrayList<String> sData = new ArrayList<String>();
        private static final ArrayList<String> sSignatures = new ArrayList<String>();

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
                synchronized (sSkus) {
                    b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(sSkus));
                    b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(sData));
                    b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(sSignatures));
                }
                return b;
            }

            public IBinder asBinder() {
                return null;
            }
        };

        /** Answers for Google Play, whatever binder is handed in (null included). */
        public static IInAppBillingService asInterface(IBinder obj) {
            return sAnswerer;
        }

        /** For tests: getPurchases() reports this purchase as owned from now on. */
        public static void addOwnedPurchase(String sku, String purchaseData, String signature) {
            synchronized (sSkus) {
                sSkus.add(sku);
                sData.add(purchaseData);
                sSignatures.add(signature);
            }
        }

        /** For tests: nothing is owned any more. */
        public static void clearOwnedPurchases() {
            synchronized (sSkus) {
                sSkus.clear();
                sData.clear();
                sSignatures.clear();
            }
        }
    }
}
