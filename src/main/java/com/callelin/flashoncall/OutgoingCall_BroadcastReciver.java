/*
 * Decides on each broadcast whether to start OutgoingCall_Service, based on settings in
 * "SP_MY_SETTING". It first clears the ocStoponIdeal key and stops SmsReceived_Service, then
 * starts the outgoing service only when the call switch and outgoing checkbox are both on and the
 * current ringer mode's entry allows it.
 */
package com.callelin.flashoncall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

public class OutgoingCall_BroadcastReciver extends BroadcastReceiver {
    AudioManager checkprofile;
    boolean  b_cb_outgoing_call, b_switch_call;
    SharedPreferences spSetting;
    SharedPreferences.Editor editor;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        checkprofile = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        spSetting = context.getSharedPreferences("SP_MY_SETTING", Context.MODE_PRIVATE);
        editor = spSetting.edit();
        // Cleared first, since OutgoingCall_Service ends its blink loop whenever this key is true.
        editor.putBoolean("ocStoponIdeal",false);
        editor.commit();

        // The defaults match the settings screen (outgoing off, call switch on), so with nothing
        // stored no service starts.
        b_cb_outgoing_call = spSetting.getBoolean("b_cb_outgoing_call",false);
        b_switch_call = spSetting.getBoolean("b_switch_call",true);
        context.stopService(new Intent(context, SmsReceived_Service.class));

        if(b_switch_call && b_cb_outgoing_call)
        {
            Intent ocService = new Intent(context,OutgoingCall_Service.class);
            switch (checkprofile.getRingerMode())
            {
                case AudioManager.RINGER_MODE_SILENT:
                {
                    // Per-mode keys are the ringer constant as a decimal string, e.g. "2" for
                    // RINGER_MODE_NORMAL, and a missing key counts as allowed; any other ringer
                    // value matches no case and starts nothing.
                    if (spSetting.getBoolean(AudioManager.RINGER_MODE_SILENT + "", true))
                        context.startService(ocService);
                    break;
                }
                case AudioManager.RINGER_MODE_VIBRATE:
                {
                    if (spSetting.getBoolean(AudioManager.RINGER_MODE_VIBRATE + "", true))
                        context.startService(ocService);
                    break;
                }
                case AudioManager.RINGER_MODE_NORMAL:
                {
                    if (spSetting.getBoolean(AudioManager.RINGER_MODE_NORMAL + "", true))
                        context.startService(ocService);
                    break;
                }

            }// End switch case
        }


    }// end of onReceive
}
