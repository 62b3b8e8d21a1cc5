/*
 * Edits an existing image entry. onCreate rebuilds a StoredData from the intent extras on first
 * launch, or from saved state after recreation, then shows the stored image and fills in the tag
 * text and colour spinner. Select opens an image picker. onActivityResult previews the chosen
 * image and, once write permission is held (straight away or later in onRequestPermissionsResult),
 * copies it through Helper.copyFileFromURI and points mOutputFilePath at the copy. OK writes the
 * path, tag and colour to the database and returns to MainActivity; Cancel returns without saving.
 */
package com.jaltanex.apps.quickcopy.listview;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaltanex.apps.quickcopy.MainActivity;
import com.jaltanex.apps.quickcopy.R;
import com.jaltanex.apps.quickcopy.data.StoredData;
import com.jaltanex.apps.quickcopy.data.StoredDataDbHandler;
import com.jaltanex.apps.quickcopy.data.TagColorData;
import com.jaltanex.apps.quickcopy.util.Helper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ListViewImageDetailsActivity extends AppCompatActivity
{
    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    public static final int PICK_NEW_IMAGE = 1;

    StoredData storedData = null;

    /**
     * Path saved as the entry's text on OK. It starts as the existing file and changes only after
     * a picked image has been copied.
     */
    String mOutputFilePath = "";

    /**
     * Source of the pending copy: the picked image's URI, or the existing file's URI after
     * showExistingImage. onRequestPermissionsResult copies from it.
     */
    Uri mImageUri = null;

    /**
     * Request code that onRequestPermissionsResult matches to run the deferred copy.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view_details_image);

        int id;
        int tagColor;
        String tag;


        // First launch reads the intent extras; after recreation the same keys are read from the
        // saved state that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();

            id = extras.getInt("EXISTING_ID");
            mOutputFilePath = extras.getString("EXISTING_PATH");
            tag = extras.getString("EXISTING_TEXT_TAG");
            tagColor = extras.getInt("EXISTING_TEXT_TAG_COLOR");
        }
        else {
            // getSerializable can read values stored with putInt and putString because Bundle
            // keeps them as boxed Integer and String objects.
            id = (Integer) savedInstanceState.getSerializable("EXISTING_ID");
            mOutputFilePath = (String) savedInstanceState.getSerializable("EXISTING_PATH");
            tag = (String) savedInstanceState.getSerializable("EXISTING_TEXT_TAG");
            tagColor = (Integer) savedInstanceState.getSerializable("EXISTING_TEXT_TAG_COLOR");
        }

        // Type 1 marks an image entry
        storedData = new StoredData(id, mOutputFilePath, tag, new TagColorData(tagColor), 1);

        showExistingImage(mOutputFilePath);

        EditText textView = findViewById(R.id.existing_image_tag_text);
        textView.setText(tag);
        Spinner spinner = findViewById(R.id.existing_image_spinner_tag_color);
        TagColorSpinnerAdapter tagColorSpinnerAdapter = new TagColorSpinnerAdapter(this, R.layout.row_tag_color, R.id.tag_color, TagColorData.getTagColorDataList());
        spinner.setAdapter(tagColorSpinnerAdapter);

        // Preselects the colour at the position TagColorData reports for the stored colour value.
        spinner.setSelection(storedData.getTagColorData().getPosition());

        Button buttonSelect = findViewById(R.id.existingImageSelectButton);

        buttonSelect.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                startImageSelection();
            }
        });

        Button buttonOk = findViewById(R.id.existingImageOKbutton);

        buttonOk.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {

                ImageView imageView = findViewById(R.id.existingImage);
                // There is nothing to save while the image view holds no drawable.
                if (imageView.getDrawable() == null)
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_image_selected), Toast.LENGTH_LONG).show();
                    return;
                }

                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] image = stream.toByteArray();  // byte array of image for Database...Not using it now.

                EditText editText = findViewById(R.id.existing_image_tag_text);
                TagColorData tagColorData;
                Spinner spinner = findViewById(R.id.existing_image_spinner_tag_color);
                int itemPosition = spinner.getSelectedItemPosition();
                // The spinner position indexes the same list the spinner adapter was built from.
                tagColorData = TagColorData.getTagColorDataList().get(itemPosition);

                // An empty path skips the database update, but the screen still returns to
                // MainActivity.
                if (!mOutputFilePath.isEmpty()) {
                    storedData.setText(mOutputFilePath);
                    storedData.setTag(editText.getText().toString());
                    storedData.setTagColorData(tagColorData);
                    storedData.setType(1);
                    StoredDataDbHandler storedDataDbHandler = new StoredDataDbHandler(getApplicationContext());
                    storedDataDbHandler.UpdateStoredData(storedData);
                }

                gotoMainActivity();
            }
        });

        Button buttonNegative = findViewById(R.id.existingImageCancelButton);

        buttonNegative.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                // Cancel request - simply go back to main activity
                gotoMainActivity();
            }
        });
    }

    /**
     * Starts MainActivity and finishes this screen, so back does not return to the editor.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(ListViewImageDetailsActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    void startImageSelection()
    {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
        startActivityForResult(intent, PICK_NEW_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
    {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        switch (requestCode)
        {
            case PICK_NEW_IMAGE:
            {
                // A cancelled pick or an empty result keeps the current image and path.
                if(resultCode == RESULT_OK){
                    if (resultIntent == null)
                        break;

                    try {
                        final Uri imageUri = resultIntent.getData();
                        // Decodes the picked image for the preview straight from the content
                        // resolver; the stream is closed before any copy starts.
                        final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                        final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        ImageView imageView = findViewById(R.id.existingImage);
                        imageView.setImageBitmap(selectedImage);
                        mImageUri = resultIntent.getData();

                        // The copy happens here only if permission is already held. Otherwise the
                        // request goes out, and onRequestPermissionsResult copies from the
                        // mImageUri set just above.
                        boolean permission = requestFileReadWritePermissions();
                        if(permission){
                            mOutputFilePath = Helper.copyFileFromURI(getApplicationContext(), mImageUri, "StoredFilesImages");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                break;
            }
            default:
            {
                // do nothing
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("EXISTING_ID", storedData.getId());
        outState.putString("EXISTING_PATH", mOutputFilePath);
        outState.putString("EXISTING_TEXT_TAG", storedData.getTag());
        outState.putInt("EXISTING_TEXT_TAG_COLOR", storedData.getTagColorData().getTagColor());
    }

    /**
     * Decodes and shows the file at the given path, and sets both mImageUri and mOutputFilePath to
     * that file.
     */
    private void showExistingImage(String strFilePath)
    {
        Bitmap bmp = BitmapFactory.decodeFile(strFilePath);
        ImageView iv = findViewById(R.id.existingImage);
        iv.setImageBitmap(bmp);
        mImageUri = Uri.fromFile(new File(strFilePath));
        mOutputFilePath = strFilePath;
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it returns false and asks
     * for the permission, also after the user has denied it once.
     */
    public boolean requestFileReadWritePermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Other request codes are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
            {
                // grantResults is empty when the permission request was interrupted. A denial
                // leaves mOutputFilePath unchanged, so OK saves the earlier path.
                if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //permission granted, so copy the file
                    mOutputFilePath = Helper.copyFileFromURI(getApplicationContext(), mImageUri, "StoredFilesImages");
                }
                return;
            }
        }
    }

}
