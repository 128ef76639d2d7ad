package com.callelin.flashoncall;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Blinks the torch a set number of times for each received SMS.
 */
public class SmsReceived_Service extends Service {
	Camera camera;

	Parameters p;
	public boolean isFlashOn;

	SharedPreferences spSetting;
	SharedPreferences.Editor editor;

	int f_amount_per_sms, f_off_duration_in_ms, f_on_duration_in_ms;

	public static volatile Thread t;

	@Override
	public void onCreate() {
		// The camera is opened once here and held until onDestroy; every start command runs its
		// thread on this same camera. If another app holds it, this SMS gets no flash.
		try{
			camera = Camera.open();
			p = camera.getParameters();
		}catch(RuntimeException e){
			e.printStackTrace();
		}
		spSetting= getSharedPreferences("SP_MY_SETTING", Context.MODE_PRIVATE);
		editor=spSetting.edit();
		editor.apply();
		isFlashOn = false;
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(camera==null){
			stopSelf();
			return START_NOT_STICKY;
		}
		t= new Thread(new BlinkFlashLight());
		t.start();
		return START_STICKY;
	}
	private void do_flash_off(){
		if(isFlashOn){
			p.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(p);
			isFlashOn = false;
		}

	}
	private void do_flash_on(){
		if (!isFlashOn) {
			p.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(p);
			isFlashOn = true;
		}
	}

	@Override
	public void onDestroy() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}

		super.onDestroy();
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class BlinkFlashLight implements Runnable{
		@Override
		public void run() {
			f_amount_per_sms = spSetting.getInt("sb5_Progress", 3);
			// A stored count of 0 still gives one blink.
			if (f_amount_per_sms == 0) {
				f_amount_per_sms++;
			}
			f_off_duration_in_ms = spSetting.getInt("sb6_Progress", 500);
			// Both durations have a floor of 50 ms, e.g. a stored 20 becomes 50.
			if (f_off_duration_in_ms <= 50) {
				f_off_duration_in_ms = 50;
			}
			f_on_duration_in_ms = spSetting.getInt("sb7_Progress", 500);
			if (f_on_duration_in_ms <= 50) {
				f_on_duration_in_ms = 50;
			}

			camera.startPreview();
			// stop blinking as soon as a call comes in, or a later SMS starts its own thread
			for(int i=0;i<f_amount_per_sms&&!IncomingCall_Broadcast.callstate&&t==Thread.currentThread();i++){
				// A failed setParameters is only logged, so the loop keeps its timing and still
				// runs the off step.
				try{
					p.setFlashMode(Parameters.FLASH_MODE_TORCH);
					camera.setParameters(p);
				}catch(Exception e){
					e.printStackTrace();
				}
				try {
					Thread.sleep(f_on_duration_in_ms);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				try{
				p.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera.setParameters(p);
				}catch(Exception e){
					e.printStackTrace();
				}
				try {
					Thread.sleep(f_off_duration_in_ms);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Stopping the service leads to onDestroy, which releases the camera, so only the latest
			// thread does it.
			if(t==Thread.currentThread())
				stopSelf();
		}
	}
}
