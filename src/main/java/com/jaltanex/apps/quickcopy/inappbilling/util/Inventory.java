package com.jaltanex.apps.quickcopy.inappbilling.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by sku. Only purchases whose signature verified are put in.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /** Returns the purchase of this sku, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
