/*
 * Manages Office 365 access tokens through the ADAL library with one shared instance per process.
 * fetchAccessToken looks up the stored user id for an email address and passes ADAL a callback
 * from createAuthCallback. It then blocks on a one-count latch until that callback leaves a token
 * in mAccessToken or an exception in authError. tokenLock keeps one request at a time on these
 * shared fields, and the refresh overload runs a synchronous ADAL call before taking the same
 * path. removeToken clears the account's tokens from the broker accounts, the ADAL cache and
 * matching cache preference entries.
 */
package com.android.email.oauth20.microsoft.office365;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.MessagingException;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.preferences.MailPrefs;
import com.hihonor.emailcommon.utility.HnUtils;
import com.microsoft.aad.adal.ADALError;
import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationException;
import com.microsoft.aad.adal.AuthenticationResult;
import com.microsoft.aad.adal.AuthenticationResult.AuthenticationStatus;
import com.microsoft.aad.adal.AuthenticationSettings;
import com.microsoft.aad.adal.DefaultTokenCacheStore;
import com.microsoft.aad.adal.ITokenCacheStore;
import com.microsoft.aad.adal.Logger;
import com.microsoft.aad.adal.Logger.LogLevel;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The class to provides the method to manage the lifecycle of access tokens
 */
public class O365TokenManager {
    private static final String TAG = "O365TokenManager";
    /**
     * Created lazily by getInstance under instanceLock and then reused for every caller.
     */
    private static volatile O365TokenManager instance;
    private static final Object instanceLock = new Object();
    /**
     * Held by fetchAccessToken(String) and removeToken so a request and a removal never interleave
     * on the fields below.
     */
    private final Object tokenLock = new Object();

    private AuthenticationContext authContext;
    /**
     * These three fields hold only the outcome of the latest request: the callback writes the
     * token or the error and then counts down authLatch, and fetchAccessToken reads them after the
     * count reaches zero.
     */
    String mAccessToken;
    MessagingException authError;
    CountDownLatch authLatch;

    /**
     * Return an instance of the O365TokenManager
     */
    @AnyThread
    public static O365TokenManager getInstance(@NonNull Context context) {
        // The null check and the construction both run under instanceLock, so concurrent first
        // calls build one instance and hook up the ADAL logger once; keeping the application
        // context avoids holding on to an Activity.
        synchronized (instanceLock) {
            if (instance == null) {
                initAdalLogger();

                instance = new O365TokenManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    private O365TokenManager(Context context) {
        // initSecretKey runs first so the key is already in AuthenticationSettings when the
        // AuthenticationContext is built.
        initSecretKey();
        String authority = MsaO365Config.getAuthority(context);
        // The false argument turns off ADAL authority validation for this context.
        authContext = new AuthenticationContext(context, authority, false);
    }

    /**
     * clear the token based on account when remove the 0365 account
     */
    private void clearBrokerData(String emailAddress) {
        AccountManager am = AccountManager.get(HnUtils.getAppContext());

        // clear auth data saved by com.microsoft.workaccount
        Account[] accounts = am.getAccountsByType("com.microsoft.workaccount");
        if (accounts.length != 0) {
            for (Account account : accounts) {
                // Only accounts of type com.microsoft.workaccount whose name matches the address,
                // ignoring case, get the removal request.
                if (account.name.equalsIgnoreCase(emailAddress)) {
                    LogUtils.i(TAG, "clearBrokerData -> clear broker data of account. Account : "
                            + HnUtils.maskEmailAddress(account.name));
                    Bundle bundle = new Bundle();
                    bundle.putString("account.remove.tokens", "account.remove.tokens.value");
                    Handler handler = new Handler(HnUtils.getAppContext().getMainLooper());
                    // The removal flag travels in the options bundle with notifyAuthFailure false
                    // and no callback, so the result is not awaited and removeToken goes on at
                    // once.
                    am.getAuthToken(account, "adal.authtoken.type", bundle, false, null, handler);
                }
            }
        }
    }

    /**
     *  create a callback to handle auth result
     */
    private AuthenticationCallback<AuthenticationResult> createAuthCallback() {
        // Each request gets a new callback, and every path through it sets or clears authError
        // before counting down authLatch exactly once, so the waiting thread always finds a
        // settled outcome.
        return new AuthenticationCallback<AuthenticationResult>() {
            @Override
            public void onError(Exception exc) {
                LogUtils.w(TAG, "getAuthSilentCallback -> onError " + exc.toString());
                if (exc instanceof AuthenticationException) {
                    ADALError error = ((AuthenticationException) exc).getCode();
                    // Only this refresh error becomes AuthenticationFailedException; every other
                    // failure is a plain MessagingException, and all use code 1001, so callers can
                    // only tell them apart by type.
                    if (error == ADALError.AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED) {
                        authError = new AuthenticationFailedException(
                                1001, error.getDescription());
                    } else {
                        authError = new MessagingException(1001,
                                error.getDescription());
                    }
                } else {
                    authError = new MessagingException(1001,
                            "Authentication failed: unknown error");
                }
                authLatch.countDown();
            }

            @Override
            public void onSuccess(AuthenticationResult authenticationResult) {
                // A null result, an empty i() value or any status other than Succeeded is treated
                // as an authentication failure, not a success.
                if (authenticationResult == null
                        || TextUtils.isEmpty(authenticationResult.i())
                        || authenticationResult.getStatus() != AuthenticationStatus.Succeeded) {
                    LogUtils.w(TAG, "Silent acquire token "
                            + "Authentication Result is invalid, retrying with interactive");
                    authError = new AuthenticationFailedException(
                            1001,
                            "Silent acquire token "
                                    + "Authentication Result is invalid");
                    authLatch.countDown();
                    return;
                }
                LogUtils.d(TAG, "Successfully authenticated");
                mAccessToken = authenticationResult.i();
                // Cleared so that an error left by an earlier request is not thrown for this
                // successful one.
                authError = null;
                authLatch.countDown();
            }
        };
    }

    /**
     * Forward ADAL log messages to LogUtils
     */
    public static void initAdalLogger() {
        Logger adalLogger = Logger.getInstance();
        // Every ADAL message at Debug level or above is routed to logAdalMessage, which picks the
        // LogUtils level.
        adalLogger.setExternalLogger((tag, prefix, msg, level, error) ->
                logAdalMessage(tag, prefix, msg, level, error));
        adalLogger.setLogLevel(LogLevel.Debug);
    }

    private static void logAdalMessage(String tag, String prefix, String msg, LogLevel level,
            ADALError error) {
        final StringBuilder builder = new StringBuilder();
        // Messages read "prefix msg"; only Error and Warn also append the ADAL error, e.g. a Warn
        // with prefix p, msg m and error E logs "p m error code: E", while any other level goes to
        // debug, and all of them use TAG rather than ADAL's tag.
        builder.append(prefix).append(" ");
        builder.append(msg);

        switch (level) {
            case Error:
                LogUtils.e(TAG, builder.append(" error code: ").append(error).toString());
                break;
            case Info:
                LogUtils.i(TAG, builder.toString());
                break;
            case Warn:
                LogUtils.w(TAG, builder.append(" error code: ").append(error).toString());
                break;
            default:
                LogUtils.d(TAG, builder.toString());
                break;
        }
    }

    /**
     * Initialization the setting of ADAL
     */
    public static void initSecretKey() {
        AuthenticationSettings.INSTANCE.s(true);
        try {
            // Key derivation is skipped whenever o() returns a non-null value.
            if (AuthenticationSettings.INSTANCE.o() == null) {
                // Based on the passphrase, SecretKey will be generated.
                // It will be used as the secret key for encryption.
                final String passphrase = HnUtils.getAppContext().getPackageName();
                final SecretKeyFactory factory = SecretKeyFactory
                        .getInstance("PBEWithSHA256And256BitAES-CBC-BC");
                final MailPrefs mailPrefs = MailPrefs.getInstance(HnUtils.getAppContext());
                final SharedPreferences debugPrefs = HnUtils.getAppContext().getSharedPreferences
                        ("com.microsoft.aad.adal.cache", Context.MODE_PRIVATE);

                // An empty ADAL cache preferences file resets the stored iteration count to 10000;
                // otherwise the count already in MailPrefs is kept, so the derivation repeats with
                // the same inputs as before.
                if (debugPrefs.getAll().size() == 0) {
                    //store the iterationCount to the mailPrefs
                    mailPrefs.setAuthKeyIterationCount(10000);
                }
                int iterationCount = mailPrefs.getAuthKeyIterationCount();
                // The package name is both the password characters and, as UTF-8 bytes, the salt,
                // and the derived key is 256 bits long.
                final KeySpec keySpec = new PBEKeySpec(passphrase.toCharArray(),
                        passphrase.getBytes("UTF-8"), iterationCount, 256);
                final SecretKey tempKey = factory.generateSecret(keySpec);
                // The PBE key's raw bytes are rewrapped as an AES key, and its encoded bytes are
                // what ADAL receives.
                SecretKey secretKey = new SecretKeySpec(tempKey.getEncoded(), "AES");
                AuthenticationSettings.INSTANCE.setSecretKey(secretKey.getEncoded());
            }
        } catch (final NoSuchAlgorithmException | InvalidKeySpecException
                | UnsupportedEncodingException e) {
            // On any of these failures only a warning is logged, no key is set, and construction
            // of the instance still goes on.
            LogUtils.w(TAG, "Fail to generate secret key:" + e.getMessage());
        }
    }
/////////////////////////////////public method////////////////////////////////////////////////////

    /**
     * Get the access token of the account
     */
    public String fetchAccessToken(String emailAddress) throws MessagingException {
        synchronized (tokenLock) {
            // Each request gets its own latch with a count of one, which the callback releases.
            authLatch = new CountDownLatch(1);
            // Retrieve the user id and use it to acquire the access token.
            String userId = AccountPreferences.getInstance(
                    EmailApplication.getInstance(), emailAddress).getO365AccountUserId();
            // A missing user id fails before ADAL is called, as an AuthenticationFailedException
            // with code 1001.
            if (TextUtils.isEmpty(userId)) {
                throw new AuthenticationFailedException(1001,
                        "user id is null");
            }
            String resourceId = MsaO365Config.getResourceId(HnUtils.getAppContext());

            // refresh auth token
            authContext.d(resourceId, "YOUR_O365_CLIENT_ID",
                    userId, createAuthCallback());

            try {
                // Blocks with no timeout until the callback counts down; a stored error is
                // rethrown with its own type, otherwise the token the callback stored is returned.
                authLatch.await();
                if (authError != null) {
                    throw authError;
                } else {
                    return mAccessToken;
                }
            } catch (InterruptedException e) {
                LogUtils.w(TAG, "Interrupted while waiting for auth intent");
                // An interrupted wait is reported as code 1002, which is distinct from the 1001
                // used for authentication failures.
                throw new MessagingException(1002, e.getMessage());
            }
        }
    }

    /**
     * Get the access token of the account; with refresh, the cached one, which the server
     * refused, is first renewed with the refresh token.
     */
    public String fetchAccessToken(String emailAddress, boolean refresh) throws MessagingException {
        // With refresh true, a synchronous ADAL call runs first on the calling thread outside
        // tokenLock and its result is discarded; the normal fetch then returns the token, and with
        // refresh false this method only delegates.
        if (refresh) {
            String userId = AccountPreferences.getInstance(
                    EmailApplication.getInstance(), emailAddress).getO365AccountUserId();
            try {
                authContext.acquireTokenSilentSync(MsaO365Config.getResourceId(HnUtils.getAppContext()),
                        "YOUR_O365_CLIENT_ID", userId, true);
            } catch (AuthenticationException e) {
                LogUtils.w(TAG, "fetchAccessToken -> refresh failed " + e.getCode());
                // Errors are mapped the same way as in the callback: the refresh-prompt error
                // becomes AuthenticationFailedException and every other one becomes
                // MessagingException, both with code 1001.
                if (e.getCode() == ADALError.AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED) {
                    throw new AuthenticationFailedException(1001, e.getMessage());
                }
                throw new MessagingException(1001, e.getMessage());
            }
        }
        return fetchAccessToken(emailAddress);
    }

    /**
     * remove the token matching the username
     * @param username The username corresponding to the account
     */
    public void removeToken(String username) {
        // Broker data is cleared before the user id lookup, so it is removed even when no user id
        // is stored.
        synchronized (tokenLock) {
            // clear broker data first
            clearBrokerData(username);
            // get user id to lookup
            String userId = AccountPreferences.getInstance(HnUtils.getAppContext(), username)
                    .getO365AccountUserId();
            // Without a user id the method returns early, leaving the ADAL cache and the
            // preference entries untouched.
            if (TextUtils.isEmpty(userId)) {
                LogUtils.w(TAG, "removeToken -> user id is null, should not happen");
                return;
            }
            LogUtils.i(TAG, "removeToken -> clear token cache");
            ITokenCacheStore tokenCacheStore = authContext.getCache();
            Context context = EmailApplication.getInstance();
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "com.microsoft.aad.adal.cache", Context.MODE_PRIVATE);
            // c(userId) is called only when the cache is a DefaultTokenCacheStore; any other cache
            // type is left as it is.
            if (tokenCacheStore instanceof DefaultTokenCacheStore) {
                ((DefaultTokenCacheStore) tokenCacheStore).c(userId);
            }
            // remove tokens in sp whose key contains the account
            for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
                String key = entry.getKey();
                if (Arrays.asList(key.split("\\$")).contains(username.toLowerCase(Locale.ENGLISH))) {
                    sharedPreferences.edit().remove(key).apply();
                }
            }
        }
    }
}
