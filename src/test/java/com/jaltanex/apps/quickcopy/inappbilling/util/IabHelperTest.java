/*
 * Checks that IabHelper reports failures through its listeners instead of throwing, both for a
 * purchase flow started before setup and for setup when no billing service can be bound.
 */
package com.jaltanex.apps.quickcopy.inappbilling.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    /**
     * A one-slot array lets the lambdas store the last result, since a lambda cannot assign a
     * local variable.
     */
    private final IabResult[] result = new IabResult[1];

    @Test
    public void failuresReachTheListenersAsFailedResults() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IabHelper helper = new IabHelper(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        // Not set up yet: the purchase flow fails without throwing, and leaves no flow waiting
        helper.launchPurchaseFlow(activity, "remove_ads", 10111, (r, purchase) -> result[0] = r, "");
        assertTrue(result[0].isFailure());
        // False means no pending purchase matches request code 10111, so such a result would pass
        // on to other handlers.
        assertFalse(helper.handleActivityResult(10111, Activity.RESULT_OK, new Intent()));

        // No billing service to bind to
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        result[0] = null;
        helper.startSetup(r -> result[0] = r);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Billing service unavailable on device.", result[0].getMessage());
    }
}
