// Stand-in for the Google Mobile Ads SDK (not served as a jar by any registry): the AdMob adapter
// class that keys network extras in an AdRequest.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
