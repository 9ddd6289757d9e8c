// Stand-in for Google Mobile Ads (not served here): only the members KaviKuil calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
