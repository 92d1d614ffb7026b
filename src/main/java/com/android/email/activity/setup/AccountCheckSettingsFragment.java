/*
 * Runs a server check off the main thread and hands the outcome to the host activity, even across
 * configuration changes. onActivityCreated takes the account from the host's SetupDataFragment and
 * starts a CheckTask on the thread pool. The task checks the incoming store, then the outgoing
 * sender, and packs the outcome into a CheckResult. onPostExecute goes through onCheckFinished,
 * which reports at once when the fragment is resumed or parks the result until onResume. report
 * maps the result code to one Callback method.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.mail.Sender;
import com.android.email.mail.Store;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Policy;

import java.util.Locale;

/**
 * Headless fragment that checks the account held by the host's SetupDataFragment against its
 * servers: the incoming server (mode bit 1) and the outgoing server (mode bit 2). The result goes
 * to the host activity through Callback.
 */
public class AccountCheckSettingsFragment extends Fragment {
    private static final String TAG = "AccountCheckSettingsFragment";
    private static final String ARG_MODE = "checkMode";

    public static final int CHECK_INCOMING = 1;
    public static final int CHECK_OUTGOING = 2;

    /** Result codes of a check, as the stores report them. -1 means the settings work. */
    public static final int RESULT_OK = -1;
    public static final int RESULT_AUTHENTICATION_FAILED = 5;
    public static final int RESULT_SECURITY_POLICIES_REQUIRED = 7;
    public static final int RESULT_CERTIFICATE_VALIDATION_ERROR = 10;
    public static final int RESULT_CLIENT_CERTIFICATE_REQUIRED = 16;

    /** Flow mode of SetupDataFragment for the re-login of an existing account. */
    private static final int FLOW_MODE_RELOGIN = 3;

    /** Domains whose SMTP servers often drop the first connections, so sending is retried. */
    private static final String[] WHITELISTED_DOMAINS = {"126.com", "163.com", "yeah.net"};

    /**
     * mode is a bit set of CHECK_INCOMING and CHECK_OUTGOING; the value 3 checks both servers.
     */
    private int mode;
    /**
     * task is non-null only while a check runs, and pendingResult only while a finished result
     * waits for the fragment to resume; onActivityCreated starts a check only when both are null.
     */
    private CheckTask task;
    private CheckResult pendingResult;

    public interface Callback {
        void onCheckSettingsComplete();

        void onCheckSettingsAborted();

        void onCheckSettingsError(int reason, int messageResId, String reloginProtocolLabel,
                String loginProtocolLabel, String accountName);

        void onCheckSettingsReloginComplete(int resultCode);

        void onCheckSettingsSecurityRequired(String hostName);

        void onAutoDiscoverComplete(int result);
    }

    public static AccountCheckSettingsFragment newInstance(int mode) {
        AccountCheckSettingsFragment fragment = new AccountCheckSettingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * True when a check failed on the server's certificate while the checked host auth does not
     * already trust all certificates, so trusting them is worth offering.
     */
    public static boolean isCertificateError(int resultCode, int mode, Account account) {
        if (resultCode != RESULT_CERTIFICATE_VALIDATION_ERROR || account == null) {
            return false;
        }
        // In both-server mode the incoming host auth is looked at first; if it already trusts all
        // certificates, the error must have come from the outgoing server. Example: mode 3, with
        // hostAuthRecv carrying FLAG_TRUST_ALL and hostAuthSend without it, gives true, so
        // trusting the sender is offered.
        HostAuth hostAuth = (mode & CHECK_INCOMING) != 0 ? account.hostAuthRecv : account.hostAuthSend;
        if ((mode & CHECK_INCOMING) != 0 && (mode & CHECK_OUTGOING) != 0 && hostAuth != null
                && (hostAuth.flags & HostAuth.FLAG_TRUST_ALL) != 0) {
            hostAuth = account.hostAuthSend;
        }
        return hostAuth != null && (hostAuth.flags & HostAuth.FLAG_TRUST_ALL) == 0;
    }

    /** Whether sending through this domain's server is retried during the check. */
    public static boolean isWhitelistedDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        // The domain is compared lower-cased and exactly, so a subdomain of a listed domain is not
        // matched.
        String lower = domain.toLowerCase(Locale.ENGLISH);
        for (String item : WHITELISTED_DOMAINS) {
            if (item.equals(lower)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across activity re-creation, so the running task and any
        // pending result outlive a rotation instead of a second check starting.
        setRetainInstance(true);
        // Without arguments, only the incoming server is checked.
        mode = getArguments() != null ? getArguments().getInt(ARG_MODE) : CHECK_INCOMING;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (task == null && pendingResult == null) {
            Activity activity = getActivity();
            SetupDataFragment setupData = activity instanceof SetupDataFragment.SetupDataContainer
                    ? ((SetupDataFragment.SetupDataContainer) activity).getSetupData() : null;
            // With nothing to check, the host is told the check was aborted and no task is made.
            if (setupData == null || setupData.getAccount() == null) {
                LogUtils.w(TAG, "no account to check");
                if (activity instanceof Callback) {
                    ((Callback) activity).onCheckSettingsAborted();
                }
                return;
            }
            task = new CheckTask(activity.getApplicationContext(), setupData.getAccount(), mode,
                    setupData.getFlowMode() == FLOW_MODE_RELOGIN);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingResult != null) {
            CheckResult result = pendingResult;
            // The field is cleared before reporting, so the same result is never delivered twice.
            pendingResult = null;
            report(result);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
            // A cancelled AsyncTask never reaches onPostExecute, so nothing is reported after
            // destroy.
            task.cancel(true);
            task = null;
        }
    }

    private void onCheckFinished(CheckResult result) {
        task = null;
        // A result that arrives while the fragment is paused, e.g. during a rotation, is kept and
        // delivered by onResume.
        if (!isResumed()) {
            pendingResult = result;
            return;
        }
        report(result);
    }

    private void report(CheckResult result) {
        Activity activity = getActivity();
        if (!(activity instanceof Callback)) {
            LogUtils.w(TAG, "host cannot take the check result");
            return;
        }
        Callback callback = (Callback) activity;
        if (result.relogin) {
            // A relogin gets only a code, with 0 for success instead of RESULT_OK; e.g. an
            // authentication failure passes 5.
            callback.onCheckSettingsReloginComplete(result.code == RESULT_OK ? 0 : result.code);
        } else if (result.code == RESULT_OK) {
            callback.onCheckSettingsComplete();
        } else if (result.code == RESULT_SECURITY_POLICIES_REQUIRED) {
            callback.onCheckSettingsSecurityRequired(result.hostName);
        } else {
            // Any other code is turned into an error reason and message by
            // CheckSettingsErrorDialogFragment.
            callback.onCheckSettingsError(CheckSettingsErrorDialogFragment.getReason(result.code),
                    CheckSettingsErrorDialogFragment.getMessageResId(result.code),
                    result.protocol, result.protocol, result.accountName);
        }
    }

    private static final class CheckResult {
        /**
         * The code starts as success; the task overwrites it on the first failure.
         */
        int code = RESULT_OK;
        boolean relogin;
        String hostName;
        String protocol;
        String accountName;
    }

    private final class CheckTask extends AsyncTask<Void, Void, CheckResult> {
        private final Context context;
        private final Account account;
        private final int checkMode;
        private final boolean relogin;

        CheckTask(Context context, Account account, int checkMode, boolean relogin) {
            this.context = context;
            this.account = account;
            this.checkMode = checkMode;
            this.relogin = relogin;
        }

        @Override
        protected CheckResult doInBackground(Void... params) {
            CheckResult result = new CheckResult();
            result.relogin = relogin;
            result.accountName = account.emailAddress;
            HostAuth recv = account.hostAuthRecv;
            // Protocol and host name first describe the incoming server. They switch to the
            // outgoing server once its check starts, so an error names the server that failed.
            result.protocol = recv != null ? recv.protocol : null;
            result.hostName = recv != null ? recv.address : null;
            try {
                if ((checkMode & CHECK_INCOMING) != 0) {
                    Bundle bundle = Store.getInstance(account, context).checkSettings();
                    if (bundle == null) {
                        throw new MessagingException(MessagingException.UNSPECIFIED_EXCEPTION);
                    }
                    account.protocolVersion = bundle.getString("validate_protocol_version");
                    // A missing result code counts as success. On
                    // RESULT_SECURITY_POLICIES_REQUIRED, the server's policy is attached to the
                    // account and the account is put on security hold. The check then stops, and
                    // report asks the host for the security step.
                    result.code = bundle.getInt("validate_result_code", RESULT_OK);
                    if (result.code == RESULT_SECURITY_POLICIES_REQUIRED) {
                        Policy policy = bundle.getParcelable("validate_policy_set");
                        account.policy = policy;
                        account.flags |= Account.FLAGS_SECURITY_HOLD;
                    }
                    if (result.code != RESULT_OK) {
                        LogUtils.w(TAG, "incoming check failed: " + result.code);
                        return result;
                    }
                }
                // A cancel between the two checks ends the task here with the result as it stands.
                if (isCancelled()) {
                    return result;
                }
                // An account without outgoing host auth skips this step even when the mode asks
                // for it.
                if ((checkMode & CHECK_OUTGOING) != 0 && account.hostAuthSend != null) {
                    result.protocol = account.hostAuthSend.protocol;
                    result.hostName = account.hostAuthSend.address;
                    checkSender();
                }
            } catch (MessagingException e) {
                LogUtils.w(TAG, "check failed: " + e.getDetailedMessage());
                result.code = e.getExceptionType();
                // An exception whose type equals RESULT_OK (-1) is turned into
                // UNSPECIFIED_EXCEPTION, so a thrown failure can never read as success.
                if (result.code == RESULT_OK) {
                    result.code = MessagingException.UNSPECIFIED_EXCEPTION;
                }
            }
            return result;
        }

        private void checkSender() throws MessagingException {
            Sender sender = Sender.getInstance(context, account);
            sender.close();
            String email = account.emailAddress;
            int at = email == null ? -1 : email.indexOf('@');
            int tries = at >= 0 && isWhitelistedDomain(email.substring(at + 1)) ? 3 : 1;
            for (int i = 1; ; i++) {
                try {
                    sender.open();
                    break;
                } catch (MessagingException e) {
                    // The last failure is thrown on; earlier ones are dropped and open is tried
                    // again at once.
                    if (i >= tries) {
                        throw e;
                    }
                }
            }
            // A successful open is closed at once, since the check only needs the connection to
            // work.
            sender.close();
        }

        @Override
        protected void onPostExecute(CheckResult result) {
            onCheckFinished(result);
        }
    }
}
