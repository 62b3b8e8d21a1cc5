package com.jaltanex.apps.quickcopy.listview;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import java.io.IOException;
import java.io.InputStream;

/**
 * Activity to accept image file and tag details from user.
 */
public class ListViewImageNewActivity extends AppCompatActivity {
    /**
     * Request code matched in onRequestPermissionsResult to resume copying the picked image once
     * write access is granted.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    StoredData storedData=null;

    //Request code of the image selection dialog
    public static final int PICK_IMAGE = 1;

    /**
     * Stays empty until the picked image has been copied; the save button stores a row only when
     * this is non-empty.
     */
    String mOutputFilePath="";
    /**
     * Kept so the permission callback can copy the same image after the user grants access, since
     * the pick result has already been handled by then.
     */
    Uri mImageUri=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_view_new_image);

        // Create a tag color spinner
        Spinner spinner = findViewById(R.id.new_image_spinner_tag_color);
        TagColorSpinnerAdapter tagColorSpinnerAdapter=new TagColorSpinnerAdapter(this,R.layout.row_tag_color, R.id.tag_color,TagColorData.getTagColorDataList());
        spinner.setAdapter(tagColorSpinnerAdapter);

        //Select Image and store. Set that image to be used in GUI.
        Button imageSelectButton = findViewById(R.id.newImageSelectButton);
        imageSelectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startImageSelection();
            }
        });

         //Get tag text and tag color. Store that in database
        Button saveNewData=findViewById(R.id.newImageOKbutton);
        saveNewData.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                ImageView imageView=findViewById(R.id.newImage);
                Drawable drawable=imageView.getDrawable();
                // No image has been shown yet, so nothing is saved and this screen stays open.
                if(drawable==null){
                    Toast.makeText(getApplicationContext(),getString(R.string.no_image_selected),Toast.LENGTH_LONG).show();
                    return;
                }

                Bitmap bitmap=((BitmapDrawable)imageView.getDrawable()).getBitmap();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] fileByteArray = stream.toByteArray();

                //Text tag
                EditText newTextTagText = findViewById(R.id.new_image_tag_text);

                //Tag color
                Spinner spinner = findViewById(R.id.new_image_spinner_tag_color);
                int position = spinner.getSelectedItemPosition();
                // The spinner position indexes the same list the adapter was built from, so both
                // calls must return the colors in the same order.
                TagColorData tagColorData=TagColorData.getTagColorDataList().get(position);

                //Store the image file.
               if(!mOutputFilePath.isEmpty()){
                   // Id 0 for a new row. The text stored is the path of the copied file, and the
                   // last argument is 1 here while text entries pass 0.
                   StoredData storedData=new StoredData(0, mOutputFilePath, newTextTagText.getText().toString(), tagColorData, 1);

                   StoredDataDbHandler dbHandler=new StoredDataDbHandler(getApplicationContext());
                   dbHandler.insertData(storedData);
                   ListViewImageNewActivity.this.storedData=storedData;
               }

                // Also leaves when no file was copied, in which case nothing is stored.
                gotoMainActivity();
            }
        });

        //Cancel new data and return
        Button cancelNewData=findViewById(R.id.newImageCancelButton);
        cancelNewData.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gotoMainActivity();
            }
        });

        //start image selection straight away.
        startImageSelection();

    }
    /**
     * Finishing this activity keeps the form off the back stack.
     */
    private void gotoMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Start intent to select image from gallery.
     */
    void startImageSelection() {
        // The chooser's main option is any app that returns image content. The gallery pick is
        // added as an extra initial choice, and both are limited to image types.
        Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
        pickPhoto.setType("image/*");

        Intent pickImageFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickImageFromGallery.setType("image/*");

        Intent chooser = Intent.createChooser(pickPhoto, getString(R.string.select_image));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { pickImageFromGallery });

        // The picked image arrives in onActivityResult under PICK_IMAGE.
        startActivityForResult(chooser, PICK_IMAGE);
    }

    /**
     * Handle the result of the image selection: show the image and copy the file.
     * @param requestCode
     * @param resultCode
     * @param imageReturnedIntent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch(requestCode) {
            case PICK_IMAGE:
                // A cancelled pick leaves the previous image and copied path unchanged.
                if(resultCode == RESULT_OK){
                    //check if null (url)
                    if(imageReturnedIntent==null){
                        return;
                    }
                    try {
                        final Uri imageUri = imageReturnedIntent.getData();
                        // Throws FileNotFoundException when the uri cannot be opened; the image
                        // view is then left unchanged and nothing is copied.
                        final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                        final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();


                        ImageView imageView=findViewById(R.id.newImage);
                        imageView.setImageBitmap(selectedImage);


                        mImageUri=imageReturnedIntent.getData(); //Save it for later.
                        //Check write permissions - else copyFile is never executed.
                        if(requestFileReadWritePermissions()) {
                            mOutputFilePath= Helper.copyFileFromURI(getApplicationContext(),mImageUri, "StoredFilesImages");
                            return;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                }
                break;
        }
    }

        //Permissions
        ////////////////////////////////////////////////////////////////////////////////////////////////

        /**
         * Requests permission to write external storage, also after the user has denied it once.
         */
        public boolean requestFileReadWritePermissions(){
            // Check for file read/write permission
            int fileReadWritePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // If the write external storage permission has not been granted...
            if (fileReadWritePermission != PackageManager.PERMISSION_GRANTED) {
                // Request the permission. The result will be received in onRequestPermissionResult().
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                // False tells the caller not to copy now.
                return false;
            }
            return true;

        }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                //// If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Copies the image remembered in mImageUri, because the pick result was
                    // handled before access was granted.
                    mOutputFilePath= Helper.copyFileFromURI(getApplicationContext(),mImageUri, "StoredFilesImages");
                    return;
                }

                // A denied or cancelled request leaves mOutputFilePath empty.
                return;
            }
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
}
