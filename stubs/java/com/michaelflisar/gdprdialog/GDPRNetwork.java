/*
 * Replacement for the GDPR dialog library (com.github.MFlisar:GDPRDialog), which is not served here.
 */
package com.michaelflisar.gdprdialog;

public class GDPRNetwork {
    private final String name;

    public GDPRNetwork(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
