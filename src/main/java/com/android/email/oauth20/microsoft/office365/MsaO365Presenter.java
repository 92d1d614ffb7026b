/*
 * Signs a user in to Office 365 through ADAL and turns the result into an Exchange ActiveSync
 * account. requestLogin posts a message to a main-thread handler, which starts an interactive
 * acquireToken call guarded by authInProgress. The callback reads the address from the ID token's
 * JWT body and lowercases it. It then records broker and user-id preferences and queues doLogin on
 * a single-thread executor; a no-token error posts the message again for an interactive retry.
 * doLogin rejects missing or duplicate addresses through view states, or builds the account for
 * the base login. release detaches the view and stops the executor.
 */
package com.android.email.oauth20.microsoft.office365;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.oauth20.LoginBasePresenter;
import com.android.email.oauth20.OAuth2Contract$View;
import com.android.email.oauth20.gmail.Configuration;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.utils.Utils;
import com.hihonor.email.utils.SignatureHelper;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailmdm.MdmUtils;
import com.microsoft.aad.adal.ADALError;
import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationException;
import com.microsoft.aad.adal.AuthenticationResult;
import com.microsoft.aad.adal.PromptBehavior;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for Microsoft account log in.
 *
 */
public class MsaO365Presenter extends LoginBasePresenter {
    private static final String TAG = "MsaO365Presenter";
    private static final String APPLICATION_ID = "YOUR_O365_CLIENT_ID";

    /**
     * Set by the auth callback on success and read by doLogin on the executor thread.
     */
    String emailAddress;
    AuthenticationContext authContext;
    /**
     * True while an acquireToken call is outstanding: the handler claims it with compareAndSet,
     * and the callbacks and release clear it.
     */
    AtomicBoolean authInProgress =  new AtomicBoolean();
    /**
     * Runs doLogin off the main thread. After release calls shutdownNow, onSuccess no longer
     * submits to it.
     */
    ExecutorService executor;

    public MsaO365Presenter(@NonNull Context context, @NonNull OAuth2Contract$View view) {
        super(context, view);
        authContext = new AuthenticationContext(context.getApplicationContext(),
                MsaO365Config.getAuthority(context), false);
        O365TokenManager.initSecretKey();
        executor = Executors.newSingleThreadExecutor();
        O365TokenManager.initAdalLogger();
    }

    /**
     * Names go through MdmUtils.getStringInMaxLength, and because doLogin passes an empty
     * senderName, both display and sender name come from the address. Only the receive host auth
     * is set, using the office365_eas configuration key and an empty password. Lookbacks are fixed
     * at 3 for mail and 1 for calendar.
     */
    private Account createEasAccount(String email, String senderName) {
        Account account = new Account();
        account.setEmailAddress(email);
        String displayName = TextUtils.isEmpty(senderName)
                ? MdmUtils.getStringInMaxLength(email)
                : MdmUtils.getStringInMaxLength(senderName);
        account.setDisplayName(displayName);
        account.setSenderName(displayName);

        LogUtils.i(TAG, "use ssl.");
        HostAuth hostAuthIn = new HostAuth();
        LogUtils.i(TAG, "eas createEasAccount login: " + HnUtils.maskEmailAddress(email));
        hostAuthIn.setLogin(email, "");
        Configuration config = Configuration.getInstance(context);
        hostAuthIn.setConnection("eas", config.getServerHost("office365_eas"),
                config.getServerPort("office365_eas"), config.getServerFlags("office365_eas"));

        account.hostAuthRecv = hostAuthIn;
        setSyncInterval(account);
        SignatureHelper.makeDefaultSignature(account, context);
        account.setSyncLookback(3);
        account.setCalendarLookback(1);
        return account;
    }

    /**
     * Uses the emailAddress field set by the auth callback. An empty or "null" text address gives
     * state 3 and a duplicate gives state 5; otherwise the new account goes to the base doLogin
     * with true.
     */
    final void doLogin() {
        if (TextUtils.isEmpty(emailAddress) || emailAddress.trim().equalsIgnoreCase("null")) {
            LogUtils.w(TAG, "doLogin->userInfo emailAddress is null, return");
            if (isViewAttached()) {
                viewRef.get().showState(3);
            }
            return;
        }
        if (isDuplicateAccount(this.emailAddress)) {
            LogUtils.i(TAG, "log in duplicate account.");
            if (isViewAttached()) {
                viewRef.get().showState(5);
            }
            return;
        }
        this.currentAccount = createEasAccount(this.emailAddress, "");
        doLogin(currentAccount, true);
    }

    /**
     * Returns the unique_name claim, or the unp claim when unique_name is absent. It returns null
     * on a malformed token, on a body that is not JSON, or when neither claim is present, since
     * getString then throws JSONException and address stays null.
     */
    final String extractEmailAddress(String token) {
        String address = null;
        String jwtBody = extractJwtSegment(token);
        if (TextUtils.isEmpty(jwtBody)) {
            LogUtils.w(TAG, "Failed to extract email address from JWTBody");
            return null;
        }
        // Flag 8 is Base64.URL_SAFE, the alphabet that JWT segments use.
        byte[] bodyBytes = Base64.decode(jwtBody, 8);
        String tempErrorMessage = "extractEmailAddress: Failed to extract email "
                + "address JWTBody format error";
        try {
            String bodyStr = new String(bodyBytes, "UTF-8");
            JSONObject body = new JSONObject(bodyStr);
            address = body.optString("unique_name", null);
            if (address == null) {
                address = body.getString("unp");
            }
            return address;
        } catch (UnsupportedEncodingException e) {
            tempErrorMessage = "extractEmailAddress: Failed to extract email "
                    + "address Unsupported Encoding";
        } catch (JSONException e) {
        }
        // Reached only after an exception; a JSONException keeps the format-error message set
        // above.
        LogUtils.e(TAG, tempErrorMessage);
        return address;
    }

    // Extract the body segment of a JWT made of exactly three segments.
    private String extractJwtSegment(String token) {
        if (TextUtils.isEmpty(token)) {
            return null;
        }

        // Example: "aa.bb.cc" gives dot1 2, dot2 5 and dot3 -1, so "bb" is returned. "aa.bb" fails
        // since dot2 is -1, "a.b.c.d" fails since a third dot exists, and ".b.c" fails since dot1
        // is 0; "a..c" returns an empty body that the caller rejects.
        final int dot1 = token.indexOf('.');
        final int dot2 = token.indexOf('.', dot1 + 1);
        final int dot3 = token.indexOf('.', dot2 + 1);
        if (dot3 != -1 || dot1 <= 0 || dot2 <= 0) {
            return null;
        }
        return token.substring(dot1 + 1, dot2);
    }

    /**
     * Each call builds a new callback object, and the handler passes a fresh one to every
     * acquireToken call.
     */
    final AuthenticationCallback<AuthenticationResult> createAuthCallback() {
        return new AuthenticationCallback<AuthenticationResult>() {
            @Override
            public void onSuccess(final AuthenticationResult authenticationResult) {
                // Only a Succeeded result with a non-empty access token goes on; any other result
                // is just logged.
                if (authenticationResult != null && !TextUtils.isEmpty(authenticationResult.getAccessToken())
                        && authenticationResult.getStatus() == AuthenticationResult
                                .AuthenticationStatus.Succeeded) {
                    LogUtils.d(TAG, "Successfully authenticated");
                    // Get account data
                    emailAddress = extractEmailAddress(authenticationResult.getIdToken());

                    if (TextUtils.isEmpty(emailAddress)) {
                        LogUtils.w(TAG, "getAuthInteractiveCallback: email address is null");
                        authInProgress.set(false);
                        if (isViewAttached()) {
                            viewRef.get().showState(3);
                        }
                        return;
                    }
                    // Locale.ENGLISH keeps the lowercasing the same on every device locale, so the
                    // stored and compared address does not depend on locale-specific case rules.
                    emailAddress = emailAddress.toLowerCase(Locale.ENGLISH);
                    LogUtils.d(TAG, "mEmailAddress is " + HnUtils.maskEmailAddress(emailAddress));

                    // To store Account mode
                    final AccountPreferences accountPreferences =
                            AccountPreferences.getInstance(EmailApplication.getInstance(),
                                    emailAddress);
                    // The broker flag records whether AccountManager holds an account of type
                    // com.microsoft.workaccount with this same address.
                    final android.accounts.Account[] accountsByType =
                            AccountManager.get(HnUtils.getAppContext()).getAccountsByType(
                                    "com.microsoft.workaccount");
                    accountPreferences.setO365BrokerAccountType(
                            Utils.hasAccountNamed(emailAddress, accountsByType));
                    accountPreferences.setO365AccountUserId(authenticationResult.getUserInfo().getUserId());
                    // Once release has shut the executor down, no login is queued, though the flag
                    // below is still cleared.
                    if (!executor.isShutdown()) {
                        executor.submit(() -> retryLogin());
                    }
                    authInProgress.set(false);
                } else {
                    LogUtils.e(TAG, "Authentication Result is invalid");
                }
            }

            @Override
            public void onError(final Exception exc) {
                LogUtils.e(TAG, "Authentication failed: " + exc);
                if (exc instanceof AuthenticationException) {
                    ADALError error = ((AuthenticationException) exc).getCode();
                    // The empty message 1 carries no hint, so the handler picks the no-hint
                    // request, and only if authInProgress is false when it handles the message.
                    // This method clears the flag right after posting.
                    if (error == ADALError.AUTH_FAILED_NO_TOKEN) {
                        // Retry with an interactive token request.
                        handler.sendEmptyMessage(1);
                    } else {
                        LogUtils.w(TAG, "Authentication failed : %s ", error.getDescription());
                        if (isViewAttached()) {
                            viewRef.get().showState(3);
                        }
                    }
                }
                // Cleared on every error path, including exceptions that are not
                // AuthenticationException, which are only logged.
                authInProgress.set(false);
            }

            private void retryLogin() {
                doLogin();
            }
        };
    }

    private void shutdownExecutor() {
        // shutdownNow also drops any queued doLogin that has not started yet.
        executor.shutdownNow();
    }

    /**
     * Prompt message handler.
     *
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper and ignores messages other than 1, or any message that arrives
        // while a request is in progress. A non-null obj is taken as the login hint and selects
        // the overload that accepts it; both branches prompt with PromptBehavior.Always.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && authInProgress.compareAndSet(false, true)
                    && isViewAttached()) {
                if (msg.obj == null) { // token request without a login hint
                    authContext.acquireToken((Activity) viewRef.get(),
                            MsaO365Config.getResourceId(HnUtils.getAppContext()),
                            APPLICATION_ID, authContext.getRedirectUriForBroker(),
                            PromptBehavior.Always, createAuthCallback());
                } else { // token request with the given login hint
                    authContext.acquireToken((Activity) viewRef.get(),
                            MsaO365Config.getResourceId(HnUtils.getAppContext()),
                            APPLICATION_ID, authContext.getRedirectUriForBroker(), (String) msg.obj,
                            PromptBehavior.Always, null /* extra query parameters */,
                            createAuthCallback());
                }
            }
        }
    };

    /**
     * Request sign in to the Microsoft account.
     * @param loginHint account name
     */
    public void requestLogin(String loginHint) {
        // A null loginHint leaves obj null, which selects the no-hint token request in the
        // handler.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = loginHint;
        handler.sendMessage(message);
    }

    /**
     * Pass the activity result to the authentication context, which then invokes
     * onSuccess()/onError() of the authentication callback.
     * @param requestCode request code from {@code Activity#onActivityResult}
     * @param responseCode response code from {@code Activity#onActivityResult}
     * @param data {@link Intent} from {@code Activity#onActivityResult}
     */
    public void handleActivityResult(int requestCode, int responseCode, Intent data) {
        authContext.onActivityResult(requestCode, responseCode, data);
    }

    /**
     * Release resources.
     */
    public void release() {
        // viewRef is cleared and set to null so the presenter holds no reference to the destroyed
        // view.
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
        shutdownExecutor();
        // Resetting the flag lets a later message start a fresh token request.
        authInProgress.set(false);
    }
}
