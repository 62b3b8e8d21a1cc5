package com.jaltanex.apps.quickcopy.inappbilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.jaltanex.apps.quickcopy.inappbilling.util.IabHelper;
import com.jaltanex.apps.quickcopy.inappbilling.util.IabResult;
import com.jaltanex.apps.quickcopy.inappbilling.util.Inventory;
import com.jaltanex.apps.quickcopy.inappbilling.util.Purchase;

public class RemoveAdsBilling
{
	public static boolean isAdsDisabled_global = false;
	
	// Debug tag, for logging
    static final String TAG = "GatePuzzle";

    // SKU for the remove-ads purchase
    static final String SKU_REMOVE_ADS = "remove_ads";

    // request code for the purchase flow
    static final int RC_REQUEST = 10111;
    
    // The helper object
    IabHelper mHelper;
    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    Activity activity;
    Boolean isAdsDisabled = false;
    String payload = "PAYLOAD_STRING";

    public RemoveAdsBilling(Activity activity)
    {
        this.activity=activity;
    }

    public void onCreate()
    {
        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(activity, base64EncodedPublicKey);

        // debug logging stays off
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished(IabResult result)
            {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess())
                {
                    // There was a problem setting up billing.
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Billing is set up; query the inventory of owned items.
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    // Back in the main thread, handle the result.
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure())
            {
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Do we own the remove-ads purchase?
            Purchase premiumPurchase = inventory.getPurchase(SKU_REMOVE_ADS);
            isAdsDisabled_global = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
            removeAds();
            Log.d(TAG, "User has " + (isAdsDisabled_global ? "REMOVED ADS" : "NOT REMOVED ADS"));

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            if (activity instanceof ShowHideAdsCallback)
            {
                ((ShowHideAdsCallback)activity).showHideAds();
            }
        }
    };


    // Starts the purchase flow for removing ads
    public void purchaseRemoveAds()
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                mHelper.launchPurchaseFlow(activity, SKU_REMOVE_ADS, RC_REQUEST, mPurchaseFinishedListener, payload);
            }
        });

    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure())
            {
                complain("Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase))
            {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful.");

            if (purchase.getSku().equals(SKU_REMOVE_ADS))
            {
                // bought the remove-ads purchase
                removeAds();
            }
        }
    };
    
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) return true;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data))
        {
            return false;
        }
        else
        {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }

        return true;

    }

    /** Verifies the developer payload of a purchase. The payload is not checked; every purchase is accepted. */
    boolean verifyDeveloperPayload(Purchase p)
    {
        p.getDeveloperPayload();

        return true;
    }

    private void removeAds()
    {
        isAdsDisabled = true;
    }



    public void onDestroy()
    {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null)
        {
            mHelper.dispose();
            mHelper = null;
        }
    }


    void complain(String message)
    {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }
    
    
    void alert(final String message)
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                AlertDialog.Builder bld = new AlertDialog.Builder(activity);
                bld.setMessage(message);
                bld.setNeutralButton("OK", null);
                Log.d(TAG, "Showing alert dialog: " + message);
                bld.create().show();
            }
        });

    }

}
