package com.hihonor.email.oauth.live;

import org.json.JSONObject;

/**
 * Callbacks of a {@link LiveAuthClient} sign-in, delivered on the main thread.
 */
public interface LiveAuthListener {

    /** The authorization code was exchanged for tokens; the client now holds a session. */
    void onAuthSuccess(LiveAuthClient client);

    /** The user info requested with {@link LiveAuthClient#requestUserInfo} arrived. */
    void onComplete(LiveConnectSession session, JSONObject userInfoJson);

    void onError(String errorMessage);
}
