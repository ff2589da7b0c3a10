/*
 * Stand-in for the Tappx SDK, which is not rebuilt here: nothing is served.
 */
package com.tappx.sdk.android;

import android.content.Context;

public class Tappx {
    public static TappxPrivacyManager getPrivacyManager(Context context) {
        return new TappxPrivacyManager(context);
    }
}
