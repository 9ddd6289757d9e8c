// Stand-in for Google Mobile Ads (not served here): only the members KaviKuil calls.
// It loads no ad: the callback is never called and nothing is shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
    }

    public void show(Activity activity) {
    }
}
