package com.hihonor.mail.chips;

import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

/**
 * The contacts queries of the recipient suggestions, by email address or by phone number. Both
 * projections keep the same column order: name, destination, type, label, contact id, data id,
 * photo thumbnail, name source, mime type, lookup key.
 */
public class Queries {
    public static final Query EMAIL = new Query(new String[] {
            Contacts.DISPLAY_NAME, Email.ADDRESS, Email.TYPE, Email.LABEL, Email.CONTACT_ID,
            Email._ID, Contacts.PHOTO_THUMBNAIL_URI, Contacts.DISPLAY_NAME_SOURCE, Data.MIMETYPE,
            Contacts.LOOKUP_KEY}, Email.CONTENT_FILTER_URI);

    public static final Query PHONE = new Query(new String[] {
            Contacts.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL, Phone.CONTACT_ID,
            Phone._ID, Contacts.PHOTO_THUMBNAIL_URI, Contacts.DISPLAY_NAME_SOURCE, Data.MIMETYPE,
            Contacts.LOOKUP_KEY}, Phone.CONTENT_FILTER_URI);

    private Queries() {
    }

    /** One contacts query: its columns and the filter uri the typed text is appended to. */
    public static class Query {
        private final String[] projection;
        private final Uri contentFilterUri;

        Query(String[] projection, Uri contentFilterUri) {
            this.projection = projection;
            this.contentFilterUri = contentFilterUri;
        }

        public String[] getProjection() {
            return projection;
        }

        public Uri getContentFilterUri() {
            return contentFilterUri;
        }
    }
}
