package com.android.emailcommon.mail;

/**
 * A folder on a mail server, as a store opens and reads it.
 */
public abstract class Folder {
    public enum OpenMode {
        READ_WRITE, READ_ONLY
    }

    /** What the folder is for, as the server or the account settings say. */
    public enum FolderRole {
        INBOX,
        TRASH,
        SENT,
        DRAFTS,
        OTHER,
        UNKNOWN
    }

    /** Told as a fetch makes progress. */
    public interface MessageRetrievalListener {
        void messageRetrieved(Message message);

        void loadAttachmentProgress(int progress);
    }

    private FolderRole mRole = FolderRole.UNKNOWN;

    public abstract void open(OpenMode mode) throws MessagingException;

    /** Closes the folder; with expunge, deleted messages are removed first. */
    public abstract void close(boolean expunge);

    public abstract boolean isOpen();

    public abstract boolean exists() throws MessagingException;

    public abstract int getMessageCount();

    public abstract Message getMessage(String uid) throws MessagingException;

    public abstract Message[] getMessages(int start, int end, MessageRetrievalListener listener)
            throws MessagingException;

    public abstract Message[] getMessages(String[] uids, MessageRetrievalListener listener)
            throws MessagingException;

    public abstract void appendMessages(Message[] messages) throws MessagingException;

    public abstract void setFlags(Message[] messages, Flag[] flags, boolean value)
            throws MessagingException;

    public abstract Message[] expunge() throws MessagingException;

    /** Downloads what the profile asks for into the given messages. */
    public abstract void fetch(Message[] messages, FetchProfile fp,
            MessageRetrievalListener listener) throws MessagingException;

    /** Deletes the folder on the server; recurse deletes its subfolders too. */
    public abstract boolean delete(boolean recurse) throws MessagingException;

    /** Makes an empty local message object for the given uid, without fetching it. */
    public abstract Message createMessage(String uid) throws MessagingException;

    /** The folder's name on the server. */
    public abstract String getServerId();

    public void setRole(FolderRole role) {
        mRole = role;
    }

    @Override
    public String toString() {
        return getServerId();
    }
}
