/*
 * Checks the home screen that FirstActivity builds: its styling and banner, the permission overlay
 * fragment tagged "per_frag" with its snackbar prompts, the buttons that open other screens or
 * store pages, and pressing back twice to quit. Tests grant permissions on the shadow application
 * and deliver a result array through onRequestPermissionsResult with request code 23; the overlay
 * is expected to leave only once all three permissions are granted. Before any view lookup,
 * settle() runs the main looper's delayed tasks, so that posted prompts appear and replaced
 * snackbars finish leaving.
 */
package com.callelin.flashoncall;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECEIVE_SMS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.facebook.ads.AdView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * These are the three permissions the overlay requests, in the order the request is asserted
     * to carry them.
     */
    private static final String[] PERMISSIONS = {CAMERA, READ_PHONE_STATE, RECEIVE_SMS};
    /**
     * -1 is PackageManager.PERMISSION_DENIED for each permission, and 0 in the other arrays is
     * PERMISSION_GRANTED.
     */
    private static final int[] DENIED = {-1, -1, -1};
    private final Application app = RuntimeEnvironment.getApplication();

    private FirstActivity openHome() {
        // setup() takes the activity through create, start and resume; with nothing granted this
        // shows the overlay.
        return Robolectric.buildActivity(FirstActivity.class).setup().get();
    }

    /** Shows what is posted, and lets a replaced snackbar finish leaving. */
    private static void settle() {
        // Runs tasks due within the next 5 seconds of looper time.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    private static View shown(FirstActivity home, String text) {
        settle();
        // Returns null when no view with that text is shown, which tests use to assert that a
        // prompt is absent.
        return Views.withText(home.getWindow().getDecorView(), text);
    }

    @Test
    public void applicationLogsActivationOnStart() {
        assertTrue(app instanceof FacebookAnalytics);
        // On start the application logs an app activation for this package as the first entry
        // under the "AppEventsLogger" tag.
        assertEquals("activateApp com.callelin.flashoncall",
                ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
    }

    @Test
    public void launcherOpensHomeScreen() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FirstActivity.class.getName(), launch.getComponent().getClassName());
        // With all permissions granted before launch, neither the overlay nor its prompt appears.
        shadowOf(app).grantPermissions(PERMISSIONS);

        FirstActivity home = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();

        assertEquals(Color.parseColor("#e03496"), home.getWindow().getStatusBarColor());
        // The version label uses a custom typeface rather than the default one.
        assertNotEquals(Typeface.DEFAULT, ((TextView) home.findViewById(R.id.app_ver)).getTypeface());
        ViewGroup banner = home.findViewById(R.id.banner_ad_front_activity);
        // The banner container holds the ad view as its first child.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("per_frag"));
        assertNull(shown(home, "Allow Permissions"));
    }

    @Test
    public void overlayAsksForPermissionsUntilAllAreGranted() {
        FirstActivity home = openHome();
        // Starting without permissions shows this toast and adds the overlay.
        assertEquals("This App has has no Permissions", ShadowToast.getTextOfLatestToast());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("per_frag"));
        assertNotNull(shown(home, "Allow Permissions"));

        // ALLOW requests all three permissions with request code 23.
        shown(home, "ALLOW").performClick();
        PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(23, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        // one permission alone is not enough
        shadowOf(app).grantPermissions(CAMERA, READ_PHONE_STATE);
        // Only the third result is denied, and the overlay still stays.
        home.onRequestPermissionsResult(23, PERMISSIONS, new int[]{0, 0, -1});
        settle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("per_frag"));

        shadowOf(app).grantPermissions(RECEIVE_SMS);
        home.onRequestPermissionsResult(23, PERMISSIONS, new int[]{0, 0, 0});
        settle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("per_frag"));
    }

    @Test
    public void overlayLeavesAfterARotation() {
        // recreate() simulates a rotation, and the result then goes to the new instance, which
        // must be left with no fragment at all.
        ActivityController<FirstActivity> rotated = Robolectric.buildActivity(FirstActivity.class).setup().recreate();
        shadowOf(app).grantPermissions(PERMISSIONS);
        rotated.get().onRequestPermissionsResult(23, PERMISSIONS, new int[]{0, 0, 0});
        settle();
        assertTrue(rotated.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void denialWithRationaleAsksAgain() {
        FirstActivity home = openHome();
        shown(home, "ALLOW").performClick();
        // Once the request has been sent, the ALLOW prompt is gone.
        assertNull(shown(home, "ALLOW"));

        // With a rationale to show for RECEIVE_SMS, a full denial brings back the ALLOW prompt
        // rather than SETTING.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(RECEIVE_SMS, true);
        home.onRequestPermissionsResult(23, PERMISSIONS, DENIED);

        assertNotNull(shown(home, "Allow Permissions"));
        assertNull(shown(home, "SETTING"));
        shown(home, "ALLOW").performClick();
        assertArrayEquals(PERMISSIONS, shadowOf(home).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void denialForGoodOpensAppDetails() {
        FirstActivity home = openHome();
        // With no rationale, a denial shows the SETTING prompt, which opens the app-details
        // settings screen for this package.
        home.onRequestPermissionsResult(23, PERMISSIONS, DENIED);

        assertNotNull(shown(home, "Click on Setting button and enable permissions"));
        shown(home, "SETTING").performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.callelin.flashoncall", details.getDataString());
    }

    @Test
    public void restartChecksPermissionsAgain() {
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).setup();
        FirstActivity home = controller.get();
        // Each full stop and restart checks the permissions again; with none granted, the
        // restarted screen shows the SETTING prompt.
        controller.pause().stop().restart().start().resume();
        assertNotNull(shown(home, "SETTING"));

        shadowOf(app).grantPermissions(PERMISSIONS);
        // After the grant, the next restart cycle removes the overlay.
        controller.pause().stop().restart().start().resume();
        settle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("per_frag"));
    }

    @Test
    public void homeButtonsOpenScreensAndBackTwiceQuits() {
        FirstActivity home = openHome();
        home.findViewById(R.id.img_btn_setting).performClick();
        assertEquals(My_setting.class.getName(), Views.startedClass(home));
        home.findViewById(R.id.img_btn_profile).performClick();
        assertEquals(ModeActivity.class.getName(), Views.startedClass(home));

        // The first back press only shows a toast and leaves the activity running, and the second
        // press finishes it.
        home.onBackPressed();
        assertEquals("Press back again to quit from app", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void storeLinksOpenWithANetworkOnly() {
        FirstActivity home = openHome();
        home.findViewById(R.id.img_btn_more_apps).performClick();
        // The store buttons open market URIs, and share wraps a send intent in a chooser whose
        // subject is "Flash on Call".
        assertEquals("market://search?q=pub:Galaxy Apps Studio",
                shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.img_btn_rateus).performClick();
        assertEquals("market://details?id=com.callelin.flashoncall",
                shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.img_btn_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.callelin.flashoncall",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Flash on Call", send.getStringExtra(Intent.EXTRA_SUBJECT));

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes each of the three buttons start nothing and show a toast
        // beginning "No ", and reset() clears the toast so each loop iteration checks its own.
        shadowOf(network).setActiveNetworkInfo(null);
        for (int id : new int[]{R.id.img_btn_more_apps, R.id.img_btn_rateus, R.id.img_btn_share}) {
            home.findViewById(id).performClick();
            assertNull(shadowOf(home).getNextStartedActivity());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No "));
            ShadowToast.reset();
        }
    }
}
