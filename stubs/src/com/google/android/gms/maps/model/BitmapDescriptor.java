// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (no Play services here):
// a bitmap or a drawable resource, turned into a Drawable by the stand-in map.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }

    /**
     * Google's BitmapDescriptor has no such method.
     */
    public Drawable getDrawable(Resources res) {
        return bitmap != null ? new BitmapDrawable(res, bitmap) : res.getDrawable(resId, null);
    }
}
