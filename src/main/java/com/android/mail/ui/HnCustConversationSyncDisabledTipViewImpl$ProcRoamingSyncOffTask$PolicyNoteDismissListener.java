/*
 * Click handler that acts like the no-thanks handler. When the task has prefs, a tap passes the
 * tip view's context, the prefs and mReason to the owner's
 * incNumOfDismissesForAccountRoamingSyncOff, then calls refreshList with the tip view. With null
 * prefs it does nothing.
 */
package com.android.mail.ui;

import android.view.View;

class HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask$PolicyNoteDismissListener implements View.OnClickListener {
	final HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask task;

	HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask$PolicyNoteDismissListener(HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask procRoamingSyncOffTask) {
		this.task = procRoamingSyncOffTask;
	}

	@Override
	public void onClick(View v) {
		if (this.task.mPrefs != null) {
			this.task.owner
					.incNumOfDismissesForAccountRoamingSyncOff(this.task.mTipView.getContext(), this.task.mPrefs, this.task.mReason);
			this.task.owner.refreshList(this.task.mTipView);
		}
	}
}
