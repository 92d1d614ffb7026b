/*
 * Gives the OAuth scopes that LiveSessionManager joins for token refresh.
 */
package com.android.email.oauth20.microsoft;

public class MsaConfig {

    public static final String[] scopes = {"openID", "profile", "wl.imap", "wl.emails", "wl.offline_access"};

    private MsaConfig() {
    }
}
