/*
 * Opened from a pinned shortcut, this screen loads the stored item named by the id extra, shows
 * its text, copies the text to the clipboard and opens the share chooser by clicking its own
 * button. Loading and copy-and-share run on every onStart, and onResume repeats them when the
 * intent's id differs from the loaded item. The loaded item is shared state, and null means there
 * is nothing to share. Leaving by home or back goes through the exit-ad screen unless ads are
 * disabled globally.
 */
package com.jaltanex.apps.quickcopy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jaltanex.apps.quickcopy.data.StoredData;
import com.jaltanex.apps.quickcopy.data.StoredDataDbHandler;
import com.jaltanex.apps.quickcopy.inappbilling.RemoveAdsBilling;
import com.jaltanex.apps.quickcopy.inappbilling.ShowHideAdsCallback;
import com.jaltanex.apps.quickcopy.util.Helper;

public class DirectShareActivity extends AppCompatActivity  implements ShowHideAdsCallback {
    /**
     * Null until initializeContent finds a row; performCopyAndShare does nothing while it is null.
     */
    StoredData mStoredData = null;
    /**
     * Sent to the exit-ad screen; it is set true only on the home path, so that screen then opens
     * the main screen.
     */
    boolean bExitToMainActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_share_text);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_home);

        setTitle(R.string.button_share);

        RemoveAdsBilling removeAdsBilling = new RemoveAdsBilling(this);
        removeAdsBilling.onCreate();

        Button shareButton = findViewById(R.id.direct_share_button);
        // The share action is wired through the button so that performCopyAndShare can start it
        // with performClick.
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View targetButton) {
                shareHelper(targetButton);
            }
        });
    }

    /**
     * onStart runs each time the screen becomes visible again, so the text is copied again and the
     * chooser reopens each time.
     */
    public void onStart() {
        super.onStart();

        initializeContent();
        performCopyAndShare();
    }

    public void onResume() {
        super.onResume();

        // Reload when the activity was reused for a different item
        int intentId = getIntent().getIntExtra(getString(R.string.ID), -1);
        // A null item means initializeContent has already finished the activity, so no reload is
        // tried.
        if(null != mStoredData && intentId != mStoredData.getId()) {
            initializeContent();
            performCopyAndShare();
        }
    }

    private void initializeContent() {
        int intentId = getIntent().getIntExtra(getString(R.string.ID), -1);
        // -1 means the ID extra is absent: a toast is shown and, with no item to share, the screen
        // closes.
        if(-1 == intentId) {
            Toast.makeText(getApplicationContext(), getString(R.string.direct_share_unexpected_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Null when no row has this id, for example a shortcut whose item has since been removed.
        mStoredData = new StoredDataDbHandler(this).GetStoredData(intentId);
        if(null == mStoredData) {
            Toast.makeText(getApplicationContext(), getString(R.string.invalid_homescreen_shortcut), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        TextView textView = findViewById(R.id.directShareExistingText);
        String newText = mStoredData.getText();
        textView.setText(newText);
    }

    private void performCopyAndShare() {
        if(null == mStoredData) {
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", mStoredData.getText());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, getResources().getText(R.string.text_copied), Toast.LENGTH_SHORT).show();

        Button shareButton = findViewById(R.id.direct_share_button);
        // performClick runs the listener at once, which opens the chooser with this app left out.
        shareButton.performClick();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
        {
            // Returns true for any menu item, so every selection is consumed here.
            if(!RemoveAdsBilling.isAdsDisabled_global) {
                bExitToMainActivity = true;
                startAdActivity();
            }
            else {
                startMainActivity();
            }
        }
        return true;
    }

    void startMainActivity()
    {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        // Finishing stops back navigation from the main screen from returning here.
        finish();
    }

    void startAdActivity()
    {
        Intent intent = new Intent(getApplicationContext(), DirectShareExitAd.class);
        // False on the back path, so the ad screen just closes.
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

    private void shareHelper(View v) {
        // mStoredData is loaded here, because the automatic click comes after
        // performCopyAndShare's null check.
        Helper.shareTextExcludingSelfApp(this, mStoredData.getText());
    }

    @Override
    public void showHideAds() {

    }
}
