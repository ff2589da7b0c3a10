/*
 * Stand-in for Facebook's Audience Network SDK, which is not rebuilt here: it serves no ads and
 * only remembers that it was initialised.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static volatile boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void initialize(Context context) {
        // Set at once here; the real SDK initialises asynchronously.
        initialized = true;
    }
}
