package com.android.mail.ui;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.android.email.provider.EmailProvider;
import com.android.mail.providers.Account;
import com.android.mail.utils.AccountUtils;
import com.hihonor.emailcommon.utility.HnUtils;

/**
 * Background work for enableRoamingPeriodidSync. It clears the account's manual-in-roaming flag,
 * restarts periodic sync, notifies account observers and requests an immediate sync.
 */
class HnCustConversationSyncDisabledTipViewImpl$1 extends AsyncTask<Void, Void, Void> {
	final Context val$context;
	final Account val$account;

	HnCustConversationSyncDisabledTipViewImpl$1(Context context, Account account) {
		this.val$context = context;
		this.val$account = account;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (this.val$context != null && this.val$account != null) {
			// The provider account is looked up by email address. If none matches, nothing is
			// changed.
			com.android.emailcommon.provider.Account a = com.android.emailcommon.provider.Account.restoreAccountByAddress(this.val$context, this.val$account.getEmailAddress());
			if (a != null) {
				ContentValues cv = new ContentValues();
				cv.put("isManualSyncInRoaming", Integer.valueOf(0));
				// The flag is written before any sync is triggered.
				a.update(this.val$context, cv);
				HnUtils.triggerPeriodSync(this.val$context, a.getId());
				EmailProvider.notifyAccountsChanged(this.val$context);
				AccountUtils.syncAccount(this.val$context.getApplicationContext(), a);
			}
		}
		return null;
	}
}
