/*
 * Central point for device-management email policy: a lazily created singleton answers whether
 * accounts may be added, deleted, synced or use IMAP/POP3, and stores the screen-capture flag.
 * Device-wide answers come from DeviceEmailManager, while per-account answers come from
 * MdmAccountPolicyPreferences profiles keyed by email and by an Exchange or IMAP/POP3 type string.
 * getInstance must run before isAllowScreenCapture, since that is where the policy preferences are
 * first opened. init registers the screen-capture and IMAP/POP3 listeners, and setter calls fan
 * changes out to them under one shared lock.
 */
package com.hihonor.emailmdm;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.provider.EmailProvider;
import com.android.mail.providers.Account;
import com.android.mail.utils.AccountUtils;
import com.hihonor.android.app.admin.DeviceEmailManager;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MdmPolicyManager {

    private static final String TAG = "HnEmailMDM->MdmPolicyManager";

    private static final String POLICY_PREFERENCES = "policy_preference";

    /**
     * Gates each DeviceEmailManager query and some per-account checks; when false those checks
     * return their permissive or negative defaults without asking the device manager.
     */
    private static boolean mdmEnabled = true;

    /**
     * Guarded by synchronizing on this set itself; the same monitor also guards
     * screenCaptureListeners, so both sets share one lock. A HashSet drops duplicate
     * registrations, so repeated init calls do not add the singleton controllers twice.
     */
    private final Set<MdmPolicyManager$ImapPop3RestrictionHandler> imapPop3Handlers =
            new HashSet<>();

    private Set<MdmPolicyManager$AllowScreenCapture> screenCaptureListeners =
            new HashSet<>();

    private static final String EXCHANGE = "eas";
    private static final String IMAP_POP = "imap-pop3";
    private static final String ALLOW_SCREENCAPTURE_KEY = "allowScreenCapture";

    private static MdmPolicyManager instance;
    private ExchangeAccountPolicy exchangeAccountPolicy;
    private EmailAccountPolicy emailAccountPolicy;
    private DeviceEmailManager deviceEmailManager = new DeviceEmailManager();

    /**
     * Opened together with the singleton in getInstance, or lazily by putPolicyValue; static so
     * the static isAllowScreenCapture can read it.
     */
    private static SharedPreferences policyPreferences;

    public static boolean isMdmEnabled() {
        return mdmEnabled;
    }

    /**
     * Creates the instance and opens the policy preferences on the first call only; the class lock
     * keeps two threads from each creating one.
     */
    public static synchronized MdmPolicyManager getInstance() {
        if (instance == null) {
            instance = new MdmPolicyManager();
            policyPreferences = EmailApplication.getInstance().getSharedPreferences(POLICY_PREFERENCES, Context.MODE_PRIVATE);
        }
        return instance;
    }

    /**
     * Defaults to true when no value was ever stored, so capture is allowed until a policy forbids
     * it.
     */
    public static synchronized boolean isAllowScreenCapture() {
        return policyPreferences.getBoolean(ALLOW_SCREENCAPTURE_KEY, true);
    }

    /**
     * Writes one typed value and commits synchronously; a value of any other type, including null,
     * matches no branch, so commit runs with no change.
     */
    private static synchronized void putPolicyValue(String key, Object value) {
        if (policyPreferences == null) {
            policyPreferences = EmailApplication.getInstance().getSharedPreferences(POLICY_PREFERENCES, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = policyPreferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        editor.commit();
    }

    /**
     * Listeners run only when the new value differs from the stored one, and before it is stored,
     * so a listener calling isAllowScreenCapture still sees the old value. The finally block
     * stores the value even if a listener throws. Example: stored true, a call with false notifies
     * each listener with false and then stores false; a second call with false notifies no one.
     */
    public void setAllowScreenCapture(boolean isAllowScreenCapture) {
        LogUtils.i(TAG, " setAllowScreenCapture isAllowScreenCapture =" + isAllowScreenCapture
                + ";isAllowScreenCapture =" + isAllowScreenCapture());
        try {
            if (isAllowScreenCapture != isAllowScreenCapture()) {
                synchronized (imapPop3Handlers) {
                    for (MdmPolicyManager$AllowScreenCapture handler : screenCaptureListeners) {
                        LogUtils.i(TAG, " handle changed");
                        handler.onAllowScreenCaptureChanged(isAllowScreenCapture);
                    }
                }
            }
        } finally {
            putPolicyValue(ALLOW_SCREENCAPTURE_KEY, isAllowScreenCapture);
        }
    }

    public void setExchangeAccountInt(Context context, String email, String key, int value) {
        MdmAccountPolicyPreferences.getInstance(context, email, EXCHANGE).setForceCertificateAlias(key, value);
    }

    public void setExchangeAccountBoolean(Context context, String email, boolean isForceSmime, int value) {
        MdmAccountPolicyPreferences.getInstance(context, email, EXCHANGE).setForceSmime(isForceSmime, value);
    }

    /**
     * Returns true when MDM is off or account addition is not disabled. When addition is disabled,
     * it returns true only if the device manager's whitelist has at least one entry, and false for
     * a null or empty list.
     */
    public boolean isAllowToAddAccount() {
        boolean isAllowed = false;
        if (isMdmEnabled()) {
            isAllowed = deviceEmailManager.isAccountAdditionDisabled(null);
        }
        if (isAllowed) {
            ArrayList<String> list = deviceEmailManager.getAccountsWhiteListDisablingAddition(null);
            if (list == null) {
                LogUtils.w(TAG, "MDM6.0->allowToAddAccount->whiteList is null!");
                return false;
            }
            return !list.isEmpty();
        } else {
            LogUtils.d(TAG, "MDM6.0->allowToAddAccount " + !isAllowed);
            return !isAllowed;
        }
    }

    public ExchangeAccountPolicy getExchangeAccountPolicy() {
        return exchangeAccountPolicy;
    }

    public EmailAccountPolicy getEmailAccountPolicy() {
        return emailAccountPolicy;
    }

    public String getExchangeAccountString(Context context, String email, int value) {
        return MdmAccountPolicyPreferences.getInstance(context, email, EXCHANGE).getForceCertificateAlias(value);
    }

    /**
     * Walks the mail accounts, skips virtual ones, and returns true at the first account that
     * shouldDeleteManuallyAddedAccount flags.
     */
    public boolean hasAccountsToDelete() {
        for (Account account : AccountUtils.getMailAccounts(EmailApplication.getInstance())) {
            if (!account.isVirtualAccount()) {
                if (shouldDeleteManuallyAddedAccount(HnUtils.getAppContext(), account.getEmailAddress(),
                        account.isImapOrPop3Account())) {
                    LogUtils.i(TAG, "MDM6->has accounts to delete.");
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasAnyAccountPolicy() {
        return MdmAccountPolicyPreferences.hasForwardingRestricted();
    }

    /**
     * Builds both policy objects, then, only with MDM enabled, registers the singleton controllers
     * as listeners and initialises the per-account preferences. A null context throws
     * IllegalArgumentException before anything is set.
     */
    public void init(Context context) {
        if (context != null) {
            emailAccountPolicy = new EmailAccountPolicy(context);
            exchangeAccountPolicy = new ExchangeAccountPolicy(context);
        } else {
            throw new IllegalArgumentException(
                    "You must call MdmPolicyManager.init() before calling this method ");
        }
        if (isMdmEnabled()) {
            addScreenCaptureListener(ScreenCaptureController.getInstance());
            addImapPop3Handler(ImapPop3RestrictionController.getInstance());

            MdmAccountPolicyPreferences.init(context);
        }
    }

    public boolean isAccountWhitelisted(Context context, String email, boolean isImapOrPop3) {
        // The boolean here means IMAP/POP3, unlike isSyncAllowed and isAccountPolicyEnabled, where
        // it means Exchange; true selects the imap-pop3 profile.
        return MdmAccountPolicyPreferences.getInstance(context, email, isImapOrPop3 ? IMAP_POP : EXCHANGE)
                .isAccountAddedByMdm();
    }

    /**
     * A null or empty address and a disabled MDM both give false; otherwise the device manager
     * decides for this address.
     */
    public boolean isAccountAdditionDisabledFor(String senderAddress) {
        if (TextUtils.isEmpty(senderAddress)) {
            LogUtils.w(TAG, "MDM6->input account is null, return false.");
            return false;
        }

        boolean isAccountAdditionProhibited = false;
        if (isMdmEnabled()) {
            isAccountAdditionProhibited = deviceEmailManager.isAccountAdditionDisabled(null, senderAddress);
        }
        LogUtils.d(TAG, "MDM6->isAccountAdditionDisabled->isAccountAdditionDisabled: "
                + isAccountAdditionProhibited);
        return isAccountAdditionProhibited;
    }

    /**
     * Same rules as isAccountAdditionDisabledFor, applied to deletion.
     */
    public boolean isAccountDeletionDisabledFor(String senderAddress) {
        if (TextUtils.isEmpty(senderAddress)) {
            LogUtils.w(TAG, "MDM6->input account is null, return false.");
            return false;
        }

        boolean isAccountDeletionProhibited = false;
        if (isMdmEnabled()) {
            isAccountDeletionProhibited = deviceEmailManager.isAccountDeletionDisabled(null, senderAddress);
        }
        LogUtils.d(TAG, "MDM6->isAccountDeletionDisabled->isAccountDeletionDisabled: "
                + isAccountDeletionProhibited);
        return isAccountDeletionProhibited;
    }

    /**
     * Reads the forwarding flag that setAllowForward writes to both profiles; with MDM off every
     * account may sync.
     */
    public boolean isSyncAllowed(Context context, String email, boolean isExchange) {
        if (isMdmEnabled()) {
            return MdmAccountPolicyPreferences.getInstance(context, email, isExchange ? EXCHANGE : IMAP_POP)
                    .isEmailForwardingAllowed();
        }
        return true;
    }

    public boolean isAccountPolicyEnabled(Context context, String email, boolean isExchange) {
        return MdmAccountPolicyPreferences.getInstance(context, email, isExchange ? EXCHANGE : IMAP_POP).isHtmlDisplayAllowed();
    }

    /**
     * Defaults to allowed when MDM is off, since isProhibited then stays false.
     */
    public boolean isPop3ImapAllowed() {
        boolean isProhibited = false;
        if (isMdmEnabled()) {
            isProhibited = deviceEmailManager.isPop3ImapDisabled(null);
        }
        LogUtils.i(TAG, "isAllowPop3Imap " + !isProhibited);
        return !isProhibited;
    }

    public boolean isExchangePolicyAllowed(Context context, String email, int preference) {
        return MdmAccountPolicyPreferences.getInstance(context, email, EXCHANGE).isForceSmime(preference);
    }

    public boolean isExchangeAccountRestricted(Context context, String email) {
        // True only with MDM enabled and the stored calendar sync value exactly 2; any other value
        // counts as unrestricted.
        return isMdmEnabled() && MdmAccountPolicyPreferences.getInstance(context, email, EXCHANGE).getEmailCalendarSync() == 2;
    }

    public boolean isExchangeAccountLocked(Context context, String email) {
        // Same test as isExchangeAccountRestricted, but on the stored contacts sync value.
        return isMdmEnabled() && MdmAccountPolicyPreferences.getInstance(context, email, EXCHANGE).getEmailContactsSync() == 2;
    }

    boolean shouldDeleteManuallyAddedAccount(
            Context context, String senderAddress, boolean isImapOrPop3) {
        // Whitelisted accounts are kept before the device manager is asked, so an MDM-added
        // account survives even while addition is disabled.
        if (isAccountWhitelisted(context, senderAddress, isImapOrPop3)) {
            return false;
        }

        /*
         * Account addition is disabled but this program has not whitelisted it,
         * So this account is added without our authorization and we should delete
         * this account.
         */
        if (isAccountAdditionDisabledFor(senderAddress)) {
            LogUtils.i(TAG, "isManuallyAddedAndShouldDelete : " + HnUtils.maskEmailAddress(senderAddress));
            return true;
        }

        return false;
    }

    /**
     * Removes the accounts the departing client added through the data source, then deletes
     * provider rows for the account ids recorded under that client. The ids are read before
     * deleteRedundantFiles removes the client's files, and an empty list returns before the
     * content resolver is touched.
     */
    public void onActiveAdminRemoved(Context context, String mdmClass) {
        AccountSettingPresenter.getInstance().getDataSource().removeAccountsByMdmClient(context, mdmClass);
        ArrayList<Long> accountIds = MdmAccountPolicyPreferences.getAccountIdsByMdmClient(mdmClass);
        MdmAccountPolicyPreferences.deleteRedundantFiles(context, mdmClass);
        if (accountIds.size() == 0) {
            LogUtils.w(TAG, "onActiveAdminRemoved-->accountIds.size() == 0");
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        for (int i = 0, len = accountIds.size(); i < len; i++) {
            long id;
            // Negative ids are logged and skipped, so one bad entry does not stop the rest of the
            // loop.
            if ((id = accountIds.get(i)) < 0) {
                LogUtils.e(TAG, "onActiveAdminRemoved-->accountId < 0");
                continue;
            }
            Uri uri = EmailProvider.buildUri("uiaccount", id);
            LogUtils.d(TAG, "onActiveAdminRemoved-->uiaccount delete account id:" + id);
            if (uri != null) {
                contentResolver.delete(uri, null, null);
            }

        }
    }

    public void addScreenCaptureListener(MdmPolicyManager$AllowScreenCapture captureListener) {
        // Locks imapPop3Handlers, the monitor setAllowScreenCapture holds while iterating, so
        // adding never overlaps an iteration.
        synchronized (imapPop3Handlers) {
            screenCaptureListeners.add(captureListener);
        }
    }

    public void addImapPop3Handler(MdmPolicyManager$ImapPop3RestrictionHandler handler) {
        synchronized (imapPop3Handlers) {
            imapPop3Handlers.add(handler);
        }
    }

    /**
     * A null context or an empty client or email leaves storage unchanged. The same client,
     * forwarding-by-MDM marker and flag are written to both the Exchange and IMAP/POP3 profiles,
     * so isSyncAllowed finds them whichever type it asks for.
     */
    public void setAllowForward(Context context, String mdmClient, String email, boolean allow) {
        if (context == null || TextUtils.isEmpty(mdmClient) || TextUtils.isEmpty(email)) {
            LogUtils.w(TAG, "setAllowForward: input illegal, return!");
            return;
        }

        MdmAccountPolicyPreferences mdmAccountPolicyPreferences = MdmAccountPolicyPreferences.getInstance(context, email, EXCHANGE);
        mdmAccountPolicyPreferences.setAddAccountMdmClient(mdmClient);
        mdmAccountPolicyPreferences.setEmailForwardByMdm(true);
        mdmAccountPolicyPreferences.setAllowEmailForwarding(allow);

        mdmAccountPolicyPreferences = MdmAccountPolicyPreferences.getInstance(context, email, IMAP_POP);
        mdmAccountPolicyPreferences.setAddAccountMdmClient(mdmClient);
        mdmAccountPolicyPreferences.setEmailForwardByMdm(true);
        mdmAccountPolicyPreferences.setAllowEmailForwarding(allow);
    }

    /**
     * Every call notifies each handler, even when the value is unchanged, and nothing is stored
     * here; handlers run while the shared lock is held.
     */
    public void setAllowPop3Imap(boolean isAllow) {
        LogUtils.i(TAG, "setAllowPop3Imap->isAllowPop3Imap: " + isAllow);
        synchronized (imapPop3Handlers) {
            for (MdmPolicyManager$ImapPop3RestrictionHandler handler : imapPop3Handlers) {
                handler.onAllowPop3ImapChanged(isAllow);
            }
        }
    }
}
