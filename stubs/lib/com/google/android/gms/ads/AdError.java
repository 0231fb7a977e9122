// Stand-in for Google Mobile Ads AdError: the code and message of a failed ad.
package com.google.android.gms.ads;

public class AdError {
    public AdError(int code, String message) {
    }
}
