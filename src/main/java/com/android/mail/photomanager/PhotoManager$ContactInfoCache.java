/*
 * LRU cache of contact holders whose budget is counted in bytes: sizeOf adds the photo array
 * length to the display name's UTF-8 byte length, so a 1,000-byte photo with the name "Ann" weighs
 * 1,003.
 */
package com.android.mail.photomanager;

import android.text.TextUtils;
import android.util.LruCache;

import com.android.baseutils.LogUtils;

import java.io.UnsupportedEncodingException;

/**
 * Contact cache sized by photo data and display name bytes.
 */
class PhotoManager$ContactInfoCache extends LruCache<Object, PhotoManager$ContactInfoHolder> {
  PhotoManager$ContactInfoCache(int maxSize) {
    super(maxSize);
  }

  @Override
  protected int sizeOf(Object key, PhotoManager$ContactInfoHolder value) {
    int bitmapLength = 0;
    if (value.photoData != null) {
      bitmapLength = value.photoData.length;
    }
    int displayNameLength = 0;
    // A null or empty name weighs nothing, and if UTF-8 encoding fails the name also counts as
    // zero.
    try {
      displayNameLength = TextUtils.isEmpty(value.displayName) ? 0
          : value.displayName.getBytes("UTF-8").length;
    } catch (UnsupportedEncodingException e) {
      LogUtils.w("PhotoManager", "contactInfoHolder calculate size UnsupportedEncodingEx");
    }
    return bitmapLength + displayNameLength;
  }
}
