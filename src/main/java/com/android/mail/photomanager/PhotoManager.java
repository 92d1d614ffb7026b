/*
 * Loads contact photos for views, serving them from two process-wide LRU caches (contact data and
 * decoded bitmaps) or queuing them for a background loader thread that a subclass creates.
 * loadContactInfo goes through requestImage to a cache check; a miss stores the request in
 * pendingRequests and posts message 1, which starts the loader and asks it for a batch. The loader
 * posts message 3 for each request whose contact data it loads and message 2 when done, so
 * processBatch re-checks the cache and reschedules what remains. Handler messages run on the
 * looper of the thread that built the manager, and pause and resume gate scheduling.
 */
package com.android.mail.photomanager;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.SparseArray;

import com.android.baseutils.LogUtils;
import com.android.mail.ui.ImageCanvas;
import com.android.mail.utils.PermissionUtils;
import com.google.common.collect.Lists;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.ui.ContactDataInfo;

import java.util.List;
import java.util.Optional;

public abstract class PhotoManager implements ComponentCallbacks2, Handler.Callback {
  /**
   * Static, so every manager instance and the loader threads share the same contact and bitmap
   * caches.
   */
  static LruCache<Object, PhotoManager$ContactInfoHolder> contactCache;
  static final LruCache<PhotoManager$BitmapIdentifier, Bitmap> bitmapCache;

  static {
    float cacheSpaceFactor;
    // Devices reporting less than 671,088,640 bytes of total memory get half-size caches.
    if (MemoryUtils.getTotalMemorySize() < 671088640L) {
      cacheSpaceFactor = 0.5F;
    } else {
      cacheSpaceFactor = 1.0F;
    }
    // The budget is weighed by PhotoManager$ContactInfoCache.sizeOf as photo bytes plus UTF-8 name bytes:
    // 2,000,000 normally, 1,000,000 at factor 0.5.
    contactCache = new PhotoManager$ContactInfoCache((int) (2000000 * cacheSpaceFactor));

    // Budget in bitmap bytes: 8,388,608 normally and 4,194,304 at factor 0.5.
    bitmapCache = new PhotoManager$BitmapCache((int) (8 * 1024 * 1024 * cacheSpaceFactor));
  }

  private static int contactPhotoWidth;

  private boolean paused;

  /**
   * True while a message 1 is queued, so repeated misses post only one batch request until it is
   * handled.
   */
  private boolean loadScheduled;

  /**
   * Built with the calling thread's looper, so messages 1 to 3 and the work they trigger run on
   * the thread that created the manager.
   */
  final Handler handler = new Handler(this);
  private final Context context;

  /**
   * Queued requests keyed by request.hashCode(), which is owner.requestHash(identifier, view);
   * loadContactInfo drops a second request with the same hash while the first is queued.
   */
  final SparseArray<PhotoManager$Request> pendingRequests = new SparseArray<PhotoManager$Request>();

  private static PhotoManager$ContactCallback contactCallback;

  public PhotoManager(Context context) {
    this.context = context;
  }

  public static void setContactCallback(PhotoManager$ContactCallback callback) {
    contactCallback = callback;
  }

  private void scheduleBatch() {
    if (!loadScheduled) {
      loadScheduled = true;
      handler.sendEmptyMessage(1);
    }
  }

  public static void clearContactCallback() {
    contactCallback = null;
  }

  /**
   * Also drops every queued request, so the next processBatch finds nothing to re-check or
   * reschedule.
   */
  public void clearCaches() {
    LogUtils.d("PhotoManager", "clear");
    pendingRequests.clear();
    contactCache.evictAll();
    bitmapCache.evictAll();
  }

  /**
   * Updates the contact held in the cache.
   *
   * @param identifierKey the key to the contact that should be updated.
   * @param photoData the raw byte data to load the photo from.
   * @param displayName the name of this contact.
   */
  public static void updateCachedPhoto(Context context, String identifierKey, byte[] photoData,
      String displayName) {
    if (identifierKey == null || context == null) {
      LogUtils.w("PhotoManager", "updateCachedPhoto->identifierKey == null || context == null is null, return");
      return;
    }
    // A new holder gets a fresh timestamp and the valid flag, so bitmaps keyed with the old
    // timestamp no longer match and the photo is decoded again.
    PhotoManager$ContactInfoHolder contactInfo = new PhotoManager$ContactInfoHolder(photoData, displayName);
    contactCache.remove(identifierKey);
    contactCache.put(identifierKey, contactInfo);
    contactPhotoWidth = (int) context.getResources().getDimension(
        R.dimen.conversation_photo_width);
    LogUtils.d("PhotoManager", "updateCachedPhoto-> update contact cache complate");
    notifyContactCallback();
  }

  /**
   * The key is stamped before put because its timestamp is part of equals and hashCode, so a later
   * lookup matches only when its key carries the same timestamp.
   */
  static void cacheBitmap(PhotoManager$BitmapIdentifier key, Bitmap bitmap,
      long timestamp) {
    if (bitmap == null) {
      return;
    }
    key.setTimestamp(timestamp);
    bitmapCache.put(key, bitmap);
  }

  static void cacheContactInfo(String key, PhotoManager$ContactInfoHolder contactInfo) {
    contactCache.put(key, contactInfo);
  }

  private void startLoaderThread() {
    // Created and started once, then reused for every later batch; starting it has to come before
    // requestLoad, which needs the thread's looper.
    if (loaderThread == null) {
      loaderThread = createLoaderThread(context);
      loaderThread.start();
    }
  }

  static PhotoManager$ContactInfoHolder getCachedContactInfo(String key) {
    return contactCache.get(key);
  }

  public static String getCachedDisplayName(String key) {
    if (TextUtils.isEmpty(key)) {
      return "";
    }
    final PhotoManager$ContactInfoHolder holder = contactCache.get(key);
    if (holder == null) {
      return "";
    }
    return holder.displayName;
  }

  /**
   * Tries the bitmap cache first, then decodes the holder's photo at the key's size and caches it,
   * then falls back to a default tile that is not cached; returns null if all three fail.
   */
  private Bitmap getCachedContactPhoto(PhotoManager$ContactInfoHolder holder, PhotoManager$Request request) {
    final Bitmap b = bitmapCache.get(request.bitmapKey);
    if (b != null) {
      LogUtils.i("PhotoManager", "getCachedContactPhoto-> from cacheBitmap");
      return b;
    }
    if (holder.photoData != null) {
      LogUtils.i("PhotoManager", "getCachedContactPhoto-> from holder data");
      Bitmap photo = BitmapUtil.decodeBitmapFromBytes(holder.photoData, request.bitmapKey.width,
          request.bitmapKey.height);
      if (photo != null) {
        cacheBitmap(request.bitmapKey, photo, holder.timestamp);
        return photo;
      }
    }
    Optional<Bitmap> bitmap = request.generateDefaultBitmap();
    if (bitmap.isPresent()) {
      return bitmap.get();
    }
    return null;
  }

  /**
   * Returns -1 for an empty key, a missing holder or an invalidated one.
   */
  public static long getCachedContactTimestamp(String key) {
    if (TextUtils.isEmpty(key)) {
      return -1;
    }
    final PhotoManager$ContactInfoHolder holder = contactCache.get(key);
    if (holder != null && holder.valid) {
      return holder.timestamp;
    }
    return -1;
  }

  /**
   * Keeps the entry but marks it invalid: the display name stays readable and
   * getCachedContactTimestamp returns -1. Both the cache check and the loader then treat the
   * contact as needing a reload, and reinserting also makes it the most recently used entry.
   */
  public static void invalidateCachedContactHolder(String key) {
    if (TextUtils.isEmpty(key)) {
      LogUtils.w("PhotoManager", "invalidateCachedContactHolder->email is null and return");
      return;
    }
    final PhotoManager$ContactInfoHolder cacheHolder = contactCache.remove(key);
    if (cacheHolder == null) {
      LogUtils.i("PhotoManager", "invalidateCachedContactHolder->cacheHolder is null and return");
      return;
    }
    cacheHolder.valid = false;
    LogUtils.i("PhotoManager", "invalidateCachedContactHolder->email: " + HnUtils.maskEmailAddress(key));
    contactCache.put(key, cacheHolder);
  }

  protected abstract PhotoManager$PhotoLoaderThread createLoaderThread(Context context);

  protected void onPhotoApplied(PhotoManager$Request request, boolean overwrite) {}

  protected void onRequestLoaded(PhotoManager$Request request) {}

  protected abstract int requestHash(PhotoManager$PhotoIdentifier id, ContactDataInfo view);

  public void pause() {
    paused = true;
  }

  /**
   * key is the request hash used in pendingRequests.
   */
  public void cancelRequest(int key) {
    pendingRequests.remove(key);
  }

  /**
   * Resumes loading and schedules any pending requests.
   */
  public void resume() {
    paused = false;
    if (pendingRequests.size() != 0) {
      scheduleBatch();
    }
  }

  private PhotoManager$PhotoLoaderThread loaderThread;

  /**
   * Requests the photo and contact information for the given identifier.
   */
  public void loadContactInfo(PhotoManager$PhotoIdentifier id, ContactDataInfo view, ImageCanvas.Dimensions dimensions) {
    if (view == null || id == null) {
      LogUtils.w("PhotoManager", "loadContactInfo->view or id is null and return");
      return;
    }
    final PhotoManager$Request request = new PhotoManager$Request(this, id, view, dimensions);
    // This hash keys pendingRequests and the message 3 lookup.
    final int requestHash = request.hashCode();

    // Invalid identifiers never load: they get the default image at once, and any queued request
    // with the same hash is dropped.
    if (!id.isValid()) {
      LogUtils.i("PhotoManager", "loadContactInfo->email address is invalid and return");
      request.applyDefaultImage();
      onPhotoApplied(request, false);
      pendingRequests.remove(requestHash);
    } else if (pendingRequests.get(requestHash) != null) {
      LogUtils.d("PhotoManager", "load request dropped for %s", id);
    } else {
      requestImage(requestHash, request);
    }
  }

  /**
   * Handles fetching an image for the given {@link PhotoManager$Request}: it is served from
   * the cache if possible, otherwise it is enqueued for the loader thread.
   *
   * @param requestHash to request fullfill (either immediately or enqueued)
   * @param request to fetch
   */
  private void requestImage(int requestHash, PhotoManager$Request request) {
    if (!PermissionUtils.isPermissionGranted(
        android.Manifest.permission.READ_CONTACTS, context)) {
      // Don't issue a request for the image as it will fail without the contacts permission. We
      // set a "no image available image" and leave it there if user doesn't grant the permission.
      if (isLoadableContact(request)) {
        request.applyDefaultImage();
      }
      return;
    }

    // Ok, well need to try and fetch the image
    // First, try a cache hit
    boolean isCacheHit = loadCachedContactInfo(request);

    if (!isCacheHit) {
      LogUtils.d("PhotoManager", "image request, cache miss");
      // If not, we enqueue a request to load it
      pendingRequests.put(requestHash, request);
      if (!paused) {
        scheduleBatch();
      }
    }
  }

  /**
   * Only flagged ContactIdentifier requests get photos drawn; other requests still receive display
   * names through loadCachedContactInfo.
   */
  private boolean isLoadableContact(PhotoManager$Request request) {
    final PhotoManager$PhotoIdentifier photoId = request.identifier;
    if (!(photoId instanceof ContactPhotoManager.ContactIdentifier)) {
      // can't support other types of images lookups without contacts
      return false;
    }

    final ContactPhotoManager.ContactIdentifier contactId = (ContactPhotoManager.ContactIdentifier) request.identifier;
    if (!contactId.isFlagged()) {
      return false;
    }

    return true;
  }

  /**
   * Returns {@code true} if the request was served from the cache or needs no further loading,
   * otherwise returns {@code false}.
   */
  private boolean loadCachedContactInfo(PhotoManager$Request request) {
    // A request without a bitmap key cannot be looked up or decoded, so it counts as done and is
    // never queued.
    if (request.bitmapKey == null || request.bitmapKey.key == null) {
      LogUtils.w("PhotoManager", "loadCachedContactInfo->request.bitmapKey.key is null and return true");
      return true;
    }
    final PhotoManager$ContactInfoHolder cachedRequest = getCachedContactInfo(
        request.bitmapKey.key.toString());

    // A missing or invalid holder means a miss, while a valid one answers the request even when no
    // photo can be drawn.
    if (cachedRequest != null && cachedRequest.valid) {
      // The view now shows something else, so the request is finished without touching it.
      if (request.getView().getVersion() != request.generation) {
        LogUtils.d("PhotoManager", "loadCachedContactInfo->viewGeneration is not same and return");
        return true;
      }

      if (isLoadableContact(request)) {
        // Stamping with the holder's timestamp makes the bitmap lookup match only bitmaps decoded
        // from this same contact data.
        request.bitmapKey.setTimestamp(cachedRequest.timestamp);
        final Bitmap contactPhotoBitmap = getCachedContactPhoto(cachedRequest, request);
        if (contactPhotoBitmap != null) {
          // We might not have a contact photo if the query result was complete before but didn't
          // include any photo.
          request.getView().getImageCanvas().drawImage(contactPhotoBitmap, request.getKey());

          onPhotoApplied(request, true);
        } else {
          LogUtils.w("PhotoManager", "loadCachedContactInfo->cache bitmap doesnot exist");
        }
      }
      if (!TextUtils.isEmpty(cachedRequest.displayName)) {
        request.getView().putDisplayName(request.bitmapKey.key.toString(), cachedRequest.displayName);
        request.getView().getUpdateCallback().onContactUpdated(request.bitmapKey.key.toString());
      }
      request.getView().putLastUpdateTime(request.bitmapKey.key.toString(), cachedRequest.timestamp);
      return true;
    }

    return false;
  }

  /**
   * Decodes at the given size on every call without using or filling the bitmap cache; returns
   * null when no holder or no photo bytes are cached.
   */
  public static Bitmap loadCachedPhotoBitmap(String key, int bitmapWidth, int bitmapHeight) {
    final PhotoManager$ContactInfoHolder holder = contactCache.get(key);
    if (holder == null || holder.photoData == null) {
      LogUtils.w("PhotoManager", "loadCachedPhotoBitmap->holder == null || holder.data == null");
      return null;
    }
    Bitmap bitmap = BitmapUtil.decodeBitmapFromBytes(holder.photoData, bitmapWidth, bitmapHeight);
    return bitmap;
  }

  /**
   * Notifies the registered contact callback that cached contact information changed.
   */
  private static void notifyContactCallback() {
    if (contactCallback != null) {
      contactCallback.onContactInfoChanged();
    }
  }

  @Override
  public void onLowMemory() {
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Message 1 resets loadScheduled first so later misses can schedule again; while paused it
    // does nothing, and resume reschedules.
    switch (msg.what) {
      case 1 :
        loadScheduled = false;
        if (!paused) {
          startLoaderThread();
          loaderThread.requestLoad();
        }
        return true;

      case 2 :
        processBatch();
        return true;

      // arg1 is the request hash, and if the request has already left the queue, onRequestLoaded
      // receives null.
      case 3 :
        final int hash = msg.arg1;
        final PhotoManager$Request request = pendingRequests.get(hash);
        onRequestLoaded(request);
        return true;

      default:
        return false;
    }
  }

  /**
   * Re-checks every queued request against the cache and removes those now answered or already
   * tried more than twice, that is after three loader passes. Keys are collected first, and the
   * removals wait until the index-based scan is done.
   */
  private void processBatch() {
    List<Integer> processedList = Lists.newArrayList();
    for (int i = 0, len = pendingRequests.size(); i < len; i++) {
      final Integer key = pendingRequests.keyAt(i);
      final PhotoManager$Request request = pendingRequests.get(key);

      boolean isCacheHit = loadCachedContactInfo(request);
      if (isCacheHit || request.attempts > 2) {
        processedList.add(key);
      }
    }

    for (int i = 0, len = processedList.size(); i < len; i++) {
      final Integer key = processedList.get(i);
      pendingRequests.remove(key);
    }

    // Requests still lacking contact data trigger another batch unless paused.
    if (!paused && pendingRequests.size() != 0) {
      LogUtils.d("PhotoManager", "Finished loading batch. %d still have to be loaded.",
          pendingRequests.size());
      scheduleBatch();
    }
  }

  @Override
  public void onTrimMemory(int level) {
    LogUtils.d("PhotoManager", "onTrimMemory: " + level);
    // TRIM_MEMORY_MODERATE and above, including TRIM_MEMORY_COMPLETE, empty both caches and the
    // queue, while lighter levels keep everything.
    if (level >= TRIM_MEMORY_MODERATE) {
      clearCaches();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
  }
}
