/*
 * Blinks the camera flash a number of times given by the starting intent, on a background thread,
 * then releases the camera. onStartCommand opens the camera, reads the "indication", "inc_amount"
 * and "inc_blink" extras into fields, and starts a FlashThread that picks a pattern from them. The
 * service, the thread and startF/stopF share the camera and parameters fields. onDestroy clears
 * isRunning, which ends the until-stopped loop and cuts the counted call loop short. Each blink
 * turns torch on then straight off, followed by a sleep of 2+delayTime*10 ms.
 */
package com.callelin.flashoncall;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.IBinder;

public class OutgoingService extends Service {
	public static boolean outgoingFlag=false;
	Thread mThread;
	SharedPreferences spService;
	/**
	 * 0 runs the call pattern, 1 the message pattern, and any other value skips straight to
	 * releasing the camera.
	 */
	int whichOne;
	int delayTime=50;
	int flashAmount=2;
	Camera camera;
	Parameters p;
	/**
	 * onDestroy interrupts mThread only while this is true; it is false when the latest command
	 * started no thread.
	 */
	boolean threadFlag=true;
	boolean isRunning;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart after the process was killed brings no intent, so no pattern to blink.
		if(intent==null){
			threadFlag=false;
			stopSelf();
			return START_NOT_STICKY;
		}
		try{
			// Camera.open throws when the camera is held elsewhere, and then no thread is started.
			camera = Camera.open();
		}catch(Exception ex){
			threadFlag=false;
			return super.onStartCommand(intent, flags, startId);
		}
		p = camera.getParameters();
		threadFlag=true;
		isRunning=true;
		whichOne=intent.getIntExtra("indication", 1);
		spService=getSharedPreferences("flash_light", MODE_PRIVATE);
		
		// A missing extra gives one blink, and 0 is raised to 1 so at least one blink happens.
		flashAmount=intent.getIntExtra("inc_amount", 1);
		if (flashAmount==0){
			flashAmount=1;
		}
		// For example, "inc_blink" 30 gives sleeps of 2+30*10 = 302 ms after each blink.
		delayTime=intent.getIntExtra("inc_blink", 1);
		if(mThread!=null){
			mThread.interrupt();
		}
		mThread= new FlashThread(getApplicationContext());
		mThread.start();

		return START_STICKY;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning=false;
		if(threadFlag)
			mThread.interrupt();
	}

	class FlashThread extends Thread{
		
		Context context;

		public FlashThread(Context context) {
			this.context=context;
		}

		
		@Override
		public void run() {
			camera.startPreview();
				switch(whichOne){
				case 0:
					if(spService.getBoolean("till_disconnect", false)){
						tillDisconnect();
					}else{
						myCall();
					}
					break;
				case 1:
					myMessage();
					break;
				}
			// Release lets the next start or another app open the camera, and the null makes
			// startF/stopF do nothing afterwards.
			if (camera != null) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			
		}
		
		void tillDisconnect(){
			// Runs until the thread is interrupted or onDestroy clears isRunning.
			while(!isInterrupted()&&isRunning){
				startF();
				stopF();
				try {
					sleep(2+delayTime*10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		void myCall(){
			for(int i=0;i<flashAmount;i++){
				startF();
				stopF();
				try {
					sleep(2+delayTime*10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Lets onDestroy end the counted pattern after the current blink; myMessage has no
				// such check and always runs its full count.
				if(!isRunning)
					break;
			}
			stopSelf();
		}
		synchronized void myMessage(){
			for(int i=0;i<flashAmount;i++){
				startF();
				stopF();
				try {
					sleep(2+delayTime*10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			stopSelf();
		}

	}
	/**
	 * Parameters are fetched fresh on each call, and startF/stopF lock on the service so they
	 * don't interleave.
	 */
	private synchronized void startF(){
		if (camera != null) {
			p = camera.getParameters();
			p.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(p);
		}
	}
	/**
	 * Writes parameters only when the torch is on, so a repeated off costs no camera call.
	 */
	private synchronized void stopF(){
		if (camera != null) {
			p = camera.getParameters();
			if(p.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)){
				p.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera.setParameters(p);
			}
		}
	}

}
