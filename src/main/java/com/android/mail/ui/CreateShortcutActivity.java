/*
 * Handles a shortcut-creation launch by forwarding its own intent: with exactly one syncing
 * account it goes to folder selection as a create-shortcut action carrying that account, otherwise
 * to mailbox selection. The activity finishes at once, so it never shows a screen itself.
 */
package com.android.mail.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.mail.providers.Account;
import com.android.mail.utils.AccountUtils;

public class CreateShortcutActivity
        extends Activity
{
	@Override
	public void onCreate(Bundle instanceState)
	{
		super.onCreate(instanceState);

		Account[] accounts = AccountUtils.getSyncingAccounts(this);

		Intent intent = getIntent();

		// A null result, no accounts or several accounts all take the mailbox selection path.
		if (accounts != null && accounts.length == 1) {
			intent.setClass(this, FolderSelectionActivity.class);
			intent.setFlags(1107296256);
			intent.setAction("android.intent.action.CREATE_SHORTCUT");
			intent.putExtra("account-shortcut", accounts[0]);
		} else {
			intent.setClass(this, MailboxSelectionActivity.class);
			intent.setFlags(33554432);
		}

		startActivity(intent);

		finish();
	}
}
