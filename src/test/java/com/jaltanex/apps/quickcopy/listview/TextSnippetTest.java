package com.jaltanex.apps.quickcopy.listview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.jaltanex.apps.quickcopy.MainActivity;
import com.jaltanex.apps.quickcopy.R;
import com.jaltanex.apps.quickcopy.RowMenu;
import com.jaltanex.apps.quickcopy.data.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextSnippetTest {
    Context ctx = RuntimeEnvironment.getApplication();

    List<StoredData> db() { return new StoredDataDbHandler(ctx).GetAllStoredData(); }

    MainActivity main() { return Robolectric.buildActivity(MainActivity.class).setup().get(); }

    View row(Activity a) { return ((ListView) a.findViewById(R.id.listView)).getChildAt(0); }

    void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    ListViewTextNewActivity newText() {
        MainActivity m = main();
        shadowOf(m).clickMenuItem(R.id.menu_main_new_text);
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(ListViewTextNewActivity.class.getName(), i.getComponent().getClassName());
        ListViewTextNewActivity a = Robolectric.buildActivity(ListViewTextNewActivity.class, i).setup().get();
        ((EditText) a.findViewById(R.id.newText)).setText("hello");
        ((EditText) a.findViewById(R.id.new_text_tag_text)).setText("tg");
        return a;
    }

    void assertGoesMain(Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newTextOkStoresTextTagAndColor() {
        ListViewTextNewActivity a = newText();
        ((Spinner) a.findViewById(R.id.new_text_spinner_tag_color)).setSelection(new TagColorData(Color.BLUE).getPosition());
        a.findViewById(R.id.newTextOKbutton).performClick();
        List<StoredData> d = db();
        assertEquals(2, d.size());
        StoredData s = d.get(1);
        assertEquals("hello", s.getText());
        assertEquals("tg", s.getTag());
        assertEquals(Color.BLUE, s.getTagColorData().getTagColor());
        assertEquals(0, s.getType());
        assertGoesMain(a);
    }

    @Test
    public void newTextCancelAndBackStoreNothing() {
        ListViewTextNewActivity a = newText();
        a.findViewById(R.id.newTextCancelButton).performClick();
        assertGoesMain(a);
        a = newText();
        a.onBackPressed();
        assertGoesMain(a);
        assertEquals(1, db().size());
    }

    @Test
    public void sharedTextRoutesToNewTextAndFillsField() {
        Intent i = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "from app");
        List<ResolveInfo> r = ctx.getPackageManager().queryIntentActivities(i, 0);
        assertEquals(1, r.size());
        assertEquals(ListViewTextNewActivity.class.getName(), r.get(0).activityInfo.name);
        i.setClassName(ctx, r.get(0).activityInfo.name);
        Activity a = Robolectric.buildActivity(ListViewTextNewActivity.class, i).setup().get();
        assertEquals("from app", ((EditText) a.findViewById(R.id.newText)).getText().toString());
    }

    @Test
    public void editFromRowMenuSurvivesRecreateAndUpdatesRow() {
        MainActivity m = main();
        RowMenu.click(row(m), R.id.menu_more_edit);
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(ListViewTextDetailsActivity.class.getName(), i.getComponent().getClassName());
        ActivityController<ListViewTextDetailsActivity> c =
                Robolectric.buildActivity(ListViewTextDetailsActivity.class, i).setup();
        c.recreate();
        Activity a = c.get();
        EditText t = a.findViewById(R.id.existingText);
        assertEquals(ctx.getString(R.string.DEFAULT_ENTRY_TEXT), t.getText().toString());
        t.setText("changed");
        a.findViewById(R.id.existingTextOKbutton).performClick();
        List<StoredData> d = db();
        assertEquals(1, d.size());
        assertEquals(1, d.get(0).getId());
        assertEquals("changed", d.get(0).getText());
        assertEquals(ctx.getString(R.string.DEFAULT_ENTRY_TAG), d.get(0).getTag());
        assertEquals(Color.RED, d.get(0).getTagColorData().getTagColor());
        assertTrue(a.isFinishing());
    }

    @Test
    public void deleteFromRowMenuRemovesRow() {
        new StoredDataDbHandler(ctx).insertData(new StoredData(0, "keep", "k", new TagColorData(Color.RED), 0));
        MainActivity m = main();
        RowMenu.click(row(m), R.id.menu_more_delete);
        List<StoredData> d = db();
        assertEquals(1, d.size());
        assertEquals("keep", d.get(0).getText());
        assertEquals(MainActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void textTapAndCopyButtonCopyToClipboard() {
        MainActivity m = main();
        ClipboardManager cb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        String exp = ctx.getString(R.string.DEFAULT_ENTRY_TEXT);
        for (int id : new int[]{R.id.text, R.id.copy_button}) {
            cb.setPrimaryClip(ClipData.newPlainText("x", "old"));
            ShadowToast.reset();
            row(m).findViewById(id).performClick();
            idle();
            assertEquals(exp, cb.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(ctx.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void shareButtonStartsChooserExcludingSelf() {
        MainActivity m = main();
        row(m).findViewById(R.id.share_button).performClick();
        Intent c = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, s.getAction());
        assertEquals("text/plain", s.getType());
        assertEquals(ctx.getString(R.string.DEFAULT_ENTRY_TEXT), s.getStringExtra(Intent.EXTRA_TEXT));
        Object[] ex = c.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS);
        assertTrue(Arrays.asList(ex).contains(new ComponentName(ctx, ListViewTextNewActivity.class)));
    }
}
