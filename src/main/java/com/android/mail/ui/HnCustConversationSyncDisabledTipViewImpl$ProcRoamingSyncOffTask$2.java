package com.android.mail.ui;

import android.view.View;

/**
 * "No thanks" button on the roaming tip. It counts one dismissal, which keeps the tip hidden until
 * the counter is reset, then refreshes the list.
 */
class HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask$2 implements View.OnClickListener {
	final HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask this$1;

	HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask$2(HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask procRoamingSyncOffTask) {
		this.this$1 = procRoamingSyncOffTask;
	}

	@Override
	public void onClick(View v) {
		// Ignored when no preferences were given.
		if (this.this$1.mPrefs != null) {
			this.this$1.owner
					.incNumOfDismissesForAccountRoamingSyncOff(this.this$1.mTipView.getContext(), this.this$1.mPrefs, this.this$1.mReason);
			this.this$1.owner.refreshList(this.this$1.mTipView);
		}
	}
}
