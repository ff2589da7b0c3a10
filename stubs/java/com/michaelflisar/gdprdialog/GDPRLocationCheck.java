/*
 * Replacement for the GDPR dialog library (com.github.MFlisar:GDPRDialog), which is not served here.
 * The replacement asks no server: every check answers that the location is unknown.
 */
package com.michaelflisar.gdprdialog;

public enum GDPRLocationCheck {
    INTERNET,
    TELEPHONY_MANAGER,
    TIMEZONE,
    LOCALE;

    public static final GDPRLocationCheck[] DEFAULT = {INTERNET, TELEPHONY_MANAGER};
}
