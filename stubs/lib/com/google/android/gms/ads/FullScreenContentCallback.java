// Stand-in for Google Mobile Ads FullScreenContentCallback: told what a shown full-screen ad does.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
