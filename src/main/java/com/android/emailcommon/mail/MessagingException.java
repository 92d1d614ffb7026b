package com.android.emailcommon.mail;

/**
 * A failure while reading, writing or transferring mail. Callers tell failures apart by
 * {@link #getExceptionType()}; the numbers below are the ones the code throws and reads.
 */
public class MessagingException extends Exception {
    private static final long serialVersionUID = 1L;

    /** No type given. */
    public static final int UNSPECIFIED_EXCEPTION = 0;
    /** Connection or stream failure. */
    public static final int IOERROR = 1;
    /** S/MIME encryption failed. */
    public static final int SMIME_ENCRYPTION_ERROR = 21;
    /** S/MIME signing failed. */
    public static final int SMIME_SIGN_ERROR = 22;
    /** The message is too large to send. */
    public static final int SEND_TOO_LARGE = 218;
    /** Sending failed again after retries. */
    public static final int SEND_RETRY_FAILED = 219;
    /** The device storage is low. */
    public static final int STORAGE_LOW = 998;
    /** No network. */
    public static final int NETWORK_UNAVAILABLE = 999;
    /** An OAuth sign-in failed. */
    public static final int OAUTH_AUTHENTICATION_FAILED = 1001;
    /** Waiting for an OAuth token was interrupted. */
    public static final int OAUTH_INTERRUPTED = 1002;

    protected int mExceptionType;

    public MessagingException(String message) {
        this(UNSPECIFIED_EXCEPTION, message, null);
    }

    public MessagingException(String message, Throwable throwable) {
        this(UNSPECIFIED_EXCEPTION, message, throwable);
    }

    public MessagingException(int exceptionType) {
        this(exceptionType, null, null);
    }

    public MessagingException(int exceptionType, String message) {
        this(exceptionType, message, null);
    }

    public MessagingException(int exceptionType, String message, Throwable throwable) {
        super(message, throwable);
        mExceptionType = exceptionType;
    }

    public int getExceptionType() {
        return mExceptionType;
    }
}
