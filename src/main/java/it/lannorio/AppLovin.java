/*
 * Wraps the AppLovin SDK in static calls. It starts the SDK with sound muted and adds a mute-audio
 * extras bundle to AdMob requests sent through the AppLovin mediation adapter. It also passes the
 * user's consent choice on to AppLovin's privacy settings.
 */
package it.lannorio;

import android.content.Context;

import com.applovin.mediation.AppLovinExtras;
import com.applovin.mediation.ApplovinAdapter;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdRequest;

public class AppLovin {

    /**
     * Always true, meaning this mediation network is present in the build.
     */
    public static boolean hasApplovin() { return true; }


    public static void addApplovinExtrasBundle(AdRequest.Builder adBuilder) {
        adBuilder.addNetworkExtrasBundle(
                ApplovinAdapter.class,
                new AppLovinExtras.Builder().setMuteAudio(true).build());
    }

    public static void initAppLovin(Context context) {
        initializeSdk(context);
        // Runs after initializeSdk and sets the mute flag on the SDK instance for this context.
        AppLovinSdk.getInstance(context).getSettings().setMuted(true);
    }

    public static void initializeSdk(Context context) {
        AppLovinSdk.initializeSdk(context);
    }

    public static void setHasUserConsent(boolean boolValue,Context context) {
        AppLovinPrivacySettings.setHasUserConsent(boolValue, context);
    }

}
