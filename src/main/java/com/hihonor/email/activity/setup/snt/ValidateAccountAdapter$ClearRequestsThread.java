/*
 * Empties the adapter's shared request map on its own thread. cancelAll starts it after marking
 * the adapter stopped.
 */
package com.hihonor.email.activity.setup.snt;

class ValidateAccountAdapter$ClearRequestsThread extends Thread {
    final ValidateAccountAdapter adapter;

    ValidateAccountAdapter$ClearRequestsThread(ValidateAccountAdapter adapter) {
        this.adapter = adapter;
    }

    public void run() {
        if (adapter.mRequests != null) {
            adapter.mRequests.clear();
        }
    }
}
