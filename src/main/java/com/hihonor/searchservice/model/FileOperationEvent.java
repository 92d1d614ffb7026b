/*
 * Parcelable file event carrying an EventType and a map of string extras. It is written as the
 * constant's ordinal followed by the map, and the Parcel constructor reads them back in that same
 * order.
 */
package com.hihonor.searchservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class FileOperationEvent implements Parcelable {
    public static final Parcelable.Creator<FileOperationEvent> CREATOR =
            new Parcelable.Creator<FileOperationEvent>() {
                @Override
                public FileOperationEvent createFromParcel(Parcel parcel) {
                    return new FileOperationEvent(parcel);
                }

                @Override
                public FileOperationEvent[] newArray(int i) {
                    return new FileOperationEvent[i];
                }
            };

    private EventType eventType;

    private Map<String, String> extras = new HashMap<>();

    public FileOperationEvent() {
    }

    public FileOperationEvent(Parcel parcel) {
        // The ordinal indexes values(), so both sides need the same constant order, and an
        // out-of-range value throws ArrayIndexOutOfBoundsException.
        this.eventType = EventType.values()[parcel.readInt()];
        this.extras = parcel.readHashMap(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The ordinal is sent rather than the name, so reordering or inserting constants changes
        // how existing values decode.
        parcel.writeInt(eventType.ordinal());
        parcel.writeMap(extras);
    }

    public enum EventType {
        CREATE_FILE,

        MODIFY_FILE,

        DELETE_FILE,

        CREATE_FOLDER,

        DELETE_FOLDER,

        MOVETO_FOLDER,
    }
}
