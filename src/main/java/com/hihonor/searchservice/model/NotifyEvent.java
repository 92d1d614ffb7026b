/*
 * Parcelable notice pairing one of twelve EventType constants with string extras, written as the
 * constant's ordinal followed by the map.
 */
package com.hihonor.searchservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class NotifyEvent implements Parcelable {

    public static final Creator<NotifyEvent> CREATOR = new Creator<NotifyEvent>() {
        @Override
        public NotifyEvent createFromParcel(Parcel parcel) {
            return new NotifyEvent(parcel);
        }

        @Override
        public NotifyEvent[] newArray(int i) {
            return new NotifyEvent[i];
        }
    };

    private EventType eventType;

    private Map<String, String> extras = new HashMap<>();

    public NotifyEvent() {
    }

    public NotifyEvent(Parcel parcel) {
        // Mirrors writeToParcel: the int is an index into values(), so an ordinal past the last
        // constant throws.
        this.eventType = EventType.values()[parcel.readInt()];
        // Replaces the empty default map with the map read back using this class's loader.
        this.extras = parcel.readHashMap(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(eventType.ordinal());
        parcel.writeMap(extras);
    }

    /**
     * Constants travel by ordinal, so new ones belong at the end if existing values are to keep
     * decoding the same way.
     */
    public enum EventType {

        APP_INSTALLED,

        APP_UNINSTALLED,

        USER_REMOVED,

        USER_SWITCHED,

        PHONE_IDLE,

        LOCALE_CHANGE,

        CONFIG_CHANGE,

        CLONE_START,

        CLONE_COMPLETE,

        PACKAGE_CHANGED,

        U_DISK_MOUNTED,

        U_DISK_UNMOUNTED
    }
}
