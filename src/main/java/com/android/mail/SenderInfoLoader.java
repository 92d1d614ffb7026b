/*
 * Looks up a set of sender addresses in the contacts on the loader's background thread, giving
 * each one's contact URI, display name and photo. Each start forces a fresh load and each stop
 * cancels it, so nothing is served from a cache. loadInBackground runs one query per address, and
 * loadPhoto reads and decodes the photo row when a photo id is present.
 */
package com.android.mail;

import android.content.AsyncTaskLoader;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Looks the senders' email addresses up in the contacts: name and photo of each one found, keyed
 * by the decimal hash code of the address.
 */
public class SenderInfoLoader extends AsyncTaskLoader<ImmutableMap<String, ContactInfo>> {
    private static final String TAG = "SenderInfoLoader";
    /**
     * Order matters: loadInBackground reads the contact id, display name and photo id by their
     * positions 1, 2 and 3 in this array.
     */
    private static final String[] EMAIL_PROJECTION = {
        ContactsContract.CommonDataKinds.Email.ADDRESS,
        ContactsContract.CommonDataKinds.Email.CONTACT_ID,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.Contacts.PHOTO_ID
    };

    private final Set<String> senders;

    public SenderInfoLoader(Context context, Set<String> senders) {
        super(context);
        this.senders = senders;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public ImmutableMap<String, ContactInfo> loadInBackground() {
        // No senders gives null rather than an empty map, while senders with no matching contact
        // give an empty map.
        if (senders == null || senders.isEmpty()) {
            return null;
        }
        Map<String, ContactInfo> infos = new HashMap<>();
        for (String sender : senders) {
            if (TextUtils.isEmpty(sender)) {
                continue;
            }
            // Only the first matching row is used; a RuntimeException from this lookup or from
            // loadPhoto skips just this sender and the loop goes on.
            try (Cursor cursor = getContext().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, EMAIL_PROJECTION,
                    ContactsContract.CommonDataKinds.Email.ADDRESS + "=?", new String[] {sender}, null)) {
                if (cursor == null || !cursor.moveToFirst()) {
                    continue;
                }
                long contactId = cursor.getLong(1);
                Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                Bitmap photo = cursor.isNull(3) ? null : loadPhoto(cursor.getLong(3));
                infos.put(Integer.toString(sender.hashCode()),
                        new ContactInfo(contactUri, null, cursor.getString(2), photo, sender));
            } catch (RuntimeException e) {
                LogUtils.w(TAG, "loadInBackground->contact lookup failed: %s", e.getMessage());
            }
        }
        return ImmutableMap.copyOf(infos);
    }

    private Bitmap loadPhoto(long photoId) {
        try (Cursor cursor = getContext().getContentResolver().query(
                ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId),
                new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst() || cursor.isNull(0)) {
                return null;
            }
            // BitmapFactory returns null for bytes it cannot decode, so the contact is still
            // recorded, only without a photo.
            byte[] bytes = cursor.getBlob(0);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }
}
