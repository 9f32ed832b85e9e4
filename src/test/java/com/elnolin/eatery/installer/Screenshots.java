/*
 * Renders a view that has already been measured and laid out into a full-size ARGB bitmap and
 * writes it as a PNG file, then returns the file so a test can keep an image of a screen.
 */
package com.elnolin.eatery.installer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Draws a laid-out view into a PNG under target/screenshots (needs GraphicsMode NATIVE). */
final class Screenshots {
    private Screenshots() {
    }

    static File save(View view, String name) throws IOException {
        // A view that has not been laid out has width or height 0, and createBitmap throws on a
        // zero size, so call this only after layout.
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        // The screenshot.dir system property overrides the folder; mkdirs returning false for an
        // existing folder is harmless.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, name);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath() + " " + view.getWidth() + "x" + view.getHeight());
        return out;
    }
}
