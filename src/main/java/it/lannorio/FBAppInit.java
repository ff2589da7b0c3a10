/*
 * Two thin wrappers over AudienceNetworkAds. A caller tests shouldInitialize first and only then
 * calls initAudienceNetwork, so the SDK is not started again once it reports itself initialised.
 */
package it.lannorio;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Audience Network start-up: the SDK is initialised once, before any of its ads is used.
 */
public class FBAppInit {
    public static boolean shouldInitialize(Context context) {
        return !AudienceNetworkAds.isInitialized(context);
    }

    public static void initAudienceNetwork(Context context) {
        AudienceNetworkAds.initialize(context);
    }
}
