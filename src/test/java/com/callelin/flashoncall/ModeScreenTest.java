/*
 * Checks the profile-mode screen, where each ringer mode has a checkbox saved in "SP_MY_SETTING"
 * under the key "0" for silent, "1" for vibrate and "2" for normal. Ticking a box saves true at
 * once. Unticking only opens a confirmation dialog: its positive button unchecks the box and saves
 * false, while the negative button or cancelling leaves the box checked and the value true.
 * openModes reaches ModeActivity through the intent that the home screen's profile button starts,
 * not by building it directly.
 */
package com.callelin.flashoncall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ModeScreenTest {
    private final SharedPreferences settings = RuntimeEnvironment.getApplication()
            .getSharedPreferences("SP_MY_SETTING", Context.MODE_PRIVATE);

    /** Opens the profile modes as the home screen's button does. */
    private static ModeActivity openModes() {
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        home.findViewById(R.id.img_btn_profile).performClick();
        // Builds the screen from the intent the home button started, so it gets the same extras.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(ModeActivity.class, intent).setup().get();
    }

    /**
     * Clicking a checked box does not untick it yet; it shows a dialog whose title names the mode,
     * and the caller then picks a button from that dialog.
     */
    private static AlertDialog untick(CompoundButton box, String title) {
        box.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(Views.withText(dialog.getWindow().getDecorView(), title));
        return dialog;
    }

    @Test
    public void boxesShowTheSavedModesAndTickingSaves() {
        // Keys that were never saved count as enabled, so only vibrate starts unticked.
        settings.edit().putBoolean("1", false).commit();
        ModeActivity modes = openModes();
        CompoundButton normal = modes.findViewById(R.id.cb_normal);
        CompoundButton vibrate = modes.findViewById(R.id.cb_vibrate);
        CompoundButton silent = modes.findViewById(R.id.cb_silent);
        assertTrue(normal.isChecked() && silent.isChecked());
        assertFalse(vibrate.isChecked());
        // Opening the screen shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        vibrate.performClick();
        assertTrue(settings.getBoolean("1", false));
    }

    @Test
    public void doneDisablesTheModeAndCancelKeepsIt() {
        ModeActivity modes = openModes();
        CompoundButton normal = modes.findViewById(R.id.cb_normal);
        CompoundButton vibrate = modes.findViewById(R.id.cb_vibrate);
        CompoundButton silent = modes.findViewById(R.id.cb_silent);

        untick(silent, "Disable : Silent Mode").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's click handling and dismissal before the box is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(silent.isChecked());
        assertFalse(settings.getBoolean("0", true));

        // The stored value is read with a default of true, so this only proves that Cancel wrote
        // no false.
        untick(normal, "Disable : Normal Mode").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(normal.isChecked());
        assertTrue(settings.getBoolean("2", true));

        // Cancelling the dialog behaves like the negative button.
        untick(vibrate, "Disable : Vibrate Mode").cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(vibrate.isChecked());
        assertTrue(settings.getBoolean("1", true));
    }
}
