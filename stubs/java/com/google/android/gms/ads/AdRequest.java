/*
 * Stand-in for Google Mobile Ads (play-services-ads), which is not rebuilt here: every load is answered on the main thread with a plain placeholder ad.
 * The request's targeting (content URL, network extras) changes nothing in a placeholder ad.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static class Builder {
        /**
         * Both setters are ignored here; the SDK sends this targeting with the request.
         */
        public Builder setContentUrl(String contentUrl) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
