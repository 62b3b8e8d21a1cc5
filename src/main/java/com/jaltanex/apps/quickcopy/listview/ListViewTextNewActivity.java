/*
 * Collects a new text entry with a tag and a tag color, and inserts it into the database. onCreate
 * sets up the toolbar, focus, color spinner and keyboard. It also prefills the text when another
 * app shares text through EXTRA_TEXT. The OK handler builds a StoredData with id 0 and inserts it.
 * OK, Cancel and Back all leave through gotoMainActivity.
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
import androidx.appcompat.widget.Toolbar;

import com.jaltanex.apps.quickcopy.MainActivity;
import com.jaltanex.apps.quickcopy.R;
import com.jaltanex.apps.quickcopy.data.StoredData;
import com.jaltanex.apps.quickcopy.data.StoredDataDbHandler;
import com.jaltanex.apps.quickcopy.data.TagColorData;

public class ListViewTextNewActivity extends AppCompatActivity {
    /**
     * Set to the inserted row after OK is clicked. Nothing else in this class reads it.
     */
    StoredData storedData=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textlist_view_new_text);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        EditText editText= findViewById(R.id.newText);
        editText.requestFocus(View.FOCUS_LEFT);

        // Create a tag color spinner
        Spinner spinner = findViewById(R.id.new_text_spinner_tag_color);
        TagColorSpinnerAdapter tagColorSpinnerAdapter=new TagColorSpinnerAdapter(this,R.layout.row_tag_color, R.id.tag_color,TagColorData.getTagColorDataList());
        spinner.setAdapter(tagColorSpinnerAdapter);

        //Show the soft keyboard
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard open while the text field holds focus.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        //Get tag text and tag color. Store that in database
        Button saveNewData=findViewById(R.id.newTextOKbutton);
        saveNewData.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                 //Text
                EditText newText= findViewById(R.id.newText);
                //Text tag
                EditText newTextTagText = findViewById(R.id.new_text_tag_text);
                //Tag color
                Spinner spinner = findViewById(R.id.new_text_spinner_tag_color);
                int position = spinner.getSelectedItemPosition();
                // The position indexes the same list the adapter was built from, so the color
                // shown matches the one stored.
                TagColorData tagColorData=TagColorData.getTagColorDataList().get(position);

                // Id 0 is passed for a new row. The fifth argument 0 matches the details screen.
                StoredData storedData=new StoredData(0,newText.getText().toString(),newTextTagText.getText().toString(),tagColorData, 0);
                StoredDataDbHandler dbHandler=new StoredDataDbHandler(getApplicationContext());
                dbHandler.insertData(storedData);

                ListViewTextNewActivity.this.storedData=storedData;
                gotoMainActivity();
            }
        });

        //Cancel new data and return
        Button cancelNewData=findViewById(R.id.newTextCancelButton);
        cancelNewData.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gotoMainActivity();
            }
        });

        //If text came from share action
        Intent intent = getIntent();
        // Shared text arrives as EXTRA_TEXT. A null or empty value leaves the field blank, so a
        // plain launch opens an empty form.
        String message = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (message!=null && !message.isEmpty()) {
            editText.setText(message);
        }

    }

    /**
     * Opens MainActivity and then finishes, so this form leaves the back stack.
     */
    private void gotoMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back takes the same exit as Cancel and stores nothing.
        gotoMainActivity();

    }
}
