/*
 * Hosts the email screen inside a bottom-navigation, one-or-two-column fragment layout, and passes
 * lifecycle, back, configuration and activity-result events to an EmailModule. onCreate handles
 * the launch intent first: a settings-entry action opens account settings or setup and finishes,
 * and a mailbox view URI is swapped for a conversation view intent. It then builds the module and
 * the layout in that order and restores the selected column. Re-login requests arrive as intent
 * extras, in onCreate or onNewIntent, and build a SetupDataFragment plus a ReLoginDialog. The
 * account-check callbacks then save the edited account or post a login-failed notification. Left
 * and right column selection goes through the HwFragmentContainer view of the container, and the
 * selected index is saved across recreation under the key "selectedContainer".
 */
package com.hihonor.work.activity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.android.baseutils.LogUtils;
import com.android.email.NotificationController;
import com.android.email.Preferences;
import com.android.email.activity.setup.AccountCheckSettingsFragment;
import com.android.email.activity.setup.AccountSettings;
import com.android.email.activity.setup.AccountSetupFinal;
import com.android.email.activity.setup.CheckSettingsErrorDialogFragment;
import com.android.email.activity.setup.CheckSettingsProgressDialogFragment;
import com.android.email.activity.setup.SetupDataFragment;
import com.android.email.activity.setup.SetupDataFragment.SetupDataContainer;
import com.android.email.provider.EmailProvider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.IntentUtilities;
import com.android.mail.browse.HnCustMessageInviteView;
import com.android.mail.browse.MessageInviteView;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;
import com.android.mail.providers.UIProvider;
import com.android.mail.ui.ViewMode;
import com.android.mail.utils.CurvedSideAdaptUtils;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.PermissionUtils;
import com.android.mail.utils.PermissionUtils.InterPermissionGrantedHandler;
import com.android.mail.utils.PermissionUtils.InterPermissionHandlerSetGet;
import com.android.mail.utils.Utils;
import com.hihonor.android.app.HwFragmentContainer;
import com.hihonor.android.widget.HwBottomNavigationView;
import com.hihonor.email.R;
import com.hihonor.email.activity.ChatGuideActivity;
import com.hihonor.email.activity.setup.ReLoginDialog;
import com.hihonor.email.activity.setup.ReLoginHelper;
import com.hihonor.email.utils.ClonePreferenceHelper;
import com.hihonor.email.voicesearch.HiVoiceSearchManagerImpl;
import com.hihonor.emailcommon.utility.FoldableScreenHelper;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailmdm.MdmPolicyManager;
import com.hihonor.work.email.EmailConversationListFragment;
import com.hihonor.work.email.EmailModule;

import java.util.ArrayList;

/**
 * Acts as the bottom navigation listener, the holder of the SetupDataFragment shared with the
 * setup dialogs, the receiver of account-check and error-dialog callbacks, and the holder of the
 * permission-granted handler that PermissionUtils callers set and read.
 */
public class AllInOneActivity extends Activity
        implements HwBottomNavigationView.BottemNavListener, SetupDataContainer,
        AccountCheckSettingsFragment.Callback,
        CheckSettingsErrorDialogFragment.Callback,
        CheckSettingsProgressDialogFragment.Callback,
        InterPermissionHandlerSetGet {
    /**
     * Maps content URIs with authority ui.email.android.com and path view/mailbox to code 1. Any
     * other URI yields NO_MATCH, so handleIntent leaves the intent unchanged.
     */
    private static final UriMatcher uriMatcher;
    private static final String CHECK_SETTINGS_PROGRESS_DIALOG_TAG = "CheckProgressDialog";
    private static final String CHECK_SETTINGS_ERROR_DIALOG_TAG = "CheckSettingsErrorDialog";
    private AllInOneContainer fragmentContainer;
    private AllInOneFragmentLayout fragmentLayout;
    private FrameLayout rootView;
    private ReLoginDialog reLoginDialog;
    SetupDataFragment setupDataFragment;
    private EmailModule emailModule;
    private ArrayList<TabItem> tabItems = new ArrayList<TabItem>();
    private long folderId;
    /**
     * A value of -1 means no re-login is pending. showReLoginDialog does nothing while it holds
     * -1, and onNewIntent compares incoming ids against it.
     */
    private long reLoginAccountId = -1;
    private InterPermissionGrantedHandler permissionHandler;
    /**
     * Id of the last conversation given the enter animation, so repeated calls for the same
     * conversation do not reapply it.
     */
    private long animatedConversationId = -1;
    /**
     * Kept in a field so onDestroy can unregister the same instance from the back dispatcher.
     */
    private OnBackInvokedCallback backCallback;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("ui.email.android.com",
                "view/mailbox", 1);
    }

    /**
     * Returns true for Enter, D-pad down, up and right, Tab and Back. D-pad left is not in the
     * set, so onKeyUp routes it through the plain super.onKeyUp path.
     */
    private boolean isNavigationKey(int keyCode) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_TAB || keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
        }
        return result;
    }

    /**
     * Writes the account row, then the receive host auth, then the send host auth, each from its
     * own content values. Any exception, such as a missing host auth, is caught and only logged,
     * and the updates after it are skipped.
     */
    final void saveSettingsAfterEdit() {
        try {
            Account account = setupDataFragment.getAccount();
            LogUtils.d("AllInOneActivity", "saveSettingsAfterEdit->update account. accountId:"
                    + account.id + " ;cv.size:" + account.toContentValues().size());
            account.update(this, account.toContentValues());
            LogUtils.d("AllInOneActivity", "saveSettingsAfterEdit->update hostauth mHostAuthRecv. mHostAuthRecvId:"
                    + account.hostAuthRecv.id);
            HostAuth recvAuth = account.hostAuthRecv;
            recvAuth.update(this, recvAuth.toContentValues());

            LogUtils.d("AllInOneActivity", "saveSettingsAfterEdit->update hostauth mHostAuthSend. mHostAuthSendId:"
                    + account.hostAuthSend.id);
            HostAuth sendAuth = account.hostAuthSend;
            sendAuth.update(this, sendAuth.toContentValues());
        } catch (Exception e) {
            LogUtils.w("AllInOneActivity", "saveSettingsAfterEdit exception");
        }
    }

    private void updateFragmentLayout() {
        Utils.adaptFragmentLayout(this, fragmentLayout);
    }

    /**
     * Does nothing unless reLoginAccountId is set. If the account or its receive host auth cannot
     * be built, the whole activity finishes instead of showing a dialog.
     */
    private void showReLoginDialog() {
        if (reLoginAccountId != -1) {
            Account account = ReLoginHelper.buildAccount(
                    this, reLoginAccountId);
            if (account == null) {
                LogUtils.w("AllInOneActivity", "account is null, just " +
                        "finish.");
                finish();
                return;
            }
            // A new fragment replaces any earlier one, so the dialog and getSetupData always refer
            // to the account being re-logged in.
            setupDataFragment = new SetupDataFragment();
            setupDataFragment.setFlowMode(3);
            setupDataFragment.setAccount(account);
            HostAuth hostAuth = account.hostAuthRecv;
            if (hostAuth == null) {
                LogUtils.w("AllInOneActivity", "hostAuth is null, no hostAuth, just finish.");
                finish();
                return;
            }
            setupDataFragment.setLogin(
                    hostAuth.login);
            setupDataFragment.setProtocol(
                    hostAuth.protocol);

            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The tag "setupData" is the one onCreate looks up after recreation to reattach
            // setupDataFragment.
            ft.add(setupDataFragment, "setupData");
            ft.commit();
            reLoginDialog = ReLoginDialog.newInstance(
                    setupDataFragment);

            // show dialog
            LogUtils.i("AllInOneActivity",
                    "relogin dialog: show");
            HnUtils.showFragmentSafely(getFragmentManager(),
                    reLoginDialog, "loginwarning");
            // The pending login-failed notification for this account is cancelled once the dialog
            // is shown, since the dialog now covers the same prompt.
            NotificationController nc =
                    NotificationController.getInstance(this);
            if (nc != null) {
                nc.cancelLoginFailedNotification(
                        reLoginAccountId);
            }
        }
    }

    /**
     * Reads the extras "relogin_tag" and "relogin.account_id". If the id extra is missing while
     * the tag is true, the id becomes -1 and showReLoginDialog is a no-op.
     */
    private void showReLoginDialogIfNeeded(Intent intent) {
        if (intent != null) {
            boolean isRelogin = intent.getBooleanExtra(
                    "relogin_tag", false);
            if (isRelogin) {
                reLoginAccountId = intent.getLongExtra(
                        "relogin.account_id", -1);
                LogUtils.i("AllInOneActivity",
                        "showReLoginDialogIfNeed->mReLoginAccountId: " + reLoginAccountId);
                showReLoginDialog();
            }
        }
    }

    /**
     * Dismisses the dialog for the previous account before showReLoginDialog builds a new fragment
     * and dialog for the new id.
     */
    private void showReLoginDialogWithChangeAccount(long accountId) {
        if (reLoginDialog != null) {
            Dialog dialog = reLoginDialog.getDialog();
            if (dialog != null) {
                LogUtils.i("AllInOneActivity", "showReLoginDialogWithChangeAccount dismiss dialog");
                dialog.dismiss();
            }
        }
        reLoginAccountId = accountId;
        showReLoginDialog();
    }

    /**
     * Reuses the existing dialog instead of building a new one. When no dialog was ever created,
     * only a log line is written.
     */
    private void showReLoginDialogWithSameAccount() {
        if (reLoginDialog != null) {
            boolean isShown = false;
            Dialog dialog = reLoginDialog.getDialog();
            if (dialog != null) {
                isShown = dialog.isShowing();
            }
            LogUtils.i("AllInOneActivity",
                    "showReLoginDialogWithSameAccount->ReLoginDialog isShown: " +
                            isShown + "getIsRelogin: " +
                            ReLoginDialog.isRetryFlag());
            // The dialog is shown again only when it is not already on screen and
            // ReLoginDialog.isRetryFlag() is false.
            if (!isShown && !ReLoginDialog.isRetryFlag()) {
                HnUtils.showFragmentSafely(getFragmentManager(),
                        reLoginDialog, "loginwarning");
                NotificationController nc =
                        NotificationController.getInstance(this);
                if (nc != null) {
                    nc.cancelLoginFailedNotification(
                            reLoginAccountId);
                }
            }
        } else {
            LogUtils.i("AllInOneActivity", "showReLoginDialogWithSameAccount->mReLoginDialog is null,"
                    + "do nothing.");
        }
    }

    /**
     * Requests permissions only when the clone-finished flag is set. The flag is then cleared, so
     * each finished clone triggers one request.
     */
    private void handleClonePreference() {
        boolean isCloneAccountFinished = ClonePreferenceHelper.isCloneAccountFinished(
                false);
        if (isCloneAccountFinished) {
            requestPermissions();
            ClonePreferenceHelper.setCloneAccountFinished(
                    false);
        }
    }

    /**
     * Example: on a foldable in portrait with the tablet layout while a conversation is open, the
     * title is view_conversation. Landscape, a phone layout, or list mode all give app_name.
     */
    private void updateTitle() {
        ViewMode viewMode = emailModule.
                getController().getViewMode();
        final int titleResource;
        if (FoldableScreenHelper.isFoldable() && !HnUtils.isOrientationLandscape(
                this.getResources()) && Utils.shouldUseTabletLayout(getResources()) &&
                viewMode.isConversationMode()) {
            titleResource = R.string.view_conversation;
        } else {
            titleResource = R.string.app_name;
        }
        setTitle(getString(titleResource));
    }

    /*
     * Sets an empty password for the account in AccountManager.
     */
    static void updateAccountManagerPassword(final Context context, final Account account) {
        // The password is cleared only in AccountManager, not in the HostAuth row. All exceptions
        // are swallowed after logging.
        LogUtils.d("AllInOneActivity", "updatePasswordInAccountManage ");
        try {
            // The lookup uses the receive host auth key. When no row exists, the method returns
            // without touching AccountManager.
            HostAuth hostAuth = HostAuth.restoreHostAuthWithId(context,
                    account.hostAuthKeyRecv);
            if (null == hostAuth) {
                return;
            }
            // The AccountManager account is identified by email address plus type, so the type
            // must match the one the account was registered with: exchange accounts use the
            // exchange type, all others the plain email type.
            String accountType = hostAuth.isExchange()
                    ? "com.android.email.exchange"
                    : "com.android.email";
            android.accounts.Account androidAccount = new android.accounts.Account(
                    account.emailAddress, accountType);
            LogUtils.d("AllInOneActivity", "updatePasswordInAccountManage->set empty password in accountmanager.");
            AccountManager am =
                    AccountManager.get(context);
            am.setPassword(androidAccount, "");
        } catch (Exception e) {
            LogUtils.w("AllInOneActivity", "updatePasswordInAccountManage Unknown exception");
        }
    }

    /**
     * Uses request code 101. onRequestPermissionsResult returns early for that code, so these
     * results skip denial handling and the granted callback.
     */
    private void requestPermissions() {
        PermissionUtils.requestPermissions(this,
                PermissionUtils.getRequiredPermissions(),
                101);
    }

    /**
     * When the application is starting up, clears the create and trim-memory flags and records the
     * current time as the start time.
     */
    private void checkStartupStatus() {
        LogUtils.i("AllInOneActivity",
                "checkStartupStatus->");
        if (HnUtils.isStartup()) {
            LogUtils.i("AllInOneActivity",
                    "checkStartupStatus->it is startup;setStartTime;");
            HnUtils.setIsApplicationCreate(false);
            HnUtils.setTrimMemoryComplete(false);
            HnUtils.setStartTime(System.currentTimeMillis());
        }
    }

    /**
     * Remove the Fragments for checking account and displaying check settings progress
     */
    private void removeCheckSettingsFragments() {
        // Both fragments are looked up by tag and removed in one transaction.
        Fragment checkFragment = getFragmentManager().findFragmentByTag(
                "AccountCheckSettingsFragment");
        Fragment progressFragment = getFragmentManager().findFragmentByTag(
                CHECK_SETTINGS_PROGRESS_DIALOG_TAG);
        getFragmentManager().beginTransaction()
                .remove(checkFragment)
                .remove(progressFragment)
                .commit();
    }

    /**
     * Builds a view-folder intent in two steps: it loads the UI account row, then the UI folder
     * row, through the email provider. It returns null if either cursor is null or the folder
     * cursor is empty. An empty account cursor leaves account null but still produces an intent.
     */
    private Intent createConversationIntent(long accountId, long folderId) {
        ContentResolver resolver = this.getContentResolver();
        // Get the com.android.mail.providers.Account object for this account
        com.android.mail.providers.Account account = null;
        Cursor accountCursor = resolver.query(EmailProvider.uiUri(
                "uiaccount", accountId), UIProvider.ACCOUNTS_PROJECTION,
                null, null, null);
        if (accountCursor == null) {
            LogUtils.e("AllInOneActivity", "Null account cursor for mAccountId %d", accountId);
            return null;
        }
        // Each cursor is closed in finally, including on the early return from the empty folder
        // branch.
        try {
            if (accountCursor.moveToFirst()) {
                account = new com.android.mail.providers.Account(accountCursor);
            }
        } finally {
            accountCursor.close();
        }

        // Get the com.android.mail.providers.Folder object from the given folderId
        Folder mailFolder = null;
        Uri folderUri = EmailProvider.uiUri("uifolder",
                folderId);
        Cursor folderCursor = resolver.query(folderUri, UIProvider.FOLDERS_PROJECTION,
                null, null, null);
        if (folderCursor == null) {
            LogUtils.e("AllInOneActivity",
                    "Null folder cursor for account %d, mailbox %d", accountId, folderId);
            return null;
        }
        try {
            if (folderCursor.moveToFirst()) {
                mailFolder = new Folder(folderCursor);
            } else {
                LogUtils.e("AllInOneActivity",
                        "Empty folder cursor for account %d, mailbox %d", accountId, folderId);
                return null;
            }
        } finally {
            folderCursor.close();
        }
        // The intent points at the folder's full URI, so the mail UI opens that mailbox for the
        // given account.
        Intent intent = Utils.createViewFolderIntent(this,
                mailFolder.folderUri.fullUri, account);
        return intent;
    }

    /**
     * Only index 0, the single email tab added by initTabItems, is handled. It puts the module's
     * conversation list into the left column, and other indexes are ignored.
     */
    private void handleBottomItemSelected(int selectedItem) {
        switch (selectedItem) {
            case 0:
                EmailConversationListFragment nextFragment = null;
                if (emailModule != null) {
                    nextFragment = emailModule
                            .getController().getConversationListFragment();
                }
                // The module or its list fragment may not exist yet, in which case the left column
                // is left as it is.
                if (nextFragment == null) {
                    LogUtils.w("AllInOneActivity",
                            "handleBottomItemSeleted case Email nextFragment == null");
                    return;
                }
                fragmentContainer.setLeftFragment(nextFragment, null);
                break;
            default:
        }
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            LogUtils.i("AllInOneActivity", "handleIntent->action:" + intent.getAction());
            // All three outcomes finish this activity: account settings when a default account
            // exists (-1 means none), account setup when MDM policy allows adding one, otherwise a
            // toast.
            if ("com.android.email.activity.setup.EMAIL_SETTING_ENTRY".equals(intent.getAction())) {
                long defaultAccountId = Account.getDefaultAccountId(this);
                if (defaultAccountId != -1) {
                    startActivity(new Intent(this,
                            AccountSettings.class));
                } else if (MdmPolicyManager.getInstance().isAllowToAddAccount()) {
                    AccountSetupFinal.startAccountSetup(this,
                            true);
                } else {
                    HnUtils.showShortToastFromRes(getApplicationContext(),
                            R.string.mdm_prohibits_add_account);
                }
                finish();
                return;
            }
            Uri data = intent.getData();
            // Replaces the activity intent with a conversation view intent, so later getIntent
            // calls see the view-folder intent. onCreate still passes the original intent to
            // showReLoginDialogIfNeeded.
            if (data != null && uriMatcher.match(data) == 1) {
                long mailboxId = IntentUtilities.getMailboxIdFromIntent(intent);
                Mailbox mailbox = Mailbox.restoreMailboxWithId(this,
                        mailboxId);
                // A mailbox id that cannot be restored only logs, and the original intent stays in
                // place.
                if (mailbox == null) {
                    LogUtils.e("AllInOneActivity", "unable to restore mailbox");
                } else {
                    Intent convIntent = createConversationIntent(
                            mailbox.accountKey, mailboxId);
                    if (convIntent != null) {
                        setIntent(convIntent);
                    }
                }
            }
        }
    }

    /**
     * Passes straight to the framework handler, so navigation keys get default handling.
     */
    private boolean handleKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Sends platform back-invocation events into onBackPressed, so both back paths share one
     * decision sequence.
     */
    private void registerBackCallback() {
        backCallback = new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                AllInOneActivity.this.onBackPressed();
            }
        };
        getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                backCallback);
    }

    /**
     * Order matters: tab items must exist before the layout is built from them, and the container
     * wraps the finished layout.
     */
    private void initLayout() {
        FragmentManager fragmentManager = getFragmentManager();

        initTabItems();

        fragmentLayout =
                new AllInOneFragmentLayout(this, tabItems, emailModule);
        fragmentContainer = new AllInOneContainer(this, fragmentLayout, fragmentManager);

        if (null != rootView) {
            rootView.addView(fragmentLayout);
        }

        // The actionable toast row is inflated into rootView, so it sits alongside the fragment
        // layout in the same root.
        getLayoutInflater().inflate(R.layout.actionable_toast_row, rootView);

        updateFragmentLayout();

        // The listener is attached before item 0 is checked, so a selection callback raised by
        // that check reaches handleBottomItemSelected.
        fragmentLayout.setBottomNavListener(this);

        fragmentLayout.checkBottomNavItem(0);
    }

    private void initTabItems() {
        TabItem emailItem = new TabItem("email", R.drawable.ic_email);
        tabItems.add(emailItem);
    }

    /**
     * Passing false asks about the first column and true about the second. onConfigurationChanged
     * uses both to detect a list-only layout.
     */
    public boolean isFragmentLayoutShown(boolean isSecondColumn) {
        return fragmentLayout.isColumnShown(isSecondColumn);
    }

    @Override
    public void onCheckSettingsComplete() {
        LogUtils.i("AllInOneActivity", "onCheckSettingsComplete.");
    }

    @Override
    public void onCheckSettingsProgressDialogCancel() {
        // Cancelling the progress dialog tears down the check fragment as well, which ends the
        // check.
        removeCheckSettingsFragments();
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public void setContainerBackgroundColor(int color) {
        // Before onCreate sets the content view, or when the guide path returns early, rootView is
        // null and the color is ignored.
        if (rootView == null) {
            return;
        }
        rootView.setBackgroundColor(color);
    }

    /**
     * Index 0 is the left column and 1 is the right, the same indexes saved under
     * "selectedContainer".
     */
    public void selectLeftContainer() {
        ((HwFragmentContainer) fragmentContainer).setSelectedContainer(0);
    }

    public void selectRightContainer() {
        ((HwFragmentContainer) fragmentContainer).setSelectedContainer(1);
    }

    /**
     * Returns early for a missing view or conversation, or when the conversation was already the
     * last one animated.
     */
    public void playConversationEnterAnimation(View conversationView, Conversation conversation,
            boolean with) {
        if (conversationView == null || conversation == null) {
            return;
        }
        long folderId = getFolderId();
        long conversationId = conversation.id;
        if (animatedConversationId == conversationId || conversationId != folderId) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(this,
                com.hihonor.email.R.anim.column_enter);
        if (animation != null) {
            // Example: when with is true, the column_enter animation starts 150 ms late; otherwise
            // it starts immediately.
            animation.setStartOffset(with ? 150 : 0);
            conversationView.setAnimation(animation);
        }
        animatedConversationId = conversationId;
    }

    /**
     * In single-column mode, the selection moves to the right column and the layout refreshes
     * before the fragment is replaced. prepareContainerSwitch is skipped when isHandleIntent is
     * true.
     */
    public void switchRightFragment(Fragment oldfragment, String tag, Fragment fragment,
            boolean isHandleIntent) {
        LogUtils.i("AllInOneActivity", "switchRightFragment isHandleIntent:" + isHandleIntent);
        if (((HwFragmentContainer) fragmentContainer).
                getColumnsNumber() == 1) {
            if (!isHandleIntent) {
                fragmentLayout.prepareContainerSwitch();
            }
            ((HwFragmentContainer) fragmentContainer).
                    setSelectedContainer(1);
            ((HwFragmentContainer) fragmentContainer).refreshFragmentLayout();
        }
        // Replacement and the selected-container refresh happen in both single- and multi-column
        // modes.
        fragmentContainer.replaceRightFragment(oldfragment, tag, fragment);
        fragmentContainer.refreshSelectedContainer();
    }

    @Override
    public void onCheckSettingsAborted() {

    }

    @Override
    public void setGrantedHandler(InterPermissionGrantedHandler handler) {
        this.permissionHandler = handler;
    }

    /**
     * The running check fragments are removed first, so the error dialog does not appear over a
     * live progress dialog. The dialog is skipped while the activity is finishing.
     */
    @Override
    public void onCheckSettingsError(int option, int checkResult,
            String reloginProtocolLabel, String loginProtocolLabel,
            String accountName) {
        // Terminate the check in progress
        removeCheckSettingsFragments();
        // Display error dialog
        if (!this.isFinishing()) {
            HnUtils
                    .showFragmentSafely(
                            this.getFragmentManager(),
                            CheckSettingsErrorDialogFragment
                                    .newInstance(option,
                                            checkResult,
                                            reloginProtocolLabel,
                                            loginProtocolLabel,
                                            accountName),
                            CHECK_SETTINGS_ERROR_DIALOG_TAG);
        }
    }

    @Override
    public InterPermissionGrantedHandler getGrantedHandler() {
        return this.permissionHandler;
    }

    public void setColumnWeight(float value) {
        fragmentLayout.setColumnWeight(value);
    }

    /**
     * Exceptions from the framework finish, including BadParcelableException and
     * SecurityException, are logged and swallowed, so callers never see them.
     */
    @Override
    public void finish() {
        try {
            super.finish();
        } catch (BadParcelableException e1) {
            LogUtils.e("AllInOneActivity", "finish->Exception: ", e1);
        } catch (SecurityException e2) {
            LogUtils.e("AllInOneActivity",
                    "finish->Exception: ", e2);
        } catch (Exception e) {
            LogUtils.e("AllInOneActivity",
                    "finish->Unknown Exception: ", e);
        }
    }

    @Override
    public void onCheckSettingsErrorDialogEditSettings() {
        LogUtils.i("AllInOneActivity", "onCheckSettingsErrorDialogEditSettings");
    }

    public long getFolderId() {
        return folderId;
    }

    public EmailModule getEmailModule() {
        return emailModule;
    }

    /**
     * get left layout width from current container.
     *
     * @return left layout width
     */
    public int getLeftLayoutWidth() {
        // Reads the width from the container's left layout view, which is 0 before that view has
        // been laid out.
        return ((HwFragmentContainer) fragmentContainer).getLeftLayout().getWidth();
    }

    /**
     * An accountId of 0 is treated as success. On success, the account and host auths are written
     * and the AccountManager password is cleared; otherwise a login-failed notification is posted
     * for the setup account.
     */
    @Override
    public void onCheckSettingsReloginComplete(int accountId) {
        // Terminate the check in progress
        removeCheckSettingsFragments();

        boolean isResultOk = accountId == 0;
        LogUtils.i("AllInOneActivity",
                "onCheckSettingsReloginComplete->isResultOk=" + isResultOk);
        if (isResultOk) {
            // Relogin success.
            // Update account password if needed.

            EmailAsyncTask.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    saveSettingsAfterEdit();

                    // The account is read from setupDataFragment after saving. A null account
                    // skips the AccountManager step.
                    Account account = setupDataFragment.getAccount();
                    if (account != null) {
                        updateAccountManagerPassword(
                                AllInOneActivity.this, account);
                    }
                }
            });
        } else {
            NotificationController nc =
                    NotificationController.getInstance(this);
            if (nc != null) {
                LogUtils.w("AllInOneActivity",
                        "reportProgress->showLoginFailedNotification, mAccount.mId = "
                                + setupDataFragment.getAccount().id);
                nc.showLoginFailedNotification(
                        setupDataFragment.getAccount().id);
            }
        }
    }

    public int getSelectedContainerIndex() {
        return ((HwFragmentContainer) fragmentContainer)
                .getSelectedContainer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        emailModule.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checked in order: search state, the module's own back handling, and whether this activity is
     * not the task root.
     */
    @Override
    public void onBackPressed() {
        // Leaving search mode does not return, so control falls through to the voice-search and
        // moveTaskToBack steps below.
        if (Utils.isSearchMode() || HiVoiceSearchManagerImpl.getInstance()
                .getIsEnterFromHiVoiceSearch()) {
            Utils.setSearchMode(false);
        } else if (emailModule.handleBackPressed()) {
            LogUtils.d("AllInOneActivity",
                    "onBackPressed->mController ture");
            return;
        } else if (!isTaskRoot()) {
            LogUtils.d("AllInOneActivity",
                    "onBackPressed->isTaskRoot false or search, super.onBackPressed()");
            super.onBackPressed();
            return;
        }
        // When entered from voice search, the flag is cleared and the whole task affinity finishes
        // instead of moving to the back.
        if (HiVoiceSearchManagerImpl.getInstance()
                .getIsEnterFromHiVoiceSearch()) {
            HiVoiceSearchManagerImpl.getInstance()
                    .setIsEnterFromHiVoiceSearch(false);
            finishAffinity();
            return;
        }
        // Moving the task to the back keeps the activity alive. Only if the platform refuses does
        // normal back handling finish it.
        if (!moveTaskToBack(false)) {
            LogUtils.d("AllInOneActivity",
                    "onBackPressed->moveTaskToBack false, super.onBackPressed()");
            super.onBackPressed();
        }
    }

    @Override
    public void onBottemNavItemReselected(MenuItem paramMenuItem,
            int paramInt) {

    }

    @Override
    public void onBottemNavItemSelected(MenuItem paramMenuItem, int selectedItem) {
        handleBottomItemSelected(selectedItem);
    }

    @Override
    public void onBottemNavItemUnselected(MenuItem paramMenuItem,
            int paramInt) {

    }

    /**
     * Ignored once the activity is finishing or destroyed, and skipped when onCreate did not build
     * the layout or module.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isFinishing() || isDestroyed()) {
            LogUtils.w("AllInOneActivity",
                    "onConfigurationChanged activity is already finished");
            return;
        }

        if (fragmentLayout != null && emailModule != null) {
            // Refreshes the layout only when the first column shows and the second does not, then
            // reapplies the fragment layout adaptation in every case.
            if (isFragmentLayoutShown(false) && !isFragmentLayoutShown(true)) {
                fragmentLayout.refreshFragmentLayout();
            }

            updateFragmentLayout();

            emailModule.handleConfigurationChanged(newConfig);
        } else {
            LogUtils.w("AllInOneActivity",
                    "onConfigurationChanged mAllInOneFragmentLayout or mEmailModule is null");
        }
    }

    @Override
    protected void onCreate(Bundle savedState) {
        // Startup bookkeeping and the back callback are set up before super.onCreate runs.
        checkStartupStatus();
        EmailProvider.setInitialized(false);

        registerBackCallback();

        super.onCreate(savedState);
        // A first-enter value of 1 opens the guide activity and finishes, so emailModule stays
        // null and onResume finishes too.
        if (Preferences.getInstance(this).getFirstEnter() == 1) {
            startActivity(new Intent(this, ChatGuideActivity.class));
            finish();
            return;
        }
        NotchAdapterUtils.adaptNotchScreenCommon(this);
        CurvedSideAdaptUtils.setCurvedSideMode(getWindow());
        setContentView(R.layout.all_in_one_layout);
        rootView = findViewById(R.id.all_in_one_root_view);
        NotchAdapterUtils.adaptNotchScreen(this, rootView);

        // Any failure while handling the intent, building the module and layout, or restoring
        // state finishes the activity after logging.
        try {
            Intent intent = getIntent();
            handleIntent(intent);
            // The module must exist before initLayout, because AllInOneFragmentLayout is built
            // with it.
            emailModule = new EmailModule(this);

            initLayout();

            emailModule.onCreate(savedState);
            // On recreation, reattaches the retained setup fragment by tag. Only in single-column
            // mode is a saved right-column selection reapplied.
            if (savedState != null) {
                Fragment dataFragment = getFragmentManager().findFragmentByTag("setupData");
                if (dataFragment instanceof SetupDataFragment) {
                    setupDataFragment = (SetupDataFragment) dataFragment;
                } else {
                    LogUtils.w("AllInOneActivity",
                            "onCreate fragment not expect");
                }
                if (((HwFragmentContainer) fragmentContainer).
                        getColumnsNumber() == 1) {
                    int selected = savedState.getInt(
                            "selectedContainer", 0);
                    if (selected == 1) {
                        switchToRightContainer();
                    }
                }
            }
            showReLoginDialogIfNeeded(intent);
        } catch (BadParcelableException e1) {
            LogUtils.e("AllInOneActivity",
                    "onCreate->getBooleanExtra, BadParcelableException ", e1);
            finish();
        } catch (RuntimeException e2) {
            LogUtils.e("AllInOneActivity", "onCreate->RuntimeException: ", e2);
            finish();
        } catch (Exception e) {
            LogUtils.e("AllInOneActivity",
                    "onCreate Unkown exception");
            finish();
        }
    }

    /**
     * The back callback is unregistered before super.onDestroy. A dialog still showing is
     * dismissed and its reference cleared.
     */
    @Override
    protected void onDestroy() {
        if (backCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
        }
        super.onDestroy();

        if (emailModule != null) {
            emailModule.handleDestroy();
        }

        if (reLoginDialog != null) {
            Dialog dialog = reLoginDialog.getDialog();
            if (dialog != null && dialog.isShowing()) {
                LogUtils.i("AllInOneActivity", "onDestroy dismiss dialog");
                dialog.dismiss();
            }
            reLoginDialog = null;
        }

    }

    /**
     * In a phone layout, navigation keys go through handleKeyUp, which calls the same
     * super.onKeyUp as every other key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!Utils.shouldUseTabletLayout(getResources()) && isNavigationKey(keyCode)) {
            return handleKeyUp( keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode,
            Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        if (isFinishing() || isDestroyed()) {
            LogUtils.w("AllInOneActivity",
                    "onMultiWindowModeChanged activity is already finished");
            return;
        }

        if (null != emailModule) {
            emailModule.handleConfigurationChanged(newConfig);
        }

    }

    /**
     * The same id shown again reuses the current dialog, and a different id rebuilds it. Failures
     * reading the extras are logged and ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.i("AllInOneActivity", "onNewIntent");
        super.onNewIntent(intent);

        if (intent != null) {
            try {
                boolean isRelogin = intent.getBooleanExtra(
                        "relogin_tag", false);
                if (isRelogin) {
                    long accountId = intent.getLongExtra(
                            "relogin.account_id", -1);
                    if (reLoginAccountId == accountId) {
                        // Show ReLogin dialog with the same accountId
                        showReLoginDialogWithSameAccount();
                    } else {
                        // Change login accountId.
                        // should dismiss old dialog and reshow a new ReLoginDialog with new account id
                        showReLoginDialogWithChangeAccount(accountId);

                    }
                }
            } catch (BadParcelableException e1) {
                LogUtils.e("AllInOneActivity",
                        "onNewIntent->getBooleanExtra, BadParcelableException ", e1);
            } catch (RuntimeException e2) {
                LogUtils.e("AllInOneActivity",
                        "onNewIntent->RuntimeException: ", e2);
            } catch (Exception e) {
                LogUtils.e("AllInOneActivity",
                        "onNewIntent Unkown exception");
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        LogUtils.i("AllInOneActivity",
                "onRequestPermissionsResult requestCode " + requestCode);
        // Returns early for empty results and for code 101, the code used by requestPermissions.
        if (grantResults == null || grantResults.length <= 0
                || requestCode == 101) {
            return;
        }
        String[] permissionsTmp = permissions;
        // For code 201 without READ_MEDIA_VIDEO, denial is judged against the media image
        // permission set rather than the permissions passed in.
        if (requestCode == 201
                && !PermissionUtils.hasPermission("android.permission.READ_MEDIA_VIDEO", this)) {
            permissionsTmp = PermissionUtils.getMediaImagePermissions();
        }
        // When denial handling reports it handled the result, the granted callback and the
        // follow-up below are skipped.
        if (PermissionUtils.handleDeniedPermissions(this,
                permissionsTmp, grantResults)) {
            return;
        }
        PermissionUtils.onPermissionsGranted(  requestCode, this);
        // For code 300 with the first permission granted (0 is PERMISSION_GRANTED), the invite
        // view's custom part shows its delete dialog if both views exist.
        if (requestCode == 300 && grantResults[0] == 0) {
            MessageInviteView inviteView = (MessageInviteView) findViewById(
                    R.id.conversation_message_invite_layout);
            if (inviteView != null) {
                HnCustMessageInviteView custInviteView = inviteView.getCustInviteView();
                if (custInviteView != null) {
                    custInviteView.showDeleteDialog();
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Relies on emailModule having been created in onCreate.
        emailModule.onRestoreState(savedInstanceState);
    }

    /**
     * A null emailModule means onCreate did not finish creating it. super.onResume is still called
     * first, because the framework requires it, and then the activity finishes.
     */
    @Override
    protected void onResume() {
        if (emailModule == null) {
            super.onResume();
            LogUtils.w("AllInOneActivity",
                    "onResume mEmailModule is null, finish");
            finish();
            return;
        }
        // update actionbar title according to viewmode
        updateTitle();
        // The title and clone preference are handled before super.onResume, and the layout and
        // chat controller resume after it.
        handleClonePreference();

        super.onResume();
        fragmentLayout.onActivityResume();
        emailModule.getController().onChatResume();
    }

    /**
     * Returns without saving anything when the layout was never built. Otherwise it stores the
     * selected column that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (fragmentContainer == null) {
            return;
        }
        outState.putInt("selectedContainer", fragmentContainer
                .getSelectedContainer());
        super.onSaveInstanceState(outState);
        emailModule.getController().onSaveInstanceState(outState);
    }

    @Override
    public SetupDataFragment getSetupData() {
        return setupDataFragment;
    }

    @Override
    public void onCheckSettingsSecurityRequired(String checkMode) {
        LogUtils.i("AllInOneActivity", "onCheckSettingsSecurityRequired.");
    }

    /**
     * Selects the right container and refreshes the layout
     */
    public void switchToRightContainer() {
        // In single-column mode, prepares the switch, selects the right column and refreshes the
        // layout. With two columns, it only changes the selection.
        if (((HwFragmentContainer) fragmentContainer).
                getColumnsNumber() == 1) {
            fragmentLayout.prepareContainerSwitch();

            ((HwFragmentContainer) fragmentContainer).
                    setSelectedContainer(1);

            fragmentLayout
                    .refreshFragmentLayout();
        } else {
            ((HwFragmentContainer) fragmentContainer)
                    .setSelectedContainer(1);
        }
        fragmentContainer.refreshSelectedContainer();
    }

    @Override
    public void onCheckSettingsErrorDialogEditCertificate() {
        LogUtils.i("AllInOneActivity", "onCheckSettingsErrorDialogEditCertificate");
    }

    @Override
    public void onAutoDiscoverComplete(int mResult) {
        LogUtils.i("AllInOneActivity",
                "onAutoDiscoverComplete->do nothing. -easautodiscover-");
    }

    /**
     * Selects the left container and refreshes the layout
     */
    public void switchToLeftContainer() {
        ((HwFragmentContainer) fragmentContainer)
                .setSelectedContainer(0);
        // Unlike the right-column switch, the left column is selected before the column check, so
        // it is selected in every mode.
        if (((HwFragmentContainer) fragmentContainer)
                .getColumnsNumber() == 1) {
            fragmentLayout.prepareContainerSwitch();
            ((HwFragmentContainer) fragmentContainer)
                    .refreshFragmentLayout();
        }
        // Both switch methods end with the container refresh, so the selection change is applied
        // whatever the column count.
        fragmentContainer.refreshSelectedContainer();
    }
}
