/*
 * Handles a tap on a chooser row: it calls the tapped contact's number, then closes the chooser
 * dialog.
 */
package com.hihonor.mail.conversation.hilink;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

class ContactItemClickListener implements AdapterView.OnItemClickListener {

    final HiCallChooserDialog dialogFragment;

    ContactItemClickListener(HiCallChooserDialog dialogFragment) {
        super();
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Activity activity = dialogFragment.getActivity();
        // The position indexes the same static contacts list that the adapter draws from, so the
        // tapped row and the dialed number match.
        HiCallUtils.callNumber(activity, HiCallChooserDialog.contacts.get(position).getNumber());
        dialogFragment.dialog.dismiss();
    }
}
