// Part of the Google Maps stand-in (no Play services here): the plain view a GoogleMap is shown in.
// A flat background by map type with the type's name, route lines, each marker as a small clickable
// view (tag = the Marker, content description = its title) placed by a Mercator projection around the
// camera target, and the info window the adapter builds (tag "infoWindow"). It calls the map's
// listeners as a map does: marker click, info window click, map click, camera change once laid out.
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

@SuppressLint("ViewConstructor")
class MapView extends FrameLayout implements Marker.Host, View.OnClickListener {
    static final String INFO_WINDOW = "infoWindow";
    private static final String[] TYPE_NAMES = {"NONE", "NORMAL", "SATELLITE", "TERRAIN", "HYBRID"};

    private final GoogleMap map;
    private final TextView typeLabel;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Marker infoMarker;
    private View infoWindow;
    private boolean laidOut, cameraPending, cameraReported;
    private float touchX = -1, touchY;

    MapView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
        setOnClickListener(this);
        typeLabel = new TextView(context);
        paint.setStyle(Paint.Style.STROKE);
        refresh();
    }

    /** Rebuilds the children from the map's state. */
    void refresh() {
        removeAllViews();
        boolean dark = map.mapType == GoogleMap.MAP_TYPE_SATELLITE || map.mapType == GoogleMap.MAP_TYPE_HYBRID;
        setBackgroundColor(dark ? 0xff2f4f2f : map.mapType == GoogleMap.MAP_TYPE_TERRAIN ? 0xffd8c8a0 : 0xffe8e4d8);
        typeLabel.setText(map.mapType >= 0 && map.mapType < TYPE_NAMES.length ? TYPE_NAMES[map.mapType] : "");
        typeLabel.setTextColor(dark ? Color.WHITE : Color.DKGRAY);
        addView(typeLabel, wrap());
        for (Marker marker : map.markers)
            if (marker.isVisible())
                addView(markerView(marker), wrap());
        if (infoMarker != null && !map.markers.contains(infoMarker)) {
            infoMarker = null;
            infoWindow = null;
        }
        if (infoWindow != null)
            addView(infoWindow, wrap());
        invalidate();
    }

    private static LayoutParams wrap() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private View markerView(Marker marker) {
        TextView v = new TextView(getContext());
        v.setTextSize(10);
        v.setTextColor(Color.BLACK);
        // Each marker with a title shows it as a label beside its icon at all times, whereas a
        // real map shows the title only in the info window.
        if (marker.getTitle() != null) {
            v.setText(marker.getTitle());
            v.setBackgroundColor(0xccffffff);
        }
        Drawable icon;
        if (marker.getIcon() != null)
            icon = marker.getIcon().getDrawable(getResources());
        else {
            GradientDrawable pin = new GradientDrawable();
            pin.setShape(GradientDrawable.OVAL);
            pin.setColor(0xffd32f2f);
            icon = pin;
        }
        // Icons keep their aspect ratio within 48dp; the default pin is 16dp.
        float w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 16 * density;
        float h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 16 * density;
        // A larger icon is shrunk to fit 48dp and a smaller one is never enlarged, whereas a real
        // map draws a marker bitmap at its own pixel size.
        float scale = Math.min(1f, 48 * density / Math.max(w, h));
        icon.setBounds(0, 0, Math.round(w * scale), Math.round(h * scale));
        v.setCompoundDrawables(null, null, null, icon);
        v.setContentDescription(marker.getTitle());
        v.setTag(marker);
        v.setOnClickListener(this);
        return v;
    }

    @Override
    public void update(Marker marker) {
        if (map.markers.contains(marker))
            refresh();
    }

    @Override
    public void remove(Marker marker) {
        if (map.markers.remove(marker))
            refresh();
    }

    @Override
    public void showInfoWindow(Marker marker, boolean show) {
        if (!show) {
            if (marker == infoMarker) {
                infoMarker = null;
                infoWindow = null;
                refresh();
            }
            return;
        }
        if (!map.markers.contains(marker) || !marker.isVisible())
            return;
        View content = null;
        boolean framed = true;
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        if (adapter != null) {
            content = adapter.getInfoWindow(marker);
            framed = content == null;
            if (content == null)
                content = adapter.getInfoContents(marker);
        }
        if (content == null) {
            if (marker.getTitle() == null)
                return;
            TextView text = new TextView(getContext());
            text.setTextColor(Color.BLACK);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            content = text;
        }
        if (content.getParent() != null)
            ((ViewGroup) content.getParent()).removeView(content);
        // Like a map's rendered info window, the window takes every touch as one click.
        FrameLayout window = new FrameLayout(getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return true;
            }
        };
        if (framed) {
            int pad = Math.round(8 * density);
            window.setPadding(pad, pad, pad, pad);
            window.setBackgroundColor(Color.WHITE);
        }
        // The adapter's view itself is added and stays live, whereas a real map draws a snapshot
        // of it and shows later changes only after showInfoWindow is called again.
        window.addView(content);
        window.setTag(INFO_WINDOW);
        window.setOnClickListener(this);
        infoMarker = marker;
        infoWindow = window;
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (v == infoWindow) {
            if (map.infoWindowClickListener != null)
                map.infoWindowClickListener.onInfoWindowClick(infoMarker);
        } else if (v.getTag() instanceof Marker) {
            Marker marker = (Marker) v.getTag();
            // When no listener handles the click, this only opens the info window, whereas a real
            // map's default also moves the camera to the marker.
            if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker))
                marker.showInfoWindow();
        } else if (v == this) {
            // A click with no recorded touch, such as one from performClick, reports the camera
            // target, whereas a real map always reports the tapped point.
            LatLng point = touchX < 0 ? map.camera.target : fromScreen(touchX, touchY);
            touchX = -1;
            if (infoMarker != null)
                showInfoWindow(infoMarker, false);
            if (map.mapClickListener != null)
                map.mapClickListener.onMapClick(point);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = ev.getX();
            touchY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Posts one camera change to the listener (once the view is laid out). */
    void cameraChanged() {
        requestLayout();
        invalidate();
        if (!laidOut || cameraPending)
            return;
        cameraPending = true;
        post(new Runnable() {
            @Override
            public void run() {
                cameraPending = false;
                if (map.cameraChangeListener != null) {
                    cameraReported = true;
                    map.cameraChangeListener.onCameraChange(map.camera);
                }
            }
        });
    }

    /** A listener set after the first layout still gets the first camera change. */
    void listenerSet() {
        if (laidOut && !cameraReported)
            cameraChanged();
    }

    // Mercator world coordinates, in pixels at zoom 0 (a 256dp world).
    private double worldX(double longitude) {
        return (longitude / 360 + 0.5) * 256 * density;
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * density;
    }

    private float centerX() {
        return map.padding.left + (getWidth() - map.padding.left - map.padding.right) / 2f;
    }

    private float centerY() {
        return map.padding.top + (getHeight() - map.padding.top - map.padding.bottom) / 2f;
    }

    private PointF toScreen(LatLng point) {
        // Only the target and zoom place points, whereas a real map also turns the view by the
        // camera's bearing and tilts it.
        double scale = Math.pow(2, map.camera.zoom);
        LatLng target = map.camera.target;
        return new PointF((float) (centerX() + (worldX(point.longitude) - worldX(target.longitude)) * scale),
                (float) (centerY() + (worldY(point.latitude) - worldY(target.latitude)) * scale));
    }

    private LatLng fromScreen(double x, double y) {
        double scale = Math.pow(2, map.camera.zoom), world = 256 * density;
        double wx = worldX(map.camera.target.longitude) + (x - centerX()) / scale;
        double wy = worldY(map.camera.target.latitude) + (y - centerY()) / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world)))), (wx / world - 0.5) * 360);
    }

    /** The camera that shows the bounds within the padded view, less the given margin. */
    CameraPosition fit(LatLngBounds bounds, int margin) {
        double width = Math.max(1, getWidth() - map.padding.left - map.padding.right - 2 * margin);
        double height = Math.max(1, getHeight() - map.padding.top - map.padding.bottom - 2 * margin);
        double dx = worldX(bounds.northeast.longitude) - worldX(bounds.southwest.longitude);
        double dy = worldY(bounds.southwest.latitude) - worldY(bounds.northeast.latitude);
        double zoom = Math.log(Math.min(width / Math.max(dx, 1e-9), height / Math.max(dy, 1e-9))) / Math.log(2);
        double world = 256 * density;
        double cy = (worldY(bounds.southwest.latitude) + worldY(bounds.northeast.latitude)) / 2;
        LatLng center = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * cy / world)))),
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraPosition(center, (float) Math.max(2, Math.min(21, zoom)), 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Polyline line : map.polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            PointF last = null;
            for (LatLng point : line.getPoints()) {
                PointF p = toScreen(point);
                if (last != null)
                    canvas.drawLine(last.x, last.y, p.x, p.y, paint);
                last = p;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int gap = Math.round(8 * density);
        place(typeLabel, map.padding.left + gap, map.padding.top + gap);
        View anchor = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Marker) {
                Marker marker = (Marker) child.getTag();
                PointF p = toScreen(marker.getPosition());
                place(child, Math.round(p.x - marker.getAnchorU() * child.getMeasuredWidth()), Math.round(p.y - marker.getAnchorV() * child.getMeasuredHeight()));
                if (marker == infoMarker)
                    anchor = child;
            }
        }
        if (infoWindow != null && anchor != null) {
            int w = infoWindow.getMeasuredWidth();
            int x = anchor.getLeft() + anchor.getWidth() / 2 - w / 2;
            place(infoWindow, Math.max(0, Math.min(x, getWidth() - w)), Math.max(0, anchor.getTop() - infoWindow.getMeasuredHeight()));
        }
        if (!laidOut && getWidth() > 0) {
            laidOut = true;
            cameraChanged();
        }
    }

    private static void place(View v, int x, int y) {
        v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
    }
}
