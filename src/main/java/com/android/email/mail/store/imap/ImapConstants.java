/*
 * Gathers the IMAP words the store writes into commands and compares against parsed responses:
 * status words, command names, FETCH item specifiers and system flag names. All of them are string
 * constants, and the class has no state.
 */
package com.android.email.mail.store.imap;

/**
 * Keywords of the IMAP protocol as the store sends and reads them.
 */
public final class ImapConstants {
    /**
     * The private constructor keeps the class from being instantiated; it serves only as a holder
     * of constants.
     */
    private ImapConstants() {
    }

    /**
     * Ends the names of scratch folders that only the app itself leaves behind; the folder list
     * update deletes such folders on the server instead of showing them.
     */
    public static final String JUNK_FOLDER_SUFFIX = "~email-scratch";

    /**
     * Status words begin a status response; ImapResponse.isStatusResponse matches exactly these
     * five, ignoring case, to decide whether a line carries a response code and free text.
     */
    public static final String OK = "OK";
    public static final String NO = "NO";
    public static final String BAD = "BAD";
    public static final String BYE = "BYE";
    public static final String PREAUTH = "PREAUTH";

    public static final String CAPABILITY = "CAPABILITY";
    public static final String STARTTLS = "STARTTLS";
    public static final String LOGIN = "LOGIN";
    public static final String LOGOUT = "LOGOUT";
    public static final String LIST = "LIST";
    public static final String SELECT = "SELECT";
    public static final String EXAMINE = "EXAMINE";
    public static final String STATUS = "STATUS";
    public static final String DELETE = "DELETE";
    public static final String CREATE = "CREATE";
    public static final String EXPUNGE = "EXPUNGE";
    public static final String NOOP = "NOOP";
    public static final String APPEND = "APPEND";
    public static final String FETCH = "FETCH";
    public static final String EXISTS = "EXISTS";
    public static final String UIDVALIDITY = "UIDVALIDITY";
    /**
     * The "UID " prefix makes the server read the message numbers in the command as UIDs rather
     * than sequence numbers, so each of these is sent as two words.
     */
    public static final String UID_SEARCH = "UID SEARCH";
    public static final String UID_FETCH = "UID FETCH";
    public static final String UID_STORE = "UID STORE";
    public static final String UID_COPY = "UID COPY";
    public static final String SEARCH = "SEARCH";
    public static final String READ_ONLY = "READ-ONLY";
    public static final String APPENDUID = "APPENDUID";

    public static final String UID = "UID";
    public static final String FLAGS = "FLAGS";
    public static final String RFC822_SIZE = "RFC822.SIZE";
    public static final String INTERNALDATE = "INTERNALDATE";
    public static final String BODYSTRUCTURE = "BODYSTRUCTURE";
    public static final String BODY_PEEK = "BODY.PEEK";
    /**
     * Under the IMAP standard, BODY.PEEK fetches without setting \Seen, and the partial range
     * <0.25600> limits the fetch to the first 25600 bytes of the whole message.
     */
    public static final String FETCH_FIELD_BODY_PEEK_SANE = "BODY.PEEK[]<0.25600>";
    /**
     * Fetches only the listed header fields, again through BODY.PEEK, so the message stays unread
     * on the server.
     */
    public static final String FETCH_FIELD_HEADERS =
            "BODY.PEEK[HEADER.FIELDS (date subject from content-type to cc message-id reply-to)]";
    /**
     * NIL reaches callers as a plain atom string, so they must test for it with is() rather than
     * expecting a null element.
     */
    public static final String NIL = "NIL";

    /**
     * The Java literal "\\Seen" holds a single backslash, which is how system flags are spelled on
     * the wire.
     */
    public static final String FLAG_SEEN = "\\Seen";
    public static final String FLAG_DELETED = "\\Deleted";
    public static final String FLAG_ANSWERED = "\\Answered";
    public static final String FLAG_FLAGGED = "\\Flagged";
    public static final String FLAG_DRAFT = "\\Draft";
    /**
     * In a LIST response, this flag marks a mailbox that exists in the hierarchy but cannot be
     * selected.
     */
    public static final String FLAG_NO_SELECT = "\\Noselect";
}
