/*
 * Settings screen that loads flash preferences from the private "SP_MY_SETTING" store into
 * switches, checkboxes and seek bars, then writes each change straight back so that the
 * outgoing-call receiver and service, which read the same keys, pick it up. Seek bars update their
 * labels live in onProgressChanged but store their value only on release in onStopTrackingTouch.
 * The three test buttons start or stop a flash test through FlashTest, coordinated by running
 * flags and a cancel flag that live in the same store rather than in fields. onCreate opens the
 * store and editor before initVars, which needs both, and resets the running and cancel flags
 * every time the screen is built.
 */
package com.callelin.flashoncall;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Acts as its own listener for seek bars, checked changes and clicks, so each callback switches on
 * the view id to learn which control fired.
 */
public class My_setting extends Activity implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener
{

    SwitchCompat swct_call, swct_msg;
    AppCompatCheckBox cb_incoming_call, cb_outgoing_call;
    AppCompatButton btn_incomingCallTest, btn_outgoingCallTest, btn_smsTest;
    TextView txt_setting;
    /**
     * Seven bars in this order: incoming-call off and on delay, outgoing-call off and on delay,
     * SMS blink count, SMS off and on delay; the labels on the next line follow the same order.
     */
    AppCompatSeekBar sb_ic_f_off_delay, sb_ic_f_on_delay, sb_oc_f_off_delay, sb_oc_f_on_delay, sb_msg_f_amount, sb_msg_f_off_delay, sb_msg_f_on_delay;
    TextView tv_ic_flash_off_d, tv_ic_flash_on_d, tv_oc_flash_off_d, tv_oc_flash_on_d, tv_sms_flash_amount, tv_sms_flash_off_d, tv_sms_flash_on_d;
    /**
     * Cached switch, checkbox and test state; the click handler reads the running flags from
     * preferences on each click, not from these fields.
     */
    boolean b_cb_incoming_call, b_cb_outgoing_call, b_switch_call, b_switch_sms, isIC_Test_ThreadRunning, isOC_Test_ThreadRunning, isSms_Test_ThreadRunning, dothreadCancel;
    /**
     * One editor is kept for every write, and each write is followed by commit(), which stores
     * synchronously before the next step runs.
     */
    SharedPreferences spSetting;
    SharedPreferences.Editor editor;
    /**
     * Last known progress of each bar, in the same order as the bars, loaded from preferences and
     * refreshed on every change.
     */
    Integer sb1_progress, sb2_Progress, sb3_Progress, sb4_Progress, sb5_Progress, sb6_Progress, sb7_Progress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);

        // Opened before initVars because restoring there fires onCheckedChanged, which already
        // writes through the editor.
        spSetting = getSharedPreferences("SP_MY_SETTING", MODE_PRIVATE);
        editor = spSetting.edit();
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/t.ttf");
        txt_setting = findViewById(R.id.txt_setting);
        txt_setting.setTypeface(typeface);

        initVars();

        // interstitial ad while user opens profile activity...
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");
        // The ad uses the unit id from string resources; the listener below shows it as soon as it
        // has loaded.
        final InterstitialAd interstitialAd = new InterstitialAd(this, getString(R.string.INTERSTITIAL_AD_WHILE_USER_OPENS_PROFILE_ACTIVITY));
        interstitialAd.setAdListener(new InterstitialAdListener()
        {
            // The empty callbacks leave display, dismissal, errors, clicks and impressions
            // unhandled, so a failed load just shows nothing and the screen works as usual.
            @Override
            public void onInterstitialDisplayed(Ad ad)
            {
            }

            @Override
            public void onInterstitialDismissed(Ad ad)
            {
            }

            @Override
            public void onError(Ad ad, AdError adError)
            {
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                // Checked again before show() so that only a ready ad is displayed.
                if (interstitialAd.isAdLoaded())
                {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad)
            {

            }

            @Override
            public void onLoggingImpression(Ad ad)
            {

            }

        });
        // Loading is asynchronous, so the ad can appear after the user has already started
        // changing settings.
        interstitialAd.loadAd();

        /* default sp...*/
        isIC_Test_ThreadRunning = false;
        // Reset on each creation so the test buttons begin in their start state even if the store
        // still held true from before.
        isOC_Test_ThreadRunning = false;
        isSms_Test_ThreadRunning = false;
        editor.putBoolean("isIC_Test_ThreadRunning", isIC_Test_ThreadRunning);
        editor.putBoolean("isOC_Test_ThreadRunning", isOC_Test_ThreadRunning);
        editor.putBoolean("isSms_Test_ThreadRunning", isSms_Test_ThreadRunning);
        editor.putBoolean("dothreadCancel", false);
        editor.commit();
    }

    /**
     * Binds every control, registers this activity as its listener, and only then restores stored
     * values, so restoring triggers the same callbacks that a user change would.
     */
    private void initVars()
    {
        tv_ic_flash_off_d = findViewById(R.id.tv_ic_f_off_delay_heading);
        tv_ic_flash_on_d = findViewById(R.id.tv_ic_f_on_delay_heading);
        tv_oc_flash_off_d = findViewById(R.id.tv_oc_f_off_delay_heading);
        tv_oc_flash_on_d = findViewById(R.id.tv_oc_f_on_delay_heading);
        tv_sms_flash_amount = findViewById(R.id.tv_sms_blink_amount);
        tv_sms_flash_off_d = findViewById(R.id.tv_sms_f_off_delay_heading);
        tv_sms_flash_on_d = findViewById(R.id.tv_sms_f_on_delay_heading);
        swct_call = findViewById(R.id.swct_call);
        swct_msg = findViewById(R.id.swct_msg);
        cb_incoming_call = findViewById(R.id.cb_incoming_call);
        cb_outgoing_call = findViewById(R.id.cb_outgoing_call);
        btn_incomingCallTest = findViewById(R.id.incomingCallTest);
        btn_outgoingCallTest = findViewById(R.id.outgoingCallTest);
        btn_smsTest = findViewById(R.id.smsTest);
        sb_ic_f_off_delay = findViewById(R.id.sb_ic_f_off_delay);
        sb_ic_f_on_delay = findViewById(R.id.sb_ic_f_on_delay);
        sb_oc_f_off_delay = findViewById(R.id.sb_oc_f_off_delay);
        sb_oc_f_on_delay = findViewById(R.id.sb_oc_f_on_delay);
        sb_msg_f_amount = findViewById(R.id.sb_msg_blink_amount);
        sb_msg_f_off_delay = findViewById(R.id.sb_msg_f_off_delay);
        sb_msg_f_on_delay = findViewById(R.id.sb_msg_f_on_delay);

        swct_call.setOnCheckedChangeListener(this);
        swct_msg.setOnCheckedChangeListener(this);
        cb_incoming_call.setOnCheckedChangeListener(this);
        cb_outgoing_call.setOnCheckedChangeListener(this);
        btn_incomingCallTest.setOnClickListener(this);
        btn_outgoingCallTest.setOnClickListener(this);
        btn_smsTest.setOnClickListener(this);

        sb_ic_f_off_delay.setOnSeekBarChangeListener(this);
        sb_ic_f_on_delay.setOnSeekBarChangeListener(this);
        sb_oc_f_off_delay.setOnSeekBarChangeListener(this);
        sb_oc_f_on_delay.setOnSeekBarChangeListener(this);
        sb_msg_f_amount.setOnSeekBarChangeListener(this);
        sb_msg_f_off_delay.setOnSeekBarChangeListener(this);
        sb_msg_f_on_delay.setOnSeekBarChangeListener(this);

        /* restore settings from sp...*/
        // hold the progress of seekbar...
        sb1_progress = spSetting.getInt("val_sb1_progress", 500);
        sb2_Progress = spSetting.getInt("val_sb2_Progress", 500);
        sb3_Progress = spSetting.getInt("val_sb3_Progress", 500);
        sb4_Progress = spSetting.getInt("val_sb4_Progress", 500);
        // The SMS blink count defaults to 3 and all delays to 500 ms; the keys must match those
        // written in onStopTrackingTouch and read elsewhere, e.g. OutgoingCall_Service reads
        // val_sb3_Progress and val_sb4_Progress.
        sb5_Progress = spSetting.getInt("sb5_Progress", 3);
        sb6_Progress = spSetting.getInt("sb6_Progress", 500);
        sb7_Progress = spSetting.getInt("sb7_Progress", 500);

        // setProgress fires onProgressChanged whenever the value differs from the bar's current
        // progress, which is how the ms and Times labels get filled at startup; a value above a
        // bar's maximum is clamped to it.
        sb_ic_f_off_delay.setProgress(sb1_progress);
        sb_ic_f_on_delay.setProgress(sb2_Progress);
        sb_oc_f_off_delay.setProgress(sb3_Progress);
        sb_oc_f_on_delay.setProgress(sb4_Progress);
        sb_msg_f_amount.setProgress(sb5_Progress);
        sb_msg_f_off_delay.setProgress(sb6_Progress);
        sb_msg_f_on_delay.setProgress(sb7_Progress);
        // holds the checkboxes status
        b_cb_incoming_call = spSetting.getBoolean("b_cb_incoming_call", true);
        // A change of checked state here fires onCheckedChanged, which writes the same value back;
        // the defaults of outgoing off and call switch on match those the outgoing-call receiver
        // uses.
        cb_incoming_call.setChecked(b_cb_incoming_call);
        b_cb_outgoing_call = spSetting.getBoolean("b_cb_outgoing_call", false);
        cb_outgoing_call.setChecked(b_cb_outgoing_call);
        // holds the switches status...
        b_switch_call = spSetting.getBoolean("b_switch_call", true);
        swct_call.setChecked(b_switch_call);
        b_switch_sms = spSetting.getBoolean("b_switch_sms", true);
        swct_msg.setChecked(b_switch_sms);
        // enabling the checkboxes if switch Enabled on startup...
        cb_incoming_call.setEnabled(b_switch_call);
        cb_outgoing_call.setEnabled(b_switch_call);
    }

    /**
     * Called for user drags and for programmatic setProgress alike; it only caches the value and
     * updates the label, so dragging causes no preference writes until release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // The bar is re-read through its field rather than using the progress argument, which
        // carries the same value.
        switch (seekBar.getId())
        {
            case R.id.sb_ic_f_off_delay:
            {
                sb1_progress = sb_ic_f_off_delay.getProgress();
                tv_ic_flash_off_d.setText(sb1_progress + " ms");
                break;
            }
            case R.id.sb_ic_f_on_delay:
            {
                sb2_Progress = sb_ic_f_on_delay.getProgress();
                tv_ic_flash_on_d.setText(sb2_Progress + " ms");
                break;
            }
            case R.id.sb_oc_f_off_delay:
            {
                sb3_Progress = sb_oc_f_off_delay.getProgress();
                tv_oc_flash_off_d.setText(sb3_Progress + " ms");
                break;
            }
            case R.id.sb_oc_f_on_delay:
            {
                sb4_Progress = sb_oc_f_on_delay.getProgress();
                tv_oc_flash_on_d.setText(sb4_Progress + " ms");
                break;
            }
            case R.id.sb_msg_blink_amount:
            {
                sb5_Progress = sb_msg_f_amount.getProgress();
                tv_sms_flash_amount.setText(sb5_Progress + " Times");
                break;
            }
            case R.id.sb_msg_f_off_delay:
            {
                sb6_Progress = sb_msg_f_off_delay.getProgress();
                tv_sms_flash_off_d.setText(sb6_Progress + " ms");
                break;
            }
            case R.id.sb_msg_f_on_delay:
            {
                sb7_Progress = sb_msg_f_on_delay.getProgress();
                tv_sms_flash_on_d.setText(sb7_Progress + " ms");
                break;
            }

        }// switch end ;

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    /**
     * Stores the released bar's value once per gesture; each case re-reads the bar, caches the
     * value and commits it under that bar's key.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        switch (seekBar.getId())
        {
            case R.id.sb_ic_f_off_delay:
            {
                sb1_progress = sb_ic_f_off_delay.getProgress();
                editor.putInt("val_sb1_progress", sb1_progress);
                editor.commit();
                break;
            }
            case R.id.sb_ic_f_on_delay:
            {
                sb2_Progress = sb_ic_f_on_delay.getProgress();
                editor.putInt("val_sb2_Progress", sb2_Progress);
                editor.commit();
                break;
            }
            case R.id.sb_oc_f_off_delay:
            {
                // These two outgoing-call keys are the delays OutgoingCall_Service reads in its
                // onCreate, so a new value applies the next time that service is created.
                sb3_Progress = sb_oc_f_off_delay.getProgress();
                editor.putInt("val_sb3_Progress", sb3_Progress);
                editor.commit();
                break;
            }
            case R.id.sb_oc_f_on_delay:
            {
                sb4_Progress = sb_oc_f_on_delay.getProgress();
                editor.putInt("val_sb4_Progress", sb4_Progress);
                editor.commit();
                break;
            }

            case R.id.sb_msg_blink_amount:
            {
                sb5_Progress = sb_msg_f_amount.getProgress();
                // The stored SMS blink count is never below 1: releasing at 0 saves 1, and
                // releasing at 4 saves 4.
                if(sb5_Progress == 0)
                    sb5_Progress = 1;
                editor.putInt("sb5_Progress",sb5_Progress);
                editor.commit();
                break;
            }
            case R.id.sb_msg_f_off_delay:
            {
                sb6_Progress = sb_msg_f_off_delay.getProgress();
                editor.putInt("sb6_Progress",sb6_Progress);
                editor.commit();
                break;
            }
            case R.id.sb_msg_f_on_delay:
            {
                sb7_Progress = sb_msg_f_on_delay.getProgress();
                editor.putInt("sb7_Progress",sb7_Progress);
                editor.commit();
                break;
            }

        }// End Switch

    }

    /**
     * Uses each widget's own isChecked(), which equals the isChecked argument, and commits every
     * change at once.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        switch (compoundButton.getId())
        {
            case R.id.swct_call:
            {
                // The call switch also enables or disables both call checkboxes while leaving
                // their stored values unchanged, which is why the receiver checks the switch and
                // the checkbox separately.
                if (swct_call.isChecked())
                {
                    b_switch_call = true;
                    editor.putBoolean("b_switch_call", b_switch_call);
                    editor.commit();
                    cb_incoming_call.setEnabled(b_switch_call);
                    cb_outgoing_call.setEnabled(b_switch_call);
                } else
                {
                    b_switch_call = false;
                    editor.putBoolean("b_switch_call", b_switch_call);
                    editor.commit();
                    cb_incoming_call.setEnabled(b_switch_call);
                    cb_outgoing_call.setEnabled(b_switch_call);
                }
                break;
            }
            case R.id.swct_msg:
            {
                // The SMS switch only stores its state; it disables no control on this screen.
                if (swct_msg.isChecked())
                {
                    b_switch_sms = true;
                    editor.putBoolean("b_switch_sms", b_switch_sms);
                    editor.commit();
                } else
                {
                    b_switch_sms = false;
                    editor.putBoolean("b_switch_sms", b_switch_sms);
                    editor.commit();
                }
                break;
            }
            case R.id.cb_incoming_call:
            {
                if (cb_incoming_call.isChecked())
                {
                    b_cb_incoming_call = true;
                    // Commit is chained on the editor that putBoolean returns; the effect is the
                    // same as the separate calls in the other cases.
                    editor.putBoolean("b_cb_incoming_call", b_cb_incoming_call).commit();
                } else
                {
                    b_cb_incoming_call = false;
                    editor.putBoolean("b_cb_incoming_call", b_cb_incoming_call).commit();
                }
                break;
            }
            case R.id.cb_outgoing_call:
            {
                if (cb_outgoing_call.isChecked())
                {
                    b_cb_outgoing_call = true;
                    editor.putBoolean("b_cb_outgoing_call", b_cb_outgoing_call);
                    editor.commit();
                } else
                {
                    b_cb_outgoing_call = false;
                    editor.putBoolean("b_cb_outgoing_call", b_cb_outgoing_call);
                    editor.commit();
                }
                break;
            }
        }// end switch

    }

    /**
     * Each test button acts only while neither of the other two tests is flagged as running in
     * preferences. Example: with isIC_Test_ThreadRunning true, tapping the outgoing or SMS button
     * does nothing, while tapping the incoming button writes dothreadCancel true and relabels it
     * TEST.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.incomingCallTest:
            {
                if (!spSetting.getBoolean("isOC_Test_ThreadRunning", false) && !spSetting.getBoolean("isSms_Test_ThreadRunning", false))
                {
                    // Whether to start or stop follows the stored flag, not the button text, so
                    // the label only displays the state.
                    if (!spSetting.getBoolean("isIC_Test_ThreadRunning", false))
                    {
                        FlashTest.incomingCallFlashTest(this);
                        btn_incomingCallTest.setText("STOP");
                    } else
                    {
                        // Cancellation is passed on through the stored dothreadCancel key, which
                        // this class sets back to false only in onCreate.
                        dothreadCancel = true;
                        btn_incomingCallTest.setText("TEST");
                        editor.putBoolean("dothreadCancel", dothreadCancel);
                        editor.commit();
                    }
                }
                break;
            }
            case R.id.outgoingCallTest:
            {
                if (!spSetting.getBoolean("isIC_Test_ThreadRunning", false) && !spSetting.getBoolean("isSms_Test_ThreadRunning", false))
                {
                    if (!spSetting.getBoolean("isOC_Test_ThreadRunning", false))
                    {
                        FlashTest.outgoingCallFlashTest(this);
                        btn_outgoingCallTest.setText("STOP");
                    } else
                    {
                        dothreadCancel = true;
                        btn_outgoingCallTest.setText("TEST");
                        editor.putBoolean("dothreadCancel", dothreadCancel);
                        editor.commit();
                    }
                }
                break;
            }
            case R.id.smsTest:
            {
                if (!spSetting.getBoolean("isIC_Test_ThreadRunning", false) && !spSetting.getBoolean("isOC_Test_ThreadRunning", false))
                {
                    if (!spSetting.getBoolean("isSms_Test_ThreadRunning", false))
                    {
                        FlashTest.smsFlashTest(this);
                        btn_smsTest.setText("STOP");
                    } else
                    {
                        dothreadCancel = true;
                        btn_smsTest.setText("TEST");
                        editor.putBoolean("dothreadCancel", dothreadCancel);
                        editor.commit();
                    }
                }
                break;
            }
        } // end switch
    }

    /**
     * Leaving the screen writes dothreadCancel true, making the same stop request as the STOP
     * buttons for any test still running.
     */
    @Override
    protected void onDestroy()
    {

        editor.putBoolean("dothreadCancel", true);
        editor.commit();

        super.onDestroy();
    }
}
