// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings (no Play services here).
package com.google.android.gms.maps;

public final class UiSettings {
    // The plain stand-in view has no map toolbar.
    public void setMapToolbarEnabled(boolean enabled) { }
}
