/*
 * Stand-in for Google Mobile Ads (play-services-ads), which is not rebuilt here: every load is answered on the main thread with a plain placeholder ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing here; the SDK starts itself and its mediation adapters.
     */
    public static void initialize(Context context) {
    }

    public static void setAppVolume(float volume) {
    }

    public static void setAppMuted(boolean muted) {
    }
}
