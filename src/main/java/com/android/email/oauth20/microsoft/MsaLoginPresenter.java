/*
 * Drives a Microsoft account sign-in that ends in an IMAP/SMTP account. createAuthClient builds a
 * LiveAuthClient whose listener asks for the "me" user info once authentication succeeds.
 * onComplete stores that JSON in userInfo and runs doLogin on a fresh single-thread executor.
 * doLogin reads the address and name, and reports a missing or duplicate address through view
 * states. Otherwise it saves the session tokens under the address, builds the account from the
 * configured outlook servers and hands it to the base class login; client errors show view state
 * 4.
 */
package com.android.email.oauth20.microsoft;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.baseutils.LogUtils;
import com.android.email.oauth20.JsonParserUtils;
import com.android.email.oauth20.LoginBasePresenter;
import com.android.email.oauth20.OAuth2Contract$View;
import com.android.email.oauth20.gmail.Configuration;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.hihonor.email.oauth.live.LiveAuthClient;
import com.hihonor.email.oauth.live.LiveAuthListener;
import com.hihonor.email.oauth.live.LiveConnectSession;
import com.hihonor.email.utils.SignatureHelper;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for Msa log in.
 *
 */
public class MsaLoginPresenter extends LoginBasePresenter {
    private static final String TAG = "oauth20->MsaLoginPresenter";

    /**
     * Written by the listener's onComplete on the callback thread and read by doLogin on the
     * executor thread; the atomic reference makes that write visible across the hand-off.
     */
    final AtomicReference<JSONObject> userInfo = new AtomicReference<>();
    private LiveSessionManager sessionManager;
    /**
     * Stays null until doLogin accepts a non-empty address; it is set before the duplicate check,
     * so a rejected duplicate address is still held here.
     */
    private String emailAddress;

    /**
     * Constructor with context and view.
     *
     * @param context context of {@link android.app.Activity}
     * @param view {@link OAuth2Contract$View}
     */
    public MsaLoginPresenter(@NonNull Context context, @NonNull OAuth2Contract$View view) {
        super(context, view);
        sessionManager = LiveSessionManager.getInstance(context);
    }

    /**
     * Builds an unsaved account. The address is both login and display name, and the sender name
     * falls back to the address when displayName is empty. Both host auths carry an empty
     * password, with host, port and flags read from the configuration keys outlook_imap and
     * outlook_smtp.
     */
    private Account createImapAccount(String email, String displayName) {
        Account account = new Account();
        account.setEmailAddress(email);
        account.setDisplayName(email);
        account.setSenderName(TextUtils.isEmpty(displayName) ? email : displayName);

        HostAuth hostAuthIn = new HostAuth();
        hostAuthIn.setLogin(email, "");
        Configuration config = Configuration.getInstance(context);
        hostAuthIn.setConnection("imap", config.getServerHost("outlook_imap"),
                config.getServerPort("outlook_imap"), config.getServerFlags("outlook_imap"));

        HostAuth hostAuthOut = new HostAuth();
        hostAuthOut.setLogin(email, "");
        hostAuthOut.setConnection("smtp", config.getServerHost("outlook_smtp"),
                config.getServerPort("outlook_smtp"), config.getServerFlags("outlook_smtp"));

        account.hostAuthRecv = hostAuthIn;
        account.hostAuthSend = hostAuthOut;
        SignatureHelper.makeDefaultSignature(account, context);
        this.applyDefaultSyncInterval(context, account);
        return account;
    }

    /**
     * Expects userInfo to have been set by onComplete first. If reading the emails object throws,
     * the warning is logged and emails stays null for the address lookup below.
     */
    final void doLogin(LiveConnectSession session) {
        JSONObject userInfoJson = userInfo.get();
        JSONObject emails = null;
        try {
            emails = userInfoJson.getJSONObject("emails");
        } catch (JSONException e) {
            LogUtils.w(TAG, "Failed to read userinfo JSON", e.toString());
        }
        String emailAddress = JsonParserUtils.readString(emails, "account", "");
        String userName = JsonParserUtils.readString(userInfoJson, "name", "");
        // A trimmed address equal to the text "null" in any case counts as missing, like an empty
        // one; for example " NULL " leads to view state 3.
        if (TextUtils.isEmpty(emailAddress) || emailAddress.trim().equalsIgnoreCase("null")) {
            LogUtils.w(TAG, "doLogin->userInfo emailAddress is null, return");
            if (isViewAttached()) {
                viewRef.get().showState(3);
            }
            return;
        }
        this.emailAddress = emailAddress;
        if (isDuplicateAccount(this.emailAddress)) {
            LogUtils.i(TAG, "log in duplicate account.");
            if (isViewAttached()) {
                viewRef.get().showState(5);
            }
            return;
        }
        this.currentAccount = createImapAccount(this.emailAddress, userName);
        // The expiry, access token and refresh token are stored under the accepted address before
        // login(currentAccount) is called.
        LiveSession liveSession = new LiveSession(session.getExpiresIn().toString(), session.getAccessToken(),
                session.getRefreshToken());
        sessionManager.writeState(liveSession, emailAddress);
        login(currentAccount);
    }

    /**
     * Create the authentication client.
     *
     * @param activity the activity requesting the new authentication client
     * @return {@link LiveAuthClient}
     */
    public LiveAuthClient createAuthClient(Activity activity) {
        // Scopes are joined with single spaces; two scopes a and b give "a b".
        String scopes = TextUtils.join(" ", Arrays.asList(MsaConfig.scopes));
        LiveAuthListener listener = new AuthorizationRequestListener(this);
        return new LiveAuthClient(activity, "YOUR_MSA_CLIENT_ID", scopes, listener);
    }

    /**
     * Get email address after login, one must invoke this method after
     * {@code AuthorizationRequestListener.onComplete} has been called.
     * @return Email address.
     */
    @NonNull
    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * Static nested class, so its only link to the presenter is the explicit field it is given.
     */
    private static class AuthorizationRequestListener implements LiveAuthListener {
        final MsaLoginPresenter presenter;

        AuthorizationRequestListener(MsaLoginPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onAuthSuccess(LiveAuthClient client) {
            LogUtils.i(TAG, "onAuthSuccess");
            client.requestUserInfo("me");
        }

        @Override
        public void onComplete(final LiveConnectSession session, final JSONObject userInfoJson) {
            LogUtils.i(TAG, "onComplete");
            presenter.userInfo.set(userInfoJson);
            // A new single-thread executor per completion moves doLogin off the callback thread;
            // shutdown right after execute still lets the queued task run, then lets the thread
            // end.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> runSessionLogin(session));
            executor.shutdown();
        }

        private void runSessionLogin(final LiveConnectSession session) {
            presenter.doLogin(session);
        }

        @Override
        public void onError(String errorMessage) {
            LogUtils.w(TAG, "onError: " + errorMessage);
            if (presenter.isViewAttached()) {
                presenter.viewRef.get().showState(4);
            }
        }
    }
}
