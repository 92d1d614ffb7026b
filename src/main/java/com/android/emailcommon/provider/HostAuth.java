/*
 * Holds one server endpoint of an account and moves it between three forms: a database row
 * (through CONTENT_PROJECTION, restore and toContentValues), an Android Parcel (through
 * writeToParcel and the Parcel constructor), and plain fields that callers set with setConnection
 * and setLogin. Both the cursor and the parcel paths depend on position: restore reads cursor
 * columns 0 to 7 in projection order, and the Parcel constructor reads values in the order
 * writeToParcel writes them. A new field therefore has to be added to the projection, restore,
 * toContentValues and both Parcel methods in step. The FLAG_ constants are bits OR-ed together
 * into flags.
 */
package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.emailcommon.utility.HnUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The server settings one side of an account uses: protocol, server, port, security flags and
 * credentials.
 */
public final class HostAuth extends EmailContent implements EmailContent.HostAuthColumns, Parcelable {
    public static final String TABLE_NAME = "HostAuth";
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI_BASE + "/hostauth");

    /**
     * These are bit values combined in flags. For example, 9 is FLAG_SSL plus FLAG_TRUST_ALL, so
     * shouldUseSsl and shouldTrustAllCertificates both return true.
     */
    public static final int FLAG_SSL = 1;
    public static final int FLAG_TLS = 2;
    public static final int FLAG_TRUST_ALL = 8;

    /**
     * restore reads these columns by position: index 0 is ID, 3 is PORT and 7 is PATH_PREFIX.
     * Reordering this array requires reordering restore to match.
     */
    public static final String[] CONTENT_PROJECTION = {ID, PROTOCOL, ADDRESS, PORT, FLAGS, LOGIN,
            PASSWORD, PATH_PREFIX};

    public static final Parcelable.Creator<HostAuth> CREATOR = new Parcelable.Creator<HostAuth>() {
        @Override
        public HostAuth createFromParcel(Parcel in) {
            return new HostAuth(in);
        }

        @Override
        public HostAuth[] newArray(int size) {
            return new HostAuth[size];
        }
    };

    public String protocol;
    public String address;
    public int port;
    public int flags;
    public String login;
    public String password;
    public String pathPrefix;

    public HostAuth() {
        baseUri = CONTENT_URI;
        // -1 marks the port as not yet chosen; setConnection replaces it with a default when it is
        // passed -1.
        port = -1;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public HostAuth(Parcel in) {
        baseUri = CONTENT_URI;
        id = in.readLong();
        protocol = in.readString();
        address = in.readString();
        port = in.readInt();
        flags = in.readInt();
        login = in.readString();
        password = in.readString();
        pathPrefix = in.readString();
    }

    public static HostAuth restoreHostAuthWithId(Context context, long id) {
        return restoreContentWithId(context, HostAuth.class, CONTENT_URI, CONTENT_PROJECTION, id);
    }

    public static HostAuth restoreHostAuth(Context context, long id) {
        return restoreHostAuthWithId(context, id);
    }

    /** Every stored HostAuth, for lookups by id without one query each. */
    public static ArrayList<HostAuth> loadAll(Context context) {
        // The list is sorted by ID, and findById then scans it instead of querying once per id.
        List<HostAuth> list = restoreContents(context, HostAuth.class, CONTENT_URI,
                CONTENT_PROJECTION, null, null, ID);
        return new ArrayList<>(list);
    }

    public static HostAuth findById(ArrayList<HostAuth> hostAuths, long id) {
        // This is a linear scan that returns the first entry with the id, or null when no entry
        // has it.
        for (HostAuth hostAuth : hostAuths) {
            if (hostAuth.id == id) {
                return hostAuth;
            }
        }
        return null;
    }

    /** The Exchange form of a login with a domain, e.g. "CORP\\alice". */
    public static String buildDomainLogin(String domain, String userName) {
        // "\\" is a single backslash, so ("CORP", "alice") gives CORP\alice, which getDomain later
        // splits at that backslash.
        return domain + "\\" + userName;
    }

    public void setLogin(String login, String password) {
        this.login = login;
        this.password = password;
    }

    /** A port of -1 (unknown) becomes the protocol's default for the security the flags give. */
    public void setConnection(String protocol, String address, int port, int flags) {
        this.protocol = protocol;
        this.address = address;
        // Only the FLAG_SSL bit is passed to HnUtils.getDefaultPort. Any port other than -1 is
        // kept as given.
        this.port = port == -1 ? HnUtils.getDefaultPort(protocol, (flags & FLAG_SSL) != 0) : port;
        this.flags = flags;
    }

    /**
     * The domain the login was built with, where the account is made from a profile; the stored
     * login holds it too.
     */
    public String domain;

    /** The domain part of a "DOMAIN\\user" login (see buildDomainLogin); "" when there is none. */
    public String getDomain() {
        // A non-empty domain field wins over the login. Otherwise the text before the first
        // backslash is used: "CORP\alice" gives "CORP", while "alice" or a null login gives "".
        if (domain != null && !domain.isEmpty()) {
            return domain;
        }
        int slash = login == null ? -1 : login.indexOf('\\');
        return slash < 0 ? "" : login.substring(0, slash);
    }

    public boolean shouldUseSsl() {
        return (flags & FLAG_SSL) != 0;
    }

    public boolean shouldTrustAllCertificates() {
        return (flags & FLAG_TRUST_ALL) != 0;
    }

    public boolean isExchange() {
        return "eas".equals(protocol);
    }

    @Override
    public void restore(Cursor cursor) {
        baseUri = CONTENT_URI;
        id = cursor.getLong(0);
        protocol = cursor.getString(1);
        address = cursor.getString(2);
        port = cursor.getInt(3);
        flags = cursor.getInt(4);
        login = cursor.getString(5);
        password = cursor.getString(6);
        pathPrefix = cursor.getString(7);
    }

    @Override
    public ContentValues toContentValues() {
        // ID is not among the values, so the row's id stays out of insert and update values.
        ContentValues values = new ContentValues();
        values.put(PROTOCOL, protocol);
        values.put(ADDRESS, address);
        values.put(PORT, port);
        values.put(FLAGS, flags);
        values.put(LOGIN, login);
        values.put(PASSWORD, password);
        values.put(PATH_PREFIX, pathPrefix);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(protocol);
        dest.writeString(address);
        dest.writeInt(port);
        // The parameter named flags shadows the field, so this.flags is needed to write the
        // security bits rather than the parcel flags.
        dest.writeInt(this.flags);
        dest.writeString(login);
        dest.writeString(password);
        dest.writeString(pathPrefix);
    }

    /** The password stays out of logs. */
    @Override
    public String toString() {
        // Login and password are left out of this text.
        return "[HostAuth " + id + " " + protocol + "://" + address + ":" + port + " flags:" + flags
                + "]";
    }
}
