// Stand-in for the Google Maps Marker (a renderer's type, not rebuilt here): it keeps its place,
// title and icon, and remove() takes it off the map that holds it.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> mMap;
    private LatLng mPosition;
    private final String mTitle;
    private BitmapDescriptor mIcon;

    public Marker(List<Marker> map, MarkerOptions options) {
        mMap = map;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void remove() {
        mMap.remove(this);
    }
}
