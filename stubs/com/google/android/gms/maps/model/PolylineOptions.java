// Stand-in for the Google Maps PolylineOptions (a renderer's type, not rebuilt here).
package com.google.android.gms.maps.model;

public class PolylineOptions {
    boolean mVisible = true;

    public PolylineOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }
}
