/*
 * Shown after a direct-share screen is left. It counts exits in shared preferences and shows a
 * banner ad only from the fourth exit on, and earlier exits close at once. The boolean extra
 * decides whether closing also opens the main screen and which label the button shows.
 */
package com.jaltanex.apps.quickcopy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.jaltanex.apps.quickcopy.util.SharedPrefHelper;

public class DirectShareExitAd extends AppCompatActivity {

    public static String CONTINUE_OR_EXIT_KEY = "ContinueOrExit";
    /**
     * Stays false without extras; getBoolean also gives false when the key is missing.
     */
    private boolean mContinue = false;
    private static String SHARED_PREF_DIRECT_SHARE_EXIT_AD_COUNT_KEY = "DIRECT_SHARE_EXIT_ADD_COUNT_KEY";
    // Number of exits allowed before the ad is shown
    private static int MAX_AD_FREE_EXIT = 3;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_share_exit_ad);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            mContinue = false;
        } else {
            mContinue = extras.getBoolean(CONTINUE_OR_EXIT_KEY);
        }

        // Calling isAdToBeShown always counts this exit, even when no ad is shown.
        if(!isAdToBeShown()) {
            if(mContinue) {
                startMainActivity();
            }
            finish();
        }


        MobileAds.initialize(this, "ADMOB_APP_ID_PLACEHOLDER");

        mAdView = findViewById(R.id.direct_share_exit_adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER");
        AdRequest adRequest =  builder.build();
        mAdView.loadAd(adRequest);

        Button button = findViewById(R.id.button_direct_share_exit_continue);
        if(mContinue) {
            button.setText(R.string.direct_share_exit_continue);
        }
        else {
            button.setText(R.string.direct_share_exit_exit);
        }

        // Continuing opens the main screen before this screen closes, and exiting only closes it.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View targetButton) {
                if(mContinue) {
                    startMainActivity();
                }
                finish();
            }
        });
    }

    /**
     * Compares the stored count before adding one: the counts 0, 1 and 2 give false, so the first
     * three exits skip the ad, and from the fourth exit (count 3) on it gives true. The count is
     * never reset here.
     */
    boolean isAdToBeShown() {
        boolean bIsAdToBeShown = false;
        int count = SharedPrefHelper.getInt(this, SHARED_PREF_DIRECT_SHARE_EXIT_AD_COUNT_KEY, 0);
        if (MAX_AD_FREE_EXIT <= count) {
            bIsAdToBeShown = true;
        }
        count++;
        SharedPrefHelper.storeInt(this, SHARED_PREF_DIRECT_SHARE_EXIT_AD_COUNT_KEY, count);
        return bIsAdToBeShown;
    }

    void startMainActivity()
    {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Back closes the screen without opening the main screen, even when mContinue is true.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
