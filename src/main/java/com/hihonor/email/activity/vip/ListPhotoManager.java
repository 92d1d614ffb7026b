/*
 * Loads contact photo bitmaps by data row id on one background thread and keeps them in a
 * process-wide LRU cache. It posts each bitmap back to the main thread. Each ImageView is tagged
 * with the id it currently wants, so a late result is only drawn if the view still asks for that
 * id. refreshCache empties the cache, and later calls query the provider again.
 */
package com.hihonor.email.activity.vip;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.baseutils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads contact photo thumbnails (by photo id) for the rows of the VIP list, off the main thread,
 * and keeps them until {@link #refreshCache()}.
 */
public class ListPhotoManager {
    private static final String TAG = "ListPhotoManager";
    private static final int CACHE_SIZE = 60;
    private static ListPhotoManager instance;

    private final Context context;
    /**
     * With the default entry size, the limit counts bitmaps rather than bytes, so up to 60 photos
     * are kept whatever their size.
     */
    private final LruCache<Long, Bitmap> cache = new LruCache<>(CACHE_SIZE);
    /**
     * A single worker runs the provider queries one at a time, in the order they were requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ListPhotoManager(Context context) {
        // The singleton outlives activities, so it keeps only the application context.
        this.context = context.getApplicationContext();
    }

    public static synchronized ListPhotoManager getInstance(Context context) {
        if (instance == null) {
            instance = new ListPhotoManager(context);
        }
        return instance;
    }

    /** Drops the cached photos, so changed contact photos load again. */
    public void refreshCache() {
        cache.evictAll();
    }

    /** Shows the photo in the view once loaded, unless the view got another photo id meanwhile. */
    public void loadThumbnail(ImageView view, final long photoId) {
        Bitmap cached = cache.get(photoId);
        // The tag is set before the cache check, so an earlier pending load for this view sees a
        // different id and does not draw.
        view.setTag(photoId);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // A weak reference keeps a queued load from holding a discarded view alive.
        final WeakReference<ImageView> viewRef = new WeakReference<>(view);
        executor.execute(() -> {
            final Bitmap bitmap = queryPhoto(photoId);
            // When there is no photo, the view is left as it is and nothing is cached, so the next
            // call queries again.
            if (bitmap == null) {
                return;
            }
            cache.put(photoId, bitmap);
            mainHandler.post(() -> {
                ImageView target = viewRef.get();
                // For example, a view asks for id 5 and is then reused for id 9. When bitmap 5
                // arrives, the tag is 9, so 5 is cached but not shown.
                if (target != null && Long.valueOf(photoId).equals(target.getTag())) {
                    target.setImageBitmap(bitmap);
                }
            });
        });
    }

    private Bitmap queryPhoto(long photoId) {
        try (Cursor cursor = context.getContentResolver().query(
                ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId),
                new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null)) {
            // A null cursor, no row or a null photo column all lead to a null result.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                byte[] data = cursor.getBlob(0);
                // An undecodable blob makes decodeByteArray return null, which callers treat like
                // a missing photo.
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (RuntimeException e) {
            LogUtils.w(TAG, "queryPhoto failed: " + e.getMessage());
        }
        return null;
    }
}
