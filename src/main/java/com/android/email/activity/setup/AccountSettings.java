/*
 * Shows the mail settings as a single-pane PreferenceActivity header list: an optional app-info
 * row and splitter, then general, VIP, an optional view-mode row, an account category, one row per
 * account and an add-account row. onCreate first sends special launches elsewhere (account-manager
 * action, folder extra, no-account extra). Account rows are loaded off the main thread by
 * LoadAccountListTask into mHeaders, and invalidateHeaders makes onBuildHeaders rebuild the shared
 * list that HeaderAdapter draws. An observer active from onResume to onPause reloads rows on
 * account changes. The view-mode choice stays in memory until onPause writes it to Preferences.
 */
package com.android.email.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.android.email.Preferences;
import com.android.email.provider.EmailProvider;
import com.android.email.provider.Utilities;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Policy;
import com.android.emailcommon.service.ServiceProxy;
import com.android.emailcommon.utility.IntentUtilities;
import com.android.emailcommon.utility.Utility;
import com.android.mail.providers.Folder;
import com.android.mail.ui.PanelPaddingController;
import com.android.mail.utils.CurvedSideAdaptUtils;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.Utils;
import com.hihonor.android.widget.ActionBarEx;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.widget.card.HnCardGroupCallback;
import com.hihonor.android.widget.card.HnListInterfaceColorCallback;
import com.hihonor.email.R;
import com.hihonor.email.activity.vip.VipListActivity;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.SafeBundle;
import com.hihonor.emailcommon.utility.SafeIntent;
import com.hihonor.emailmdm.MdmPolicyManager;
import com.hihonor.mail.utils.ListViewHelper;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Activity listing the general settings, the VIP contacts and the configured accounts.
 */
public class AccountSettings extends PreferenceActivity {
    private static final String TAG = "AccountSettings";

    public static final Object LOCK = new Object();

    /** Key codes we'll use to identify the entries */
    private static final long HEADER_ID_ALL_ACCOUNTS = 0;
    /**
     * These negative ids mark the fixed rows. onHeaderClick, isEnabled, getCardGroupId and getView
     * compare a header's id against them to choose behaviour and layout. Id 0 above is shared by
     * the titled category row and the untitled splitter row, and getView tells the two apart by
     * whether the title is null.
     */
    private static final long HEADER_ID_APP_INFO = -10;
    private static final long HEADER_ID_ADD_ACCOUNT = -20;
    private static final long HEADER_VIEW_MODE = -30;

    /**
     * Only the presence of this extra is tested, never its value. Together with the permission
     * check it adds the app-info row, sets the app-name toolbar title, and lets a settings launch
     * with no account stay on this screen.
     */
    private static final String FLAG_FROM_SETTINGS = "FLAG_FROM_SETTINGS";
    private static final String ACTION_EXTRA_APP_SETTINGS = "com.android.settings.action.EXTRA_APP_SETTINGS";
    /**
     * Bundle key used to save mSetupDataFragment in onSaveInstanceState and to read it back in
     * onCreate when the activity is recreated.
     */
    private static final String SETUP_DATA_KEY = "com.android.email.setupdata";

    private Header mGeneralHeader;
    private Header mVipHeader;
    private Header mAllAccountsHeader;
    private Header mAddAccountHeader;
    /**
     * Package-private. Its title and summary start empty and are filled by GetAppInfoResourceTask.
     * onBuildHeaders uses those empty fields to decide whether to fetch them.
     */
    Header mAppInfoHeader;

    private Header mSplitterHeader;
    private Header mViewModeHeader;
    /**
     * The view-mode choice kept in memory. It is seeded from Preferences in onCreate and changed
     * by EmailViewModeFragment. onPause writes it back and sends a notification only when it
     * differs from the stored value.
     */
    private boolean mConversationMode;

    /**
     * Static, so one resolved action is shared by every instance. initAccountManagerAction fills
     * it only while it is null, and setAccountManagerAction may replace it at any time.
     */
    private static String sAccountManagerAction = null;

    // Async Tasks
    private LoadAccountListTask mLoadAccountListTask;
    private GetAccountIdFromAccountTask mGetAccountIdFromAccountTask;
    private GetAppInfoResourceTask mGetAppInfoResourceTask;

    /**
     * This is the list object the superclass passes to onBuildHeaders. HeaderAdapter is built over
     * it, so refilling it in place changes what the adapter shows.
     */
    private List<Header> mHeaderList;
    private HeaderAdapter mHeaderAdapter;
    /**
     * Single-thread pool created by the first updateAccounts call, so account loads run one after
     * another. It is shut down and cleared in onDestroy.
     */
    private ThreadPoolExecutor mExecutor;
    private ListView mListView;

    /**
     * Reloads the account list whenever the accounts change.
     */
    private ContentObserver mAccountObserver;

    /** Optionally exclude one account from the list */
    long mExcludedHeaderId = -1;

    /** Reference to built header list used for header list onClick */
    Header[] mHeaders;

    /**
     * Account id requested by the launching intent; cleared once its header has been listed.
     */
    long mPendingAccountId;
    /**
     * Saved under SETUP_DATA_KEY and restored only when the activity is recreated.
     */
    private SetupDataFragment mSetupDataFragment;

    private Preferences mPreferences;

    /**
     * Set in onCreate only for the system settings action when no default account exists and the
     * launch is permitted. LoadAccountListTask.onPostExecute checks it so an empty account list
     * does not close the screen.
     */
    private boolean mFromSettings = false;

    /**
     * Created in setupHeaderAdapter. It stays null when there were no headers, so
     * onConfigurationChanged checks it before use.
     */
    private PanelPaddingController panelPaddingController;
    private HwToolbar mToolbar;

    /**
     * Sets up the list view with a new {@link HeaderAdapter} for {@link #mHeaderList}
     * when there are headers to show.
     */
    private void setupHeaderAdapter() {
        // mHeaderList is set by onBuildHeaders, which the superclass runs inside super.onCreate,
        // so this call must come after that. When no headers were built, the superclass's own list
        // setup is left untouched.
        if (mHeaderList != null && mHeaderList.size() > 0) {
            updateListViewLayout();
            ListViewHelper.setupListView(this, mListView);
            // This adapter replaces the superclass's header adapter. Its add-account flag starts
            // as true, and updateMdmPolicyState in the following onResume corrects it if the
            // policy forbids adding accounts.
            setListAdapter(mHeaderAdapter = new HeaderAdapter(this, mHeaderList));
            panelPaddingController = new PanelPaddingController(this);
            panelPaddingController.attachListView(getListView());
            // On a secondary display the pressed-row highlight is replaced by a transparent
            // drawable.
            if (!Utils.isPrimaryDisplay(getApplicationContext())) {
                mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            }
            HwScrollbarView scrollBar = findViewById(R.id.hwscrollbar_view);
            ListViewHelper.bindScrollbar(this, mListView, scrollBar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Observe changes to accounts (add/remove/change)

        getContentResolver().registerContentObserver(Account.getUiUri(), true, mAccountObserver);

        // Runs before the reload so that a policy change made while the screen was hidden updates
        // the add-account row at once.
        updateMdmPolicyState();
        // Reload account descriptions now
        updateAccounts();
    }

    @Override
    public void onPause() {
        super.onPause();
        getContentResolver().unregisterContentObserver(mAccountObserver);

        // Persists and broadcasts only a real change, so opening and closing the screen without a
        // change sends nothing. The notify URI lets the provider's observers refresh for the new
        // mode.
        if (mConversationMode != mPreferences.isConversationChatMode()) {
            EmailBigDataReport.reportChatMode(mConversationMode);
            mPreferences.setConversationChatMode(mConversationMode);
            getContentResolver().notifyChange(EmailProvider.getNotifyUri(), null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SETUP_DATA_KEY, mSetupDataFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling the pending tasks stops their results from being applied to a destroyed
        // activity. Both onPostExecute methods check isCancelled before doing anything.
        Utility.cancelTask(mGetAccountIdFromAccountTask);
        mGetAccountIdFromAccountTask = null;
        Utility.cancelTask(mLoadAccountListTask);
        mLoadAccountListTask = null;

        if (mExecutor != null) {
            // shutdownNow also interrupts a load that is already running. The executor is nulled
            // so that a later updateAccounts call would create a new one.
            mExecutor.shutdownNow();
            mExecutor = null;
        }
        LogUtils.d(TAG, "onDestroy");
    }

    /**
     * Reads the superclass's no-headers extra. Unparcelling a malformed extras bundle can throw;
     * the error is then logged and false is returned, so a bad intent falls back to the normal
     * header list.
     */
    private boolean isNoHeadersExtra(Intent intent) {
        boolean bNoHeaders = false;
        if (intent != null) {
            String excMsg = "isExtraNoHeaders, Unkown exception";
            try {
                bNoHeaders = intent.getBooleanExtra(EXTRA_NO_HEADERS, false);
                return bNoHeaders;
            } catch (BadParcelableException e) {
                excMsg = "isExtraNoHeaders -> BadParcelableException: " + e.getMessage();
            } catch (RuntimeException e) {
                excMsg = "isExtraNoHeaders, RuntimeException " + e.toString();
            } catch (Exception e) {
                // logged below with the generic message
            }
            LogUtils.e(TAG, excMsg);
        }
        return bNoHeaders;
    }

    /**
     * Returns true only when the application context exists and holds the named permission.
     * onCreate and onBuildHeaders require it, together with FLAG_FROM_SETTINGS, before enabling
     * the settings-launched behaviour.
     */
    private boolean hasExternalAppSettingsPermission() {
        Context context = getApplicationContext();
        if (context != null) {
            int isPermitted = context.checkSelfPermission(
                    "com.hihonor.permission.external_app_settings.USE_COMPONENT");
            if (PackageManager.PERMISSION_GRANTED == isPermitted) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String excMsg;
        LogUtils.d(TAG, "onCreate ");
        // The theme is set before super.onCreate so that the superclass inflates its views with
        // it.
        setTheme(R.style.base_activity_theme);
        Intent i = getIntent();
        mPreferences = Preferences.getInstance(getBaseContext());
        mConversationMode = mPreferences.isConversationChatMode();
        excMsg = "onCreate, Unkown exception";
        try {
            // The saved state goes to the superclass only in no-headers mode. Otherwise null is
            // passed, so the superclass runs onBuildHeaders from scratch instead of restoring a
            // saved header list, which keeps mHeaderList set for setupHeaderAdapter.
            if (isNoHeadersExtra(i)) {
                super.onCreate(savedInstanceState);
            } else {
                super.onCreate(null);
            }
            NotchAdapterUtils.adaptNotchScreenCommon(this);
            CurvedSideAdaptUtils.setCurvedSideMode(getWindow());
            Utils.setSystemBarColors(this);
            setContentView(R.layout.preference_activity_notch);
            setupToolbar();
            if (i != null) {
                String pkgName = i.getStringExtra("packageName");
                LogUtils.d(TAG, "onCreate->pkgName:" + pkgName);
                boolean isDeviceOwner = hasExternalAppSettingsPermission();
                // A launch by the system's extra-app-settings action when no account exists
                // (default id -1). If either the settings flag or the permission is missing, the
                // user is sent to add-account and this screen closes. If both are present, the
                // screen stays and shows the app-info row.
                if (ACTION_EXTRA_APP_SETTINGS.equals(i.getAction())
                        && (Account.getDefaultAccountId(this) == -1L)) {
                    if (!i.hasExtra(FLAG_FROM_SETTINGS) || !isDeviceOwner) {
                        AccountSetupFinal.startAddAccount(this, true);
                        finish();
                        return;
                    }
                    mFromSettings = true;
                }
                // Intent routing runs only on a fresh start. After recreation nothing is
                // relaunched, and only the setup data is restored.
                if (savedInstanceState == null) {
                    // This is not the result of an orientation change, so proceed as normal
                    initAccountManagerAction();
                    // This action carries a platform account. Its local id is looked up in the
                    // background, and onPostExecute then marks it pending and rebuilds the
                    // headers.
                    if (sAccountManagerAction.equals(i.getAction())) {
                        mGetAccountIdFromAccountTask =
                                (GetAccountIdFromAccountTask) new GetAccountIdFromAccountTask().executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR, i);
                    } else if (i.hasExtra("extra_folder")) {
                        // account parameter is wrong and it has folder parameter. We assume this
                        // intent is targeted for folder settings.
                        launchMailboxSettings(i);
                        // launchMailboxSettings always finishes this activity, so the header list
                        // is never set up on this path.
                        return;
                    } else if (i.hasExtra("AccountSettings.no_account")) {
                        // email setup
                        AccountSetupFinal.startAccountSetup(this, false);
                        finish();
                        return;
                    } else {
                        // The account id from the intent is only remembered as pending.
                        // onBuildHeaders clears it once a matching account row is listed.
                        long id = IntentUtilities.getAccountIdFromIntent(i);
                        mPendingAccountId = id;
                    }
                } else {
                    mSetupDataFragment = savedInstanceState.getParcelable(SETUP_DATA_KEY);
                }
                // Applies a title passed through onBuildStartFragmentIntent, if the intent carries
                // one.
                applyTitleFromIntent(i);
            }
            // add account observer listener
            Utils.updateFullscreenFlag(this);
            // The observer has to exist before the first onResume registers it; every early return
            // above this point also finishes the activity.
            initAccountObserver();
            setupHeaderAdapter();
            return;
        } catch (BadParcelableException e) {
            excMsg = "onCreate -> BadParcelableException: " + e.getMessage();
        } catch (IllegalArgumentException e) {
            LogUtils.i(TAG, "onCreate->IllegalArgumentException: " + e.getMessage());
            finish();
            return;
        } catch (RuntimeException e) {
            excMsg = "onCreate, RuntimeException " + e.toString();
        } catch (Exception e) {
            // logged below with the generic message
        }
        LogUtils.e(TAG, excMsg);
        finish();
    }

    private void applyTitleFromIntent(Intent intent) {
        // Reads the title extra through SafeIntent; a missing extra keeps the toolbar title chosen
        // in setupToolbar.
        String title = SafeIntent.getStringExtra(intent, "AccountSettings.title");
        if (title != null) {
            setTitle(title);
        }
    }

    private void initAccountObserver() {
        // Bound to the main-thread handler, so onChange, and therefore updateAccounts, runs on the
        // main thread, where AsyncTask execution has to start.
        mAccountObserver = new ContentObserver(Utility.getMainThreadHandler()) {
            @Override
            public void onChange(boolean selfChange) {
                updateAccounts();
            }
        };
    }

    private void initAccountManagerAction() {
        // Resolved lazily from a string resource through ServiceProxy, and only once for the whole
        // process unless setAccountManagerAction changes it.
        if (sAccountManagerAction == null) {
            String instring = getString(R.string.intent_account_manager_entry);
            setAccountManagerAction(ServiceProxy.getIntentAction(instring));
        }
    }

    /**
     * Starts adding a new account unless the MDM policy forbids it.
     */
    private void addNewAccount() {
        LogUtils.d(TAG, "onAddNewAccount");
        // if mdm policy doesn't allow adding account, show error dialog.
        if (!MdmPolicyManager.getInstance().isAllowToAddAccount()) {
            HnUtils.showShortToastFromRes(this, R.string.mdm_prohibits_add_account);
            if (mHeaderAdapter != null) {
                mHeaderAdapter.setAddAccountAllowed(false);
                mHeaderAdapter.notifyDataSetChanged();
            }
            return;
        }
        AccountSetupFinal.startAddAccount(this, true);
        EmailBigDataReport.reportFormatted(1049, "");
    }

    /**
     * Set the string to represent the broadcast intent that will open up a device specific
     * account manager pane.
     */
    public static void setAccountManagerAction(String action) {
        sAccountManagerAction = action;
    }

    /**
     * Async task that loads the header list and sets the adapter.
     */
    class LoadAccountListTask extends AsyncTask<Long, Void, Object[]> {
        /**
         * Used only to read resources for the default-account label.
         */
        private final Context mContext;

        public LoadAccountListTask(final Context context) {
            mContext = context;
        }

        @Override
        protected Object[] doInBackground(Long... params) {
            // The id of the account to leave out, or -1 when none is excluded.
            final long excludeAccountId = params[0];
            Header[] headers = null;
            // All host-auth rows are read once and matched to each account by key in memory,
            // instead of one query per account.
            final ArrayList<HostAuth> hal = HostAuth.loadAll(AccountSettings.this);

            Cursor c = null;
            boolean excludeAccountFound = false;
            try {
                final long defaultAccountId = Account.getDefaultAccountId(AccountSettings.this);
                c = getContentResolver()
                        .query(Account.CONTENT_URI, Account.PROJECTION, null, null, null);
                if (c == null) {
                    return null;
                }

                // The array is sized to the whole cursor. A skipped excluded account leaves a null
                // slot at the end; for example, three accounts with one excluded give [a, b,
                // null]. onBuildHeaders skips null entries.
                headers = new Header[c.getCount()];

                int index = 0;
                while (c.moveToNext()) {
                    // Checked on every row. A null result makes onPostExecute return without
                    // touching the headers.
                    if (isCancelled()) {
                        LogUtils.i(TAG, "LoadAccountListTask->current task is cancelled");
                        c.close();
                        return null;
                    }

                    final Account account = new Account();
                    account.restore(c);
                    account.hostAuthRecv = HostAuth.findById(hal, account.hostAuthKeyRecv);
                    account.hostAuthSend = HostAuth.findById(hal, account.hostAuthKeySend);
                    final long accountId = c.getLong(0/*Account.ID_PROJECTION_COLUMN*/);
                    if (accountId == excludeAccountId) {
                        excludeAccountFound = true;
                        continue;
                    }
                    final String summary = c.getString(1/*Account.DISPLAY_NAME_PROJECTION_COLUMN*/);
                    final String email = c.getString(2/*Account.EMAIL_ADDRESS_PROJECTION_COLUMN*/);
                    // Only the default account's summary gets the bracketed default label, built
                    // around its address.
                    boolean accountIsDefault = (accountId == defaultAccountId);
                    Header header = new Header();
                    header.id = accountId;
                    header.title = summary;
                    String detailedName = Utils.wrapInBidiEmbedding(email);
                    if (accountIsDefault) {
                        detailedName = mContext.getResources()
                                .getString(R.string.account_settings_default_label_in_brackets,
                                detailedName);
                    }
                    header.summary = detailedName;
                    header.intent = buildAccountIntent(accountId, email, defaultAccountId, account);
                    // policy key column of the account projection
                    long policyKey = c.getLong(16);
                    // A positive policy key is stored in the header extras. onHeaderClick later
                    // uses it to block opening the account while its policy is not valid and there
                    // is no network.
                    if (policyKey > 0) {
                        LogUtils.d(TAG, "LoadAccountListTask->policyKey is validate, need be checked");
                        Bundle bundle = new Bundle();
                        bundle.putLong("policyKey", policyKey);
                        header.extras = bundle;
                    }
                    headers[index++] = header;
                }

                return new Object[] {
                        headers,
                        excludeAccountFound
                };
            } catch (BadParcelableException ex) {
                LogUtils.w(TAG, "doInBackground -> BadParcelableException: ", ex);
            } catch (RuntimeException ex) {
                LogUtils.w(TAG, "doInBackground->ex:", ex);
            } catch(Exception ex){
                LogUtils.w(TAG, "doInBackground -> Exception: ", ex);
            } finally{
                if (c != null) c.close();
            }
            return new Object[] {
                    headers,
                    excludeAccountFound
            };
        }

        @Override
        protected void onPostExecute(Object[] results) {
            // A null result comes from a null cursor or a cancelled load; the current headers are
            // then kept.
            if (isCancelled() || results == null) {
                return;
            }
            Header[] headers = (Header[])results[0];
            boolean excludedAccountFound = (boolean)results[1];

            // An empty result closes the screen, except on a settings launch with no account,
            // where the fixed rows stay visible and the old account rows are not replaced.
            if (headers == null || headers.length == 0) {
                LogUtils.i(TAG, "LoadAccountListTask->onPostExecute-> headers ==0 or is null, no account, finish !");
                if (null != AccountSettings.this) {
                    if(!mFromSettings){
                        finish();
                    }
                }
                return;
            }

            // Storing the rows and invalidating makes the superclass call onBuildHeaders again,
            // which merges them with the fixed rows.
            mHeaders = headers;
            invalidateHeaders();
            // If the excluded account no longer exists, the exclusion is dropped so it cannot hide
            // an account later.
            if (!excludedAccountFound) {
                mExcludedHeaderId = -1L;
            }

        }
    }

    final void updateAccounts() {
        LogUtils.d(TAG, "updateAccounts ");
        // hasHeaders is false while the superclass hides its header list, and then no account list
        // is loaded.
        if (hasHeaders()) {
            // Any earlier load is cancelled first, so only the newest result reaches
            // onPostExecute.
            Utility.cancelTask(mLoadAccountListTask);

            // Make sure that the Executor is only one thread.
            if(mExecutor == null) {
                mExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(1);
            }

            // The current exclusion id is passed as the task's only parameter.
            mLoadAccountListTask = (LoadAccountListTask) new LoadAccountListTask(this)
                    .executeOnExecutor(mExecutor, mExcludedHeaderId);
        }
    }

    /**
     * Return an {@link Intent} for the {@link AccountSettingsDetailsActivity} showing the
     * settings of the given account.
     * @param accountId Account ID
     * @param accountName Account Name
     * @param defaultAccountId Default Account ID
     * @param account Account
     * @return Intent
     */
    final Intent buildAccountIntent(final long accountId, final String accountName,
            final long defaultAccountId, final Account account) {

        final Intent intent = new Intent();
        intent.setClass(this, AccountSettingsDetailsActivity.class);

        final Bundle args = AccountSettingsFragment
                .createArguments(accountId, accountName, defaultAccountId, account);
        // Account rows pass 2 under this key and the general row passes 1, so the target activity
        // receives the kind of screen in this extra.
        intent.putExtra("Start_Fragment", 2);
        intent.putExtras(args);

        return intent;
    }

    /**
     * Utility to create an Intent for this Activity, bypassing the Account List - it's used for
     * direct editing.
     *
     * @param context Caller
     * @param accountId Account ID
     * @param forAccount optional value of the "for account" extra
     * @param forAccountReason optional value of the "for account reason" extra
     * @param accountName optional account name
     * @return Intent
     */
    public static Intent createAccountSettingsIntent(final Context context, final long accountId,
            final String forAccount, final String forAccountReason, final String accountName) {

        final Uri.Builder builder = IntentUtilities
                .createActivityIntentUrlBuilder("settings");
        // The account id is carried in the settings URI. The fallback branch of onCreate reads it
        // back through IntentUtilities.getAccountIdFromIntent. Each optional extra below is added
        // only when it is non-null.
        IntentUtilities.setAccountId(builder, accountId);
        final Intent i = new Intent(Intent.ACTION_EDIT, builder.build());

        i.setClass(context, AccountSettings.class);
        if (forAccount != null) {
            i.putExtra("AccountSettings.for_account", forAccount);
        }
        if (forAccountReason != null) {
            i.putExtra("AccountSettings.for_account_reason", forAccountReason);
        }
        if (accountName != null) {
            i.putExtra("AccountSettings.account_name", accountName);
        }

        return i;
    }

    /**
     * Opens the settings of the mailbox given by the folder extra.
     */
    private void launchMailboxSettings(final Intent intent) {
        final Folder folder = (Folder) intent.getParcelableExtra("extra_folder");
        if (folder == null) {
            finish();
            return;
        }
        // The second path segment of the folder's full URI is parsed as the mailbox id, with -1 as
        // the fallback. A URI with fewer than two segments throws here; onCreate catches that,
        // logs it and finishes.
        final long mailboxId = HnUtils.parseLongOrDefault(folder.folderUri.fullUri.getPathSegments().get(1), -1L);
        LogUtils.d(TAG, "launchMailboxSettings->mailboxId= " + mailboxId);
        MailboxSettings.start(this, mailboxId);

        // finish this activity since we don't have anything
        // to display.
        finish();
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // The rows are rebuilt from scratch on every call, in this order: app info and splitter,
        // general, VIP, optional view mode, account category, account rows, and add account last.
        target.clear();
        final long defaultAccountId = Account.getDefaultAccountId(this);
        final boolean isDeviceOwner = hasExternalAppSettingsPermission();
        if (getIntent() != null && getIntent().hasExtra(FLAG_FROM_SETTINGS) && isDeviceOwner) {
            target.add(getAppInfoHeader());
            target.add(getSplitterHeader());
            // The app-info text is fetched only while both fields are empty. Once the task fills
            // them and invalidates, this method runs again without fetching. If the fetch returns
            // nothing, the next rebuild tries again.
            if (TextUtils.isEmpty(mAppInfoHeader.title) && TextUtils.isEmpty(mAppInfoHeader.summary)) {
               loadAppInfoResource();
            }
        }

        // With no default account (-1), the general, VIP, view-mode and category rows are left
        // out.
        if (defaultAccountId != -1) {
            target.add(getGeneralHeader());
            target.add(getVipHeader());
            if (HnUtility.isChatModeEnabled()) {
                target.add(getViewModeHeader());
            }
            target.add(getAllAccountsHeader());
        }
        if (mHeaders != null) {
            for (final Header header : mHeaders) {
                // Null slots and undefined ids are skipped, and so is the excluded account.
                // Listing the pending account clears the pending id.
                if (header != null && header.id != -1
                        && header.id != mExcludedHeaderId) {
                    target.add(header);
                    if (header.id == mPendingAccountId) {
                        mPendingAccountId = -1;
                    }
                }
            }
        }
        target.add(getAddAccountHeader());
        // Keeps the superclass's list, which setupHeaderAdapter and HeaderAdapter share.
        mHeaderList = target;
    }

    @Override
    public boolean onIsMultiPane() {

        // The screen is always single-pane, so header clicks start new screens instead of showing
        // a fragment beside the list.
        return false;
    }

    @Override
    public boolean isMultiPane() {

        return false;
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these two fragment classes may be started by name through this activity. The
        // superclass refuses any other name.
        if (AccountSettingsFragment.class.getName().equals(fragmentName)
                || GeneralPreferences.class.getName().equals(fragmentName)) {
            return true;
        }
        return false;
    }

    @Override
    public Intent onBuildStartFragmentIntent(String fragmentName, Bundle args, int titleRes,
            int shortTitleRes) {
        final Intent intent = super.onBuildStartFragmentIntent(
                fragmentName, args, titleRes, shortTitleRes);
        // The account address from the fragment arguments becomes the started screen's title when
        // no title resource is given. applyTitleFromIntent reads it back there.
        final String title = AccountSettingsFragment.getEmailFromArguments(args);
        // Some fragments don't provide their own titleRes
        if (titleRes == 0 && title != null) {
            intent.putExtra("AccountSettings.title", title);
        }
        return intent;
    }

    private Header getAllAccountsHeader() {
        if (mAllAccountsHeader == null) {
            // The category row has a title, which makes getView use the category layout. The
            // splitter row shares id 0 but has a null title.
            mAllAccountsHeader = Utilities.createHeader(getText(R.string.folder_list_all_accounts_label), null, null);
            mAllAccountsHeader.id = HEADER_ID_ALL_ACCOUNTS;
        }
        return mAllAccountsHeader;
    }

    private Header getAddAccountHeader() {
        if (mAddAccountHeader == null) {
            // This row has no intent or fragment, so the superclass does nothing on its click.
            // onHeaderClick handles it through addNewAccount.
            mAddAccountHeader = new Header();
            mAddAccountHeader.id = HEADER_ID_ADD_ACCOUNT;
        }
        return mAddAccountHeader;
    }

    private Header getAppInfoHeader() {
        if (null == mAppInfoHeader) {
            mAppInfoHeader = new Header();
            mAppInfoHeader.id=HEADER_ID_APP_INFO;
        }
        return mAppInfoHeader;
    }

    private void updateMdmPolicyState() {
        boolean isAllowedToAdd = MdmPolicyManager.getInstance().isAllowToAddAccount();
        // The adapter is refreshed only when the policy actually changed since the last check.
        if (mHeaderAdapter != null && (isAllowedToAdd != mHeaderAdapter.isAddAccountAllowed())) {
            LogUtils.i(TAG, "mdm policy changed, allowToAddAccount: " + isAllowedToAdd);
            mHeaderAdapter.setAddAccountAllowed(isAllowedToAdd);
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    private void loadAppInfoResource() {
        // Runs on AsyncTask's default executor. onDestroy does not cancel this task.
        mGetAppInfoResourceTask = new GetAppInfoResourceTask();
        mGetAppInfoResourceTask.execute();
    }

    /**
     * Gets the app-info label and summary through ContentResolver.call. The bundle is written to a
     * field in the background and read in onPostExecute; the Optional result is always empty.
     */
    class GetAppInfoResourceTask extends AsyncTask<Void, Void, Optional<String>> {
        private Bundle mAppInfoBundle;

        @Override
        protected Optional<String> doInBackground(Void... params) {
            String errMessage = "Unknown exception";
            try {
                Uri contentUri = Uri.parse("content://com.android.settings.open_to_externalapps/");
                mAppInfoBundle = getApplicationContext().getContentResolver()
                        .call(contentUri, "getResourcesFromSettings", null, null);
                return Optional.empty();
            } catch (SecurityException e) {
                errMessage = "failed with SecurityException " + e.getMessage();
            } catch (Exception e) {
                // logged below with the generic message
            }
            LogUtils.w(TAG, errMessage);
            return Optional.empty();
        }

        @Override
        protected void onPostExecute(Optional<String> result) {
            // A null bundle (failed call) leaves the header text empty, so the next rebuild
            // fetches again.
            if (mAppInfoBundle != null) {
                mAppInfoHeader.title = mAppInfoBundle.getString("APP_INFO_LABEL");
                mAppInfoHeader.summary = mAppInfoBundle.getString("APP_INFO_SUMMARY");
                invalidateHeaders();
            }
        }
    }

    /**
     * Adapter for the header list: app info, splitters, settings entries, accounts and the
     * "add account" entry, each with its own layout.
     */
    static class HeaderAdapter extends ArrayAdapter<Header> implements
            HnCardGroupCallback, HnListInterfaceColorCallback {

        private LayoutInflater mInflater;
        private Drawable mAppIcon;
        private boolean mAllowToAddAccount = true;

        public HeaderAdapter(Context context, List<Header> objects) {
            super(context, 0, objects);
            LogUtils.i(TAG, "constructing HeaderAdapter");
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // loadRelatedAppIcon also sets mAppIcon itself. If there is no icon, mAppIcon stays
            // null and getView leaves the app-icon view as inflated.
            if (loadRelatedAppIcon().isPresent()) {
                mAppIcon = loadRelatedAppIcon().get();
            }
        }

        private Optional<Drawable> loadRelatedAppIcon() {
            // Looks up the icon of the package returned by HnUtils.getPackageName(). A missing
            // package or package manager is logged and gives an empty Optional.
            String targetPackageName = HnUtils.getPackageName();
            PackageManager pm = getContext().getPackageManager();
            Drawable icon;
            if (pm != null) {
                try {
                    PackageItemInfo info = pm.getApplicationInfo(targetPackageName, 0);
                    if (info != null) {
                        mAppIcon = info.loadIcon(pm);
                        icon = mAppIcon;
                        return Optional.of(icon);
                    } else {
                        LogUtils.w(TAG, targetPackageName + "version is too old");
                    }
                } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                    LogUtils.e(TAG, "checkRelatedAppExist NameNotFoundException ex :" + nameNotFoundException.toString());
                }
            } else {
                LogUtils.w(TAG, "checkRelatedAppExist " + targetPackageName + " is not found");
            }
            return Optional.empty();
        }

        public boolean isAddAccountAllowed() {
            return mAllowToAddAccount;
        }

        public void setAddAccountAllowed(boolean allow) {
            // Set by addNewAccount and updateMdmPolicyState. The caller must call
            // notifyDataSetChanged so that getView and isEnabled are applied again.
            mAllowToAddAccount = allow;
        }

        /*
         * @hide
         * @see com.hihonor.android.widget.card.HnCardGroupCallback#getCardGroupId
         */
        @Override
        public int getCardGroupId(final int position) {
            // The view-mode row and rows with no summary return 1, rows with a summary return 2,
            // add account returns 3, and id 0 rows return -1. For example, the general row has a
            // null summary and returns 1, while an account row shows its address and returns 2.
            final Header header = getItem(position);

            if (header.id == HEADER_VIEW_MODE) {
                return 1;
            } else if (HEADER_ID_ADD_ACCOUNT == header.id) {
                return 3;
            } else if (header.id != HEADER_ID_ALL_ACCOUNTS) {
                final CharSequence summary = header.getSummary(getContext().getResources());
                if (TextUtils.isEmpty(summary)) {
                    return 1;
                } else {
                    return 2;
                }
            } else {
                return -1;
            }
        }

        /*
         * @hide
         * @see com.hihonor.android.widget.card.HnCardGroupCallback#getDividerPaddingStart
         */
        @Override
        public int getDividerPaddingStart(int index) {
            return -1;
        }

        /*
         * @hide
         * @see com.hihonor.android.widget.card.HnCardGroupCallback#getDividerPaddingEnd
         */
        @Override
        public int getDividerPaddingEnd(int index) {
            return -1;
        }

        /*
         * @hide
         * @see com.hihonor.android.widget.card.HnListInterfaceColorCallback#isNeedSetInterfaceColor
         */
        @Override
        public boolean isNeedSetInterfaceColor() {
            return false;
        }

        /**
         * The "add account" entry follows the MDM policy; splitter and category entries are
         * not clickable.
         */
        @Override
        public boolean isEnabled(int position) {

            // Category and splitter rows (id 0) can never be clicked, and add account follows the
            // policy flag. Every other row is enabled.
            long id = getItem(position).id;
            if (HEADER_ID_ADD_ACCOUNT == id) {
                return mAllowToAddAccount;
            }
            return id != HEADER_ID_ALL_ACCOUNTS;
        }

        @SuppressWarnings("deprecation")
		@Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final View layout;
            final Header header = getItem(position);
            boolean isTitle = (header.id == HEADER_ID_ALL_ACCOUNTS);

            // Id 0 with no title is the splitter; id 0 with a title is the category heading.
            if (isTitle && header.title == null) {
                final LayoutInflater inflater = mInflater;
                layout = inflater.inflate(R.layout.custom_subheader_splitter,
                        parent, false);
            } else if (isTitle && header.title != null) {
                final LayoutInflater inflater = mInflater;
                layout = inflater
                        .inflate(R.layout.custom_preference_category_item,
                                parent, false);
                ((TextView) layout.findViewById(android.R.id.title)).setText(header
                        .getTitle(getContext().getResources()));
            } else if (header.id == HEADER_ID_APP_INFO) {
                LayoutInflater inflater = mInflater;
                layout = inflater.inflate(R.layout.custom_appinfo_preference_header,
                        parent, false);
                ((HwTextView) layout.findViewById(R.id.title))
                        .setText(header.getTitle(getContext()
                                .getResources()));
                ((HwTextView) layout.findViewById(R.id.summary))
                        .setText(header.getSummary(getContext()
                                .getResources()));
                if (mAppIcon != null) {
                    ((HwImageView) layout.findViewById(R.id.app_icon)).setImageDrawable(mAppIcon);
                }
            } else if (header.id == HEADER_ID_ADD_ACCOUNT) {
                final LayoutInflater inflater = mInflater;
                layout = inflater.inflate(R.layout.add_new_account_preference,
                        parent, false);
                // Only the title is greyed out here. Whether the row can be clicked comes from
                // isEnabled.
                layout.findViewById(R.id.title).setEnabled(mAllowToAddAccount);
            } else if (header.id == HEADER_VIEW_MODE) {
                final LayoutInflater inflater = mInflater;
                layout = inflater.inflate(R.layout.custom_preference_header_item_horizontal,
                        parent, false);
                ((TextView) layout.findViewById(R.id.title))
                        .setText(header.getTitle(getContext().getResources()));
                ((TextView) layout.findViewById(R.id.summary))
                        .setText(header.getSummary(getContext().getResources()));
            } else {
                // The layout depends on whether there is a summary. Account rows show their
                // address and use the summary layout, while the general and VIP rows use the
                // layout without a summary.
                CharSequence summary = header.getSummary(getContext()
                        .getResources());
                int headerTitleId = android.R.id.title;
                if (!TextUtils.isEmpty(summary)) {
                    final LayoutInflater inflater = mInflater;
                    layout = inflater.inflate(R.layout.custom_preference_header_item,
                            parent, false);
                    ((TextView) layout.findViewById(android.R.id.summary)).setText(summary);
                } else {
                    final LayoutInflater inflater = mInflater;
                    layout = inflater.inflate(R.layout.custom_preference_header_item_no_summary,
                            parent, false);
                }
                ((TextView) layout.findViewById(headerTitleId)).setText(header
                        .getTitle(getContext().getResources()));
            }
            return layout;
        }
    }

    private int getViewModeIndex() {
        // 0 is the conversation entry and 1 the list entry of the chat_mode array. The dialog uses
        // the same mapping (which == 0).
        return isConversationMode() ? 0 : 1;
    }

    private Header getGeneralHeader() {
        if (mGeneralHeader == null) {
            mGeneralHeader = new Header();
            mGeneralHeader.title = getText(R.string.header_label_general_preferences);
            mGeneralHeader.summary = null;
            mGeneralHeader.iconRes = 0;
            // The general row opens the details activity with 1 under Start_Fragment. Account rows
            // pass 2 there instead.
            Intent intent = new Intent();
            intent.setClass(this, AccountSettingsDetailsActivity.class);
            intent.putExtra("Start_Fragment", 1);
            mGeneralHeader.intent = intent;
        }
        return mGeneralHeader;
    }

    private Header getVipHeader() {
        if (mVipHeader == null) {
            mVipHeader = Utilities.createHeader(
                    getText(R.string.header_label_vip_contacts_preferences),
                    null,
                    VipListActivity.createIntent(this, 1152921504606846976L));
        }
        return mVipHeader;
    }

    private Header getViewModeHeader() {
        if (mViewModeHeader == null) {
            mViewModeHeader = new Header();
            mViewModeHeader.id = HEADER_VIEW_MODE;
            mViewModeHeader.title = getText(R.string.easymail_settings_view_list);
        }
        // The summary is set again on every call, so a choice in the dialog shows after
        // invalidateHeaders even though the header object is reused.
        CharSequence[] chatModeArray = getResources().getTextArray(R.array.chat_mode);
        mViewModeHeader.summary = chatModeArray[getViewModeIndex()];
        return mViewModeHeader;
    }

    private Header getSplitterHeader() {
        if (mSplitterHeader == null) {
            mSplitterHeader = new Header();
            mSplitterHeader.title = null;
            // It shares id 0 with the category row, so it is never clickable and falls in card
            // group -1.
            mSplitterHeader.id = HEADER_ID_ALL_ACCOUNTS;
        }
        return mSplitterHeader;
    }

    class GetAccountIdFromAccountTask extends AsyncTask<Intent, Void, Long> {
        @Override
        protected Long doInBackground(Intent... params) {
            android.accounts.Account account =
                    (android.accounts.Account)params[0].getParcelableExtra("account");
            // Finds the local account whose address equals the platform account name, and returns
            // -1 when there is none.
            Long accountId = Utility.getFirstRowLong(AccountSettings.this, Account.CONTENT_URI,
                    EmailContent.ID_PROJECTION, "emailAddress=?", new String[] {account.name},
                    null, 0, -1L);
            return accountId;
        }
        @Override
        protected void onPostExecute(Long accountId) {
            // A -1 result or a cancelled task leaves the pending id and the list unchanged.
            if (accountId != -1L && !isCancelled()) {
                mPendingAccountId = accountId;
                invalidateHeaders();
            }
        }
    }

    @Override
    public void onHeaderClick(Header header, int position) {
        if (header.extras != null) {
            // The key defaults to -1 when it is absent, and -1 counts as not validated.
            long policyKey = SafeBundle.getLong(header.extras, "policyKey", -1L);
            boolean isPolicyValidated = (-1 != policyKey) && Policy.isValidPolicy(
                    getApplicationContext(), policyKey);
            boolean isNetworkConn = Utility.isNetworkConnected(getApplicationContext());
            LogUtils.d(TAG, "onHeaderClick->policyKey is validate " + isPolicyValidated
                    + ", network connected is " + isNetworkConn);
            // Navigation is blocked only when the policy is not valid and the network is down at
            // the same time. A valid policy or any connection lets the click through.
            if (!isPolicyValidated && !isNetworkConn) {
                showEmptyPolicyDialog(R.string.account_settings_empty_policy_with_no_network_message);
                return;
            }
        }

        // Comparing by identity works because each fixed header is created once and then reused by
        // its getter.
        if (header == mGeneralHeader) {
            EmailBigDataReport.reportFormatted(1060, "{SETTING_TYPE:%d}", 0);
        } else if (header == mVipHeader) {
            EmailBigDataReport.reportFormatted(1060, "{SETTING_TYPE:%d}", 1);
        } else if (header.id == HEADER_ID_ADD_ACCOUNT) {
            addNewAccount();
        } else if (header == mAppInfoHeader) {
            HnUtils.startAppInfoSettings(this);
        } else if (header == mViewModeHeader) {
            showEmailViewModeDialog();
        } else {
            LogUtils.d(TAG, "onHeaderClick -> the header has no response event");
        }
        // Reached unless the policy dialog returned early. The superclass starts the header's
        // intent when it has one. Add account, app info and view mode have none, so only the
        // branches above act for them.
        super.onHeaderClick(header, position);
    }

    private void showEmailViewModeDialog() {
        DialogFragment dialog = EmailViewModeFragment.newInstance(getViewModeIndex());
        // The dialog is not shown while the activity is finishing, since the fragment transaction
        // would then be attached to a closing activity.
        if (!isFinishing()) {
            dialog.show(getFragmentManager(), EmailViewModeFragment.class.getSimpleName());
        }
    }

    final boolean isConversationMode() {
        return mConversationMode;
    }

    final void setConversationMode(boolean isConversationMode) {
        mConversationMode = isConversationMode;
    }

    /**
     * Dialog for choosing between the conversation (chat) view and the list view.
     */
    public static class EmailViewModeFragment extends DialogFragment {
        /**
         * Shared by all instances; it only dismisses the dialog and leaves the mode unchanged.
         */
        private static DialogInterface.OnClickListener sCancelListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                };

        private int getChatMode() {
            Bundle args = getArguments();
            if (args != null) {
                // With no arguments, or no "chatMode" entry, it falls back to 1, the list entry.
                return args.getInt("chatMode", 1);
            }
            return 1;
        }

        public static EmailViewModeFragment newInstance(int chatMode) {
            EmailViewModeFragment dialog = new EmailViewModeFragment();
            Bundle args = new Bundle(1);
            args.putInt("chatMode", chatMode);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.easymail_settings_view_list);
            builder.setSingleChoiceItems(
                    getContext().getResources().getTextArray(R.array.chat_mode),
                    getChatMode(), mChatModeListener);
            builder.setNegativeButton(R.string.cancel, sCancelListener);
            return builder.create();
        }

        /**
         * An instance field, so it can reach getActivity(). It changes only the activity's
         * in-memory mode and rebuilds the headers, leaving saving to onPause. Picking the current
         * mode again just dismisses the dialog.
         */
        private DialogInterface.OnClickListener mChatModeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Activity activity = getActivity();
                if (activity instanceof AccountSettings) {
                    AccountSettings settings = (AccountSettings) activity;
                    boolean conversationMode = (which == 0);
                    if (conversationMode != settings.isConversationMode()) {
                        settings.setConversationMode(conversationMode);
                        settings.invalidateHeaders();
                    }
                } else {
                    LogUtils.w(TAG, "could not update chatMode " + activity);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
    }

    private void showEmptyPolicyDialog(int resId) {
        EmptyPolicyDialogFragment dialog = EmptyPolicyDialogFragment.newInstance(resId);
        if (!isFinishing()) {
            // Shown through HnUtils.showFragmentSafely, and only while the activity is not
            // finishing.
            HnUtils.showFragmentSafely(
                    getFragmentManager(), dialog, "EmptyPolicyDialogFragment");
        }
    }

    public static class EmptyPolicyDialogFragment extends DialogFragment {
        public static EmptyPolicyDialogFragment newInstance(int resId) {
            EmptyPolicyDialogFragment dialog = new EmptyPolicyDialogFragment();
            Bundle args = new Bundle(1);
            args.putInt("message", resId);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AccountSettings activity = (AccountSettings) getActivity();
            // The string resource id given to newInstance. The dialog has a single OK button with
            // no listener.
            int message = getArguments().getInt("message");
            return new AlertDialog.Builder(activity)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.single_button_ok, null)
                    .create();
        }
    }

    private void setupToolbar() {
        mToolbar = findViewById(R.id.hwtoolbar);
        // A settings launch shows the app name; any other launch shows the settings title.
        if ((getIntent() != null) && getIntent().hasExtra(FLAG_FROM_SETTINGS)) {
            mToolbar.setTitle(R.string.app_name);
        } else {
            mToolbar.setTitle(R.string.settings_activity_title);
        }
        setActionBar(mToolbar);
        ActionBar ab = getActionBar();
        if (ab != null) {
            ActionBarEx.setStartIcon(ab, mToolbar, false, null, null);
            ActionBarEx.setEndIcon(ab, mToolbar, false, null, null);
            // Enables the up arrow, whose android.R.id.home click onOptionsItemSelected turns into
            // finish().
            ab.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        }
        Utils.updateToolbarTopPadding(this, mToolbar);
    }


    @Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
        final CharSequence title = item.getTitleCondensed();
        if (title != null) {
            // A condensed title containing '@' is replaced by "*" before the superclass handles
            // the item.
            final int index = TextUtils.indexOf(title, '@');
            // Hide a condensed title that contains an e-mail address
            if (index != -1) {
                item.setTitleCondensed("*");
            }
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void finish() {
        String excMsg = "finish -> Unknown Exception: ";
        Exception exception;
        try{
            // Exceptions from the superclass finish are logged instead of thrown, so callers such
            // as onCreate's error paths do not crash. The activity may then stay open.
            super.finish();
            return;
        }catch(BadParcelableException | SecurityException e) {
            exception = e;
            excMsg = "finish -> Exception: ";
        }catch (Exception ex) {
            exception = ex;
        }
        LogUtils.e(TAG, excMsg, exception);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Fullscreen flags and toolbar padding are reapplied, because multi-window changes the
        // space available to the window.
        Utils.updateFullscreenFlag(this);
        Utils.updateToolbarTopPadding(this, mToolbar);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the list layout and the panel padding for the new configuration before
        // refreshing the fullscreen flags and toolbar padding.
        updateListViewLayout();
        if (panelPaddingController != null) {
            panelPaddingController.onConfigurationChanged(newConfig);
        }
        Utils.updateFullscreenFlag(this);
        Utils.updateToolbarTopPadding(this, mToolbar);
    }

    private void updateListViewLayout() {
        mListView = getListView();
        if (mListView == null) {
            LogUtils.w(TAG,"updateListViewLayout->listView is null.");
            return;
        }

        // On a secondary display the list's grandparent LinearLayout loses its start and end
        // margins and its top padding. The parent type checks skip layouts that do not match.
        if (!Utils.isPrimaryDisplay(this)
                && mListView.getParent() != null
                && mListView.getParent().getParent() instanceof LinearLayout) {
            LinearLayout parent = (LinearLayout) mListView.getParent().getParent();
            if (parent.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parent.getLayoutParams();
                params.setMarginStart(0);
                params.setMarginEnd(0);
                parent.setLayoutParams(params);
                parent.setPaddingRelative(parent.getPaddingStart(), 0, parent.getPaddingEnd(), parent.getPaddingBottom());
            }
        }

        // With tablet UI the list gets a top margin from dimension resources, but only when its
        // layout parameters belong to a FrameLayout.
        if (Utils.isTabletUiSupported(getResources())
                && mListView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            //change the layout param for tabletUI
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mListView.getLayoutParams();
            lp.topMargin = getResources().getDimensionPixelSize(R.dimen.listView_top_margin);
            mListView.setLayoutParams(lp);
        }
    }
}
