/*
 * Each DisplayImage call sets the stub on the calling thread, starts its own thread to download
 * and decode the URL, and posts the bitmap back through the view so it is set on the UI thread.
 */
package com.garbevan.finddifnature;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows a stub image at once, then the picture loaded from a URL off the UI thread.
 * On failure the stub stays.
 */
public class ImageLoader {

    private final Resources resources;

    public ImageLoader(Context context) {
        resources = context.getResources();
    }

    public void DisplayImage(final String url, int stubId, final ImageView imageView) {
        imageView.setImageResource(stubId);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    InputStream stream = new URL(url).openStream();
                    try {
                        // decodeStream returns null for data it cannot decode, which the check
                        // below treats like a failed download.
                        bitmap = BitmapFactory.decodeStream(stream);
                    } finally {
                        // Closed even if decoding throws.
                        stream.close();
                    }
                } catch (IOException e) {
                    return;
                }
                if (bitmap == null)
                    return;
                // Views may only be changed on the UI thread, hence the post.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageDrawable(new BitmapDrawable(resources, bitmap));
                    }
                });
            }
        });
        thread.start();
    }
}
