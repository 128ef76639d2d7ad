/*
 * Handles phone-state broadcasts by reading their "state" extra. On ringing it starts
 * IncomingCall_Service if the user's switches allow it and stops the SMS service; on offhook or
 * idle it stops the call service. Each state is also recorded in two preference files and in
 * static fields. After every broadcast the three stored call-phase flags are reloaded, and they
 * are cleared once a call has ended.
 */
package com.callelin.flashoncall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

public class IncomingCall_Broadcast extends BroadcastReceiver {

    public TelephonyManager telephonyManager;
    public static boolean callstate = false;
    public static boolean CheckforSms = false;

    SharedPreferences spMissedCall;
    SharedPreferences.Editor spMCEditor;
    public static boolean ringing = false;
    public static boolean offhook = false;
    public static boolean idle = false;

    SharedPreferences spSetting;
    SharedPreferences.Editor editor;
    AudioManager checkprofile;

    public static boolean ocStopOnIdle = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Preferences and system services are fetched again on every broadcast rather than kept
        // between calls.
        spSetting = context.getSharedPreferences("SP_MY_SETTING",Context.MODE_PRIVATE);
        editor = spSetting.edit();
        checkprofile = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        spMissedCall = context.getSharedPreferences("SP_MISSED_CALL",Context.MODE_PRIVATE);
        spMCEditor = spMissedCall.edit();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final Intent callServiceIntent = new Intent(context, IncomingCall_Service.class);
        final Intent smsServiceIntent = new Intent(context, SmsReceived_Service.class);


        if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            callstate = true;
            context.stopService(smsServiceIntent);

            // Three switches are nested, each defaulting to true: the master call switch, the
            // incoming-call checkbox, and a per-ringer-mode key. That last key is the decimal text
            // of the current ringer-mode constant.
            if (spSetting.getBoolean("b_switch_call", true)) {
                if(spSetting.getBoolean("b_cb_incoming_call",true)){
                if (checkprofile.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                    if(spSetting.getBoolean(AudioManager.RINGER_MODE_SILENT + "", true))
                    context.startService(callServiceIntent);

                } else if (checkprofile.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    if(spSetting.getBoolean(AudioManager.RINGER_MODE_VIBRATE + "", true))
                    context.startService(callServiceIntent);

                } else if (checkprofile.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    if(spSetting.getBoolean(AudioManager.RINGER_MODE_NORMAL + "", true))
                    context.startService(callServiceIntent);
                }
            }

            }
            // Checkforsms stays true while ringing or off hook, and is set back to false only on
            // idle.
            CheckforSms = true;
            editor.putBoolean("Checkforsms", CheckforSms);
            editor.commit();

            ringing = true;
            spMCEditor.putBoolean("ringing", ringing);
            spMCEditor.commit();


        } else if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            callstate = false;

            if(spSetting.getBoolean("b_cb_incoming_call",true)){
            context.stopService(callServiceIntent);}

            CheckforSms = true;
            editor.putBoolean("Checkforsms", CheckforSms);
            editor.commit();

            offhook = true;
            spMCEditor.putBoolean("offhook", offhook);
            spMCEditor.commit();


        } else if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            callstate = false;

            ocStopOnIdle = true;
            // The key is spelled "ocStoponIdeal", and any reader must use exactly that spelling.
            editor.putBoolean("ocStoponIdeal",ocStopOnIdle);
            editor.commit();

            if(spSetting.getBoolean("b_cb_incoming_call",true)){
           context.stopService(callServiceIntent);}

            CheckforSms = false;
            editor.putBoolean("Checkforsms", CheckforSms);
            editor.commit();
            idle = true;
            spMCEditor.putBoolean("idle", idle);
            spMCEditor.commit();

        }

        // The flags are reloaded from preferences, so the end-of-call checks combine states
        // recorded by earlier broadcasts.
        ringing = spMissedCall.getBoolean("ringing", false);
        offhook = spMissedCall.getBoolean("offhook", false);
        idle = spMissedCall.getBoolean("idle", false);

       // call finished (answered, outgoing or missed): reset the stored call states
       if (offhook && idle) {

           spMCEditor.clear();
           spMCEditor.commit();
        }
       // Missed call: a ring followed by idle with no offhook in between. Example: ringing true,
       // offhook false, idle true clears the three flags so the next call starts from none.
       if (ringing && !offhook && idle) {

            spMCEditor.clear();
            spMCEditor.commit();
        }


    }
}
