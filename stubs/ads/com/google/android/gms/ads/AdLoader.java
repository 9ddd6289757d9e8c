// Stand-in for Google Mobile Ads (not served here): only the members KaviKuil calls.
// Hands the requested number of plain native ads to the forNativeAd listener, one after the
// other; isLoading is false before the last one is handed over, as when the real loader ends.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {

    private final NativeAd.OnNativeAdLoadedListener listener;
    private boolean loading;

    private AdLoader(NativeAd.OnNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAds(AdRequest request, int count) {
        for (int i = 1; i <= count; i++) {
            loading = i < count;
            listener.onNativeAdLoaded(new NativeAd("Sponsored " + i, "An ad of the ads stand-in", "Open"));
        }
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
