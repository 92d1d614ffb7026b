package com.android.mail.providers;

import android.os.Parcel;

import java.util.ArrayList;

/**
 * The messages of a conversation as its list row shows them.
 */
public class ConversationInfo {
    public final ArrayList<MessageInfo> messageInfos = new ArrayList<>();
    /** The same list as {@link #messageInfos}, under the name the chat views read. */
    public final ArrayList<MessageInfo> a = messageInfos;
    /** The same list as {@link #messageInfos}, under the name the header view reads. */
    public final ArrayList<MessageInfo> participantInfos = messageInfos;

    public void addMessage(MessageInfo info) {
        messageInfos.add(info);
    }

    public byte[] toByteArray() {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInt(messageInfos.size());
            for (MessageInfo info : messageInfos) {
                info.writeToParcel(parcel);
            }
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static ConversationInfo fromBlob(byte[] blob) {
        ConversationInfo info = new ConversationInfo();
        if (blob == null) {
            return info;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(blob, 0, blob.length);
            parcel.setDataPosition(0);
            int count = parcel.readInt();
            for (int i = 0; i < count; i++) {
                info.addMessage(MessageInfo.readFromParcel(parcel));
            }
        } finally {
            parcel.recycle();
        }
        return info;
    }
}
