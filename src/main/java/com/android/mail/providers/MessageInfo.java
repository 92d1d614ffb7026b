package com.android.mail.providers;

import android.os.Parcel;
import android.text.TextUtils;

/**
 * What a conversation row tells about one of its messages: sender, recipients, read and star
 * state and priority.
 */
public class MessageInfo {
    public boolean read;
    public boolean starred;
    /** The sender as shown: the personal name, or the address when there is none. */
    public String sender;
    public String senderName;
    public String senderAddress;
    public String senderEmail;
    public String senderPersonal;
    /** The address and name the contact views look up. */
    public String email;
    public String name;
    public int priority;
    /** The same as {@link #priority}, under the name the chat views read. */
    public int h;
    public String to;
    public String cc;
    public String bcc;

    public MessageInfo(boolean read, boolean starred, String senderName, String senderAddress,
            int priority, String to, String cc, String bcc) {
        this.read = read;
        this.starred = starred;
        this.senderName = senderName;
        this.senderAddress = senderAddress;
        this.senderEmail = senderAddress;
        this.senderPersonal = senderName;
        this.sender = TextUtils.isEmpty(senderName) ? senderAddress : senderName;
        this.email = senderAddress;
        this.name = this.sender;
        this.priority = priority;
        this.h = priority;
        this.to = to;
        this.cc = cc;
        this.bcc = bcc;
    }

    /**
     * The sender's address; for a message the account sent itself with no sender address, the
     * account's address.
     */
    public String getSenderAddress(String accountEmail) {
        return TextUtils.isEmpty(senderAddress) ? accountEmail : senderAddress;
    }

    void writeToParcel(Parcel dest) {
        dest.writeInt(read ? 1 : 0);
        dest.writeInt(starred ? 1 : 0);
        dest.writeString(senderName);
        dest.writeString(senderAddress);
        dest.writeInt(priority);
        dest.writeString(to);
        dest.writeString(cc);
        dest.writeString(bcc);
    }

    static MessageInfo readFromParcel(Parcel in) {
        return new MessageInfo(in.readInt() != 0, in.readInt() != 0, in.readString(), in.readString(),
                in.readInt(), in.readString(), in.readString(), in.readString());
    }
}
