package com.android.mail.photomanager;

/**
 * This class holds the values used to identify a contact. Subclasses must support equality and
 * proper hashcode for (e.g. Email Address, SMS number).
 */
public abstract class PhotoManager$PhotoIdentifier implements
    Comparable<PhotoManager$PhotoIdentifier> {
  public abstract boolean isValid();
  /**
   * The result is used as a cache key, also through its toString form.
   */
  public abstract Object getKey();
  public abstract String getName();
  /**
   * Filled from the cached display name before a default tile is drawn.
   */
  public abstract void setName(String name);
}
