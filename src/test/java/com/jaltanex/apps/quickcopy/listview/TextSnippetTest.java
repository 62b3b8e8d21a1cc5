/*
 * Robolectric tests drive the app's screens for text entries: creating one from the main menu or
 * from a shared text intent, editing and deleting through a row's menu, and copying or sharing
 * from a row. Each test checks its result by reading every stored entry back through the database
 * handler. The assertions expect the database to start with one default entry, with text and tag
 * from string resources, red tag colour and id 1, which is also the first row shown. Helpers start
 * the main screen, fetch that row and flush the main looper.
 */
package com.jaltanex.apps.quickcopy.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.jaltanex.apps.quickcopy.MainActivity;
import com.jaltanex.apps.quickcopy.R;
import com.jaltanex.apps.quickcopy.RowMenu;
import com.jaltanex.apps.quickcopy.data.StoredData;
import com.jaltanex.apps.quickcopy.data.StoredDataDbHandler;
import com.jaltanex.apps.quickcopy.data.TagColorData;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextSnippetTest {
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh handler on each call, so every read reflects whatever the activity under test
     * has just written.
     */
    List<StoredData> allStoredData() { return new StoredDataDbHandler(context).GetAllStoredData(); }

    /**
     * setup() takes the activity through create, start and resume, so its list is filled before a
     * test touches it.
     */
    MainActivity main() { return Robolectric.buildActivity(MainActivity.class).setup().get(); }

    /**
     * Child 0 is the first visible row; with the default data this is the seeded entry.
     */
    View row(Activity activity) { return ((ListView) activity.findViewById(R.id.listView)).getChildAt(0); }

    /**
     * Runs work posted to the main looper, such as a toast or clipboard write triggered by a
     * click, before the test asserts on it.
     */
    void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Follows the real route: a main-menu click, then building the new-text screen from the
     * captured intent. It fills the text with "hello" and the tag with "tg" without saving.
     */
    ListViewTextNewActivity newText() {
        MainActivity mainActivity = main();
        shadowOf(mainActivity).clickMenuItem(R.id.menu_main_new_text);
        Intent intent = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(ListViewTextNewActivity.class.getName(), intent.getComponent().getClassName());
        ListViewTextNewActivity activity = Robolectric.buildActivity(ListViewTextNewActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.newText)).setText("hello");
        ((EditText) activity.findViewById(R.id.new_text_tag_text)).setText("tg");
        return activity;
    }

    /**
     * Leaving either text screen must both finish it and start the main screen.
     */
    void assertGoesMain(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newTextOkStoresTextTagAndColor() {
        ListViewTextNewActivity activity = newText();
        ((Spinner) activity.findViewById(R.id.new_text_spinner_tag_color)).setSelection(new TagColorData(Color.BLUE).getPosition());
        activity.findViewById(R.id.newTextOKbutton).performClick();
        List<StoredData> storedData = allStoredData();
        // The seeded entry plus the new one gives 2; the new entry is last.
        assertEquals(2, storedData.size());
        StoredData stored = storedData.get(1);
        assertEquals("hello", stored.getText());
        assertEquals("tg", stored.getTag());
        assertEquals(Color.BLUE, stored.getTagColorData().getTagColor());
        // Type 0 marks a text entry, as with the entry inserted by deleteFromRowMenuRemovesRow.
        assertEquals(0, stored.getType());
        assertGoesMain(activity);
    }

    @Test
    public void newTextCancelAndBackStoreNothing() {
        ListViewTextNewActivity activity = newText();
        activity.findViewById(R.id.newTextCancelButton).performClick();
        assertGoesMain(activity);
        activity = newText();
        // Back is checked as a second exit path, on a fresh screen.
        activity.onBackPressed();
        assertGoesMain(activity);
        // Only the seeded entry remains after both exits, so neither path wrote anything.
        assertEquals(1, allStoredData().size());
    }

    @Test
    public void sharedTextRoutesToNewTextAndFillsField() {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "from app");
        // Resolution goes through the manifest, so exactly one activity must accept a plain-text
        // send.
        List<ResolveInfo> resolved = context.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, resolved.size());
        assertEquals(ListViewTextNewActivity.class.getName(), resolved.get(0).activityInfo.name);
        // Making the intent explicit uses the component just resolved, as the system would on
        // delivery.
        intent.setClassName(context, resolved.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(ListViewTextNewActivity.class, intent).setup().get();
        assertEquals("from app", ((EditText) activity.findViewById(R.id.newText)).getText().toString());
    }

    @Test
    public void editFromRowMenuSurvivesRecreateAndUpdatesRow() {
        MainActivity mainActivity = main();
        RowMenu.click(row(mainActivity), R.id.menu_more_edit);
        Intent intent = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(ListViewTextDetailsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ListViewTextDetailsActivity> controller =
                Robolectric.buildActivity(ListViewTextDetailsActivity.class, intent).setup();
        // Recreating destroys and rebuilds the screen, and get() then returns the new instance;
        // the field must still show the loaded entry.
        controller.recreate();
        Activity activity = controller.get();
        EditText text = activity.findViewById(R.id.existingText);
        assertEquals(context.getString(R.string.DEFAULT_ENTRY_TEXT), text.getText().toString());
        text.setText("changed");
        activity.findViewById(R.id.existingTextOKbutton).performClick();
        List<StoredData> storedData = allStoredData();
        assertEquals(1, storedData.size());
        // The id stays 1 and the count stays 1, so saving updated the row in place rather than
        // adding one.
        assertEquals(1, storedData.get(0).getId());
        assertEquals("changed", storedData.get(0).getText());
        assertEquals(context.getString(R.string.DEFAULT_ENTRY_TAG), storedData.get(0).getTag());
        assertEquals(Color.RED, storedData.get(0).getTagColorData().getTagColor());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteFromRowMenuRemovesRow() {
        // A second entry is added so the delete can be seen to remove only the clicked first row.
        new StoredDataDbHandler(context).insertData(new StoredData(0, "keep", "k", new TagColorData(Color.RED), 0));
        MainActivity mainActivity = main();
        RowMenu.click(row(mainActivity), R.id.menu_more_delete);
        List<StoredData> storedData = allStoredData();
        assertEquals(1, storedData.size());
        assertEquals("keep", storedData.get(0).getText());
        // After deleting, the main screen starts itself again to show the new list.
        assertEquals(MainActivity.class.getName(), shadowOf(mainActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void textTapAndCopyButtonCopyToClipboard() {
        MainActivity mainActivity = main();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String expected = context.getString(R.string.DEFAULT_ENTRY_TEXT);
        // Tapping the text and the copy button must behave alike, so both go through one loop.
        for (int id : new int[]{R.id.text, R.id.copy_button}) {
            // Resetting the clipboard to "old" and clearing toasts makes each pass prove its own
            // copy and message.
            clipboard.setPrimaryClip(ClipData.newPlainText("x", "old"));
            ShadowToast.reset();
            row(mainActivity).findViewById(id).performClick();
            idle();
            assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(context.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void shareButtonStartsChooserExcludingSelf() {
        MainActivity mainActivity = main();
        row(mainActivity).findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(context.getString(R.string.DEFAULT_ENTRY_TEXT), send.getStringExtra(Intent.EXTRA_TEXT));
        // The chooser must leave out the app's own new-text screen, which would otherwise be
        // offered as a target for its own share.
        Object[] excluded = chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS);
        assertTrue(Arrays.asList(excluded).contains(new ComponentName(context, ListViewTextNewActivity.class)));
    }
}
