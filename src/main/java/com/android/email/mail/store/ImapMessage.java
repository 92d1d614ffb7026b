package com.android.email.mail.store;

import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.MessagingException;

import java.io.IOException;
import java.io.InputStream;

/**
 * A message of an {@link ImapFolder}, filled in by its fetches.
 */
public class ImapMessage extends MimeMessage {
    ImapMessage(String uid, Folder folder) {
        mUid = uid;
        mFolder = folder;
    }

    /** Parses fetched text (headers only, or the whole message) into this message. */
    void parseFrom(InputStream in) throws IOException, MessagingException {
        parse(in);
    }

    /** Sets a flag on this copy only, as read from the server. */
    void setFlagInternal(Flag flag, boolean set) throws MessagingException {
        super.setFlag(flag, set);
    }

    /** Sets the flag here and on the server. */
    @Override
    public void setFlag(Flag flag, boolean set) throws MessagingException {
        super.setFlag(flag, set);
        mFolder.setFlags(new com.android.emailcommon.mail.Message[] {this}, new Flag[] {flag}, set);
    }
}
