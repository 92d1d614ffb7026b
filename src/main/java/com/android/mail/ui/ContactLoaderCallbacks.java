/*
 * Loads contact details for a set of sender addresses through SenderInfoLoader and serves them to
 * the UI as a ContactInfoSource. Callers set the senders before the loader is created, because
 * onCreateLoader reads them at that point. When loading finishes, the new map replaces the
 * previous one, registered observers are notified, and each sender's cached photo is updated. Map
 * keys are the decimal string of the address's hashCode, and both lookups here build keys the same
 * way.
 */
package com.android.mail.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.mail.ContactInfo;
import com.android.mail.ContactInfoSource;
import com.android.mail.SenderInfoLoader;
import com.android.mail.photomanager.PhotoManager;
import com.google.common.collect.ImmutableMap;

import java.util.Set;

public class ContactLoaderCallbacks implements ContactInfoSource,
        LoaderManager.LoaderCallbacks<ImmutableMap<String, ContactInfo>> {
    private DataSetObservable mObservable = new DataSetObservable();
    /**
     * Null until the first load finishes; onLoaderReset leaves the last map in place.
     */
    private ImmutableMap<String, ContactInfo> mContactInfos;
    private Context mContext;
    private Set<String> mSenders;

    public ContactLoaderCallbacks(Context context) {
        mContext = context;
    }

    /**
     * Returns null before the first load and for null or empty addresses. Example: the address "a"
     * has hashCode 97, so it is looked up under the key "97".
     */
    @Override
    public ContactInfo lookupContactInfo(String email) {
        if (mContactInfos == null) {
            return null;
        }
        if (!TextUtils.isEmpty(email)) {
            return mContactInfos.get(Integer.toString(email.hashCode()));
        }
        return null;
    }

    @Override
    public Loader<ImmutableMap<String, ContactInfo>> onCreateLoader(int id, Bundle args) {
        LogUtils.d("ContactLoaderCallbacks", "ContactLoaderCallbacks->onCreateLoader->");
        return new SenderInfoLoader(mContext, mSenders);
    }

    @Override
    public void onLoadFinished(Loader<ImmutableMap<String, ContactInfo>> loader,
        ImmutableMap<String, ContactInfo> contactInfos) {
        LogUtils.d("ContactLoaderCallbacks", "ContactLoaderCallbacks->onLoadFinished->");
        mContactInfos = contactInfos;
        // Observers run synchronously here, before the photo cache loop below, so anything they
        // read from PhotoManager during onChanged is not yet updated.
        mObservable.notifyChanged();
        if (mSenders == null) {
            LogUtils.d("ContactLoaderCallbacks", "onLoadFinished->senders is null.");
            return;
        }

        for (String sender : mSenders) {
            if (TextUtils.isEmpty(sender)) {
                continue;
            }
            ContactInfo contactInfo = null;
            if (mContactInfos != null) {
                contactInfo = mContactInfos.get(Integer.toString(sender.hashCode()));
            }
            // A sender with no entry has its cached photo and name cleared with nulls; a match
            // stores the loaded email, photo bytes and name.
            if (contactInfo == null) {
                PhotoManager.updateCachedPhoto(mContext, sender, null, null);
            } else {
                PhotoManager.updateCachedPhoto(mContext, contactInfo.email,
                    contactInfo.photoBytes, contactInfo.name);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ImmutableMap<String, ContactInfo>> loader) {
        LogUtils.d("ContactLoaderCallbacks", "ContactLoaderCallbacks->onLoaderReset->");
    }

    public void registerObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void setSenders(Set<String> senders) {
        mSenders = senders;
    }

    public void unregisterObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}
