/*
 * Performs login with an email address and an authorization code. It builds or reloads an account,
 * checks the incoming server settings and, except for Exchange, the outgoing ones, saves the
 * account when the checks pass, and reports the result to a weakly held view. login is the entry
 * point; it sets the isImapOrPop3 flag that addNewAccount later reads, so the helpers depend on
 * that call order. A result code of -1 means success throughout. Separately, it can read a script
 * file from assets and store a titled authorization code in a notes provider.
 */
package com.hihonor.email.activity.authcode;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.baseutils.LogUtils;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.activity.setup.HnCustAccountSetupBasics;
import com.android.email.mail.Sender;
import com.android.email.mail.Store;
import com.android.email.provider.EmailProvider;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.utils.AccountUtils;
import com.android.mail.utils.PermissionUtils;
import com.google.common.base.Preconditions;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.email.utils.SignatureHelper;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.UUID;

public class AuthcodePresenter {
    /**
     * Held weakly so a finished screen can be collected; results are dropped once the view is
     * gone.
     */
    protected WeakReference<AuthcodeContact.View> viewRef;

    private Context context;

    private boolean isImapOrPop3;

    public AuthcodePresenter(@NonNull Context context, @NonNull AuthcodeContact.View view) {
        this.context = Preconditions.checkNotNull(context, "authStateManager cannot be null!");
        this.viewRef = new WeakReference<>(view);
    }

    private long addNewAccount(Account account) {
        boolean shouldUpdateHostAuth = false;
        // Bit 0x10 is set before the first commit and cleared only after account manager setup
        // succeeds, so it stays set in the saved account while setup is in progress.
        account.flags |= 0x10;
        AccountSettingsUtils.commitSettings(context, account);
        // isImapOrPop3 is set on every login call and is true only for an existing IMAP or POP3
        // account. Both host auth rows are rewritten only then, and only if the account is already saved.
        if (isImapOrPop3) {
            if (account.isSaved()) {
                shouldUpdateHostAuth = true;
            }
        }
        if (shouldUpdateHostAuth) {
            LogUtils.d("AuthcodePresenter", "addNewAccount->update hostauth mHostAuthRecv.mHostAuthRecvId:"
                    + account.hostAuthRecv.id);
            account.hostAuthRecv
                    .update(context, account.hostAuthRecv.toContentValues());
            LogUtils.d("AuthcodePresenter", "addNewAccount->update hostauth mHostAuthSend.mHostAuthSendId:"
                    + account.hostAuthSend.id);
            account.hostAuthSend.update(context,
                    account.hostAuthSend.toContentValues());
        }

        // A failed account manager setup returns -1 before notifications, the flag clear and sync
        // run; login then turns that into result code 0.
        if (!AccountSettingsUtils.isCreateSuccess(EmailServiceUtils.setupAccountManagerAccount(context, account,
                new EmailServiceUtils.AccountSyncOption(true, true, true, false, false), null))) {
            LogUtils.w("AuthcodePresenter", "addNewAccount: add new account manager fail!");
            return -1;
        }
        //need to enable inbox notification
        AccountPreferences accountPrefs = new AccountPreferences(context, account.getEmailAddress());
        accountPrefs.setInboxNotificationsEnabled(true);
        // Matching is a substring test, so any address containing that domain text qualifies; the
        // tip is flagged only when the notes permissions are missing.
        if (account.getEmailAddress().contains("sina.com")
                && !hasNotepadPermission()) {
            AccountPreferences accountpfs = new AccountPreferences(context, account.getEmailAddress());
            accountpfs.setShouldDisplaySinaAuthCodeTipView(true);
        }
        account.flags &= ~0x10;
        AccountSettingsUtils.commitSettings(context, account);
        // The account cache is refreshed after the final commit and before the first sync starts.
        EmailProvider.refreshAccountCache(context);
        AccountUtils.syncAccount(context, account);
        return account.getId();
    }

    /**
     * Builds an unsaved Exchange account that has only incoming host auth, on fixed port 443; if
     * any argument is empty it returns a bare Account with none of these fields set.
     */
    private Account createExchangeAccount(String emailAddress, String authCode, String server) {
        Account account = new Account();
        if (TextUtils.isEmpty(emailAddress) || TextUtils.isEmpty(authCode)
                || TextUtils.isEmpty(server)) {
            LogUtils.w("AuthcodePresenter", "createExchangeAccount emailAddress or authCode of recvUri is empty");
            return account;
        }
        account.emailAddress = emailAddress;
        account.setDisplayName(account.emailAddress);
        account.setSenderName(account.emailAddress);
        SignatureHelper.makeDefaultSignature(account, context);
        applySyncInterval(account);
        account.setSyncLookback(3);
        HostAuth hostAuthRecv = new HostAuth();
        hostAuthRecv.setLogin(account.emailAddress, authCode);
        hostAuthRecv.setConnection("eas", server, 443, 1);
        account.hostAuthRecv = hostAuthRecv;
        return account;
    }

    /**
     * Builds an unsaved account with IMAP incoming and SMTP outgoing host auth that share the same
     * login and code, passing -1 as the port for both; empty input returns a bare Account.
     */
    private Account createImapAccount(
            String emailAddress, String authCode, String server, String smtpUri) {
        Account account = new Account();
        if (TextUtils.isEmpty(emailAddress) || TextUtils.isEmpty(authCode) || TextUtils.isEmpty(server) || TextUtils.isEmpty(smtpUri)) {
            LogUtils.w("AuthcodePresenter", "createEmailAccount emailAddress or authCode or recvUri or sendUri is empty");
            return account;
        }
        account.emailAddress = emailAddress;
        account.setDisplayName(account.emailAddress);
        account.setSenderName(account.emailAddress);
        SignatureHelper.makeDefaultSignature(account, context);
        applySyncInterval(account);
        HostAuth hostAuthRecv = new HostAuth();
        hostAuthRecv.setLogin(account.emailAddress, authCode);
        hostAuthRecv.setConnection("imap", server, -1, 1);
        HostAuth hostAuthSend = new HostAuth();
        hostAuthSend.setLogin(emailAddress, authCode);
        hostAuthSend.setConnection("smtp", smtpUri, -1, 1);
        account.hostAuthRecv = hostAuthRecv;
        account.hostAuthSend = hostAuthSend;
        return account;
    }

    private static String generateUuid() {
        String uuid = UUID.randomUUID().toString();
        // Every dash becomes a dollar sign, so a 36-character random UUID keeps its length, with
        // four '$' separators.
        String result = uuid.replace("-", "$");
        return result;
    }

    /**
     * Uses 15 as the sync interval unless customization is enabled and the incoming host auth
     * already has a protocol; in that case the customized value is requested, with 15 as its
     * default.
     */
    private void applySyncInterval(Account account) {
        HnCustAccountSetupBasics hnCust = (HnCustAccountSetupBasics) HnCustUtils.createObj(
                HnCustAccountSetupBasics.class);
        if (hnCust.isCustEnable() && (account.hostAuthRecv != null)
                && (account.hostAuthRecv.protocol != null)) {
            String protocol = account.hostAuthRecv.protocol;
            int custInterval = hnCust
                    .getCustBasedDefaultSyncInterval(context, protocol, account.getEmailAddress(),
                            15);
            account.setSyncInterval(custInterval);
        } else {
            account.setSyncInterval(15);
        }
    }

    /**
     * Returns the asset's text with every line followed by the platform line separator; on an
     * IOException it returns whatever was read so far, possibly an empty string.
     */
    public String readJsFromAssets(String fileName) {
        StringBuffer js = new StringBuffer();
        InputStream is = null;
        BufferedReader reader = null;

        try {
            is = context.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                js.append(line);
                js.append(System.lineSeparator());
            }
        } catch (IOException e) {
            LogUtils.e("AuthcodePresenter", "getJsFromFile IOException ");
        } finally {
            // Reader and stream are closed in separate try blocks, so a failure closing one still
            // lets the other close.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                LogUtils.e("AuthcodePresenter", "getJsFromFile StringBuffer/InputStream close IOException ");
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                LogUtils.e("AuthcodePresenter", "getJsFromFile StringBuffer/InputStream close IOException ");
            }
        }
        return js.toString();
    }

    /**
     * True only when both the write and the read permission of the notes provider are granted to
     * the app context.
     */
    public boolean hasNotepadPermission() {
        return PermissionUtils
                .isPermissionGranted("com.hihonor.notepad.provider.writePermission",
                        HnUtils.getAppContext())
                && PermissionUtils
                .isPermissionGranted("com.hihonor.notepad.provider.readPermission",
                        HnUtils.getAppContext());
    }

    public void login(String emailAddress, String authCode, String protocol, String server,
            String smtpUri) {
        LogUtils.i("AuthcodePresenter", "gotoLogin");
        // An existing account keeps its stored host auth rows, with the new code swapped in as the
        // password; otherwise a new account is built from the requested protocol.
        Account account = Account.restoreAccountByAddress(this.context, emailAddress);

        // protocol must not be null; for a new account, any value other than "eas" takes the IMAP
        // path.
        boolean isExChange = protocol.equals("eas");
        int resultCode = -1;
        // Cleared first so a value left from an earlier call cannot leak into this login.
        isImapOrPop3 = false;
        if (account != null) {
            LogUtils.i("AuthcodePresenter", "gotoLogin account already exists");
            account.hostAuthRecv = HostAuth.restoreHostAuthWithId(context, account.hostAuthKeyRecv);
            account.hostAuthRecv.setLogin(emailAddress, authCode);
            // The outgoing host auth is reloaded only for IMAP or POP3; for other existing
            // accounts hostAuthSend is not loaded here.
            isImapOrPop3 = account.hostAuthRecv.protocol.equals("imap")
                    || account.hostAuthRecv.protocol.equals("pop3");
            if (isImapOrPop3) {
                account.hostAuthSend = HostAuth.restoreHostAuthWithId(context, account.hostAuthKeySend);
                account.hostAuthSend.setLogin(emailAddress, authCode);
            }
        } else if (isExChange) {
            account = createExchangeAccount(emailAddress, authCode, server);
        } else {
            account = createImapAccount(emailAddress, authCode, server, smtpUri);
        }
        try {
            // A null validation bundle is turned into a MessagingException of type 0, so it takes
            // the same path as other validation errors.
            BaseBundle validationResult = Store.getInstance(account, context).checkSettings();
            if (validationResult == null) {
                throw new MessagingException(0);
            }
            account.protocolVersion = validationResult.getString("validate_protocol_version");
            resultCode = validationResult.getInt("validate_result_code");
            // Code 7 is treated as success (-1); for example, a bundle with code 7 still goes on
            // to the outgoing server check and the account save.
            if (resultCode == 7) {
                resultCode = -1;
            }
            // Exchange accounts have no separate outgoing server to check
            if (!isExChange) {
                // The sender is opened only to prove the outgoing settings work, and it is closed
                // even when open throws; that exception then replaces any code set above.
                Sender sender = Sender.getInstance(context, account);
                try {
                    sender.open();
                } finally {
                    sender.close();
                }
            }

        } catch (MessagingException e) {
            LogUtils.e("AuthcodePresenter", "gotoLogin MessagingException " + e.toString());
            resultCode = e.getExceptionType();
        } catch (Exception e) {
            // Any other failure is reported as result code 0.
            LogUtils.e("AuthcodePresenter", "gotoLogin Exception");
            resultCode = 0;
        }
        // The account is saved only when every check passed; a failed save downgrades success to
        // 0, so onAccountCreated is reached only with a saved account's id.
        if (resultCode == -1 && addNewAccount(account) == -1) {
            resultCode = 0;
        }
        if (resultCode == -1) {
            EmailBigDataReport.reportAuthcodeLogin(HnUtils.getEmailDomain(emailAddress), true);
            AuthcodeContact.View view = this.viewRef.get();
            if (view != null) {
                view.onAccountCreated(account.getId());
            }

        } else {
            EmailBigDataReport.reportAuthcodeLogin(HnUtils.getEmailDomain(emailAddress), false);
            LogUtils.i("AuthcodePresenter", "gotoLogin failed resultCode " + resultCode);
            AuthcodeContact.View view = this.viewRef.get();
            if (view != null) {
                view.onError(resultCode);
            }

        }

    }

    /**
     * Stores a note whose title is the given title and whose body is the code. This happens only
     * when both are non-null, both notes permissions are granted and the notes package is enabled;
     * each failed condition just logs and returns.
     */
    public void saveAuthcodeToNotepad(String title, String authCode) {
        //check auth code and save it into notepad.
        if (null == title || null == authCode) {
            LogUtils.w("AuthcodePresenter", "saveAuthcodeToNotepadBackground->auth code is null.");
            return;
        }

        if (!hasNotepadPermission()) {
            LogUtils.w("AuthcodePresenter", "saveAuthcodeToNotepadBackground->Notepad write permission is not "
                    + "granted.");
            return;
        }
        if (!HnUtils.isPackageEnabled(HnUtils.getNotepadPackage())) {
            LogUtils.i("AuthcodePresenter", "saveAuthcodeToNotepadBackground->Notepad is not installed.");
            return;
        }
        try {
            LogUtils.i("AuthcodePresenter", "saveAuthcodeToNotepadBackground->Notepad is installed, "
                    + "try to save auth code background.");
            ContentValues value = new ContentValues();
            String uuid = generateUuid();
            value.put("prefix_uuid", uuid);
            value.put("title", title);
            value.put("content", "Text|" + authCode);
            // JSONObject.quote escapes the title, so a title containing a double quote is written
            // with it backslash-escaped and the stored value stays valid JSON.
            value.put("data5",
                    "{\"data1\":" + JSONObject.quote(title) + "," + "\"data2\":\"\"}");
            HnUtils.getAppContext().getContentResolver()
                    .insert(Uri.parse("content://com.hihonor.provider.NotePad.backup/note_items"),
                            value);
            HnUtils.showLongToastFromRes(HnUtils.getAppContext(), R.string.login_and_save_toast);
        } catch (IllegalArgumentException | SQLiteException | SecurityException e) {
            // Insert failures are only logged, and the success toast is skipped because it comes
            // after the insert.
            LogUtils.e("AuthcodePresenter", "saveAuthcodeToNotepadBackground->exception: "
                    + e.getClass().getName());
        }
    }
}
