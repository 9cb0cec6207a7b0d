/*
 * Drives the launch with AppTestBase helpers. Permissions are granted before the splash starts.
 * Then each intent the current screen starts is followed until no further explicit intent is left.
 * The last screen reached is printed and drawn into a bitmap.
 */
package com.dravedex.guias.alpelupe;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches ActivitySplash as a new user would (permissions granted),
 * follows the screens it opens, prints the texts of the screen it reaches and writes a screenshot
 * to target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        grantPermissions();
        Activity screen = launch(ActivitySplash.class, new Intent(app(), ActivitySplash.class));
        Intent next;
        // The loop stops when no intent is left or the next one has no component, as with an
        // implicit intent, so only explicit screen starts are followed.
        while ((next = nextStarted()) != null && next.getComponent() != null) {
            screen = follow(next);
        }
        assertNotNull(screen);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Exact measure specs and a 480x800 layout give the view tree the bitmap's size before
        // drawing; without them the views could have no size and draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
