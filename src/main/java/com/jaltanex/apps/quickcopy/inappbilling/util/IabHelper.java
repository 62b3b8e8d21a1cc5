package com.jaltanex.apps.quickcopy.inappbilling.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Small client for the in-app billing service (API version 3), for one-time ("inapp") items.
 * Every outcome, failures included, reaches the caller's listener as an IabResult; nothing is thrown.
 * Setup and purchase results arrive on the main thread; the inventory query runs on a background
 * thread and its result is posted to the main thread.
 */
public class IabHelper {
    static final String TAG = "IabHelper";
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    // Billing service response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    // Helper error codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_BILLING_UNAVAILABLE = -1009;

    // Keys of the bundles and intents the billing service returns
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    boolean mDebugLog = false;
    volatile boolean mSetupDone = false;
    volatile boolean mDisposed = false;

    Context mContext;
    final String mPackageName;
    final String mSignatureBase64;
    final Handler mMainHandler = new Handler(Looper.getMainLooper());
    volatile IInAppBillingService mService;
    ServiceConnection mServiceConn; // non-null while bound

    // The purchase flow in progress: its request code and listener (null when none)
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }

    // base64PublicKey: the app's base64 X.509 RSA key that purchase signatures are checked with
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        mPackageName = ctx.getPackageName();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) { mDebugLog = enable; }

    /** Binds to the billing service and checks that it supports in-app items. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (mDisposed || mSetupDone || mServiceConn != null) {
            setupFinished(listener, new IabResult(IABHELPER_UNKNOWN_ERROR,
                    mDisposed ? "IAB helper was disposed of." : "IAB helper is already set up."));
            return;
        }
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (mDisposed) return;
                logDebug("Billing service connected.");
                IInAppBillingService s = IInAppBillingService.Stub.asInterface(service);
                mService = s;
                if (mSetupDone) return; // reconnected after a disconnect: setup was already reported
                int response;
                try {
                    response = s == null ? IABHELPER_BILLING_UNAVAILABLE
                            : s.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    setupFinished(listener, new IabResult(response,
                            "Error checking for billing v3 support (response: " + response + ")."));
                    return;
                }
                mSetupDone = true;
                setupFinished(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        boolean bound;
        try {
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            Log.w(TAG, "Binding the billing service failed: " + e);
            bound = false;
        }
        if (!bound) {
            // A failed bind should still be released
            try {
                mContext.unbindService(mServiceConn);
            } catch (RuntimeException ignored) {
            }
            mServiceConn = null;
            setupFinished(listener, new IabResult(IABHELPER_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Queries the owned in-app items; the listener is called on the main thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final IInAppBillingService service = mService;
        if (!mSetupDone || mDisposed || service == null) {
            postInventory(listener, new IabResult(IABHELPER_BILLING_UNAVAILABLE,
                    "IAB helper is not set up."), null);
            return;
        }
        logDebug("Querying owned items.");
        new Thread(new Runnable() {
            public void run() {
                Inventory inv = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(service, inv);
                } catch (Exception e) {
                    result = new IabResult(errorCode(e), "Error refreshing inventory: " + e);
                }
                postInventory(listener, result, result.isSuccess() ? inv : null);
            }
        }, "IabHelper-query").start();
    }

    /**
     * Starts buying an item. A failure to start is reported to the listener; otherwise the outcome
     * comes through handleActivityResult().
     */
    @SuppressWarnings("deprecation")
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        IInAppBillingService service = mService;
        if (!mSetupDone || mDisposed || service == null) {
            purchaseFinished(listener, new IabResult(IABHELPER_BILLING_UNAVAILABLE,
                    "IAB helper is not set up. Can't buy item."), null);
            return;
        }
        try {
            logDebug("Constructing buy intent for " + sku);
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mPackageName, sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle == null ? IABHELPER_BAD_RESPONSE
                    : getResponseCode(buyIntentBundle.get(RESPONSE_CODE));
            if (response != BILLING_RESPONSE_RESULT_OK) {
                purchaseFinished(listener, new IabResult(response,
                        "Unable to buy item (response: " + response + ")."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            if (pendingIntent == null) {
                purchaseFinished(listener, new IabResult(IABHELPER_BAD_RESPONSE,
                        "No buy intent returned."), null);
                return;
            }
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            mPurchaseListener = null;
            purchaseFinished(listener, new IabResult(errorCode(e), "Failed to start purchase flow: " + e), null);
        }
    }

    /**
     * Hands an activity result to the purchase flow. Returns false when it isn't the result of the
     * flow launched by launchPurchaseFlow() (other request code, or no flow in progress).
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        Purchase[] purchase = new Purchase[1];
        IabResult result = readPurchaseResult(resultCode, data, purchase);
        purchaseFinished(listener, result, result.isSuccess() ? purchase[0] : null);
        return true;
    }

    // The outcome of a purchase activity; a verified purchase is put in out[0].
    @SuppressWarnings("deprecation")
    IabResult readPurchaseResult(int resultCode, Intent data, Purchase[] out) {
        if (resultCode == Activity.RESULT_CANCELED) {
            return new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        }
        if (data == null) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        }
        int response = getResponseCode(data.getExtras() == null ? null : data.getExtras().get(RESPONSE_CODE));
        if (resultCode != Activity.RESULT_OK) {
            return new IabResult(IABHELPER_UNKNOWN_ERROR, "Unknown purchase response: " + resultCode);
        }
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Problem purchasing item (response: " + response + ").");
        }
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        if (purchaseData == null || dataSignature == null) {
            return new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
        }
        try {
            out[0] = new Purchase(purchaseData);
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
        }
        if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
            Log.w(TAG, "Purchase signature verification FAILED for sku " + out[0].getSku());
            return new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed for sku " + out[0].getSku());
        }
        logDebug("Purchase signature successfully verified.");
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
    }

    /** Unbinds from the billing service. The helper can't be used afterwards. */
    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        mDisposed = true;
        if (mServiceConn != null && mContext != null) {
            try {
                mContext.unbindService(mServiceConn);
            } catch (RuntimeException e) {
                Log.w(TAG, "Unbinding the billing service failed: " + e);
            }
        }
        mContext = null;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    // Reads the owned items, page by page, into inv; purchases whose signature fails are left out.
    @SuppressWarnings("deprecation")
    IabResult queryPurchases(IInAppBillingService service, Inventory inv) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, mPackageName, ITEM_TYPE_INAPP, continueToken);
            int response = owned == null ? IABHELPER_BAD_RESPONSE : getResponseCode(owned.get(RESPONSE_CODE));
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response,
                        "Error refreshing inventory (response: " + response + ").");
            }
            ArrayList<String> skus = owned.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
            ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            if (skus == null || dataList == null || signatures == null
                    || dataList.size() != signatures.size()) {
                return new IabResult(IABHELPER_BAD_RESPONSE,
                        "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            for (int i = 0; i < dataList.size(); i++) {
                String purchaseData = dataList.get(i);
                String signature = signatures.get(i);
                if (verifyPurchase(mSignatureBase64, purchaseData, signature)) {
                    inv.addPurchase(new Purchase(purchaseData));
                } else {
                    Log.w(TAG, "Purchase signature verification FAILED for sku "
                            + (i < skus.size() ? skus.get(i) : "?") + "; not added to inventory.");
                }
            }
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    // Helper error code for an exception from the service or the intent sender
    static int errorCode(Exception e) {
        if (e instanceof RemoteException) return IABHELPER_REMOTE_EXCEPTION;
        if (e instanceof JSONException) return IABHELPER_BAD_RESPONSE;
        if (e instanceof IntentSender.SendIntentException) return IABHELPER_SEND_INTENT_FAILED;
        return IABHELPER_UNKNOWN_ERROR;
    }

    // A missing response code means OK (the service leaves it out at times); Integer or Long otherwise.
    static int getResponseCode(Object o) {
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Integer) return ((Integer) o).intValue();
        if (o instanceof Long) return (int) ((Long) o).longValue();
        Log.w(TAG, "Unexpected type for response code: " + o.getClass().getName());
        return IABHELPER_BAD_RESPONSE;
    }

    // SHA1withRSA check of signedData against its base64 signature, with the base64 X.509 RSA key.
    // Any missing value, bad key or error means not verified.
    private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature check failed: " + e);
            return false;
        }
    }

    void setupFinished(OnIabSetupFinishedListener listener, IabResult result) {
        logDebug("Setup finished: " + result);
        if (listener != null) listener.onIabSetupFinished(result);
    }

    void purchaseFinished(OnIabPurchaseFinishedListener listener, IabResult result, Purchase purchase) {
        logDebug("Purchase finished: " + result);
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
    }

    // Calls the listener on the main thread, unless the helper was disposed of by then.
    void postInventory(final QueryInventoryFinishedListener listener, final IabResult result, final Inventory inv) {
        mMainHandler.post(new Runnable() {
            public void run() {
                logDebug("Query inventory finished: " + result);
                if (!mDisposed && listener != null) listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    void logDebug(String msg) { if (mDebugLog) Log.d(TAG, msg); }
}
