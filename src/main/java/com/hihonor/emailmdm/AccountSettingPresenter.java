/*
 * Singleton that backs the MDM account setup list and drives the login of pushed accounts. It owns
 * the MdmAccountDataSource, keeps that source's account list for the adapter, and receives its
 * callbacks when the list changes or an account becomes ready. Logins go through doLogin, which
 * allows one AccountCheckTask chain at a time through the addingAccount flag and the data source's
 * logging-in check. List refreshes are posted to the main looper through a RefreshAndLoginHandler,
 * and certificate decisions go to the extension presenter.
 */
package com.hihonor.emailmdm;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.baseutils.LogUtils;
import com.android.email.activity.setup.AccountSecurity;
import com.hihonor.email.R;
import com.hihonor.email.activity.MessageCompose;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.work.activity.AllInOneActivity;

import java.util.ArrayList;

public class AccountSettingPresenter extends BaseAdapter implements MdmAccountDataSource$Callback,
        HnAccountSettingPresenterEx.Callback {
    private static final String TAG = "HnEmailMDM->AccountSettingPresenter->";

    private static final String NOTIFICATION_ADD_ACCOUNT_TAG = "mdm_notification";

    private static final int NOTIFICATION_ADD_ACCOUNT_ID = 10;

    /**
     * Created lazily under the class lock in getInstance; the constructor loads the account list
     * from the data source.
     */
    private static AccountSettingPresenter instance;

    private MdmAccountSettingActivity activity;

    /**
     * Package-private so AccountCheckTask can update statuses and fetch the next record through
     * it.
     */
    MdmAccountDataSource dataSource;

    /**
     * The adapter's rows. updateAccountList replaces the whole list rather than editing it, and
     * every position argument in this class indexes it.
     */
    ArrayList<LoginRecord> accountList = new ArrayList<>();

    /**
     * True from the moment doLogin starts a task until the task chain runs out of records or is
     * cancelled; while it is set, doLogin returns early.
     */
    boolean addingAccount = false;

    Context context;

    HnAccountSettingPresenterEx extensionPresenter = HnAccountSettingPresenterEx.getInstance();

    private AccountSettingPresenter() {
        context = HnUtils.getAppContext();
        // The data source gets this presenter as its callback, so onAccountListChanged and
        // onAccountReady come back here.
        dataSource = new MdmAccountDataSource(context, this);
        accountList = dataSource.getAccountList();
    }

    public static synchronized AccountSettingPresenter getInstance() {
        if (instance == null) {
            instance = new AccountSettingPresenter();
        }
        return instance;
    }

    /**
     * Like every field initializer, this runs before the constructor body, so the handler already
     * exists when the data source is created with this presenter as its callback.
     */
    private Handler handler = new AccountSettingPresenter$RefreshAndLoginHandler(this, Looper.getMainLooper());

    /**
     * The activity is also handed to the extension presenter. It serves as the display context and
     * is finished by openMainScreen.
     */
    public void attachActivity(MdmAccountSettingActivity newActivity) {
        activity = newActivity;
        extensionPresenter.init(activity, this);
    }

    /**
     * Opens the setup screen with CLEAR_TOP unless the list is empty, there is no current
     * activity, or the current activity is compose, account security or the setup screen itself.
     * The add-account notification is cancelled when the setup screen is started or is already
     * showing.
     */
    public void startActivityIfNeed(Activity currentActivity) {
        if (dataSource.getAccountList().size() == 0 || currentActivity == null) {
            LogUtils.i(TAG, "startActivityifneed there is no account to add");
        } else if (!(currentActivity instanceof MessageCompose) && !(currentActivity instanceof AccountSecurity)
                && !(currentActivity instanceof MdmAccountSettingActivity)) {
            Intent intent = new Intent(currentActivity, MdmAccountSettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                currentActivity.startActivity(intent);
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    nm.cancel(NOTIFICATION_ADD_ACCOUNT_TAG, NOTIFICATION_ADD_ACCOUNT_ID);
                }
            } catch (ActivityNotFoundException e) {
                LogUtils.i(TAG, "startActivity error");
            }
        } else {
            if (currentActivity instanceof MdmAccountSettingActivity) {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    nm.cancel(NOTIFICATION_ADD_ACCOUNT_TAG, NOTIFICATION_ADD_ACCOUNT_ID);
                }
            }
        }
    }

    /**
     * Replaces the list and posts an empty message, so the refresh and any login it triggers run
     * on the main thread.
     */
    public void updateAccountList() {
        accountList = dataSource.getAccountList();
        LogUtils.i(TAG,"updateAccountList mAccountList length ="+accountList.size());
        Message msg = Message.obtain();
        handler.sendMessage(msg);
    }

    @Override
    public void onAccountListChanged() {
        LogUtils.i(TAG,"onChange,updateAccountList");
        updateAccountList();
    }

    @Override
    public void onAccountReady(String emailAddress) {
        int size = accountList.size();
        for (int i = 0; i < size; i++) {
            LoginRecord record = accountList.get(i);
            if (TextUtils.equals(record.getAccountName(), emailAddress)) {
                dataSource.updateAccountStatus(record, 1);
                doLogin(i);
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return accountList.size();
    }

    @Override
    public Object getItem(int position) {
        return accountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AccountSettingPresenter$ViewHolder holder;
        // Rows are inflated with the activity while it is alive, and with the presenter's context
        // otherwise.
        Context displayContext = getDisplayContext();
        if (convertView == null) {
            convertView = View.inflate(displayContext, R.layout.mdm_add_account_list_item, null);
            holder = new AccountSettingPresenter$ViewHolder();
            holder.accountNameView = (HwTextView) convertView.findViewById(R.id.account_name);
            holder.progressBar = (HwProgressBar) convertView.findViewById(R.id.item_progress);
            holder.statusView = (HwTextView) convertView.findViewById(R.id.account_status);
            convertView.setTag(holder);
        } else {
            holder = (AccountSettingPresenter$ViewHolder) convertView.getTag();
        }
        holder.accountNameView.setText(accountList.get(position).getAccountName());
        String status = extensionPresenter.getLoginStatusString(context, accountList.get(position));
        holder.updateStatus(displayContext, status, accountList.get(position).getStatus());
        holder.progressBar.setVisibility(
                accountList.get(position).isLogining() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Finishes the setup activity, cancels the notification and clears the data source, then
     * starts AllInOneActivity from the presenter's context. The NEW_TASK and CLEAR_TASK flags put
     * it in a fresh task, which a non-activity context needs.
     */
    public void openMainScreen() {
        if (activity != null) {
            activity.finish();
        }
        clearNotification();
        try{
            Intent intent = new Intent(context, AllInOneActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.i(TAG, "start AllInOneActivity ActivityNotFoundException");
        }
    }

    public synchronized void clearNotification() {
        // remove notification
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ADD_ACCOUNT_TAG,
                    NOTIFICATION_ADD_ACCOUNT_ID);
        }
        // Besides cancelling the notification, this also clears the data source, so calling it
        // affects more than the notification.
        dataSource.clearAll();
    }

    /**
     * Position -1 takes the first record that has not logged in from the data source; any other
     * value indexes accountList and must be in range. Returns without action when addingAccount is
     * set, a record is logging in, or no record is found. Otherwise it sets addingAccount and runs
     * the task on the thread pool.
     */
    public void doLogin(int position) {
        if (addingAccount || isLoggingIn()) {
            LogUtils.w(TAG, ";doLogin mIsAddingAccount = " + addingAccount + ",hasAccountLogining,return");
            return;
        }
        LogUtils.d(TAG, " doLogin position = " + position);
        LoginRecord record;
        if (position == -1) {
            record = dataSource.getFirstUnLoginAccount();
        } else {
            record = accountList.get(position);
        }
        if (record == null) {
            LogUtils.w(TAG, " doLogin next record is null,return");
            return;
        }
        LogUtils.d(TAG, "doLogin->loginRecord: " + record.toString());
        addingAccount = true;
        new AccountSettingPresenter$AccountCheckTask(this, record).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public MdmAccountDataSource getDataSource() {
        return dataSource;
    }

    public String getEmailAddress(int position) {
        // Returns the record's EAS user, not its account name.
        return accountList.get(position).getEasUser();
    }

    public String getAccountName(int position) {
        return accountList.get(position).getAccountName();
    }

    public String getServerAddress(int position) {
        return accountList.get(position).getServerHost();
    }

    public int getLoginStatus(int position) {
        return accountList.get(position).getStatus();
    }

    /**
     * Positions out of range are ignored here, whereas the other position accessors pass them to
     * ArrayList.get, which throws.
     */
    public void handleCertificationBlockAt(int position, boolean decision) {
        if (position >= 0 && position < accountList.size()) {
            handleCertificationBlock(accountList.get(position), decision);
        }
    }

    public boolean isLoggingIn() {
        return dataSource.hasAccountLogining();
    }

    public boolean isExchangeAccount(int position) {
        return accountList.get(position).isEasAccount();
    }

    /**
     * Refused while any record is logging in. Otherwise it writes the new address, name and host
     * into the record at that position and logs it in; doLogin may still refuse if addingAccount
     * is set.
     */
    public void updateAndLogin(String emailAddress, String accountName, String serverHost,
            int position) {
        if (isLoggingIn()) {
            LogUtils.i(TAG, " hasaccount logining,return");
            return;
        }
        dataSource.updateAccountParams(accountList.get(position), emailAddress, accountName,
                serverHost);
        doLogin(position);
    }

    public void retryLogin(int position) {
        if (isLoggingIn()) {
            LogUtils.i(TAG, " has account logining,no need to retry");
            return;
        }

        // Status 1 is set before doLogin, so the row shows the loading color even when doLogin
        // returns early.
        dataSource.updateAccountStatus(accountList.get(position), 1);
        doLogin(position);
    }

    public void setAccountDataFlag() {
        dataSource.resetLoginStatus(true);
    }

    public void handleCertificationBlock(LoginRecord currentRecord, boolean decision) {
        extensionPresenter.handleCertificationBlockAction(currentRecord, decision);
    }

    /**
     * Falls back to the presenter's context when no activity is attached or the attached one is
     * destroyed.
     */
    private Context getDisplayContext() {
        Context displayContext = null;
        if (activity == null || activity.isDestroyed()) {
            displayContext = context;
        } else {
            displayContext = activity;
        }
        return displayContext;
    }

    /**
     * Writes MDM preferences keyed by account name and type, and skips records that have no type.
     * A record without status 3 is marked as not added by MDM. A successful one stores the client
     * name and account id, and for Exchange also five policy values from its ExchangeAccount.
     */
    final void saveMdmAccountPolicyToSharePref(LoginRecord currentRecord) {
        if (currentRecord == null || TextUtils.isEmpty(currentRecord.getType())) {
            LogUtils.w(TAG, "saveMdmAccountPolicyToSharePref-->"
                    + "currentRecord is null or currentRecord.getType() is empty!");
            return;
        }

        MdmAccountPolicyPreferences mdmPrefs = MdmAccountPolicyPreferences.getInstance(context,
                currentRecord.getAccountName(), currentRecord.getType());
        // status 3: login succeeded
        if (currentRecord.getStatus() != 3) {
            LogUtils.w(TAG, "saveMdmAccountPolicyToSharePref-->currentRecord not login success!");
            mdmPrefs.setAccountAddedByMdm(false);
            return;
        }
        mdmPrefs.setAccountAddedByMdm(true);
        mdmPrefs.setAddAccountMdmClient(currentRecord.getMdmClientName());
        mdmPrefs.setAccountId(currentRecord.getAccountId());

        if (currentRecord.isEasAccount()) {
            ExchangeAccount exchangeAccount = currentRecord.getExchangeAccount();
            mdmPrefs.setAllowHtmlDisplay(exchangeAccount.isHtmlAllowed());
            mdmPrefs.setAllowEmailForwarding(exchangeAccount.isForwardAllowed());
            mdmPrefs.setAllowScreenCapture(exchangeAccount.isScreenshotAllowed());
            mdmPrefs.setEmailCalendarSync(exchangeAccount.getCalendarSyncMode());
            mdmPrefs.setEmailContactsSync(exchangeAccount.getContactsSyncMode());
        }
    }
}
