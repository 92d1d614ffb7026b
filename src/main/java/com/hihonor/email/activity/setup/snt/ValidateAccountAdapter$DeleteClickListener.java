/*
 * Delete button of a list row: passes onDeleteClick the clicked view, whose tag holds the account
 * id, the row's item, and the position it had when bound.
 */
package com.hihonor.email.activity.setup.snt;

import android.view.View;

class ValidateAccountAdapter$DeleteClickListener implements View.OnClickListener {
    final ValidateAccountAdapter adapter;
    final ValidateAccountActivity$ValidateAccount account;
    final int position;

    ValidateAccountAdapter$DeleteClickListener(ValidateAccountAdapter adapter, ValidateAccountActivity$ValidateAccount curItem, int position) {
        this.adapter = adapter;
        account = curItem;
        this.position = position;
    }

    public void onClick(View v) {
        adapter.onDeleteClick(v, account, position);
    }
}
