/*
 * Keeps one AppAuth AuthState per Gmail account, stored encrypted in a private SharedPreferences
 * file and mirrored in an in-memory map. getAuthState serves the map first and otherwise decrypts
 * from preferences and caches the result; the update methods change a state, then persist it and
 * cache it. getAccessToken runs a blocking refresh through GmailRefreshPresenter when the state
 * asks for one, then reads the state again and throws through throwIfRefreshFailed if no token
 * came back. saveAuthState, updateAuthStateFromResponse and updateAuthStateFromToken write to a
 * default slot for a null account, which migrateDefaultAuthState moves under a real account name.
 */
package com.android.email.oauth20.gmail;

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
import com.hihonor.emailcommon.encrypt.PasswordUtil;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

public class AuthStateManager {
    private static final String TAG = "appauth->AuthStateManager";
    private static final String SHARED_PREFS_NAME = "AuthState";
    private static final String STATE_KEY = "state";
    /**
     * Guards the lazy creation of sInstance so concurrent first calls build only one manager.
     */
    private static final Object sLock = new Object();

    private final SharedPreferences mPrefs;
    private final ReentrantLock mPrefsLock;
    /**
     * Keyed by toAccountKey, so the default slot and each lowercased account name have one cached
     * AuthState.
     */
    private final ConcurrentHashMap<String, AuthState> mCurrentAuthStateCache;

    private static AuthStateManager sInstance;

    /**
     * for gmail authorization
     *
     * @param context
     */
    private AuthStateManager(Context context) {
        mPrefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        mPrefsLock = new ReentrantLock();
        mCurrentAuthStateCache = new ConcurrentHashMap<>();
    }

    @AnyThread
    public static AuthStateManager getInstance(@NonNull Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                // Preferences are opened from the application context; the constructor keeps no
                // reference to the context itself.
                sInstance = new AuthStateManager(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    /**
     * Called when a state has no access token. With a stored exception it persists the state again
     * and throws code 1001: AuthenticationFailedException for invalid_grant, MessagingException
     * for other errors. Without an exception it only logs, and getAccessToken then returns null.
     */
    private void throwIfRefreshFailed(AuthState authState, String accountName) throws MessagingException {
        final AuthorizationException exception = authState.getAuthorizationException();
        if (authState.getAuthorizationException() != null) {
            LogUtils.w(TAG, "refresh token exceptionally.");
            // Replaces the stored exception with the last token response, so the persisted state
            // does not keep the failure.
            authState.update(authState.getLastTokenResponse(), null);
            cacheAuthState(authState, accountName);
            if (OAuth2Utils.isInvalidGrant(exception.error)) {
                throw new AuthenticationFailedException(1001, exception.toString());
            } else {
                throw new MessagingException(1001, exception.toString());
            }
        }
        LogUtils.w(TAG, "It will not happen!");
    }

    private String toAccountKey(String accountName) {
        return accountName == null ? STATE_KEY : accountName.toLowerCase(Locale.ENGLISH);
    }

    private String getPrefKey(String accountName) {
        return accountName != null ? STATE_KEY + accountName.toLowerCase(Locale.ENGLISH) : STATE_KEY;
    }

    /**
     * Reads and decrypts the stored auth state of the account.
     */
    @AnyThread
    @NonNull
    private AuthState readAuthState(String accountName) {
        // The same lock as persistAuthState and migrateDefaultAuthState, so a read never
        // interleaves with a write or a move.
        mPrefsLock.lock();
        try {
            String currentState = mPrefs.getString(getPrefKey(accountName), null);
            if (currentState == null) {
                // No stored value yields an empty AuthState, which getAuthState then caches like
                // any other.
                return new AuthState();
            }
            try {
                long beforDecrypt = System.currentTimeMillis();
                LogUtils.d(TAG, "readState->decrypt start: " + beforDecrypt);
                // Stored values are encrypted by persistAuthState, so they are decrypted before
                // JSON parsing.
                currentState = PasswordUtil.flagPswdToPlainText(currentState, EmailApplication.getInstance());
                LogUtils.d(TAG, "readState->decrypt end: " + (System.currentTimeMillis() - beforDecrypt));
                return AuthState.jsonDeserialize(currentState);
            } catch (JSONException ex) {
                LogUtils.w(TAG, "Failed to deserialize stored auth state - discarding");
                return new AuthState();
            }
        } finally {
            mPrefsLock.unlock();
        }
    }

    private void refreshAuthState(Context context, String emailAddress) throws MessagingException {
        // The latch is handed to the presenter, and await blocks the calling thread until its
        // single count is released.
        CountDownLatch latch = new CountDownLatch(1);
        GmailRefreshPresenter refreshPresenter = new GmailRefreshPresenter(context);
        refreshPresenter.createAuthService();
        refreshPresenter.refreshAccessToken(latch, emailAddress);
        try {
            latch.await();
        } catch (InterruptedException ie) {
            LogUtils.w(TAG, "Interrupted while waiting for auth intent");
            // Interruption is reported as MessagingException code 1002; the finally block disposes
            // the auth service in every case.
            throw new MessagingException(1002, ie.getMessage());
        } finally {
            refreshPresenter.disposeAuthService();
        }
    }

    private AuthState cacheAuthState(@NonNull AuthState authState, String accountName) {
        // Writing preferences first means the cache never holds a state that was not at least
        // offered to storage.
        persistAuthState(authState, accountName);
        mCurrentAuthStateCache.put(toAccountKey(accountName), authState);
        return authState;
    }

    private AuthorizationException normalizeException(AuthorizationException ae) {
        if (ae != null) {
            // General errors are re-typed as token errors, keeping code, error and description but
            // dropping the URI and the cause.
            if (ae.type == AuthorizationException.TYPE_GENERAL_ERROR) {
                return new AuthorizationException(AuthorizationException.TYPE_OAUTH_TOKEN_ERROR, ae.code, ae.error,
                        ae.errorDescription, null, null);
            } else {
                return ae;
            }
        }
        return ae;
    }

    @AnyThread
    private void persistAuthState(@Nullable AuthState authState, String accountName) {
        mPrefsLock.lock();
        try {
            final SharedPreferences.Editor editor = mPrefs.edit();
            String prefKey = getPrefKey(accountName);
            if (authState == null) {
                editor.remove(prefKey);
            } else {
                String json = authState.jsonSerializeString();
                final long beforEncrypt = System.currentTimeMillis();
                LogUtils.d(TAG, "writeState->encrypt start: " + beforEncrypt);
                json = PasswordUtil.plainTextToFlagPswd(json, EmailApplication.getInstance());
                LogUtils.d(TAG, "writeState->encrypt end: " + (System.currentTimeMillis() - beforEncrypt));
                editor.putString(prefKey, json);
            }
            // commit writes synchronously; a failed write is only logged, and the in-memory state
            // is unchanged.
            if (!editor.commit()) {
                LogUtils.w(TAG, "Failed to write state to shared prefs");
            }
        } finally {
            mPrefsLock.unlock();
        }
    }

    @AnyThread
    public String getAccessToken(Context context, String accountName) throws MessagingException {
        // Both a context and a non-empty account name are required, as the refresh and the
        // per-account key depend on them.
        if (context == null || TextUtils.isEmpty(accountName)) {
            LogUtils.w(TAG, "appauth->getAccessToken: context or accountName is null!");
            throw new MessagingException("context or accountName is null!");
        }

        AuthState authState = getAuthState(accountName);
        final boolean needsTokenRefresh = authState.getNeedsTokenRefresh();
        LogUtils.i(TAG, "getAccessToken->needTokenRefresh: " + needsTokenRefresh);
        if (needsTokenRefresh) {
            refreshAuthState(context, accountName);
            // The state is fetched again after the refresh, and the refresh flag is cleared only
            // on that in-memory object, not persisted.
            authState = getAuthState(accountName);
            authState.setNeedsTokenRefresh(false);
        }
        // throw if the token could not be refreshed.
        if (authState.getAccessToken() == null) {
            throwIfRefreshFailed(authState, accountName);
        }
        return authState.getAccessToken();
    }

    @AnyThread
    @NonNull
    public AuthState getDefaultAuthState() {
        return getAuthState(null);
    }

    public AuthState getAuthState(String accountName) {
        AuthState state;
        final String accountKey = toAccountKey(accountName);
        // A hit skips the decrypt in readAuthState; entries leave the map only through
        // clearAuthState or migrateDefaultAuthState.
        if (mCurrentAuthStateCache.containsKey(accountKey)) {
            LogUtils.d(TAG, "appauth->donnot readState");
            state = mCurrentAuthStateCache.get(accountKey);
        } else {
            LogUtils.d(TAG, "appauth->readState start");
            state = readAuthState(accountName);
            mCurrentAuthStateCache.put(accountKey, state);
        }
        return state;
    }

    public boolean needsTokenRefresh(String accountName) {
        return getAuthState(accountName).getNeedsTokenRefresh();
    }

    @AnyThread
    @NonNull
    public AuthState saveAuthState(@NonNull AuthState authState) {
        return cacheAuthState(authState, null);
    }

    public void clearAuthState(String accountName) {
        // A null state makes persistAuthState remove the preference entry rather than store
        // anything.
        persistAuthState(null, accountName);
        mCurrentAuthStateCache.remove(toAccountKey(accountName));
    }

    @AnyThread
    @NonNull
    public AuthState updateAuthStateFromResponse(@Nullable AuthorizationResponse response,
            @Nullable AuthorizationException ex) {
        // Authorization responses always go into the default slot, whatever account they belong
        // to.
        final AuthState current = getDefaultAuthState();
        current.update(response, ex);
        return saveAuthState(current);
    }

    @AnyThread
    @NonNull
    public AuthState updateAuthStateFromToken(@Nullable TokenResponse tokenResponse,
            @Nullable AuthorizationException ae) {
        return updateAuthStateForAccount(tokenResponse, ae, null);
    }

    @AnyThread
    @NonNull
    public AuthState updateAuthStateForAccount(@Nullable TokenResponse tokenResponse,
            @Nullable AuthorizationException ae, String accountName) {
        final AuthState current = getAuthState(accountName);
        // normalizeException also returns null for null, so a successful token response clears any
        // earlier exception.
        final AuthorizationException responseException = ae != null ? normalizeException(ae) : ae;
        current.update(tokenResponse, responseException);
        return cacheAuthState(current, accountName);
    }

    /**
     * Moves the default auth state to the given account.
     *
     * @param accountName
     */
    public void migrateDefaultAuthState(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            LogUtils.w(TAG, "appauth->updateAuthStateWithAccount: accountName is null, return.");
            return;
        }
        mPrefsLock.lock();
        try {
            // The cache entry and the stored string move under the lock; the string is copied
            // still encrypted, and any existing entry for the account is overwritten.
            final AuthState authState = mCurrentAuthStateCache.remove(STATE_KEY);
            if (authState != null) {
                mCurrentAuthStateCache.put(toAccountKey(accountName), authState);
            }
            String currentState = mPrefs.getString(STATE_KEY, null);
            final SharedPreferences.Editor editor = mPrefs.edit();

            // Without a stored default state only the cache entry moves, and the commit below
            // writes no changes.
            if (currentState != null) {
                editor.putString(getPrefKey(accountName), currentState);
                editor.remove(STATE_KEY);
            }

            if (!editor.commit()) {
                LogUtils.w(TAG, "Failed to write state to shared prefs");
            }
        } finally {
            mPrefsLock.unlock();
        }
    }
}
