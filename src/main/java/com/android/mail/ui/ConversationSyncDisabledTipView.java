/*
 * Decides on each list pass whether the tip shows. It asks getTipMode for the reason, then checks
 * the dismissal counter for that reason and resets the other counter, so only the current reason
 * keeps a count. onDismiss raises the counter of the mode that shouldDisplayInList last computed,
 * so before any such pass a dismissal only hides the tip. The roaming case is handed entirely to
 * the customisation object, which decides whether to show the tip, fills it in and does its own
 * counting.
 */
package com.android.mail.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.preferences.MailPrefs;
import com.android.mail.providers.Account;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.work.email.EmailModule;

/**
 * Tip at the top of the conversation list telling that mail is not synced automatically: either
 * the device's auto sync is off, or this account's sync is off (or, through the customisation,
 * sync is off while roaming). Tapping it opens the sync settings. Each counter starts at 1 when
 * the tip is first shown and counts dismissals; after five the tip stays away until sync is on
 * again, which resets the counters.
 */
public class ConversationSyncDisabledTipView extends ConversationTipsView {
    private static final String TAG = "ConversationSyncDisabledTipView";
    static final int TIP_MODE_NONE = 0;
    static final int TIP_MODE_AUTO_SYNC_OFF = 1;
    static final int TIP_MODE_ACCOUNT_SYNC_OFF = 2;
    static final int TIP_MODE_ROAMING_SYNC_OFF = 3;
    /**
     * Counts 1 through 5 show the tip, so it shows until the fifth dismissal raises the count to
     * 6.
     */
    private static final int MAX_DISMISSES = 5;

    /**
     * May be null; each use below checks it first.
     */
    private final HnCustConversationSyncDisabledTipView custView =
            HnCustUtils.createObj(HnCustConversationSyncDisabledTipView.class);
    private Account account;
    private AccountPreferences accountPreferences;
    /**
     * Set by shouldDisplayInList and read by onDismiss to choose which counter to raise.
     */
    private int tipMode = TIP_MODE_NONE;

    public ConversationSyncDisabledTipView(Context context) {
        super(context);
    }

    public void bindAccount(Account account, EmailModule module) {
        this.account = account;
        // Without an account there are no account preferences, and shouldDisplayInList then
        // returns false.
        accountPreferences = account == null ? null
                : AccountPreferences.getInstance(getContext(), account.getEmailAddress());
    }

    /**
     * Why the account is not synced automatically: {@link #TIP_MODE_AUTO_SYNC_OFF},
     * {@link #TIP_MODE_ACCOUNT_SYNC_OFF}, {@link #TIP_MODE_ROAMING_SYNC_OFF} or
     * {@link #TIP_MODE_NONE} when it is.
     */
    public static int getTipMode(Context context, MailPrefs prefs, Account account,
            AccountPreferences accountPreferences) {
        // Virtual and combined-account views never get a tip.
        if (account == null || account.isVirtualAccount() || account.isAllAccounts()) {
            return TIP_MODE_NONE;
        }
        // The device-wide switch is checked first, so it wins when both it and the account's sync
        // are off.
        if (!ContentResolver.getMasterSyncAutomatically()) {
            return TIP_MODE_AUTO_SYNC_OFF;
        }
        if (!ContentResolver.getSyncAutomatically(account.getAccountManagerAccount(), EmailContent.AUTHORITY)) {
            return TIP_MODE_ACCOUNT_SYNC_OFF;
        }
        // The method is static and cannot reach custView, so it makes its own customisation
        // object.
        HnCustConversationSyncDisabledTipView cust =
                HnCustUtils.createObj(HnCustConversationSyncDisabledTipView.class);
        if (cust != null && cust.isCalculateReasonManualSync(context, account, accountPreferences)) {
            return TIP_MODE_ROAMING_SYNC_OFF;
        }
        return TIP_MODE_NONE;
    }

    @Override
    protected void ensureInflated() {
        if (swipeableContent == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.conversation_sync_disabled_tip_view, this);
            initViews();
        }
    }

    @Override
    protected int getTextResId() {
        return R.string.disabled_sync;
    }

    @Override
    public boolean shouldDisplayInList(int position) {
        // The position is stored before any early return, so it is kept even when the tip stays
        // hidden.
        this.position = position;
        if (accountPreferences == null || hidden) {
            return false;
        }
        tipMode = getTipMode(getContext(), mailPrefs, account, accountPreferences);
        switch (tipMode) {
            case TIP_MODE_AUTO_SYNC_OFF:
                // When the reason changes, the other reason's counter is reset, so dismissals of
                // one tip never count against the other.
                accountPreferences.resetNumOfDismissesAccountSyncOff();
                return startOrCheckCount(mailPrefs.getNumOfDismissesAutoSyncOff(), true);
            case TIP_MODE_ACCOUNT_SYNC_OFF:
                mailPrefs.resetNumOfDismissesAutoSyncOff();
                return startOrCheckCount(accountPreferences.getNumOfDismissesAccountSyncOff(), false);
            case TIP_MODE_ROAMING_SYNC_OFF:
                if (custView == null
                        || !custView.shouldDisplayRoamingSyncOffTip(getContext(), accountPreferences, tipMode)) {
                    return false;
                }
                // The views must exist before the customisation sets up the tip.
                ensureInflated();
                custView.setManualSyncTip(this, tipMode, accountPreferences, account);
                return true;
            // Sync is on, so every counter is reset and the tip starts over the next time sync is
            // turned off.
            default:
                mailPrefs.resetNumOfDismissesAutoSyncOff();
                accountPreferences.resetNumOfDismissesAccountSyncOff();
                if (custView != null) {
                    custView.resetNumOfDismissesForAccountRoamingSyncOff(getContext(), accountPreferences);
                }
                return false;
        }
    }

    private boolean startOrCheckCount(int count, boolean device) {
        // Zero means the tip was never shown. The stored counter is raised to 1, and the local
        // count follows so this first pass shows the tip: 0 becomes 1, which is within the limit.
        if (count == 0) {
            if (device) {
                mailPrefs.incrementNumOfDismissesAutoSyncOff();
            } else {
                accountPreferences.incrementNumOfDismissesAccountSyncOff();
            }
            count = 1;
        }
        if (count > MAX_DISMISSES) {
            return false;
        }
        ensureInflated();
        return true;
    }

    @Override
    public void onDismiss() {
        if (tipMode == TIP_MODE_AUTO_SYNC_OFF) {
            mailPrefs.incrementNumOfDismissesAutoSyncOff();
        } else if (tipMode == TIP_MODE_ACCOUNT_SYNC_OFF && accountPreferences != null) {
            accountPreferences.incrementNumOfDismissesAccountSyncOff();
        } else if (tipMode == TIP_MODE_ROAMING_SYNC_OFF && custView != null) {
            custView.incNumOfDismissesForAccountRoamingSyncOff(getContext(), accountPreferences, tipMode);
        }
        hide();
    }

    /** Collapses the tip and drops it from the list. */
    @Override
    public void hide() {
        // Once hidden is set, shouldDisplayInList returns false for this view whatever the
        // counters hold. Notifying the adapter makes the list ask again.
        hidden = true;
        animateCollapse();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onContentClick() {
        Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
        // The context need not be an activity, and starting an activity from a non-activity
        // context requires the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            LogUtils.w(TAG, "onContentClick->no sync settings screen");
        }
    }
}
