/*
 * Stand-in for the AppLovin SDK's settings, which are not rebuilt here.
 */
package com.applovin.sdk;

public class AppLovinSdkSettings {
    /**
     * Ignores the flag, unlike the SDK's settings.
     */
    public void setMuted(boolean muted) {
    }
}
