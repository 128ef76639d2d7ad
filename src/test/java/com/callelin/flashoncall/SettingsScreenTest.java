/*
 * Drives the settings screen the way a user would, under Robolectric. Each test opens the screen
 * from the home screen's button, changes sliders, switches and test buttons, and then checks three
 * things: the visible labels, the values stored in the shared preference file, and what a fresh
 * visit reads back. The flash tests record torch mode changes through FlashModes and check that
 * the static worker threads and camera of FlashTest are released after each stop.
 */
package com.callelin.flashoncall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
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
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * The same preference file the screen writes to, read back here to check what each action
     * saved.
     */
    private final SharedPreferences settings = RuntimeEnvironment.getApplication()
            .getSharedPreferences("SP_MY_SETTING", Context.MODE_PRIVATE);

    /** Opens the settings as the home screen's button does. */
    private static ActivityController<My_setting> openSettings() {
        // setup() takes the activity through create, start and resume, so its button is live and
        // can be clicked.
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        home.findViewById(R.id.img_btn_setting).performClick();
        // Building the settings activity from the intent the home screen actually started means
        // any extras that screen adds also reach it here.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(My_setting.class, intent).setup();
    }

    private static void release(SeekBar bar, int progress) {
        // setProgress alone does not mimic lifting a finger; the saved-value checks depend on also
        // calling onStopTrackingTouch on the registered listener.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static String text(My_setting screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void slidersShowAndSaveTheirValues() {
        My_setting screen = openSettings().get();
        int[][] sliders = {
                {R.id.sb_ic_f_off_delay, R.id.tv_ic_f_off_delay_heading},
                {R.id.sb_ic_f_on_delay, R.id.tv_ic_f_on_delay_heading},
                {R.id.sb_oc_f_off_delay, R.id.tv_oc_f_off_delay_heading},
                {R.id.sb_oc_f_on_delay, R.id.tv_oc_f_on_delay_heading},
                {R.id.sb_msg_f_off_delay, R.id.tv_sms_f_off_delay_heading},
                {R.id.sb_msg_f_on_delay, R.id.tv_sms_f_on_delay_heading}};
        // Keys are in the same order as the sliders above and are used with their mixed spelling
        // as they stand.
        String[] keys = {"val_sb1_progress", "val_sb2_Progress", "val_sb3_Progress",
                "val_sb4_Progress", "sb6_Progress", "sb7_Progress"};
        for (int i = 0; i < keys.length; i++) {
            // Each heading starts at the 500 ms default. Then, for example, i = 1 moves the
            // incoming-call on-delay bar to 701, its heading reads "701 ms" and val_sb2_Progress
            // holds 701.
            assertEquals("500 ms", text(screen, sliders[i][1]));
            release(screen.findViewById(sliders[i][0]), 700 + i);
            assertEquals((700 + i) + " ms", text(screen, sliders[i][1]));
            assertEquals(700 + i, settings.getInt(keys[i], 0));
        }

        assertEquals("3 Times", text(screen, R.id.tv_sms_blink_amount));
        release(screen.findViewById(R.id.sb_msg_blink_amount), 7);
        assertEquals("7 Times", text(screen, R.id.tv_sms_blink_amount));
        assertEquals(7, settings.getInt("sb5_Progress", 0));
        // a blink amount of 0 is saved as 1
        release(screen.findViewById(R.id.sb_msg_blink_amount), 0);
        assertEquals("0 Times", text(screen, R.id.tv_sms_blink_amount));
        assertEquals(1, settings.getInt("sb5_Progress", 0));

        // A new visit shows the 701 stored by the loop, so headings are filled from the saved
        // values and not from defaults.
        My_setting reopened = openSettings().get();
        assertEquals("701 ms", text(reopened, R.id.tv_ic_f_on_delay_heading));
    }

    @Test
    public void callSwitchEnablesCallBoxesAndChoicesAreKept() {
        My_setting screen = openSettings().get();
        CompoundButton callSwitch = screen.findViewById(R.id.swct_call);
        CompoundButton incoming = screen.findViewById(R.id.cb_incoming_call);
        CompoundButton outgoing = screen.findViewById(R.id.cb_outgoing_call);
        // Defaults on a first visit: the call switch is on, incoming is checked and outgoing is
        // not, and both boxes are usable.
        assertTrue(callSwitch.isChecked() && incoming.isChecked() && !outgoing.isChecked());
        assertTrue(incoming.isEnabled() && outgoing.isEnabled());

        outgoing.performClick();
        incoming.performClick();
        callSwitch.performClick();
        ((CompoundButton) screen.findViewById(R.id.swct_msg)).performClick();
        // With the call switch off, both call boxes turn disabled even though their checked states
        // were kept.
        assertFalse(incoming.isEnabled() || outgoing.isEnabled());
        // A TreeMap sorts the keys and subMap("b", "c") keeps only keys starting with "b", so the
        // expected string does not depend on hash order or on other saved keys.
        assertEquals("{b_cb_incoming_call=false, b_cb_outgoing_call=true, b_switch_call=false, b_switch_sms=false}",
                String.valueOf(new TreeMap<>(settings.getAll()).subMap("b", "c")));

        My_setting reopened = openSettings().get();
        assertFalse(((CompoundButton) reopened.findViewById(R.id.swct_call)).isChecked());
        assertFalse(((CompoundButton) reopened.findViewById(R.id.swct_msg)).isChecked());
        assertFalse(((CompoundButton) reopened.findViewById(R.id.cb_incoming_call)).isChecked());
        assertTrue(((CompoundButton) reopened.findViewById(R.id.cb_outgoing_call)).isChecked());
        // The disabled state comes back on a new visit because the switch was saved as off.
        assertFalse(reopened.findViewById(R.id.cb_outgoing_call).isEnabled());

        ((CompoundButton) reopened.findViewById(R.id.swct_call)).performClick();
        // Turning the switch back on both re-enables the boxes and saves the new state.
        assertTrue(reopened.findViewById(R.id.cb_outgoing_call).isEnabled());
        assertTrue(settings.getBoolean("b_switch_call", false));
    }

    @Test
    public void eachTestButtonBlinksItsPatternUntilStop() throws Exception {
        // saved on times past the 500 ms default, off times at the floor
        settings.edit().putInt("val_sb2_Progress", 600).putInt("val_sb4_Progress", 600)
                .putInt("sb7_Progress", 600).putInt("val_sb1_progress", 0)
                .putInt("val_sb3_Progress", 0).putInt("sb6_Progress", 0).commit();
        My_setting screen = openSettings().get();
        int[] buttons = {R.id.incomingCallTest, R.id.outgoingCallTest, R.id.smsTest};
        String[] flags = {"isIC_Test_ThreadRunning", "isOC_Test_ThreadRunning", "isSms_Test_ThreadRunning"};
        for (int b = 0; b < buttons.length; b++) {
            FlashModes flash = FlashModes.watch();
            Button button = screen.findViewById(buttons[b]);
            button.performClick();
            assertEquals("STOP", button.getText().toString());
            assertTrue(settings.getBoolean(flags[b], false));
            // Index 0, 1 and 2 map to the incoming, outgoing and message worker threads, in the
            // same order as buttons and flags.
            Thread worker = b == 0 ? FlashTest.t_incomingTest : b == 1 ? FlashTest.t_outgoingTest : FlashTest.t_msgTest;

            // the other two buttons do nothing meanwhile
            for (int other : buttons) {
                if (other != buttons[b]) {
                    screen.findViewById(other).performClick();
                    assertEquals("TEST", ((Button) screen.findViewById(other)).getText().toString());
                }
            }
            // Waits for the first three recorded mode changes: on, off, then on again.
            flash.await(3);
            assertEquals(Arrays.asList("torch", "off", "torch"), flash.modes().subList(0, 3));
            // The on phase lasts at least the saved 600 ms. The off phase is at least 50 ms even
            // though 0 was saved.
            assertTrue("on " + flash.phase(0), flash.phase(0) >= 600);
            assertTrue("off " + flash.phase(1), flash.phase(1) >= 50);

            button.performClick();
            assertEquals("TEST", button.getText().toString());
            // The worker is given up to five seconds to notice the stop and exit.
            worker.join(5000);
            assertFalse(worker.isAlive());
            assertNull(FlashTest.camera);
            assertEquals("off", flash.modes().get(flash.modes().size() - 1));
            assertFalse(settings.getBoolean(flags[b], true));
            // Both the running flag and dothreadCancel are cleared once the worker ends, so the
            // next button can start.
            assertFalse(settings.getBoolean("dothreadCancel", true));
        }
    }

    @Test
    public void leavingTheScreenStopsARunningTest() throws Exception {
        FlashModes flash = FlashModes.watch();
        ActivityController<My_setting> controller = openSettings();
        controller.get().findViewById(R.id.smsTest).performClick();
        flash.await(1);

        // Ending the activity's lifecycle alone, with no stop click, must end the running worker
        // and free the camera.
        controller.pause().stop().destroy();
        FlashTest.t_msgTest.join(5000);
        assertFalse(FlashTest.t_msgTest.isAlive());
        assertNull(FlashTest.camera);
        assertFalse(settings.getBoolean("isSms_Test_ThreadRunning", true));

        // the next visit starts unlocked
        My_setting again = openSettings().get();
        again.findViewById(R.id.incomingCallTest).performClick();
        assertEquals("STOP", ((Button) again.findViewById(R.id.incomingCallTest)).getText().toString());
        // Stopping and joining here keeps this worker from outliving the test.
        again.findViewById(R.id.incomingCallTest).performClick();
        FlashTest.t_incomingTest.join(5000);
    }
}
