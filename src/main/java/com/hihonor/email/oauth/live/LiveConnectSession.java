package com.hihonor.email.oauth.live;

import java.util.Calendar;
import java.util.Date;

/**
 * Tokens of a signed-in Microsoft account, as the token endpoint handed them out.
 */
public class LiveConnectSession {

    private final String accessToken;

    private final String refreshToken;

    private final Date expiresIn;

    /**
     * Builds the session from a successful token message. Without a lifetime the token counts as
     * expiring now.
     */
    LiveConnectSession(TokenMessage message) {
        accessToken = message.getAccessToken();
        refreshToken = message.getRefreshToken();
        Calendar expiry = Calendar.getInstance();
        if (message.hasExpiresIn()) {
            expiry.add(Calendar.SECOND, message.getExpiresIn());
        }
        expiresIn = expiry.getTime();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /** The moment the access token expires. */
    public Date getExpiresIn() {
        return expiresIn;
    }
}
