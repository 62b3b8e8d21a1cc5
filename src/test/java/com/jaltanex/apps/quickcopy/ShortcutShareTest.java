/*
 * Checks home-screen shortcuts for snippets and the share screens they open. Shortcuts are pinned
 * through AddToHomeScreenHelper and read back from ShortcutManager by id. The text and image share
 * activities are then started with the shortcut's intent, and their effects are read from the
 * clipboard, toasts and the queue of started activities. Further tests cover the exit ad shown on
 * back press and the startup pass that adds FLAG_ACTIVITY_CLEAR_TASK to flagless shortcuts once,
 * guarded by a preference.
 */
package com.jaltanex.apps.quickcopy;

import static android.content.Intent.ACTION_MAIN;
import static android.content.Intent.ACTION_SEND;
import static android.content.Intent.EXTRA_INTENT;
import static android.content.Intent.EXTRA_STREAM;
import static android.content.Intent.EXTRA_TEXT;
import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaltanex.apps.quickcopy.data.StoredData;
import com.jaltanex.apps.quickcopy.data.StoredDataDbHandler;
import com.jaltanex.apps.quickcopy.data.TagColorData;
import com.jaltanex.apps.quickcopy.inappbilling.RemoveAdsBilling;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShortcutShareTest {
    /**
     * These fields are set per test instance, so each test gets its own application's
     * ShortcutManager and the resource string used as the extra key for a snippet id.
     */
    Application app = RuntimeEnvironment.getApplication();
    ShortcutManager shortcutManager = app.getSystemService(ShortcutManager.class);
    String idKey = app.getString(R.string.ID);

    @Before
    public void clearFileProviderCache() throws Exception {
        FileProviderCache.clear();
    }

    /**
     * Removes and returns the oldest started intent not yet read, or null when none is left.
     */
    Intent next() { return shadowOf(app).getNextStartedActivity(); }

    String className(Intent intent) { return intent.getComponent().getClassName(); }

    <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // The extra idle runs tasks posted during setup before the test inspects results.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Pins a shortcut for a snippet with colour 0 and returns the pinned shortcut whose id is the
     * snippet id as a string (5 becomes "5"), or null if none matches.
     */
    ShortcutInfo pin(int id, String text, String tag, int type) {
        AddToHomeScreenHelper.addShortcutToHomeScreen(app, new StoredData(id, text, tag, new TagColorData(0), type));
        for (ShortcutInfo shortcut : shortcutManager.getPinnedShortcuts()) if (shortcut.getId().equals("" + id)) return shortcut;
        return null;
    }

    @Test
    public void pinFromRowMenu() {
        MainActivity mainActivity = start(MainActivity.class, null);
        ListView listView = mainActivity.findViewById(R.id.listView);
        // Row 0 is the default snippet, with id 1 and tag Welcome.
        RowMenu.click(listView.getChildAt(0), R.id.menu_more_add_to_home_screen);
        ShortcutInfo shortcut = shortcutManager.getPinnedShortcuts().get(0);
        Intent intent = shortcut.getIntent();
        assertEquals("1", shortcut.getId());
        assertEquals(DirectShareActivity.class.getName(), className(intent));
        assertEquals(1, intent.getIntExtra(idKey, -1));
        // The flags must be exactly CLEAR_TASK, with no other bits set.
        assertEquals(FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertEquals("Welcome", shortcut.getShortLabel());
    }

    @Test
    public void pinTargetAndLabelRules() {
        // Type 1 targets the image share screen. With an empty tag, the label is the text cut to
        // ten characters: "abcdefghijklmno" gives "abcdefghij", "abc" stays whole, and empty text
        // uses the blank_string resource.
        assertEquals(DirectShareImageActivity.class.getName(), className(pin(5, "/x.png", "Img", 1).getIntent()));
        assertEquals("abcdefghij", pin(6, "abcdefghijklmno", "", 0).getShortLabel());
        assertEquals("abc", pin(7, "abc", "", 0).getShortLabel());
        assertEquals(app.getString(R.string.blank_string), pin(8, "", "", 0).getShortLabel());
    }

    @Test
    public void textShortcutCopiesAndShares() {
        // The pinned data has empty text, yet the default entry's text is copied, so the screen
        // loads the snippet by its id 1 from the database.
        start(DirectShareActivity.class, pin(1, "", "Welcome", 0).getIntent());
        String text = app.getString(R.string.DEFAULT_ENTRY_TEXT);
        assertEquals(text, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals(app.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());
        // The started intent carries the send intent in its EXTRA_INTENT extra.
        Intent send = next().getParcelableExtra(EXTRA_INTENT);
        assertEquals(ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(EXTRA_TEXT));
    }

    @Test
    public void textShortcutErrors() {
        // Without an id extra, the activity finishes at once with the unexpected-error toast and
        // starts nothing.
        assertTrue(start(DirectShareActivity.class, new Intent()).isFinishing());
        assertEquals(app.getString(R.string.direct_share_unexpected_error), ShadowToast.getTextOfLatestToast());
        assertNull(next());
        // An id with no stored row, 99, gives the invalid-shortcut toast instead.
        Activity activity = start(DirectShareActivity.class, new Intent().putExtra(idKey, 99));
        assertEquals(app.getString(R.string.invalid_homescreen_shortcut), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageShortcutShares() throws Exception {
        // A real 7x5 PNG is written so the screen can decode it; a width of 7 later shows the
        // displayed bitmap came from this file.
        File image = new File(app.getExternalFilesDir("StoredFilesImages"), "a.png");
        try (FileOutputStream output = new FileOutputStream(image)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        StoredDataDbHandler storedDataDbHandler = new StoredDataDbHandler(app);
        // The inserted row gets id 2, after the default entry, which matches the id pinned below.
        storedDataDbHandler.insertData(new StoredData(0, image.getPath(), "Pic", new TagColorData(0), 1));
        Intent shortcutIntent = pin(2, image.getPath(), "Pic", 1).getIntent();
        Activity activity = start(DirectShareImageActivity.class, shortcutIntent);
        ImageView imageView = activity.findViewById(R.id.directShareExistingImage);
        assertEquals(7, ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth());
        Intent send = next().getParcelableExtra(EXTRA_INTENT);
        assertEquals(ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.jaltanex.apps.quickcopy.fileprovider", uri.getAuthority());
        // Images are shared, not copied, so the clipboard stays empty.
        assertFalse(app.getSystemService(ClipboardManager.class).hasPrimaryClip());
        // Deleting row 2 makes the same shortcut invalid on the next start.
        storedDataDbHandler.DeleteStoredData(2);
        activity = start(DirectShareImageActivity.class, shortcutIntent);
        assertEquals(app.getString(R.string.invalid_homescreen_shortcut), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backShowsExitAdEveryFourthTime() {
        // Ads must be on for the exit-ad path to run.
        RemoveAdsBilling.isAdsDisabled_global = false;
        // Back from the share screen starts the exit-ad screen; that intent is kept so its other
        // mode can be checked at the end.
        start(DirectShareActivity.class, new Intent().putExtra(idKey, 1)).onBackPressed();
        Intent back = next();
        assertEquals(DirectShareExitAd.class.getName(), className(back));
        Intent continueIntent = new Intent().putExtra(DirectShareExitAd.CONTINUE_OR_EXIT_KEY, true);
        // The first three continue starts finish at once and open MainActivity; the fourth stays
        // open with an ad loaded, so the ad shows on every fourth start, counted across separate
        // instances.
        for (int exit = 0; exit < 3; exit++) {
            assertTrue(start(DirectShareExitAd.class, continueIntent).isFinishing());
            assertEquals(MainActivity.class.getName(), className(next()));
        }
        Activity activity = start(DirectShareExitAd.class, continueIntent);
        assertFalse(activity.isFinishing());
        assertTrue(((ViewGroup) activity.findViewById(R.id.direct_share_exit_adView)).getChildCount() > 0);
        Button button = activity.findViewById(R.id.button_direct_share_exit_continue);
        assertEquals(app.getString(R.string.direct_share_exit_continue), button.getText());
        // Continue opens MainActivity and closes the ad screen.
        button.performClick();
        assertEquals(MainActivity.class.getName(), className(next()));
        assertTrue(activity.isFinishing());
        // With the back-press intent, the button shows the exit label instead of continue.
        button = start(DirectShareExitAd.class, back).findViewById(R.id.button_direct_share_exit_continue);
        assertEquals(app.getString(R.string.direct_share_exit_exit), button.getText());
    }

    @Test
    public void startupAddsClearTaskToOldShortcutsOnce() throws Exception {
        // Builds a pinned shortcut whose intent has no flags, for the startup pass to update.
        Intent oldIntent = new Intent(app, DirectShareActivity.class).setAction(ACTION_MAIN).putExtra(idKey, 1);
        ShortcutInfo old = new ShortcutInfo.Builder(app, "1").setShortLabel("W").setIntent(oldIntent).build();
        shortcutManager.requestPinShortcut(old, null);
        // Starting MainActivity runs the update: the pinned intent gains CLEAR_TASK, keeps its id
        // extra, and the SHORTCUT_CLEAR_TASK_FIX preference is set.
        start(MainActivity.class, null);
        ShortcutInfo shortcut = shortcutManager.getPinnedShortcuts().get(0);
        assertEquals(FLAG_ACTIVITY_CLEAR_TASK, shortcut.getIntent().getFlags());
        assertEquals(1, shortcut.getIntent().getIntExtra(idKey, -1));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("SHORTCUT_CLEAR_TASK_FIX", false));
        // Re-pinning the flagless shortcut and running the update again leaves its flags at 0,
        // since the stored preference marks the pass as done.
        shortcutManager.requestPinShortcut(old, null);
        AddToHomeScreenHelper.performShortCutFix(app);
        assertEquals(0, shortcutManager.getPinnedShortcuts().get(0).getIntent().getFlags());
    }
}
