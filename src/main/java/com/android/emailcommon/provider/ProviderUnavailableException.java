package com.android.emailcommon.provider;

/**
 * Thrown when the email provider answers a query with no cursor, e.g. while it is being
 * replaced or its process is gone.
 */
public class ProviderUnavailableException extends RuntimeException {
    public ProviderUnavailableException() {
        super();
    }

    public ProviderUnavailableException(String message) {
        super(message);
    }
}
