// Stand-in for the AdMob SDK's AdListener (an ad service, not rebuilt here): the callbacks an ad
// makes; each does nothing unless the app overrides it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public static final int ERROR_CODE_NO_FILL = 3;

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }
}
