/*
 * On each broadcast it receives, starts SmsReceived_Service to blink the flash unless
 * "Checkforsms" is set or "b_switch_sms" is cleared in the "SP_MY_SETTING" preferences. The
 * current ringer mode then decides through its own boolean preference, which defaults to true.
 */
package com.callelin.flashoncall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

public class SmsReceived_Broadcast extends BroadcastReceiver {
	AudioManager checkprofile;
	boolean Checkforsms;
	boolean b_switch_sms;
	SharedPreferences spSetting;
	@Override
	public void onReceive(Context context, Intent intent) {
		spSetting= context.getSharedPreferences("SP_MY_SETTING", Context.MODE_PRIVATE);
		Checkforsms=spSetting.getBoolean("Checkforsms", false);
		b_switch_sms=spSetting.getBoolean("b_switch_sms", true);
		checkprofile=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// With nothing saved, Checkforsms is false and b_switch_sms true, so the service starts in
		// normal, silent or vibrate mode.
		if(!Checkforsms&&b_switch_sms){
			Intent smsIntent = new Intent(context, SmsReceived_Service.class);
			// each ringer mode is enabled by the preference keyed with its numeric value
			switch(checkprofile.getRingerMode()){
			case AudioManager.RINGER_MODE_NORMAL:
				if(spSetting.getBoolean(AudioManager.RINGER_MODE_NORMAL + "", true))
					context.startService(smsIntent);
				break;
			case AudioManager.RINGER_MODE_SILENT:
				if(spSetting.getBoolean(AudioManager.RINGER_MODE_SILENT + "", true))
					context.startService(smsIntent);
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				if(spSetting.getBoolean(AudioManager.RINGER_MODE_VIBRATE + "", true))
					context.startService(smsIntent);
				break;
			}
		}
	}
}
