/*
 * Background task that turns off manual sync while roaming for one account and restarts its
 * syncing. It looks up the provider account by email address and writes 0 to that account's
 * manual-sync-in-roaming column. It then triggers periodic sync for the account id, notifies
 * account observers and requests an account sync. A null context, a null account or an address
 * with no stored account makes it do nothing.
 */
package com.android.mail.ui;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.android.email.provider.EmailProvider;
import com.android.mail.providers.Account;
import com.android.mail.utils.AccountUtils;
import com.hihonor.emailcommon.utility.HnUtils;

class HnCustConversationSyncDisabledTipViewImpl$EnableRoamingSyncTask extends AsyncTask<Void, Void, Void> {
	final Context context;
	final Account account;

	HnCustConversationSyncDisabledTipViewImpl$EnableRoamingSyncTask(Context context, Account account) {
		this.context = context;
		this.account = account;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (this.context != null && this.account != null) {
			com.android.emailcommon.provider.Account a = com.android.emailcommon.provider.Account.restoreAccountByAddress(this.context, this.account.getEmailAddress());
			if (a != null) {
				ContentValues cv = new ContentValues();
				// The key must match the provider's account column; 0 clears the
				// manual-sync-in-roaming setting for this account.
				cv.put("isManualSyncInRoaming", Integer.valueOf(0));
				a.update(this.context, cv);
				HnUtils.triggerPeriodSync(this.context, a.getId());
				EmailProvider.notifyAccountsChanged(this.context);
				AccountUtils.syncAccount(this.context.getApplicationContext(), a);
			}
		}
		return null;
	}
}
