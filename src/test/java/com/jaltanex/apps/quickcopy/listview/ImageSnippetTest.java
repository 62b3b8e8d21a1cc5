package com.jaltanex.apps.quickcopy.listview;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import com.jaltanex.apps.quickcopy.FileProviderCache;
import com.jaltanex.apps.quickcopy.MainActivity;
import com.jaltanex.apps.quickcopy.R;
import com.jaltanex.apps.quickcopy.data.StoredData;
import com.jaltanex.apps.quickcopy.data.StoredDataDbHandler;
import com.jaltanex.apps.quickcopy.data.TagColorData;
import com.jaltanex.apps.quickcopy.util.Helper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageSnippetTest {
    static final String[] W = {WRITE_EXTERNAL_STORAGE};

    @Before
    public void clearFileProviderCache() throws Exception {
        FileProviderCache.clear();
    }

    static Application app() { return RuntimeEnvironment.getApplication(); }

    static File dir() { return app().getExternalFilesDir("StoredFilesImages"); }

    static StoredDataDbHandler db() { return new StoredDataDbHandler(app()); }

    static byte[] png(int c) {
        Bitmap b = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        b.eraseColor(c);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
        return o.toByteArray();
    }

    static Uri serve(String n, byte[] b) {
        Uri u = Uri.parse("content://test.images/" + n);
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(u, () -> new ByteArrayInputStream(b));
        return u;
    }

    static byte[] read(String p) throws Exception { return Files.readAllBytes(new File(p).toPath()); }

    static File file(String n, byte[] b) throws Exception {
        File f = new File(dir(), n);
        Files.write(f.toPath(), b);
        return f;
    }

    @Test
    public void newImagePickedGrantedCopiedAndStoredButNotWithoutImage() throws Exception {
        ListViewImageNewActivity a = Robolectric.buildActivity(ListViewImageNewActivity.class).setup().get();
        ShadowActivity s = shadowOf(a);
        ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, r.intent.getAction());
        assertEquals(ListViewImageNewActivity.PICK_IMAGE, r.requestCode);
        a.findViewById(R.id.newImageOKbutton).performClick();
        assertEquals(a.getString(R.string.no_image_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db().GetAllStoredData().size());
        assertFalse(a.isFinishing());

        byte[] b = png(Color.BLUE);
        s.receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(serve("n", b)));
        assertEquals(100, s.getLastRequestedPermission().requestCode);
        assertArrayEquals(W, s.getLastRequestedPermission().requestedPermissions);
        assertEquals(0, dir().list().length);
        shadowOf(app()).grantPermissions(W);
        a.onRequestPermissionsResult(100, W, new int[] {0});
        File[] f = dir().listFiles();
        assertEquals(1, f.length);
        assertArrayEquals(b, read(f[0].getPath()));

        ((EditText) a.findViewById(R.id.new_image_tag_text)).setText("Pic");
        ((Spinner) a.findViewById(R.id.new_image_spinner_tag_color)).setSelection(2);
        a.findViewById(R.id.newImageOKbutton).performClick();
        StoredData d = db().GetStoredData(2);
        assertEquals(1, d.getType());
        assertEquals(f[0].getAbsolutePath(), d.getText());
        assertEquals("Pic", d.getTag());
        assertEquals(Color.GREEN, d.getTagColorData().getTagColor());
        assertTrue(a.isFinishing());
    }

    @Test
    public void editImageNewPickSurvivesRecreateAndOkUpdatesRow() throws Exception {
        File old = file("old.png", png(Color.RED));
        db().insertData(new StoredData(0, old.getPath(), "Old", new TagColorData(Color.BLUE), 1));
        shadowOf(app()).grantPermissions(W);
        Intent i = new Intent(app(), ListViewImageDetailsActivity.class).putExtra("EXISTING_ID", 2)
                .putExtra("EXISTING_PATH", old.getPath()).putExtra("EXISTING_TEXT_TAG", "Old")
                .putExtra("EXISTING_TEXT_TAG_COLOR", Color.BLUE);
        ActivityController<ListViewImageDetailsActivity> c =
                Robolectric.buildActivity(ListViewImageDetailsActivity.class, i).setup();
        ListViewImageDetailsActivity a = c.get();
        assertEquals("Old", ((EditText) a.findViewById(R.id.existing_image_tag_text)).getText().toString());
        assertEquals(1, ((Spinner) a.findViewById(R.id.existing_image_spinner_tag_color)).getSelectedItemPosition());
        a.findViewById(R.id.existingImageSelectButton).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, r.intent.getAction());
        byte[] b = png(Color.CYAN);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(serve("e", b)));

        a = c.recreate().get();
        ((EditText) a.findViewById(R.id.existing_image_tag_text)).setText("New");
        ((Spinner) a.findViewById(R.id.existing_image_spinner_tag_color)).setSelection(5);
        a.findViewById(R.id.existingImageOKbutton).performClick();
        StoredData d = db().GetStoredData(2);
        assertNotEquals(old.getPath(), d.getText());
        assertEquals(dir(), new File(d.getText()).getParentFile());
        assertArrayEquals(b, read(d.getText()));
        assertEquals("New", d.getTag());
        assertEquals(Color.BLACK, d.getTagColorData().getTagColor());
        assertEquals(1, d.getType());
        assertEquals(2, db().GetAllStoredData().size());
    }

    @Test
    public void imageRowPopupAndClarificationYesShareFileProviderUri() throws Exception {
        byte[] b = png(Color.MAGENTA);
        db().insertData(new StoredData(0, file("s.png", b).getPath(), "Zi", new TagColorData(Color.RED), 1));
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = ((ListView) m.findViewById(R.id.listView)).getChildAt(1);
        row.findViewById(R.id.imageData).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sharePopupImageButton).performClick();
        checkShare(shadowOf(m).getNextStartedActivity(), b);

        row.findViewById(R.id.clarification_button).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(m.getString(R.string.image_copy_not_supported_message), shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        checkShare(shadowOf(m).getNextStartedActivity(), b);
    }

    static void checkShare(Intent c, byte[] b) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, s.getAction());
        assertTrue((s.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri u = s.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", u.getScheme());
        assertEquals("com.jaltanex.apps.quickcopy.fileprovider", u.getAuthority());
        try (InputStream in = app().getContentResolver().openInputStream(u)) {
            assertArrayEquals(b, in.readAllBytes());
        }
    }

    @Test
    public void copyFromUnopenableUriReturnsEmptyAndLeavesNoFile() {
        assertEquals("", Helper.copyFileFromURI(app(), Uri.fromFile(new File(dir(), "none")), "StoredFilesImages"));
        assertEquals(0, dir().list().length);
    }
}
