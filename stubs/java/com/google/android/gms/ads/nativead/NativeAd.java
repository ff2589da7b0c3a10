/*
 * Stand-in for Google Mobile Ads (play-services-ads), which is not rebuilt here: every load is answered on the main thread with a plain placeholder ad.
 * A native ad's headline, body, advertiser and call to action are plain words.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.Color;

import com.google.android.gms.ads.MediaContent;

public class NativeAd {
    private final int number;

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public NativeAd(int number) {
        this.number = number;
    }

    public String getHeadline() {
        return "Ad " + number;
    }

    public String getBody() {
        return "An advertisement";
    }

    public String getAdvertiser() {
        return "Advertiser";
    }

    public String getCallToAction() {
        return "Open";
    }

    public MediaContent getMediaContent() {
        return new MediaContent(Color.rgb(0x90, 0xA4, 0xAE));
    }
}
