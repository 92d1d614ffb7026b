/*
 * Signals that a server rejected the credentials; each constructor passes its message, exception
 * type code or cause unchanged to MessagingException.
 */
package com.android.emailcommon.mail;

/**
 * The server refused the credentials (password or OAuth token).
 */
public class AuthenticationFailedException extends MessagingException {
    private static final long serialVersionUID = 1L;

    public AuthenticationFailedException(String message) {
        super(message);
    }

    /**
     * Lets a caller give a more specific MessagingException type code than the one the
     * message-only constructor leaves to the superclass.
     */
    public AuthenticationFailedException(int exceptionType, String message) {
        super(exceptionType, message);
    }

    public AuthenticationFailedException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
