/*
 * Pins launcher shortcuts that open a stored item's share screen, and once rewrites the pinned
 * shortcuts that already exist so they carry the clear-task flag. Both paths need API 26 or higher
 * and a ShortcutManager that reports pin support. The ShortcutManager lookup itself is guarded at
 * API 25, the level that service needs. An item of type 1 opens the image share screen and any
 * other type opens the text one, with the item id passed as an extra. The one-time rewrite is
 * recorded in a shared-preference boolean that is stored only after updateShortcuts has run.
 */
package com.jaltanex.apps.quickcopy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.widget.Toast;

import com.jaltanex.apps.quickcopy.data.StoredData;
import com.jaltanex.apps.quickcopy.util.Helper;
import com.jaltanex.apps.quickcopy.util.SharedPrefHelper;

import java.util.ArrayList;
import java.util.List;

public class AddToHomeScreenHelper {
    /**
     * Preference key for the boolean that records that performShortCutFix has finished; while it
     * is false or absent the rewrite runs again.
     */
    public static String SHARED_PREF_NAME_SHORTCUT_CLEAR_TASK_FIX = "SHORTCUT_CLEAR_TASK_FIX";

    /**
     * True only when the device runs API 26 or higher, the service lookup returns a manager and
     * the launcher accepts pin requests.
     */
    public static boolean isAddToHomeScreenFeatureSupported(Context context) {
        ShortcutManager shortcutManager =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ? context.getSystemService(ShortcutManager.class) : null;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && shortcutManager != null && shortcutManager.isRequestPinShortcutSupported();
    }

    public static void addShortcutToHomeScreen(Context context, StoredData storedItem) {
        Helper.Log("Inside addShortcutToHomeScreen");

        ShortcutManager shortcutManager =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ? context.getSystemService(ShortcutManager.class) : null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && shortcutManager != null) {
            // The stored item's id becomes the shortcut id, so repeated requests for the same item
            // reuse one id.
            final String id = String.valueOf(storedItem.getId());

            if (shortcutManager.isRequestPinShortcutSupported()) {
                Helper.Log("Adding shortcut...");

                final Intent shortcutIntent = (1 == storedItem.getType())
                        ? new Intent(context, DirectShareImageActivity.class)
                        : new Intent(context, DirectShareActivity.class);
                shortcutIntent.setAction(Intent.ACTION_MAIN);
                // The share screens read this same resource-string key and treat an absent value
                // as -1.
                shortcutIntent.putExtra(context.getString(R.string.ID), storedItem.getId());
                // Clears any existing task of the share screen before it starts;
                // performShortCutFix gives older shortcuts the same flag.
                shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // Label is the tag, or else the first characters of the text
                String shortLabel = context.getString(R.string.blank_string);
                if (!storedItem.getTag().isEmpty()) {
                    shortLabel = storedItem.getTag();
                } else {
                    if (!storedItem.getText().isEmpty()) {
                        // Labels are cut to 10 characters: for the text "Hello world again" (17
                        // characters) the label is "Hello worl", while a 4-character text is kept
                        // whole. With both tag and text empty, the label stays blank_string.
                        final int maxLength = 10;
                        int stringLength = storedItem.getText().length();
                        if (maxLength < stringLength) {
                            stringLength = maxLength;
                        }
                        shortLabel = storedItem.getText().substring(0, stringLength);
                    }
                }

                Icon shortcutIcon =
                        Icon.createWithResource(context, R.drawable.ic_shortcut_share);
                ShortcutInfo pinShortcutInfo =
                        new ShortcutInfo.Builder(context, id)
                                .setShortLabel(String.valueOf(R.string.app_name) + " - " + storedItem.getTag())
                                .setShortLabel(shortLabel)
                                .setLongLabel("Share shortcut")
                                .setIcon(shortcutIcon)
                                .setIntent(shortcutIntent)
                                .build();
                // A null callback means the app gets no notice when the user accepts the pin.
                shortcutManager.requestPinShortcut(pinShortcutInfo, null);
            }
            else {
                Toast.makeText(context, "Pinned shortcuts are not supported!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns at once after a completed run. Below API 26 nothing is stored, so every call checks
     * again; when pinning is unsupported, each call also shows the toast.
     */
    public static void performShortCutFix(Context context) throws Exception {
        if(SharedPrefHelper.getBoolean(context, SHARED_PREF_NAME_SHORTCUT_CLEAR_TASK_FIX, false)) {
            return;
        }
        Helper.Log("Inside performShortCutFix");

        ShortcutManager shortcutManager =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ? context.getSystemService(ShortcutManager.class) : null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && shortcutManager != null) {

            if (shortcutManager.isRequestPinShortcutSupported()) {
                Helper.Log("Updating shortcut as part of upgrade...");

                // Existing pinned shortcuts get the clear-task flag once
                List<ShortcutInfo> shortcuts = new ArrayList<>();
                for(ShortcutInfo shortcut : shortcutManager.getPinnedShortcuts()) {
                    Intent shortcutIntent = shortcut.getIntent();
                    // Every pinned shortcut gets the flag, whichever activity its intent targets.
                    shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // getIntent() returns a copy, so the flagged intent goes into a new
                    // ShortcutInfo with the same id, which updateShortcuts applies.
                    shortcuts.add(new ShortcutInfo.Builder(context, shortcut.getId()).setIntent(shortcutIntent).build());
                }
                // Each built entry carries only the id and the new intent. With no pinned
                // shortcuts the list is empty and the flag is still stored.
                shortcutManager.updateShortcuts(shortcuts);
                SharedPrefHelper.storeBoolean(context, SHARED_PREF_NAME_SHORTCUT_CLEAR_TASK_FIX, true);
            }
            else {
                Toast.makeText(context, "Pinned shortcuts are not supported!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
