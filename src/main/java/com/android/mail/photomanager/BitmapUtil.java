package com.android.mail.photomanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decoding of contact photos.
 */
public class BitmapUtil {
    private BitmapUtil() {
    }

    /**
     * Decodes the image bytes, down-sampled by powers of two while the image stays at least as
     * large as width x height; null when the bytes hold no image.
     */
    public static Bitmap decodeBitmapFromBytes(byte[] bytes, int width, int height) {
        if (bytes == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (width > 0 && height > 0 && bounds.outWidth / (options.inSampleSize * 2) >= width
                && bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
