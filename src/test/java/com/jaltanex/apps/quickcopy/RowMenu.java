/*
 * Opens a list row's overflow menu by clicking its button, finds the popup's ListView in the
 * newest window, and clicks every entry whose item id matches. The main looper is idled after
 * opening and after clicking, so the popup appears and the click's posted work runs.
 */
package com.jaltanex.apps.quickcopy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

/** Clicks an item of a list row's "More" menu as a user does: in the popup list on screen. */
public class RowMenu {
    public static void click(View row, int itemId) {
        row.findViewById(R.id.row_menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // The last root name is taken as the newest window, the popup just shown.
        ListView popup = findList(windows.getRootView(names[names.length - 1]));
        for (int i = 0; i < popup.getCount(); i++) {
            if (((MenuItem) popup.getItemAtPosition(i)).getItemId() == itemId) {
                popup.performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first and returns the first ListView found, or null if the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }
}
