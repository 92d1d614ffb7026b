/*
 * One pending photo request, tying a contact identifier to the view that will show it, the bitmap
 * cache key built for that view's size, and the view's version at creation time. Every draw path
 * compares the view's current version with this generation and gives up when they differ, so a
 * reused view is not drawn with the previous contact. Its hash, supplied by the owning manager, is
 * the key under which the manager queues it, and attempts counts loader passes.
 */
package com.android.mail.photomanager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.android.mail.ui.DividedImageCanvas;
import com.android.mail.ui.ImageCanvas;
import com.google.common.base.Objects;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.photomanager.TileDrawable;
import com.hihonor.mail.ui.ContactDataInfo;

import java.util.Optional;

public final class PhotoManager$Request implements Comparable<PhotoManager$Request> {

  final PhotoManager$PhotoIdentifier identifier;

  private final ContactDataInfo view;

  public final int generation;

  public final PhotoManager$BitmapIdentifier bitmapKey;

  public int attempts;

  private final int extent;

  final PhotoManager owner;

  PhotoManager$Request(PhotoManager owner, PhotoManager$PhotoIdentifier identifier, ContactDataInfo view, ImageCanvas.Dimensions dimensions){
    this.owner = owner;
    this.identifier = identifier;
    this.extent = -1;
    this.view = view;
    this.generation = view.getVersion();
    // Null when createKey gets no identifier, or gets neither dimensions nor an image canvas; the
    // manager then treats the request as needing no load.
    bitmapKey = PhotoManager$BitmapIdentifier.createKey(identifier, view.getImageCanvas(), dimensions);
  }

  /**
   * Builds the default tile bitmap, then draws it only if the view is still on the same version
   * and has a canvas.
   */
  public void applyDefaultImage() {
    final Optional<Bitmap> bitmap = generateDefaultBitmap();
    if (view.getVersion() != generation) {
      LogUtils.w("PhotoManager", "ImageCanvas skipping applyDefaultImage; no longer contains");
      return;
    }
    if (bitmap.isPresent() && view.getImageCanvas() != null) {
      view.getImageCanvas().drawDefaultImage(bitmap.get(), identifier.getKey());
    }
  }

  @Override
  public int compareTo(PhotoManager$Request another) {
    // Orders requests with fewer attempts first and then by identifier, so a request with 0
    // attempts sorts before one with 2 whatever their identifiers.
    if ((attempts - another.attempts) != 0) {
      return attempts - another.attempts;
    }
    return identifier.compareTo(another.identifier);
  }

  public Object getKey() {
    return identifier.getKey();
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    } else if (object == null) {
      return false;
    } else if (PhotoManager$Request.class != object.getClass()) {
      return false;
    }

    final PhotoManager$Request that = (PhotoManager$Request) object;
    // The constructor sets extent to -1 for every request, so equality rests on identifier and
    // view.
    if (extent != that.extent) {
      return false;
    }
    if (!Objects.equal(identifier, that.identifier)) {
      return false;
    }
    if (!Objects.equal(view, that.view)) {
      return false;
    }
    return true;
  }

  /**
   * Produces the default tile for the contact, or empty when the view has moved on, has no canvas
   * or the key is empty. It is also empty when the canvas reports no positive size or the drawable
   * is not a TileDrawable.
   */
  public Optional<Bitmap> generateDefaultBitmap() {
    String key = "";
    if (getKey() != null) {
      key = getKey().toString();
    }
    if (view.getVersion() != generation) {
      LogUtils.w("PhotoManager", "ImageCanvas skipping applyDefaultImage; no longer contains item=%s " +
          "canvas=%s", HnUtils.maskEmailAddress(key), view);
      return Optional.empty();
    }

    if (view.getImageCanvas() != null) {
      final DividedImageCanvas divideImageCanvas = view.getImageCanvas();
      if (TextUtils.isEmpty(key)) {
        LogUtils.w("PhotoManager", "generateDefaultBitmap->address is empaty");
        return Optional.empty();
      }
      // A cached display name replaces the identifier's name, so the default drawable is built
      // from the latest known name.
      PhotoManager$ContactInfoHolder holder = PhotoManager.getCachedContactInfo(key);
      if (holder != null) {
        identifier.setName(holder.displayName);
      }
      final Address address = new Address(key, identifier.getName());
      final ImageCanvas.Dimensions dimension = new ImageCanvas.Dimensions();
      // Sizes the tile from the canvas rather than from the request's bitmap key.
      divideImageCanvas.getDimensions(address.getAddress(), dimension);
      if (dimension.width > 0 && dimension.height > 0) {
        final Drawable drawable = ContactPhotoManager.createDefaultDrawable(divideImageCanvas.getContext()
            .getResources(), identifier, null, dimension);
        if (!(drawable instanceof TileDrawable)) {
          return Optional.empty();
        }
        LogUtils.d("PhotoManager", "generateDefaultBitmap success, emailAddress: %s",
            HnUtils.maskEmailAddress(key));
        final Bitmap bitmap = ContactPhotoManager.drawableToBitmapSized((TileDrawable)drawable,
            dimension.width, dimension.height);
        return Optional.ofNullable(bitmap);
      } else {
        LogUtils.w("PhotoManager", "applyDefaultImage->dimension.height or width <= 0 and return");
        return Optional.empty();
      }
    }
    return Optional.empty();
  }

  public ContactDataInfo getView() {
    return view;
  }

  @Override
  public int hashCode() {
    return owner.requestHash(identifier, view);
  }

  @Override
  public String toString() {
    return new StringBuilder().append("{").append(super.toString()).append(" key=").append(
        HnUtils.maskEmailAddress(getKey() == null ? null : getKey().toString()))
        .append(" id=").append(identifier).append(" mView=").append(view).append(
            " mExtent=").append(extent).append(" bitmapKey=").append(bitmapKey).append(
            " viewGeneration=").append(generation).append("}").toString();
  }
}
