package com.hihonor.email.oauth.live;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Signs a Microsoft account in with the authorization code flow: the caller shows
 * {@link #getAuthorizeUrl()} in a web view and hands the redirect to {@link #handleRedirect(Uri)};
 * the code is exchanged for tokens and the user info can then be fetched. Network work runs on a
 * worker thread, listener callbacks on the main thread.
 */
public class LiveAuthClient {

    private static final String TAG = "msalive->LiveAuthClient";

    private final Context context;

    private final String clientId;

    private final String scopes;

    private final LiveAuthListener listener;

    /** Daemon, so an idle client does not keep the process alive. */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "LiveAuthClient");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile LiveConnectSession session;

    public LiveAuthClient(Activity activity, String clientId, String scopes, LiveAuthListener listener) {
        this.context = activity.getApplicationContext();
        this.clientId = clientId;
        this.scopes = scopes;
        this.listener = listener;
    }

    /** The sign-in page, asking for a code to be sent to the redirect URI. */
    public String getAuthorizeUrl() {
        return Oauth.getAuthorizeUri(context).buildUpon()
                .appendQueryParameter(Oauth.CLIENT_ID, clientId)
                .appendQueryParameter(Oauth.SCOPE, scopes)
                .appendQueryParameter(Oauth.RESPONSE_TYPE, Oauth.CODE)
                .appendQueryParameter(Oauth.REDIRECT_URI, Oauth.getRedirectUri(context).toString())
                .appendQueryParameter(Oauth.DISPLAY, "touch")
                .build().toString();
    }

    /**
     * Reads the code or the error from the redirect URI. A code is exchanged for tokens; success
     * calls onAuthSuccess, anything else onError.
     */
    public void handleRedirect(Uri uri) {
        final String code = uri.getQueryParameter(Oauth.CODE);
        if (TextUtils.isEmpty(code)) {
            String error = uri.getQueryParameter(Oauth.ERROR);
            String description = uri.getQueryParameter(Oauth.ERROR_DESCRIPTION);
            notifyError(TextUtils.isEmpty(description) ? error : error + ": " + description);
            return;
        }
        executor.execute(() -> exchangeCode(code));
    }

    private void exchangeCode(String code) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(Oauth.CLIENT_ID, clientId));
        params.add(new BasicNameValuePair(Oauth.GRANT_TYPE, "authorization_code"));
        params.add(new BasicNameValuePair(Oauth.CODE, code));
        params.add(new BasicNameValuePair(Oauth.REDIRECT_URI, Oauth.getRedirectUri(context).toString()));
        TokenMessage message;
        try {
            message = RefreshAccessTokenRequest.postTokenRequest(context, params).getTokenMessage();
        } catch (LiveAuthException | IOException e) {
            LogUtils.w(TAG, "exchangeCode failed: " + e.getMessage());
            notifyError(e.getMessage());
            return;
        }
        if (!message.isSuccessful()) {
            notifyError(message.getError() + ": " + message.getErrorDescription());
            return;
        }
        session = new LiveConnectSession(message);
        // LiveSessionManager.removeSession clears this copy when the account goes.
        context.getSharedPreferences("com.microsoft.live", Context.MODE_PRIVATE).edit()
                .putString(Oauth.REFRESH_TOKEN, message.getRefreshToken()).apply();
        mainHandler.post(() -> listener.onAuthSuccess(this));
    }

    /**
     * Fetches a user object of the REST API, e.g. "me", with the session's access token, and
     * hands it to onComplete.
     */
    public void requestUserInfo(final String path) {
        executor.execute(() -> fetchUserInfo(path));
    }

    private void fetchUserInfo(String path) {
        final LiveConnectSession current = session;
        if (current == null) {
            notifyError("not signed in");
            return;
        }
        final JSONObject userInfo;
        try {
            HttpURLConnection get = (HttpURLConnection) new URL(Oauth.getApiUri(context, path).toString())
                    .openConnection();
            get.setRequestProperty("Authorization", "Bearer " + current.getAccessToken());
            int status = get.getResponseCode();
            String body = RefreshAccessTokenRequest.readBody(get);
            if (status != 200) {
                notifyError("user info request failed, HTTP " + status);
                return;
            }
            userInfo = new JSONObject(body);
        } catch (IOException | JSONException e) {
            LogUtils.w(TAG, "fetchUserInfo failed: " + e.getMessage());
            notifyError(e.getMessage());
            return;
        }
        mainHandler.post(() -> listener.onComplete(current, userInfo));
    }

    private void notifyError(String errorMessage) {
        mainHandler.post(() -> listener.onError(errorMessage));
    }
}
