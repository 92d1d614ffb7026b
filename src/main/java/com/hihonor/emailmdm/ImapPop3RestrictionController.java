/*
 * Reacts to changes in the MDM setting that allows or blocks IMAP and POP3 accounts, acting on
 * whichever activity the application reports as current. When the setting is allowed again, it
 * closes WarningToDeleteDisabledAccountActivity once MdmPolicyManager reports no accounts left to
 * delete. When the setting is blocked, it starts MdmDeleteDisabledAccountsTask on the current
 * activity. The single instance is created lazily under a class lock.
 */
package com.hihonor.emailmdm;

import android.app.Activity;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;

/**
 * ImapPop3RestrictionController.
 */
public class ImapPop3RestrictionController implements
        MdmPolicyManager$ImapPop3RestrictionHandler{
    private static ImapPop3RestrictionController instance = null;

    private ImapPop3RestrictionController() {
    }

    /**
     * getInstance.
     *
     * @return instance.
     */
    public static synchronized ImapPop3RestrictionController getInstance() {
        if (instance == null) {
            instance = new ImapPop3RestrictionController();
        }
        return instance;
    }

    /**
     * Call back when Imap Pop3 Restriction Changed.
     *
     * @param isAllowed True if Imap Pop3 Restriction changed to allow.
     */
    @Override
    public void onAllowPop3ImapChanged(boolean isAllowed) {
        LogUtils.i("HnEmailMDM->ImapPop3RestrictionController->", " onImapPop3RestrictionChanged isAllowed = " + isAllowed);
        Activity currentActivity = EmailApplication.getCurrentActivity();
        LogUtils.d("HnEmailMDM->ImapPop3RestrictionController->", " onImapPop3RestrictionChanged currentActivity = " + currentActivity);
        // With no activity in front, neither the warning screen nor the delete task is touched.
        if (currentActivity == null) {
            return;
        }
        if (isAllowed) {
            // Allowing only matters while the warning screen is in front; any other activity is
            // left alone.
            if (!(currentActivity instanceof WarningToDeleteDisabledAccountActivity)) {
                return;
            } else {
                //确保允许被恢复时，将WarningToDeleteDisabledAccountActivity自己finish掉
                if (!MdmPolicyManager.getInstance().hasAccountsToDelete()) {
                    LogUtils.i("HnEmailMDM->ImapPop3RestrictionController->", "MDM6->allow imappop3 and hasNoAccountsToDelete: finish WarningToDeleteDisabledAccountActivity");
                    currentActivity.finish();
                }
            }
        } else {
            // Blocking always starts the delete flow on the current activity, whatever that
            // activity is.
            new MdmDeleteDisabledAccountsTask(currentActivity, 2).processMdmRestrictImapOrPop3();
        }
    }
}
