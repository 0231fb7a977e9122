// Stand-in for Google Mobile Ads AdRequest: a request that no ad service answers.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    /** The code of the failure every load reports here: no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
