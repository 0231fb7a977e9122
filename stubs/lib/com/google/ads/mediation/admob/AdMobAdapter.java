// Stand-in for the AdMob mediation adapter: only its class literal is used, to key the network extras of a request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
