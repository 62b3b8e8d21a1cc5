/*
 * Exercises image snippets end to end. It covers picking an image in the new-image screen, the
 * storage permission request, copying the picked content into the app's StoredFilesImages folder
 * and storing a type-1 row. It also covers replacing an image in the details screen across a
 * recreate, and sharing an image row from the list through FileProvider. Picked images are served
 * from content URIs whose bytes are small PNGs, and file bytes are compared with those PNGs to
 * show the copy is exact.
 */
package com.jaltanex.apps.quickcopy.listview;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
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
    /**
     * The single permission requested before a picked image is copied.
     */
    static final String[] STORAGE_PERMISSION = {WRITE_EXTERNAL_STORAGE};

    @Before
    public void clearFileProviderCache() throws Exception {
        FileProviderCache.clear();
    }

    static Application app() { return RuntimeEnvironment.getApplication(); }

    /**
     * Images are copied into this external files subfolder, which the helpers and asserts read
     * directly.
     */
    static File imagesFolder() { return app().getExternalFilesDir("StoredFilesImages"); }

    /**
     * A new handler on each call, so each read sees the current database.
     */
    static StoredDataDbHandler storedDataDbHandler() { return new StoredDataDbHandler(app()); }

    /**
     * Each colour yields a different 3x3 PNG, so a byte comparison shows which image ended up in a
     * file.
     */
    static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }

    /**
     * Registers a content URI under a test authority that returns the given bytes each time it is
     * opened, as a picker's result URI would.
     */
    static Uri serve(String name, byte[] bytes) {
        Uri uri = Uri.parse("content://test.images/" + name);
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    static byte[] read(String path) throws Exception { return Files.readAllBytes(new File(path).toPath()); }

    /**
     * Writes bytes straight into the images folder, bypassing the app's copy path.
     */
    static File file(String name, byte[] bytes) throws Exception {
        File file = new File(imagesFolder(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void newImagePickedGrantedCopiedAndStoredButNotWithoutImage() throws Exception {
        ListViewImageNewActivity activity = Robolectric.buildActivity(ListViewImageNewActivity.class).setup().get();
        ShadowActivity shadowActivity = shadowOf(activity);
        // Creating the screen at once opens a chooser for a result with the PICK_IMAGE code.
        ShadowActivity.IntentForResult picker = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        assertEquals(ListViewImageNewActivity.PICK_IMAGE, picker.requestCode);
        // OK with no image only shows a toast; the database still holds just the default row and
        // the screen stays open.
        activity.findViewById(R.id.newImageOKbutton).performClick();
        assertEquals(activity.getString(R.string.no_image_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(1, storedDataDbHandler().GetAllStoredData().size());
        assertFalse(activity.isFinishing());

        byte[] bytes = png(Color.BLUE);
        // With the rationale flagged, receiving the pick still requests the permission with code
        // 100, and nothing is copied yet.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        shadowActivity.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(serve("n", bytes)));
        assertEquals(100, shadowActivity.getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE_PERMISSION, shadowActivity.getLastRequestedPermission().requestedPermissions);
        assertEquals(0, imagesFolder().list().length);
        shadowOf(app()).grantPermissions(STORAGE_PERMISSION);
        // Granting the permission and answering 0, PERMISSION_GRANTED, lets the pending copy run,
        // leaving one file that holds the served bytes.
        activity.onRequestPermissionsResult(100, STORAGE_PERMISSION, new int[] {0});
        File[] files = imagesFolder().listFiles();
        assertEquals(1, files.length);
        assertArrayEquals(bytes, read(files[0].getPath()));

        ((EditText) activity.findViewById(R.id.new_image_tag_text)).setText("Pic");
        ((Spinner) activity.findViewById(R.id.new_image_spinner_tag_color)).setSelection(2);
        // Spinner position 2 stores green, and the row gets id 2 after the default; its text is
        // the copied file's absolute path, and type 1 marks an image.
        activity.findViewById(R.id.newImageOKbutton).performClick();
        StoredData storedData = storedDataDbHandler().GetStoredData(2);
        assertEquals(1, storedData.getType());
        assertEquals(files[0].getAbsolutePath(), storedData.getText());
        assertEquals("Pic", storedData.getTag());
        assertEquals(Color.GREEN, storedData.getTagColorData().getTagColor());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editImageNewPickSurvivesRecreateAndOkUpdatesRow() throws Exception {
        // Sets up an existing image row, id 2, pointing at a red PNG, and opens it in the details
        // screen with its values passed as extras.
        File old = file("old.png", png(Color.RED));
        storedDataDbHandler().insertData(new StoredData(0, old.getPath(), "Old", new TagColorData(Color.BLUE), 1));
        // The permission is granted up front so no request interrupts the flow.
        shadowOf(app()).grantPermissions(STORAGE_PERMISSION);
        Intent intent = new Intent(app(), ListViewImageDetailsActivity.class).putExtra("EXISTING_ID", 2)
                .putExtra("EXISTING_PATH", old.getPath()).putExtra("EXISTING_TEXT_TAG", "Old")
                .putExtra("EXISTING_TEXT_TAG_COLOR", Color.BLUE);
        ActivityController<ListViewImageDetailsActivity> controller =
                Robolectric.buildActivity(ListViewImageDetailsActivity.class, intent).setup();
        ListViewImageDetailsActivity activity = controller.get();
        assertEquals("Old", ((EditText) activity.findViewById(R.id.existing_image_tag_text)).getText().toString());
        // Blue maps to spinner position 1.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.existing_image_spinner_tag_color)).getSelectedItemPosition());
        activity.findViewById(R.id.existingImageSelectButton).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The details screen uses a direct ACTION_PICK, unlike the chooser in the new-image
        // screen.
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        byte[] bytes = png(Color.CYAN);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(serve("e", bytes)));

        // Recreating between the pick and OK checks that the picked image is kept across the
        // restart, since OK must still write the cyan bytes.
        activity = controller.recreate().get();
        ((EditText) activity.findViewById(R.id.existing_image_tag_text)).setText("New");
        ((Spinner) activity.findViewById(R.id.existing_image_spinner_tag_color)).setSelection(5);
        activity.findViewById(R.id.existingImageOKbutton).performClick();
        StoredData storedData = storedDataDbHandler().GetStoredData(2);
        // The row now points to a new file in the images folder holding the picked bytes, and
        // spinner position 5 gives black.
        assertNotEquals(old.getPath(), storedData.getText());
        assertEquals(imagesFolder(), new File(storedData.getText()).getParentFile());
        assertArrayEquals(bytes, read(storedData.getText()));
        assertEquals("New", storedData.getTag());
        assertEquals(Color.BLACK, storedData.getTagColorData().getTagColor());
        assertEquals(1, storedData.getType());
        // No row was added: only the default and this one remain.
        assertEquals(2, storedDataDbHandler().GetAllStoredData().size());
    }

    @Test
    public void imageRowPopupAndClarificationYesShareFileProviderUri() throws Exception {
        byte[] bytes = png(Color.MAGENTA);
        storedDataDbHandler().insertData(new StoredData(0, file("s.png", bytes).getPath(), "Zi", new TagColorData(Color.RED), 1));
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Child 1 of the list is this image row, after the default row at 0.
        View row = ((ListView) mainActivity.findViewById(R.id.listView)).getChildAt(1);
        // Tapping the image opens a popup dialog whose share button starts the chooser.
        row.findViewById(R.id.imageData).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sharePopupImageButton).performClick();
        checkShare(shadowOf(mainActivity).getNextStartedActivity(), bytes);

        // The clarification alert says image copying is not supported, and its positive button
        // shares the same file.
        row.findViewById(R.id.clarification_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mainActivity.getString(R.string.image_copy_not_supported_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        checkShare(shadowOf(mainActivity).getNextStartedActivity(), bytes);
    }

    /**
     * Checks that the chooser wraps a send intent that grants read access to a content URI under
     * the app's FileProvider authority, and that reading that URI yields the original bytes.
     */
    static void checkShare(Intent chooser, byte[] bytes) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.jaltanex.apps.quickcopy.fileprovider", uri.getAuthority());
        try (InputStream input = app().getContentResolver().openInputStream(uri)) {
            assertArrayEquals(bytes, input.readAllBytes());
        }
    }

    @Test
    public void copyFromUnopenableUriReturnsEmptyAndLeavesNoFile() {
        // A file URI to a missing file cannot be opened, so the copy returns an empty string and
        // leaves no partial file in the folder.
        assertEquals("", Helper.copyFileFromURI(app(), Uri.fromFile(new File(imagesFolder(), "none")), "StoredFilesImages"));
        assertEquals(0, imagesFolder().list().length);
    }
}
