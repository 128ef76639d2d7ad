package com.callelin.flashoncall;

import static org.junit.Assert.*;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void smoke() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FacebookAnalytics);
        FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.app_logo));
    }
}
