/*
 * Holds one MDM-pushed mail login, either Exchange (type "eas") or IMAP/POP3 (type "imap-pop3"),
 * with a numeric login status, and applies its settings to the stored Account. The type string
 * picks which of the two account objects every getter, setter and comparison reads. The other
 * object stays an unused default. serialize and deserialize turn the type, the chosen account's
 * JSON and the status into a protected string via PasswordUtil. accountId and state live only in
 * memory. processRepeatAccount finds an existing Account with the same address and protocol
 * family, then either reapplies name, signature, default flag and EAS sync values or deletes it.
 */
package com.hihonor.emailmdm;

import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.hihonor.email.R;
import com.hihonor.email.utils.SignatureHelper;
import com.hihonor.emailcommon.encrypt.PasswordUtil;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class for login record
 */
public class LoginRecord {
    private static final String TAG = "HnEmailMDM->LoginRecord->";

    /**
     * JSON keys written by serialize and read by deserialize; renaming one makes already stored
     * records unreadable.
     */
    private static final String STR_TYPE = "type";

    private static final String STR_ACCOUNT = "acct";

    private static final String STR_STATUS = "status";

    /**
     * Id of the matching Account, -1 until setAccountId runs. The by-id setters (setEasUserName,
     * setSenderName, setSignature, enableAccountById) restore the Account through it. serialize
     * does not write it, so a deserialized record starts at -1.
     */
    private long accountId = -1;

    /**
     * Both account objects exist from construction, so getters on the unused side return a default
     * instance rather than null; only the one matching type is consulted.
     */
    private EmailAccount emailAccount = new EmailAccount();

    private ExchangeAccount exchangeAccount = new ExchangeAccount();

    /**
     * Login status code: 1 waiting, 2 signing in, 3 success, 4 to 6 failures, as getStatusText
     * maps them. MdmAccountDataSource also handles 7. serialize persists it.
     */
    private int status;

    private String type;

    /**
     * In-memory value, -1 by default and never serialized; only setState and getState touch it.
     */
    private volatile int state = -1;

    /**
     * Leaves type null, so every type test fails until deserialize fills it in.
     */
    public LoginRecord() {
    }

    public LoginRecord(EmailAccount emailAccount, int status) {
        this.type = "imap-pop3";
        this.emailAccount = emailAccount;
        this.status = status;
    }

    public LoginRecord(ExchangeAccount exchangeAccount, int status) {
        this.type = "eas";
        this.exchangeAccount = exchangeAccount;
        this.status = status;
    }

    /**
     * Copies this record's settings onto an existing Account. accountId is set first so later
     * by-id calls reach the same Account. Only the EAS branch writes the EAS user as display name
     * and the sync parameters. A default flag of exactly "1" makes the account default; any other
     * value leaves its default flag as it was.
     */
    private void applyLoginParams(Account account, Context context) {
        this.setAccountId(account.getId());
        if (isEasAccount()) {
            this.applyEasUserName(exchangeAccount.getEasUser(), context, account);
            this.applySenderName(exchangeAccount.getSenderName(), context, account);
            this.applySignature(exchangeAccount.getSignature(), context, account);
            if (TextUtils.equals("1", exchangeAccount.getIsDefault())) {
                this.enableAccount(context, account);
            }
            this.updateEasSyncParams(context, account);
        } else {
            this.applySenderName(emailAccount.getSenderName(), context, account);
            this.applySignature(emailAccount.getSignature(), context, account);
            if (TextUtils.equals("1", emailAccount.getIsDefault())) {
                this.enableAccount(context, account);
            }
        }
    }

    /**
     * Lets the exchange account copy its sync settings into the Account, then persists the values
     * from getMdmSyncContentValues. A null context or account, for example when restoreAccount
     * finds nothing, skips the write.
     */
    private void updateEasSyncParams(Context context, Account account) {
        if (context == null || account == null) {
            LogUtils.i(TAG, "updateEasSyncParams account == null");
            return;
        }
        exchangeAccount.updateSyncParams(account);
        account.update(context, account.getMdmSyncContentValues(context));
    }

    /**
     * Deserialize
     * @param str str
     * @param con con
     * @return LoginRecord loginRecord
     */
    public static LoginRecord deserialize(String str, Context con) {
        // Reverses serialize: PasswordUtil turns the stored string back into plain JSON before
        // parsing, and acct is itself a JSON string for the chosen account class. For a type other
        // than the two known ones, both account objects stay defaults and only status is read. A
        // missing key or malformed JSON is logged and yields null instead of an exception.
        String unFlagStr = PasswordUtil.pswdToPlainText(str, con);
        JSONObject object;
        try {
            object = new JSONObject(unFlagStr);

            LoginRecord loginRecord = new LoginRecord();
            loginRecord.type = object.getString(STR_TYPE);
            if ("eas".equals(loginRecord.type)) {
                loginRecord.exchangeAccount = ExchangeAccount
                        .fromJson(object.getString(STR_ACCOUNT));
            } else if ("imap-pop3"
                    .equals(loginRecord.type)) {
                loginRecord.emailAccount = EmailAccount
                        .fromJson(object.getString(STR_ACCOUNT));
            }
            loginRecord.status = object.getInt(STR_STATUS);
            return loginRecord;
        } catch (JSONException e) {
            LogUtils.d(TAG,
                    "Exception while deserializing LoginRecord JSONException");
        }
        return null;
    }

    /**
     * Delegates to the active account object's matchesAccount; false when the type is neither
     * known value.
     */
    private boolean hasSameLoginParams(Account account, Context context) {
        boolean hasSameLogin = false;
        if (isEasAccount()) {
            hasSameLogin = exchangeAccount.matchesAccount(account, context);
        } else if (isImapPop3Account()) {
            hasSameLogin = emailAccount.matchesAccount(account, context);
        }
        return hasSameLogin;
    }

    private boolean isImapPop3Account() {
        return "imap-pop3".equals(this.type);
    }

    /**
     * Returns the exchange account's notes-sync flag; false for every non-EAS record.
     */
    public boolean isEasSyncEnabled() {
        if (isEasAccount()) {
            return exchangeAccount.isNotesSyncEnabled();
        } else {
            return false;
        }
    }

    /**
     * Returns the exchange account's tasks-sync flag; false for every non-EAS record.
     */
    public boolean isEasSecurityEnabled() {
        if (isEasAccount()) {
            return exchangeAccount.isTasksSyncEnabled();
        } else {
            return false;
        }
    }

    /**
     * getKeyCode
     * @return String
     */
    public String getKeyCode() {
        // Builds the key MdmAccountDataSource stores the record under: email address followed by
        // the type. An address A gives "Aeas" or "Aimap-pop3", so one address can be stored once
        // per type. An unknown type gives the empty string.
        LogUtils.i(TAG, "keyCode->record.toString: " + this.toString());
        StringBuilder key = new StringBuilder();
        if (isEasAccount()) {
            key.append(exchangeAccount.getEmailAddress())
                    .append("eas");
        } else if (isImapPop3Account()) {
            key.append(emailAccount.getEmailAddress()).append(
                    "imap-pop3");
        }

        return key.toString();
    }

    /**
     * processRepeatAccount
     * @param context context
     * @return boolean
     */
    public boolean processRepeatAccount(Context context) {

        // Returns true only when an Account with this address and the same protocol family exists
        // and its login parameters match. In that case this record's name, signature, default flag
        // and EAS sync settings are applied to it. A same-family Account with different parameters
        // is deleted and false is returned. A missing Account or a protocol mismatch returns false
        // and deletes nothing.
        if (isSameAccountType(context)) {
            Account account = Account.restoreAccountByAddress(context,
                    getAccountName());
            if (account == null) {
                return false;
            } else if (hasSameLoginParams(account, context)) {
                LogUtils.i(TAG, " processRepeatAccount hasSameLoginParams");
                this.applyLoginParams(account, context);
                return true;
            } else {
                // don't same delete;
                LogUtils.i(TAG, " processRepeatAccount don't same delete");
                deleteAccount(account, context, isEasAccount());
            }
        }
        return false;
    }

    /**
     * updateFromRecord
     * @param ld loginRecord
     * @param con context
     */
    public void updateFromRecord(LoginRecord ld, Context con) {
        // this is treated as the stored record and ld as the new one. Each EAS user, sender name
        // or signature is written only when it differs, through the by-id setters, so accountId
        // must identify the Account. The default flag is read from ld and can only switch default
        // on.
        if (ld == null) {
            return;
        }
        if ("eas".equals(this.type)) {
            // Requires this record's EAS user, sender name and signature to be non-null, since
            // equals is called on them.
            if (!this.exchangeAccount.getEasUser().equals(ld.getEasUser())) {
                this.setEasUserName(ld.getEasUser(), con);
            }
            if (!this.exchangeAccount.getSenderName().equals(ld.getExchangeAccount().getSenderName())) {
                this.setSenderName(ld.getExchangeAccount().getSenderName(), con);
            }
            if (!this.exchangeAccount.getSignature().equals(ld.getExchangeAccount().getSignature())) {
                this.setSignature(ld.getExchangeAccount().getSignature(), con);
            }
            if (TextUtils.equals("1", ld.exchangeAccount.getIsDefault())) {
                this.enableAccountById(con);
            }
            // Sync parameters are rewritten on every EAS update, whether or not another field
            // changed; updateEasSyncParams tolerates a null Account.
            Account account = Account.restoreAccount(con, accountId);
            this.updateEasSyncParams(con, account);
        } else {
            if (!this.emailAccount.getSenderName().equals(ld.getEmailAccount().getSenderName())) {
                this.setSenderName(ld.getEmailAccount().getSenderName(), con);
            }
            if (!this.emailAccount.getSignature().equals(ld.getEmailAccount().getSignature())) {
                this.setSignature(ld.getEmailAccount().getSignature(), con);
            }
            if (TextUtils.equals("1", ld.emailAccount.getIsDefault())) {
                this.enableAccountById(con);
            }
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Restores the Account by accountId; enableAccount ignores a null result.
     */
    public void enableAccountById(Context context) {
        Account account = Account.restoreAccount(context, accountId);
        this.enableAccount(context, account);
    }

    public void enableAccount(Context context, Account account) {
        if (account == null) {
            return;
        }
        account.setDefault(true);
        account.update(context, account.toSyncContentValues(true, true));
    }

    /**
     * Restores the Account by accountId and delegates; when none matches, applyEasUserName returns
     * without writing.
     */
    public void setEasUserName(String name, Context context) {
        Account account = Account.restoreAccount(context, accountId);
        applyEasUserName(name, context, account);
    }

    /**
     * Writes the EAS user as the Account's display name. An empty or null name falls back to the
     * record's email address, and the result passes through MdmUtils.getStringInMaxLength before
     * saving.
     */
    public void applyEasUserName(String name, Context context, Account account) {
        if (account == null) {
            return;
        }
        String userName = this.getAccountName();
        if (TextUtils.isEmpty(name)) {
            name = userName;
        }
        name = MdmUtils.getStringInMaxLength(name);
        account.setDisplayName(name);
        account.update(context, account.toSyncContentValues(true, true));
    }

    /**
     * Only EAS records keep an EAS user; for other types the value is dropped with a log line.
     */
    public void setEasUser(String easUser) {
        if (!"eas".equals(this.type)) {
            LogUtils.d(TAG, "setEasUser->not eas, return!");
            return;
        }

        this.exchangeAccount.setEasUser(easUser);
    }

    /**
     * Sets the active account object's email address, which also changes getKeyCode; unknown types
     * ignore it.
     */
    public void setAccountName(String accountName) {
        if (isEasAccount()) {
            exchangeAccount.setEmailAddress(accountName);
        } else if (isImapPop3Account()) {
            emailAccount.setEmailAddress(accountName);
        }
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    /**
     * Writes the host into the EAS server address or the IMAP/POP3 incoming server address, the
     * same fields getServerHost reads back.
     */
    public void setLoginAccount(String account) {
        if (isEasAccount()) {
            exchangeAccount.setServerAddress(account);
        } else if (isImapPop3Account()) {
            emailAccount.setIncomingServerAddress(account);
        }
    }

    public void setSenderName(String name, Context context) {
        Account account = Account.restoreAccount(context, accountId);
        applySenderName(name, context, account);
    }

    /**
     * Same fallback and truncation as applyEasUserName, but sets the sender name: an empty name
     * becomes the record's email address.
     */
    public void applySenderName(String name,
            Context context, Account account) {
        if (account == null) {
            LogUtils.i(TAG, " setSenderName account == null");
            return;
        }
        String state = this.getAccountName();
        if (TextUtils.isEmpty(name)) {
            name = state;
        }
        name = MdmUtils.getStringInMaxLength(name);
        account.setSenderName(name);
        account.update(context, account.toSyncContentValues(true, true));
    }

    public void setSignature(String signature, Context context) {
        Account account = Account.restoreAccount(context, accountId);
        applySignature(signature, context, account);
    }

    /**
     * applySignature
     * @param signature signature
     * @param context Context
     * @param account account
     *
     */
    public void applySignature(String signature, Context context, Account account) {
        // An empty signature is replaced by SignatureHelper's default signature, not the address,
        // before truncation and saving.
        if (account == null) {
            LogUtils.i(TAG, " setSignature account == null");
            return;
        }
        String state = SignatureHelper.getDefaultSignature(context);
        if (TextUtils.isEmpty(signature)) {
            signature = state;
        }
        signature = MdmUtils.getStringInMaxLength(signature);
        account.setSignature(signature);
        account.update(context, account.toSyncContentValues(true, true));
    }

    public void setStatus(int status) {
        LogUtils.i(TAG, "setStatus->status: " + status);
        this.status = status;
    }

    /**
     * Builds an Account through the active object's toAccount; null for an unknown type.
     */
    public Account getAccount() {
        if (isEasAccount() && exchangeAccount != null) {
            return exchangeAccount.toAccount();
        } else if (isImapPop3Account() && emailAccount != null) {
            return emailAccount.toAccount();
        }
        return null;
    }

    /**
     * serialize
     * @param con Context
     * @return String
     */
    public String serialize(Context con) {
        // Produces {type, acct, status}, with acct holding the account's own JSON string, then
        // protects the whole text with PasswordUtil; deserialize reverses both steps. accountId
        // and state are not written, and an unknown type omits acct. A JSONException is rethrown
        // as IllegalArgumentException, so callers face no checked exception.
        JSONObject obj = new JSONObject();

        try {
            obj.put(STR_TYPE, this.type);
            if ("eas".equals(this.type)) {
                String encrypted = exchangeAccount.toJson();
                obj.put(STR_ACCOUNT, encrypted);
            } else if ("imap-pop3".equals(this.type)) {
                String encrypted = emailAccount.toJson();
                obj.put(STR_ACCOUNT, encrypted);
            }
            obj.put(STR_STATUS, status);
            return PasswordUtil.plainTextToFlagPswd(obj.toString(), con);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Wraps the single account in a list for MdmUtils.deleteAccountsWithoutKillProcess, passing
     * the EAS flag through.
     */
    public void deleteAccount(Account account, Context context,
            boolean isEasAccount) {
        LinkedList<Account> accountList = new LinkedList<>();
        accountList.add(account);
        MdmUtils.deleteAccountsWithoutKillProcess(accountList, context, isEasAccount);
    }

    /**
     * Returns the active account's email address, or null for an unknown type. The name and sender
     * setters use it as fallback, and restoreAccountByAddress looks the Account up by it.
     */
    public String getAccountName() {
        LogUtils.i(TAG, "getAccountName->mType: " + this.type);
        if ("eas".equals(this.type)) {
            return exchangeAccount.getEmailAddress();
        } else if ("imap-pop3".equals(this.type)) {
            return emailAccount.getEmailAddress();
        }
        return null;
    }

    public int getState() {
        return this.state;
    }

    public ExchangeAccount getExchangeAccount() {
        return exchangeAccount;
    }

    @Override
    public boolean equals(Object obj) {
        // Records are equal when their types match and their active account objects are equal.
        // Status, accountId and state are ignored, so MdmAccountDataSource.checkLoginRecordValid
        // treats a record differing only in status as unchanged. A null type compares the
        // IMAP/POP3 objects.
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }

        LoginRecord another;
        if ((obj instanceof LoginRecord)) {
            another = (LoginRecord) obj;
        } else {
            another = new LoginRecord();
        }
        if (!TextUtils.equals(type, another.type)) {
            return false;
        }

        if (isEasAccount()) {
            return exchangeAccount.equals(another.exchangeAccount);
        } else {
            return emailAccount.equals(another.emailAccount);
        }
    }

    /**
     * Null for every non-EAS record.
     */
    public String getEasUser() {
        if (!isEasAccount()) {
            LogUtils.d(TAG, "getEasUser->not eas, return!");
            return null;
        }

        return this.exchangeAccount.getEasUser();
    }

    public EmailAccount getEmailAccount() {
        return emailAccount;
    }

    /**
     * Returns the exchange account's getForceEncSign value for EAS records and the empty string
     * otherwise.
     */
    public String getEasServerId() {
        if (isEasAccount()) {
            return this.exchangeAccount.getForceEncSign();
        }

        return "";
    }

    @Override
    public int hashCode() {
        // Hashes only the type; equal records always share a type, so they share a hash code.
        return type == null ? 0 : type.hashCode();
    }

    public long getAccountId() {
        return this.accountId;
    }

    /**
     * Starts from the waiting-to-sign-in text, so any code outside 1 to 6, such as 7, keeps that
     * text.
     */
    public String getStatusText(Context con) {
        String text = con.getString(R.string.mdm_waiting_add_account);
        switch (status) {
            case 1: // waiting to sign in
                text = con.getString(R.string.mdm_waiting_add_account);
                break;
            case 2: // signing in
                text = con.getString(
                        R.string.account_setup_check_settings_check_incoming_msg);
                break;
            case 3: // login successful
                text = con.getString(R.string.mdm_add_account_seccess);
                break;
            case 4: // user name or password error
                text = con.getString(
                        R.string.mdm_add_account_username_password_error);
                break;
            case 5: // login error
                text = con.getString(R.string.mdm_add_account_error);
                break;
            case 6:
                text = con.getString(
                        R.string.account_setup_failed_dlg_server_message);
                break;
            default:
                break;
        }

        return text;
    }

    /**
     * Returns the component name of the pushing client, which
     * MdmAccountDataSource.removeAccountsByMdmClient matches on; unknown types give the empty
     * string.
     */
    public String getMdmClientName() {
        if (isEasAccount()) {
            return exchangeAccount.getFromComponentName();
        } else if (isImapPop3Account()) {
            return emailAccount.getFromComponentName();
        }
        LogUtils.w(TAG,
                "getMdmClientName--> current account is error!");
        return "";
    }

    public String getServerHost() {
        if ("eas".equals(type)) {
            return exchangeAccount.getServerAddress();
        } else if ("imap-pop3".equals(type)) {
            return emailAccount.getIncomingServerAddress();
        } else {
            return null;
        }
    }

    public String getEasServerHost() {
        if (isEasAccount()) {
            return exchangeAccount.getForceSignAlias();
        }
        return "";
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Never null: a missing type becomes the empty string.
     */
    public String getType() {
        return this.type != null ? this.type : "";
    }

    /**
     * Looks up an Account by this record's address and checks that HnUtils.isEasProtocol on its
     * protocol agrees with isEasAccount; false when no such Account exists.
     */
    public boolean isSameAccountType(Context context) {
        Account account = Account.restoreAccountByAddress(context,
                getAccountName());
        if (account == null) {
            LogUtils.w(TAG,
                    "deleteExistAccount->account is not exist.");
            return false;
        }
        if (HnUtils.isEasProtocol(account.getProtocol(context)) == isEasAccount()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares login fields only, unlike equals: isSameAccount for EAS, matchesFields for
     * IMAP/POP3. Null or an unknown type gives false. MdmAccountDataSource uses it to decide
     * whether a stored status may be kept.
     */
    public boolean isSameLogin(LoginRecord another) {
        if (another == null) {
            return false;
        }

        if (isEasAccount()) {
            return exchangeAccount.isSameAccount(another.exchangeAccount);
        } else if (isImapPop3Account()) {
            return emailAccount.matchesFields(another.emailAccount);
        }
        return false;
    }

    /**
     * The single test behind every EAS branch; a null type counts as not EAS.
     */
    public boolean isEasAccount() {
        LogUtils.d(TAG, "isEasAccount->mType: " + this.type);
        return "eas".equals(this.type);
    }

    /**
     * True only when the exchange account's getForceSmimeEncryption value is exactly "1".
     */
    public boolean isEasAutoSync() {
        if (isEasAccount()) {
            return "1".equals(exchangeAccount.getForceSmimeEncryption());
        }
        return false;
    }

    @Override
    public String toString() {
        return isEasAccount()
                ? ("LoginRecord{mType:" + this.type
                        + ";mExchangeAccount: "
                        + (exchangeAccount != null
                        ? exchangeAccount.toString() : "")
                        + ";mStatus: " + this.status + "}")
                : ("LoginRecord{mType:" + this.type
                        + ";mEmailAccount: "
                        + (emailAccount != null ? emailAccount.toString() : "")
                        + ";mStatus: " + this.status + "}");
    }

    /**
     * True only when the exchange account's getForceSmimeSign value is exactly "1".
     */
    public boolean isEasSecure() {
        if (isEasAccount()) {
            return "1".equals(exchangeAccount.getForceSmimeSign());
        }
        return false;
    }

    /**
     * Status 2 is the signing-in state.
     */
    public boolean isLogining() {
        return this.status == 2;
    }

    /**
     * Returns whether the active account's password (the incoming password for IMAP/POP3) is
     * empty; false for an unknown type.
     */
    public boolean isSyncable() {
        if (isEasAccount()) {
            return exchangeAccount.isPasswordEmpty();
        } else if (isImapPop3Account()) {
            return emailAccount.isIncomingPasswordEmpty();
        }
        return false;
    }

    /**
     * Returns the exchange account's calendar-sync flag; false for non-EAS records.
     */
    public boolean isEasPolicyOn() {
        if (isEasAccount()) {
            return this.exchangeAccount.isCalendarSyncEnabled();
        }
        return false;
    }

    /**
     * Returns the exchange account's contacts-sync flag; false for non-EAS records.
     */
    public boolean isEasFeatureEnabled() {
        if (isEasAccount()) {
            return exchangeAccount.isContactsSyncEnabled();
        }
        return false;
    }
}
