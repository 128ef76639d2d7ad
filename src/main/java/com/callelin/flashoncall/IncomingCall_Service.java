package com.callelin.flashoncall;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.IBinder;

public class IncomingCall_Service extends Service {
    public static boolean isServiceRunning = false;
    public static boolean isFlash_Thread_Running = false;
    public static volatile Thread t;
    Camera camera;
    Camera.Parameters cameraParameters;
    public boolean isFlashOn;
    SharedPreferences spSetting;
    SharedPreferences.Editor editor;
    int f_off_duration_in_ms;
    int f_on_duration_in_ms;

    public IncomingCall_Service() {
    }

    @Override
    public void onCreate() {
        // The camera is held from here until onDestroy releases it. If another app holds it, this
        // call gets no flash.
        try {
            camera = Camera.open();
            cameraParameters = camera.getParameters();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        spSetting = getSharedPreferences("SP_MY_SETTING", MODE_PRIVATE);
        editor = spSetting.edit();
        isFlashOn = false;
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (camera == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Each start command creates a new thread; t refers only to the latest one.
        t = new Thread(new BlinkFlashLight());
        t.start();
        isServiceRunning = true;
        isFlash_Thread_Running = true;
        return START_STICKY;
    }

    class BlinkFlashLight implements Runnable {
        public void run() {

            // Durations are read at the start of every blink run, so slider changes apply from the
            // next call.
            f_off_duration_in_ms = spSetting.getInt("val_sb1_progress", 500);
            if (f_off_duration_in_ms <= 50) {
                f_off_duration_in_ms = 50;
            } //at least 50 ms, otherwise the flash would not visibly blink

            f_on_duration_in_ms = spSetting.getInt("val_sb2_Progress", 500);
            if (f_on_duration_in_ms <= 50) {
                f_on_duration_in_ms = 50;
            } //at least 50 ms, otherwise the flash would not visibly blink

            camera.startPreview();
            // At most 250 on/off cycles: with both durations at 500 ms that is about 250 s.
            // callstate is checked once per cycle, so blinking can outlast the call by one on plus
            // off period.
            // A later start command runs its own thread on this camera, and this one ends.
            for (int i = 0; (i < 250) && (IncomingCall_Broadcast.callstate) && t == Thread.currentThread(); i++) // loop only while the incoming call lasts
            {
                try {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);//on
                    camera.setParameters(cameraParameters);
                } catch (Exception e) {
                    // if another application using current flash so we can't access flash light i.e catched here
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(f_on_duration_in_ms);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Each cycle ends with the torch set off, so the loop exits with the flash off
                // unless that call failed.
                try {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(cameraParameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(f_off_duration_in_ms);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }//end of for
        }
    }//end of BlinkFlashLight




    private void do_flash_off() {
        // The blink loop never updates isFlashOn, so this flag only reflects calls made through
        // these two methods.
        if (isFlashOn) {
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParameters);
            isFlashOn = false;
        }
    }

    private void do_flash_on() {
        if (!isFlashOn) {
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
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

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
