// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (no Play services here):
// a camera position, or bounds to fit into the map view with a margin.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(MapView view) {
        // Fits before layout too; Google Maps throws.
        return position != null ? position : view.fit(bounds, padding);
    }
}
