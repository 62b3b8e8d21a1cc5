/*
 * Shows an existing stored text entry for editing and writes the changes back to the database.
 * onCreate rebuilds a StoredData from the intent extras or from the saved state, fills the text,
 * tag and color views, and wires the OK and Cancel buttons. OK copies the edited fields into that
 * shared storedData and then updates the database. onSaveInstanceState writes the same keys back
 * out from it. Both buttons and Back open MainActivity.
 */
package com.jaltanex.apps.quickcopy.listview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltanex.apps.quickcopy.MainActivity;
import com.jaltanex.apps.quickcopy.R;
import com.jaltanex.apps.quickcopy.data.StoredData;
import com.jaltanex.apps.quickcopy.data.StoredDataDbHandler;
import com.jaltanex.apps.quickcopy.data.TagColorData;

public class ListViewTextDetailsActivity extends AppCompatActivity {

    /**
     * The row being edited. It is built in onCreate and read again by the OK handler and
     * onSaveInstanceState, so it must be set before either of them runs.
     */
    StoredData storedData;
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_textlist_view_details);

        int id;
        String text;
        String textTag;
        TagColorData tagColorData;


        // On first launch the row comes from the intent extras. After recreation the same keys are
        // read from the saved state that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // Precondition: the starting intent carries extras with these four keys. Bundle.getInt
            // returns 0 for a missing int key.
            id=extras.getInt("EXISTING_ID");
            text=extras.getString("EXISTING_TEXT");
            textTag=extras.getString("EXISTING_TEXT_TAG");
            int tagColorID=extras.getInt("EXISTING_TEXT_TAG_COLOR");
            // Only the color id travels in the bundle. TagColorData is rebuilt from it, and its
            // getPosition later picks the spinner entry.
            tagColorData=new TagColorData(tagColorID);
        } else {
            // These values were written with putInt and putString, and the casts recover them. The
            // int cast unboxes, so the key must be present.
            id= (int) savedInstanceState.getSerializable("EXISTING_ID");
            text= (String) savedInstanceState.getSerializable("EXISTING_TEXT");
            textTag= (String) savedInstanceState.getSerializable("EXISTING_TEXT_TAG");
            tagColorData= new TagColorData((int) savedInstanceState.getSerializable("EXISTING_TEXT_TAG_COLOR"));
        }

        // The fifth argument is 0, as on the new-text screen, while the image screen passes 1.
        storedData = new StoredData(id,text,textTag,tagColorData, 0);

        EditText editText= findViewById(R.id.existingText);
        editText.setText(text);

        //Text tag
        EditText newTextTagText = findViewById(R.id.existing_text_tag_text);
        newTextTagText.setText(textTag);

        //Tag color
        Spinner spinner = findViewById(R.id.existing_text_spinner_tag_color);
        TagColorSpinnerAdapter adapter=new TagColorSpinnerAdapter(this,R.layout.row_tag_color, R.id.tag_color,TagColorData.getTagColorDataList());
        spinner.setAdapter(adapter);
        // Preselects the loaded color. The position indexes the same list that was handed to the
        // adapter.
        spinner.setSelection(storedData.getTagColorData().getPosition());

         //Put cursor in edit and show ime
         editText.requestFocus(View.FOCUS_RIGHT);
         InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
         // SHOW_FORCED toggles the soft keyboard while the text field holds focus.
         imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

         //clicking this will save the edited text, tag and tag color
        Button okButton= findViewById(R.id.existingTextOKbutton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText= findViewById(R.id.existingText);

                //Text tag
                EditText newTextTagText = findViewById(R.id.existing_text_tag_text);

                //Tag color
                Spinner spinner = findViewById(R.id.existing_text_spinner_tag_color);
                int position = spinner.getSelectedItemPosition();
                // The spinner position maps straight into the shared color list, so the adapter
                // and this lookup must use the same list order.
                TagColorData tagColorData= TagColorData.getTagColorDataList().get(position);

                // storedData keeps the id from onCreate, so the update targets the loaded row. Its
                // fields change only here, so state saved before OK still holds the loaded values.
                storedData.setText(editText.getText().toString());
                storedData.setTag(newTextTagText.getText().toString());
                storedData.setTagColorData(tagColorData);

                StoredDataDbHandler dbHandler=new StoredDataDbHandler(getApplicationContext());
                dbHandler.UpdateStoredData(storedData);

                //return to MainActivity ListView
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                // finish removes this form, so it is not left under the new MainActivity.
                finish();
            }
        });




        //clicking this will discard the changes and go back to the main activity
        Button cancelDetails=findViewById(R.id.existingTextCancelButton);
        cancelDetails.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the keys that onCreate reads from savedInstanceState. The color is stored as its
        // color id, not its spinner position.
        outState.putInt("EXISTING_ID", storedData.getId());
        outState.putString("EXISTING_TEXT", storedData.getText());
        outState.putString("EXISTING_TEXT_TAG", storedData.getTag());
        outState.putInt("EXISTING_TEXT_TAG_COLOR", storedData.getTagColorData().getTagColor());
    }

    @Override
    public void onBackPressed() {
         //go to main activity
        Intent mainActivityIntent=new Intent(getApplicationContext(),MainActivity.class);
        // Starts MainActivity without calling finish, unlike the two buttons, so this screen stays
        // on the back stack.
        startActivity(mainActivityIntent);
    }
}
