/*
 * Replacement for the GDPR dialog library (com.github.MFlisar:GDPRDialog), which is not served here.
 */
package com.michaelflisar.gdprdialog;

public class GDPRConsentState {
    private final GDPRConsent consent;
    private final GDPRLocation location;
    private final long date;

    public GDPRConsentState(GDPRConsent consent, GDPRLocation location, long date) {
        this.consent = consent;
        this.location = location;
        this.date = date;
    }

    public GDPRConsent getConsent() {
        return consent;
    }

    public GDPRLocation getLocation() {
        return location;
    }

    public long getDate() {
        return date;
    }
}
