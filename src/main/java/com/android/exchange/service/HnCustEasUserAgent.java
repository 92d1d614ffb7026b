package com.android.exchange.service;

/**
 * Default user agent hook; it returns the given value unchanged.
 */
public class HnCustEasUserAgent {
    /**
     * Get User Agent
     * @return User Agent
     */
    public String getUserCustomAgent(String defaultUserAgent) {
        return defaultUserAgent;
    }
}
