package com.jaltanex.apps.quickcopy.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned in-app item, made from the purchase data (JSON) that the billing service returns.
 */
public class Purchase {
    String mSku;
    String mDeveloperPayload;
    String mOriginalJson;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }

    @Override
    public String toString() { return "PurchaseInfo: " + mOriginalJson; }
}
