/*
 * Shows the accounts to validate as list rows and validates them one at a time. Each account gets
 * a BackgroundValidatorRequest in mRequests, keyed by id and first marked pending. A delayed NEXT
 * message makes the handler pick a pending request and start a ValidatorThread, which posts status
 * updates and then either NEXT again or the credential dialog. Retry, the dialog's OK button and
 * getView feed requests back through MESSAGE_BACG_REQUEST_PROCESS or by attaching row callbacks.
 * cancelAll stops the loop by setting mStopped, which the handler steps and the validator thread
 * read through isStopped.
 */
package com.hihonor.email.activity.setup.snt;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.hihonor.email.R;
import com.hihonor.email.utils.SetupUtil;
import com.hihonor.uikit.hwedittext.widget.HwEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ValidateAccountAdapter extends ArrayAdapter<ValidateAccountActivity$ValidateAccount> {
    /**
     * The four message codes below are dispatched by ValidateAccountAdapter$ValidationHandler.
     */
    static final int MESSAGE_BACG_REQUEST_PROCESS = 100;

    static final int MESSAGE_BACG_REQUEST_NEXT = 101;

    static final int MESSAGE_UPDATE_LIST_ITEM_STATUS = 102;

    static final int MESSAGE_SHOW_ACCOUNT_CREDENTIAL_DIALOG = 103;

    static final String TAG = "ValidateAccountAdapter";

    /**
     * Created in the constructor, and created again on demand in showCredentialDialog and getView
     * if it is null.
     */
    private LayoutInflater mInflater;

    /**
     * The list the activity passed in. removeAccountItem removes rows from it directly.
     */
    private List<ValidateAccountActivity$ValidateAccount> mAccounts = new ArrayList<>();

    /**
     * Set only by cancelAll. isStopped also treats a finishing activity as stopped.
     */
    private boolean mStopped = false;

    /**
     * Holds only the latest credential dialog, so dismissDialog can close it.
     */
    private AlertDialog mAlertDialog;

    /**
     * scheduleRequest sets this before starting the validator thread, which also sets it at the
     * start of its run and clears it at the end. While it is true, scheduleRequest only marks
     * requests pending and does not start another thread.
     */
    boolean mValidating = false;

    /**
     * Built in a field initializer, so it binds to the Looper of the thread that constructs the
     * adapter.
     */
    Handler mHandler = new ValidateAccountAdapter$ValidationHandler(this);

    Context mContext;

    /**
     * Keyed by account id. The UI thread and the validator thread both read it, and
     * ClearRequestsThread clears it.
     */
    ConcurrentMap<Long, ValidateAccountAdapter$BackgroundValidatorRequest> mRequests;

    /**
     * Assigned only by scheduleRequest, to the last thread it started.
     */
    private Thread mValidatorThread;

    /**
     * The validator thread increments this on each successful save. It is never decremented, even
     * when a row is deleted.
     */
    int mSuccessCount = 0;

    /**
     * Creates one pending request per account, then posts the first NEXT after 500 ms.
     */
    public ValidateAccountAdapter(@NonNull Context context, List<ValidateAccountActivity$ValidateAccount> accounts) {
        super(context, 0, accounts);
        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRequests = new ConcurrentHashMap<>();
        mAccounts = accounts;
        
        // init requests
        enqueueAccounts(accounts);

        // process next request
        scheduleInitialCheck();
    }

    /**
     * Closes the activity when the list is empty or every remaining row has succeeded. Example:
     * three accounts, two of them saved, then the third deleted; the size 2 equals mSuccessCount
     * 2, so the activity finishes.
     */
    final void finishIfDone() {
        if (mAccounts == null
                || mAccounts.size() <= 0 || mSuccessCount == mAccounts.size()) {
            if (mContext instanceof ValidateAccountActivity) {
                ValidateAccountActivity.class.cast(mContext).finish();
            }
        }
    }

    /**
     * True after cancelAll or while the hosting activity is finishing. Any other context relies on
     * mStopped alone.
     */
    final boolean isStopped() {
        boolean ret = mStopped;
        if (mContext instanceof ValidateAccountActivity) {
            ret |= ((ValidateAccountActivity)mContext).isFinishing();
        }
        return ret;
    }

    /**
     * The account id comes from the button tag set in getView; an id of 0 or below, or a tag that
     * is not a Long, does nothing. The row leaves the list at once, and the provider delete runs
     * on a new thread.
     */
    final void onDeleteClick(View v, ValidateAccountActivity$ValidateAccount account, int position) {
        long accountId = -1;
        Object tag = v.getTag();
        if (tag instanceof Long) {
            accountId = (long)tag;
        }
        if (accountId > 0) {
            removeAccountItem(account, position);
            Runnable runnable = new ValidateAccountAdapter$DeleteAccountTask(this, accountId);
            Thread deleteThread = new Thread(runnable);
            deleteThread.start();
        }
    }

    /**
     * Reruns validation only for a row that already has a request with a callback. The callback
     * resets the row before the PROCESS message is sent.
     */
    final void onRetryClick(View v) {
        long accountId = -1L;
        Object tag = v.getTag();
        if (tag instanceof Long) {
            accountId = (Long)tag;
        }
        // A tag that is not a Long leaves the id at -1 and ends here.
        if (accountId < 0 || mRequests == null) {
            LogUtils.i(TAG, "Retry failed, no valid account id");
            return;
        }
        ValidateAccountAdapter$BackgroundValidatorRequest request = mRequests.get(accountId);
        if (request != null) {
            ValidateAccountAdapter$ValidateAccountCallback callback = request.getCallback();
            if (callback != null) {
                callback.onRetry();
                sendProcessMessage(accountId, callback);
            }
        }
    }

    /**
     * Handles PROCESS: looks up the request by KEY_ACCOUNT_ID and schedules it. A missing key
     * reads as 0, and scheduleRequest logs and ignores a missing request.
     */
    final void processRequestById(Message msg) {
        if (isStopped() || mRequests == null) {
            LogUtils.w(TAG, "processCurrentRequest, activity is stopped or mRequests is null.");
            return;
        }
        Bundle data = msg.getData();
        if (data == null) {
            return;
        }
        long accountId = data.getLong("KEY_ACCOUNT_ID");
        ValidateAccountAdapter$BackgroundValidatorRequest request = mRequests.get(accountId);
        scheduleRequest(request);
    }

    /**
     * Handles NEXT by scheduling the first pending request. With none left, the loop stops until a
     * retry or a dialog sends a new message.
     */
    final void processNextRequest(Message msg) {
        if (isStopped()) {
            return;
        }
        Optional<ValidateAccountAdapter$BackgroundValidatorRequest> optional = findNextRequest();
        if (!optional.isPresent()) {
            LogUtils.w(TAG, "processNextRequest return, nextRequest is null.");
            return;
        }
        ValidateAccountAdapter$BackgroundValidatorRequest nextRequest = optional.get();
        scheduleRequest(nextRequest);
    }

    /**
     * The row is looked up by account, since position may be stale after earlier removals.
     */
    private void removeAccountItem(ValidateAccountActivity$ValidateAccount account, int position) {
        // The request is dropped even when the row is no longer in the list.
        if (mRequests != null && account.getAccount() != null) {
            mRequests.remove(account.getAccount().getId());
        }
        if (mAccounts == null) {
            return;
        }
        int index = mAccounts.indexOf(account);
        if (index < 0) {
            return;
        }
        mAccounts.remove(index);
        notifyDataSetChanged();
        finishIfDone();
    }

    /**
     * Starts a ValidatorThread for the request unless one is already running; in that case the
     * request is only marked pending for a later NEXT. Clearing pending before the start keeps
     * findNextRequest from picking the same request twice.
     */
    private void scheduleRequest(ValidateAccountAdapter$BackgroundValidatorRequest request) {
        if (request == null) {
            LogUtils.w(TAG, "scheduleOrStart, request is null.");
            return;
        }
        if (mValidating) {
            request.setPending(true);
        } else {
            request.setPending(false);
            mValidating = true;
            mValidatorThread = new ValidateAccountAdapter$ValidatorThread(this, request);
            mValidatorThread.start();
        }
    }

    /**
     * Attaches the callback first so the status posts from the new run reach the row, then posts
     * PROCESS for the id.
     */
    private void sendProcessMessage(long accountId, ValidateAccountAdapter$ValidateAccountCallback callback) {
        attachCallback(accountId, callback);
        Message scheduleMsg = mHandler.obtainMessage();
        scheduleMsg.what = MESSAGE_BACG_REQUEST_PROCESS;
        Bundle scheduleMessageData = new Bundle(1);
        scheduleMessageData.putLong("KEY_ACCOUNT_ID", accountId);
        scheduleMsg.setData(scheduleMessageData);
        mHandler.sendMessage(scheduleMsg);
    }

    /**
     * Updates only the stored item of the first row with this id, and an empty message keeps the
     * previous text. The visible views change through the callback in handleStatusMessage, not
     * here.
     */
    private void updateListItemStatus(long accountId, String message, boolean buttonVisibility,
                                      boolean progressVisibility) {
        if (mAccounts == null) {
            LogUtils.w(TAG, "set list item status, mAccounts is null.");
            return;
        }
        int size = mAccounts.size();
        for (int i = 0; i < size; ++i) {
            ValidateAccountActivity$ValidateAccount accountItem = mAccounts.get(i);
            if (accountItem == null || accountItem.getAccount() == null
                    || accountId != accountItem.getAccount().getId()) {
                continue;
            }
            if (!TextUtils.isEmpty(message)) {
                accountItem.setMessage(message);
            }
            accountItem.setStatus(buttonVisibility, progressVisibility);
            break;
        }
    }

    /**
     * Handles the credential dialog message, whose obj is the request, and closes any earlier
     * dialog first. If the layout lacks a field or the request has no account, it posts NEXT so
     * the queue does not stall.
     */
    final void showCredentialDialog(Message msg) {
        if (isStopped() || msg == null || mContext == null) {
            return;
        }
        Object obj = msg.obj;
        if (!(obj instanceof ValidateAccountAdapter$BackgroundValidatorRequest)) {
            return;
        }
        dismissDialog();
        if (mInflater == null) {
            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        View dialogLayout = mInflater.inflate(R.layout.new_credential_dialog, null);

        HwEditText mailAddressText = dialogLayout.findViewById(R.id.account_email);
        HwEditText passwordText = dialogLayout.findViewById(R.id.account_password);
        SetupUtil.initPasswordInput(dialogLayout, passwordText, true, false);

        ValidateAccountAdapter$BackgroundValidatorRequest request = (ValidateAccountAdapter$BackgroundValidatorRequest)obj;

        if (mailAddressText == null || passwordText == null 
                || request.account == null) {
            mHandler.sendEmptyMessage(MESSAGE_BACG_REQUEST_NEXT);
            return;
        }
        mailAddressText.setText(request.account.getEmailAddress());
        // The dialog is not cancelable, so it ends only through OK or Cancel, and each of those
        // leads to another handler message.
        mAlertDialog = new AlertDialog.Builder(mContext)
            .setTitle(R.string.account_setup_cant_signin)
            .setView(dialogLayout)
            .setCancelable(false)
            .setNegativeButton(android.R.string.cancel, new ValidateAccountAdapter$CredentialCancelListener(this))
            .setPositiveButton(android.R.string.ok, new ValidateAccountAdapter$CredentialOkListener(this, passwordText, request))
            .create();
        mAlertDialog.show();
    }

    /**
     * Until this delayed NEXT arrives, no validation runs.
     */
    private void scheduleInitialCheck() {
        mHandler.sendEmptyMessageDelayed(MESSAGE_BACG_REQUEST_NEXT, 500L);
    }

    /**
     * Handles status messages from the validator thread. It stores the message and state on the
     * item, then drives the row callback when obj is one, and drops the update if the adapter is
     * stopped.
     */
    final void handleStatusMessage(Message msg) {
        if (isStopped()) {
            LogUtils.w(TAG, "updateListItemStatus, activity is stopped.");
            return;
        }
        Object obj = msg.obj;
        Bundle data = msg.getData();
        if (data != null) {
            long accountId = data.getLong("KEY_ACCOUNT_ID");
            String message = data.getString("KEY_MESSAGE");
            boolean progressVisible = data.getBoolean("KEY_PROGRESS_VISIBILITY");
            boolean buttonVisible = data.getBoolean("KEY_BUTTON_VISIBILITY");
            boolean progressEnabled = data.getBoolean("KEY_PROGRESS_ENABLED");
            updateListItemStatus(accountId, message, buttonVisible, progressEnabled);
            if (obj instanceof ValidateAccountAdapter$ValidateAccountCallback) {
                ValidateAccountAdapter$ValidateAccountCallback callback = (ValidateAccountAdapter$ValidateAccountCallback)obj;
                callback.onMessageUpdate(message);
                callback.onStateUpdate(progressEnabled, buttonVisible);
                callback.onProgressVisibilityChanged(progressVisible);
            }
        }
    }

    /**
     * Ignores a null callback and any id with no request.
     */
    private void attachCallback(long accountId,
                                ValidateAccountAdapter$ValidateAccountCallback callback) {
        if (callback == null || mRequests == null) {
            return;
        }
        ValidateAccountAdapter$BackgroundValidatorRequest request = mRequests.get(accountId);
        if (request != null) {
            request.setCallback(callback);
        }
    }

    /**
     * Queues the account of every non-null item as pending. enqueueRequest skips null accounts.
     */
    private void enqueueAccounts(List<ValidateAccountActivity$ValidateAccount> accounts) {
        if (accounts == null || mAccounts == null) {
            return;
        }
        int size = accounts.size();
        for (int i = 0; i < size; ++i) {
            if (accounts.get(i) != null) {
                enqueueRequest(accounts.get(i).getAccount(), true);
            }
        }
    }

    /**
     * getView uses this to add a non-pending request for an id not in the map, so binding a row
     * does not by itself start validation. It then makes the row the request's callback.
     */
    private void ensureRequest(long accountId, 
                               Account account,
                               ValidateAccountAdapter$ValidateAccountCallback callback) {
        if (mRequests != null && mRequests.get(accountId) == null) {
            enqueueRequest(account, false);
        }
        attachCallback(accountId, callback);
    }

    /**
     * Drops queued messages of all four types, so none of them runs after cancelAll. A message
     * already being handled is not affected.
     */
    private void cancelPendingMessages() {
        if (mHandler.hasMessages(MESSAGE_BACG_REQUEST_NEXT)) {
            mHandler.removeMessages(MESSAGE_BACG_REQUEST_NEXT);
        }
        if (mHandler.hasMessages(MESSAGE_BACG_REQUEST_PROCESS)) {
            mHandler.removeMessages(MESSAGE_BACG_REQUEST_PROCESS);
        }
        if (mHandler.hasMessages(MESSAGE_UPDATE_LIST_ITEM_STATUS)) {
            mHandler.removeMessages(MESSAGE_UPDATE_LIST_ITEM_STATUS);
        }
        if (mHandler.hasMessages(MESSAGE_SHOW_ACCOUNT_CREDENTIAL_DIALOG)) {
            mHandler.removeMessages(MESSAGE_SHOW_ACCOUNT_CREDENTIAL_DIALOG);
        }
    }

    /**
     * The map is cleared on another thread.
     */
    private void clearRequestsAsync() {
        Thread clearThread = new ValidateAccountAdapter$ClearRequestsThread(this);
        clearThread.start();
    }

    /**
     * Returns the first pending request in the map's iteration order, which for ConcurrentHashMap
     * is not insertion order.
     */
    private Optional<ValidateAccountAdapter$BackgroundValidatorRequest> findNextRequest() {
        if (mRequests == null) {
            return Optional.empty();
        }
        for (long accountId : mRequests.keySet()) {
            ValidateAccountAdapter$BackgroundValidatorRequest request = mRequests.get(accountId);
            if (request != null && request.isPending()) {
                return Optional.of(request);
            }
        }

        return Optional.empty();
    }

    /**
     * Runs from the dialog's OK button. The user name and password go into the receive HostAuth.
     * When account.isProtocolRestricted is false, the send HostAuth gets the same pair. Otherwise
     * account.hostAuthSend is pointed at the receive HostAuth, and the send HostAuth is saved
     * unchanged. The same account is then retried.
     */
    final void applyPasswordAndRetry(ValidateAccountAdapter$BackgroundValidatorRequest request,
                                     String password) {
        Account account = request.account;
        HostAuth hostAuthRecv = account.getHostAuthRecv(mContext);

        String userName = account.getEmailAddress();

        hostAuthRecv.setLogin(userName, password);
        hostAuthRecv.update(mContext, hostAuthRecv.toContentValues());

        if (!account.isProtocolRestricted(mContext)) {
            HostAuth hostAuthSend = account.getHostAuthSend(mContext);
            hostAuthSend.setLogin(userName, password);
            hostAuthSend.update(mContext, hostAuthSend.toContentValues());
        } else {
            account.hostAuthSend = hostAuthRecv;
            HostAuth hostAuthSend = account.getHostAuthSend(mContext);
            hostAuthSend.update(mContext, hostAuthSend.toContentValues());
        }
        // The saved login is used when the PROCESS message schedules this request again.
        sendProcessMessage(account.getId(), request.getCallback());
    }

    private void dismissDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Keeps the first request for each account id and ignores later calls for the same id, leaving
     * their pending flag unchanged. Example: enqueueAccounts marks id 7 pending, and a later
     * ensureRequest for id 7 leaves that request as it is.
     */
    private void enqueueRequest(Account account, boolean pending) {
        if (account == null || mRequests == null) {
            LogUtils.w(TAG, "enQueueRequest, account or mRequests is null.");
            return;
        }
        ValidateAccountAdapter$BackgroundValidatorRequest request =
                new ValidateAccountAdapter$BackgroundValidatorRequest(this, account, pending);
        if (!mRequests.containsKey(account.getId())) {
            mRequests.put(account.getId(), request);
        }
    }

    /**
     * The list methods read mAccounts directly and fall back to ArrayAdapter only when it is null.
     */
    @Override
    public ValidateAccountActivity$ValidateAccount getItem(int position) {
        return mAccounts != null ? mAccounts.get(position) : super.getItem(position);
    }

    @Override
    public int getPosition(ValidateAccountActivity$ValidateAccount item) {
        return mAccounts != null ? mAccounts.indexOf(item) : super.getPosition(item);
    }

    /**
     * Marks the adapter stopped before anything else, so validator steps that check isStopped end
     * early. It then closes the dialog, drops queued messages and clears the requests.
     */
    public void cancelAll() {
        mStopped = true;
        dismissDialog();
        cancelPendingMessages();
        clearRequestsAsync();
    }

    @Override
    public int getCount() {
        return mAccounts != null ? mAccounts.size() : super.getCount();
    }

    /**
     * Binds one row, reusing the view and its ValidateAccountListItem tag. The retry and delete
     * buttons carry the account id as a Long tag, which onRetryClick and onDeleteClick read back,
     * and each bind makes the row the request's callback.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ValidateAccountListItem accountListItem = null;
        // Without a list, the given view is returned as it is, possibly null.
        if (mAccounts == null) {
            return view;
        }
        if (view == null) {
            if (mInflater == null) {
                if (mContext == null) {
                    return null;
                }
                mInflater = (LayoutInflater)mContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
            }
            view = mInflater.inflate(R.layout.validate_account_list_item, parent, false);
        }
        accountListItem = (ValidateAccountListItem)view.getTag();
        if (accountListItem == null) {
            accountListItem = new ValidateAccountListItem();
        }
        
        accountListItem.bindViews(view);
        
        ValidateAccountActivity$ValidateAccount curItem = mAccounts.get(position);
        // An item without an account keeps whatever the view showed before and gets no listeners.
        if (curItem == null || curItem.getAccount() == null) {
            return view;
        }
        
        Account curAccount = curItem.getAccount();
        
        view.setTag(accountListItem);
        accountListItem.getMailIdView().setText(curAccount.getEmailAddress());
        accountListItem.onMessageUpdate(curItem.getMessage());
        accountListItem.onStateUpdate(curItem.isProgressEnabled(), curItem.isButtonVisible());
        
        long accountId = curAccount.getId();
        accountListItem.getRetryButton().setTag(accountId);
        accountListItem.getRetryButton().setOnClickListener(new ValidateAccountAdapter$RetryClickListener(this));
        
        accountListItem.getDeleteButton().setTag(accountId);
        accountListItem.getDeleteButton().setOnClickListener(new ValidateAccountAdapter$DeleteClickListener(this, curItem, position));

        ensureRequest(accountId, curAccount, accountListItem);
        
        return view;
    }
}
