/*
 * Handles an intent whose extras describe an email account, and either updates that account,
 * accepts it as already present, or creates it. The outcome is always reported as a broadcast
 * whose "hacct_add_result" extra is "success" or "fail". onHandleIntent drives the flow: it checks
 * the required fields, then tries a matching account in the account provider, then an address
 * already listed at the validation screen's URI. Only then does it build a new Account, fill its
 * receive auth (and send auth for non-EAS types), store the sync choices in per-address
 * preferences and commit the account. Each failing helper sends "fail" itself before returning
 * false, so the caller only stops. The receiverAction and context fields hold per-intent state
 * that the helpers read.
 */
package com.hihonor.email.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.HnCustUtilityImpl;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.activity.setup.SetupDataFragment;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.mail.preferences.MailPrefs;
import com.hihonor.email.activity.setup.snt.ValidateAccountActivity;
import com.hihonor.email.utils.SignatureHelper;
import com.hihonor.emailcommon.utility.HnUtils;

/**
 * As an IntentService, intents are handled one at a time on a worker thread, so the per-intent
 * fields below are not shared between concurrent calls.
 */
public class AttAccountConfigurationService extends IntentService {
    private static final String TAG = "AttAccountConfigurationService";

    /**
     * Preference key for a bitmask of sync choices (1 email, 16 calendar, 256 contacts), written
     * by saveSyncInfo and read once, then removed, by getSyncFlags.
     */
    private static final String KEY_SYNC_EMAIL_CALENFAR_CONTACTS = "sync_info";

    /**
     * Action of every result broadcast; it is overwritten from each intent's "receiverAction"
     * extra.
     */
    private String receiverAction = null;

    /**
     * Set to the service itself in onHandleIntent and used by the helpers for provider, preference
     * and account calls.
     */
    private Context context;

    public AttAccountConfigurationService() {
        super("AttAccountConfigurationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.i(TAG, "configuring account");
        if (intent == null || intent.getExtras() == null) {
            LogUtils.w(TAG, "intent/bundle is null!!");
            sendResultBroadcast("fail");
            return;
        }
        context = this;
        Bundle bundle = intent.getExtras();
        receiverAction = bundle.getString("receiverAction", "com.synchronoss.r2g.hihonor.accounts_receiver");
        String username = bundle.getString("username", null);
        String accountType = bundle.getString("accountType", null);
        String password = bundle.getString("password", null);
        String emailAddress = bundle.getString("address", null);
        // On false, validateCredentials has already broadcast "fail".
        if (!validateCredentials(accountType, username, password, emailAddress)) {
            return;
        }
        // A missing "accountname" falls back to username through the default, and an empty one
        // falls back to it here.
        String accountName = bundle.getString("accountname", username);
        if (TextUtils.isEmpty(accountName)) {
            accountName = username;
        }
        // Unless the sender says otherwise, email sync is on and calendar and contacts sync are
        // off.
        boolean syncEmail = bundle.getBoolean("syncEmail", true);
        boolean syncCalendar = bundle.getBoolean("syncCalendar", false);
        boolean syncContacts = bundle.getBoolean("syncContacts", false);
        // An account with exactly this address only gets its sync options updated, and the helper
        // broadcasts "success" itself.
        if (updateExistingAccount(emailAddress, syncEmail, syncCalendar, syncContacts)) {
            return;
        }
        // The address is already listed (case-insensitive) at the validation URI, so this reports
        // success without creating anything.
        if (hasEmailAccount(context, emailAddress)) {
            sendResultBroadcast("success");
            return;
        }
        Account account = createSetupAccount();
        if (account == null) {
            LogUtils.w(TAG, "account is null!");
            sendResultBroadcast("fail");
            return;
        }
        // The type "exchange" or "eas", in any case, selects EAS. EAS accounts skip the outgoing
        // server and get extra flags and a different sync interval.
        boolean isEas = "exchange".equalsIgnoreCase(accountType) || "eas".equalsIgnoreCase(accountType);
        // Short-circuit: the outgoing server is set up only if the incoming one succeeded, and
        // each helper broadcasts "fail" on its own.
        if (!configureIncomingServer(bundle, account, emailAddress, password, isEas)
                || !configureOutgoingServer(bundle, account, emailAddress, password, isEas)) {
            return;
        }
        // Sync choices are stored before the account is committed, so getSyncFlags can find them
        // later for this address.
        saveSyncInfo(context, emailAddress, syncEmail, syncCalendar, syncContacts);
        finishAccountSetup(bundle, account, accountName, emailAddress, isEas);
    }

    /**
     * Reads the first column of every row and compares it to mail, ignoring case. It returns false
     * for a null context, an empty address, a null cursor or no match, and the finally block
     * always closes the cursor.
     */
    private boolean hasEmailAccount(Context context2, String mail) {
        if (context2 == null || TextUtils.isEmpty(mail)) {
            return false;
        }
        Cursor cursor = null;
        try {
            String[] str = {"emailAddress"};
            cursor = context2.getContentResolver().query(ValidateAccountActivity.ACCOUNT_URI, str, null, null, null);
            if (cursor == null) {
                return false;
            }
            while (cursor.moveToNext()) {
                if (mail.equalsIgnoreCase(cursor.getString(0))) {
                    return true;
                }
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Matches emailAddress exactly through a selection argument and uses only the first row. It
     * returns false, letting setup go on, when there is no row, the id is -1 or the account cannot
     * be restored. On true, the sync options have been applied, with the last two options false,
     * and "success" was broadcast.
     */
    private boolean updateExistingAccount(String emailAddress2, boolean syncEmail2, boolean syncCalendar2, boolean syncContacts2) {
        Cursor accountCursor = null;
        try {
            accountCursor = getContentResolver().query(Account.CONTENT_URI, EmailContent.ID_PROJECTION, "emailAddress=?", new String[]{emailAddress2}, null);
            if (accountCursor != null && accountCursor.moveToNext()) {
                long accountId = accountCursor.getLong(0);
                if (accountId == -1) {
                    return false;
                }
                Account account = Account.restoreAccountWithId(context, accountId);
                if (account == null) {
                    return false;
                }
                LogUtils.i(TAG, "account already exists");
                EmailServiceUtils.setupAccountSync(context, account, new EmailServiceUtils.AccountSyncOption(syncEmail2, syncCalendar2, syncContacts2, false, false), null);
                sendResultBroadcast("success");
                return true;
            }
            return false;
        } finally {
            if (accountCursor != null) {
                accountCursor.close();
            }
        }
    }

    /**
     * Converts the bundle's security code to the flags value passed to HostAuth.setConnection: 1
     * gives 1, 2 gives 9, 3 gives 2, and any other value, including the default 0, gives 0.
     */
    private static int mapSecurityType(int securityType) {
        if (securityType == 1) {
            return 1;
        }
        if (securityType == 2) {
            return 9;
        }
        if (securityType != 3) {
            return 0;
        }
        return 2;
    }

    /**
     * Takes the Account held by a new SetupDataFragment in flow mode 0; a null result makes the
     * caller broadcast "fail".
     */
    private Account createSetupAccount() {
        SetupDataFragment setupDataFragment = new SetupDataFragment();
        setupDataFragment.setFlowMode(0);
        return setupDataFragment.getAccount();
    }

    private boolean configureIncomingServer(Bundle bundle, Account account, String emailAddress, String password, boolean isEasAccount) {
        String incomingServer = bundle.getString("incomingServer", null);
        int incomingSecurityType = bundle.getInt("incomingSecurityType", 0);
        int incomingServerPort = bundle.getInt("incomingServerPort", 0);
        String accountType = bundle.getString("accountType", null);
        // A missing or zero port is replaced by type: 143 for "imap", 110 for "pop3", and 443 for
        // anything else, which includes both EAS type names.
        if (incomingServerPort == 0) {
            if ("imap".equalsIgnoreCase(accountType)) {
                incomingServerPort = 143;
            } else if ("pop3".equalsIgnoreCase(accountType)) {
                incomingServerPort = 110;
            } else {
                incomingServerPort = 443;
            }
        }
        if (TextUtils.isEmpty(incomingServer)) {
            LogUtils.w(TAG, "incoming server is empty");
            sendResultBroadcast("fail");
            return false;
        }
        int securityFlags = mapSecurityType(incomingSecurityType);
        // Uses the receive HostAuth attached to the new account, creating it if needed.
        HostAuth recvAuth = account.getOrCreateRecvAuth(context);
        if (recvAuth == null) {
            LogUtils.w(TAG, "recv auth is null!");
            sendResultBroadcast("fail");
            return false;
        }
        if (isEasAccount) {
            recvAuth.protocol = "eas";
        }
        String domain = bundle.getString("domain", null);
        // Only EAS with a non-empty "domain" builds a domain login from domain and the "username"
        // extra. Every other case, including EAS without a domain, logs in with the email address.
        String username = isEasAccount && !TextUtils.isEmpty(domain) ? HostAuth.buildDomainLogin(domain, bundle.getString("username", null)) : emailAddress;
        recvAuth.setLogin(username, password);
        // The protocol is the raw accountType string, such as "imap" or "pop3", except that both
        // EAS names become "eas".
        recvAuth.setConnection(isEasAccount ? "eas" : accountType, incomingServer, incomingServerPort, securityFlags);
        return true;
    }

    /**
     * EAS accounts return true at once and never get a send HostAuth.
     */
    private boolean configureOutgoingServer(Bundle bundle, Account account, String emailAddress, String password, boolean isEasAccount) {
        if (isEasAccount) {
            return true;
        }
        String outgoingServer = bundle.getString("outgoingServer", null);
        if (TextUtils.isEmpty(outgoingServer)) {
            LogUtils.w(TAG, "outgoing server is empty");
            sendResultBroadcast("fail");
            return false;
        }
        HostAuth sendAuth = account.getOrCreateSendAuth(context);
        if (sendAuth == null) {
            LogUtils.w(TAG, "send auth is null!");
            sendResultBroadcast("fail");
            return false;
        }
        sendAuth.setLogin(emailAddress, password);
        // Defaults are port 25 and security code 1, which mapSecurityType keeps as 1.
        sendAuth.setConnection("smtp", outgoingServer, bundle.getInt("outgoingServerPort", 25), mapSecurityType(bundle.getInt("outgoingSecurityType", 1)));
        return true;
    }

    private void finishAccountSetup(Bundle bundle, Account account, String displayName, String emailAddress, boolean isEasAccount) {
        // ORs 16 straight into the flags field before the flags are read back, so the value passed
        // to setFlags below starts from it.
        account.flags |= 16;
        int flags = account.getFlags();
        // 6272 is added only for EAS accounts whose protocolVersion HnUtils treats as new, 256 for
        // every EAS account, and 1 for every account at setFlags.
        if (isEasAccount && HnUtils.isNewEasProtocol(account.protocolVersion)) {
            flags |= 6272;
        }
        if (isEasAccount) {
            flags |= 256;
        }
        // Non-EAS accounts sync every 60; EAS accounts use -2.
        int syncInterval = 60;
        if (isEasAccount) {
            syncInterval = -2;
        }
        account.setSyncInterval(syncInterval);
        // The extra is read under the key "isDeafult" exactly as spelled, so senders must use that
        // spelling.
        boolean setAsDefault = bundle.getBoolean("isDeafult", false);
        account.setFlags(flags | 1);
        account.setDisplayName(displayName);
        account.setDefaultAccount(setAsDefault);
        account.setSenderName(displayName);
        account.setEmailAddress(emailAddress);
        SignatureHelper.makeDefaultSignature(account, context);
        account.setSyncLookback(2);
        account.setValidated(true);
        MailPrefs.getInstance(context).setHasAccount(true);
        // Persists the account. The next-launch validation flag is set only after this commit.
        AccountSettingsUtils.commitSettings(context, account);
        MailPrefs.getInstance(context).setNeedValidateAccountOnNextLaunch(true);
        LogUtils.i(TAG, "add account to temp database success");
        sendResultBroadcast("success");
    }

    /**
     * Checks type, username, password and then address, in that order. The first empty one is
     * logged and "fail" is broadcast; true is returned only when all four are non-empty.
     */
    private boolean validateCredentials(String accountType, String usernameValue, String passwordValue, String emailAddress) {
        if (TextUtils.isEmpty(accountType)) {
            LogUtils.w(TAG, "account type invalid");
        } else if (TextUtils.isEmpty(usernameValue)) {
            LogUtils.w(TAG, "username invalid");
        } else if (TextUtils.isEmpty(passwordValue)) {
            LogUtils.w(TAG, "password invalid");
        } else if (!TextUtils.isEmpty(emailAddress)) {
            return true;
        } else {
            LogUtils.w(TAG, "email address invalid");
        }
        sendResultBroadcast("fail");
        return false;
    }

    /**
     * Returns {email, calendar, contacts}. For non-ATT builds, a null context or an empty address,
     * it returns {true, false, false}. Otherwise it decodes the stored mask, for example 257 gives
     * {true, false, true}. A missing key gives all false.
     */
    public static boolean[] getSyncFlags(Context context2, String address) {
        boolean[] syncFlags = new boolean[3];
        if (!HnCustUtilityImpl.IS_ATT || context2 == null || TextUtils.isEmpty(address)) {
            syncFlags[0] = true;
            return syncFlags;
        }
        // The file name must match the one saveSyncInfo builds: "Account-" plus the address with
        // every "/" removed.
        SharedPreferences prefs = context2.getSharedPreferences(("Account-" + address).replaceAll("/", ""), 0);
        int syncFlag = prefs.getInt(KEY_SYNC_EMAIL_CALENFAR_CONTACTS, 0);
        if ((syncFlag & 1) != 0) {
            syncFlags[0] = true;
        }
        if ((syncFlag & 16) != 0) {
            syncFlags[1] = true;
        }
        if ((syncFlag & 256) != 0) {
            syncFlags[2] = true;
        }
        // Removing the key makes the flags one-shot, so a second call for the same address returns
        // all false.
        prefs.edit().remove(KEY_SYNC_EMAIL_CALENFAR_CONTACTS).apply();
        return syncFlags;
    }

    /**
     * Packs the choices into the mask getSyncFlags decodes; email plus contacts gives 1 | 256 =
     * 257. With a null context nothing is written.
     */
    private void saveSyncInfo(Context context2, String emailAddress, boolean emailSync, boolean calendarSync, boolean contactsSync) {
        int syncFlag = 0;
        if (emailSync) {
            syncFlag = 0 | 1;
        }
        if (context2 == null) {
            return;
        }
        if (calendarSync) {
            syncFlag |= 16;
        }
        if (contactsSync) {
            syncFlag |= 256;
        }
        SharedPreferences.Editor editor = context2.getSharedPreferences(("Account-" + emailAddress).replaceAll("/", ""), 0).edit();
        editor.putInt(KEY_SYNC_EMAIL_CALENFAR_CONTACTS, syncFlag);
        editor.apply();
    }

    /**
     * Sends a broadcast addressed only by the receiverAction action, carrying the status under
     * "hacct_add_result".
     */
    private void sendResultBroadcast(String status) {
        Intent intent = new Intent();
        intent.setAction(receiverAction);
        Bundle retBundle = new Bundle();
        retBundle.putString("hacct_add_result", status);
        intent.putExtras(retBundle);
        sendBroadcast(intent);
    }
}
