/*
 * Downloads images over plain URL streams on a shared two-thread pool and posts each decoded
 * bitmap to the view's thread. A per-call token stored as the view's tag lets only the newest load
 * for a view show its images. Because the tag is overwritten, a view passed here must not use
 * setTag for anything else.
 */
package co.galtalin.android.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads images from URLs on a background thread and shows each in turn in an ImageView. A later
 * load into the same view (a recycled row) wins over an earlier one.
 */
class ImageLoader {

    private static final Logger log = LoggerFactory.getLogger(ImageLoader.class);

    /**
     * At most two downloads run at once. The pool is static, shared by every view, and never shut
     * down.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    static void load(final ImageView view, final String... urls) {
        // A fresh object marks this load. A later call on the same view replaces the tag, so
        // results of this load are then ignored.
        final Object token = new Object();
        view.setTag(token);
        // Clears the picture first so a recycled view does not keep showing the previous row's
        // image while loading.
        view.setImageDrawable(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // URLs are fetched one after another, and each one that decodes is shown in turn.
                // With a thumbnail URL then a full-size URL, the small image appears first and is
                // then replaced; a failed URL is skipped.
                for (String url : urls) {
                    final Bitmap bitmap = fetch(url);
                    if (bitmap != null) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked on the view's thread, where tags are set, so a stale
                                // load never overwrites a newer one.
                                if (view.getTag() == token) {
                                    view.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Returns null when the stream fails. decodeStream also yields null for data it cannot decode,
     * and load skips both.
     */
    private static Bitmap fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            log.warn("Could not load image {}", url, e);
            return null;
        }
    }
}
