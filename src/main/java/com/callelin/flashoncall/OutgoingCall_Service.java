/*
 * Blinks the camera torch on a background thread, using the outgoing-call off and on delays stored
 * by the settings screen. onCreate loads the delays once; each start opens the camera and launches
 * a new blink thread, and the volatile thread field marks which thread owns the camera. The loop
 * ends after 200 blinks, when ocStoponIdeal turns true in the store, or when a newer start
 * replaces the field; the owning thread then releases the camera, clears the key and stops the
 * service.
 */
package com.callelin.flashoncall;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class OutgoingCall_Service extends Service
{

   Camera camera;
   Camera.Parameters parameters;
   /**
    * Delays in milliseconds, at least 50 once onCreate has run.
    */
   int f_off_duration_in_ms, f_on_duration_in_ms;
   SharedPreferences spSetting;
   SharedPreferences.Editor editor;
   boolean ocStopOnIdle;
   /**
    * Volatile so that each blink thread sees at once when a later start on the main thread
    * replaces it.
    */
   volatile Thread thread;
   @Override
   @Nullable
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public void onCreate()
   {
      spSetting = getSharedPreferences("SP_MY_SETTING", MODE_PRIVATE);
      editor = spSetting.edit();
      f_off_duration_in_ms = spSetting.getInt("val_sb3_Progress",500);
      f_on_duration_in_ms = spSetting.getInt("val_sb4_Progress",500);

      // Floor of 50 ms: a stored 0 or 50 becomes 50, while 51 stays 51.
      if(f_off_duration_in_ms <= 50)
         f_off_duration_in_ms = 50;
      if(f_on_duration_in_ms <= 50)
         f_on_duration_in_ms = 50;
      super.onCreate();
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      // A repeated start releases the camera opened by the previous start before opening it again;
      // the earlier thread then sees the field change and exits without releasing.
      if (camera != null) {
         camera.release();
         camera = null;
      }
      try {
         if (camera == null)
            camera = Camera.open();
      } catch (RuntimeException e) {
         // Another app holds the camera: this call gets no flash.
         e.printStackTrace();
         stopSelf();
         return START_NOT_STICKY;
      }
      // Parameters are read once here and reused for every on and off switch in the loop.
      parameters = camera.getParameters();
      camera.startPreview();

      thread = new Thread(new Flashlight_blinking());
      thread.start();

      return START_STICKY;// restart the service if it gets killed
   }
   @Override
   public void onDestroy()
   {
      if (camera != null) // for resource management...
      {
         camera.release();
         camera = null;
      }
      super.onDestroy();
   }



   class Flashlight_blinking implements Runnable
   {
      @Override
      public void run()
      {
         // Each pass is one blink lasting the on delay plus the off delay; with both at the 500 ms
         // default, 200 passes take about 200 s. An interrupt during a sleep is only printed, and
         // the loop carries on.
         for (int i = 1; i <= 200 && thread == Thread.currentThread(); ++i)// blink up to 200 times
         {
            // Re-read from the store on every pass, so a true value written there stops the loop
            // before the next blink.
            ocStopOnIdle = spSetting.getBoolean("ocStoponIdeal", false);
            if (ocStopOnIdle)
               break;
            // A failure to set the flash mode is printed and skipped, so the loop keeps its timing
            // even when the camera rejects a change.
            try {
               // to turn on the torch
               parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
               camera.setParameters(parameters);
            } catch (Exception e) {
               e.printStackTrace();
            }
            try {
               Thread.sleep(f_on_duration_in_ms);// torch flashin on-time
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
            try {
               // to turn off the torch
               parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
               camera.setParameters(parameters);

            } catch (Exception e) {
               e.printStackTrace();
            }
            try {
               Thread.sleep(f_off_duration_in_ms);// torch flashin off-time
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }//for ends....

         // A later start took over the camera and the service: this older thread leaves both to it.
         if (thread != Thread.currentThread())
            return;

         if (camera != null) // release camera
            camera.release();

         // Cleared so a leftover true value cannot end the next start's loop at once.
         editor.putBoolean("ocStoponIdeal",false);
         editor.commit();
         stopSelf();
      }// end run...
   }
}
