/*
 * Stand-in for Google's Consent SDK (com.google.android.ads.consent), which is not served here.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
