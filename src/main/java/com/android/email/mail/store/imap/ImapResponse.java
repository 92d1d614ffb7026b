package com.android.email.mail.store.imap;

/**
 * One response line of the server: tagged (the end of a command), untagged ("*") or a
 * continuation request ("+"). Its elements follow the tag; a status response (OK, NO, BAD, BYE,
 * PREAUTH) holds its optional [response code] as a list and its text as the last string.
 */
public class ImapResponse extends ImapList {
    private final String tag;
    private final boolean continuationRequest;

    ImapResponse(String tag, boolean continuationRequest) {
        this.tag = tag;
        this.continuationRequest = continuationRequest;
    }

    public String getTag() {
        return tag;
    }

    public boolean isTagged() {
        return tag != null;
    }

    public boolean isContinuationRequest() {
        return continuationRequest;
    }

    static boolean isStatusResponse(String symbol) {
        return ImapConstants.OK.equalsIgnoreCase(symbol) || ImapConstants.NO.equalsIgnoreCase(symbol)
                || ImapConstants.BAD.equalsIgnoreCase(symbol)
                || ImapConstants.PREAUTH.equalsIgnoreCase(symbol)
                || ImapConstants.BYE.equalsIgnoreCase(symbol);
    }

    public boolean isOk() {
        return is(0, ImapConstants.OK);
    }

    /** An untagged data response whose element at index is the given keyword, e.g. (1, "FETCH"). */
    public boolean isDataResponse(int index, String keyword) {
        return !isTagged() && !continuationRequest && is(index, keyword);
    }

    public ImapString getResponseCodeOrEmpty() {
        return isStatusResponse(getString(0).getString()) ? getList(1).getString(0) : ImapString.EMPTY;
    }

    public ImapString getStatusResponseTextOrEmpty() {
        if (!isStatusResponse(getString(0).getString())) {
            return ImapString.EMPTY;
        }
        return getString(size() - 1);
    }

    @Override
    public String toString() {
        return (continuationRequest ? "+" : tag == null ? "*" : tag) + " " + super.toString();
    }
}
