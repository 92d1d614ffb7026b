package com.android.emailcommon.mail;

/**
 * A failure while reading, writing or transferring mail. Callers tell failures apart by
 * {@link #getExceptionType()}; the numbers below are the ones the code throws and reads.
 *
 * It is unchecked: the mail code catches it around store, parser and part calls where it wants
 * to recover, and lets it pass elsewhere (for example out of the part getters).
 */
public class MessagingException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /** No type given. */
    public static final int UNSPECIFIED_EXCEPTION = 0;
    /** Connection or stream failure. */
    public static final int IOERROR = 1;
    /** S/MIME encryption failed. */
    public static final int SMIME_ENCRYPTION_ERROR = 21;
    /** The message to send no longer exists. */
    public static final int MESSAGE_NOT_FOUND = 105;
    /** The message is too large to send. */
    public static final int SEND_TOO_LARGE = 218;
    /** Sending failed again after retries. */
    public static final int SEND_RETRY_FAILED = 219;
    /** No network. */
    public static final int NETWORK_UNAVAILABLE = 999;
    /** An OAuth sign-in failed. */
    public static final int OAUTH_AUTHENTICATION_FAILED = 1001;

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

    /** The message with the type and, when there is one, the cause. */
    public String getDetailedMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append(getMessage()).append(" (type ").append(mExceptionType).append(')');
        if (getCause() != null) {
            sb.append(": ").append(getCause());
        }
        return sb.toString();
    }

    /** The type, read as the result code of an account check. */
    public int getResultCode() {
        return mExceptionType;
    }

    /** The type, read as the error code of a send (105: the message no longer exists). */
    public int getErrorCode() {
        return mExceptionType;
    }
}
