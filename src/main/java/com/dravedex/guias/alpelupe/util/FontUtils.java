/*
 * Loads typefaces from the assets "fonts/" folder and applies one to a TextView found inside a
 * view.
 */
package com.dravedex.guias.alpelupe.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.dravedex.guias.alpelupe.model.MyApplication;

public class FontUtils {
    public static Typeface createTypeface(Context context, String typeface) {
        // A null context falls back to MyApplication's context, which is what findTextViewWithFont
        // always relies on by passing null.
        if (context == null) {
            context = MyApplication.appContext;
        }
        AssetManager assets = context.getAssets();
        // Builds a new Typeface from the asset on every call. A missing font file throws.
        return Typeface.createFromAsset(assets, "fonts/" + typeface);
    }

    public static TextView findTextViewWithFont(View view, int id, String fontname) {
        // The cast fails if the view is not a TextView, and an id that is not found gives null,
        // which fails at setTypeface.
        TextView tv = (TextView) view.findViewById(id);
        Typeface font = createTypeface(null, fontname);
        tv.setTypeface(font);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Software rendering, applied only where setLayerType exists.
            tv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        return tv;
    }
}
