/*
 * Home screen of the app: it wires six image buttons to handlers that open other screens or call
 * UtilityClass helpers, and it shows a banner ad. On Android 6.0 and later it checks camera,
 * phone-state and SMS-receive permissions, and if any is missing it overlays a PermissionFragment
 * whose snackbar asks for all three. The result callback and onRestart check again, then remove
 * the overlay or point the user to the system settings page. The static wholeLayoutView is set
 * only when the fragment inflates its view, and it anchors every snackbar the activity shows, so
 * the fragment's view must exist before those snackbars appear.
 */
package com.callelin.flashoncall;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

@SuppressLint("NewApi")
public class FirstActivity extends AppCompatActivity {
    ImageView img_btn_logo;
    ImageView img_btn_setting;
    ImageView img_btn_profile_mode;
    ImageView img_btn_more_apps;
    ImageView img_btn_rateus;
    ImageView img_btn_share;
    /**
     * Counts back presses since the last quit. onBackPressed only moves it between 0 and 1, and
     * nothing resets it over time, so the second press quits however late it comes.
     */
    public int backpress_count = 0;
    /**
     * A new instance is built on every onCreate, but it is attached only when no fragment with the
     * tag is already present.
     */
    PermissionFragment permissionFragment;
    /**
     * Static, so it keeps the most recently inflated overlay view across activity instances. The
     * activity never sets it.
     */
    public static View wholeLayoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initialize_Widgets and changing_font_family, because both look up views
        // in this layout.
        setContentView(R.layout.activity_first);

        initialize_Widgets();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // color the status bar
            Window wn = getWindow();
            // setStatusBarColor only takes effect when the window draws the system bar backgrounds
            // and the status bar is not translucent, hence the two flag changes first.
            wn.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            wn.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            wn.setStatusBarColor(Color.parseColor("#e03496"));

        }
        changing_font_family();

        permissionFragment = new PermissionFragment();

        // Checking permissions before start
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A single missing permission is enough to show the overlay. All three must be granted
            // to skip it.
            if (!chkPer_Camera() || !chkPer_Phone() || !chkPer_Sms()) {

                Toast.makeText(this, "This App has has no Permissions", Toast.LENGTH_LONG).show();

                FragmentManager fragManager = getSupportFragmentManager();
                FragmentTransaction fragTrans = fragManager.beginTransaction();

                // The tag "per_frag" is how onRequestPermissionsResult and onRestart find this
                // fragment to remove it, so all three places must use the same tag. After a
                // rotation the restored fragment holds it, and no second one is added.
                if (fragManager.findFragmentByTag("per_frag") == null)
                    fragTrans.add(R.id.permission_fragment_layout_root,permissionFragment,"per_frag");
                // Runs even when nothing was added, which then commits an empty transaction.
                fragTrans.commit();

            }
        }

        LinearLayout ban_hor_layout = findViewById(R.id.banner_ad_front_activity);

        // The placement id comes from a string resource, and a new banner is built and loaded on
        // every onCreate.
        AdView banner_hor = new AdView(this, getString(R.string.BANNER_AD_PLACEMENT_FRONT_ACTIVITY), AdSize.BANNER_HEIGHT_50);
        banner_hor.loadAd();
        ban_hor_layout.addView(banner_hor);
    }

    /**
     * Each of the six ids must exist in activity_first, otherwise findViewById returns null and
     * setOnClickListener throws a NullPointerException.
     */
    private void initialize_Widgets() {
        img_btn_logo = findViewById(R.id.app_logo);
        img_btn_setting = findViewById(R.id.img_btn_setting);
        img_btn_profile_mode = findViewById(R.id.img_btn_profile);
        img_btn_more_apps = findViewById(R.id.img_btn_more_apps);
        img_btn_rateus = findViewById(R.id.img_btn_rateus);
        img_btn_share = findViewById(R.id.img_btn_share);


        img_btn_logo.setOnClickListener(new BTN_LOGO());
        img_btn_setting.setOnClickListener(new BTN_SETTING());
        img_btn_profile_mode.setOnClickListener(new BTN_PROFILE());
        img_btn_more_apps.setOnClickListener(new BTN_MORE_APPS());
        img_btn_rateus.setOnClickListener(new BTN_RATE_US());
        img_btn_share.setOnClickListener(new BTN_SHARE());

    }

    private void changing_font_family() {
        // The asset font is applied only to the version and app-name labels. Other text keeps the
        // theme font.
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/t.ttf");

        TextView app_ver = findViewById(R.id.app_ver);
        TextView app_name = findViewById(R.id.app_name_blow_logo);

        app_ver.setTypeface(face);
        app_name.setTypeface(face);


    }

    public class BTN_LOGO implements View.OnClickListener {

        @Override
        public void onClick(View v) {

        }
    }

    public class BTN_SETTING implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the settings screen on top of this activity. This activity stays in the back
            // stack.
            Intent intent_myService = new Intent(FirstActivity.this, My_setting.class);
            startActivity(intent_myService);
        }
    }

    public class BTN_PROFILE implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent_mode = new Intent(FirstActivity.this, ModeActivity.class);
            startActivity(intent_mode);
        }
    }

    public class BTN_MORE_APPS implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Passes a fixed name string to the helper, together with this activity as the
            // context.
            UtilityClass.moreapps(FirstActivity.this, "Galaxy Apps Studio");

        }
    }

    public class BTN_RATE_US implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            UtilityClass.rate(FirstActivity.this);
        }
    }

    public class BTN_SHARE implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            UtilityClass.share(FirstActivity.this);
        }
    }


    /**
     * Trace: the first press moves the count from 0 to 1 and shows the toast. The second press
     * resets it to 0 and calls super, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (backpress_count == 1) {
            backpress_count = 0;
            super.onBackPressed();
        } else {
            backpress_count += 1;
            Toast.makeText(FirstActivity.this, "Press back again to quit from app", Toast.LENGTH_LONG).show();
        }
    }


    //*************************** Check_Permissions **************************************
    public boolean chkPer_Phone() {
        // On versions below Android 6.0 these permissions are granted at install, so all three
        // checks pass there.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean chkPer_Sms() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean chkPer_Camera() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
    //*********************************************************************************************

    private void reqPermissions() {
        // Asks for the same three permissions as the fragment, with the same request code. The
        // callback does not look at the request code.
        ActivityCompat.requestPermissions(FirstActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS}, 23);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d("PER_","Permission Callback Called");
        // The callback checks the live permission state rather than reading grantResults. Because
        // the fragment requests through this activity, its requests also arrive here.
        if (chkPer_Camera() && chkPer_Phone() && chkPer_Sms()) {
            // All permissions are allowed

            FragmentManager fragManager = getSupportFragmentManager();
            FragmentTransaction fragTrans = fragManager.beginTransaction();

            Fragment mFragment = fragManager.findFragmentByTag("per_frag");
            if (mFragment != null) {
                fragTrans.remove(mFragment);
                // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws
                // if the callback arrives after the activity state was saved.
                fragTrans.commitAllowingStateLoss();
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(FirstActivity.this, Manifest.permission.CAMERA)) {
            Snackbar.make(wholeLayoutView, "Allow Permissions", Snackbar.LENGTH_INDEFINITE)
                    .setAction("ALLOW", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            reqPermissions();
                        }
                    }).show();

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(FirstActivity.this, Manifest.permission.READ_PHONE_STATE)) {
            Snackbar.make(wholeLayoutView, "Allow Permissions", Snackbar.LENGTH_INDEFINITE)
                    .setAction("ALLOW", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            reqPermissions();
                        }
                    }).show();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(FirstActivity.this, Manifest.permission.RECEIVE_SMS)) {
            Snackbar.make(wholeLayoutView, "Allow Permissions", Snackbar.LENGTH_INDEFINITE)
                    .setAction("ALLOW", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            reqPermissions();
                        }
                    }).show();
        }else {
            // Reached when no denied permission may be asked for again. Example: camera denied
            // with "don't ask again" while the other two are granted leaves all three rationale
            // checks false.
            open_appDetailsSetting();
        }
    }


    private void open_appDetailsSetting() {

        Snackbar.make(wholeLayoutView, "Click on Setting button and enable permissions", Snackbar.LENGTH_INDEFINITE)
                .setAction("SETTING", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The "package:" URI opens this app's own details page. Coming back from
                        // it stops and restarts this activity, which runs onRestart.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivity(intent);

                    }
                }).show();
    }

    /**
     * Runs when the activity returns after being stopped, for example from the settings page. It
     * shows the settings snackbar again if anything is still missing, or removes the overlay once
     * all three permissions are granted.
     */
    @Override
    protected void onRestart() {

        // Checking permissions before start
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!chkPer_Camera() || !chkPer_Phone() || !chkPer_Sms()) {

                // This snackbar anchors on wholeLayoutView, so it relies on the overlay having
                // been inflated during an earlier onCreate.
                open_appDetailsSetting();
            } else {
                FragmentManager fragManager = getSupportFragmentManager();
                FragmentTransaction fragTrans = fragManager.beginTransaction();

                Fragment mFragment = fragManager.findFragmentByTag("per_frag");
                if (mFragment != null) {
                    fragTrans.remove(mFragment);
                    fragTrans.commitAllowingStateLoss();
                }

            }
        }

        super.onRestart();
    }

    /**
     * Static nested class, so the framework can rebuild it after a configuration change without an
     * enclosing activity instance.
     */
    public static class PermissionFragment extends Fragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The layout is inflated with a null parent, so the XML root's layout_ attributes are
            // not applied. The view is also published to the activity through the static field.
            wholeLayoutView = inflater.inflate(R.layout.permission_fragment_layout, null);
            return wholeLayoutView;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The indefinite snackbar stays on screen until ALLOW is tapped or the overlay is
            // removed.
            Snackbar.make(wholeLayoutView, "Allow Permissions", Snackbar.LENGTH_INDEFINITE)
                    .setAction("ALLOW", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            reqPermissions();
                        }
                    }).show();

        }

        private void reqPermissions() {
            // The request goes through the host activity, so the result reaches
            // FirstActivity.onRequestPermissionsResult.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS}, 23);
        }
    }

}
