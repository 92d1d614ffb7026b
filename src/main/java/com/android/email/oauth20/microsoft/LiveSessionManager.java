/*
 * Keeps each Microsoft account's LiveSession in shared preferences as encrypted JSON, keyed by the
 * lowercased email address. getAccessToken reads the session and refreshes it through
 * RefreshAccessTokenRequest when the expiry has passed or can't be read. A refreshed session is
 * written back, and the method throws when the session has an error or no access token. readState
 * and writeState take one lock, so reads and writes from different threads don't interleave. The
 * single instance is held only weakly and is created again after it is collected.
 */
package com.android.email.oauth20.microsoft;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.oauth20.OAuth2Utils;
import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.MessagingException;
import com.hihonor.email.oauth.live.LiveAuthException;
import com.hihonor.email.oauth.live.LiveResponse;
import com.hihonor.email.oauth.live.RefreshAccessTokenRequest;
import com.hihonor.email.oauth.live.TokenMessage;
import com.hihonor.email.oauth.live.TokenResponse;
import com.hihonor.emailcommon.encrypt.PasswordUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class LiveSessionManager {

    /**
     * Holding the instance weakly lets it be garbage collected; getInstance then creates a new
     * one.
     */
    private static final AtomicReference<WeakReference<LiveSessionManager>> instanceRef;

    /**
     * Makes check-and-create atomic, so two threads can't each build an instance.
     */
    private static final Object instanceLock;

    private final Context context;

    /**
     * Preferences file that holds one encrypted JSON session per account.
     */
    private final SharedPreferences prefs;

    /**
     * Each instance has its own lock, so it only orders access made through the same instance.
     */
    private final ReentrantLock lock;

    static {
        instanceRef = new AtomicReference(new WeakReference(null));
        instanceLock = new Object();
    }

    private LiveSessionManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("com.microsoft.live.Session", 0);
        lock = new ReentrantLock();
    }

    /**
     * Removes "refresh_token" from a separate preferences file; that key is not tied to any
     * account.
     */
    private boolean clearRefreshToken() {
        SharedPreferences preferences = context.getSharedPreferences("com.microsoft.live", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("refresh_token");
        return editor.commit();
    }

    public static LiveSessionManager getInstance(@NonNull Context context) {
        synchronized (instanceLock) {
            WeakReference<LiveSessionManager> ref = instanceRef.get();
            LiveSessionManager instance = ref.get();
            if (instance == null) {
                // Only the application context is kept, so a passed-in activity is not held beyond
                // its life.
                instance = new LiveSessionManager(context.getApplicationContext());
                instanceRef.set(new WeakReference<LiveSessionManager>(instance));
            }
            return instance;
        }
    }

    /**
     * Returns true for an empty or unparsable expiry, so a refresh is forced. The pattern with
     * Locale.UK mirrors the English Date.toString text that refreshSession stores.
     */
    private boolean isNeedRefreshAccessToken(LiveSession liveSession) {
        String expiresIn = liveSession.getExpiresIn();
        if (TextUtils.isEmpty(expiresIn)) {
            return true;
        }
        DateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.UK);
        try {
            Date date = df.parse(expiresIn);
            Date now = new Date();
            // The token counts as valid up to its expiry itself; no early margin is applied.
            return now.after(date);
        } catch (ParseException e) {
            LogUtils.w("LiveSessionManager", "isNeedRefreshAccessToken ParseException: " + e.toString());
            return true;
        }
    }

    /**
     * Always throws, using the error stored for the account: AuthenticationFailedException when it
     * marks an authentication failure, otherwise MessagingException, both with code 1001.
     */
    private void throwAuthError(String emailAddress) throws MessagingException {
        LiveSession session = readState(emailAddress);
        String errorMessage = session.getError();
        if (OAuth2Utils.isAuthenticationFailed(errorMessage)) {
            throw new AuthenticationFailedException(1001, errorMessage);
        }
        throw new MessagingException(1001, errorMessage);
    }

    /**
     * Returns a new empty session, writing nothing, when the refresh token is empty, the request
     * fails or the response is not a TokenResponse. Otherwise it updates the passed session,
     * stores it and returns it.
     */
    private LiveSession refreshSession(LiveSession session, String emailAddress, String refreshToken) {
        if (TextUtils.isEmpty(refreshToken)) {
            LogUtils.w("LiveSessionManager", "retrieve refreshToken exceptionally.");
            return new LiveSession();
        }
        LiveResponse liveResponse = null;
        // The scopes are sent as a single space-separated string.
        String scope = TextUtils.join(" ", Arrays.asList(MsaConfig.scopes));
        DefaultHttpClient httpClient = new DefaultHttpClient();
        RefreshAccessTokenRequest request =
                new RefreshAccessTokenRequest(context, httpClient, "YOUR_MSA_CLIENT_ID", refreshToken, scope);
        try {
            liveResponse = request.execute();
        } catch (LiveAuthException e) {
            LogUtils.w("LiveSessionManager", "refreshAccessToken->LiveAuthException error:" + e.getMessage());
        } catch (IOException e) {
            LogUtils.w("LiveSessionManager", "refreshAccessToken->IOException error:" + e.getMessage());
        } finally {
            // The HTTP client's connections are shut down on every exit from the request.
            httpClient.getConnectionManager().shutdown();
        }
        if (liveResponse instanceof TokenResponse) {
            TokenMessage tokenMessage = ((TokenResponse) liveResponse).getTokenMessage();
            String errorDescription = "";
            if (tokenMessage.isSuccessful()) {
                String refreshToken2 = tokenMessage.getRefreshToken();
                String accessToken2 = tokenMessage.getAccessToken();
                int expiresInSeconds2 = tokenMessage.getExpiresIn();
                Date expirationDate2;
                if (tokenMessage.hasExpiresIn()) {
                    Calendar cal = Calendar.getInstance();
                    // Field 13 is Calendar.SECOND, so for example an expiresIn of 3600 gives an
                    // expiry one hour after now.
                    cal.add(13, expiresInSeconds2);
                    expirationDate2 = cal.getTime();
                } else {
                    // With no expiry in the reply, the expiry is set to now, so the next
                    // getAccessToken refreshes again.
                    expirationDate2 = new Date();
                }
                session.setAccessToken(accessToken2);
                session.setRefreshToken(refreshToken2);
                session.setExpiresIn(expirationDate2.toString());
                // The error is cleared so that getAccessToken accepts the new token.
                session.setError("");
            } else {
                errorDescription = tokenMessage.getErrorDescription();
                // On a failed reply the old tokens stay, the error is stored, and getAccessToken
                // will then throw.
                session.setError(tokenMessage.getError());
            }
            session.setErrorDescription(errorDescription);
            writeState(session, emailAddress);
            return session;
        }
        return new LiveSession();
    }

    public String getAccessToken(Context context, String emailAddress) throws MessagingException {
        if (context == null || TextUtils.isEmpty(emailAddress)) {
            LogUtils.w("LiveSessionManager", "getAccessToken: context or emailAddress is null!");
            throw new MessagingException("context or emailAddress is null!");
        }
        LiveSession session = readState(emailAddress);
        if (isNeedRefreshAccessToken(session)) {
            LogUtils.i("LiveSessionManager", "getAccessToken: isNeedRefreshAccessToken true");
            session = refreshSession(session, emailAddress, session.getRefreshToken());
        }
        // After a failed refresh the empty session has no access token, so throwAuthError runs; it
        // reads the stored state, so the reported error is the stored one.
        if (!TextUtils.isEmpty(session.getError()) || TextUtils.isEmpty(session.getAccessToken())) {
            throwAuthError(emailAddress);
        }
        return session.getAccessToken();
    }

    @AnyThread
    @NonNull
    public LiveSession readState(String emailAddress) {
        String serializedState;
        LiveSession state;
        lock.lock();
        try {
            // Lowercasing with Locale.ENGLISH maps differently cased addresses to one entry on any
            // device locale.
            String key = emailAddress.toLowerCase(Locale.ENGLISH);
            serializedState = prefs.getString(key, null);
            // An unknown account gets an empty session, which isNeedRefreshAccessToken treats as
            // needing a refresh.
            if (serializedState == null) {
                return new LiveSession();
            }
            try {
                long start = System.currentTimeMillis();
                LogUtils.d("LiveSessionManager", "readState->decrypt start: " + start);
                serializedState = PasswordUtil.pswdToPlainText(serializedState, EmailApplication.getInstance());
                LogUtils.d("LiveSessionManager", "readState->decrypt end: " + (System.currentTimeMillis() - start));
                state = LiveSession.fromJson(serializedState);
            } catch (JSONException ex) {
                // A corrupt entry is treated as no session; the stored value itself is not
                // removed.
                LogUtils.w("LiveSessionManager", "Failed to deserialize stored auth state - discarding");
                state = new LiveSession();
            }
            return state;
        } finally {
            lock.unlock();
        }
    }

    public void removeSession(@NonNull String emailAddress) {
        // A null state makes writeState remove the account's entry; then the shared refresh_token
        // key is cleared too.
        writeState(null, emailAddress);
        clearRefreshToken();
    }

    @AnyThread
    public void writeState(@Nullable LiveSession state, String emailAddress) {
        lock.lock();
        try {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            String key = emailAddress.toLowerCase(Locale.ENGLISH);
            if (state == null) {
                prefsEditor.remove(key);
            } else {
                String currentState = state.toJsonString();
                long start = System.currentTimeMillis();
                LogUtils.d("LiveSessionManager", "writeState->encrypt start: " + start);
                // The JSON is encrypted before storing, and readState decrypts it with the
                // matching PasswordUtil call.
                currentState = PasswordUtil.plainTextToFlagPswd(currentState, EmailApplication.getInstance());
                LogUtils.d("LiveSessionManager", "writeState->encrypt end: " + (System.currentTimeMillis() - start));
                prefsEditor.putString(key, currentState);
            }
            // commit writes synchronously while the lock is held; a failure is only logged, not
            // reported to the caller.
            if (!prefsEditor.commit()) {
                LogUtils.w("LiveSessionManager", "Failed to write state to shared prefs");
            }
        } finally {
            lock.unlock();
        }
    }
}
