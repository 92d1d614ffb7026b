/*
 * Retry button of a list row: forwards the view to onRetryClick, which reads the account id from
 * its tag.
 */
package com.hihonor.email.activity.setup.snt;

import android.view.View;

class ValidateAccountAdapter$RetryClickListener implements View.OnClickListener {
    final ValidateAccountAdapter adapter;

    ValidateAccountAdapter$RetryClickListener(ValidateAccountAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
        adapter.onRetryClick(v);
    }
}
