/*
 * Runs the AppAuth authorization-code flow for Gmail and turns its result into a new email
 * Account. Work alternates between a single-thread executor and a main-looper handler: initOAuth
 * runs initAppAuth on the executor, which reuses a stored service configuration or fetches the
 * discovery document, then stores the client ID and posts INIT_AUTH_REQUEST_MSG. On that message
 * the handler builds the request, queues a Custom Tab warm-up and then doAuth, which waits on
 * authIntentLatch before passing the intent to the view. The activity hands the result to
 * handleAuthResponse, whose code exchange posts FETCH_USER_INFO_MSG on success; the userinfo
 * response is then read on the executor and doLogin either calls revokeToken for a duplicate
 * address or creates the account. AtomicReference fields carry values between the threads, and
 * failures call showState on the view only while it is attached.
 */
package com.android.email.oauth20.gmail;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.ColorRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.browser.customtabs.CustomTabsIntent;

import com.android.baseutils.LogUtils;
import com.android.email.oauth20.JsonParserUtils;
import com.android.email.oauth20.LoginBasePresenter;
import com.android.email.oauth20.OAuth2Contract$View;
import com.android.email.oauth20.OAuth2Utils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.hihonor.email.R;
import com.hihonor.email.utils.SignatureHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.AuthorizationServiceDiscovery;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ingroup email
 *     <p>This is the main GmailLoginPresenter.
 */
public class GmailLoginPresenter extends LoginBasePresenter {
    private static final String TAG = "appauth->OAuth2LoginPresenter";
    /**
     * Message codes the main-thread handler dispatches; posted from executor tasks so request
     * building and token refresh run on the main looper.
     */
    private static final int INIT_AUTH_REQUEST_MSG = 20001;
    private static final int FETCH_USER_INFO_MSG = 20002;

    /**
     * Written on the executor by useStaticClientId and read on the main thread by
     * buildAuthRequest.
     */
    private final AtomicReference<String> clientId = new AtomicReference<>();
    private final AtomicReference<AuthorizationRequest> authRequest = new AtomicReference<>();
    private final AtomicReference<CustomTabsIntent> customTabsIntent = new AtomicReference<>();
    /**
     * Replaced with a fresh latch in scheduleWarmUp, counted down in warmUpBrowser and awaited in
     * doAuth, so doAuth never reads a customTabsIntent from an earlier round.
     */
    private CountDownLatch authIntentLatch = new CountDownLatch(1);
    private final AtomicReference<JSONObject> userInfo = new AtomicReference<>();
    private AuthorizationService authService;
    private ExecutorService executor;
    private AuthStateManager authStateManager;
    private Configuration configuration;
    /**
     * Null until doLogin reads a non-empty address from the userinfo response; getEmail and
     * clearAuthState read it.
     */
    private String email;
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sent the
     * message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_AUTH_REQUEST_MSG:
                    LogUtils.i(TAG, "handleMessage INIT_AUTH_REQUEST_MSG");
                    initializeAuthRequest();
                    startAuth();
                    break;
                case FETCH_USER_INFO_MSG:
                    LogUtils.i(TAG, "handleMessage FETCH_USER_INFO_MSG");
                    fetchUserInfo();
                    break;
            }
        }
    };

    public GmailLoginPresenter(@NonNull Context context,
            @NonNull OAuth2Contract$View view) {
        super(context, view);
        authStateManager = AuthStateManager.getInstance(this.context);
        configuration = Configuration.getInstance(this.context);
        // Single-threaded, so submitted tasks run one at a time in submission order; the
        // warm-up-then-doAuth sequence relies on this.
        executor = Executors.newSingleThreadExecutor();
    }

    @WorkerThread
    private void useStaticClientId() {
        // Reached from initAppAuth or after discovery; with no static client ID nothing is posted
        // and the flow stops here.
        if (configuration.getStaticClientId() != null) {
            LogUtils.d(TAG, "Using static client ID: " + configuration.getStaticClientId());
            clientId.set(configuration.getStaticClientId());
            sendInitAuthRequestMsg();
        } else {
            LogUtils.w(TAG, "It will not happen!");
        }
    }

    @WorkerThread
    private void initAppAuth() {
        LogUtils.i(TAG, "Initializing AppAuth");
        // Besides replacing the service, this clears authRequest and customTabsIntent so no
        // request from an earlier run is reused.
        recreateAuthService();

        // A configuration saved by an earlier discovery fetch skips the network round trip.
        if (authStateManager.getDefaultAuthState().getAuthorizationServiceConfiguration() != null) {
            LogUtils.i(TAG, "auth config already established");
            useStaticClientId();
            return;
        }

        LogUtils.i(TAG, "Retrieving OpenID discovery doc");
        // AppAuth calls handleConfigurationResult with either a configuration or an exception.
        AuthorizationServiceConfiguration.fetchFromUrl(
                configuration.getDiscoveryUri(),
                this::handleConfigurationResult,
                configuration.getConnectionBuilder());
    }

    /**
     * Dispose any existing authService and create a new one.
     */
    private void recreateAuthService() {
        LogUtils.i(TAG, "recreateAuthorizationService start.");
        if (authService != null) {
            LogUtils.i(TAG, "Discarding existing AuthService instance");
            // The old service is disposed before the reference is overwritten, so it is not left
            // undisposed.
            authService.dispose();
        }
        authService = createAuthService();
        authRequest.set(null);
        customTabsIntent.set(null);
    }

    /**
     * Handle the result of retrieving the discovery document.
     */
    @MainThread
    private void handleConfigurationResult(
            AuthorizationServiceConfiguration config,
            AuthorizationException exception) {
        // A null configuration means the fetch failed; the view is set to state 4 and the flow
        // ends.
        if (config == null) {
            LogUtils.w(TAG,
                    "Failed to retrieve discovery document"
                            + exception.getClass().getSimpleName());
            if (isViewAttached()) {
                viewRef.get().showState(4);
            }
            return;
        }

        LogUtils.d(TAG, "Discovery document retrieved: " + config.toJsonString());
        // Replaces the default state with one that holds only this configuration, so later
        // initAppAuth calls take the shortcut.
        authStateManager.saveAuthState(new AuthState(config));
        // Control returns to the executor, since handleConfigurationResult runs on the main
        // thread.
        if (!executor.isShutdown()) {
            executor.submit(this::useStaticClientId);
        } else {
            LogUtils.w(TAG, "handleConfigurationRetrievalResult: excutor service shut down!");
        }
    }

    /**
     * Build the authorization request and warm up the browser.
     */
    @MainThread
    final void initializeAuthRequest() {
        LogUtils.i(TAG, "initializeAuthRequest.");
        // The request must exist before the warm-up task runs, because warmUpBrowser reads
        // authRequest.
        buildAuthRequest();
        scheduleWarmUp();
    }

    private void buildAuthRequest() {
        // Combines the stored service configuration, the client ID, the code response type, the
        // redirect URI and the configured scopes.
        AuthorizationRequest.Builder authRequestBuilder =
                new AuthorizationRequest.Builder(
                        authStateManager.getDefaultAuthState()
                                .getAuthorizationServiceConfiguration(),
                        clientId.get(),
                        ResponseTypeValues.CODE,
                        configuration.getRedirectUri())
                        .setScope(configuration.getScopes());

        authRequest.set(authRequestBuilder.build());
    }

    private AuthorizationService createAuthService() {
        LogUtils.i(TAG, "Creating authorization service");
        AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();
        // Uses the same connection builder as the discovery fetch.
        builder.setConnectionBuilder(configuration.getConnectionBuilder());
        return new AuthorizationService(context, builder.build());
    }

    /**
     * Post the init auth request message to the main thread.
     */
    private void sendInitAuthRequestMsg() {
        LogUtils.i(TAG, "sendInitAuthRequestMsg start.");
        Message message = handler.obtainMessage();
        message.what = INIT_AUTH_REQUEST_MSG;
        handler.sendMessage(message);
    }

    private void sendFetchUserInfoMsg() {
        LogUtils.i(TAG, "sendFetchUserInfoMsg start.");
        Message message = handler.obtainMessage();
        message.what = FETCH_USER_INFO_MSG;
        handler.sendMessage(message);
    }

    private void shutdownExecutor() {
        // shutdownNow also interrupts a running task, such as doAuth blocked in
        // authIntentLatch.await().
        executor.shutdownNow();
    }

    /**
     * Warm up the browser on the executor.
     */
    private void scheduleWarmUp() {
        // A CountDownLatch cannot be reset, so each round gets a new one before the warm-up task
        // is queued.
        authIntentLatch = new CountDownLatch(1);

        if (!executor.isShutdown()) {
            executor.execute(this::warmUpBrowser);
        }
    }

    private void warmUpBrowser() {
        LogUtils.d(TAG, "Warming up browser instance for auth request "
                + authRequest.get().toUri().toString());
        CustomTabsIntent.Builder intentBuilder =
                authService.createCustomTabsIntentBuilder(authRequest.get().toUri());
        intentBuilder.setToolbarColor(getColor(R.color.colorPrimary));
        customTabsIntent.set(intentBuilder.build());
        // Releases doAuth once the Custom Tabs intent has been stored.
        authIntentLatch.countDown();
    }

    @TargetApi(23)
    private int getColor(@ColorRes int color) {
        // Context.getColor(int) exists only from API 23.
        return context.getColor(color);
    }

    /**
     * Get Email account from gmail account.
     * @return Email
     */
    @NonNull
    public String getEmail() {
        return email;
    }

    /**
     * Initialize AppAuth on the executor.
     */
    public void initOAuth() {
        LogUtils.i(TAG, "initOAuth start.");
        if (!executor.isShutdown()) {
            // All AppAuth setup starts off the main thread; after release nothing is submitted.
            executor.submit(this::initAppAuth);
        }
    }

    /**
     * Check configuration is valid or not.
     * @return is config validate return true, otherwise return false
     */
    public boolean isConfigurationValid() {
        return configuration.isValid();
    }

    /**
     * Recreate the executor if it has been shut down.
     */
    public void ensureExecutorRunning() {
        if (executor.isShutdown()) {
            // A shut-down executor cannot be restarted, so a new single-thread one takes its
            // place.
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Check configuration changed or not.
     */
    public void checkConfigurationChange() {
        if (configuration.hasConfigurationChanged()) {
            // discard any existing authorization state due to the change of configuration
            LogUtils.i(TAG, "Configuration change detected, discarding old state");
            // An empty AuthState has no service configuration, so the next initAppAuth fetches
            // discovery again.
            authStateManager.saveAuthState(new AuthState());
            configuration.acknowledgeChange();
        }
    }

    /**
     * Release authentication service, thread pool and view reference.
     */
    public void release() {
        LogUtils.i(TAG, "release");
        // The service is disposed before the executor stops and the view reference is cleared.
        disposeAuthService();
        shutdownExecutor();
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    /**
     * Get the response from authorization.
     * @param requestCode request code
     * @param resultCode result code
     * @param data intent data
     */
    public void handleAuthResponse(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult->requestCode: "
            + requestCode + " resultCode: " + resultCode + "data: "
            + (data == null ? null : data.getExtras()));
        // Without data there is nothing to parse; neither auth state nor view changes.
        if (data == null) {
            LogUtils.w(TAG, "result data is null, return!");
            return;
        }

        AuthorizationResponse response = AuthorizationResponse.fromIntent(data);
        AuthorizationException error = AuthorizationException.fromIntent(data);

        if (response != null || error != null) {
            // Auth state is updated whenever the intent carries either a response or an error.
            authStateManager.updateAuthStateFromResponse(response, error);
        }

        // Three outcomes: a code goes to exchange; an error closes the view via destroy when it is
        // access-denied and shows state 3 otherwise; neither also shows state 3.
        if (response != null && response.authorizationCode != null) {
            // authorization code exchange is required
            exchangeAuthCode(response);
        } else if (error != null) {
            LogUtils.w(TAG, "Authorization flow failed: " + error.getMessage());
            if (!isViewAttached()) {
                return;
            }
            if (OAuth2Utils.isAccessDenied(error.error)) {
                viewRef.get().destroy();
                return;
            }
            viewRef.get().showState(3);
        } else {
            LogUtils.w(TAG, "No authorization state retained - reauthorization required");
            if (!isViewAttached()) {
                return;
            }
            viewRef.get().showState(3);
        }
    }

    /**
     * User clear auth state. Until an account is created, this sign-in's state is still the default
     * one; the state stored under the address may belong to an existing account.
     */
    public void clearAuthState() {
        if (!TextUtils.isEmpty(email)) {
            // Example: for a duplicate address, email is set but currentAccount stays null, so
            // null is passed and the default state is targeted.
            authStateManager.clearAuthState(currentAccount != null ? email : null);
        }
    }

    /**
     * start AppAuth auth.
     */
    public void startAuth() {
        LogUtils.i(TAG, "startAuth.");
        if (!executor.isShutdown()) {
            // Queued behind the warm-up task on the same executor, so it starts only after warm-up
            // has run.
            executor.submit(this::doAuth);
        }
    }

    /**
     * call gmail login page.
     */
    @WorkerThread
    private void doAuth() {
        LogUtils.i(TAG, "doAuth");
        try {
            // An interrupt is logged and the method carries on with whatever request and intent
            // are stored.
            authIntentLatch.await();
        } catch (InterruptedException ex) {
            LogUtils.w(TAG, "Interrupted while waiting for auth intent");
        }

        Intent intent =
                authService.getAuthorizationRequestIntent(
                        authRequest.get(),
                        customTabsIntent.get());
        if (isViewAttached()) {
            // 100 must match RC_AUTH in GmailLoginActivity for the result to reach
            // handleAuthResponse.
            viewRef.get().startActivityForResult2(intent, 100);
        }
    }

    /**
     * Start AppAuth's response to authorization code.
     * @param authResponse result response
     */
    @MainThread
    private void exchangeAuthCode(AuthorizationResponse authResponse) {
        LogUtils.i(TAG, "Exchanging authorization code.");
        if (isViewAttached()) {
            // Shows state 2 while the token request is in progress.
            viewRef.get().showState(2);
        }
        // The token request is built from the authorization response, so it carries the code and
        // its request parameters.
        performTokenRequest(
                authResponse.createTokenExchangeRequest(),
                this::handleCodeExchangeResponse);
    }

    @WorkerThread
    private void handleCodeExchangeResponse(@Nullable TokenResponse tokenResponse,
            @Nullable AuthorizationException authException) {
        // Tokens or the error are recorded first; success is then judged from the stored state's
        // isAuthorized, not from tokenResponse alone.
        authStateManager.updateAuthStateFromToken(tokenResponse, authException);
        if (!authStateManager.getDefaultAuthState().isAuthorized()) {
            LogUtils.w(TAG,
                    "handleCodeExchangeResponse displayNotAuthorized: "
                            + "Authorization Code exchange failed"
                            + (authException != null ? authException.error : "")
                            + " authException: " + authException);
            if (isViewAttached()) {
                viewRef.get().showState(3);
            }
        }
        else {
            LogUtils.i(TAG, "handleCodeExchangeResponse displayAuthorized.");
            // Posts to the main thread, where fetchUserInfo asks the stored state for fresh
            // tokens.
            sendFetchUserInfoMsg();
        }
    }

    /**
     * Get user info and do login.
     */
    @MainThread
    final void fetchUserInfo() {
        LogUtils.i(TAG, "fetchUserInfo start.");
        // performActionWithFreshTokens refreshes the access token if needed, then calls
        // handleUserInfoResult with tokens or an exception.
        authStateManager.getDefaultAuthState()
                .performActionWithFreshTokens(authService, this::handleUserInfoResult);
    }

    /**
     * Handle user info and do login.
     */
    @MainThread
    private void handleUserInfoResult(String accessToken, String idToken,
            AuthorizationException ex) {
        if (ex != null) {
            LogUtils.w(TAG, "Token refresh failed when fetching user info");
            userInfo.set(null);
            if (isViewAttached()) {
                viewRef.get().showState(3);
            }
            return;
        }

        // The userinfo endpoint comes from the discovery document stored with the service
        // configuration.
        AuthorizationServiceDiscovery discovery =
                authStateManager.getDefaultAuthState()
                        .getAuthorizationServiceConfiguration()
                        .discoveryDoc;

        URL userInfoEndpoint;
        try {
            userInfoEndpoint =
                    new URL(discovery.getUserinfoEndpoint().toString());
        } catch (MalformedURLException urlEx) {
            LogUtils.w(TAG, "Failed to construct user info endpoint URL", urlEx);
            userInfo.set(null);
            if (isViewAttached()) {
                viewRef.get().showState(3);
            }
            return;
        }
        // The HTTP read runs on the executor, keeping network I/O off the main thread.
        if (!executor.isShutdown()) {
            executor.submit(() -> fetchUserInfoHttp(userInfoEndpoint, accessToken));
        } else {
            LogUtils.w(TAG, "fetchUserInfo: excutor service shut down!");
        }
    }

    /**
     * Get user account info and do login.
     */
    private void fetchUserInfoHttp(URL userInfoEndpoint, String accessToken) {
        InputStream userInfoResponse = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) userInfoEndpoint.openConnection();
            // The access token from performActionWithFreshTokens is sent as a Bearer token.
            conn.setRequestProperty("Authorization", "Bearer " + accessToken);
            // Redirects are not followed, so the token is sent only to the discovered endpoint.
            conn.setInstanceFollowRedirects(false);
            userInfoResponse = conn.getInputStream();
            // doLogin runs on this same executor thread once the body parses as a JSON object.
            String response = configuration.readStream(userInfoResponse);
            userInfo.set(new JSONObject(response));
            LogUtils.d(TAG, "fetchUserInfo->response: " + response);
            doLogin();
        } catch (IOException ioEx) {
            LogUtils.w(TAG, "Network error when querying userinfo endpoint",
                    ioEx.toString());
            if (isViewAttached()) {
                viewRef.get().showState(3);
            }
        } catch (JSONException jsonEx) {
            LogUtils.w(TAG, "Failed to parse userinfo response");
            if (isViewAttached()) {
                viewRef.get().showState(3);
            }
        } finally {
            // The stream is closed on every path where one was opened.
            if (userInfoResponse != null) {
                try {
                    userInfoResponse.close();
                } catch (IOException ioEx) {
                    LogUtils.w(TAG, "Failed to close stream :"
                            + ioEx.toString());
                }
            }
        }
    }

    /**
     * Get Email info and do login.
     */
    @WorkerThread
    private void doLogin() {
        LogUtils.d(TAG, "doLogin");
        final JSONObject response = userInfo.get();
        // Missing fields read as "", so an absent address leads to the failure branch below.
        String emailAddress = JsonParserUtils.readString(response, "email", "");
        String senderName = JsonParserUtils.readString(response, "name", "");
        if (TextUtils.isEmpty(emailAddress)) {
            LogUtils.w(TAG, "doLogin->userInfo emailAddress is null, return");
            if (isViewAttached()) {
                viewRef.get().showState(3);
            }
            return;
        }
        // The address is set before the duplicate check, so the duplicate message can name it.
        email = emailAddress;
        // A duplicate creates no account and leaves currentAccount null.
        if (isDuplicateAccount(emailAddress)) {
            LogUtils.i(TAG, "log in duplicate account.");
            if (isViewAttached()) {
                viewRef.get().showState(5);
            }
            // For an account that already exists, the tokens just obtained (still the default
            // state) are revoked and no new account is created.
            final GmailRefreshPresenter presenter = new GmailRefreshPresenter(context);
            presenter.revokeToken(null);
            return;
        }

        // Setting currentAccount also makes clearAuthState pass the address from now on.
        currentAccount = createAccount(emailAddress, senderName);
        // The default auth state is moved under the address before login runs.
        authStateManager.migrateDefaultAuthState(emailAddress);
        login(currentAccount);
    }

    private Account createAccount(String emailAddress, String senderName) {
        final Account account = new Account();
        account.setEmailAddress(emailAddress);
        account.setDisplayName(emailAddress);
        // Example: a response with no "name" gives a sender name equal to the address.
        account.setSenderName(TextUtils.isEmpty(senderName) ? emailAddress : senderName);
        final HostAuth storeHostAuth = new HostAuth();
        // Login uses the address with an empty password for both servers; host, port and flags
        // come from the gmail_imap and gmail_smtp configuration entries.
        storeHostAuth.setLogin(emailAddress, "");
        storeHostAuth.setConnection("imap", configuration.getServerHost("gmail_imap"),
                configuration.getServerPort("gmail_imap"), configuration.getServerFlags("gmail_imap"));
        final HostAuth sendHostAuth = new HostAuth();
        sendHostAuth.setLogin(emailAddress, "");
        sendHostAuth.setConnection("smtp", configuration.getServerHost("gmail_smtp"),
                configuration.getServerPort("gmail_smtp"), configuration.getServerFlags("gmail_smtp"));
        account.hostAuthRecv = storeHostAuth;
        account.hostAuthSend = sendHostAuth;
        SignatureHelper.makeDefaultSignature(account, context);
        // Adds a default signature and sync interval before the account is returned to doLogin.
        applyDefaultSyncInterval(context, account);
        return account;
    }

    private void performTokenRequest(
            TokenRequest request,
            AuthorizationService.TokenResponseCallback callback) {
        ClientAuthentication clientAuthentication;
        try {
            // If AppAuth cannot build client authentication for the token endpoint, state 3 is
            // shown and no request is sent.
            clientAuthentication = authStateManager.getDefaultAuthState().getClientAuthentication();
        } catch (ClientAuthentication.UnsupportedAuthenticationMethod ex) {
            LogUtils.w(TAG,
                    "Token request cannot be made, client authentication for the token "
                            + "endpoint could not be constructed (%s)",
                    ex.toString());
            if (isViewAttached()) {
                viewRef.get().showState(3);
            }
            return;
        }
        LogUtils.i(TAG,
                "mAuthServic "
                        + (authService == null)
                        + " callback "
                        + (callback == null)
                        + " client "
                        + (clientAuthentication == null));
        // A fresh service is made for each token request; this also clears authRequest and
        // customTabsIntent, which the flow no longer needs at this point.
        recreateAuthService();
        authService.performTokenRequest(
                request,
                clientAuthentication,
                callback);
    }

    /**
     * Dispose authService.
     */
    private void disposeAuthService() {
        // Only needs to be disposed if it is not null.
        if (authService != null) {
            // Disposes the service but keeps the reference, so a later recreateAuthService
            // disposes it again before replacing it.
            authService.dispose();
        }
    }
}
