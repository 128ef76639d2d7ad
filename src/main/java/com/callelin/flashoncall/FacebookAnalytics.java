package com.callelin.flashoncall;

import android.app.Application;

import com.facebook.appevents.AppEventsLogger;

/**
 * Application onCreate runs once per process start, so activation is logged on every launch.
 */
public class FacebookAnalytics extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Log app activation with Facebook App Events
        AppEventsLogger.activateApp(this);


    }
}
