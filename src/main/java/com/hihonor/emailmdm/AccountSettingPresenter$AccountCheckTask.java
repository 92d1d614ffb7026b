/*
 * Validates one MDM-pushed login record off the main thread, creates the email account when the
 * server check passes, and then moves on to the next pending record. onPreExecute marks the record
 * with status 2 through the presenter's data source. doInBackground returns a raw code: -1 for
 * valid, 0 for a generic failure, 19 for no network, 1000 for a password problem, 1003 for a
 * certificate block, or the code from the settings check. onPostExecute or onCancelled then maps
 * that code with convertResultCode into the status stored on the record. The presenter's
 * addingAccount flag, set by doLogin before the task starts, is cleared only when no pending
 * record is left or on cancel, so the tasks run one after another.
 */
package com.hihonor.emailmdm;

import android.content.ContentResolver;
import android.os.AsyncTask;
import android.os.BaseBundle;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.mail.Sender;
import com.android.email.mail.Store;
import com.android.email.provider.EmailProvider;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.utils.AccountUtils;
import com.hihonor.emailcommon.utility.HnUtils;

class AccountSettingPresenter$AccountCheckTask extends AsyncTask<Void, Integer, Integer> {
    private static final String TAG = "HnEmailMDM->AccountSettingPresenter->";

    final AccountSettingPresenter presenter;
    /**
     * The record under check; when it is null, doInBackground returns 0, which is stored as status
     * 5.
     */
    private LoginRecord record;

    AccountSettingPresenter$AccountCheckTask(AccountSettingPresenter accountSettingPresenter, LoginRecord record) {
        this.presenter = accountSettingPresenter;
        this.record = record;
    }

    @Override // android.os.AsyncTask
    protected void onPreExecute() {
        super.onPreExecute();
        // This status is set on the main thread before the background work starts. ViewHolder
        // gives status 1 and 2 the loading color, so the row shows as busy straight away.
        this.presenter.dataSource.updateAccountStatus(this.record, 2);
    }

    @Override // android.os.AsyncTask
    protected Integer doInBackground(Void... params) {
        // -1: settings valid, 1000: password missing or wrong, 1003: certificate blocked
        int resultCode = -1;
        LogUtils.d(TAG, "doInBackground start.");
        // The network check comes before anything else, so an offline device returns 19 (stored as
        // status 6) without the record being looked at.
        if (!HnUtils.isNetworkInfoAccessible(this.presenter.context)) {
            return 19;
        }
        LoginRecord loginRecord = this.record;
        if (loginRecord == null) {
            LogUtils.i(TAG, "doInBackground->mCurrentRecord is null, return!");
            return 0;
        }
        LogUtils.i(TAG, "doInBackground->mCurrentRecord.toString: " + this.record.toString());
        boolean isEasAccount = this.record.isEasAccount();
        // processRepeatAccount runs before the account null check. When it returns true, the
        // checks and the account creation are skipped and -1 is returned, which convertResultCode
        // turns into status 3.
        boolean currentisHandled = this.record.processRepeatAccount(this.presenter.context);
        LogUtils.i(TAG, "doInBackground->currentisHandled " + currentisHandled);
        Account acount = loginRecord.getAccount();
        if (acount == null) {
            LogUtils.w(TAG, "doInBackground->record convert acount: account is null!");
            return 0;
        }
        LogUtils.i(TAG, "doInBackground->account: " + acount.toString());
        if (!currentisHandled) {
            // A certificate block takes precedence over the empty-password case, and only a record
            // that passes both reaches the server check.
            if (this.presenter.extensionPresenter.isCertificationBlocked(this.record)) {
                resultCode = 1003;
            } else if (this.record.isSyncable()) {
                LogUtils.i(TAG, "doInBackground->current record's password is empty!");
                resultCode = 1000;
            } else {
                resultCode = checkAccountSettings(acount, isEasAccount);
            }
            // Only a valid result creates the account. If the system account cannot be created,
            // the id stored is -1 and the result code becomes 0.
            if (resultCode == -1) {
                long accountId = addNewAccount(acount);
                this.record.setAccountId(accountId);
                if (accountId == -1) {
                    resultCode = 0;
                }
            }
        }
        LogUtils.i(TAG, "doInBackground end.");
        return Integer.valueOf(resultCode);
    }

    /**
     * Asks the Store for the account to check its settings and reads the result bundle. For
     * non-Exchange accounts it also opens the outgoing Sender, so a failure there throws and
     * replaces a passing store result. Returns -1 when valid, the exception type for a
     * MessagingException, 0 for any other exception, and 1000 for password errors.
     */
    private int checkAccountSettings(Account account, boolean isEasAccount) {
        String resultMsg = "";
        int resultCode = -1;
        try {
            BaseBundle bundle = Store.getInstance(account, this.presenter.context).checkSettings();
            // The protocol version reported by the check is written onto the account object, which
            // addNewAccount later commits.
            account.protocolVersion = bundle.getString("validate_protocol_version");
            int resultCodeTmp = bundle.getInt("validate_result_code");
            resultMsg = bundle.getString("validate_error_message");
            LogUtils.i(TAG, "checkAccountSettings resultCode =" + resultCodeTmp + ";resultMessage =" + resultMsg);
            // 7: security policies required, treated as valid
            if (resultCodeTmp == 7) {
                LogUtils.d(TAG, " AccountCheckTask.doInBackground()->SECURITY_POLICIES_REQUIRED");
            } else {
                resultCode = resultCodeTmp;
            }
            LogUtils.w(TAG, "doInBackground->resultCode:" + resultCode + " resultMessage =" + resultMsg);
            if (!isEasAccount) {
                Sender.getInstance(this.presenter.context, account).open();
            }
        } catch (MessagingException e) {
            // The MessagingException type becomes the result code directly and goes through
            // convertResultCode later; any value other than -1, 19, 1000 and 1003 ends up as
            // status 5.
            resultCode = e.getExceptionType();
            resultMsg = e.toString();
        } catch (Exception e) {
            resultCode = 0;
            resultMsg = "unknown exception";
        } finally {
            LogUtils.w(TAG, "doInBackground->resultCode =" + resultCode + " resultMessage =" + resultMsg);
            // This runs after both the success and the failure paths. A message containing
            // "password error", or code 5 from an Exchange account, is rewritten to 1000. For
            // example, an Exchange MessagingException of type 5 returns 1000 and is stored as
            // status 4, not 5.
            if ((resultMsg != null && resultMsg.contains("password error")) || (isEasAccount && 5 == resultCode)) {
                LogUtils.w(TAG, " password error");
                resultCode = 1000;
            }
        }
        return resultCode;
    }

    /**
     * Maps raw task codes to the status stored on the record: -1 becomes 3, 19 becomes 6, 1000
     * becomes 4, and 1003 becomes the extension presenter's cert block status. Anything else
     * becomes 5; for example, 0 from a null account gives 5.
     */
    private int convertResultCode(int resultCode) {
        if (resultCode != -1) {
            if (resultCode == 19) {
                return 6;
            }
            if (resultCode != 1000) {
                if (resultCode != 1003) {
                    return 5;
                }
                // For 1003, the status value is read before handleCertificationBlock(record,
                // false) runs, so the returned status is the one from before that action.
                int resultCodeTemp = this.presenter.extensionPresenter.getCertBlockStatus();
                this.presenter.handleCertificationBlock(this.record, false);
                return resultCodeTemp;
            }
            return 4;
        }
        return 3;
    }

    /**
     * Commits the account with flag 0x10 set and registers the system account. It then commits
     * again with 0x10 cleared and turns on services, sync types and a first sync. Returns the
     * saved account id, or -1 when registration fails; in that case the first commit stays in
     * place with 0x10 still set.
     */
    private long addNewAccount(Account account) {
        this.presenter.extensionPresenter.addForceSmimePolicy(account, this.record);
        // flag 0x10 stays set until the system account has been created
        account.flags |= 0x10;
        AccountSettingsUtils.commitSettings(this.presenter.context, account);
        // The sync option takes the record's five booleans in this order. enableSyncTypes reads
        // the same getters to decide which authorities sync automatically.
        if (!AccountSettingsUtils.isCreateSuccess(EmailServiceUtils.setupAccountManagerAccount(this.presenter.context,
                account, new EmailServiceUtils.AccountSyncOption(true, this.record.isEasPolicyOn(),
                        this.record.isEasFeatureEnabled(), this.record.isEasSecurityEnabled(),
                        this.record.isEasSyncEnabled()), null))) {
            LogUtils.w(TAG, "addNewAccount: add new account manager fail!");
            return -1;
        }
        // Inbox notifications are turned on by email address before the flag is cleared and the
        // account is committed again.
        AccountPreferences ap = new AccountPreferences(this.presenter.context, account.getEmailAddress());
        ap.setInboxNotificationsEnabled(true);
        account.flags &= ~0x10;
        AccountSettingsUtils.commitSettings(this.presenter.context, account);
        EmailProvider.enableServices(this.presenter.context);
        enableSyncTypes(account);
        LogUtils.i(TAG, "addNewAccount->syncAccount " + account.toString());
        AccountUtils.syncAccount(this.presenter.context, account);
        return account.getId();
    }

    /**
     * Does nothing unless the account is saved; commitSettings in addNewAccount is what makes it
     * saved. For a saved account, email provider sync is always turned on. Contacts, calendar,
     * tasks and notes follow isEasFeatureEnabled, isEasPolicyOn, isEasSecurityEnabled and
     * isEasSyncEnabled in that order. The Android account type depends on whether the record is
     * Exchange.
     */
    private void enableSyncTypes(Account account) {
        final android.accounts.Account androidAcct;
        if (account != null && account.isSaved()) {
            if (this.record.isEasAccount()) {
                androidAcct = new android.accounts.Account(account.emailAddress, "com.android.email.exchange");
            } else {
                androidAcct = new android.accounts.Account(account.emailAddress, "com.android.email");
            }
            ContentResolver.setSyncAutomatically(androidAcct, "com.android.email.provider", true);
            LogUtils.i(TAG, " mCurrentRecord.isSyncCalendar(): " + this.record.isEasPolicyOn());
            if (this.record.isEasFeatureEnabled()) {
                ContentResolver.setSyncAutomatically(androidAcct, "com.android.contacts", true);
            }
            LogUtils.i(TAG, " mCurrentRecord.isSyncContacts(): " + this.record.isEasFeatureEnabled());
            if (this.record.isEasPolicyOn()) {
                ContentResolver.setSyncAutomatically(androidAcct, "com.android.calendar", true);
            }
            LogUtils.i(TAG, " mCurrentRecord.isSyncTasks(): " + this.record.isEasSecurityEnabled());
            if (this.record.isEasSecurityEnabled()) {
                ContentResolver.setSyncAutomatically(androidAcct, "com.hihonor.provider.calendar.exchange.task", true);
            }
            LogUtils.i(TAG, " mCurrentRecord.isSyncNotes(): " + this.record.isEasSyncEnabled());
            if (this.record.isEasSyncEnabled()) {
                ContentResolver.setSyncAutomatically(androidAcct, "com.hihonor.provider.notepad.exchange.note", true);
            }
        }
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        LogUtils.d(TAG, "onPostExecute result = " + result);
        onFinishAddAccount(result.intValue());
    }

    @Override // android.os.AsyncTask
    protected void onCancelled(Integer result) {
        LogUtils.w(TAG, "onCancelled result =" + result);
        // A throw in doInBackground cancels the task with no result: reported as 0, like any other exception.
        int resultCodeTemp = convertResultCode(result == null ? 0 : result.intValue());
        // On cancel the status and preferences are stored just as on a normal finish, but no next
        // record is started; only addingAccount is released.
        this.presenter.dataSource.updateAccountStatus(this.record, resultCodeTemp);
        this.presenter.saveMdmAccountPolicyToSharePref(this.record);
        this.presenter.addingAccount = false;
    }

    /**
     * Stores the converted status, saves the policy preferences, then asks the data source for the
     * next record that has not logged in. If there is none, it frees addingAccount and opens the
     * main screen only when every record succeeded and activities have started. Otherwise it
     * starts a new task for that record and leaves addingAccount true, so doLogin calls are still
     * refused.
     */
    private void onFinishAddAccount(int oldCode) {
        LogUtils.d(TAG, "onFinishAddAccount result =" + oldCode);
        int resultCode = convertResultCode(oldCode);
        this.presenter.dataSource.updateAccountStatus(this.record, resultCode);
        // This has to follow the status update, because saveMdmAccountPolicyToSharePref reads the
        // status: only status 3 marks the account as added by MDM.
        this.presenter.saveMdmAccountPolicyToSharePref(this.record);
        LoginRecord nextRecord = this.presenter.dataSource.getFirstUnLoginAccount();
        if (nextRecord == null) {
            LogUtils.i(TAG, "onFinishAddAccount->nextRecord is null.");
            this.presenter.addingAccount = false;
            if (this.presenter.dataSource.isAllSuccess() && EmailApplication.hasStartedActivities()) {
                LogUtils.i(TAG, "onFinishAddAccount-> all success");
                this.presenter.openMainScreen();
                return;
            }
            return;
        }
        LogUtils.i(TAG, "onFinishAddAccount->nextRecord: " + nextRecord.toString());
        new AccountSettingPresenter$AccountCheckTask(this.presenter, nextRecord).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
