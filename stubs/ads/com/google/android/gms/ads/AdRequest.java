// Stand-in for Google Mobile Ads (not served here): only the members KaviKuil calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
