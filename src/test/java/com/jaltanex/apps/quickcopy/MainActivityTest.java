/*
 * Drives MainActivity under Robolectric. It checks that the launcher intent resolves to
 * MainActivity and that a new database lists one default snippet. It checks that menu items start
 * the new-snippet screens and that the chosen sort order is applied and survives a restart. It
 * also checks that ads stay on, both when the billing service reports a purchase whose signature
 * does not verify and when a purchase attempt fails. Billing is observed through the static
 * RemoveAdsBilling.isAdsDisabled_global flag and through log messages, which the tests poll while
 * idling the main looper.
 */
package com.jaltanex.apps.quickcopy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;
import com.jaltanex.apps.quickcopy.data.StoredData;
import com.jaltanex.apps.quickcopy.data.StoredDataDbHandler;
import com.jaltanex.apps.quickcopy.data.TagColorData;
import com.jaltanex.apps.quickcopy.inappbilling.RemoveAdsBilling;
import com.jaltanex.apps.quickcopy.listview.ListViewCustomAdapter;
import com.jaltanex.apps.quickcopy.listview.ListViewImageNewActivity;
import com.jaltanex.apps.quickcopy.listview.ListViewTextNewActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The ads flag is static, so it outlives each test's application; resetting it after every
     * test keeps one test's billing outcome from reaching the next.
     */
    @After
    public void resetBilling() {
        RemoveAdsBilling.isAdsDisabled_global = false;
    }

    /** A billing service that owns remove_ads under a signature that no key verifies. */
    private static class OwnsRemoveAds extends IInAppBillingService.Stub {
        /**
         * Zero is the success response code, so setup sees billing as supported.
         */
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            // No buy intent is offered; only the purchase query is served by this stub.
            return null;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type,
                String continuationToken) {
            // The three lists run in parallel: one owned item, its purchase JSON and its
            // signature, at matching indexes; response code 0 marks the query as successful.
            Bundle purchases = new Bundle();
            purchases.putInt("RESPONSE_CODE", 0);
            purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Arrays.asList("remove_ads")));
            purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList(
                    "{\"productId\":\"remove_ads\",\"developerPayload\":\"PAYLOAD_STRING\"}")));
            purchases.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Arrays.asList("c2lnbmF0dXJl")));
            return purchases;
        }
    }

    /**
     * Runs the activity through create, start, resume and visible, so the list and menu exist when
     * this returns; each call makes a new instance over the same database and preferences.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Joins the tags of the adapter's items in adapter order with single spaces; for example,
     * items tagged Welcome, b and a give "Welcome b a".
     */
    private static String listedTags(MainActivity activity) {
        ListView list = activity.findViewById(R.id.listView);
        StringBuilder tags = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            tags.append(((StoredData) list.getAdapter().getItem(i)).getTag()).append(' ');
        }
        return tags.toString().trim();
    }

    /** Waits until RemoveAdsBilling has logged the inventory query's outcome. */
    private static String awaitInventoryOutcome() throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep give the billing work about five seconds; each round
        // first runs tasks queued on the main looper, which only run when it is idled.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GatePuzzle")) {
                // Returns the first message under the tag that begins with the inventory outcome
                // prefix.
                if (item.msg.startsWith("User has")) return item.msg;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("inventory query did not finish");
    }

    @Test
    public void launcherOpensMainActivityListingTheDefaultSnippet() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The manifest's MAIN/LAUNCHER entry must resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.listView);
        // A new database holds only the built-in default entry, whose text and tag come from
        // string resources.
        assertEquals(1, list.getAdapter().getCount());
        StoredData item = (StoredData) list.getAdapter().getItem(0);
        assertEquals(context.getString(R.string.DEFAULT_ENTRY_TEXT), item.getText());
        assertEquals(context.getString(R.string.DEFAULT_ENTRY_TAG), item.getTag());

        // Reaches the same count by a second path: an adapter filled through setData from the
        // handler's full row list.
        ListViewCustomAdapter adapter = new ListViewCustomAdapter(new ArrayList<StoredData>(), context);
        adapter.setData(new StoredDataDbHandler(context).GetAllStoredData());
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void menuOpensTheNewSnippetScreens() {
        MainActivity activity = start();
        // Each menu click records the started intent, and getNextStartedActivity removes it from
        // the queue, so the second check sees only the image screen.
        shadowOf(activity).clickMenuItem(R.id.menu_main_new_text);
        assertEquals(ListViewTextNewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_main_new_image);
        assertEquals(ListViewImageNewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sortOrderFollowsTheMenuAndIsKept() {
        StoredDataDbHandler db = new StoredDataDbHandler(context);
        // Both rows get ids after the default entry; insertion order then lists the tags Welcome,
        // b, a.
        db.insertData(new StoredData(0, "second", "b", new TagColorData(Color.BLUE), 0));
        db.insertData(new StoredData(0, "third", "a", new TagColorData(Color.GREEN), 0));

        MainActivity activity = start();
        assertEquals("Welcome b a", listedTags(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_main_sort_by_tag_name);
        // The tag-name sort reorders the list to Welcome, a, b.
        assertEquals("Welcome a b", listedTags(activity));
        // A new activity shows the same order, so the choice is stored, not only applied to the
        // open list.
        assertEquals("Welcome a b", listedTags(start()));

        shadowOf(activity).clickMenuItem(R.id.menu_main_sort_by_default);
        // Going back to the default sort is likewise kept for the next start.
        assertEquals("Welcome b a", listedTags(start()));
    }

    @Test
    public void billingAtStartLeavesAdsOnEvenWithAnUnverifiedPurchase() throws Exception {
        // Registers the stub as the service bound for the billing BIND action, so the activity's
        // startup binds to it.
        Intent bindIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bindIntent.setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bindIntent,
                new ComponentName("com.android.vending", "InAppBillingService"), new OwnsRemoveAds());
        start();
        // The item is listed as owned, yet the outcome is "NOT REMOVED" because its signature
        // fails verification, and the flag stays false.
        assertEquals("User has NOT REMOVED ADS", awaitInventoryOutcome());
        assertFalse(RemoveAdsBilling.isAdsDisabled_global);
    }

    @Test
    public void removeAdsEndsInAnErrorAlertAndAdsStayOn() throws Exception {
        MainActivity activity = start();
        // The outcome is awaited first so startup billing has finished before the purchase is
        // requested.
        awaitInventoryOutcome();
        shadowOf(activity).clickMenuItem(R.id.menu_main_remove_ads);
        // Idling runs the posted work that shows the alert.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // With no stub registered in this test, the purchase fails and surfaces as an error alert
        // with the given message prefix.
        assertTrue(alert.isShowing());
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Error: Error purchasing"));
        assertFalse(RemoveAdsBilling.isAdsDisabled_global);
        // The failed flow left no purchase waiting, so other results go on to the activity
        assertFalse(activity.mRemoveAdsBilling.onActivityResult(10111, android.app.Activity.RESULT_OK, new Intent()));
    }
}
