package com.android.emailcommon.service;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * A server-side message search: the text to look for, the mailbox to search in and which page
 * of the results to fetch.
 */
public class SearchParams implements Parcelable {
    public static final int DEFAULT_LIMIT = 10;
    /** searchType: match the filter against every part of a message. */
    public static final int SEARCH_TYPE_ALL = 0;

    public static final Parcelable.Creator<SearchParams> CREATOR =
            new Parcelable.Creator<SearchParams>() {
                @Override
                public SearchParams createFromParcel(Parcel in) {
                    return new SearchParams(in);
                }

                @Override
                public SearchParams[] newArray(int size) {
                    return new SearchParams[size];
                }
            };

    /** The mailbox searched in. */
    public final long mailboxId;
    /** The text searched for; also the key under which a search's paging state is kept. */
    public final String filter;
    /** How many results one request fetches. */
    public int limit = DEFAULT_LIMIT;
    /** Index of the first result to fetch; 0 starts a new search. */
    public int offset;
    /** Which part of a message the filter is matched against. */
    public int searchType = SEARCH_TYPE_ALL;

    public SearchParams(long mailboxId, String filter) {
        this.mailboxId = mailboxId;
        this.filter = filter;
    }

    /** Reads the fields in the order writeToParcel writes them. */
    protected SearchParams(Parcel in) {
        mailboxId = in.readLong();
        filter = in.readString();
        limit = in.readInt();
        offset = in.readInt();
        searchType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mailboxId);
        dest.writeString(filter);
        dest.writeInt(limit);
        dest.writeInt(offset);
        dest.writeInt(searchType);
    }

    @Override
    public String toString() {
        return "[SearchParams mailbox:" + mailboxId + " offset:" + offset + " limit:" + limit + "]";
    }
}
