// Small replacement for html-textview's org.sufficientlysecure.htmltextview.HtmlHttpImageGetter (the
// library is served by no registry here): the images of an HtmlTextView, loaded by Universal Image
// Loader. Each image starts as an empty placeholder that takes the picture when it arrives.
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class HtmlHttpImageGetter implements Html.ImageGetter {
    private final TextView container;

    public HtmlHttpImageGetter(TextView textView) {
        container = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final UrlDrawable placeholder = new UrlDrawable();
        ImageLoader loader = ImageLoader.getInstance();
        // Without an initialized ImageLoader the image stays an empty placeholder, while the
        // library's own getter fetches it itself.
        if (loader.isInited())
            loader.loadImage(source, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    int width = loadedImage.getWidth();
                    int height = loadedImage.getHeight();
                    // Images wider than the text are scaled down to its width.
                    int max = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
                    if (max > 0 && width > max) {
                        height = height * max / width;
                        width = max;
                    }
                    placeholder.drawable = new BitmapDrawable(container.getResources(), loadedImage);
                    placeholder.drawable.setBounds(0, 0, width, height);
                    placeholder.setBounds(0, 0, width, height);
                    // Setting the text again lays it out around the new size.
                    container.setText(container.getText());
                }
            });
        return placeholder;
    }

    private static class UrlDrawable extends Drawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null)
                drawable.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) { }

        @Override
        public void setColorFilter(ColorFilter colorFilter) { }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
