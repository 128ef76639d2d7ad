/*
 * Shows three check boxes that record whether the flash alert is enabled in the phone's normal,
 * vibrate and silent ringer modes, and shows an interstitial and a banner ad. Each box maps to a
 * boolean in the "SP_MY_SETTING" preferences whose key is the decimal string of the matching
 * AudioManager ringer-mode constant. onCreate binds the views and preferences, then starts the
 * ads. onResume copies the stored values into the boxes and only then attaches this activity as
 * their listener. onCheckedChanged writes a checked box at once and hands an unchecked one to
 * UtilityClass for confirmation.
 */
package com.callelin.flashoncall;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class ModeActivity extends Activity implements OnCheckedChangeListener {
    UtilityClass util;
    SharedPreferences spSetting;
    SharedPreferences.Editor editor;

    AudioManager profileCheck;
    AppCompatCheckBox cb_normal, cb_vibrate, cb_silent, cb_till_disconnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode);

        util = new UtilityClass();
        // initVars has to follow setContentView, because findViewById searches that layout, and it
        // has to run before onResume, which reads spSetting and the boxes.
        initVars();

        AdSettings.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER");
        // Loading is asynchronous. The listener is set before loadAd so that onAdLoaded can show
        // the ad, which may appear at any moment after the screen opens.
        final InterstitialAd interstitialAd = new InterstitialAd(this, getString(R.string.INTERSTITIAL_AD_WHILE_USER_OPENS_PROFILE_ACTIVITY));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

// Load a new interstitial.
        interstitialAd.loadAd();

        LinearLayout adContainer=findViewById(R.id.banner_ad_mode_activity);
        // The banner is 50 dp high. It starts loading before it is added to the layout container.
        AdView adView = new AdView(this, getString(R.string.BANNER_AD_PLACEMENT_PROFILE_MODE_ACTIVITY_BIG_SIZE), AdSize.BANNER_HEIGHT_50);
        // Request an ad
        adView.loadAd();
        adContainer.addView(adView);

    }


    @Override
    protected void onResume() {
        // The boxes are restored before the listeners are attached. On the first resume,
        // setChecked therefore cannot call onCheckedChanged and start a confirmation for a stored
        // false.
        checkSelection();
        addListenerToAll();
        super.onResume();
    }



    private void checkSelection() {


        // The default is true, so a mode that has never been written counts as enabled. On a fresh
        // install all three boxes start checked.
        if (spSetting.getBoolean(AudioManager.RINGER_MODE_NORMAL + "", true)) {
            cb_normal.setChecked(true);
        } else {
            cb_normal.setChecked(false);
        }

        if (spSetting.getBoolean(AudioManager.RINGER_MODE_VIBRATE + "", true)) {
            cb_vibrate.setChecked(true);
        } else {
            cb_vibrate.setChecked(false);
        }
        if (spSetting.getBoolean(AudioManager.RINGER_MODE_SILENT + "", true)) {
            cb_silent.setChecked(true);
        } else {
            cb_silent.setChecked(false);
        }


    }

    private void initVars() {

        spSetting = getSharedPreferences("SP_MY_SETTING", MODE_PRIVATE);
        editor = spSetting.edit();
        profileCheck = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        cb_normal = findViewById(R.id.cb_normal);
        cb_vibrate = findViewById(R.id.cb_vibrate);
        cb_silent = findViewById(R.id.cb_silent);

    }

    private void addListenerToAll() {

        cb_normal.setOnCheckedChangeListener(this);
        cb_vibrate.setOnCheckedChangeListener(this);
        cb_silent.setOnCheckedChangeListener(this);

    }

    /**
     * Checking a box stores true with commit, which writes synchronously before returning.
     * Unchecking stores nothing here. It calls UtilityClass.cb_profile_disable_confirm with a
     * title, a message, the same preference key and the box itself.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // the id of the check box that changed selects the ringer mode to update
        switch (buttonView.getId()) {

            case R.id.cb_normal:
                if (isChecked) {
                    editor.putBoolean(AudioManager.RINGER_MODE_NORMAL + "", true);
                    editor.commit();
                } else {
                    // The key passed is the one written in the checked branch above, for example
                    // RINGER_MODE_NORMAL + "" for cb_normal, so both branches refer to one
                    // preference.
                    UtilityClass.cb_profile_disable_confirm(this, "Disable : Normal Mode", "Disable this Application ( Flash Alert on Call & SMS) for Normal Profile Mode.\n\n After Disable it will not work on 'Normal Profile' mode.\n\n But don't worry you can enable it again..", AudioManager.RINGER_MODE_NORMAL + "", cb_normal);
                }
                break;
            case R.id.cb_vibrate:
                if (isChecked) {
                    editor.putBoolean(AudioManager.RINGER_MODE_VIBRATE + "", true);
                    editor.commit();
                } else {
                    UtilityClass.cb_profile_disable_confirm(this, "Disable : Vibrate Mode", "Disable this Application ( Flash Alert on Call & SMS) for Vibrate Profile Mode.\n\n After Disable it will not work on 'Vibrate Profile' mode.\n\n But don't worry you can enable it again..", AudioManager.RINGER_MODE_VIBRATE + "", cb_vibrate);
                }
                break;
            case R.id.cb_silent:
                if (isChecked) {
                    editor.putBoolean(AudioManager.RINGER_MODE_SILENT + "", true);
                    editor.commit();
                } else {
                    UtilityClass.cb_profile_disable_confirm(this, "Disable : Silent Mode", "Disable this Application ( Flash Alert on Call & SMS) for Silent Profile Mode.\n\n After Disable it will not work on 'Silent Profile' mode.\n\n But don't worry you can enable it again..", AudioManager.RINGER_MODE_SILENT + "", cb_silent);
                }
                break;
        }
    }

}
