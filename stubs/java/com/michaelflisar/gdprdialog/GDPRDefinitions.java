/*
 * Replacement for the GDPR dialog library (com.github.MFlisar:GDPRDialog), which is not served here.
 */
package com.michaelflisar.gdprdialog;

public class GDPRDefinitions {
    /**
     * These networks carry only a name, with no privacy-policy link as the library's do.
     */
    public static final GDPRNetwork ADMOB = new GDPRNetwork("AdMob");
    public static final GDPRNetwork APPLOVIN = new GDPRNetwork("AppLovin");
    public static final GDPRNetwork FAN = new GDPRNetwork("Facebook Audience Network");
    public static final GDPRNetwork FIREBASE_CRASH = new GDPRNetwork("Firebase Crash");
    public static final GDPRNetwork FIREBASE_ANALYTICS = new GDPRNetwork("Firebase Analytics");
    public static final GDPRNetwork FABRIC_CRASHLYTICS = new GDPRNetwork("Fabric Crashlytics");
    public static final GDPRNetwork FABRIC_ANSWERS = new GDPRNetwork("Fabric Answers");
}
