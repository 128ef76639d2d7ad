/*
 * Stand-in for Facebook's ad service, which is not served here: test devices change nothing.
 */
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceIdHash) {
    }
}
