package it.lannorio;

import android.content.Context;

/**
 * Audience Network start-up. The app holds no Audience Network SDK, so there is nothing to start.
 */
public class FBAppInit {
    public static boolean shouldInitialize(Context context) {
        return false;
    }

    public static void initAudienceNetwork(Context context) {
    }
}
