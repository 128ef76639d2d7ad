/*
 * Stand-in for Facebook's ad service, which is not served here: the error every load answers with.
 */
package com.facebook.ads;

public class AdError {
    static final AdError NO_FILL = new AdError();
}
