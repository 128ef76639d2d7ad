/*
 * Stand-in for Facebook's ad service, which is not served here: an ad handed to the listeners.
 */
package com.facebook.ads;

public interface Ad {
}
