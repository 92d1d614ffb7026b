// Stand-in for the ADAL sign-in library (Azure Active Directory Authentication Library), class
// com.microsoft.aad.adal.AuthenticationResult: the tokens a successful request got.
package com.microsoft.aad.adal;

import java.util.Date;

public class AuthenticationResult {
    public enum AuthenticationStatus {
        Cancelled,
        Failed,
        Succeeded
    }

    private final String accessToken;
    private final String refreshToken;
    private final String idToken;
    private final Date expiresOn;
    private final UserInfo userInfo;

    AuthenticationResult(String accessToken, String refreshToken, String idToken, Date expiresOn,
            UserInfo userInfo) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.idToken = idToken;
        this.expiresOn = expiresOn;
        this.userInfo = userInfo;
    }

    /**
     * This stub derives the status from the access token alone, so Cancelled is never returned;
     * ADAL's result carries the status it was built with.
     */
    public AuthenticationStatus getStatus() {
        return accessToken == null ? AuthenticationStatus.Failed : AuthenticationStatus.Succeeded;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The same as getAccessToken. */
    public String i() {
        return accessToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
