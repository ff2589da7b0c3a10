/*
 * Stand-in for the Tappx SDK's privacy manager, which is not rebuilt here: keeps the consent it
 * is told in the app's preferences.
 */
package com.tappx.sdk.android;

import android.content.Context;

public class TappxPrivacyManager {
    private final Context context;

    TappxPrivacyManager(Context context) {
        this.context = context;
    }

    public void grantPersonalInfoConsent() {
        setConsent(true);
    }

    public void denyPersonalInfoConsent() {
        setConsent(false);
    }

    private void setConsent(boolean granted) {
        context.getSharedPreferences("tappx_privacy", Context.MODE_PRIVATE).edit()
                .putBoolean("personal_info_consent", granted).apply();
    }
}
