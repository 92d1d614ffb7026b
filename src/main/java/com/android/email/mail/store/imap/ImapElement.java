package com.android.email.mail.store.imap;

/**
 * One element of an IMAP response: a list or a string (atom, quoted string or literal).
 */
public abstract class ImapElement {
    public abstract boolean isList();

    public abstract boolean isString();
}
