/*
 * LRU bitmap cache whose budget is counted in bytes: each entry weighs its bitmap's
 * getByteCount(), so maxSize is a byte limit.
 */
package com.android.mail.photomanager;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmap cache sized by bitmap byte count.
 */
class PhotoManager$BitmapCache extends LruCache<PhotoManager$BitmapIdentifier, Bitmap> {
  PhotoManager$BitmapCache(int maxSize) {
    super(maxSize);
  }

  @Override
  protected int sizeOf(PhotoManager$BitmapIdentifier key, Bitmap value) {
    return value.getByteCount();
  }

}
