/*
 * Turns a cursor of VIP members (row id, account key, address, display name) into list rows with
 * optional checkbox selection and contact avatars. createVipLoader builds a CursorLoader that
 * queries one account's VIP rows ordered by id, and bindView reads those rows. For each row
 * bindView asks the inner AvatarLoader for a cached contact photo id. On a miss the address goes
 * into a small ring that a background thread drains: it queries the contacts provider and posts
 * notifyDataSetChanged on the UI thread, so rows bind again and pick up thumbnails. Selection
 * lives in the shared VipSelectionSet plus the selectMode and allSelected flags, which only show
 * on screen at the next bind.
 */
package com.hihonor.email.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.hihonor.email.R;
import com.hihonor.emailcommon.provider.VipMember;
import com.hihonor.mail.avatar.AvatarUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

import java.util.HashMap;
import java.util.HashSet;

public class VipListAdapter extends CursorAdapter {
    private static final String TAG = "VipListAdapter";

    /**
     * bindView and findPositionByEmail read these columns by index (0 id, 1 account key, 2
     * address, 3 name), so reordering them breaks those reads.
     */
    static final String[] VIP_PROJECTION = new String[] {
        "_id", "accountKey", "emailAddress", "displayName"};

    /**
     * loadAvatarInfo reads only column 0 of this projection, as the contact photo id.
     */
    static final String[] PHOTO_PROJECTION = new String[] {Email.PHOTO_ID,
        Email.CONTACT_PRESENCE};

    private final LayoutInflater inflater;
    private final AvatarLoader avatarLoader;
    private VipListActivity activity;
    private final VipSelectionSet selectionSet;
    private boolean selectable = false;
    private boolean selectMode = false;
    private boolean allSelected = false;

    public VipListAdapter(Context context, VipSelectionSet set) {
        super(context, null, 0);
        // The context must be a VipListActivity or this cast throws; notifyUiChanged also relies
        // on it being an Activity.
        activity = (VipListActivity) context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectionSet = set;
        // Select mode starts on when the given set already holds ids, so existing selections keep
        // their checkboxes.
        selectMode = !selectionSet.isEmpty();

        // The loader thread starts here and keeps running until stopAvatarLoader, or a failed
        // lookup, calls stop.
        avatarLoader = new AvatarLoader(activity);
        avatarLoader.start();
    }

    static class AvatarInfo {
        /**
         * Holds -1 when the contacts lookup found no row; that result is cached too, so the
         * address is not queried again until reload.
         */
        long photoId;
    }

    /**
     * Load contact avatar info in the background; whenever we have a contact picture to show,
     * tell the adapter to notify the view so it binds in the new data.
     */
    class AvatarLoader implements Runnable {
        /**
         * Ring of ten queued addresses. With more than ten misses before the thread drains it,
         * nextSlot wraps and overwrites older entries. Those addresses stay uncached and are
         * queued again at their next bind.
         */
        private final String[] pendingEmails = new String[10];
        private final HashMap<String, AvatarInfo> avatarCache = new HashMap<String, AvatarInfo>();
        /**
         * Volatile so a stop() from the UI thread or from loadAvatarInfo is seen by the loop in
         * run without taking a lock.
         */
        private volatile boolean stopped = false;
        private Thread thread;
        /**
         * Next write index into pendingEmails; it is only read or changed while holding the
         * pendingEmails lock.
         */
        private int nextSlot = 0;
        private Context context;

        AvatarLoader(Context context) {
            this.context = context;
        }

        /**
         * Loads avatar info for the address from the contacts provider into the cache.
         * Called on the background thread.
         */
        private void loadAvatarInfo(String emailAddress) {
            if (emailAddress == null) {
                return;
            }
            // Skip addresses whose avatar info is already cached.
            synchronized (avatarCache) {
                // bindView queues the same address on every rebind, so this check keeps already
                // cached addresses from being queried again.
                if (avatarCache.get(emailAddress) != null) {
                    return;
                }
            }
            // Look up the contact photo id for this address.
            Cursor cursor = null;
            long photoId = -1;
            try {
                Uri lookupUri = Uri.withAppendedPath(Email.CONTENT_LOOKUP_URI,
                        Uri.encode(emailAddress));
                cursor = context.getContentResolver().query(lookupUri,
                        PHOTO_PROJECTION,
                        null,
                        null,
                        null);
                // An empty or null cursor yields -1, meaning no thumbnail; bindView then keeps the
                // default avatar.
                photoId = ((cursor != null) && cursor.moveToFirst()) ? cursor.getLong(0) : -1;
                AvatarInfo info = new AvatarInfo();
                info.photoId = photoId;

                synchronized (avatarCache) {
                    avatarCache.put(emailAddress, info);
                }
            } catch (SQLiteException | IllegalArgumentException ex) {
                LogUtils.e(TAG, "loadAvatarInfo->Exception ex: " + ex);
                // Any failed lookup stops the whole thread, so later misses are still queued but
                // nothing drains them unless start is called again.
                stop();
            } catch (SecurityException ex) {
                LogUtils.e(TAG, "loadAvatarInfo->ex: " + ex);
                stop();
            } catch (Exception ex) {
                LogUtils.e(TAG, "loadAvatarInfo Unknown exception");
                stop();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * notifyDataSetChanged has to run on the UI thread, so the background thread posts it
         * through the Activity.
         */
        private void notifyUiChanged() {
            ((Activity)context).
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VipListAdapter.this.notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns the cached avatar info for the address, or null if it is not cached yet.
         * When it is missing and queueIfMissing is set, the address is queued for loading.
         */
        public AvatarInfo getAvatarInfo(String emailAddress, boolean queueIfMissing) {
            AvatarInfo info;
            // The lock is needed because the background thread writes avatarCache while bindView
            // reads it on the UI thread.
            synchronized (avatarCache) {
                info = avatarCache.get(emailAddress);
            }
            if (info != null) {
                return info;
            }
            if (!queueIfMissing) {
                return info;
            }

            // Queue the address for the loading thread
            synchronized (pendingEmails) {
                pendingEmails[nextSlot] = emailAddress;
                nextSlot = (nextSlot + 1) % pendingEmails.length;
                // Wakes the loader thread if it is blocked in wait() inside run.
                pendingEmails.notifyAll();
            }
            return info;
        }

        public void start() {
            if (thread == null) {
                stopped = false;
                thread = new Thread(this);
                thread.start();
            }
        }

        public void stop() {
            stopped = true;
            // Unblock the thread so it can exit
            synchronized (pendingEmails) {
                pendingEmails.notifyAll();
            }
            // Clearing the reference lets start create a new thread; the old one exits at its next
            // check of stopped.
            thread = null;
        }

        /**
         * Dropping the cache entry first means the queued address really is queried again rather
         * than skipped by loadAvatarInfo.
         */
        public void reload(String emailAddress) {
            synchronized (avatarCache) {
                avatarCache.remove(emailAddress);
            }
            getAvatarInfo(emailAddress, true);
        }

        @Override
        public void run() {
             // Counts addresses loaded since the last UI refresh.
             int num = 0;
             while (!stopped) {
                  String emailAddress = null;
                  synchronized (pendingEmails) {
                      // The scan takes the lowest non-empty slot, so addresses are not strictly
                      // served in the order they were queued.
                      for (int i = 0; i < pendingEmails.length; i++) {
                          if (pendingEmails[i] != null) {
                              emailAddress = pendingEmails[i];
                              pendingEmails[i] = null;
                              break;
                          }
                      }
                      // The thread waits only when nothing is queued and no refresh is pending.
                      // For example, after two loads with an empty queue, num is 2, so the loop
                      // skips the wait, takes the else-if branch to refresh the UI and reset num,
                      // and only waits on the next pass.
                      if (emailAddress == null && !stopped && num == 0) {
                          try {
                              pendingEmails.wait();
                          } catch (InterruptedException ex) {
                             LogUtils.e(TAG, "AvatarLoader loading thread be interrupted, e:", ex);
                          }
                      }
                  }
                  if (stopped) { // just in case...
                      break;
                  }
                  if (emailAddress != null) {
                      loadAvatarInfo(emailAddress);
                      num++;
                      // Refresh the list after every third loaded address
                      if (num == 3) {
                          notifyUiChanged();
                          num = 0;
                      }
                  } else if (num > 0) {
                      notifyUiChanged();
                      num = 0;
                  } else {
                      LogUtils.d(TAG, "AvatarLoader do nothing");
                  }
             }
       }
    };

    /**
     * Binds the default avatar and content description for a VIP item.
     */
    private void bindAvatar(Context context, HwImageView avatarView, String emailAddress,
            String text) {
        final Resources res = context.getResources();
        final Address address = new Address(emailAddress, text);
        // The generated default avatar is always bound first; bindView then asks the item for the
        // real thumbnail when a photo id is known.
        final Bitmap defaultBitmap = AvatarUtils.getDefaultAvatar(res, address, null,
                AvatarUtils.getIconOptions(res, 2));
        if (defaultBitmap != null) {
            avatarView.setImageBitmap(defaultBitmap);
        }
        avatarView.setContentDescription(emailAddress);
    }

    static Loader<Cursor> createVipLoader(Context context, long accountKey) {
        return new VipFragmentLoader(context, accountKey);
    }

    public void enableSelectMode() {
        selectMode = true;
    }

    /**
     * Selects only the given account's VIP rows, bound through the selection argument, in
     * ascending id order.
     */
    private static class VipFragmentLoader extends CursorLoader {
        VipFragmentLoader(Context context, long accountKey) {
            super(context, VipMember.CONTENT_URI, VIP_PROJECTION, "accountKey=?",
                    new String[] { Long.toString(accountKey) }, "_id ASC");
        }

        @Override
        public Cursor loadInBackground() {
            LogUtils.d(TAG, "VipFragmentLoader->loadInBackground->uri=" + getUri());
            return super.loadInBackground();
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final VipListItem item = (VipListItem) view;
        // Views are recycled, so the previous row's avatar has to be cleared before binding this
        // one.
        item.clearAvatar();
        final long id = cursor.getLong(0);
        final String contactName = cursor.getString(3);
        final String contactAddress = cursor.getString(2);
        final AvatarInfo info =
            avatarLoader.getAvatarInfo(contactAddress, !selectable);
        item.setEmailId(id);
        item.setContactId(cursor.getLong(1));
        item.setContactName(contactName);
        item.setAddressText(contactAddress);

        if (selectMode) {
            item.showCheckBox();
            // allSelected checks every row whatever the selection set holds.
            if (allSelected || selectionSet.isSelected(item.getEmailId())) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        } else {
            item.setChecked(false);
            item.hideCheckBox();
        }
        HwImageView avatarView =
                (HwImageView) item.findViewById(R.id.contact_icon);
        bindAvatar(context, avatarView, contactAddress, contactName);
        if (info != null && info.photoId != -1) {
            final long photoId = info.photoId;
            item.loadThumbnail(avatarView, photoId);
        }
    }

    public void selectAll() {
        if (selectMode) {
            allSelected = true;
        }
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        view = super.getView(pos, view, parent);
        if (view instanceof VipListItem) {
            // Hides the divider under the last row only.
            final boolean isLastItem = (pos == getCount() -1);
            ((VipListItem) view).setDividerVisible(!isLastItem);
        }
        return view;
    }

    public void changeSelection(VipListItem vipListItem) {
        if (getCount() <= 0) {
            LogUtils.w(TAG, "changeSelection->adapter has no item");
            return;
        }
        // The checkbox and the set are toggled together. For example, with 5 rows and 4 selected,
        // toggling the fifth makes the size 5, equal to getCount, so selectAll is called on the
        // set.
        vipListItem.setChecked(!vipListItem.isChecked());
        selectionSet.toggleSelection(vipListItem.getEmailId());
        if (!allSelected && selectionSet.size() == getCount()) {
            selectionSet.selectAll();
        } else if (allSelected && selectionSet.size() < getCount()) {
            selectionSet.unselectAll();
        } else {
            LogUtils.d(TAG, "other state should not toggle all selected state, do nothing");
        }
    }

    /**
     * Collects the id of every row in the cursor, moving the cursor from first to last, and
     * returns null when there is no cursor or it has no rows.
     */
    public HashSet<Long> getSelectedIds() {
        final Cursor cursor = getCursor();
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        final HashSet<Long> set = new HashSet<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            set.add(cursor.getLong(0));
            cursor.moveToNext();
        }
        return set;
    }

    /**
     * Matches the address without regard to case and returns the cursor position, or -1. It moves
     * the adapter's shared cursor, leaving it on the match or past the end.
     */
    int findPositionByEmail(String email) {
        if (email == null) {
            return -1;
        }
        final Cursor c = getCursor();
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            if (email.equalsIgnoreCase(c.getString(2))) {
                return c.getPosition();
            }
        }
        return -1;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

   public boolean isAllSelected() {
        return allSelected;
   }

    @Override
    public View newView(Context context, Cursor arg1, ViewGroup parent) {
        View view = inflater.inflate(R.layout.email_vip_item, parent, false);
        return view;
    }

    public void exitSelectMode() {
        selectMode = false;
        allSelected = false;
    }

    public void cancelAllSelected() {
        if (selectMode) {
            allSelected = false;
        }
    }

    public void setSelectable(boolean selectable) {
        // Only a change from true to false rebinds, so rows whose avatar lookup was skipped while
        // selectable now queue it.
        if (this.selectable && selectable != this.selectable) {
            notifyDataSetChanged();
        }
        this.selectable = selectable;
    }

    public void stopAvatarLoader() {
        // Ends the background thread; afterwards avatar misses are queued but never loaded.
        avatarLoader.stop();
    }

    public void refreshAvatar(String senderEmail) {
        // Forces a fresh contacts lookup for this address, followed by a UI refresh once the
        // loader thread processes it.
        avatarLoader.reload(senderEmail);
    }
}
