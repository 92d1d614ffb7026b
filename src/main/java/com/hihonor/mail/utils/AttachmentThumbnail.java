/*
 * Decodes reduced thumbnails of attachment images on a shared background thread and sets them on
 * an ImageView on the main thread. Each instance keeps up to 40 in an LRU cache keyed by
 * attachment id. updateThumbnail serves a cached image at once; otherwise it queues decode, which
 * reads the image bounds first and then decodes with a power-of-two sample size. The result is
 * cached before it is posted back, and a numeric view tag is compared with the attachment id so
 * that a rebound view does not get the wrong image.
 */
package com.hihonor.mail.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.baseutils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads small image thumbnails of attachments off the main thread and keeps the latest ones in
 * memory, keyed by attachment id.
 */
public class AttachmentThumbnail {
    private static final String TAG = "AttachmentThumbnail";
    /** Thumbnails are 48 dp square unless a size is given. */
    private static final float DEFAULT_SIZE_DP = 48f;
    private static final int CACHE_SIZE = 40;
    /**
     * One thread is shared by all instances, so thumbnails decode one at a time in request order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final int width;
    private final int height;
    private final LruCache<Long, Bitmap> cache = new LruCache<>(CACHE_SIZE);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AttachmentThumbnail(Context context) {
        // 48 dp is converted to pixels for both sides; for example, at density 3 that is 144 by
        // 144.
        this(Math.round(DEFAULT_SIZE_DP * context.getResources().getDisplayMetrics().density),
                Math.round(DEFAULT_SIZE_DP * context.getResources().getDisplayMetrics().density));
    }

    public AttachmentThumbnail(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Shows the thumbnail of the attachment's content at uri in the view, at once when it is
     * cached, otherwise once it is decoded (unless the view was rebound to another attachment
     * meanwhile). onLoaded, if given, runs after the image is set.
     */
    public void updateThumbnail(Context context, long accountKey, final long attachmentId, String uri,
            ImageView imageView, final Runnable onLoaded) {
        Bitmap cached = cache.get(attachmentId);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            if (onLoaded != null) {
                onLoaded.run();
            }
            return;
        }
        final Context appContext = context.getApplicationContext();
        // A weak reference keeps a queued decode from holding a discarded view in memory.
        final WeakReference<ImageView> viewRef = new WeakReference<>(imageView);
        EXECUTOR.execute(() -> {
            final Bitmap bitmap = decode(appContext, uri);
            if (bitmap == null) {
                return;
            }
            // The image is cached even when the view has been rebound meanwhile, so the next
            // request for this attachment is served at once.
            cache.put(attachmentId, bitmap);
            mainHandler.post(() -> {
                ImageView view = viewRef.get();
                Object tag = view == null ? null : view.getTag();
                // A tag that is not a Number counts as a match; a numeric tag must equal the
                // attachment id. When decoding fails nothing is posted, so onLoaded does not run.
                if (view != null && (!(tag instanceof Number) || ((Number) tag).longValue() == attachmentId)) {
                    view.setImageBitmap(bitmap);
                    if (onLoaded != null) {
                        onLoaded.run();
                    }
                }
            });
        });
    }

    private Bitmap decode(Context context, String uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions; the stream is opened again for the real
            // decode.
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Halves while the next halving still stays at least the target size on both sides.
            // For example, 1000x800 with a 144x144 target gives 500x400, then 250x200, and stops
            // at 125, so inSampleSize is 4 and the bitmap is 250x200.
            while (bounds.outWidth / (options.inSampleSize * 2) >= width
                    && bounds.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            LogUtils.w(TAG, "decode thumbnail failed: " + e.getMessage());
            return null;
        }
    }
}
