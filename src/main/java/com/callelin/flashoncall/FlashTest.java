/*
 * Runs a flash blink test on a background thread for one of three events: incoming call, outgoing
 * call or SMS. Each start method opens the camera into static fields, loads the "SP_MY_SETTING"
 * preferences, stores a running flag there and starts a thread. On every cycle the thread rereads
 * its on and off durations from preferences, turns the torch on, sleeps, turns it off and sleeps
 * again. The loop stops when the shared "dothreadCancel" preference is true or after 100000
 * cycles, then releases the camera and clears the running flag. All state is static, so every
 * running test drives whichever camera and parameters were opened last.
 */
package com.callelin.flashoncall;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.util.Log;

public class FlashTest {
    FlashTest(Activity activity, Context context) {
        this.activity = activity;
        this.ctx = context;
    }

    Activity activity;
    Context ctx;
    static Thread t_incomingTest;
    static Thread t_outgoingTest;
    static Thread t_msgTest;
    static Camera camera;
    static Camera.Parameters p;
    /**
     * Only mirrors the preference. The threads decide to stop from the stored "dothreadCancel"
     * value, not from this field.
     */
    static boolean dothreadCancel = false;
    static SharedPreferences spSetting;
    static SharedPreferences.Editor editor;
    static boolean isIC_Test_ThreadRunning;
    static boolean isOC_Test_ThreadRunning;
    static boolean isSms_Test_ThreadRunning;

    /**
     * Applying a fresh editor with no changes writes nothing. The point is to keep one editor that
     * every later put and commit reuses.
     */
    static void getSP(Context context){
        spSetting = context.getSharedPreferences("SP_MY_SETTING", Context.MODE_PRIVATE);
        editor = spSetting.edit();
        editor.apply();
    }

    /**
     * Any held camera is released first, so the following branch always reopens it. Camera.open
     * throws a RuntimeException if the camera cannot be connected. The parameters are fetched once
     * here and reused for every flash toggle.
     */
    static void openCamera(){
        if(camera != null){
            camera.release();
            camera = null;
        }

        if (camera == null) {
            camera = Camera.open();
            p = camera.getParameters();
            camera.startPreview();
        }

    }
    
     /**
      * openCamera and getSP must run before the thread starts, because its loop uses camera, p,
      * spSetting and editor from the first cycle.
      */
     static void incomingCallFlashTest(Context context){
        openCamera();
        getSP(context);
        t_incomingTest = new Thread(new IncomingCallFlashTest());
        isIC_Test_ThreadRunning = true;
        // commit writes synchronously, so the running flag is stored before the thread begins.
        editor.putBoolean("isIC_Test_ThreadRunning",isIC_Test_ThreadRunning);
        editor.commit();
        t_incomingTest.start();
    }

      static void outgoingCallFlashTest(Context context){
        openCamera();
        getSP(context);
        t_outgoingTest = new Thread(new OutgoingCallFlashTest());
        isOC_Test_ThreadRunning = true;
        editor.putBoolean("isOC_Test_ThreadRunning",isOC_Test_ThreadRunning);
        editor.commit();
        t_outgoingTest.start();
    }

    static void smsFlashTest(Context context){
        openCamera();
        getSP(context);
        t_msgTest = new Thread(new SMSFlashTest());
        isSms_Test_ThreadRunning = true;
        editor.putBoolean("isSms_Test_ThreadRunning",isSms_Test_ThreadRunning);
        editor.commit();
        t_msgTest.start();
    }

    
    static class IncomingCallFlashTest implements Runnable{
        public void run() {

            // With the default 500 ms on and 500 ms off, one cycle takes about one second, so the
            // loop is capped at roughly 100000 seconds unless cancelled.
            for (int i = 0; i < 100000; i++) {

                int v1 = spSetting.getInt("val_sb1_progress", 500);
                int f_off_duration_in_ms;
                int f_on_duration_in_ms;

                // Each duration has a floor of 50 ms. Example: a stored 20 becomes 50, a stored 50
                // stays 50, and a stored 300 stays 300.
                if (v1 > 50) {
                    f_off_duration_in_ms = v1;
                } else {
                    f_off_duration_in_ms = 50;
                }

                int v2 = spSetting.getInt("val_sb2_Progress", 500);
                if (v2 > 50) {
                    f_on_duration_in_ms = v2;

                } else {
                    f_on_duration_in_ms = 50;
                }

                // Checked at the start of each cycle, while the torch is already off, so a stop
                // can wait up to one full on-plus-off period. Writing false back keeps the next
                // test from stopping at once.
                boolean stop = spSetting.getBoolean("dothreadCancel", false);
                if (stop) {
                    dothreadCancel = false;
                    editor.putBoolean("dothreadCancel",dothreadCancel);
                    editor.commit();
                    break;
                }

                // A failure here is only printed, and the cycle goes on with the sleep.
                try {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(p);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // on duration
                try {
                    // An interrupt is caught and ignored, so only the preference flag or the cycle
                    // limit ends the test.
                    Thread.sleep(f_on_duration_in_ms);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }

                try {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(p);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // off duration
                try {
                    Thread.sleep(f_off_duration_in_ms);

                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }

                Log.i("Flash_Test","Flash light is Blinking");
            }

            // Releases the camera on both exit paths: after a cancel or after the cycle limit.
            if (camera != null) {
                camera.release();
                camera = null;
            }

            isIC_Test_ThreadRunning = false;
            editor.putBoolean("isIC_Test_ThreadRunning",isIC_Test_ThreadRunning);
            editor.commit();
        }
    }

    /**
     * Same cycle as the incoming test, but it reads the sb3 and sb4 durations and writes no log
     * line per blink.
     */
    static class OutgoingCallFlashTest implements Runnable{

        public void run() {

            for (int i = 0; i < 100000; i++) {

                int v1 = spSetting.getInt("val_sb3_Progress", 500);
                int f_off_duration_in_ms;
                int f_on_duration_in_ms;

                if (v1 > 50) {
                    f_off_duration_in_ms = v1;
                } else {
                    f_off_duration_in_ms = 50;
                }

                int v2 = spSetting.getInt("val_sb4_Progress", 500);

                if (v2 > 50) {
                    f_on_duration_in_ms = v2;
                } else {
                    f_on_duration_in_ms = 50;

                }

                boolean stop = spSetting.getBoolean("dothreadCancel", false);

                if (stop) {
                    dothreadCancel = false;
                    editor.putBoolean("dothreadCancel",dothreadCancel);
                    editor.commit();

                    break;

                }


                try {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(p);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(f_on_duration_in_ms);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }

                try {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(p);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    Thread.sleep(f_off_duration_in_ms);

                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }

            if (camera != null) {

                camera.release();
                camera = null;
            }

            isOC_Test_ThreadRunning = false;
            editor.putBoolean("isOC_Test_ThreadRunning",isOC_Test_ThreadRunning);
            editor.commit();

        }
    }

    /**
     * Same cycle again, with durations from the "sb6_Progress" and "sb7_Progress" keys and its own
     * running flag.
     */
    static class SMSFlashTest implements Runnable{

        public void run() {


            for (int i = 0; i < 100000; i++) {

                int v1 = spSetting.getInt("sb6_Progress", 500);
                int f_off_duration_in_ms;
                int f_on_duration_in_ms;

                if (v1 > 50) {
                    f_off_duration_in_ms = v1;
                } else {
                    f_off_duration_in_ms = 50;
                }

                int v2 = spSetting.getInt("sb7_Progress", 500);

                if (v2 > 50) {
                    f_on_duration_in_ms = v2;
                } else {
                    f_on_duration_in_ms = 50;

                }

                boolean stop = spSetting.getBoolean("dothreadCancel", false);

                if (stop) {
                    dothreadCancel = false;
                    editor.putBoolean("dothreadCancel",dothreadCancel);
                    editor.commit();

                    break;

                }


                try {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(p);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(f_on_duration_in_ms);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }

                try {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(p);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    Thread.sleep(f_off_duration_in_ms);

                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }

            if (camera != null) {

                camera.release();
                camera = null;
            }

            isSms_Test_ThreadRunning = false;
            editor.putBoolean("isSms_Test_ThreadRunning",isSms_Test_ThreadRunning);
            editor.commit();


        }
    }
}
