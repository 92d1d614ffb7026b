package com.hihonor.email.oauth.live;

/**
 * Reply of the token endpoint, successful or not; the message tells which.
 */
public class TokenResponse implements LiveResponse {

    private final TokenMessage tokenMessage;

    public TokenResponse(TokenMessage tokenMessage) {
        this.tokenMessage = tokenMessage;
    }

    public TokenMessage getTokenMessage() {
        return tokenMessage;
    }
}
