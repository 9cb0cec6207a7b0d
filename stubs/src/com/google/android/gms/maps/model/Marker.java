// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (no Play services here):
// keeps the marker's state and tells the stand-in map (its Host) what changes.
package com.google.android.gms.maps.model;

public final class Marker {
    /** The stand-in map that shows the marker. */
    public interface Host {
        void update(Marker marker);
        void remove(Marker marker);
        void showInfoWindow(Marker marker, boolean show);
    }

    private final Host host;
    private LatLng position;
    private BitmapDescriptor icon;
    /**
     * Fixed at creation; Google's Marker also has setters for these.
     */
    private final String title, snippet;
    private final float anchorU, anchorV;
    private final boolean visible;

    public Marker(MarkerOptions options, Host host) {
        this.host = host;
        position = options.getPosition();
        icon = options.getIcon();
        title = options.getTitle();
        snippet = options.getSnippet();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        visible = options.isVisible();
    }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public BitmapDescriptor getIcon() { return icon; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public boolean isVisible() { return visible; }

    public void setPosition(LatLng latlng) {
        position = latlng;
        host.update(this);
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        host.update(this);
    }

    public void remove() { host.remove(this); }
    public void showInfoWindow() { host.showInfoWindow(this, true); }
    public void hideInfoWindow() { host.showInfoWindow(this, false); }
}
