package com.hihonor.email.activity.setup.snt;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the adapter's queue on the thread that built the adapter, turning each of the four message
 * codes into one adapter call. Validator threads post here, so list and dialog work happens on
 * that thread and not on theirs.
 */
class ValidateAccountAdapter$ValidationHandler extends Handler {
    final ValidateAccountAdapter adapter;

    ValidateAccountAdapter$ValidationHandler(ValidateAccountAdapter adapter) {
        // The no-argument Handler constructor binds to the current thread's Looper and throws if
        // that thread has none.
        super();
        this.adapter = adapter;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ValidateAccountAdapter.MESSAGE_BACG_REQUEST_NEXT:
                adapter.processNextRequest(msg);
                break;
            case ValidateAccountAdapter.MESSAGE_BACG_REQUEST_PROCESS:
                adapter.processRequestById(msg);
                break;
            case ValidateAccountAdapter.MESSAGE_UPDATE_LIST_ITEM_STATUS:
                adapter.handleStatusMessage(msg);
                break;
            case ValidateAccountAdapter.MESSAGE_SHOW_ACCOUNT_CREDENTIAL_DIALOG:
                adapter.showCredentialDialog(msg);
                break;
            default:
                // Unknown codes fall through to the base Handler.
                super.handleMessage(msg);
                break;
        }
    }
}
