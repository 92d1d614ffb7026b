package com.android.mail.ui;

import android.view.View;

/**
 * Dismiss button on the policy note. It counts one dismissal for the current reason, then
 * refreshes the list.
 */
class HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask$1 implements View.OnClickListener {
	final HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask this$1;

	HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask$1(HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask procRoamingSyncOffTask) {
		this.this$1 = procRoamingSyncOffTask;
	}

	@Override
	public void onClick(View v) {
		// Without preferences the click is ignored and the tip stays.
		if (this.this$1.mPrefs != null) {
			this.this$1.owner
					.incNumOfDismissesForAccountRoamingSyncOff(this.this$1.mTipView.getContext(), this.this$1.mPrefs, this.this$1.mReason);
			this.this$1.owner.refreshList(this.this$1.mTipView);
		}
	}
}
