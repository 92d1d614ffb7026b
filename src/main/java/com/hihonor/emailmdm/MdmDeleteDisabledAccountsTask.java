/*
 * Runs MDM account cleanup off the main thread, one task at a time, through a static FIFO queue.
 * Each task carries a flag: DO_DELETE_ACCOUNT scans all accounts and deletes those that
 * MdmPolicyManager rules out, while HAS_ACCOUNT_TO_DELETE only checks whether any such account
 * exists. enqueueTask starts a task only if the queue was empty, and each finished task's
 * onPostExecute removes the head of the queue and starts the next one. A check that returns true
 * may open the warning activity, and a delete run finishes the warning activity that launched it.
 * processMdmRestrictImapOrPop3 queues a task unless the current activity is the warning screen,
 * the MDM setting screen or AccountSecurity.
 */
package com.hihonor.emailmdm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.android.baseutils.LogUtils;
import com.android.email.activity.setup.AccountSecurity;
import com.android.emailcommon.provider.Account;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A queued task that checks for and deletes accounts disabled by MDM policy.
 */
public class MdmDeleteDisabledAccountsTask extends AsyncTask<Integer, Void, Boolean> {
    private static final String TAG = "HnEmailMDM->MdmDeleteDisabledAccountsTask";

    /** flag indicating deleting accounts of IMAP or POP3 protocols after IMAP or POP3 account
     * creation is disabled
     */
    private static final int DO_DELETE_ACCOUNT = 1;

    /** flag indicating checking have accounts of IMAP or POP3 protocols to delete after
     * IMAP or POP3 account creation is disabled
     */
    private static final int HAS_ACCOUNT_TO_DELETE = 2;

    /**
     * Task queue
     */
    private static final Queue<MdmDeleteDisabledAccountsTask> pendingTasks = new LinkedList<MdmDeleteDisabledAccountsTask>();

    /**
     * activity top of stack currently
     */
    private final Activity activity;

    /** flag indicating delete accounts or not
     */
    private int tagDeleteAccount;

    /**
     * @param tmpActivity activity top of stack currently
     * @param tagAccount tagDeleteAccount
     */
    public MdmDeleteDisabledAccountsTask(Activity tmpActivity, int tagAccount) {
        this.activity = tmpActivity;
        this.tagDeleteAccount = tagAccount;
    }

    /**
     * delete accounts of IMAP or POP3 protocols after IMAP or POP3 account creation is disabled.
     */
    private boolean deleteDisabledAccounts() {
        // Stays false on a null activity or an empty cursor and becomes true only after both
        // delete calls. doInBackground ignores this value.
        boolean isExecute = false;
        Cursor accountCursor = null;
        try {
            if (activity == null) {
                return false;
            }
            accountCursor = activity.getContentResolver().query(Account.CONTENT_URI, Account.PROJECTION, null, null, null);
            if (null == accountCursor || 0 == accountCursor.getCount()) {
                return isExecute;
            }

            LinkedList<Account> accountsToDelete = new LinkedList<Account>();
            LinkedList<Account> exchangeAccountsToDelete = new LinkedList<Account>();
            while (accountCursor.moveToNext()) {
                Account account = new Account();
                account.restore(accountCursor);

                MdmPolicyManager mdmPolicyManager = MdmPolicyManager.getInstance();
                boolean isLegacy = account.isLegacyProtocol(activity);
                // A row is kept by three rules. Example: a legacy IMAP account with POP3/IMAP
                // disallowed gives isDeleteWarn false and isDeleteAgain true, so it goes to
                // accountsToDelete. A non-legacy account flagged as manually added gives
                // isDeleteWarn true and goes to exchangeAccountsToDelete. A legacy account flagged
                // while POP3/IMAP is allowed also goes to accountsToDelete.
                boolean isDeleteWarn = (mdmPolicyManager.isPop3ImapAllowed() || !isLegacy)
                        && mdmPolicyManager.shouldDeleteManuallyAddedAccount(activity, account.getEmailAddress(), isLegacy);
                boolean isDeleteAgain = !mdmPolicyManager.isPop3ImapAllowed() && isLegacy;

                if (isDeleteWarn) {
                    if (!isLegacy) {
                        exchangeAccountsToDelete.add(account);
                        continue;
                    }
                }

                if (isDeleteWarn || isDeleteAgain) {
                    accountsToDelete.add(account);
                }
            }

            // The two lists are deleted in separate calls, and only the non-legacy list passes
            // true as the last argument.
            MdmUtils.deleteAccountsWithoutKillProcess(accountsToDelete, activity, false);
            MdmUtils.deleteAccountsWithoutKillProcess(exchangeAccountsToDelete, activity, true);
        } finally {
            // The finally block also runs on the early returns above, so the cursor is closed on
            // every path after the query.
            if (accountCursor != null) {
                accountCursor.close();
            }
        }

        isExecute = true;
        return isExecute;
    }

    /**
     * deal with queue.
     */
    private void dequeueTask() {
        LogUtils.d(TAG, "dequeueTask");
        Queue<MdmDeleteDisabledAccountsTask> pendings = pendingTasks;
        synchronized(pendings) {
            // poll removes the task that just finished. peek then starts the next task but leaves
            // it at the head, where it stays until its own onPostExecute.
            MdmDeleteDisabledAccountsTask task = pendings.poll();
            LogUtils.i(TAG, "dequeueTask->task =" + task);
            task = pendings.peek();
            if (task == null) {
                return;
            }
            LogUtils.i(TAG, "dequeueTask->task != null->task.mTagDeleteAccount:" + task.tagDeleteAccount);
            // The first task is started on SERIAL_EXECUTOR and later tasks on
            // THREAD_POOL_EXECUTOR; one-at-a-time order comes from the queue, not from the
            // executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task.tagDeleteAccount);
        }
    }

    /**
     * check have accounts of IMAP or POP3 protocols to delete after
     * IMAP or POP3 account creation is disabled.
     */
    private boolean hasAccountToDelete() {
        Cursor accountCursor = null;
        try {
            if (activity == null) {
                return false;
            }
            accountCursor = activity.getContentResolver().query(Account.CONTENT_URI, Account.PROJECTION, null, null, null);
            if (null == accountCursor || 0 == accountCursor.getCount()) {
                return false;
            }

            while (accountCursor.moveToNext()) {
                Account account = new Account();
                account.restore(accountCursor);

                MdmPolicyManager mdmPolicyManager = MdmPolicyManager.getInstance();
                boolean isLegacy = account.isLegacyProtocol(activity);
                // The method returns on the first matching account. The POP3/IMAP rule is checked
                // before the manual-add rule, and the manual-add rule applies whether or not
                // POP3/IMAP is allowed.
                boolean isDisallowAddAccount = !mdmPolicyManager.isPop3ImapAllowed() && isLegacy;
                if (isDisallowAddAccount) {
                    LogUtils.d(TAG, "MDM6->hasAccountToDelete->account:" + account.toString());
                    return true;
                }
                boolean isDeleteAccount = mdmPolicyManager.shouldDeleteManuallyAddedAccount(activity, account.getEmailAddress(), isLegacy);
                if (isDeleteAccount) {
                    return true;
                }
            }
        } finally {
            if (accountCursor != null) {
                accountCursor.close();
            }
        }
        return false;
    }

    /**
     * start warning activity if MDM disallow all or delete manual-added accounts.
     * @param result db operator result
     */
    private void startWarningActivity(boolean result) {
        if (activity == null) {
            LogUtils.w(TAG, "startWarningActivity->mActivity is null!");
            return;
        }

        if (!result) {
            return;
        }

        MdmPolicyManager mdmPolicyManager = MdmPolicyManager.getInstance();
        boolean isDisallowAddAccount = !mdmPolicyManager.isPop3ImapAllowed();
        // The decision is made from the policy manager's current state; the check result only acts
        // as a gate before it.
        boolean isDeleteAccount = mdmPolicyManager.hasAccountsToDelete();
        if (isDisallowAddAccount || isDeleteAccount) {
            LogUtils.i(TAG, "start startWarningActivity.");
            try {
                Intent intent = new Intent(activity, WarningToDeleteDisabledAccountActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing warning activity already in the task
                // is brought forward and reused instead of a second one being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.w(TAG, "startWarningActivity->ActivityNotFoundException.");
            }
        }
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        LogUtils.d(TAG, "doInBackground->params[0]: " + params[0]);
        // params[0] is a flag indicating what type of operation to perform.
        final Integer flag = params[0];
        // A null flag is rejected here because unboxing it in the switch would throw.
        if (flag == null) {
            return false;
        }

        switch (flag) {
            case DO_DELETE_ACCOUNT:
                // The delete result is dropped, and onPostExecute branches on tagDeleteAccount
                // rather than on the result for this flag.
                deleteDisabledAccounts();
                return false;
            case HAS_ACCOUNT_TO_DELETE:
                return hasAccountToDelete();
            default:
                return false;
        }
    }

    /**
     * add this task to the queue and run it if it is the only one.
     */
    public void enqueueTask() {
        LogUtils.d(TAG, "enqueueTask");
        Queue<MdmDeleteDisabledAccountsTask> pendings = pendingTasks;
        synchronized(pendings) {
            // Emptiness is read before the add, so only a task that finds the queue empty starts
            // itself. Example: A is added to an empty queue and starts; B is added while A runs
            // and waits; A's onPostExecute then polls A and starts B.
            boolean isEmpty = pendings.isEmpty();
            pendings.add(this);
            if (!isEmpty) {
                return;
            }
            // Because the queue was empty before the add, peek returns this task.
            MdmDeleteDisabledAccountsTask tmpTask = pendings.peek();
            if (tmpTask == null) {
                return;
            }
            LogUtils.i(TAG, "enqueueTask->tmpTask != null->mTagDeleteAccount:" + tagDeleteAccount);
            tmpTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, tagDeleteAccount);
        }
    }

    /**
     * when MdmDeleteDisabledAccountsTask is finished.
     * @param result db operator result
     */
    @Override
    protected void onPostExecute(Boolean result) {
        LogUtils.d(TAG, "onPostExecute->isExecute: " + result);
        // onPostExecute runs on the main thread, so finishing the activity here is allowed.
        if (tagDeleteAccount == DO_DELETE_ACCOUNT) {
            if (activity instanceof WarningToDeleteDisabledAccountActivity) {
                LogUtils.i(TAG, "finish warning activity.");
                activity.finish();
            }
        } else if (tagDeleteAccount == HAS_ACCOUNT_TO_DELETE) {
            startWarningActivity(result);
        } else {
            LogUtils.d(TAG, "onPostExecute->else.");
        }
        // Dequeuing comes last, so the next task starts only after this task's outcome has been
        // handled.
        dequeueTask();
    }

    /**
     * process restrict IMAP or POP3 accounts by MDM.
     */
    public void processMdmRestrictImapOrPop3() {
        LogUtils.d(TAG, "processMdmRestrictImapOrPop3 start->mActivity: " + activity);
        MdmPolicyManager mdmPolicyManager = MdmPolicyManager.getInstance();
        // Example: if POP3/IMAP is allowed and there are no accounts to delete, nothing is queued;
        // if either condition holds, a check task is queued.
        boolean isEnterprise = !mdmPolicyManager.isPop3ImapAllowed()
                || mdmPolicyManager.hasAccountsToDelete();
        if (isEnterprise) {
            if (activity instanceof WarningToDeleteDisabledAccountActivity) {
                return;
            }

            // These screens are the account-setting and security flows, so no cleanup task is
            // queued while one of them is on top.
            if (activity instanceof MdmAccountSettingActivity
                    || activity instanceof AccountSecurity) {
                return;
            }
            LogUtils.i(TAG, "processMdmRestrictImapOrPop3->disallow, and start AsyncTask.");
            enqueueTask();
        }
    }
}
