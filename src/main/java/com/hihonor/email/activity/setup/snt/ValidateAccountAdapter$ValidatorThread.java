/*
 * Validates and saves one account off the UI thread, then tells the adapter's handler what to do
 * next. run posts a checking status, calls validateAndSave and maps its result: 1 calls
 * finishIfDone and posts NEXT, 2 posts the credential dialog with this request, and any other code
 * posts NEXT. validateAndSave checks server settings for restricted protocols, rewrites the
 * account row, commits settings, reloads the account by address and registers it with
 * AccountManager. Status changes never touch views here; they reach the UI thread as
 * MESSAGE_UPDATE_LIST_ITEM_STATUS messages.
 */
package com.hihonor.email.activity.setup.snt;

import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.android.baseutils.LogUtils;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.mail.Store;
import com.android.email.provider.EmailProvider;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Policy;
import com.android.mail.utils.AccountUtils;
import com.hihonor.email.R;
import com.hihonor.email.service.AttAccountConfigurationService;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.IOException;
import java.util.Optional;

class ValidateAccountAdapter$ValidatorThread extends Thread {
    final ValidateAccountAdapter adapter;
    private final ValidateAccountAdapter$BackgroundValidatorRequest request;

    ValidateAccountAdapter$ValidatorThread(ValidateAccountAdapter adapter, ValidateAccountAdapter$BackgroundValidatorRequest request) {
        super("ValidatorThread");
        this.adapter = adapter;
        this.request = request;
    }

    /**
     * Registers the saved account with AccountManager, using the sync flags stored for its
     * address. Returns true only when getResult returns without one of the three caught
     * exceptions; a null future also gives false.
     */
    private boolean addToAccountManager(Context context, Account account) {
        boolean result;
        AccountManagerFuture<Bundle> future;
        boolean[] syncFlags;
        
        boolean syncContacts;
        boolean syncCalendar;
        boolean syncEmail;
        
        syncFlags = AttAccountConfigurationService.getSyncFlags(context, account.getEmailAddress());
        // Flag order from getSyncFlags: 0 email, 1 calendar, 2 contacts, the order AccountSyncOption
        // takes them in, whatever the locals below are named.
        syncContacts = syncFlags[0];
        syncCalendar = syncFlags[1];
        syncEmail = syncFlags[2];
        EmailServiceUtils.AccountSyncOption syncOption = new 
            EmailServiceUtils.AccountSyncOption(syncContacts, syncCalendar, syncEmail, false, false);

        future = EmailServiceUtils.setupAccountManagerAccount(context, account, syncOption, null);
        result = false;
        if (future != null) {
            try {
                // Blocks this validator thread until AccountManager finishes adding the account.
                future.getResult();
                result = true;
            } catch (OperationCanceledException 
                    | IOException
                    | AuthenticatorException e) {
                LogUtils.e(ValidateAccountAdapter.TAG, "Exception while adding account to AccountManager");
            }
        }
        return result;
    }

    /**
     * Returns 1 on success, 2 when the server rejected the credentials, 4 when security policies
     * are unsupported, and 3 for any other failure or when the adapter stops. A 0 from
     * checkServerSettings means the save continues. Example: a restricted protocol whose check
     * returns code 7 gets 0, so saving proceeds.
     */
    private int validateAndSave(Context context, ValidateAccountAdapter$BackgroundValidatorRequest request) {
        ValidateAccountAdapter$ValidateAccountCallback callback;
        boolean isValidatedWithException;
        isValidatedWithException = request == null
            || request.account == null
            || request.account.getProtocol(context) == null;
        // A missing request, account or protocol, no context, or a stopped adapter ends with 3 and
        // posts no status message.
        if (context == null
                || isValidatedWithException
                || adapter.isStopped()) {
            return 3;
        }
        
        Account account = request.account;
        
        // Only restricted protocols are checked against the server before saving. All others go
        // straight to saving.
        if (account.isProtocolRestricted(context)) {
            int policyResultCode;
            policyResultCode = checkServerSettings(context, account, request);
            if (policyResultCode != 0) {
                return policyResultCode;
            }
        }
        // isStopped is checked again before each write, so cancelAll can end the work between
        // steps.
        if (adapter.isStopped()) {
            return 3;
        }
        resetAccountForSave(context, account);
        if (adapter.isStopped()) {
            return 3;
        }
        AccountSettingsUtils.commitSettings(context, account);
        // The account is looked up by address because resetAccountForSave has set its id to -1.
        Account savedAccount = Account.restoreAccountByAddress(context, account.getEmailAddress());
        if (savedAccount == null) {
            LogUtils.e(ValidateAccountAdapter.TAG, "addToSystemAccountAndSync save or update accout failed");
            sendStatusUpdate(request.getCallback(), context.getString(R.string.account_setup_cant_signin),
                false, true, true);
            return 3;
        }
        if (!addToAccountManager(context, savedAccount)) {
            LogUtils.i(ValidateAccountAdapter.TAG, "add account failed");
            sendStatusUpdate(request.getCallback(), context.getString(R.string.account_setup_cant_signin),
                false, true, true);
            return 3;
        }
        // finishIfDone compares mSuccessCount with the list size to decide whether to close the
        // activity.
        adapter.mSuccessCount += 1;
        callback = request.getCallback();
        // The success status hides the progress and the retry button.
        sendStatusUpdate(callback, context.getString(R.string.account_setup_setup_success), false, false, false);
        onAccountAdded(context, savedAccount);
        return 1;
    }

    /**
     * Maps the checkSettings code to a validateAndSave result and posts the matching status. Codes
     * -1 and 7 return 0 so saving goes on. Code 5 posts the incorrect-credentials string and
     * returns 2, and code 8 posts the policy message and returns 4.
     */
    private int checkServerSettings(Context context, Account account, ValidateAccountAdapter$BackgroundValidatorRequest request) 
    {
        ValidateAccountAdapter$ValidateAccountCallback callback = request.getCallback();
        Optional<ValidateAccountAdapter$ValidatorThread$ErrorData> optional = runCheckSettings(context, account);
        if (optional.isPresent()) {
            ValidateAccountAdapter$ValidatorThread$ErrorData errorData = optional.get();
            int errorCode = errorData.getErrorCode();
            if (errorCode == -1) {
                return 0;
            }
            LogUtils.i(ValidateAccountAdapter.TAG, "error during check settings. errorCode=" + errorCode);
            if (errorCode == 5) {
                sendStatusUpdate(callback, context.getString(R.string.account_setup_incorrect_credentials), false, true, true);
                return 2;
            } else if (errorCode == 7) {
                LogUtils.d(ValidateAccountAdapter.TAG,
                    "error during check settings. errorCode = SECURITY_POLICIES_REQUIRED");
                return 0;
            } else if (errorCode == 8) {
                String errorMessage = errorData.getErrorMessage();
                sendStatusUpdate(callback, errorMessage, false, true, true);
                return 4;
            }
        }
        // Reached for codes other than -1, 5, 7 and 8, and when runCheckSettings returned empty.
        sendStatusUpdate(callback, context.getString(R.string.account_setup_cant_signin),
            false, true, true);
        return 3;
    }

    /**
     * Returns empty when the check could not run or failed: no context or account, a stopped
     * adapter, a null bundle, or an exception. For an unrestricted protocol it returns code -1
     * without contacting the server.
     */
    private Optional<ValidateAccountAdapter$ValidatorThread$ErrorData> runCheckSettings(Context context, Account account) 
    {
        if (context == null || account == null || adapter.isStopped()) {
            return Optional.empty();
        }
        boolean isValidatedWithException = account.isProtocolRestricted(context);
        if (isValidatedWithException) {
            try {
                Store store = Store.getInstance(account, context);
                Bundle bundle = store.checkSettings();
                if (bundle == null) {
                    return Optional.empty();
                }
                int resultCode = bundle.getInt("validate_result_code");
                // The protocol version from the server is kept on the in-memory account, which
                // validateAndSave commits later.
                account.protocolVersion = bundle.getString("validate_protocol_version");
                Policy policy = (Policy)bundle.getParcelable("validate_policy_set");
                String message = null;
                if (policy != null) {
                    // The message is built only when the bundle carries a policy, and code 8 uses
                    // it.
                    message = context.getString(R.string.account_setup_failed_security_policies_unsupported, new Object[] {policy.unsupportedPolicies});
                }
                return Optional.of(new ValidateAccountAdapter$ValidatorThread$ErrorData(this, resultCode, message));
            }
            catch (Exception e) {
                LogUtils.e(ValidateAccountAdapter.TAG, "exception when doing account check settings");
                return Optional.empty();
            }
        }
        return Optional.of(new ValidateAccountAdapter$ValidatorThread$ErrorData(this, -1, null));
    }

    /**
     * Prepares the account to be written again: it deletes the current row by id, puts both
     * HostAuths on the object, marks it validated, clears flag bit 0x10 and resets the id to -1.
     * After this the account has no row and no id, so validateAndSave finds it again only by
     * address.
     */
    private void resetAccountForSave(Context context, Account account) {
        String uriString = "content://com.android.email.provider/account";
        Uri uri = Uri.parse(uriString);
        context.getContentResolver().delete(uri, "_id=\"" + account.id + "\"", null);
        HostAuth hostAuthReceive = account.getHostAuthRecv(context);
        HostAuth hostAuthSend = account.getHostAuthSend(context);
        account.setValidated(true);
        if (hostAuthReceive != null) {
            account.hostAuthRecv = hostAuthReceive;
            account.hostAuthSend = hostAuthSend;
        } else {
            HostAuth hostAuth = account.getHostAuthRecv(context);
            if (hostAuth != null) {
                hostAuth.protocol = account.getProtocol(context);
            }
        }
        // Example: flags 0x13 become 0x03, and every other bit stays as it was.
        account.setFlags(account.getFlags() & ~0x10);
        account.id = -1L;
    }

    /**
     * Posts one status to the handler. The account id comes from this thread's request, and the
     * three booleans go to KEY_PROGRESS_VISIBILITY, KEY_PROGRESS_ENABLED and KEY_BUTTON_VISIBILITY
     * in that order. msg.obj carries the callback so handleStatusMessage can update the row
     * directly.
     */
    private void sendStatusUpdate(Object callback, String message, boolean showProgress, boolean enableProgress, boolean showProcess) {
        Message msg = adapter.mHandler.obtainMessage();
        msg.what = ValidateAccountAdapter.MESSAGE_UPDATE_LIST_ITEM_STATUS;
        msg.obj = callback;
        Bundle data = new Bundle();
        data.putLong("KEY_ACCOUNT_ID", request.account.getId());
        data.putString("KEY_MESSAGE", message);
        data.putBoolean("KEY_PROGRESS_VISIBILITY", showProgress);
        data.putBoolean("KEY_PROGRESS_ENABLED", enableProgress);
        data.putBoolean("KEY_BUTTON_VISIBILITY", showProcess);
        msg.setData(data);
        adapter.mHandler.sendMessage(msg);
    }

    /**
     * Called only after a successful AccountManager add. It starts a sync for the new account and
     * logs its masked address.
     */
    private void onAccountAdded(Context context, Account account) {
        EmailProvider.v6(context);
        AccountUtils.syncAccount(context.getApplicationContext(), account);
        LogUtils.i(ValidateAccountAdapter.TAG, "Added account " + HnUtils.maskEmailAddress(account.getEmailAddress()));
    }

    @Override
    public void run() {
        // Returns early, without touching mValidating, when there is no context or request or the
        // adapter is stopped.
        if (adapter.mContext == null || request == null || adapter.isStopped()) {
            return;
        }
        int result;
        Message msg;
        
        // scheduleRequest also sets this before start. While it is true, newly scheduled requests
        // are only marked pending.
        adapter.mValidating = true;
        
        // Shows progress with the checking-server-settings text before the blocking work begins.
        sendStatusUpdate(request.getCallback(),
            adapter.mContext.getString(R.string.account_setup_check_server_settings),
            true, false, true);
    
        result = validateAndSave(adapter.mContext, request);
        msg = adapter.mHandler.obtainMessage();
        if (result == 1) {
            // finishIfDone may close the activity once every listed account has succeeded.
            adapter.finishIfDone();
            msg.what = ValidateAccountAdapter.MESSAGE_BACG_REQUEST_NEXT;
        } else if (result == 2) {
            // The request goes to showCredentialDialog so the same account can be retried with a
            // new password.
            msg.what = ValidateAccountAdapter.MESSAGE_SHOW_ACCOUNT_CREDENTIAL_DIALOG;
            msg.obj = request;
        } else {
            // Results 3 and 4 leave the error on the row and move on to the next pending request.
            msg.what = ValidateAccountAdapter.MESSAGE_BACG_REQUEST_NEXT;
        }

        //prevent from being scheduled again
        request.setPending(false);
        adapter.mHandler.sendMessage(msg);
        
        adapter.mValidating = false;
    }
}
