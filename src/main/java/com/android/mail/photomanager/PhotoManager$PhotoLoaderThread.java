/*
 * Background worker that loads contact data and decodes photos for the requests queued in its
 * manager. requestLoad posts message 0 to a handler on this thread's own looper, so the thread
 * must be started first, and handleMessage then runs one batch. A batch snapshots the pending
 * requests and loads missing contact data through the subclass's loadContactInfos. It caches that
 * data, decodes missing bitmaps into the shared bitmap cache, and finally posts message 2 to the
 * manager's handler so it can re-check its queue.
 */
package com.android.mail.photomanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.SparseArray;

import com.android.baseutils.LogUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

public abstract class PhotoManager$PhotoLoaderThread extends HandlerThread implements
    Handler.Callback {
  final PhotoManager manager;
  private Handler handler;
  private final Context context;

  public PhotoManager$PhotoLoaderThread(PhotoManager manager, Context context) {
    super("PhotoLoader", Process.THREAD_PRIORITY_BACKGROUND);
    this.manager = manager;
    this.context = context;
  }

  /**
   * getLooper() waits until the started thread has its looper, so the handler is built lazily on
   * first use.
   */
  public void ensureHandler() {
    if (handler == null) {
      handler = new Handler(getLooper(), this);
    }
  }

  public void requestLoad() {
    ensureHandler();
    handler.sendEmptyMessage(0);
  }

  /**
   * Loads a batch of pending photos on the loader thread.
   */
  private void loadPhotosInBackground() {
    final Collection<PhotoManager$Request> requests = new HashSet<PhotoManager$Request>();
    final Collection<PhotoManager$Request> decodeRequests = new HashSet<PhotoManager$Request>();
    SparseArray<PhotoManager$Request> pendingRequestsCopy;

    // Iterating a clone lets the manager's thread keep changing its queue while the slow loading
    // below runs.
    synchronized (manager.pendingRequests) {
      pendingRequestsCopy = manager.pendingRequests.clone();
    }

    final int batchLimit = getBatchLimit();
    int count = 0;

    for (int i = 0, len = pendingRequestsCopy.size(); i < len; i++) {
      int key = pendingRequestsCopy.keyAt(i);
      final PhotoManager$Request request = pendingRequestsCopy.get(key);
      if (null == request) {
        LogUtils.e("PhotoManager", "loadPhotosInBackground->request is null, continue");
        continue;
      }

      // Missing or invalidated contact data needs both a load and a decode, and message 3 carries
      // the request's hash so the manager's thread can call onRequestLoaded; valid contact data
      // without a cached bitmap needs only a decode.
      final PhotoManager$ContactInfoHolder holder = PhotoManager.contactCache.get(request.getKey());
      if (holder == null || !holder.valid) {
        requests.add(request);
        decodeRequests.add(request);
        count++;

        Message m = Message.obtain();
        m.what = 3;
        m.arg1 = request.hashCode();
        manager.handler.sendMessage(m);
      } else if (PhotoManager.bitmapCache.get(request.bitmapKey) == null) {
        decodeRequests.add(request);
      }

      // Incremented on every pass that sees the request, including ones with cached contacts;
      // processBatch drops a request once this exceeds 2.
      request.attempts++;

      // Only contact loads count toward the limit: with a limit of 2 and three uncached requests,
      // the loop stops after the second and leaves the third for a later batch.
      if ((batchLimit > 0) && (count >= batchLimit)) {
        break;
      }
    }

    // Assemble the contact information
    final Map<String, PhotoManager$ContactInfoHolder> contactInfos = loadContactInfos(requests);
    cacheLoadedContacts(contactInfos);

    // Decode any needed bitmaps.
    decodeBitmaps(decodeRequests);

    // Finally, notify that the requests have been loaded and inform any changed Requests
    manager.handler.sendEmptyMessage(2);
  }


  /**
   * Loads and assembles the contact information for the given batch of requests.
   *
   * @return the contact information that was loaded or assembled.
   */
  protected abstract Map<String, PhotoManager$ContactInfoHolder> loadContactInfos(
      Collection<PhotoManager$Request> requests);

  private void cacheLoadedContacts(Map<String, PhotoManager$ContactInfoHolder> contactInfos) {
    if (contactInfos == null) {
      return;
    }
    for (Map.Entry<String, PhotoManager$ContactInfoHolder> entry : contactInfos.entrySet()) {
      final PhotoManager$ContactInfoHolder contactInfo = entry.getValue();
      if (contactInfo != null) {
        // cache loaded contact information
        PhotoManager.cacheContactInfo(entry.getKey(), contactInfo);
      }
    }
  }

  /**
   * Decodes each request's photo at its key's size and caches it stamped with the holder's
   * timestamp. Requests already in the bitmap cache, unflagged contact identifiers and requests
   * without valid contact data are skipped, and a null decode result caches nothing.
   */
  private void decodeBitmaps(Collection<PhotoManager$Request> requests) {
    for (final PhotoManager$Request request : requests) {
      if (PhotoManager.bitmapCache.get(request.bitmapKey) != null) {
        continue;
      }
      if (request.identifier instanceof ContactPhotoManager.ContactIdentifier) {
        if (!((ContactPhotoManager.ContactIdentifier) request.identifier).isFlagged()) {
          continue;
        }
      }

      final Object key = request.getKey();

      final PhotoManager$ContactInfoHolder contactInfoHolder = PhotoManager.contactCache.get(key);
      if (contactInfoHolder == null || !contactInfoHolder.valid) {
        continue;
      }

      final int width = request.bitmapKey.width;
      final int height = request.bitmapKey.height;

      final byte[] data = contactInfoHolder.photoData;
      // Zero dimensions are logged with a stack trace, but the decode still runs.
      if (width == 0 || height == 0) {
        LogUtils.e("PhotoManager", new Error(), "bad dimensions for request=%s w/h=%s/%s",
            request, width, height);
      }
      Bitmap b = BitmapUtil.decodeBitmapFromBytes(data, width, height);
      if (b != null) {
        PhotoManager.cacheBitmap(request.bitmapKey, b, contactInfoHolder.timestamp);
      }
    }
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Only message 0 triggers work, yet every message is reported as handled.
    switch (msg.what) {
      case 0 :
        loadPhotosInBackground();
        break;
    }
    return true;
  }

  protected Context getContext() {
    return context;
  }

  /**
   * Subclasses can override this to limit how many requests are loaded per batch.
   * A non-positive value indicates no limit.
   */
  protected int getBatchLimit() {
    return -1;
  }
}
