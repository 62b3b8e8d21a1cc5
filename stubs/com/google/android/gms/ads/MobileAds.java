// Stand-in for Google's mobile ads SDK, which is not served here: no ad service is reached.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** The stand-in has no ad service to set up, so there is nothing to initialize. */
    public static void initialize(Context context, String applicationId) {
    }
}
