// Stand-in for Google Mobile Ads (not served here): only the members KaviKuil calls.
// A plain native ad: headline, body and call to action; no icon, price, store, rating or advertiser.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public class NativeAd {

    private final String headline;
    private final String body;
    private final String callToAction;

    public NativeAd(String headline, String body, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    public String getHeadline() { return headline; }

    public String getBody() { return body; }

    public String getCallToAction() { return callToAction; }

    public Image getIcon() { return null; }

    public String getPrice() { return null; }

    public String getStore() { return null; }

    public Double getStarRating() { return null; }

    public String getAdvertiser() { return null; }

    public void destroy() { }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
