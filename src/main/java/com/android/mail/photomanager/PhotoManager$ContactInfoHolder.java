/*
 * Cached contact data: a private copy of the photo bytes, the display name, its creation time used
 * to stamp bitmap keys, and a validity flag.
 */
package com.android.mail.photomanager;

/**
 * Contains information about a contact.
 */
public class PhotoManager$ContactInfoHolder {
  byte[] photoData;
  String displayName;
  /**
   * volatile so a flag cleared by invalidateCachedContactHolder is seen by the loader thread's
   * reads.
   */
  volatile boolean valid;
  long timestamp;

  public PhotoManager$ContactInfoHolder(byte[] photoData, String displayName) {
    if (photoData == null) {
      this.photoData = null;
    } else {
      this.photoData = photoData.clone();
    }
    this.displayName = displayName;
    this.timestamp = System.currentTimeMillis();
    this.valid = true;
  }
}
