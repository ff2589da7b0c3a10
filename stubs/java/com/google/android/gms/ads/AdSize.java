/*
 * Stand-in for Google Mobile Ads (play-services-ads), which is not rebuilt here: every load is answered on the main thread with a plain placeholder ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    public static final AdSize INVALID = new AdSize(0, 0);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An anchored banner is 50 dp high below 400 dp of width, 90 dp from 720 dp, else 60 dp. */
    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return width <= 0 ? INVALID : new AdSize(width, width < 400 ? 50 : width < 720 ? 60 : 90);
    }

    public static AdSize getLandscapeAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return width <= 0 ? INVALID : new AdSize(width, width < 720 ? 50 : 90);
    }

    public int getHeight() {
        return height;
    }

    public int getHeightInPixels(Context context) {
        // A negative height, as in SMART_BANNER, counts as 50 dp here; the SDK picks 32, 50 or 90
        // dp by the screen's height.
        return Math.round((height < 0 ? 50 : height) * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AdSize && ((AdSize) other).width == width && ((AdSize) other).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }
}
