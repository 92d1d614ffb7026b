// Stand-in for the ADAL sign-in library (Azure Active Directory Authentication Library), class
// com.microsoft.aad.adal.AuthenticationContext: gets tokens from the authority (an OAuth2
// endpoint such as https://login.example/tenant). No canned tokens: an interactive request shows
// the authority's sign-in page in AuthenticationActivity's web view, which catches the redirect
// URI; when that comes back with an authorization code, it redeems the code at the authority's
// token endpoint; a silent request answers from the token cache, refreshing an expired token (or,
// when forced, one a server refused) at the token endpoint. A request that gets no
// sign-in answer fails with AUTH_FAILED_CANCELLED.
package com.microsoft.aad.adal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AuthenticationContext {
    private static final String TAG = "AuthenticationContext";
    /** Request code of the sign-in page. */
    private static final int BROWSER_FLOW = 1001;
    /** A cached access token this close to expiry is refreshed first. */
    private static final long EXPIRY_MARGIN_MS = 5 * 60 * 1000L;
    private static final int TIMEOUT_MS = 30000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;
    private final String authority;
    private final ITokenCacheStore cache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PendingRequest pending;

    /** An interactive request waiting for the sign-in page's result. */
    private static final class PendingRequest {
        final String resource;
        final String clientId;
        final String redirectUri;
        final AuthenticationCallback<AuthenticationResult> callback;

        PendingRequest(String resource, String clientId, String redirectUri,
                AuthenticationCallback<AuthenticationResult> callback) {
            this.resource = resource;
            this.clientId = clientId;
            this.redirectUri = redirectUri;
            this.callback = callback;
        }
    }

    /**
     * This stub ignores validateAuthority; ADAL, when it is true, checks the authority through its
     * instance discovery endpoint before the first request.
     */
    public AuthenticationContext(Context context, String authority, boolean validateAuthority) {
        this.context = context.getApplicationContext() == null ? context
                : context.getApplicationContext();
        this.authority = authority == null ? "" : authority.replaceAll("/+$", "");
        cache = new DefaultTokenCacheStore(this.context);
    }

    public ITokenCacheStore getCache() {
        return cache;
    }

    /**
     * The redirect URI registered for this app: msauth://package/Base64(SHA-1 of its signature).
     */
    public String getRedirectUriForBroker() {
        String packageName = context.getPackageName();
        String signature = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                MessageDigest digest = MessageDigest.getInstance("SHA");
                signature = Base64.encodeToString(digest.digest(signatures[0].toByteArray()),
                        Base64.NO_WRAP);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            log("no signature for the redirect URI: " + e, Logger.LogLevel.Warn, null);
        }
        return "msauth://" + packageName + "/" + Uri.encode(signature);
    }

    public void acquireToken(Activity activity, String resource, String clientId,
            String redirectUri, PromptBehavior prompt,
            AuthenticationCallback<AuthenticationResult> callback) {
        acquireToken(activity, resource, clientId, redirectUri, null, prompt, null, callback);
    }

    /**
     * Shows the authority's sign-in page; the result arrives through onActivityResult.
     */
    public void acquireToken(Activity activity, String resource, String clientId,
            String redirectUri, String loginHint, PromptBehavior prompt, String extraQueryParameters,
            AuthenticationCallback<AuthenticationResult> callback) {
        try {
            HttpUtil.a(context);
        } catch (AuthenticationException e) {
            deliverOnMain(callback, null, e);
            return;
        }
        // Unlike ADAL, which with PromptBehavior.Auto first answers from a valid cached token and
        // shows no page, this stub always opens the sign-in page; of the prompt values, only
        // Always changes the URL, by adding prompt=login.
        StringBuilder url = new StringBuilder(authority).append("/oauth2/authorize?response_type=code")
                .append("&client_id=").append(encode(clientId))
                .append("&resource=").append(encode(resource))
                .append("&redirect_uri=").append(encode(redirectUri));
        if (!TextUtils.isEmpty(loginHint)) {
            url.append("&login_hint=").append(encode(loginHint));
        }
        if (prompt == PromptBehavior.Always) {
            url.append("&prompt=login");
        }
        if (!TextUtils.isEmpty(extraQueryParameters)) {
            url.append('&').append(extraQueryParameters.replaceFirst("^&", ""));
        }
        // This stub holds one interactive request at a time, so a second call before the first
        // result replaces this one, and the earlier callback is not reached from here again; ADAL
        // keeps each waiting request under its own request id.
        pending = new PendingRequest(resource, clientId, redirectUri, callback);
        try {
            activity.startActivityForResult(new Intent(activity, AuthenticationActivity.class)
                    .putExtra(AuthenticationActivity.EXTRA_URL, url.toString())
                    .putExtra(AuthenticationActivity.EXTRA_REDIRECT, redirectUri), BROWSER_FLOW);
        } catch (ActivityNotFoundException e) {
            pending = null;
            deliverOnMain(callback, null, new AuthenticationException(
                    ADALError.DEVELOPER_ACTIVITY_IS_NOT_RESOLVED, e.getMessage()));
        }
    }

    /**
     * Takes the sign-in page's result: its data is the final redirect URI, carrying either an
     * authorization code or an error.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != BROWSER_FLOW || pending == null) {
            return;
        }
        final PendingRequest request = pending;
        pending = null;
        Uri finalUri = data == null ? null : data.getData();
        if (resultCode != Activity.RESULT_OK || finalUri == null) {
            deliverOnMain(request.callback, null, new AuthenticationException(
                    ADALError.AUTH_FAILED_CANCELLED, "The sign-in page gave no answer"));
            return;
        }
        String error = finalUri.getQueryParameter("error");
        final String code = finalUri.getQueryParameter("code");
        if (error != null || code == null) {
            deliverOnMain(request.callback, null, new AuthenticationException(ADALError.AUTH_FAILED,
                    error == null ? "No authorization code" : error + ": "
                            + finalUri.getQueryParameter("error_description")));
            return;
        }
        EXECUTOR.execute(() -> {
            try {
                AuthenticationResult result = requestToken(request.resource, request.clientId,
                        "grant_type=authorization_code&code=" + encode(code)
                                + "&redirect_uri=" + encode(request.redirectUri));
                deliverOnMain(request.callback, result, null);
            } catch (AuthenticationException e) {
                deliverOnMain(request.callback, null, e);
            }
        });
    }

    /**
     * Silent request: the user's cached token, refreshed at the token endpoint when it has
     * expired. Fails with AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED when no token can be had without
     * the sign-in page. The callback runs on a worker thread.
     */
    public void d(final String resource, final String clientId, final String userId,
            final AuthenticationCallback<AuthenticationResult> callback) {
        EXECUTOR.execute(() -> {
            try {
                callback.onSuccess(acquireTokenSilentSync(resource, clientId, userId, false));
            } catch (AuthenticationException e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Silent request on the calling thread, as d(); with forceRefresh the cached access token is
     * renewed at the token endpoint even before it expires (a server refused it).
     */
    public AuthenticationResult acquireTokenSilentSync(String resource, String clientId,
            String userId, boolean forceRefresh) throws AuthenticationException {
        // The lookup takes only the item stored under this exact authority, resource, client and
        // user; ADAL would also try a multi-resource refresh token cached for another resource of
        // the same client before giving up.
        TokenCacheItem item = cache.l(TokenCacheItem.key(authority, resource, clientId, userId));
        if (!forceRefresh && item != null && item.accessToken != null && item.expiresOn != null
                && item.expiresOn.getTime() - EXPIRY_MARGIN_MS > System.currentTimeMillis()) {
            return item.toResult();
        }
        if (item == null || item.refreshToken == null) {
            throw new AuthenticationException(
                    ADALError.AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED, "No token in the cache");
        }
        try {
            HttpUtil.a(context);
            return requestToken(resource, clientId,
                    "grant_type=refresh_token&refresh_token=" + encode(item.refreshToken));
        } catch (AuthenticationException e) {
            ADALError code = e.getCode() == ADALError.DEVICE_CONNECTION_IS_NOT_AVAILABLE
                    || e.getCode() == ADALError.NO_NETWORK_CONNECTION_POWER_OPTIMIZATION
                    ? e.getCode() : ADALError.AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED;
            throw new AuthenticationException(code, e.getMessage());
        }
    }

    /**
     * POSTs the grant to the authority's token endpoint and caches the tokens it answers with.
     */
    private AuthenticationResult requestToken(String resource, String clientId, String grant)
            throws AuthenticationException {
        String body = grant + "&client_id=" + encode(clientId) + "&resource=" + encode(resource);
        JSONObject answer;
        int status;
        try {
            HttpURLConnection connection = (HttpURLConnection)
                    new URL(authority + "/oauth2/token").openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            answer = new JSONObject(in == null ? "{}" : readAll(in));
            connection.disconnect();
        } catch (IOException e) {
            throw new AuthenticationException(ADALError.DEVICE_CONNECTION_IS_NOT_AVAILABLE,
                    e.getMessage());
        } catch (JSONException e) {
            throw new AuthenticationException(ADALError.SERVER_INVALID_JSON_RESPONSE, e.getMessage());
        }
        if (status >= 400 || answer.has("error") || !answer.has("access_token")) {
            throw new AuthenticationException(ADALError.SERVER_ERROR, "HTTP " + status + " "
                    + answer.optString("error") + ": " + answer.optString("error_description"));
        }
        TokenCacheItem item = new TokenCacheItem();
        item.authority = authority;
        item.resource = resource;
        item.clientId = clientId;
        item.accessToken = answer.optString("access_token");
        item.refreshToken = answer.optString("refresh_token", null);
        item.idToken = answer.optString("id_token", null);
        item.expiresOn = new Date(System.currentTimeMillis()
                + answer.optLong("expires_in", 3600L) * 1000L);
        JSONObject claims = idTokenClaims(item.idToken);
        item.userId = claims.optString("oid", claims.optString("sub", null));
        item.displayableId = claims.optString("upn", claims.optString("unique_name", null));
        cache.e(item.key(), item);
        log("token received for " + resource, Logger.LogLevel.Info, null);
        return item.toResult();
    }

    /** The claims in the body of a JWT id token; empty when there is none. */
    private static JSONObject idTokenClaims(String idToken) {
        if (idToken != null) {
            String[] parts = idToken.split("\\.");
            if (parts.length >= 2) {
                try {
                    return new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE),
                            StandardCharsets.UTF_8));
                } catch (JSONException | IllegalArgumentException e) {
                    log("unreadable id token: " + e, Logger.LogLevel.Warn, null);
                }
            }
        }
        return new JSONObject();
    }

    private void deliverOnMain(AuthenticationCallback<AuthenticationResult> callback,
            AuthenticationResult result, AuthenticationException error) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> {
            if (error != null) {
                log(error.toString(), Logger.LogLevel.Warn, error.getCode());
                callback.onError(error);
            } else {
                callback.onSuccess(result);
            }
        });
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void log(String message, Logger.LogLevel level, ADALError error) {
        Logger.getInstance().log(TAG, message, level, error);
    }
}
