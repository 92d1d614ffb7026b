package com.android.mail.photomanager;

/**
 * Notified when cached contact information changes.
 */
public interface PhotoManager$ContactCallback {
  /**
   * Called after updateCachedPhoto has stored a new contact entry.
   */
  void onContactInfoChanged();
}
