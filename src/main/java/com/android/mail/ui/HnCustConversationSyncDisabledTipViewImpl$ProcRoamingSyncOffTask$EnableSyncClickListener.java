/*
 * Click handler bound to one ProcRoamingSyncOffTask. A tap calls enableRoamingPeriodidSync with
 * the tip view's context and the task's account. Then, only when the task has prefs, it sets
 * manual sync while roaming to false and calls the owner's refreshList with the tip view.
 */
package com.android.mail.ui;

import android.view.View;

class HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask$EnableSyncClickListener implements View.OnClickListener {
	final HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask task;

	HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask$EnableSyncClickListener(HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask procRoamingSyncOffTask) {
		this.task = procRoamingSyncOffTask;
	}

	@Override
	public void onClick(View v) {
		HnCustConversationSyncDisabledTipViewImpl.enableRoamingPeriodidSync(this.task.mTipView.getContext(), this.task.mAccount);
		if (this.task.mPrefs != null) {
			this.task.mPrefs.setManualSyncWhileRoaming(false);
			this.task.owner.refreshList(this.task.mTipView);
		}
	}
}
