// Stand-in for Google Mobile Ads (not served here): only the members KaviKuil calls.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }
}
