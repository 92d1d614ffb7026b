package com.hihonor.email.oauth.live;

/**
 * A request to the Microsoft account service failed or its reply could not be read.
 */
public class LiveAuthException extends Exception {

    private static final long serialVersionUID = 1L;

    public LiveAuthException(String message) {
        super(message);
    }

    public LiveAuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
