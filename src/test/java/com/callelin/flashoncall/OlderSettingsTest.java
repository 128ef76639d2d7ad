/*
 * Checks SettingActivity, a settings screen backed by the "flash_light" preferences, and
 * OutgoingService, which blinks a pattern taken from its start intent. The screen shows its slider
 * values in labels, enables its boxes and sliders from its two switches, and saves every change.
 * Releasing a slider also previews the blinking through the AsyncTask in its field ut, and
 * touching a slider again stops that preview. The service blinks on mThread and stops itself after
 * the given count unless "till_disconnect" is set; destroying it ends the thread and leaves the
 * camera field null.
 */
package com.callelin.flashoncall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.Arrays;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class OlderSettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The file starts empty in each test, so the screen shows its default values.
     */
    private final SharedPreferences flashLight = app.getSharedPreferences("flash_light", Context.MODE_PRIVATE);

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String text(SettingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheSavedValues() {
        SettingActivity screen = open();
        // The defaults are 30 incoming flashes, 5 blinks per message and 30 on the outgoing blink
        // slider; the incoming box and the message slider stay disabled until their switches are
        // on.
        assertEquals("Flashes Amount ( 30 )", text(screen, R.id.textView3));
        assertEquals("Blink per msg ( 5 )", text(screen, R.id.textView10));
        assertEquals(30, ((SeekBar) screen.findViewById(R.id.sb_outgoing_blink)).getProgress());
        assertFalse(screen.findViewById(R.id.cb_incoming).isEnabled());
        assertFalse(screen.findViewById(R.id.sb_msg_blink).isEnabled());

        // A stored amount of 0 is labelled 1, and turning on the message switch enables its
        // slider.
        flashLight.edit().putInt("outgoing_amount_progress", 0).putBoolean("switch_msg", true).commit();
        screen = open();
        assertEquals("Flashes Amount ( 1 )", text(screen, R.id.textView6));
        assertTrue(((CompoundButton) screen.findViewById(R.id.swct_msg)).isChecked());
        assertTrue(screen.findViewById(R.id.sb_msg_blink).isEnabled());
    }

    @Test
    public void switchesTickAndEnableBoxesAndAllIsSaved() {
        SettingActivity screen = open();
        CompoundButton incoming = screen.findViewById(R.id.cb_incoming);
        CompoundButton outgoing = screen.findViewById(R.id.cb_outgoing);
        screen.findViewById(R.id.swct_call).performClick();
        screen.findViewById(R.id.swct_msg).performClick();
        assertTrue(incoming.isChecked() && incoming.isEnabled() && outgoing.isChecked());
        assertTrue(screen.findViewById(R.id.sb_incoming_blink).isEnabled());
        assertTrue(screen.findViewById(R.id.sb_outgoing_amount).isEnabled());
        assertTrue(screen.findViewById(R.id.sb_msg_blink).isEnabled());
        // Turning on both switches saves exactly these four booleans; the TreeMap sorts the keys
        // so the string is stable.
        assertEquals("{incoming_call=true, outgoing_call=true, switch_call=true, switch_msg=true}",
                String.valueOf(new TreeMap<>(flashLight.getAll())));

        // Unticking outgoing disables its blink slider and saves false.
        outgoing.performClick();
        assertFalse(screen.findViewById(R.id.sb_outgoing_blink).isEnabled());
        assertFalse(flashLight.getBoolean("outgoing_call", true));

        // Turning the call switch off unticks and disables both boxes and saves false for the
        // switch and for incoming.
        screen.findViewById(R.id.swct_call).performClick();
        assertFalse(incoming.isChecked() || incoming.isEnabled() || outgoing.isEnabled());
        assertFalse(flashLight.getBoolean("switch_call", true) || flashLight.getBoolean("incoming_call", true));
    }

    @Test
    public void releasingASliderSavesItAndPreviewsTheFlash() throws Exception {
        // A blink progress of 5 makes each phase wait 2 + 5 × 10 = 52 ms, which the phase checks
        // below rely on.
        flashLight.edit().putInt("incoming_blink_progress", 5).commit();
        SettingActivity screen = open();
        SeekBar amount = screen.findViewById(R.id.sb_incoming_amount);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(amount).getOnSeekBarChangeListener();
        FlashModes flash = FlashModes.watch();
        amount.setProgress(3);
        assertEquals("Flashes Amount ( 3 )", text(screen, R.id.textView3));
        // setProgress does not fire the touch callbacks, so the release is delivered directly; it
        // saves the amount and starts the preview.
        listener.onStopTrackingTouch(amount);
        assertEquals(3, flashLight.getInt("incoming_amount_progress", 0));
        AsyncTask<?, ?, ?> preview = screen.ut;
        // get() waits for the preview to finish; an amount of 3 gives three torch/off pairs.
        preview.get();
        assertEquals(Arrays.asList("torch", "off", "torch", "off", "torch", "off"), flash.modes());
        // each blink waits 2 + 5 * 10 ms
        assertTrue(flash.phase(1) >= 52 && flash.phase(3) >= 52);

        // touching a slider again stops a running preview
        flash = FlashModes.watch();
        // An amount of 100 keeps the preview running long enough to interrupt it.
        amount.setProgress(100);
        listener.onStopTrackingTouch(amount);
        flash.await(1);
        // A new touch must stop the preview: after 300 ms to settle, the next 300 ms must add no
        // changes.
        listener.onStartTrackingTouch(amount);
        Thread.sleep(300);
        int blinks = flash.changes.size();
        Thread.sleep(300);
        assertEquals(blinks, flash.changes.size());
    }

    @Test
    public void buttonsLeadToTheOtherScreens() {
        SettingActivity screen = open();
        // button1 opens ModeActivity and button2 opens FirstActivity, and back also goes home and
        // finishes the screen.
        screen.findViewById(R.id.button1).performClick();
        assertEquals(ModeActivity.class.getName(), Views.startedClass(screen));
        screen.findViewById(R.id.button2).performClick();
        assertEquals(FirstActivity.class.getName(), Views.startedClass(screen));
        Views.withText(screen.getWindow().getDecorView(), "New Settings").performClick();
        assertEquals(My_setting.class.getName(), Views.startedClass(screen));
        Views.withText(screen.getWindow().getDecorView(), "Next: Profile Modes").performClick();
        assertEquals(ModeActivity.class.getName(), Views.startedClass(screen));

        screen.onBackPressed();
        assertEquals(FirstActivity.class.getName(), Views.startedClass(screen));
        assertTrue(screen.isFinishing());
    }

    /**
     * "indication" selects the pattern (0 for a call, 1 for a message), and "inc_amount" and
     * "inc_blink" are the count and the delay setting.
     */
    private ServiceController<OutgoingService> pattern(int indication, int amount, int blink) {
        Intent intent = new Intent(app, OutgoingService.class).putExtra("indication", indication)
                .putExtra("inc_amount", amount).putExtra("inc_blink", blink);
        return Robolectric.buildService(OutgoingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void patternServiceBlinksTheGivenCountWithItsDelay() throws Exception {
        FlashModes flash = FlashModes.watch();
        // Three blinks with delay 5 give 52 ms phases, as in the preview.
        ServiceController<OutgoingService> call = pattern(0, 3, 5);
        call.get().mThread.join(5000);
        assertEquals(Arrays.asList("torch", "off", "torch", "off", "torch", "off"), flash.modes());
        assertTrue(flash.phase(1) >= 52 && flash.phase(3) >= 52);
        assertTrue(shadowOf(call.get()).isStoppedBySelf());
        // The service clears its camera itself when it stops, without being destroyed.
        assertNull(call.get().camera);

        // the message pattern; an amount of 0 still blinks once
        flash = FlashModes.watch();
        ServiceController<OutgoingService> message = pattern(1, 0, 0);
        message.get().mThread.join(5000);
        assertEquals(Arrays.asList("torch", "off"), flash.modes());
        assertTrue(shadowOf(message.get()).isStoppedBySelf());

        // a sticky restart after the process was killed brings no intent
        ServiceController<OutgoingService> restarted = Robolectric.buildService(OutgoingService.class).create();
        // onStartCommand is called directly with a null intent; the service must stop itself, and
        // destroying it leaves the camera null.
        restarted.get().onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted.get()).isStoppedBySelf());
        restarted.destroy();
        assertNull(restarted.get().camera);
    }

    @Test
    public void tillDisconnectBlinksUntilDestroyed() throws Exception {
        // With "till_disconnect" set, a count of 1 is ignored, so six changes arrive and the
        // service keeps running.
        flashLight.edit().putBoolean("till_disconnect", true).commit();
        FlashModes flash = FlashModes.watch();
        ServiceController<OutgoingService> call = pattern(0, 1, 1);
        flash.await(6);
        assertFalse(shadowOf(call.get()).isStoppedBySelf());

        // Destroying the service must end the thread within 5 s, clear the camera field and leave
        // the torch off.
        call.destroy();
        call.get().mThread.join(5000);
        assertFalse(call.get().mThread.isAlive());
        assertNull(call.get().camera);
        assertEquals("off", flash.modes().get(flash.modes().size() - 1));
    }
}
