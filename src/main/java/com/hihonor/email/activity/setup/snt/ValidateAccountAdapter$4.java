package com.hihonor.email.activity.setup.snt;

import android.view.View;

/**
 * Retry button; the account id is read from the button's tag.
 */
class ValidateAccountAdapter$4 implements View.OnClickListener {
    final ValidateAccountAdapter adapter;

    ValidateAccountAdapter$4(ValidateAccountAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
        adapter.onRetryClick(v);
    }
}
