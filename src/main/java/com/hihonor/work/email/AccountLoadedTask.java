/*
 * Checks on a background thread whether any email account exists and, if none does, deletes every
 * recipient address row. Back on the main thread it waits 200 ms. Then, when there is no account
 * and showWaitFragment is set, it starts the no-account intent with request code 1 and removes the
 * controller's wait fragment. The activity is checked for finishing or destruction both before and
 * after the delay.
 */
package com.hihonor.work.email;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.mail.providers.MailAppProvider;
import com.android.mail.ui.WaitFragment;
import com.hihonor.emailcommon.provider.RecipientAddress;
import com.hihonor.emailcommon.utility.HnUtils;

/**
 * Checks whether an account exists; if there is none, clears all recipients data.
 * The activity reference is set to null once the work is done.
 */

public class AccountLoadedTask extends AsyncTask<Void, Void, Boolean> {
    Activity activity;
    boolean showWaitFragment;
    EmailModuleController controller;

    AccountLoadedTask(EmailModuleController controller, Activity activity, boolean showWaitFragment) {
        this.activity = activity;
        this.showWaitFragment = showWaitFragment;
        this.controller = controller;
    }

    @Override
    protected Boolean doInBackground(Void... v) {
        // Count of account rows; the result is true only when it is non-zero.
        int hasAccount = EmailContent.count(activity, Account.CONTENT_URI);
        if (hasAccount == 0) {
            try {
                activity.getContentResolver().delete(RecipientAddress.CONTENT_URI, null, null);
            } catch (IllegalArgumentException | SQLiteException | SecurityException ignored) {
                LogUtils.e("AccountLoadedTask", "doInBackground-> exception: %s"
                        , ignored.getClass().getName());
            } catch (Exception e) {
                LogUtils.e("AccountLoadedTask", "doInBackground-> Unknown exception: %s"
                        , e.getClass().getName());
            }
        }

        return hasAccount != 0;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            LogUtils.w("AccountLoadedTask", "onPostExecute: activity is null or destroyed");
            return;
        }
        // The activity may finish or be destroyed during the delay, so the runnable checks it
        // again before use.
        HnUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    activity = null;
                    return;
                }
                final Intent intent = MailAppProvider.getNoAccountIntent(activity);
                // All three are needed: an intent exists, no account was found and the wait
                // fragment was requested.
                if (intent != null && !result && showWaitFragment) {
                    activity.startActivityForResult(intent, 1);
                    WaitFragment emptyFragment = controller.getWaitFragment();
                    if (emptyFragment != null) {
                        FragmentTransaction ft =
                                activity.getFragmentManager().beginTransaction();
                        // commitAllowingStateLoss avoids an exception if the activity has already
                        // saved its state.
                        ft.remove(emptyFragment).commitAllowingStateLoss();
                    }
                }
                // Dropped after the run so the task no longer holds the activity.
                activity = null;
            }
        }, 200);
    }
}
