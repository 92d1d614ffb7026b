package com.android.mail.ui;

import android.view.View;

/**
 * "Enable" button, which returns the account to periodic sync.
 */
class HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask$3 implements View.OnClickListener {
	final HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask this$1;

	HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask$3(HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask procRoamingSyncOffTask) {
		this.this$1 = procRoamingSyncOffTask;
	}

	@Override
	public void onClick(View v) {
		// Runs even when mPrefs is null. Only the preference flag and the list refresh depend on
		// it.
		HnCustConversationSyncDisabledTipViewImpl.enableRoamingPeriodidSync(this.this$1.mTipView.getContext(), this.this$1.mAccount);
		if (this.this$1.mPrefs != null) {
			this.this$1.mPrefs.setManualSyncWhileRoaming(false);
			this.this$1.owner.refreshList(this.this$1.mTipView);
		}
	}
}
