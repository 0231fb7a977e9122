// Stand-in for Google Mobile Ads AdError: a failed ad. The project reads nothing of it, so it keeps nothing.
package com.google.android.gms.ads;

public class AdError {
    public AdError(int code, String message) {
    }
}
