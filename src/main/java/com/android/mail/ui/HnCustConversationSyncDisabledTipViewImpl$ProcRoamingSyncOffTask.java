/*
 * Background task that decides which roaming notice the conversation-list tip view shows.
 * doInBackground checks whether the manual-in-roaming policy is set and, only if it is, whether
 * the account uses manual sync while roaming. onPostExecute then does one of two things. It can
 * show the roaming tip with "no thanks" and "enable" buttons, or it can show the policy note in
 * the swipeable content area with a dismiss listener. Each listener receives the task itself, so
 * it can reach the task's tip view, account and owner.
 */
package com.android.mail.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.android.mail.preferences.AccountPreferences;
import com.android.mail.providers.Account;
import com.android.mail.utils.LogUtils;
import com.hihonor.email.R;
import com.hihonor.email.activity.setup.HnCustSyncScheduleActivityImpl;
import com.hihonor.uikit.hwbutton.widget.HwButton;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

class HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask extends AsyncTask<Void, Void, Boolean[]> {
	int mReason;
	ConversationSyncDisabledTipView mTipView;
	Context mContext;
	AccountPreferences mPrefs;
	Account mAccount;
	/**
	 * Slot 0 of the result holds the policy flag and slot 1 the account flag; slot 1 stays null
	 * when the policy is off or no account matches the address.
	 */
	static final int INDEX_ROAMING_POLICY = 0;
	static final int INDEX_ACCOUNT_MANUAL_SYNC_IN_ROAMING = 1;
	static final int RESULT_LENGTH = 2;
	final HnCustConversationSyncDisabledTipViewImpl owner;

	HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask(HnCustConversationSyncDisabledTipViewImpl owner, ConversationSyncDisabledTipView tipView, AccountPreferences prefs, Account account, int reason) {
		this.owner = owner;
		this.mTipView = tipView;
		this.mPrefs = prefs;
		this.mAccount = account;
		// The background lookups use the application context taken from the tip view, so the tip
		// view must be non-null when the task is built.
		this.mContext = tipView.getContext().getApplicationContext();
		this.mReason = reason;
	}

	@Override
	protected Boolean[] doInBackground(Void... params) {
		Boolean[] result = new Boolean[2];
		result[0] = Boolean.valueOf(HnCustSyncScheduleActivityImpl.isManualInRoamingPolicySet(this.mContext));
		if (result[0].booleanValue()) {
			com.android.emailcommon.provider.Account a = com.android.emailcommon.provider.Account.restoreAccountByAddress(this.mContext, this.mAccount.getEmailAddress());
			if (a != null) {
				result[1] = Boolean.valueOf(a.isManualSyncInRoaming());
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean[] result) {
		View roamingTipLayout = this.mTipView.findViewById(R.id.roaming_tip_layout);
		View content = this.mTipView.findViewById(R.id.swipeable_content);
		if (roamingTipLayout != null && content != null) {
			// Policy not set: switch to the roaming tip (content GONE, tip layout VISIBLE), but
			// only if all four controls are found; otherwise visibility is left as it was.
			if (!result[0].booleanValue()) {
				HwButton cancelBtn = (HwButton) this.mTipView.findViewById(R.id.cancel);
				HwButton enableBtn = (HwButton) this.mTipView.findViewById(R.id.enable);
				HwTextView textLine1 = (HwTextView) this.mTipView.findViewById(R.id.text_line1);
				HwTextView textLine2 = (HwTextView) this.mTipView.findViewById(R.id.text_line2);
				if (cancelBtn != null && enableBtn != null && textLine1 != null && textLine2 != null) {
					textLine1.setText(R.string.notification_auto_sync_off_by_roaming_text1);
					textLine2.setText(R.string.notification_auto_sync_off_by_roaming_text2);
					setCancel(cancelBtn);
					setEnable(enableBtn);
					content.setVisibility(8);
					roamingTipLayout.setVisibility(0);
				}
			} else if (Boolean.TRUE.equals(result[1])) {
				// Policy set and account on manual sync while roaming: hide the roaming tip and
				// show the policy note in the normal content area instead.
				roamingTipLayout.setVisibility(8);
				content.setVisibility(0);
				HwImageView cancelButton = (HwImageView) this.mTipView.findViewById(R.id.dismiss_button);
				HwTextView noteTextView = (HwTextView) this.mTipView.findViewById(R.id.tips);
				noteTextView.setText(R.string.notification_auto_sync_off_by_policy);
				cancelButton.setOnClickListener(new HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask$PolicyNoteDismissListener(this));
			} else {
				LogUtils.infoIfEnabled("HnCustConversationSyncDisabledTipViewImpl", "abnormal branch, do nothing");
			}
		}
	}

	private void setCancel(HwButton button) {
		button.setOnClickListener(new HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask$NoThanksClickListener(this));
		button.setText(R.string.notification_tip_action_no_thanks);
	}

	private void setEnable(HwButton button) {
		button.setText(R.string.notification_tip_action_enable);
		button.setOnClickListener(new HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask$EnableSyncClickListener(this));
	}
}
