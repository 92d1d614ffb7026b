/*
 * Entry point for incoming handoff launches. Each intent, whether from onCreate or onNewIntent,
 * must carry a nodeId, which is stored in the HandOffManager singleton before the action is
 * dispatched. A launch action checks for an email account, records the result as the initiator
 * flag and forwards the intent to MessageCompose, keeping this activity alive for up to 30
 * seconds. A data-handover action forwards to MessageCompose only when the initiator flag is set,
 * otherwise reports a finish result, and then closes at once. onResume closes the task early once
 * the manager reports a finished state.
 */
package com.hihonor.email.handoff;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.email.activity.MessageCompose;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.SafeIntent;
import com.hihonor.emailmdm.MdmPolicyManager;
import com.hihonor.work.activity.AllInOneActivity;

public class HandOffActivity extends Activity {

    private static final String TAG = "HandOffActivity";

    /**
     * Message 1 is the only one acted on; it ends the task and serves as the delayed close
     * scheduled after a launch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                finishAndRemoveTask();
            }
        }
    };

    private void handleIntent(Intent intent) {
        // A null intent or disabled handoff only calls finish(), not finishAndRemoveTask(), so the
        // task itself is not removed.
        if (intent == null || !HandOffManager.getInstance().isEnabled()) {
            LogUtils.w(TAG, "intent is null or handoff is disabled");
            finish();
            return;
        }

        String nodeId = SafeIntent.getStringExtra(intent, "nodeId");
        if (TextUtils.isEmpty(nodeId)) {
            LogUtils.w(TAG, "this is not a handoff");
            finishAndRemoveTask();
            return;
        }
        // Stored before dispatch so that messages the manager builds carry it, and sendNormalMsg
        // does not skip sending for a missing node id.
        HandOffManager.getInstance().setNodeId(nodeId);

        String action = intent.getAction();
        LogUtils.i(TAG, "handleIntent " + action);

        HandOffManager manager = HandOffManager.getInstance();

        if ("com.hihonor.handover.ACTION_LAUNCH_APP".equals(action)) {
            boolean hasAccount = hasAccount();
            // The account check sets the initiator flag, which a later ACTION_APP_DATA_HANDOVER
            // intent reads to choose between forwarding and reporting a finish result.
            manager.setInitiator(hasAccount);
            if (hasAccount) {
                // The copy keeps the action and extras while retargeting the intent; CLEAR_TOP
                // reuses a compose screen already in the task and closes the activities above it.
                Intent emailComposeIntent = new Intent(intent);
                emailComposeIntent.setClass(this, MessageCompose.class);
                emailComposeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Utils.safeStartActivity(this, emailComposeIntent);
                // timeout finish
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 30000);
            } else {
                handleNoAccount();
            }
        } else {
            if ("com.hihonor.handover.ACTION_APP_DATA_HANDOVER".equals(action)) {
                if (HandOffManager.getInstance().isInitiator()) {
                    Intent emailComposeIntent = new Intent(intent);
                    emailComposeIntent.setClass(this, MessageCompose.class);
                    // SINGLE_TOP hands the data to a compose screen already at the top through
                    // onNewIntent instead of stacking a new one.
                    emailComposeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    Utils.safeStartActivity(this, emailComposeIntent);
                } else {
                    LogUtils.i(TAG, "Account is empty, cannot start handoff");
                    // Without the initiator flag, the session is ended by sending a finish result
                    // of -1 instead.
                    HandOffManager.getInstance().sendFinishedMsg(-1);
                }
            } else {
                LogUtils.w(TAG, "unknown action");
            }
            // Both data-handover outcomes and unknown actions close at once, cancelling any
            // pending timeout first.
            handler.removeMessages(1);
            finishAndRemoveTask();
        }
    }

    private void handleNoAccount() {
        LogUtils.i(TAG, "handleNoAccount");
        boolean isAllowed = MdmPolicyManager.getInstance().isAllowToAddAccount();
        if (isAllowed) {
            // Records in the manager, for readers of isAccountSetupPending, that setup was started
            // from a handoff.
            HandOffManager.getInstance().setAccountSetupPending(true);
            Intent intent = new Intent(this, AllInOneActivity.class);
            intent.putExtra("display_home_as_up", true);
            // NEW_TASK with CLEAR_TASK starts the setup screen as the root of a cleared task; this
            // task is closed on both policy branches.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Utils.safeStartActivity(this, intent);
        } else {
            HnUtils.showShortToastFromRes(this, R.string.mdm_prohibits_add_account);
        }
        finishAndRemoveTask();
    }

    private boolean hasAccount() {
        boolean hasAccount = false;
        // Any row in the account table counts as an account; try-with-resources closes the cursor,
        // and a null cursor or SQLException yields false.
        try (Cursor accountCursor = getContentResolver().query(
                Account.CONTENT_URI,
                EmailContent.ID_PROJECTION, null, null, null)) {
            if (accountCursor != null && accountCursor.getCount() > 0) {
                hasAccount = true;
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "failed to get account");
        }
        return hasAccount;
    }

    /**
     * Matches states 7, 8 and 9, after which onResume closes the task.
     */
    private boolean isFinishState(int state) {
        return state == HandOffManager.FINISHED ||
                state == HandOffManager.NO_DATA_SEND_FAIL ||
                state == HandOffManager.TASK_FINISHED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i(TAG, "onCreate");
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a session that ended while compose was in front closes this
        // task without waiting for the timeout.
        int state = HandOffManager.getInstance().getState();
        LogUtils.i(TAG, "onResume " + state);
        if (isFinishState(state)) {
            handler.removeMessages(1);
            finishAndRemoveTask();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.i(TAG, "onStop");
    }
}
