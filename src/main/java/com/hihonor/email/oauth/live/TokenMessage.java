package com.hihonor.email.oauth.live;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON body of a token endpoint reply: the tokens on success, error and error_description
 * otherwise.
 */
public class TokenMessage {

    private final String accessToken;

    private final String refreshToken;

    private final int expiresIn;

    private final boolean hasExpiresIn;

    private final String error;

    private final String errorDescription;

    private TokenMessage(JSONObject json) {
        accessToken = json.optString(Oauth.ACCESS_TOKEN, "");
        refreshToken = json.optString(Oauth.REFRESH_TOKEN, "");
        hasExpiresIn = json.has(Oauth.EXPIRES_IN);
        expiresIn = json.optInt(Oauth.EXPIRES_IN, 0);
        error = json.optString(Oauth.ERROR, "");
        errorDescription = json.optString(Oauth.ERROR_DESCRIPTION, "");
    }

    /**
     * Reads a reply body.
     *
     * @throws LiveAuthException if the body is not a JSON object
     */
    public static TokenMessage parse(String body) throws LiveAuthException {
        try {
            return new TokenMessage(new JSONObject(body));
        } catch (JSONException e) {
            throw new LiveAuthException("token reply is not JSON", e);
        }
    }

    /** Successful when no error is named and an access token came. */
    public boolean isSuccessful() {
        return TextUtils.isEmpty(error) && !TextUtils.isEmpty(accessToken);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /** Lifetime of the access token in seconds. */
    public int getExpiresIn() {
        return expiresIn;
    }

    public boolean hasExpiresIn() {
        return hasExpiresIn;
    }

    /** The error code, or "invalid_response" for a reply without token and error. */
    public String getError() {
        return TextUtils.isEmpty(error) && TextUtils.isEmpty(accessToken) ? "invalid_response" : error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
