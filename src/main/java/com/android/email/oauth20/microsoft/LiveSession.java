/*
 * Holds one Microsoft account's token state: access token, refresh token, expiry text, and error
 * code and description. fromJsonObject and toJsonObject use the same five keys, so a session
 * written by LiveSessionManager reads back with the same values. The expiry is kept as text, not
 * as a number of seconds.
 */
package com.android.email.oauth20.microsoft;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.email.oauth20.JsonParserUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveSession {

    @Nullable
    private String accessToken;

    @Nullable
    private String error;

    @Nullable
    private String errorDescription;

    /**
     * Text of the expiry time; LiveSessionManager stores Date.toString output here and parses it
     * back with a matching pattern.
     */
    @Nullable
    private String expiresIn;

    /**
     * Refresh token used by LiveSessionManager to get a new access token.
     */
    @Nullable
    private String refreshToken;

    public LiveSession() {
    }

    public LiveSession(String expiresIn, String accessToken, String refreshToken) {
        this.expiresIn = expiresIn;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    /**
     * Throws JSONException when the text is not a valid JSON object.
     */
    public static LiveSession fromJson(@NonNull String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        return fromJsonObject(obj);
    }

    public static LiveSession fromJsonObject(@NonNull JSONObject json) {
        LiveSession session = new LiveSession();
        // Each key is read with an empty string as the default, so a missing key gives "" rather
        // than null.
        session.refreshToken = JsonParserUtils.readString(json, "refreshToken", "");
        session.expiresIn = JsonParserUtils.readString(json, "expiresIn", "");
        session.accessToken = JsonParserUtils.readString(json, "accessToken", "");
        session.error = JsonParserUtils.readString(json, "error", "");
        session.errorDescription = JsonParserUtils.readString(json, "errorDescription", "");
        return session;
    }

    @Nullable
    public String getAccessToken() {
        return this.accessToken;
    }

    @Nullable
    public String getError() {
        return this.error;
    }

    @Nullable
    public String getExpiresIn() {
        return this.expiresIn;
    }

    @Nullable
    public String getRefreshToken() {
        return this.refreshToken;
    }

    /**
     * These keys are the ones fromJsonObject reads, so the stored form round-trips.
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        JsonParserUtils.writeString(json, "expiresIn", this.expiresIn);
        JsonParserUtils.writeString(json, "accessToken", this.accessToken);
        JsonParserUtils.writeString(json, "refreshToken", this.refreshToken);
        JsonParserUtils.writeString(json, "error", this.error);
        JsonParserUtils.writeString(json, "errorDescription", this.errorDescription);
        return json;
    }

    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Nullable
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Nullable
    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    @Nullable
    public void setError(String error) {
        this.error = error;
    }

    @Nullable
    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    @Nullable
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

}
