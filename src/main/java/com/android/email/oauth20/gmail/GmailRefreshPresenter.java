/*
 * Refreshes and revokes a Gmail account's OAuth tokens through AppAuth, reading and writing the
 * per-account auth state held by AuthStateManager. A caller runs createAuthService first, then
 * refreshAccessToken with a latch it waits on; the presenter counts that latch down once the
 * response is stored, or when the request is abandoned. The emailAddress and refreshLatch fields
 * are set by refreshAccessToken and read later by the callback, so one instance handles one
 * refresh at a time. Revocation picks an endpoint and a token, clears the local state and posts
 * the token from a background thread.
 */
package com.android.email.oauth20.gmail;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.baseutils.LogUtils;
import com.android.email.oauth20.JsonParserUtils;
import com.google.common.base.Preconditions;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.AuthorizationServiceDiscovery;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

public class GmailRefreshPresenter {

    /**
     * Connect timeout for the revoke POST: 10 seconds, which the static block turns into 10000 ms.
     */
    private static final int connectTimeoutMs;

    private static final int readTimeoutMs;

    /**
     * Account of the refresh in progress, read by performTokenRequest and by the response
     * callback.
     */
    private String emailAddress;

    /**
     * Latch owned by the caller of refreshAccessToken; the caller blocks on it until this
     * presenter counts it down.
     */
    private CountDownLatch refreshLatch;

    /**
     * Stays null until createAuthService runs, and performTokenRequest uses it, so that call must
     * come before refreshAccessToken.
     */
    private AuthorizationService authService;

    private Context context;

    private Configuration configuration;

    private AuthStateManager authStateManager;

    static {
        // TimeUnit gives a long (10 s becomes 10000 ms), and it fits easily in an int.
        connectTimeoutMs = (int) TimeUnit.SECONDS.toMillis(10L);
        readTimeoutMs = (int) TimeUnit.SECONDS.toMillis(10L);
    }

    public GmailRefreshPresenter(Context context) {
        this.context = Preconditions.checkNotNull(context, "context cannot be null!");
        authStateManager = AuthStateManager.getInstance(this.context);
        configuration = Configuration.getInstance(this.context);
    }

    /**
     * The state is updated before the latch is released, so a thread woken by the countdown
     * already sees the new token or the error.
     */
    private void handleTokenResponse(@Nullable TokenResponse tokenResponse, @Nullable AuthorizationException exception) {
        authStateManager.updateAuthStateForAccount(tokenResponse, exception, emailAddress);
        refreshLatch.countDown();
    }

    /**
     * A blocking network call, run on the executor thread that revokeToken starts; only the
     * response code is logged, and I/O errors are logged and dropped, so the caller never learns
     * the outcome.
     */
    private static void postRevokeRequest(URL url, String params) {
        LogUtils.authAccessNetwork("revokeToken");
        OutputStream os = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // The body is a form-encoded "token=..." string built by revokeToken.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoOutput(true);
            conn.setConnectTimeout(connectTimeoutMs);
            conn.setReadTimeout(readTimeoutMs);
            os = conn.getOutputStream();
            os.write(params.getBytes("UTF-8"));
            os.flush();
            // getResponseCode sends the request and blocks until the server replies, within the
            // timeouts set above.
            int responseCode = conn.getResponseCode();
            LogUtils.i("appauth->GmailRefreshPresenter", "revokeToken->responseCode: " + responseCode);
        } catch (IOException e) {
            LogUtils.w("appauth->GmailRefreshPresenter", "Network error when revoking token : ", e.toString());
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LogUtils.w("appauth->GmailRefreshPresenter", "Network error when revoking token : ", e.toString());
                }
            }
        }
    }

    /**
     * If client authentication cannot be built, this returns without sending and without calling
     * the callback, and counts the refresh latch down itself.
     */
    private void performTokenRequest(TokenRequest request, AuthorizationService.TokenResponseCallback callback) {
        LogUtils.i("appauth->GmailRefreshPresenter", "appauth->performTokenRequest start.");
        ClientAuthentication clientAuthentication;
        try {
            // Client authentication comes from the account's stored auth state, matching the state
            // the refresh request was built from.
            clientAuthentication = authStateManager.getAuthState(emailAddress).getClientAuthentication();
        } catch (ClientAuthentication.UnsupportedAuthenticationMethod e) {
            LogUtils.w("appauth->GmailRefreshPresenter", "appauth->Token request cannot be made, client authentication for the token endpoint could not be constructed (%s)", e);
            refreshLatch.countDown();
            return;
        }
        // This returns at once; AppAuth later calls the callback with either a response or an
        // exception.
        authService.performTokenRequest(request, clientAuthentication, callback);
    }

    /**
     * The connection builder comes from Configuration, so all token traffic uses the connections
     * it supplies.
     */
    public void createAuthService() {
        LogUtils.i("appauth->GmailRefreshPresenter", "appauth->Creating authorization service");
        AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();
        builder.setConnectionBuilder(configuration.getConnectionBuilder());
        authService = new AuthorizationService(context, builder.build());
    }

    public void disposeAuthService() {
        LogUtils.i("appauth->GmailRefreshPresenter", "disposeAuthService start.");
        // Does nothing if createAuthService was never called.
        if (authService != null) {
            authService.dispose();
        }
    }

    /**
     * No value is returned: the new token is written into the auth state, and the caller reads it
     * after the latch opens.
     */
    public void refreshAccessToken(CountDownLatch latch, String emailAddress) {
        LogUtils.i("appauth->GmailRefreshPresenter", "appauth->refreshAccessToken");
        // Both fields are set before the request starts, because the callback and the failure path
        // read them.
        refreshLatch = latch;
        this.emailAddress = emailAddress;
        try {
            performTokenRequest(authStateManager.getAuthState(emailAddress).createTokenRefreshRequest(),
                    (response, exception) -> {
                        handleTokenResponse(response, exception);
                    });
        } catch (IllegalStateException e) {
            LogUtils.w("appauth->GmailRefreshPresenter", "Creates a token request exceptionally!");
            // Without a refresh token no request is made: the waiting thread goes on and finds no
            // access token.
            latch.countDown();
            return;
        }
    }

    public void revokeToken(String emailAddress) {
        URL url;
        // The endpoint comes from the configuration stored with the account's auth state; without
        // one there is nowhere to send the request.
        AuthorizationServiceConfiguration configuration = authStateManager.getAuthState(emailAddress).getAuthorizationServiceConfiguration();
        if (configuration == null) {
            LogUtils.w("appauth->GmailRefreshPresenter", "revokeToken: configuration is null, return.");
            return;
        }
        AuthorizationServiceDiscovery discoveryDoc = configuration.discoveryDoc;
        try {
            // The default endpoint comes from a string resource; a discovery document, when
            // present, is asked for "revocation_endpoint", with the resource value passed as the
            // default.
            String endpointStr = HnUtils.getStringSafely(context, R.string.revocation_endpoint_default);
            if (discoveryDoc != null) {
                endpointStr = JsonParserUtils.readString(discoveryDoc.docJson, "revocation_endpoint", endpointStr);
            }
            url = new URL(endpointStr);
        } catch (MalformedURLException e) {
            LogUtils.w("appauth->GmailRefreshPresenter", "Failed to construct user revokeToken endpoint URL", e.toString());
            return;
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        String token = null;
        // When the access token needs a refresh, the refresh token is revoked instead of the
        // access token.
        if (authStateManager.needsTokenRefresh(emailAddress)) {
            token = authStateManager.getAuthState(emailAddress).getRefreshToken();
        } else {
            token = authStateManager.getAuthState(emailAddress).getAccessToken();
        }
        // With an empty token nothing is sent and the stored state is left in place.
        if (!TextUtils.isEmpty(token)) {
            String postBody = "token=" + token;
            // The local state is cleared before the POST runs, so the account is signed out
            // locally even if the network call fails.
            authStateManager.clearAuthState(emailAddress);
            executor.submit(() -> {
                postRevokeRequest(url, postBody);
            });
            // shutdown lets the submitted task finish and then ends the thread; revokeToken does
            // not wait for it.
            executor.shutdown();
        }
    }
}
