/*
 * Cache key for decoded contact bitmaps that combines a contact key with the target width and
 * height and the timestamp of the contact data the bitmap was decoded from. createKey takes the
 * size from explicit dimensions if given, otherwise from the view, and returns null when the id is
 * missing or neither size source is available. Because the timestamp takes part in equals and
 * hashCode, it has to be set before the key is stored in or looked up from the bitmap cache.
 */
package com.android.mail.photomanager;

import com.android.baseutils.LogUtils;
import com.android.mail.ui.ImageCanvas;
import com.google.common.base.Objects;
import com.hihonor.emailcommon.utility.HnUtils;

public final class PhotoManager$BitmapIdentifier {
  /**
   * The id for which we want to generate a Bitmap. This object must implement
   * a meaningful equals and hashcode function as the id has to be looked up
   * in maps.
   *
   */
  final Object key;

  /**
   * Stays -1 until setTimestamp stamps it with a contact holder's timestamp, so a bitmap decoded
   * from older contact data stops matching a key stamped with newer data.
   */
  private long timestamp = -1;

  private final int extraWidth;

  private final int extraHeight;

  final int width;

  final int height;

  /**
   * Shared scratch object that the view fills when no dimensions are passed; its values are copied
   * into the new key right after getDimensions.
   */
  private static final ImageCanvas.Dimensions defaultDimensions = new ImageCanvas.Dimensions();

  public static PhotoManager$BitmapIdentifier createKey(
      PhotoManager$PhotoIdentifier id, ImageCanvas view, ImageCanvas.Dimensions dimensions) {
    if (id == null) {
      LogUtils.w("PhotoManager", "getBitmapKey->id is null and return");
      return null;
    }

    int width;
    int height;
    if (dimensions != null) {
      width = dimensions.width;
      height = dimensions.height;
    } else if (view == null) {
      LogUtils.w("PhotoManager", "getBitmapKey->view is null and return");
      return null;
    } else {
      view.getDimensions(id.getKey(), defaultDimensions);
      width = defaultDimensions.width;
      height = defaultDimensions.height;
    }
    final PhotoManager$BitmapIdentifier bitmapId =
        new PhotoManager$BitmapIdentifier(id.getKey(), width, height,
            (dimensions != null ? dimensions : defaultDimensions).extraWidth,
            (dimensions != null ? dimensions : defaultDimensions).extraHeight);
    return bitmapId;

  }

  public PhotoManager$BitmapIdentifier(Object key, int width, int height, int extraWidth,
      int extraHeight) {
    this.key = key;
    this.width = width;
    this.height = height;
    this.extraWidth = extraWidth;
    this.extraHeight = extraHeight;
  }

  public void setTimestamp(long newTimestamp) {
    timestamp = newTimestamp;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || obj.getClass() != PhotoManager$BitmapIdentifier.class) {
      return false;
    }

    if (obj == this) {
      return true;
    }

    PhotoManager$BitmapIdentifier id = (PhotoManager$BitmapIdentifier) obj;
    return Objects.equal(key, id.key) && width == id.width && height == id.height
        && timestamp == id.timestamp;
  }

  @Override
  public int hashCode() {
    // Example with key hash 7, a 40x40 size and timestamp 0: 19*31+7=596, 596*31+40=18516,
    // 18516*31+40=574036, 574036*31+0=17795116. The cast keeps only the low 32 bits of the
    // timestamp.
    int hash = 19;
    hash = 31 * hash + key.hashCode();
    hash = 31 * hash + width;
    hash = 31 * hash + height;
    hash = 31 * hash + (int) timestamp;
    return hash;
  }

  @Override
  public String toString() {
    return new StringBuilder().append("{").append(super.toString()).append(" key=")
        .append(HnUtils.maskEmailAddress(key == null ? null : key.toString())).append(
            " w=").append(width).append(" h=").append(height).append("}").toString();
  }
}
