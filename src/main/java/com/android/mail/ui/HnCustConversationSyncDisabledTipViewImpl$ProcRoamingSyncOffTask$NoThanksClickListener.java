/*
 * Click handler bound to one ProcRoamingSyncOffTask. When the task has prefs, a tap passes the tip
 * view's context, the prefs and mReason to the owner's incNumOfDismissesForAccountRoamingSyncOff,
 * then calls refreshList. With null prefs the tap does nothing.
 */
package com.android.mail.ui;

import android.view.View;

class HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask$NoThanksClickListener implements View.OnClickListener {
	final HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask task;

	HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask$NoThanksClickListener(HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask procRoamingSyncOffTask) {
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
