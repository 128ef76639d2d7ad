/*
 * Drives the phone-state, outgoing-call and SMS broadcasts through Robolectric, checks which flash
 * services the receivers start or stop, and then runs those services to watch the blink pattern
 * they set on the camera. The broadcast helpers send an intent and then idle the main looper, so
 * the receivers have run before anything is asserted. run() consumes the next recorded service
 * start and builds that service from its intent, so a test must broadcast before calling it.
 * FlashModes.watch() is called before a service opens the camera so that every mode change is
 * timestamped. IncomingCall_Broadcast.callstate is static and is reset before each test.
 */
package com.callelin.flashoncall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CallFlashTest {
    /**
     * Written out as a string and passed to broadcast() to trigger the SMS receiver.
     */
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The receivers and services read this preference file, so each test writes its switches,
     * ringer-mode flags and slider values here before broadcasting.
     */
    private final SharedPreferences settings = app.getSharedPreferences("SP_MY_SETTING", Context.MODE_PRIVATE);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void noCallOn() {
        // The static flag outlives a test in the same JVM; smsDuringACallDoesNotFlash sets it to
        // true, and without this reset it would suppress SMS flashing in later tests.
        IncomingCall_Broadcast.callstate = false;
    }

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        // Idling runs the receivers that sendBroadcast queued; without it the started and stopped
        // service queues would still be empty when asserted.
        ShadowLooper.idleMainLooper();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    private String startedService() {
        Intent started = shadowOf(app).getNextStartedService();
        // Each call consumes one recorded start, and null means none is left, which lets a test
        // assert that a broadcast started nothing.
        return started == null ? null : started.getComponent().getClassName();
    }

    private String stoppedService() {
        // Works like startedService(), but on the queue of stopped services.
        Intent stopped = shadowOf(app).getNextStoppedService();
        return stopped == null ? null : stopped.getComponent().getClassName();
    }

    /** Creates and starts the service from the intent that a receiver started, as the phone does. */
    private <T extends android.app.Service> ServiceController<T> run(Class<T> service) {
        // This consumes the same queue as startedService(), so calling that helper first would
        // make this pick up a later start.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) delivers start id 1; calling startCommand(0, 2) later on the same
        // controller simulates a second start of the running service.
        return Robolectric.buildService(service, started).create().startCommand(0, 1);
    }

    @Test
    public void incomingCallBlinksWhileRinging() throws Exception {
        // The assertion below requires the torch phase (phase 0) to last at least 70 ms and the
        // off phase at least 60 ms, so "val_sb2_Progress" sets the on time and "val_sb1_progress"
        // the off time.
        settings.edit().putInt("val_sb1_progress", 60).putInt("val_sb2_Progress", 70).commit();
        FlashModes flash = FlashModes.watch();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // Ringing stops the SMS service as well as starting the incoming-call service.
        assertEquals(SmsReceived_Service.class.getName(), stoppedService());
        ServiceController<IncomingCall_Service> call = run(IncomingCall_Service.class);
        // The blinking runs on the service's own thread, so await polls every 10 ms, for up to
        // about 10 s, until three mode changes exist.
        flash.await(3);
        assertEquals(Arrays.asList("torch", "off", "torch"), flash.modes().subList(0, 3));
        assertTrue(flash.phase(0) >= 70 && flash.phase(1) >= 60);

        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals(IncomingCall_Service.class.getName(), stoppedService());
        // The static thread t has to end within 5 s of going off-hook.
        IncomingCall_Service.t.join(5000);
        assertFalse(IncomingCall_Service.t.isAlive());
        call.destroy();
        // Destroying the service releases the camera and sets the field to null, and the torch is
        // left "off".
        assertNull(call.get().camera);
        assertEquals("off", flash.modes().get(flash.modes().size() - 1));

        SharedPreferences missedCall = app.getSharedPreferences("SP_MISSED_CALL", Context.MODE_PRIVATE);
        // While the call is in progress the receiver keeps "ringing" and "offhook" flags in
        // "SP_MISSED_CALL", and going idle clears that whole file.
        assertTrue(missedCall.getBoolean("ringing", false) && missedCall.getBoolean("offhook", false));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(missedCall.getAll().isEmpty());
    }

    @Test
    public void outgoingCallBlinksUntilThePhoneIsIdle() throws Exception {
        // "ocStoponIdeal" is set to true here so that the test can show the outgoing-call receiver
        // resets it to false.
        settings.edit().putBoolean("b_cb_outgoing_call", true).putBoolean("ocStoponIdeal", true)
                .putInt("val_sb3_Progress", 60).putInt("val_sb4_Progress", 70).commit();
        FlashModes flash = FlashModes.watch();
        broadcast(Intent.ACTION_NEW_OUTGOING_CALL);
        assertEquals(SmsReceived_Service.class.getName(), stoppedService());
        assertFalse(settings.getBoolean("ocStoponIdeal", true));
        ServiceController<OutgoingCall_Service> call = run(OutgoingCall_Service.class);
        flash.await(3);
        // "val_sb4_Progress" (70) is the torch time and "val_sb3_Progress" (60) is the off time.
        assertTrue(flash.phase(0) >= 70 && flash.phase(1) >= 60);

        // a second start takes over: the first thread ends and leaves the new camera to it
        Thread first = call.get().thread;
        // A second start must end the first thread within 5 s without releasing the camera that
        // the field now holds.
        call.startCommand(0, 2);
        first.join(5000);
        assertFalse(first.isAlive());
        assertFalse(shadowOf(call.get().camera).isReleased());

        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        // Going off-hook and then idle ends outgoing blinking. The service then stops itself,
        // releases the camera and leaves the torch off, and "ocStoponIdeal" stays false.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(app.getSharedPreferences("SP_MISSED_CALL", Context.MODE_PRIVATE).getAll().isEmpty());
        call.get().thread.join(5000);
        assertFalse(call.get().thread.isAlive());
        assertTrue(shadowOf(call.get()).isStoppedBySelf());
        assertTrue(shadowOf(call.get().camera).isReleased());
        assertEquals("off", flash.modes().get(flash.modes().size() - 1));
        assertFalse(settings.getBoolean("ocStoponIdeal", true));
    }

    @Test
    public void smsBlinksTheSavedCountThenStops() throws Exception {
        // The SMS count is 2, with 70 ms on ("sb7_Progress") and 60 ms off ("sb6_Progress"), so
        // exactly four mode changes are expected.
        settings.edit().putInt("sb5_Progress", 2).putInt("sb6_Progress", 60).putInt("sb7_Progress", 70).commit();
        FlashModes flash = FlashModes.watch();
        broadcast(SMS_RECEIVED);
        ServiceController<SmsReceived_Service> sms = run(SmsReceived_Service.class);
        // The static SMS thread ends by itself once it has blinked the saved count.
        SmsReceived_Service.t.join(5000);

        // modes() returns every recorded change, so this exact list also proves that nothing
        // follows the last "off".
        assertEquals(Arrays.asList("torch", "off", "torch", "off"), flash.modes());
        assertTrue(flash.phase(0) >= 70 && flash.phase(1) >= 60);
        assertTrue(shadowOf(sms.get()).isStoppedBySelf());
        sms.destroy();
        assertNull(sms.get().camera);
    }

    @Test
    public void aSecondSmsTakesOverTheBlinking() throws Exception {
        // With 200 ms phases the first thread is still blinking when the second start arrives.
        settings.edit().putInt("sb5_Progress", 2).putInt("sb6_Progress", 200).putInt("sb7_Progress", 200).commit();
        broadcast(SMS_RECEIVED);
        ServiceController<SmsReceived_Service> sms = run(SmsReceived_Service.class);
        Thread first = SmsReceived_Service.t;
        sms.startCommand(0, 2);
        first.join(5000);
        // After the first thread ends the service must not have stopped itself, because the second
        // thread is still running; only the stopSelf at its end is expected.
        assertFalse(shadowOf(sms.get()).isStoppedBySelf());
        SmsReceived_Service.t.join(5000);
        assertTrue(shadowOf(sms.get()).isStoppedBySelf());
    }

    /** Another app holds the camera. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Makes every Camera.open throw, as when the camera is busy, and each of the three
         * services must then stop itself instead of blinking.
         */
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aBusyCameraGivesNoFlash() {
        // Enabling outgoing calls lets the outgoing receiver start its service as well.
        settings.edit().putBoolean("b_cb_outgoing_call", true).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(shadowOf(run(IncomingCall_Service.class).get()).isStoppedBySelf());
        // The phone goes idle before the outgoing broadcast, as it does after a real call.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        broadcast(Intent.ACTION_NEW_OUTGOING_CALL);
        assertTrue(shadowOf(run(OutgoingCall_Service.class).get()).isStoppedBySelf());
        broadcast(SMS_RECEIVED);
        assertTrue(shadowOf(run(SmsReceived_Service.class).get()).isStoppedBySelf());
    }

    @Test
    public void aDisabledModeOrSwitchStartsNoFlash() {
        settings.edit().putBoolean("b_cb_outgoing_call", true).commit();
        // The ringer-mode constants are 0, 1 and 2, so the per-mode keys written with
        // String.valueOf are "0", "1" and "2".
        int[] ringerModes = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE,
                AudioManager.RINGER_MODE_NORMAL};
        for (int mode : ringerModes) {
            audio.setRingerMode(mode);
            // Disabling only the current ringer mode must block all three kinds of flash.
            settings.edit().putBoolean(String.valueOf(mode), false).commit();
            phoneState(TelephonyManager.EXTRA_STATE_RINGING);
            phoneState(TelephonyManager.EXTRA_STATE_IDLE);
            broadcast(Intent.ACTION_NEW_OUTGOING_CALL);
            broadcast(SMS_RECEIVED);
            // A null here means none of the four broadcasts recorded a start.
            assertNull("mode " + mode, startedService());

            // enabled again, each of them flashes in this mode
            settings.edit().putBoolean(String.valueOf(mode), true).commit();
            // Each start is checked right after its broadcast, so every assertion consumes its own
            // entry in the queue.
            phoneState(TelephonyManager.EXTRA_STATE_RINGING);
            assertEquals(IncomingCall_Service.class.getName(), startedService());
            phoneState(TelephonyManager.EXTRA_STATE_IDLE);
            broadcast(Intent.ACTION_NEW_OUTGOING_CALL);
            assertEquals(OutgoingCall_Service.class.getName(), startedService());
            broadcast(SMS_RECEIVED);
            assertEquals(SmsReceived_Service.class.getName(), startedService());
        }

        // The arrays are paired by index; "b_switch_call" and "b_cb_incoming_call" both gate the
        // ringing start.
        String[] switches = {"b_switch_call", "b_cb_incoming_call", "b_cb_outgoing_call", "b_switch_sms"};
        String[] starts = {TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING,
                Intent.ACTION_NEW_OUTGOING_CALL, SMS_RECEIVED};
        for (int i = 0; i < switches.length; i++) {
            settings.edit().putBoolean(switches[i], false).commit();
            if (starts[i].equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                phoneState(starts[i]);
                phoneState(TelephonyManager.EXTRA_STATE_IDLE);
            } else {
                broadcast(starts[i]);
            }
            assertNull(switches[i], startedService());
            settings.edit().putBoolean(switches[i], true).commit();
        }
    }

    @Test
    public void smsDuringACallDoesNotFlash() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // Discards the incoming-call start so that the null checks below see only SMS starts.
        startedService();
        broadcast(SMS_RECEIVED);
        assertNull(startedService());
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        broadcast(SMS_RECEIVED);
        assertNull(startedService());

        // a call that rings while the service runs ends its blinking
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        // An SMS after idle queues a service start, which is then run with callstate forced to
        // true, as though a call had begun to ring mid-blink.
        broadcast(SMS_RECEIVED);
        FlashModes flash = FlashModes.watch();
        IncomingCall_Broadcast.callstate = true;
        ServiceController<SmsReceived_Service> sms = run(SmsReceived_Service.class);
        SmsReceived_Service.t.join(5000);
        // No flash mode is set at all.
        assertTrue(flash.modes().isEmpty());
        assertTrue(shadowOf(sms.get()).isStoppedBySelf());
    }

    @Test
    public void blinkPhasesLastAtLeast50Ms() throws Exception {
        // Every duration is 0 here, and each phase is still asserted to last at least 50 ms.
        settings.edit().putInt("val_sb1_progress", 0).putInt("val_sb2_Progress", 0)
                .putInt("sb5_Progress", 2).putInt("sb6_Progress", 0).putInt("sb7_Progress", 0).commit();
        FlashModes flash = FlashModes.watch();
        broadcast(SMS_RECEIVED);
        run(SmsReceived_Service.class);
        SmsReceived_Service.t.join(5000);
        // An SMS count of 2 gives four changes, so there are three phases, at indexes 0 to 2.
        for (int i = 0; i < 3; i++) {
            assertTrue("sms phase " + flash.phase(i), flash.phase(i) >= 50);
        }

        flash = FlashModes.watch();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        ServiceController<IncomingCall_Service> call = run(IncomingCall_Service.class);
        flash.await(3);
        // Going idle ends the incoming blinking before the thread is joined.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        IncomingCall_Service.t.join(5000);
        call.destroy();
        assertTrue("call phases " + flash.phase(0) + " " + flash.phase(1), flash.phase(0) >= 50 && flash.phase(1) >= 50);
    }
}
