/*
 * Drives sign-in once an account object has been filled in. It validates the incoming and outgoing
 * server settings, then either opens the stored account with the same address or stores a new one
 * and registers it with the system account manager. At construction a background thread loads
 * every stored address and id into a lowercase map, and a latch makes each lookup wait until that
 * load ends. doLogin runs checkAccountSettings, then either requests missing permissions or goes
 * on through showConversationList and openConversationList. Certificate failures raise an error
 * dialog on the UI thread, and startTrustAllCertificateCheck reruns login for currentAccount on a
 * worker thread with a host-auth flag set.
 */
package com.android.email.oauth20;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.NotificationController;
import com.android.email.SecurityPolicy;
import com.android.email.activity.setup.AccountCheckSettingsFragment;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.activity.setup.CheckSettingsErrorDialogFragment;
import com.android.email.activity.setup.HnCustAccountSetupBasics;
import com.android.email.mail.Sender;
import com.android.email.mail.Store;
import com.android.email.provider.EmailProvider;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Policy;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.utils.AccountUtils;
import com.android.mail.utils.PermissionUtils;
import com.google.common.base.Preconditions;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.emailcommon.utility.HnUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoginBasePresenter {
    private static final String TAG = "oauth20->LoginBasePresenter";
    protected final Context context;
    /**
     * Held weakly so the presenter does not keep a finished view alive; each use goes through
     * isViewAttached or a null check first.
     */
    public WeakReference<OAuth2Contract$View> viewRef;
    /**
     * Account used by the trust-all-certificates retry and by showCurrentAccountList, and for the
     * domain test in verifySenderSettings, whichever account was passed to those checks.
     */
    protected Account currentAccount;

    /**
     * Keys are addresses lowercased with Locale.ENGLISH and values are account row ids. Only
     * loadAllAccounts fills it, and it is read only after awaitAccountsLoaded, so the latch orders
     * the background writes before those reads.
     */
    private Map<String, Long> accountIdsByEmail = new HashMap<>();
    /**
     * Counted down once, in a finally block, so readers are released even when the account query
     * fails.
     */
    private final CountDownLatch accountsLoaded = new CountDownLatch(1);
    /**
     * Taken from the view once at construction and used for the UI thread, dialogs and permission
     * requests; it may be null, which hasPermissions checks.
     */
    private Activity activity;

    public LoginBasePresenter(@NonNull Context context,
        @NonNull OAuth2Contract$View view) {
        this.context = Preconditions.checkNotNull(context, "authStateManager cannot be null!");
        this.viewRef = new WeakReference<>(view);
        activity = view.getActivity();
        // A one-thread executor runs the load. Calling shutdown right after submit lets the queued
        // task finish and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> loadAllAccountsInBackground(context));
        executor.shutdown();
    }

    /**
     * Returns the new account id, or -1 when registration with the system account manager fails.
     */
    private long addNewAccount(Account account) {
        LogUtils.d(TAG, "addNewAccount.");
        // The row is committed with bit 0x10 set and committed again with it cleared only after
        // registration succeeds, so after a failed registration the stored row still has the bit
        // set.
        account.flags |= 0x10;
        AccountSettingsUtils.commitSettings(context, account);

        // Runs after the first commit so that account.id refers to the stored row.
        if (account.policy != null) {
            SecurityPolicy.getInstance(context).setAccountPolicy(account.id, account.policy, null);
        }

        // Try to create the Account in the AccountManager
        boolean isRestrict = account.isProtocolRestricted(context);
        android.accounts.AccountManagerFuture<android.os.Bundle> createResult = EmailServiceUtils.createAccount(context, account,
            new EmailServiceUtils.AccountSyncOption(true, isRestrict, isRestrict, false, false), null);
        if (!AccountSettingsUtils.isCreateSuccess(createResult)) {
            LogUtils.w(TAG, "addNewAccount: add new account manager fail!");
            return -1;
        }
        final AccountPreferences accountPreferences = new AccountPreferences(context,
                account.getEmailAddress());
        accountPreferences.setInboxNotificationsEnabled(true);

        account.flags &= ~0x10;
        AccountSettingsUtils.commitSettings(context, account);
        // After the final commit, the provider's account list is refreshed and a sync is started
        // for the account.
        EmailProvider.refreshAccountList(context);
        AccountUtils.syncAccount(context, account);
        return account.getId();
    }

    /**
     * Returns -1 when doLogin should treat the settings as passing; any other value is a failure.
     * The incoming-store check runs first and the outgoing check runs only when isHasCheckPassword
     * is false, so a MessagingException from sending replaces the code read from the store.
     */
    private int checkAccountSettings(Account account, boolean isHasCheckPassword) {
        LogUtils.d(TAG, "checkAccountSettings");
        int resultCode = 0;

        try {
            Bundle validate_result = Store.getInstance(account, context).checkSettings();
            account.protocolVersion = validate_result
                .getString("validate_protocol_version");

            resultCode = validate_result
                .getInt("validate_result_code");
            String result_message = validate_result
                .getString("validate_error_message");

            // The log labels result code 7 as security policies required. The account gets bit
            // 0x20 and the policy from the bundle, and the code becomes -1 so login goes on.
            if (resultCode == 7) {
                LogUtils.d(TAG, "checkAccountSettings->SECURITY_POLICIES_REQUIRED");
                account.flags |= 0x20;
                account.policy = (Policy) validate_result
                    .getParcelable("validate_policy_set");
                resultCode = -1;
            }
            LogUtils.i(TAG, "checkAccountSettings->resultCode:" + resultCode
                + " resultMessage =" + result_message);
            if (!isHasCheckPassword){
                verifySenderSettings(account);
            }
        } catch (MessagingException e) {
            LogUtils.w(TAG, "checkAccountSettings->MessagingException " + e.toString());
            resultCode = e.getResultCode();
            // Only certificate errors get a dialog, posted to the UI thread because this method
            // runs on a worker; other messaging errors just return their code.
            if (AccountCheckSettingsFragment.isCertificateError(resultCode,
                    1, account)) {
                LogUtils.i(TAG, "doCheckSettings：Verified Failed. try to trust all Certificates");
                activity.runOnUiThread(() -> showCheckSettingsError(e, isHasCheckPassword, account));
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "checkAccountSettings Unknown exception");
            // An unexpected exception yields 0, which doLogin reports as a failed check.
            resultCode = 0;
        }
        return resultCode;
    }

    /**
     * Sends through the account's outgoing settings, resetting the sender before and after. On the
     * single-attempt path a MessagingException propagates to checkAccountSettings.
     */
    private void verifySenderSettings(Account account) throws MessagingException {
        final Sender sender = Sender.getInstance(context, account);
        sender.reset();
        // For domains flagged by AccountCheckSettingsFragment, try up to 10 times and ignore failures
        String[] emailParts = currentAccount.emailAddress.split("@");
        if (emailParts.length == 2 && AccountCheckSettingsFragment.isWhitelistedDomain(
                emailParts[1])) {
            // Stops at the first successful send; after ten failures the loop just ends, so this
            // branch never throws from sendMessage.
            for (int i = 0; i < 10; i++) {
                try {
                    sender.sendMessage();
                    break;
                } catch (MessagingException e) {
                    // retry
                }
            }
        } else {
            sender.sendMessage();
        }
        sender.reset();
    }

    /**
     * Builds the selection "Account.hostAuthKeyRecv in ( select Account.hostAuthKeyRecv from
     * Account join HostAuth where HostAuth._id = Account.hostAuthKeyRecv)", which keeps only
     * accounts whose incoming host-auth id matches a HostAuth row.
     */
    private StringBuilder buildHostAuthQuery() {
        return new StringBuilder()
            .append("Account")
            .append(".")
            .append("hostAuthKeyRecv")
            .append(" in ( select ")
            .append("Account")
            .append(".")
            .append("hostAuthKeyRecv")
            .append(" from ")
            .append("Account")
            .append(" join ")
            .append("HostAuth")
            .append(" where ")
            .append("HostAuth")
            .append(".")
            .append("_id")
            .append(" = ")
            .append("Account")
            .append(".")
            .append("hostAuthKeyRecv")
            .append(")");
    }

    /**
     * Blocks the caller until the background load has finished, then tests the lowercased address.
     * A null address looks up the null key, which is present only if a stored account had no
     * address.
     */
    private boolean containsEmail(String emailAddr) {
        awaitAccountsLoaded();
        String emailLowCase = emailAddr;
        if (emailLowCase != null) {
            emailLowCase = emailLowCase.toLowerCase(Locale.ENGLISH);
        }
        return accountIdsByEmail != null && accountIdsByEmail.containsKey(emailLowCase);
    }

    private void showCheckSettingsError(MessagingException e,final boolean isHasCheckPassword, final Account account) {
        int error = CheckSettingsErrorDialogFragment.getErrorCode(activity, e, isHasCheckPassword,
            true);
        CheckSettingsErrorDialogFragment newFragment = CheckSettingsErrorDialogFragment
            .newInstance(CheckSettingsErrorDialogFragment.getErrorMessage(e, true), error, "",
                null, account.getEmailAddress());
        HnUtils.showFragmentSafely(activity.getFragmentManager(), newFragment, "CheckSettingsErrorDialog");
    }

    /**
     * Sets flag 8 on both the incoming and outgoing host auth of currentAccount, which must both
     * be non-null. It then reruns the full login on the calling thread.
     */
    private void checkSettingsByTrustAllCertificate() {
        LogUtils.i(TAG, "checkSettingsByTrustAllCertificate");
        currentAccount.hostAuthRecv.flags |= 8;
        currentAccount.hostAuthSend.flags |= 8;
        login(currentAccount);
    }

    private void loadAllAccountsInBackground(Context context) {
        try {
            loadAllAccounts(context);
        } finally {
            accountsLoaded.countDown();
        }
    }

    /**
     * An interrupt ends the wait early and restores the interrupt flag, so the caller then reads
     * whatever the map holds at that moment.
     */
    private void awaitAccountsLoaded() {
        try {
            accountsLoaded.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs on the constructor's executor thread. A SQLiteException is logged and leaves the map
     * with the rows read before it.
     */
    @WorkerThread
    private void loadAllAccounts(Context context) {
        LogUtils.i(TAG, "loadAllAccounts");
        StringBuilder accountsSelection = buildHostAuthQuery();
        final String[] projection = { "emailAddress", "_id" };
        Cursor allAccountCursor = null;
        try{
            allAccountCursor = context.getContentResolver().query(Account.CONTENT_URI, projection,
                accountsSelection.toString(), null, null);
            int emailAddressColumn = allAccountCursor.getColumnIndex("emailAddress");
            int idColumn = allAccountCursor.getColumnIndex("_id");
            // Addresses are lowercased to match containsEmail; if two rows share an address, the
            // later row's id replaces the earlier one.
            while (allAccountCursor.moveToNext()) {
                String emailAddress = allAccountCursor.getString(emailAddressColumn);
                if (emailAddress != null) {
                    emailAddress = emailAddress.toLowerCase(Locale.ENGLISH);
                }
                LogUtils.i(TAG, "loadAllAccounts->email: " + HnUtils.maskEmailAddress(emailAddress));
                long accountId = allAccountCursor.getLong(idColumn);
                accountIdsByEmail.put(emailAddress, accountId);
            }
        }catch (SQLiteException e){
            LogUtils.w(TAG, "loadAllAccounts: e: "+e.toString());
        }finally {
            if (null != allAccountCursor) {
                allAccountCursor.close();
            }
        }
    }

    // Returns true when the permissions still have to be requested
    private boolean hasPermissions(String[] permissions) {
        // With no activity this reports nothing to request, so doLogin goes straight to
        // showConversationList.
        if (activity == null) {
            LogUtils.w(TAG, "activity is null");
            return false;
        }

        boolean show = !PermissionUtils.hasPermissions(permissions, activity);
        return show;
    }

    /**
     * 用于用户主动设置信任所有证书选项
     */
    void startTrustAllCertificateCheck() {
        // Shows the loading state on the calling thread, then hands the network checks to a new
        // single worker thread.
        OAuth2Contract$View view = viewRef.get();
        if (view != null) {
            // loading state
            view.showState(2);
            LogUtils.i(TAG, "checkSettingsByTrustAllCertificate display Loading");
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(this::checkSettingsByTrustAllCertificate);
        executor.shutdown();
    }

    /**
     * 先检查账户合法性，然后根据是否已经存在决定是否插入数据库
     *
     * @param account
     * @return 所添加账号的Id
     */
    public long openConversationList(Account account) {
        // An account with no address sets view state 3 and returns -1. A known address returns its
        // stored id without writing anything; otherwise addNewAccount stores the account and its
        // -1 on failure is passed back.
        if (account == null || TextUtils.isEmpty(account.getEmailAddress())) {
            LogUtils.w(TAG, "showConversationList: account is null.");
            if (isViewAttached()) {
                viewRef.get().showState(3);
            }
            return -1;
        }

        // containsEmail can block until the account load finishes, which is one reason the callers
        // run on worker threads.
        if (containsEmail(account.getEmailAddress())) {
            long accountId = accountIdsByEmail.get(account.getEmailAddress().toLowerCase(Locale.ENGLISH));
            // 取消当前账号的登录失败通知
            NotificationController.getInstance(context).cancelLoginFailedNotification(accountId);
            return accountId;
        } else {
            return addNewAccount(account);
        }
    }

    /**
     * Runs the full check, including the outgoing server, because it passes false.
     */
    public void login(Account account) {
        doLogin(account, false);
    }

    /**
     * When hasCheckSettings is true the outgoing check is skipped, and PermissionUtils picks the
     * permission set for that case. On a passing check, missing permissions are requested from the
     * activity and login stops there; otherwise the conversation list opens. Any failing code sets
     * view state 3.
     */
    public void doLogin(Account account, boolean hasCheckSettings) {
        if (checkAccountSettings(account, hasCheckSettings) == -1) {
            String[] permissions = PermissionUtils.getPermissions(hasCheckSettings);
            if (hasPermissions(permissions)) {
                LogUtils.i(TAG, "permissions are not granted, check permissions first");
                PermissionUtils.requestPermissions(activity, permissions);
            } else {
                showConversationList(account);
            }
        } else {
            LogUtils.w(TAG, "doLogin：Verified Failed.");
            if (isViewAttached()) {
                viewRef.get().showState(3);
            }
        }
    }

    /**
     * An address counts as a duplicate only when a stored account has it and that account's
     * incoming password is non-empty. For example, a stored account with an empty password gives
     * false, so the address can be set up again.
     */
    public boolean isDuplicateAccount(String email) {
        if(!containsEmail(email)){
            LogUtils.i(TAG, "showDuplicate: not duplicate.");
            return false;
        }
        /*
        * 重复账号已存在且密码为空，不提示重复
        * */
        String emailKey = email != null ? email.toLowerCase(Locale.ENGLISH) : null;
        Account account = Account.restoreAccount(context, accountIdsByEmail.get(emailKey));
        if (account == null) {
            LogUtils.w(TAG, "showDuplicate: account is null.");
            return false;
        } else {
            return !TextUtils.isEmpty(account.getHostAuthRecv(context).password);
        }
    }

    /**
     * Returns TRUE if a view has been set in {@link #viewRef}. Presenters should call this method
     * before making calls on the view.
     *
     * @return True if a view is currently attached, false otherwise
     */
    public boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    /**
     * 设置同步间隔
     *
     * @param account account
     */
    public void setSyncInterval(Account account) {
        // Uses the protocol's default interval from its service info, or 15 when that info or its
        // account type is missing. The application context is used here in place of the field.
        if (account == null) {
            LogUtils.w(TAG, "setSyncInterval->account is null, return!");
            return;
        }
        int syncInterval;
        Context context = EmailApplication.getInstance();
        String protocol = account.getProtocolCached(context);
        LogUtils.d(TAG, "setSyncInterval->protocol: " + protocol);
        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(context, protocol);
        if (info == null || info.accountType == null) {
            LogUtils.w(TAG, "EmailServiceUtils.EmailServiceInfo for Exchange is null!");
            syncInterval = 15;
        } else {
            LogUtils.d(TAG, "setSyncInterval-> set default syncInterval: "+info.defaultSyncInterval);
            syncInterval = info.defaultSyncInterval;
        }
        account.setSyncInterval(syncInterval);
    }

    /**
     * Starts from 15 and uses the customization value only when customization is enabled and the
     * incoming protocol is known. Unlike setSyncInterval, it does not consult the service info.
     */
    public void applyDefaultSyncInterval(Context context, Account account) {
        int defaultInterval = 15;
        HnCustAccountSetupBasics custObj = (HnCustAccountSetupBasics) HnCustUtils.createObj(
                HnCustAccountSetupBasics.class);
        if (custObj.isCustEnable() && null != account.hostAuthRecv
                && null != account.hostAuthRecv.protocol) {
            defaultInterval = custObj.getCustBasedDefaultSyncInterval(
                    context, account.hostAuthRecv.protocol,
                    account.getEmailAddress(), defaultInterval);
        }
        account.setSyncInterval(defaultInterval);
    }

    /**
     * Opens currentAccount; when it is null, openConversationList sets state 3 and nothing is
     * shown.
     */
    @WorkerThread
    public void showCurrentAccountList() {
        showConversationList(currentAccount);
    }

    /**
     * Marked for worker threads because openConversationList can wait on the account load and
     * write the database. The view is told only about a real id, never -1.
     */
    @WorkerThread
    public void showConversationList(Account account) {
        long accountId = openConversationList(account);
        LogUtils.i(TAG, "showConversationList->accountId: " + accountId);
        if (accountId != -1 && isViewAttached()) {
            // 展示邮箱列表
            viewRef.get().showConversationList(accountId);
        }
    }
}
