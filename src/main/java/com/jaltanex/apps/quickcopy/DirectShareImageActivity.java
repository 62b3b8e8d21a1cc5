package com.jaltanex.apps.quickcopy;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jaltanex.apps.quickcopy.data.StoredData;
import com.jaltanex.apps.quickcopy.data.StoredDataDbHandler;
import com.jaltanex.apps.quickcopy.inappbilling.RemoveAdsBilling;
import com.jaltanex.apps.quickcopy.util.Helper;

/**
 * The image counterpart of DirectShareActivity: a pinned shortcut of an image item opens it, and
 * it shares the image file. An image is not copied to the clipboard.
 */
public class DirectShareImageActivity extends AppCompatActivity {
    StoredData mStoredData = null;
    boolean bExitToMainActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_share_image);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_home);

        setTitle(R.string.button_share);

        new RemoveAdsBilling(this).onCreate();

        Button shareButton = findViewById(R.id.direct_share_image_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View targetButton) {
                Helper.shareImageExcludingSelfApp(DirectShareImageActivity.this, mStoredData.getText());
            }
        });
    }

    public void onStart() {
        super.onStart();
        initializeContent();
        performShare();
    }

    public void onResume() {
        super.onResume();

        // Reload when the activity was reused for a different item
        int intentId = getIntent().getIntExtra(getString(R.string.ID), -1);
        if(null != mStoredData && intentId != mStoredData.getId()) {
            initializeContent();
            performShare();
        }
    }

    private void initializeContent() {
        int intentId = getIntent().getIntExtra(getString(R.string.ID), -1);
        if(-1 == intentId) {
            Toast.makeText(getApplicationContext(), getString(R.string.direct_share_unexpected_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mStoredData = new StoredDataDbHandler(this).GetStoredData(intentId);
        if(null == mStoredData) {
            Toast.makeText(getApplicationContext(), getString(R.string.invalid_homescreen_shortcut), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ImageView imageView = findViewById(R.id.directShareExistingImage);
        imageView.setImageBitmap(BitmapFactory.decodeFile(mStoredData.getText()));
    }

    private void performShare() {
        if(null != mStoredData) {
            findViewById(R.id.direct_share_image_button).performClick();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
        {
            if(!RemoveAdsBilling.isAdsDisabled_global) {
                bExitToMainActivity = true;
                startAdActivity();
            }
            else {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        }
        return true;
    }

    void startAdActivity()
    {
        Intent intent = new Intent(getApplicationContext(), DirectShareExitAd.class);
        intent.putExtra(DirectShareExitAd.CONTINUE_OR_EXIT_KEY, bExitToMainActivity);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if(!RemoveAdsBilling.isAdsDisabled_global) {
            startAdActivity();
        }
        finish();
    }
}
