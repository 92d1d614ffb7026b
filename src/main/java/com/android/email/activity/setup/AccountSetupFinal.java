/*
 * Drives setup of a new account in one activity that swaps step fragments in the settings
 * container under a single content tag. Next on the login form can hand off to OAuth or to one of
 * two auth-code guide screens. Otherwise it starts either an automatic setup or a manual setup
 * that asks for the account type and then walks through the server form, the options step and the
 * names step. In an automatic setup, prepareAccount builds the account and host auths from the
 * provider lists or from the address's domain, and the servers are checked at once. Each check
 * runs as AccountCheckSettingsFragment plus a progress dialog, and its callbacks move the flow on,
 * show an error or security dialog, or stop. createAccount saves through saveAccount in the
 * background, then opens the mail screen and, for a held account, the security screen.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.HnCustUtility;
import com.android.email.SecurityPolicy;
import com.android.email.oauth20.OAuth2Utils;
import com.android.email.provider.EmailProvider;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.VendorPolicyLoader.Provider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.utils.AccountUtils;
import com.android.mail.utils.Utils;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.email.activity.authcode.NetEaseLoginGuideActivity;
import com.hihonor.email.activity.authcode.SinaLoginGuideActivity;
import com.hihonor.email.utils.SetupUtil;
import com.hihonor.email.utils.SignatureHelper;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailmdm.MdmPolicyManager;
import com.hihonor.work.activity.AllInOneActivity;

import java.util.Locale;

/**
 * The account setup screen: the provider grid and login form, then a check of the entered
 * settings against the servers, then the account is created through the provider and the mail
 * list of the new account opens.
 */
public class AccountSetupFinal extends AccountSetupActivity implements LoginViewsProcessor.Callback,
        AccountSetupDefaultFragment.Callback, AccountCheckSettingsFragment.Callback,
        CheckSettingsErrorDialogFragment.Callback, CheckSettingsProgressDialogFragment.Callback,
        EncryptedPortCallbacks.SetupCallback, SecurityRequiredDialogFragment$Callback {
    private static final String TAG = "AccountSetupFinal";

    public static final String ACTION_CREATE_ACCOUNT = "com.android.email.CREATE_NEW_ACCOUNT";
    public static final String ACTION_FORCE_CREATE_ACCOUNT = "com.android.email.FORCE_CREATE_ACCOUNT";
    public static final String EXTRA_DISPLAY_HOME_AS_UP = "display_home_as_up";
    public static final String EXTRA_EMAIL = "EMAIL";
    public static final String EXTRA_PASSWORD = "PASSWORD";

    private static final String CONTENT_TAG = "AccountSetupContent";
    private static final String CHECK_FRAGMENT_TAG = "AccountCheckSettingsFragment";
    private static final String PROGRESS_DIALOG_TAG = "CheckProgressDialog";
    private static final String ERROR_DIALOG_TAG = "CheckSettingsErrorDialog";
    private static final String SECURITY_DIALOG_TAG = "SecurityRequiredDialog";
    private static final String STATE_PORT_DIALOG = "AccountSetupFinal.portDialogShown";

    /**
     * Both check directions at once, used whenever an outgoing server exists.
     */
    private static final int CHECK_BOTH = AccountCheckSettingsFragment.CHECK_INCOMING
            | AccountCheckSettingsFragment.CHECK_OUTGOING;

    /**
     * Provider picked in the grid and passed to resolveProvider along with the address; null when
     * none was picked.
     */
    private Provider provider;
    /**
     * Set through the login views. When true, Next starts OAuth login and skips all server
     * checking.
     */
    private boolean oauthMode;
    private boolean sinaAuthCode;
    private boolean neteaseAuthCode;
    private boolean authCodeMode;
    /**
     * Tracks the unencrypted-port dialog. It is saved across recreation and cleared when the
     * dialog reports back through onPortSelected or onSetupComplete.
     */
    private boolean portDialogShown;
    /**
     * Guards createAccount against a second save while one is running. Next on the login form is
     * also ignored while it is set.
     */
    private boolean creating;
    /** The choices of the options step of a manual setup; a setup without it keeps these. */
    private boolean notifyNewMail = true;
    /**
     * Tasks sync choice from the options step; it stays false unless that step sets it.
     */
    private boolean syncTasks;

    /**
     * Created once per activity. Its roaming hook runs just before each account save.
     */
    private final HnCustAccountSetupFinal custSetupFinal =
            (HnCustAccountSetupFinal) HnCustUtils.createObj(HnCustAccountSetupFinal.class);

    public static Intent createNewAccountIntent(Context context) {
        Intent intent = new Intent(context, AccountSetupFinal.class);
        intent.setAction(ACTION_CREATE_ACCOUNT);
        return intent;
    }

    /**
     * The home-as-up extra is written here. onCreate reads it with true as the default, so an
     * intent from createNewAccountIntent alone shows the up arrow.
     */
    private static void startSetup(Activity activity, boolean displayHomeAsUp) {
        Intent intent = createNewAccountIntent(activity);
        intent.putExtra(EXTRA_DISPLAY_HOME_AS_UP, displayHomeAsUp);
        Utils.safeStartActivity(activity, intent);
    }

    /** Opens setup when there is no account left (the mail screen cannot show anything). */
    public static void start(Activity activity, boolean displayHomeAsUp) {
        startSetup(activity, displayHomeAsUp);
    }

    /**
     * start, startAccountSetup and startAddAccount all build the same intent.
     */
    public static void startAccountSetup(Activity activity, boolean displayHomeAsUp) {
        startSetup(activity, displayHomeAsUp);
    }

    public static void startAddAccount(Activity activity, boolean displayHomeAsUp) {
        startSetup(activity, displayHomeAsUp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after the base class's onCreate, nothing more is
        // set up.
        if (isFinishing()) {
            return;
        }
        Intent intent = getIntent();
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(
                    intent.getBooleanExtra(EXTRA_DISPLAY_HOME_AS_UP, true));
        }
        setTitle(R.string.account_login_basics_title);
        // On recreation only the port-dialog flag is restored; the fragment manager brings back
        // the current step and back stack. So the first step is not added again and a forced setup
        // does not run twice.
        if (savedInstanceState != null) {
            portDialogShown = savedInstanceState.getBoolean(STATE_PORT_DIALOG);
            return;
        }
        // The first step is committed without a back stack entry, so Back from it leaves the
        // activity, while showStep pushes every later step.
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_container, AccountSetupDefaultFragment.newInstance(), CONTENT_TAG)
                .commit();
        // The force action skips the form and runs an automatic setup right after the first step
        // is queued.
        if (ACTION_FORCE_CREATE_ACCOUNT.equals(intent.getAction())) {
            forceCreateAccount(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_PORT_DIALOG, portDialogShown);
    }

    /** Sets up the account given by the intent (or the customization) without the form. */
    private void forceCreateAccount(Intent intent) {
        HnCustUtility custUtility = (HnCustUtility) HnCustUtils.createObj(HnCustUtility.class);
        String email = intent.getStringExtra(EXTRA_EMAIL);
        String password = intent.getStringExtra(EXTRA_PASSWORD);
        // Intent extras win. The customization fills only the parts the intent left empty, and
        // when either part is still empty nothing starts and the form stays.
        if (TextUtils.isEmpty(email)) {
            email = custUtility.getForceAccountAddress(this);
        }
        if (TextUtils.isEmpty(password)) {
            password = custUtility.getForceAccountPassword(this);
        }
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            LogUtils.w(TAG, "forceCreateAccount->no address or password");
            return;
        }
        // The address is trimmed and the password is used as given. No user name or domain is
        // passed, so the login is the address.
        startAutoSetup(email.trim(), password, null, null);
    }

    public void setPortDialogShown(boolean shown) {
        portDialogShown = shown;
    }

    /**
     * The login views live in either the default fragment or the basics fragment; this returns
     * null while any other step is showing.
     */
    private LoginViewsProcessor getLoginViews() {
        Fragment fragment = getFragmentManager().findFragmentByTag(CONTENT_TAG);
        if (fragment instanceof AccountSetupDefaultFragment) {
            return ((AccountSetupDefaultFragment) fragment).getLoginViewsProcessor();
        }
        if (fragment instanceof AccountSetupBasicsFragment) {
            return ((AccountSetupBasicsFragment) fragment).getLoginViewsProcessor();
        }
        return null;
    }

    // LoginViewsProcessor.Callback

    @Override
    public void onNextClicked() {
        // The step under the content tag decides the action: the server form, the options, the
        // names, or else the login form.
        Fragment content = getFragmentManager().findFragmentByTag(CONTENT_TAG);
        if (content instanceof AccountSetupInOutSettingFragment) {
            onServerSettingsNext((AccountSetupInOutSettingFragment) content);
            return;
        }
        if (content instanceof AccountSetupOptionsFragment) {
            AccountSetupOptionsFragment options = (AccountSetupOptionsFragment) content;
            // The options are written into the account and also kept in fields, because
            // saveAccount takes the notification and tasks choices as arguments.
            options.saveToAccount(getSetupData().getAccount());
            notifyNewMail = options.isNotifyChecked();
            syncTasks = options.isSyncTasksChecked();
            showStep(AccountSetupNamesFragment.newInstance());
            return;
        }
        if (content instanceof AccountSetupNamesFragment) {
            ((AccountSetupNamesFragment) content).saveToAccount(getSetupData().getAccount());
            createAccount();
            return;
        }
        LoginViewsProcessor loginViews = getLoginViews();
        // While an account is being saved, Next on the login form does nothing.
        if (loginViews == null || creating) {
            return;
        }
        String email = loginViews.getLoginAddress();
        // The order matters. OAuth comes before manual setup, which comes before the two auth-code
        // guides; only when none of them applies does the automatic setup run.
        if (oauthMode) {
            OAuth2Utils.startOauth2LoginByEmail(this, email);
            return;
        }
        if (loginViews.isManualSetupRequested()) {
            chooseAccountType(email, loginViews.getPassword());
            return;
        }
        if (neteaseAuthCode) {
            NetEaseLoginGuideActivity.start(this, email);
            return;
        }
        if (sinaAuthCode) {
            SinaLoginGuideActivity.startSinaLoginGuide(this, email);
            return;
        }
        // isReady on the setup data selects the Exchange path here. Only then are the user name
        // and domain read, and prepareAccount uses them to build the login.
        boolean exchange = getSetupData().isReady();
        String user = exchange ? loginViews.getUserName() : null;
        String domain = exchange ? loginViews.getDomain() : null;
        startAutoSetup(email, loginViews.getPassword(), user, domain);
    }

    /**
     * Manual setup: the account type (Exchange when its item was picked or the administrator
     * disallows IMAP and POP3), then its servers.
     */
    private void chooseAccountType(final String email, final String password) {
        // When Exchange was already chosen, or the device policy disallows IMAP and POP3, the type
        // list is skipped and Exchange is used.
        if (getSetupData().isReady() || !MdmPolicyManager.getInstance().isPop3ImapAllowed()) {
            startManualSetup(email, password, "eas");
            return;
        }
        // The array follows the order of the three list items, so the tapped index picks the
        // protocol; for example, the second item gives pop3.
        final String[] protocols = {"imap", "pop3", "eas"};
        new AlertDialog.Builder(this)
                .setTitle(R.string.account_setup_account_type_title)
                .setItems(new CharSequence[] {getString(R.string.account_setup_account_type_imap_action),
                        getString(R.string.account_setup_account_type_pop_action),
                        getString(R.string.account_setup_account_type_exchange_action)},
                        (dialog, which) -> startManualSetup(email, password, protocols[which]))
                .show();
    }

    private void startManualSetup(String email, String password, String protocol) {
        // An empty address or one without '@' makes prepareAccount return null, and the server
        // form is not shown.
        if (prepareAccount(email, password, null, null, protocol) != null) {
            showStep(AccountSetupInOutSettingFragment.newInstance());
        }
    }

    /**
     * Each step goes on the back stack, so Back returns to the previous step.
     */
    private void showStep(Fragment step) {
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_container, step, CONTENT_TAG)
                .addToBackStack(null)
                .commit();
    }

    /** Next of the server screen: the form goes into the account, then the servers are checked. */
    private void onServerSettingsNext(AccountSetupInOutSettingFragment settings) {
        // For example, when the form leaves no outgoing server the mode is CHECK_INCOMING;
        // otherwise it is CHECK_BOTH.
        if (!settings.saveToAccount()) {
            HnUtils.showShortToastFromRes(this, R.string.account_setup_check_server_settings);
            return;
        }
        int mode = getSetupData().getAccount().hostAuthSend == null
                ? AccountCheckSettingsFragment.CHECK_INCOMING : CHECK_BOTH;
        HnCustAccountServerBaseFragment cust = (HnCustAccountServerBaseFragment)
                HnCustUtils.createObj(HnCustAccountServerBaseFragment.class);
        // When the customization object is null, no port warning is possible and the check starts
        // at once.
        if (cust != null) {
            cust.setPortAndSecurityType(settings.getIncomingPort(), settings.isIncomingUnsecured() ? 0 : 1);
            if (cust.checkUnencryptedPortForAccountSettings(this, mode)) {
                // The warning dialog goes on through onPortSelected.
                return;
            }
        }
        // The attempt is marked started only on this direct path. After a port warning, the check
        // starts through onPortSelected.
        SetupUtil.setSetupAccountStarted(getSetupData().getEmail());
        startCheckSettings(mode);
    }

    @Override
    public void onProviderSelected(Provider provider) {
        this.provider = provider;
    }

    @Override
    public Provider getProvider() {
        return provider;
    }

    @Override
    public void setOAuthMode(boolean isOAuthMode) {
        oauthMode = isOAuthMode;
    }

    @Override
    public void setSinaAuthCode(boolean sinaAuth) {
        sinaAuthCode = sinaAuth;
    }

    @Override
    public void setNeteaseAuthCode(boolean netEaseAuth) {
        neteaseAuthCode = netEaseAuth;
    }

    @Override
    public void setAuthCodeMode(boolean auth) {
        authCodeMode = auth;
    }

    // AccountSetupDefaultFragment.Callback: a provider item was picked, show the plain form.
    @Override
    public void onAccountTypeSelected() {
        AccountSetupBasicsFragment fragment = AccountSetupBasicsFragment.newInstance();
        fragment.setCalendarHonor(false);
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_container, fragment, CONTENT_TAG)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Builds the account from the address (servers from the provider lists, else guessed from the
     * domain) and checks it against the servers.
     */
    private void startAutoSetup(String email, String password, String userName, String domain) {
        HostAuth recv = prepareAccount(email, password, userName, domain, null);
        // A null incoming server means the address was rejected, and nothing is started.
        if (recv != null) {
            SetupUtil.setSetupAccountStarted(email);
            // Exchange has no outgoing server, so it is checked incoming-only. Any other protocol
            // checks both directions, because prepareAccount always gives it an outgoing server.
            startCheckSettings("eas".equals(recv.protocol) ? AccountCheckSettingsFragment.CHECK_INCOMING
                    : CHECK_BOTH);
        }
    }

    /**
     * Puts the new account into the setup data: servers from the provider lists, else guessed
     * from the domain, for the given protocol (null: Exchange when its item was picked, else
     * IMAP). Returns its incoming server, or null for an address without "@".
     */
    private HostAuth prepareAccount(String email, String password, String userName, String domain,
            String protocol) {
        // Empty addresses and those without '@' are rejected before the substring calls on the '@'
        // position below, which would throw for them.
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            return null;
        }
        SetupDataFragment setupData = getSetupData();
        // With an explicit protocol, only "eas" means Exchange; without one, the setup data's
        // isReady decides.
        boolean exchange = protocol == null ? setupData.isReady() : "eas".equals(protocol);
        Account account = new Account();
        account.setEmailAddress(email);
        account.setDisplayName(email);
        account.setSenderName(email.substring(0, email.indexOf('@')));
        SignatureHelper.makeDefaultSignature(account, this);
        String login = email;
        // Only Exchange uses the entered user name: with a domain it goes through
        // buildDomainLogin, and without one it is used alone. Every other case logs in with the
        // address.
        if (exchange && !TextUtils.isEmpty(userName)) {
            login = TextUtils.isEmpty(domain) ? userName : HostAuth.buildDomainLogin(domain, userName);
        }
        Provider found = AccountSettingsUtils.resolveProvider(this, provider, exchange, email, null);
        HostAuth recv = new HostAuth();
        HostAuth send = null;
        // The domain is lower-cased with an English locale so that the guessed host names do not
        // change with the device language; for example, "Example.COM" gives "example.com".
        String emailDomain = email.substring(email.indexOf('@') + 1).toLowerCase(Locale.ENGLISH);
        // Provider servers are used only when the incoming URI starts with the requested protocol.
        // For example, a manual pop3 choice with a provider listing "imap+ssl+://…" falls through
        // to the guessed pop host.
        if (found != null && !TextUtils.isEmpty(found.incomingUri)
                && (protocol == null || found.incomingUri.startsWith(protocol))) {
            setFromUri(recv, found.incomingUri);
            // The provider's incoming user name is used unless it is empty or the account is
            // Exchange; in those cases the computed login is used.
            recv.setLogin(TextUtils.isEmpty(found.incomingUsername) || exchange ? login
                    : found.incomingUsername, password);
            // Exchange never gets an outgoing server. Other protocols take the provider's outgoing
            // server when one is listed.
            if (!exchange && !TextUtils.isEmpty(found.outgoingUri)) {
                send = new HostAuth();
                setFromUri(send, found.outgoingUri);
                send.setLogin(TextUtils.isEmpty(found.outgoingUsername) ? login
                        : found.outgoingUsername, password);
            }
        } else if (exchange) {
            // The Exchange guess is "mail." plus the domain, on port 443 with SSL.
            recv.setConnection("eas", "mail." + emailDomain, 443, HostAuth.FLAG_SSL);
            recv.setLogin(login, password);
        } else {
            String name = protocol == null ? "imap" : protocol;
            // The guessed host is the protocol name plus the domain, except that pop3 becomes
            // "pop."; for example, pop3 with example.com gives "pop.example.com". The port is
            // passed as -1.
            recv.setConnection(name, ("pop3".equals(name) ? "pop" : name) + "." + emailDomain, -1,
                    HostAuth.FLAG_SSL);
            recv.setLogin(login, password);
        }
        // Each non-Exchange account without a provider outgoing server gets a guessed SMTP server:
        // "smtp." plus the domain, on port 465 with SSL.
        if (!exchange && send == null) {
            send = new HostAuth();
            send.setConnection("smtp", "smtp." + emailDomain, 465, HostAuth.FLAG_SSL);
            send.setLogin(login, password);
        }
        account.hostAuthRecv = recv;
        account.hostAuthSend = send;
        // The default sync interval is 15, and it is kept unless the enabled customization returns
        // another value for this protocol and address.
        int interval = 15;
        HnCustAccountSetupBasics custBasics =
                (HnCustAccountSetupBasics) HnCustUtils.createObj(HnCustAccountSetupBasics.class);
        if (custBasics.isCustEnable()) {
            interval = custBasics.getCustBasedDefaultSyncInterval(this, recv.protocol, email, interval);
        }
        account.setSyncInterval(interval);
        // A new Account object replaces whatever the setup data held, so each attempt starts from
        // a fresh account.
        setupData.setAccount(account);
        setupData.setEmail(email);
        setupData.setLogin(login);
        setupData.setProtocol(recv.protocol);
        return recv;
    }

    /**
     * Reads a provider URI such as "imap+ssl+://imap.example.com:993" (scheme: protocol, then
     * "ssl" or "tls", then optionally "trustallcerts").
     */
    static void setFromUri(HostAuth hostAuth, String uriString) {
        // For example, "imap+ssl+://imap.example.com:993" has the scheme "imap+ssl+". Java's split
        // drops the trailing empty part, giving "imap" and "ssl", so the result is protocol imap,
        // FLAG_SSL, host imap.example.com and port 993.
        Uri uri = Uri.parse(uriString);
        // A URI without a scheme is read as IMAP with no flags.
        String[] schemeParts = uri.getScheme() == null ? new String[] {"imap"}
                : uri.getScheme().split("\\+");
        String protocol = schemeParts[0];
        int flags = 0;
        // Unknown scheme parts are ignored. uri.getPort() gives -1 when the URI has no port.
        for (int i = 1; i < schemeParts.length; i++) {
            if ("ssl".equals(schemeParts[i])) {
                flags |= HostAuth.FLAG_SSL;
            } else if ("tls".equals(schemeParts[i])) {
                flags |= HostAuth.FLAG_TLS;
            } else if ("trustallcerts".equals(schemeParts[i])) {
                flags |= HostAuth.FLAG_TRUST_ALL;
            }
        }
        hostAuth.setConnection(protocol, uri.getHost(), uri.getPort(), flags);
    }

    private void startCheckSettings(int mode) {
        FragmentManager fm = getFragmentManager();
        // Any earlier check is removed first, so a retry after an error or a certificate
        // acceptance does not leave two checks under the same tags.
        removeCheckFragments();
        fm.beginTransaction()
                .add(AccountCheckSettingsFragment.newInstance(mode), CHECK_FRAGMENT_TAG)
                .add(CheckSettingsProgressDialogFragment.newInstance(mode), PROGRESS_DIALOG_TAG)
                .commit();
    }

    private void removeCheckFragments() {
        FragmentManager fm = getFragmentManager();
        Fragment check = fm.findFragmentByTag(CHECK_FRAGMENT_TAG);
        Fragment progress = fm.findFragmentByTag(PROGRESS_DIALOG_TAG);
        if (check == null && progress == null) {
            return;
        }
        android.app.FragmentTransaction ft = fm.beginTransaction();
        if (check != null) {
            ft.remove(check);
        }
        if (progress != null) {
            ft.remove(progress);
        }
        ft.commitAllowingStateLoss();
    }

    // AccountCheckSettingsFragment.Callback

    @Override
    public void onCheckSettingsComplete() {
        removeCheckFragments();
        // After the manual server form, a passed check leads to the options step. In every other
        // case, such as an automatic or forced setup, the account is created at once.
        if (getFragmentManager().findFragmentByTag(CONTENT_TAG) instanceof AccountSetupInOutSettingFragment) {
            SetupUtil.setSetupAccountFinish();
            showStep(AccountSetupOptionsFragment.newInstance());
            return;
        }
        createAccount();
    }

    @Override
    public void onCheckSettingsSecurityRequired(String hostName) {
        // The check fragment put the policy on the account and marked it held; once the user
        // accepts it the account is created (after the options and names of a manual setup) and
        // the security screen asks the user to apply the policy.
        removeCheckFragments();
        SecurityRequiredDialogFragment.newInstance(hostName)
                .show(getFragmentManager(), SECURITY_DIALOG_TAG);
    }

    // SecurityRequiredDialogFragment$Callback: OK goes on with the policy, Cancel makes no account.
    @Override
    public void onSecurityPoliciesResult(boolean accepted) {
        // Accepting runs the success path, so a manual setup still goes through the options and
        // names steps. Declining ends the attempt like an abort.
        if (accepted) {
            onCheckSettingsComplete();
        } else {
            onCheckSettingsAborted();
        }
    }

    @Override
    public void onCheckSettingsAborted() {
        // The attempt is marked finished and the user stays on the current step.
        removeCheckFragments();
        SetupUtil.setSetupAccountFinish();
    }

    @Override
    public void onCheckSettingsError(int reason, int messageResId, String reloginProtocolLabel,
            String loginProtocolLabel, String accountName) {
        removeCheckFragments();
        SetupUtil.setSetupAccountFinish();
        if (!isFinishing()) {
            CheckSettingsErrorDialogFragment.newInstance(reason, messageResId,
                    reloginProtocolLabel, loginProtocolLabel, accountName)
                    .show(getFragmentManager(), ERROR_DIALOG_TAG);
        }
    }

    @Override
    public void onCheckSettingsReloginComplete(int resultCode) {
        removeCheckFragments();
    }

    @Override
    public void onAutoDiscoverComplete(int result) {
        LogUtils.i(TAG, "onAutoDiscoverComplete " + result);
    }

    // CheckSettingsProgressDialogFragment.Callback
    @Override
    public void onCheckSettingsProgressDialogCancel() {
        // Cancel on the progress dialog is treated the same as an abort.
        onCheckSettingsAborted();
    }

    // CheckSettingsErrorDialogFragment.Callback: trust the server's certificate and check again.
    @Override
    public void onCheckAcceptAllCertificates() {
        Account account = getSetupData().getAccount();
        // Without an account or an incoming server, no check was prepared, so the choice is
        // ignored.
        if (account == null || account.hostAuthRecv == null) {
            return;
        }
        account.hostAuthRecv.flags |= HostAuth.FLAG_TRUST_ALL;
        if (account.hostAuthSend != null) {
            account.hostAuthSend.flags |= HostAuth.FLAG_TRUST_ALL;
        }
        SetupUtil.setSetupAccountStarted(account.emailAddress);
        startCheckSettings(account.hostAuthSend == null ? AccountCheckSettingsFragment.CHECK_INCOMING
                : CHECK_BOTH);
    }

    // EncryptedPortCallbacks.SetupCallback
    @Override
    public void onPortSelected(int checkMode) {
        // The port dialog's choice restarts the check with the mode it carries.
        portDialogShown = false;
        startCheckSettings(checkMode);
    }

    @Override
    public void onSetupComplete() {
        // The port dialog ended without a check, so the setup attempt is marked finished.
        portDialogShown = false;
        SetupUtil.setSetupAccountFinish();
    }

    private void createAccount() {
        // A second call while a save is running is dropped, for example a double tap on Next in
        // the names step.
        if (creating) {
            return;
        }
        creating = true;
        final Account account = getSetupData().getAccount();
        final Context context = getApplicationContext();
        // Runs on the main thread, before the background save starts.
        custSetupFinal.checkAndUpdateManualInRoamingSetting(context, getSetupData());
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                // notifyNewMail and syncTasks hold the options step's choices, or their defaults
                // of true and false when that step was not shown.
                return saveAccount(context, account, notifyNewMail, syncTasks);
            }

            @Override
            protected void onPostExecute(Long accountId) {
                // The guard is cleared on both outcomes, so a failed save can be tried again with
                // Next.
                creating = false;
                SetupUtil.setSetupAccountFinish();
                if (accountId < 0) {
                    HnUtils.showShortToastFromRes(context, R.string.account_setup_cant_signin);
                    return;
                }
                // A held account also gets the security screen after the mail screen opens.
                onAccountCreated(accountId, (account.flags & Account.FLAGS_SECURITY_HOLD) != 0);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Writes the account and its host auths, then adds it to the AccountManager. Returns the new
     * id, or -1 when the AccountManager entry could not be made.
     */
    static long saveAccount(Context context, Account account) {
        // Default choices: inbox notifications on and tasks sync off.
        return saveAccount(context, account, true, false);
    }

    /** As saveAccount, with the options step's new-mail notification and tasks sync. */
    static long saveAccount(Context context, Account account, boolean notify, boolean syncTasks) {
        // Bit 0x10 marks an account whose setup is not finished yet.
        account.flags |= 0x10;
        // The first commit writes the account with the unfinished bit, so it has an id before the
        // policy and AccountManager steps use account.id.
        AccountSettingsUtils.commitSettings(context, account);
        if (account.policy != null) {
            // The policy is stored only when the check attached one to the account.
            SecurityPolicy.getInstance(context).setAccountPolicy(account.id, account.policy, null);
        }
        boolean restricted = account.isProtocolRestricted(context);
        // isProtocolRestricted sets the second and third sync options together; the first option
        // is always true and the last always false.
        if (!AccountSettingsUtils.isCreateSuccess(EmailServiceUtils.createAccount(context, account,
                new EmailServiceUtils.AccountSyncOption(true, restricted, restricted, syncTasks, false),
                null))) {
            LogUtils.w(TAG, "saveAccount->AccountManager entry failed");
            // On failure the account stays written with the unfinished bit set, and createAccount
            // shows the sign-in toast.
            return -1;
        }
        // Notifications are set for the address only after the AccountManager entry exists.
        new AccountPreferences(context, account.getEmailAddress()).setInboxNotificationsEnabled(notify);
        // Only after every step above succeeds is the unfinished bit cleared and the account
        // written again; then the account list is refreshed and a sync starts.
        account.flags &= ~0x10;
        AccountSettingsUtils.commitSettings(context, account);
        EmailProvider.refreshAccountList(context);
        AccountUtils.syncAccount(context, account);
        return account.getId();
    }

    private void onAccountCreated(long accountId, boolean securityHold) {
        Intent intent = new Intent(this, AllInOneActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // The mail screen starts in a new, cleared task, so the setup screens are not left under
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Utils.safeStartActivity(this, intent);
        if (securityHold) {
            // The security screen is launched after the mail screen, to ask for the lock the
            // policy needs.
            Utils.safeStartActivity(this,
                    AccountSecurity.createUpdateSecurityIntent(this, accountId, false));
        }
        setResult(RESULT_OK);
        finish();
    }
}
