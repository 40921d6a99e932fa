// Stand-in for the Google Maps Polyline (a renderer's type, not rebuilt here): a line through its
// points, shown or hidden.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private List<LatLng> mPoints = new ArrayList<LatLng>();
    private boolean mVisible;

    public Polyline(PolylineOptions options) {
        mVisible = options.mVisible;
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<LatLng>(points);
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }
}
