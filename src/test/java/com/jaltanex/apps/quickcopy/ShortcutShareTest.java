package com.jaltanex.apps.quickcopy;

import static android.content.Intent.*;
import static org.junit.Assert.*;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShortcutShareTest {
    Application app = RuntimeEnvironment.getApplication();
    ShortcutManager sm = app.getSystemService(ShortcutManager.class);
    String K = app.getString(R.string.ID);

    @Before
    public void clearFileProviderCache() throws Exception {
        FileProviderCache.clear();
    }

    Intent next() { return shadowOf(app).getNextStartedActivity(); }

    String cls(Intent i) { return i.getComponent().getClassName(); }

    <T extends Activity> T start(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    ShortcutInfo pin(int id, String text, String tag, int type) {
        AddToHomeScreenHelper.addShortcutToHomeScreen(app, new StoredData(id, text, tag, new TagColorData(0), type));
        for (ShortcutInfo s : sm.getPinnedShortcuts()) if (s.getId().equals("" + id)) return s;
        return null;
    }

    @Test
    public void pinFromRowMenu() {
        MainActivity m = start(MainActivity.class, null);
        ListView lv = m.findViewById(R.id.listView);
        RowMenu.click(lv.getChildAt(0), R.id.menu_more_add_to_home_screen);
        ShortcutInfo s = sm.getPinnedShortcuts().get(0);
        Intent i = s.getIntent();
        assertEquals("1", s.getId());
        assertEquals(DirectShareActivity.class.getName(), cls(i));
        assertEquals(1, i.getIntExtra(K, -1));
        assertEquals(FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());
        assertEquals("Welcome", s.getShortLabel());
    }

    @Test
    public void pinTargetAndLabelRules() {
        assertEquals(DirectShareImageActivity.class.getName(), cls(pin(5, "/x.png", "Img", 1).getIntent()));
        assertEquals("abcdefghij", pin(6, "abcdefghijklmno", "", 0).getShortLabel());
        assertEquals("abc", pin(7, "abc", "", 0).getShortLabel());
        assertEquals(app.getString(R.string.blank_string), pin(8, "", "", 0).getShortLabel());
    }

    @Test
    public void textShortcutCopiesAndShares() {
        start(DirectShareActivity.class, pin(1, "", "Welcome", 0).getIntent());
        String t = app.getString(R.string.DEFAULT_ENTRY_TEXT);
        assertEquals(t, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals(app.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());
        Intent s = next().getParcelableExtra(EXTRA_INTENT);
        assertEquals(ACTION_SEND, s.getAction());
        assertEquals(t, s.getStringExtra(EXTRA_TEXT));
    }

    @Test
    public void textShortcutErrors() {
        start(DirectShareActivity.class, new Intent());
        assertEquals(app.getString(R.string.direct_share_unexpected_error), ShadowToast.getTextOfLatestToast());
        assertNull(next());
        Activity a = start(DirectShareActivity.class, new Intent().putExtra(K, 99));
        assertEquals(app.getString(R.string.invalid_homescreen_shortcut), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void imageShortcutShares() throws Exception {
        File f = new File(app.getExternalFilesDir("StoredFilesImages"), "a.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        StoredDataDbHandler db = new StoredDataDbHandler(app);
        db.insertData(new StoredData(0, f.getPath(), "Pic", new TagColorData(0), 1));
        Intent si = pin(2, f.getPath(), "Pic", 1).getIntent();
        Activity a = start(DirectShareImageActivity.class, si);
        ImageView iv = a.findViewById(R.id.directShareExistingImage);
        assertEquals(7, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
        Intent s = next().getParcelableExtra(EXTRA_INTENT);
        assertEquals(ACTION_SEND, s.getAction());
        Uri u = s.getParcelableExtra(EXTRA_STREAM);
        assertEquals("content", u.getScheme());
        assertEquals("com.jaltanex.apps.quickcopy.fileprovider", u.getAuthority());
        assertFalse(app.getSystemService(ClipboardManager.class).hasPrimaryClip());
        db.DeleteStoredData(2);
        a = start(DirectShareImageActivity.class, si);
        assertEquals(app.getString(R.string.invalid_homescreen_shortcut), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backShowsExitAdEveryFourthTime() {
        RemoveAdsBilling.isAdsDisabled_global = false;
        start(DirectShareActivity.class, new Intent().putExtra(K, 1)).onBackPressed();
        Intent back = next();
        assertEquals(DirectShareExitAd.class.getName(), cls(back));
        Intent in = new Intent().putExtra(DirectShareExitAd.CONTINUE_OR_EXIT_KEY, true);
        for (int k = 0; k < 3; k++) {
            assertTrue(start(DirectShareExitAd.class, in).isFinishing());
            assertEquals(MainActivity.class.getName(), cls(next()));
        }
        Activity a = start(DirectShareExitAd.class, in);
        assertFalse(a.isFinishing());
        assertTrue(((ViewGroup) a.findViewById(R.id.direct_share_exit_adView)).getChildCount() > 0);
        Button b = a.findViewById(R.id.button_direct_share_exit_continue);
        assertEquals(app.getString(R.string.direct_share_exit_continue), b.getText());
        b.performClick();
        assertEquals(MainActivity.class.getName(), cls(next()));
        assertTrue(a.isFinishing());
        b = start(DirectShareExitAd.class, back).findViewById(R.id.button_direct_share_exit_continue);
        assertEquals(app.getString(R.string.direct_share_exit_exit), b.getText());
    }

    @Test
    public void startupAddsClearTaskToOldShortcutsOnce() throws Exception {
        Intent in = new Intent(app, DirectShareActivity.class).setAction(ACTION_MAIN).putExtra(K, 1);
        ShortcutInfo old = new ShortcutInfo.Builder(app, "1").setShortLabel("W").setIntent(in).build();
        sm.requestPinShortcut(old, null);
        start(MainActivity.class, null);
        ShortcutInfo s = sm.getPinnedShortcuts().get(0);
        assertEquals(FLAG_ACTIVITY_CLEAR_TASK, s.getIntent().getFlags());
        assertEquals(1, s.getIntent().getIntExtra(K, -1));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("SHORTCUT_CLEAR_TASK_FIX", false));
        sm.requestPinShortcut(old, null);
        AddToHomeScreenHelper.performShortCutFix(app);
        assertEquals(0, sm.getPinnedShortcuts().get(0).getIntent().getFlags());
    }
}
