// Stand-in for the AdMob SDK's banner AdView (an ad service, not rebuilt here): it never fills,
// so the banner stays an empty view; it keeps its unit and the last request.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String mAdUnitId;
    private AdRequest mLastRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void loadAd(AdRequest request) {
        mLastRequest = request;
    }
}
