/*
 * Holds one certificate-trust row, an id plus a serial number, and converts it to and from cursor
 * rows, ContentValues and Parcels. Each reader and writer handles the id first, then the serial
 * number.
 */
package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class CertTrust extends EmailContent implements EmailContent.CertTrustColumns, Parcelable {
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI_PREFIX + "/certtrust");
    public static final Parcelable.Creator<CertTrust> CREATOR = new Parcelable.Creator<CertTrust>() {
        public CertTrust createFromParcel(Parcel source) {
            return new CertTrust(source);
        }

        public CertTrust[] newArray(int size) {
            return new CertTrust[size];
        }
    };
    /**
     * The column order here matches the cursor indices 0 and 1 read in restore, so cursors should
     * be queried with this projection.
     */
    protected static final String[] PROJECTION = {"_id", "serialNumber"};
    public String serialNumber;

    public int describeContents() { return 0; }

	public CertTrust() {
        this.baseUri = CONTENT_URI;
    }

    public boolean equals(Object object) {
        if (!(object instanceof CertTrust)) return false;
        CertTrust cert = (CertTrust) object;
        // Only the serial number is compared, so two records with different ids but the same
        // serial count as equal.
        if (!TextUtils.equals(serialNumber, cert.serialNumber)) return false;
        return true;
    }

    public int hashCode() {
        return serialNumber != null ? serialNumber.hashCode() : super.hashCode();
    }

    @Override
    protected Uri getBaseUri() { return CONTENT_URI; }

    @Override
    public void restore(Cursor cursor) {
        this.baseUri = CONTENT_URI;
        this.id = cursor.getLong(0);
        this.serialNumber = cursor.getString(1);
    }

    public String toString() {
        return "SerialNumber:" + serialNumber;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing only one side would
     * mix up the id and the serial.
     */
    public CertTrust(Parcel in) {
        this.baseUri = CONTENT_URI;
        this.id = in.readLong();
        this.serialNumber = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.serialNumber);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", this.id);
        values.put("serialNumber", this.serialNumber);
        return values;
    }
}
