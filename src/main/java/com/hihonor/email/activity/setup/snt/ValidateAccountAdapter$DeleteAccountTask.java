/*
 * Deletes one account row from the email provider by _id, off the UI thread. onDeleteClick starts
 * it after the row has left the list, and it does nothing when the adapter has no context.
 */
package com.hihonor.email.activity.setup.snt;

import android.net.Uri;

class ValidateAccountAdapter$DeleteAccountTask implements Runnable {
    final long accountId;
    final ValidateAccountAdapter adapter;

    ValidateAccountAdapter$DeleteAccountTask(ValidateAccountAdapter adapter, long accountId) {
        this.adapter = adapter;
        this.accountId = accountId;
    }

    public void run() {
        if (adapter.mContext != null) {
            String uriString = "content://com.android.email.provider/account";
            Uri uri = Uri.parse(uriString);
            // The id is quoted inside the selection itself, and no selection arguments are passed.
            adapter.mContext.getContentResolver().delete(uri, "_id=\""
                + accountId + "\"", null);
        }
    }
}
