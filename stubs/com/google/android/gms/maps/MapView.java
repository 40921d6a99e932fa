// Stand-in for the Google Maps view (a renderer, not rebuilt here): it draws nothing and holds
// the GoogleMap stand-in that records what the app puts on the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap mMap = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public GoogleMap getMap() {
        return mMap;
    }
}
